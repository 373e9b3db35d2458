/*
 * Loads a binary animation description, keeps per-action playback state, and draws or hit-tests
 * the current frame. The constructor parses frame groups (image numbers with x,y offsets) and
 * actions (frame sequences with per-frame durations plus packed attack and collision boxes). load
 * then attaches the named ImageModule, which getTexture, draw and createOutlines need. update
 * advances every started action on a 0.1 s tick, and the box, texture and draw methods all read
 * the frame number held in actionState. Each instance whose file parses fully joins a static
 * registry until dispose removes it.
 */
package cn.zaldelor.engine;

import cn.zaldelor.box2d.Box2dManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.io.DataInputStream;

import javolution.util.FastList;

/**
 * 动画类
 * 
 */
public class Animation implements Disposable {

	/**
	 * Registry of constructed animations, walked by unloadTextures; the constructor adds to it and
	 * dispose removes from it.
	 */
	private static final FastList<Animation> animations = new FastList<Animation>();

	/**
	 * Extracts the frame number (low 10 bits) from a packed state value such as
	 * getActionCurrentFrame returns; for example 0x0C05 gives frame 5, its duration bits being 3.
	 */
	public static short getFrame(short v) {
		return (short) (v & 0x3FF);
	}

	/** 动画文件中每个动作的当前状态,高6位表示持续时间1-64,低10位表示帧号0-1023 */
	private short[] actionState;
	/** 动画文件中每个动作的帧数 */
	private short[] actFrameCounts;
	/** 动画文件中每个动作每一帧对应的帧板序号 */
	private short[][] actionFrames;
	/** 动画文件中每个动作每一帧的持续时间1-64 **/
	private byte[][] actionDurations;
	/** 每个动作的攻击盒,每项为 [帧位掩码, 四个16位值 x,y,宽,高] */
	private long[][][] attackBoxes;
	/** 每个动作的碰撞盒,每项为 [帧位掩码, 四个16位值 x,y,宽,高] */
	private long[][][] collisionBoxes;

	/** 图片帧格式为 高3位朝向值 低13位图片帧号0-8191 */
	private short[][] frameIndices;
	/**
	 * X and Y drawing offsets of each image in a frame group, indexed like frameIndices; the
	 * second draw overload negates them when mirroring.
	 */
	private short[][] offsetX;
	private short[][] offsetY;

	/**
	 * Number of actions; every per-action array is sized by it.
	 */
	private short actionCount;

	/** 每个动作的轮廓多边形 */
	private Array<Vector2>[] outlines;

	/**
	 * Time accumulated toward the next 0.1 s update tick.
	 */
	private float elapsed;

	/**
	 * Number of frame groups and the image count of each; an action frame stores a group index
	 * into these.
	 */
	private short frameGroupCount;
	private short[] frameCounts;

	/** 图片模块的文件名 **/
	private String name;

	/**
	 * Source of frame textures and drawing, assigned by load or by AnimationLoader after
	 * construction; null until then.
	 */
	private ImageModule imageModule;

	Animation(String path) {
		DataInputStream dis = null;

		try {
			// Stream layout, all big-endian: one ignored byte, an unsigned name length and name
			// bytes, the frame groups, then the actions.
			dis = new DataInputStream(Gdx.files.internal("data/" + path)
					.read());

			dis.readByte(); // 跳过首字节

			int nameLength = dis.readUnsignedByte();
			byte[] nameBytes = new byte[nameLength];
			dis.read(nameBytes, 0, nameLength);
			// Decoded with the platform charset, this name is the ImageModule key used by load and
			// AnimationLoader.
			this.name = new String(nameBytes, 0, nameLength);

			this.frameGroupCount = dis.readShort();
			this.frameCounts = new short[frameGroupCount];
			this.frameIndices = new short[frameGroupCount][];
			this.offsetX = new short[frameGroupCount][];
			this.offsetY = new short[frameGroupCount][];

			// Per group: an image count, then for each image its packed orientation/image value
			// and its signed x and y offsets.
			for (int i = 0; i < frameGroupCount; i++) {
				this.frameCounts[i] = dis.readShort();
				this.frameIndices[i] = new short[this.frameCounts[i]];
				this.offsetX[i] = new short[this.frameCounts[i]];
				this.offsetY[i] = new short[this.frameCounts[i]];
				for (int j = 0; j < this.frameCounts[i]; j++) {
					this.frameIndices[i][j] = dis.readShort();
					this.offsetX[i][j] = dis.readShort();
					this.offsetY[i][j] = dis.readShort();
				}
			}

			this.actionCount = dis.readShort();

			this.actionState = new short[this.actionCount];
			this.actFrameCounts = new short[this.actionCount];
			this.actionFrames = new short[this.actionCount][];
			this.actionDurations = new byte[this.actionCount][];

			this.attackBoxes = new long[this.actionCount][][];
			this.collisionBoxes = new long[this.actionCount][][];

			// Per action: attack boxes, collision boxes, then the frame list; a box count of zero
			// or less leaves that action's box array null, which the box getters treat as no box.
			for (int i = 0; i < this.actionCount; i++) {

				byte attackBoxCount = dis.readByte();
				if (attackBoxCount > 0) {
					this.attackBoxes[i] = new long[attackBoxCount][2];
					for (int j = 0; j < attackBoxCount; j++) {
						// The first long is the frame bit mask; the second packs x, y, width and
						// height as 16-bit values from high bits to low.
						this.attackBoxes[i][j][0] = dis.readLong();
						this.attackBoxes[i][j][1] = dis.readLong();
					}
				}

				byte collisionBoxCount = dis.readByte();
				if (collisionBoxCount > 0) {
					this.collisionBoxes[i] = new long[collisionBoxCount][2];
					for (int j = 0; j < collisionBoxCount; j++) {
						this.collisionBoxes[i][j][0] = dis.readLong();
						this.collisionBoxes[i][j][1] = dis.readLong();
					}
				}

				this.actFrameCounts[i] = dis.readShort();

				this.actionFrames[i] = new short[this.actFrameCounts[i]];
				this.actionDurations[i] = new byte[this.actFrameCounts[i]];

				for (int j = 0; j < this.actFrameCounts[i]; j++) {
					// Each action frame is a frame-group index plus its duration in ticks.
					this.actionFrames[i][j] = dis.readShort();

					this.actionDurations[i][j] = dis.readByte();
				}
			}

			// Only reached when parsing completes; an exception leaves the instance partly filled
			// and unregistered.
			animations.add(this);
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public final short getActFrmNum(int actionIndex) {
		return actFrameCounts[actionIndex];
	}

	/** 获取改动作的碰撞盒 */
	public float[] getCollisionBox(int actionIndex) {

		if (this.collisionBoxes == null || this.collisionBoxes.length == 0
				|| this.collisionBoxes[actionIndex] == null)
			return null;

		// Bit f of a box's mask marks the frames it applies to; the first matching box wins, so
		// with masks 0b0110 and 0b0100, frame 2 uses the first box.
		int f = actionState[actionIndex] & 0x3FF;

		for (int j = 0; j < this.collisionBoxes[actionIndex].length; j++)
			if (((1L << f) & this.collisionBoxes[actionIndex][j][0]) != 0) {
				float[] box = new float[4];
				// Casting to short restores the sign of each 16-bit field before it widens to
				// float.
				box[0] = ((short) (this.collisionBoxes[actionIndex][j][1] >> 48&0xFFFF));
				box[1] = ((short) (this.collisionBoxes[actionIndex][j][1] >> 32&0xFFFF));
				box[2] = ((short) (this.collisionBoxes[actionIndex][j][1] >> 16&0xFFFF));
				box[3] = ((short) (this.collisionBoxes[actionIndex][j][1]&0xFFFF));

				// Flips y to an upward axis so the box's bottom edge becomes y: y=10, h=20 becomes
				// -30 and the box spans -30..-10.
				box[1] = -(box[1]+box[3]);

				// A new array on each call, so callers such as getCollisionPolygon may modify it.
				return box;
			}

		return null;

	}

	public Polygon getCollisionPolygon(int actionIndex,float x,float y,float scaleX,float scaleY,float rotate,boolean h,boolean v) {
		
		float[] r = getCollisionBox(actionIndex);
		
		if(r==null)
			return null;
		
		// Mirrors around x=0: x=5, w=10 spanning 5..15 becomes x=-15 spanning -15..-5; the
		// vertical case works the same on y and height.
		if (h)
			r[0] = -r[0] - r[2];
		if (v)
			r[1] = -r[1] - r[3];

		float[] vertices = { r[0], r[1],
				r[0] + r[2], r[1],
				r[0] + r[2], r[1] + r[3], 
				r[0], r[1] + r[3],};
		
		// Vertices are relative to the polygon origin (0,0), so rotation and scale pivot on the
		// point that translate moves to x,y.
		Polygon g = new Polygon(vertices);
		g.rotate(rotate);
		g.setScale(scaleX, scaleY);
		g.translate(x, y);
		
		return g;
	}
	
	/** 获取改动作的攻击盒 */
	public float[] getAttackBox(int actionIndex) {

		if (this.attackBoxes == null || this.attackBoxes.length == 0
				|| this.attackBoxes[actionIndex] == null)
			return null;

		int f = actionState[actionIndex] & 0x3FF;
		for (int j = 0; j < this.attackBoxes[actionIndex].length; j++) {
			if (((1L << f) & this.attackBoxes[actionIndex][j][0]) != 0) {
				float[] box = new float[4];
				box[0] = ((short) (this.attackBoxes[actionIndex][j][1] >> 48&0xFFFF));
				box[1] = ((short) (this.attackBoxes[actionIndex][j][1] >> 32&0xFFFF));
				box[2] = ((short) (this.attackBoxes[actionIndex][j][1] >> 16&0xFFFF));
				box[3] = ((short) (this.attackBoxes[actionIndex][j][1]&0xFFFF));

				box[1] = -(box[1]+box[3]);
				
				return box;
			}
		}
		return null;
	}

	public Polygon getAttackPolygon(int actionIndex,float x,float y,float scaleX,float scaleY,float rotate,boolean h,boolean v) {
		
		// Same mirroring and transform as getCollisionPolygon, applied to the attack box.
		float[] r = getAttackBox(actionIndex);
		
		if(r==null)
			return null;
		
		if (h)
			r[0] = -r[0] - r[2];
		if (v)
			r[1] = -r[1] - r[3];

		float[] vertices = { r[0], r[1],
				r[0] + r[2], r[1],
				r[0] + r[2], r[1] + r[3],
				r[0], r[1] + r[3],};
		
		Polygon g = new Polygon(vertices);
		g.rotate(rotate);
		g.setScale(scaleX, scaleY);
		g.translate(x, y);
		
		return g;
	}
	
	/** 获取动作当前帧板中第一张图片的纹理 */
	public Texture getTexture(int actionIndex) {
		// Current frame's group; only the group's first image is used, its low 13 bits being the
		// image number.
		short group = actionFrames[actionIndex][actionState[actionIndex] & 0x3FF];

		int img = frameIndices[group][0] & 0x1FFF;

		return imageModule.getFrameTexture(img);
	}

	public void initAction(int index, int frameIndex) {

		// An out-of-range index is ignored and a frameIndex past the last frame restarts at frame
		// 0, so the action needs at least one frame. The duration is stored plus one: a file value
		// of 2 gives a counter of 3, so the frame shows for 3 ticks.
		if (index < this.actionCount)
			if (frameIndex >= this.actFrameCounts[index])
				actionState[index] = (short) ((this.actionDurations[index][0] + 1) << 10);
			else
				actionState[index] = (short) (((this.actionDurations[index][frameIndex]+1) << 10) | frameIndex);
	}

	public void initAllAction() {
		// Restarts every action that has frames at frame 0; actions without frames keep their
		// state.
		for (int i = 0; i < actionState.length; i++)
			if (this.actionDurations[i] != null
					&& this.actionDurations[i].length != 0)
				actionState[i] = (short) (((this.actionDurations[i][0])+1) << 10);
	}

	/** 判断某个动作是否结束 */
	public boolean isActionEnd(int actionIndex) {
		int state = actionState[actionIndex];

		int frame = state&0x3FF;
		// The int from the short is sign-extended, so the mask keeps just the 6 duration bits.
		int duration = (state >> 10)&0x3F;

		// True on the last frame's final tick, just before update wraps to frame 0.
		return frame == getActFrmNum(actionIndex) - 1
				&& duration <= 1;
	}

	public int getActionCurrentFrame(int actionIndex) {
		// Returns the whole packed state, duration bits included; pass it to getFrame for the
		// frame number.
		return actionState[actionIndex];
	}

	/** 更新每个动作的当前状态 */
	public void update(float delta) {
		elapsed += delta;
		// At most one tick per call; time beyond 0.1 s is discarded, not carried over.
		if (elapsed < 0.1f)
			return;
		elapsed = 0f;

		for (int k = 0; k < actionState.length; k++)
			if (actionState[k] != 0 && k < actionCount) {
				int state = actionState[k];

				int duration = (state >> 10) & 0x3F;
				short frame = (short) (state & 0x3FF);

				// On the last tick, advance and wrap, loading the next frame's duration without
				// the +1 that initAction adds; for example frame 4 of 5 with duration 1 becomes
				// frame 0.
				if ((duration - 1) <= 0) {
					frame++;

					if (frame >= this.actFrameCounts[k])
						frame = 0;

					actionState[k] = (short) (frame | (this.actionDurations[k][frame] << 10));
				} else {
					// Otherwise count down one tick and keep the frame.
					state = (duration - 1) << 10;
					state |= frame;
					actionState[k] = (short) state;
				}

			}

	}

	public final void draw(int actionIndex, SpriteBatch batch, float x, float y,
			float originX, float originY, float scaleX, float scaleY,
			float rotate) {

		// Draws every image of the current group at the same point, ignoring offsets and
		// orientation bits; the first failing image stops the loop.
		short group = actionFrames[actionIndex][actionState[actionIndex] & 0x3FF];

		short groupNum = frameCounts[group];

		for (int i = 0; i < groupNum; i++) {
			try {
				int img = frameIndices[group][i] & 0x1FFF;

				imageModule.drawFrame(batch, img, x, y, originX,
						originY, scaleX, scaleY, 1f, 1f, rotate,false, false);

			} catch (Exception e) {
				break;
			}
		}
	}

	public final void draw(int actionIndex, SpriteBatch batch, float x, float y, float scaleX,float scaleY,
			float rotate, boolean h, boolean v) {

		// Any exception ends drawing silently, possibly after some images were already drawn.
		try {
			short group = actionFrames[actionIndex][actionState[actionIndex] & 0x3FF];
			short groupNum = frameCounts[group];

			for (int i = 0; i < groupNum; i++) {

				// Orientation is the top 3 bits; the mask drops the short's sign extension.
				int orient = (frameIndices[group][i] >> 13) & 0x07;

				int img = frameIndices[group][i] & 0x1FFF;

				float _x = offsetX[group][i];
				float _y = offsetY[group][i];

				// A horizontal mirror swaps orientation pairs 0-2, 1-3, 4-5 and 6-7 and negates
				// the x offset.
				if (h) {
					switch (orient) {

					case 0x00:
						orient = 0x02;
						break;

					case 0x01:
						orient = 0x03;
						break;

					case 0x02:
						orient = 0x00;
						break;

					case 0x03:
						orient = 0x01;
						break;

					case 0x04:
						orient = 0x05;
						break;

					case 0x05:
						orient = 0x04;
						break;

					case 0x06:
						orient = 0x07;
						break;

					case 0x07:
						orient = 0x06;
						break;

					default:
						orient = 0x00;
						break;
					}
					_x = -_x;
				}
				// A vertical mirror, applied after any horizontal one, swaps 0-1, 2-3, 4-6 and 5-7
				// and negates the y offset.
				if (v) {
					switch (orient) {

					case 0x00:
						orient = 0x01;
						break;

					case 0x01:
						orient = 0x00;
						break;

					case 0x02:
						orient = 0x03;
						break;

					case 0x03:
						orient = 0x02;
						break;

					case 0x04:
						orient = 0x06;
						break;

					case 0x05:
						orient = 0x07;
						break;

					case 0x06:
						orient = 0x04;
						break;

					case 0x07:
						orient = 0x05;
						break;

					default:
						orient = 0x00;
						break;
					}
					_y = -_y;
				}

				imageModule.drawOriented(batch, x, y, _x,
						_y,scaleX,scaleY, rotate, img, orient);
			}
		} catch (Exception e) {
		}
	}

	public final void draw(int actionIndex, SpriteBatch batch, float x, float y, boolean h) {
		// Unscaled, unrotated draw. h mirrors horizontally.
		draw(actionIndex, batch, x, y, 1, 1, 0, h, false);
	}

	/** 创建每个动作的轮廓 */
	final void createOutlines() {
		
		// Frames are created first because each outline is built from an action's texture.
		this.imageModule.createFrames();
		
		// Built once; each outline uses the texture of the action's current frame, which is frame
		// 0 right after loading.
		if (outlines == null) {
			outlines = new Array[actionCount];
			for (int i = 0; i < actionCount; i++) {
				outlines[i] = Box2dManager.create_sprite_OUTLINE(this.getTexture(i));
			}
		}

	}

	final void setImageModule(ImageModule imageModule) {
		this.imageModule = imageModule;
	}

	final String getName() {
		return name;
	}
	
	public Array<Vector2> getOutline(int actionIndex) {
		return outlines[actionIndex];
	}

	public final short getActionNum() {
		return this.actionCount;
	}

	/**
	 * Parses the file, then loads its image module synchronously through the global ResManager, so
	 * Game.create must have run.
	 */
	public static Animation load(String path) {
		Animation animation = new Animation(path);
		animation.imageModule = Game.getResManager().loadSync(
				animation.name, ImageModule.class);
		
		return animation;
	}
	
	/**
	 * When shape is true, per-action outlines are also built.
	 */
	public static Animation load(String path,boolean shape) {
		Animation animation = load(path);
		if(shape)
			animation.createOutlines();
		return animation;
	}

	/**
	 * Releases the image module by name, then clears the animation's data; the instance cannot be
	 * drawn or queried afterwards.
	 */
	public static void unload(Animation a) {
		
		Game.getResManager().unload(a.name);
		
		a.dispose();
	}

	@Override
	public final void dispose() {
		if (actionFrames != null) {
			for (int i = 0; i < actionFrames.length; i++) {
				actionFrames[i] = null;
				actionDurations[i] = null;
			}
			actionFrames = null;
		}
		if (frameIndices != null) {
			for (int i = 0; i < frameIndices.length; i++) {
				frameIndices[i] = null;
				offsetX[i] = null;
				offsetY[i] = null;
			}
			frameIndices = null;
		}
		actionState = null;
		if (attackBoxes != null) {
			for (int i = 0; i < attackBoxes.length; i++)
				attackBoxes[i] = null;
			attackBoxes = null;
		}
		if (collisionBoxes != null) {
			for (int i = 0; i < collisionBoxes.length; i++)
				collisionBoxes[i] = null;
			collisionBoxes = null;
		}

		// Dropped from the registry so unloadTextures skips it.
		animations.remove(this);
	}

	static void unloadTextures() {
		
		// Only animations with outlines have their image module's frames reloaded.
		for (Animation s : animations) {
			if (s.outlines != null) {
				s.imageModule.reloadFrames();
			}
		}
	}
}
