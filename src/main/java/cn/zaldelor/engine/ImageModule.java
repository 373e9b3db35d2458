/*
 * Holds a sprite sheet described by a binary frame table. The constructor reads the table from
 * data/<fileName>, which gives the texture path and each frame's source rectangle. The texture
 * itself arrives later through setBaseTexture, called from ImageModuleLoader. The draw methods
 * then blit one frame's rectangle from that shared base texture through a SpriteBatch.
 * createFrames can instead cut each frame into its own power-of-two texture, after which
 * getFrameTexture returns those, and dispose releases them.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;

import java.io.DataInputStream;

public class ImageModule implements Disposable {
	/**
	 * Texture path read from the table, already prefixed with "data/"; the loader requests it as a
	 * dependency under this name.
	 */
	private String fileName;
	private short frameCount;
	/**
	 * The four short arrays are parallel and indexed by frame, each frameCount long: srcX and srcY
	 * locate the frame in the base texture, and width and height give its size in pixels.
	 */
	private short[] srcX;
	private short[] srcY;
	private short[] frameWidth;
	private short[] frameHeight;
	
	private Texture baseTexture;
	/**
	 * Null until createFrames runs; after that it holds one texture per frame.
	 */
	private Texture[] frames;
	
	/**
	 * Format: two skipped bytes, a length-prefixed name, a short frame count, four shorts per
	 * frame (x, y, width, height), then a trailing byte and int that are read and discarded.
	 * Errors are printed, not thrown, so fields after the failure stay unset.
	 */
	ImageModule(String fileName) {
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(Gdx.files.internal("data/" + fileName).read());
			// 跳过两个字节
            dis.readByte();
            dis.readByte();
            // fileName
            int nameLen = dis.readUnsignedByte();
            byte[] nameBytes = new byte[nameLen];
            dis.read(nameBytes, 0, nameLen);
            this.fileName = "data/" + new String(nameBytes, 0, nameLen);
            // frameCount
            frameCount = dis.readShort();
            
            srcX = new short[frameCount];
            srcY = new short[frameCount];
            frameWidth = new short[frameCount];
            frameHeight = new short[frameCount];
            for (int i = 0; i < frameCount; i++) {
            	srcX[i] = dis.readShort();
            	srcY[i] = dis.readShort();
            	frameWidth[i] = dis.readShort();
            	frameHeight[i] = dis.readShort();
            }
            
            // 跳过一个字节和一个int
            dis.readUnsignedByte();
            dis.readInt();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Once createFrames has run, this returns the frame's own texture; before that every frame
	 * index yields the whole base texture.
	 */
	final Texture getFrameTexture(int frame) {
		return frames == null ? baseTexture : frames[frame];
	}
		
	final String getFileName() {
		return fileName;
	}
	
	final void setBaseTexture(Texture texture) {
		baseTexture = texture;
	}
	
	/**
	 * Draws a frame placed according to a physical-layer code; the position, origin, flip flags
	 * and an extra 90-degree turn (with anchor axes swapped) vary by case. In every case the
	 * origin points back to (x, y), so scale and rotation pivot there. For example, with NONE,
	 * anchor (4, 6), a 16-pixel-high frame and (x, y) = (100, 200), the frame is drawn at (104,
	 * 178) with origin (-4, 22), which is (100, 200) again. Codes other than the eight handled
	 * draw nothing.
	 */
	final void drawOriented(SpriteBatch db, float x, float y, float anchorX, float anchorY, float scaleX, float scaleY, float rotation, int frame, int orientation) {
		switch (orientation) {
		case Map.PHYLAYER_NONE:
			db.draw(baseTexture, x + anchorX, y - anchorY - frameHeight[frame], -anchorX, anchorY + frameHeight[frame], frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], false, false);
			break;
		case Map.PHYLAYER_HALF:
			db.draw(baseTexture, x + anchorX, y - anchorY, -anchorX, anchorY, frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], false, true);
			break;
		case Map.PHYLAYER_45:
			db.draw(baseTexture, x + anchorX - frameWidth[frame], y - anchorY - frameHeight[frame], frameWidth[frame] + -anchorX, anchorY + frameHeight[frame], frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], true, false);
			break;
		case Map.PHYLAYER_30_1:
			db.draw(baseTexture, x + anchorX - frameWidth[frame], y - anchorY, frameWidth[frame] + -anchorX, anchorY, frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], true, true);
			break;
		case Map.PHYLAYER_30_2:
			db.draw(baseTexture, x - anchorY - frameWidth[frame], y - anchorX - frameHeight[frame], anchorY + frameWidth[frame], anchorX + frameHeight[frame], frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation + 90, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], true, false);
			break;
		case Map.PHYLAYER_FULL:
			db.draw(baseTexture, x - anchorY - frameWidth[frame], y - anchorX, anchorY + frameWidth[frame], anchorX, frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation + 90, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], true, true);
			break;
		case Map.PHYLAYER_LEFT:
			db.draw(baseTexture, x - anchorY, y - anchorX - frameHeight[frame], anchorY, anchorX + frameHeight[frame], frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation + 90, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], false, false);
			break;
		case Map.PHYLAYER_RIGHT:
			db.draw(baseTexture, x - anchorY, y - anchorX, anchorY, anchorX, frameWidth[frame], frameHeight[frame], 
					scaleX, scaleY, rotation + 90, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], false, true);
			break;
		}
	}
	
	/**
	 * The caller's origin and size are passed straight through, so width and height can stretch
	 * the frame's source rectangle.
	 */
	final void drawFrame(SpriteBatch db, int frame, float x, float y, float originX, float originY, float width, float height, float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {
		db.draw(baseTexture, x, y, originX, originY, width, height, scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], flipX, flipY);
	}
	
	/**
	 * Needs baseTexture set first, and returns at once if frames already exist. Each frame is
	 * copied into a new pixmap whose sides are the next powers of two; for example, a 20x33 frame
	 * goes into a 32x64 pixmap at its top-left corner.
	 */
	final void createFrames() {
		if (frames != null) {
			return;
		}
		frames = new Texture[frameCount];
		// consumePixmap needs prepared data, so unprepared data is prepared first.
		TextureData textureData = baseTexture.getTextureData();
		if (!textureData.isPrepared()) {
			textureData.prepare();
		}
		Pixmap basePixmap = textureData.consumePixmap();
		for (int i = 0; i < frameCount; i++) {
			int width = MathUtils.nextPowerOfTwo(frameWidth[i]);
			int height = MathUtils.nextPowerOfTwo(frameHeight[i]);
			final Pixmap framePixmap = new Pixmap(width, height, basePixmap.getFormat());
			// With no blending, the copy replaces destination pixels, alpha included.
			framePixmap.setBlending(Pixmap.Blending.None);
			framePixmap.drawPixmap(basePixmap, 0, 0, srcX[i], srcY[i], frameWidth[i], frameHeight[i]);
			// The frame pixmap is not disposed here; reloadFrames and dispose fetch it back
			// through consumePixmap to free it.
			frames[i] = new Texture(framePixmap);
			frames[i].setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			frames[i].setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		}
		// The consumed pixmap is freed only if the texture data asks for that.
		if (textureData.disposePixmap()) {
			basePixmap.dispose();
		}
	}
	
	/**
	 * Expects createFrames to have run already, because frames is dereferenced without a null
	 * check.
	 */
	final void reloadFrames() {
		// Frees the old frames' pixmaps; clearing the array makes createFrames rebuild every frame
		// texture from the base texture.
		for (int i = 0; i < frames.length; i++) {
			frames[i].getTextureData().consumePixmap().dispose();
		}
		frames = null;
		createFrames();
	}
	
	/**
	 * Pivots on the frame's centre; for example, a 32x16 frame drawn at (x, y) scales and rotates
	 * about (x + 16, y + 8).
	 */
	public void draw(SpriteBatch db, int frame, float x, float y, float scaleX, float scaleY, float rotation, boolean flipX, boolean flipY) {
		db.draw(baseTexture, x, y, frameWidth[frame] / 2f, frameHeight[frame] / 2f, frameWidth[frame], frameHeight[frame], scaleX, scaleY, rotation, srcX[frame], srcY[frame], frameWidth[frame], frameHeight[frame], flipX, flipY);
	}
	
	/**
	 * Unscaled shorthand for the draw method above.
	 */
	public void draw(SpriteBatch db, int frame, float x, float y, float rotation, boolean flipX, boolean flipY) {
		draw(db, frame, x, y, 1, 1, rotation, flipX, flipY);
	}

	public final int getHeight(int frame) {
		return frameHeight[frame];
	}
	
	public final int getWidth(int frame) {
		return frameWidth[frame];
	}
	
	/**
	 * Clears the frame tables, then frees every frame texture along with the pixmap it kept;
	 * baseTexture is left for whoever supplied it.
	 */
	@Override
	public void dispose() {
		for (int i = 0; i < frameCount; i++) {
			frameWidth = null;
			frameHeight = null;
			srcX = null;
			srcY = null;
		}
		if (frames == null) {
			return;
		}
		for (int i = 0; i < frames.length; i++) {
			// Each frame texture keeps its pixmap, which the outline builder reads.
			frames[i].getTextureData().consumePixmap().dispose();
			frames[i].dispose();
		}
		frames = null;
	}
}
