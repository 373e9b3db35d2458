/*
 * Draws a texture, or the current frame of an animation, on a Box2D body. The constructor loads
 * the resource by path, builds a centred quad mesh sized from the texture and scale, takes an
 * outline for hit tests, and compiles a one-texture shader. Each render starts from the camera
 * matrix and applies the body's position, its angle and the scale factor. setBody must come before
 * render or testPoint, since both read the body. update advances the animation, and dispose frees
 * the meshes and shader and unloads the path.
 */
package cn.zaldelor.box2d;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.AnimationLoader;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;

/**
 * Draws a texture, or the current frame of an animation, at a Box2D body's position and angle,
 * with its own shader.
 */
public class Box2dSprite {
	/**
	 * render uses the projection and sampler names, appending 0 to the sampler to get u_texture0.
	 * The flip names appear only in the two-texture fragment shader, and only with a 0 or 1
	 * suffix.
	 */
	public static final String ShaderProgram_PROJECTION_VIEW_MATRIX_UNIFORM = "u_projectionViewMatrix";
	public static final String ShaderProgram_VERTEX_COLOR_UNIFORM = "u_color";
	public static final String ShaderProgram_TEXTURE_SAMPLER_UNIFORM = "u_texture";
	public static final String ShaderProgram_FLIP_TEXTURE_X_UNIFORM = "u_flipTexU";
	public static final String ShaderProgram_FLIP_TEXTURE_Y_UNIFORM = "u_flipTexV";

	/**
	 * Starts true, and only invalidate sets it false; nothing in this class sets it back.
	 */
	private boolean valid = true;
	private Box2dManager manager;
	private Array<Vector2> outline;
	private Body body;
	private Color color;
	private ShaderProgram shader;
	private Matrix4 transform;
	/**
	 * Divided by the pixel-to-world ratio to size the mesh, and used again as the scale in render.
	 */
	private float spritesScaleFactor;
	private Texture texture;
	private Animation animation;
	/**
	 * Kept so clone can reload the resource and dispose can unload it.
	 */
	private String path;
	/**
	 * The animation action index; a texture sprite leaves it at 0.
	 */
	private int action;
	private Object userData;
	/**
	 * The quads rendered as triangle fans; clones share this same array.
	 */
	private Mesh[] meshs;

	/**
	 * Used only by clone, which fills in the remaining fields. Only color, transform and the shader
	 * are set here.
	 */
	private Box2dSprite() {
		color = new Color(Color.WHITE);
		transform = new Matrix4();
		initShader();
	}

	Box2dSprite(Box2dManager manager, String spritesPath, float spritesScaleFactor) {
		color = new Color(Color.WHITE);
		transform = new Matrix4();
		this.manager = manager;
		this.spritesScaleFactor = spritesScaleFactor;
		this.path = spritesPath;
		texture = Game.getResManager().loadSync(path, Texture.class);
		meshs = createMeshes(texture);
		outline = Box2dManager.create_sprite_OUTLINE(texture);
		initShader();
	}

	Box2dSprite(Box2dManager m, String spritesPath, int index, float spritesScaleFactor) {
		color = new Color(Color.WHITE);
		transform = new Matrix4();
		this.manager = m;
		this.spritesScaleFactor = spritesScaleFactor;
		this.path = spritesPath;
		this.action = index;
		animation = Game.getResManager().loadSync(path, Animation.class, new AnimationLoader.AnimationParameter(true));
		// The action is started before its texture and outline are read, for the mesh and the
		// hit-test outline.
		animation.initAction(index, 0);
		meshs = createMeshes(animation.getTexture(index));
		outline = animation.getOutline(index);
		initShader();
	}

	/** Compiles the single-texture shader used to draw the sprite. */
	private void initShader() {
		// No normals, no vertex colors, one texture: u_color times texture2D(u_texture0, v_tex0),
		// or half-transparent red when u_color is all zero.
		String vertexShader = createVertexShader(false, false, 1);
		String fragmentShader = createFragmentShader(false, false, 1);
		shader = new ShaderProgram(vertexShader, fragmentShader);
		// A failed compile throws with the shader log, so the sprite fails when built instead of
		// at render.
		if (shader.isCompiled() == false) {
			throw new IllegalArgumentException("Couldn't compile shader: " + shader.getLog());
		}
	}

	private Mesh[] createMeshes(Texture texture) {
		int width = texture.getWidth();
		int height = texture.getHeight();
		// A 64x32 texture with factor 1 and ratio 32 gives scale 1/32, hw 1 and hh 0.5. That makes
		// a quad from (-1,0.5) to (1,-0.5), centred on the body origin and wound counterclockwise
		// for the fan.
		float scale = spritesScaleFactor / manager.getPixel2WorldRatio();
		Array<Vector2> meshsOutline = new Array<Vector2>();
		float hw = (width * scale) / 2;
		float hh = (height * scale) / 2;
		meshsOutline.add(new Vector2(-hw, hh));
		meshsOutline.add(new Vector2(-hw, -hh));
		meshsOutline.add(new Vector2(hw, -hh));
		meshsOutline.add(new Vector2(hw, hh));
		return manager.create_TextureMeshs(meshsOutline, texture, spritesScaleFactor / manager.getPixel2WorldRatio(), false);
	}

	/**
	 * Uses the base color u_color, or v_col (with colors) or half-transparent red when u_color is
	 * all zero, and multiplies it by each texture sample. Two textures take a separate path with
	 * per-texture flips and alpha mixing.
	 */
	public static String createFragmentShader(boolean normals, boolean colors, int numTextures) {
		String f = "#ifdef GL_ES\nprecision highp float;\n#endif\n";
		if (colors) f += "varying vec4 v_col;\n";
		for (int i = 0; i < numTextures; i++) {
			f += "varying vec2 v_tex" + i + ";\n";
			f += "uniform sampler2D u_texture" + i + ";\n";
		}
		if (numTextures == 2) {
			f += "uniform int u_flipTexU0;\n";
			f += "uniform int u_flipTexV0;\n";
			f += "uniform int u_flipTexU1;\n";
			f += "uniform int u_flipTexV1;\n";
		}
		f += "uniform vec4 u_color;\n";
		f += "void main() {\n";
		if (numTextures == 2) {
			f += "vec2 texCoord0 = v_tex0;\n";
			// A U flag maps s to 1-s and a V flag maps t to 1-t, so s 0.25 flipped reads at 0.75.
			f += " if (u_flipTexU0 == 1 && u_flipTexV0 == 0) { texCoord0 = vec2(1.0 - v_tex0.s, v_tex0.t);}\n";
			f += " if (u_flipTexU0 == 1 && u_flipTexV0 == 1) { texCoord0 = vec2(1.0 - v_tex0.s, 1.0 - v_tex0.t);}\n";
			f += " if (u_flipTexU0 == 0 && u_flipTexV0 == 1) { texCoord0 = vec2(v_tex0.s, 1.0 - v_tex0.t);}\n";
			f += " vec4 texture0 = texture2D(u_texture0,  texCoord0);";
			f += "vec2 texCoord1 = v_tex1;\n";
			f += " if (u_flipTexU1 == 1 && u_flipTexV1 == 0) { texCoord1 = vec2(1.0 - v_tex1.s, v_tex1.t);}\n";
			f += " if (u_flipTexU1 == 1 && u_flipTexV1 == 1) { texCoord1 = vec2(1.0 - v_tex1.s, 1.0 - v_tex1.t);}\n";
			f += " if (u_flipTexU1 == 0 && u_flipTexV1 == 1) { texCoord1 = vec2(v_tex1.s, 1.0 - v_tex1.t);}\n";
			f += " vec4 texture1 = texture2D(u_texture1,  texCoord1);";
			f += " if (u_color.r == 0.0 && u_color.g == 0.0 && u_color.b == 0.0 && u_color.a == 0.0 ) { \n";
			f += " gl_FragColor = " + (colors ? "v_col" : "vec4(1, 0, 0, 0.5)") + ";\n";
			f += "} else { \n";
			f += " gl_FragColor = " + "u_color" + "; \n";
			f += "}";
			// blend the second texture over the first by its alpha
			f += "\n vec3 col = mix(texture0.rgb, texture1.rgb, texture1.a);";
			// texture1 alpha 1 shows texture1's color, and 0 shows texture0's; the alpha always
			// comes from texture0.
			f += "\n gl_FragColor = gl_FragColor * vec4(col, texture0.a);";
		} else {
			f += " if (u_color.r == 0.0 && u_color.g == 0.0 && u_color.b == 0.0 && u_color.a == 0.0 ) { \n";
			f += " gl_FragColor = " + (colors ? "v_col" : "vec4(1, 0, 0, 0.5)") + ";\n";
			f += "} else { \n";
			f += " gl_FragColor = " + "u_color" + "; \n";
			f += "}";
			if (numTextures > 0) {
				// Three textures give gl_FragColor * t0 * t1 * t2. With none, the base color
				// stands alone and the closing semicolon forms an empty statement.
				f += " gl_FragColor = gl_FragColor * ";
			}
			for (int i = 0; i < numTextures; i++) {
				f += " texture2D(u_texture" + i + ",  v_tex" + i + ")";
				if (i != numTextures - 1) {
					f += "*";
				}
			}
		}
		f += ";\n";
		f += "}";
		return f;
	}

	/**
	 * Passes a_color and each a_texCoordN through as v_col and v_texN, the names the fragment
	 * shader reads. numTexCoords must match that shader's numTextures.
	 */
	public static String createVertexShader(boolean normals, boolean colors, int numTexCoords) {
		String vertexShader = "attribute vec4 a_position;\n" + (normals ? "attribute vec3 a_normal;\n" : "") + (colors ? "attribute vec4 a_color;\n" : "");

		for (int i = 0; i < numTexCoords; i++) {
			vertexShader += "attribute vec2 " + "a_texCoord" + i + ";\n";
		}

		vertexShader += "uniform mat4 " + "u_projectionViewMatrix" + ";\n" + (colors ? "varying vec4 v_col;\n" : "");

		for (int i = 0; i < numTexCoords; i++) {
			vertexShader += "varying vec2 v_tex" + i + ";\n";
		}
		vertexShader += "void main() {\n" + "   gl_Position = u_projectionViewMatrix * a_position;\n" + (colors ? "   v_col = a_color;\n" : "");

		for (int i = 0; i < numTexCoords; i++) {
			vertexShader += "   v_tex" + i + " = " + "a_texCoord" + i + ";\n";
		}
		vertexShader += "}\n";
		return vertexShader;
	}

	final void setShapeType(Shape.Type type) {
	}

	final void invalidate(boolean change) {
		valid = false;
	}

	/**
	 * The outline and mesh arrays are shared and the color is copied. The resource is reloaded by
	 * path, and a path ending in "xani" is loaded as an animation. Body and userData are not
	 * carried over.
	 */
	@Override
	public Box2dSprite clone() {
		// The private constructor compiles a fresh shader, so each clone owns its shader. The
		// meshes are shared, so disposing one sprite disposes the meshes of every copy.
		Box2dSprite copy = new Box2dSprite();
		copy.manager = this.manager;
		copy.spritesScaleFactor = this.spritesScaleFactor;
		copy.outline = this.outline;
		copy.meshs = this.meshs;
		copy.color = new Color(this.color);
		copy.path = this.path;
		ResManager rm = Game.getResManager();
		if (path.endsWith("xani")) {
			copy.animation = rm.loadSync(path, Animation.class);
		} else {
			copy.texture = rm.loadSync(path, Texture.class);
		}
		// Restores the action index, and on an animation restarts that action.
		copy.initAction(this.action);
		return copy;
	}

	public void dispose() {
		if (meshs != null) {
			for (Mesh m : meshs) {
				m.dispose();
			}
		}
		meshs = null;
		if (shader != null) {
			shader.dispose();
		}
		shader = null;
		// Unloads by path, while the texture field keeps its reference.
		Game.getResManager().unload(path);
		animation = null;
	}

	public int getAction() {
		return action;
	}

	public Body getBody() {
		return body;
	}

	public Color getColor() {
		return color;
	}

	public Box2dManager getManager() {
		return manager;
	}

	public Array<Vector2> getOutline() {
		return outline;
	}

	public float getSpritesScaleFactor() {
		return spritesScaleFactor;
	}

	public Texture getTexture() {
		// A texture sprite returns its texture; an animation sprite returns the texture of the
		// current action.
		return texture != null ? texture : animation.getTexture(action);
	}

	public Object getUserData() {
		return userData;
	}

	/**
	 * @param action index of the animation action to start
	 */
	public void initAction(int action) {
		this.action = action;
		if (animation != null) {
			animation.initAction(action, 0);
		}
	}

	public boolean isValid() {
		return valid;
	}

	public void render(Camera cam) {
		// Copied before scaling so the body's position is untouched, e.g. (2,1) at ratio 32
		// becomes (64,32).
		Vector2 p = body.getPosition().cpy().scl(manager.getPixel2WorldRatio());
		float angle = body.getAngle();

		GL20 gl = Gdx.gl20;
		gl.glActiveTexture(GL20.GL_TEXTURE0);
		gl.glEnable(GL20.GL_TEXTURE_2D);
		gl.glEnable(GL20.GL_BLEND);
		gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Copies the camera matrix into the reused transform, leaving cam.combined unchanged.
		transform.set(cam.combined);
		transform.translate(p.x, p.y, 0f);
		// Box2D angles are radians, while rotate takes degrees around the z axis.
		transform.rotate(0f, 0f, 1.0f, (float) Math.toDegrees(angle));
		// Because each call multiplies on the right, vertices are scaled first, then rotated, then
		// moved to the body and projected by the camera.
		transform.scale(spritesScaleFactor, spritesScaleFactor, 0);

		// bind texture
		if (texture != null) {
			// Texture unit 0 matches the sampler value set to 0 below.
			texture.bind(0);
		} else if (animation != null) {
			animation.getTexture(action).bind(0);
		}

		shader.begin();
		shader.setUniformMatrix(Box2dSprite.ShaderProgram_PROJECTION_VIEW_MATRIX_UNIFORM, transform);
		shader.setUniformi(Box2dSprite.ShaderProgram_TEXTURE_SAMPLER_UNIFORM + 0, 0);
		// An all-zero color switches the shader to its red fallback.
		shader.setUniformf("u_color", color.r, color.g, color.b, color.a);
		for (Mesh m : meshs) {
			m.render(shader, GL20.GL_TRIANGLE_FAN);
		}
		shader.end();
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public void setColor(Color color) {
		// Stores the caller's Color itself, so later changes to it show in rendering.
		this.color = color;
	}

	public void setMeshs(Mesh[] meshs) {
		this.meshs = meshs;
	}

	public void setOutline(Array<Vector2> outline) {
		this.outline = outline;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public boolean testPoint(Vector2 point) {
		Vector2 p = this.body.getPosition();
		// The caller's point is copied before the body position is subtracted, so it stays
		// unchanged.
		return (Intersector.isPointInPolygon(this.outline, point.cpy().sub(p)));
	}

	public void update(float delta) {
		// Texture-only sprites have nothing to advance.
		if (animation != null) {
			animation.update(delta);
		}
	}
}
