/*
 * Tests ImageModule's frame drawing and its disposal of pixmaps, using a small image file written
 * in setup. write sets libGDX's GL, application and graphics globals and writes t.ximg through
 * AnimationTest.data, whose redirection both tests then read from. The graphics proxy answers
 * false for boolean methods and 480 for the rest.
 */
package cn.zaldelor.engine;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.utils.GdxNativesLoader;

import host.GlStandIn;

import java.io.DataOutputStream;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageModuleTest {

	/** One 3 x 2 frame at (1, 1) of a 4 x 4 sheet. */
	@BeforeClass
	public static void write() throws Exception {
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = GlStandIn.of(GL20.class);
		Gdx.app = GlStandIn.of(Application.class);
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
				(p, m, a) -> m.getReturnType() == boolean.class ? false : 480);
		DataOutputStream out = AnimationTest.data("t.ximg");
		out.write(new byte[] { 0, 0, 1, 's' });
		for (int v : new int[] { 1, 1, 1, 3, 2 })
			out.writeShort(v);
		out.writeByte(0);
		out.writeInt(0);
		out.close();
	}

	@Test
	public void drawFrameKeepsItsScaleAndFlips() {
		StringBuilder drawn = new StringBuilder();
		// The anonymous SpriteBatch records the size, scale and flips that drawFrame passes to the
		// long draw overload instead of drawing.
		new ImageModule("t.ximg").drawFrame(new SpriteBatch() {
			@Override
			public void draw(Texture t, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float r, int srcX, int srcY,
					int srcW, int srcH, boolean fx, boolean fy) {
				drawn.append(w + "x" + h + " " + sx + "x" + sy + (fx ? " x" : "") + (fy ? " y" : ""));
			}
		}, 0, 10, 20, 0, 0, 3, 2, 2, 3, 0, true, false);
		// The frame keeps its own 3 x 2 size as width and height, the scale 2 x 3 arrives
		// separately, and the true argument arrives as a horizontal flip only.
		assertEquals("3.0x2.0 2.0x3.0 x", drawn.toString());
	}

	@Test
	public void framePixmapsAreFreedWithTheirFramesAndTheSheetCopyWhenItsDataAsks() throws Exception {
		PixmapIO.writePNG(Gdx.files.internal("data/s.png"), new Pixmap(4, 4, Pixmap.Format.RGBA8888));
		// consumePixmap is overridden to remember the sheet pixmap ImageModule reads, so the test
		// can check that it was disposed.
		var sheet = new FileTextureData(Gdx.files.internal("data/s.png"), null, null, false) {
			Pixmap last;

			@Override
			public Pixmap consumePixmap() {
				return last = super.consumePixmap();
			}
		};
		ImageModule m = new ImageModule("t.ximg");
		m.setBaseTexture(new Texture(sheet));
		m.createFrames();
		// FileTextureData reports that a consumed pixmap must be disposed, so createFrames has to
		// free the sheet copy after cutting frames.
		assertTrue(sheet.last.isDisposed());
		Pixmap frame = m.getFrameTexture(0).getTextureData().consumePixmap();
		// reloadFrames replaces the frames, so the pixmap behind the old frame 0 must be disposed;
		// the new frame's pixmap is fetched again for the dispose check below.
		m.reloadFrames();
		assertTrue(frame.isDisposed());
		frame = m.getFrameTexture(0).getTextureData().consumePixmap();
		// dispose frees the pixmap behind the current frames as well.
		m.dispose();
		assertTrue(frame.isDisposed());
	}
}
