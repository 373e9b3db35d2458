/*
 * Tests Map's reading of a tile map file, its physical layer lookup and its layer drawing. map
 * writes each layer as the same 2-row, 3-column tile grid, optionally followed by a physical grid
 * of cells 0 to 5, then loads it through AnimationTest.data's redirection. The first test checks
 * lookups in world coordinates with y up; the second installs libGDX globals, gives each layer a
 * texture and records every draw as screen position, source position and flips.
 */
package cn.zaldelor.engine;

import static org.junit.Assert.*;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;

import host.GlStandIn;

import java.io.DataOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MapTest {

	/** Layers of 100 x 240 tiles, 2 rows of 3: {0, 3 flipped x, empty}, {1 flipped y, 2, 3}; then cells 0-5 if phys. */
	private static Map map(String name, int layers, boolean phys) throws Exception {
		DataOutputStream out = AnimationTest.data(name);
		out.writeByte(layers);
		for (int i = 0; i < layers; i++) {
			for (int v : new int[] { 240, 100, 2, 3 })
				out.writeShort(v);
			out.write(new byte[] { 1, 't' });
			for (int v : new int[] { 0, 0x2003, -1, 0x1001, 2, 3 })
				out.writeShort(v);
		}
		out.writeBoolean(phys);
		if (phys) {
			for (int v : new int[] { 240, 100, 2, 3 })
				out.writeShort(v);
			out.write(new byte[] { 0, 1, 2, 3, 4, 5 });
		}
		out.close();
		return new Map(name);
	}

	@Test
	public void cellsAreReadYUpFromTheTopAndOutsideGivesTheSide() throws Exception {
		Map m = map("p.xmap", 1, true);
		// Three columns of 100 give a width of 300 and two rows of 240 a height of 480.
		assertEquals(300, m.getWidth());
		assertEquals(480, m.getHeight());
		// Rows count from the top while y goes up: (150, 300) is in the top row and column 1, so
		// cell 1; (250, 100) is in the bottom row and column 2, so cell 3 + 2 = 5.
		assertEquals(1, m.getPhysicalLayerInfo(150f, 300f));
		assertEquals(5, m.getPhysicalLayerInfo(250f, 100f));
		assertEquals(Map.PHYLAYER_LEFT, m.getPhysicalLayerInfo(-150f, 300f));
		assertEquals(Map.PHYLAYER_RIGHT, m.getPhysicalLayerInfo(350f, 300f));
		// (-150, 800) is outside on both the left and the top, and the top side is the answer.
		assertEquals(Map.PHYLAYER_TOP, m.getPhysicalLayerInfo(-150f, 800f));
		assertEquals(Map.PHYLAYER_BOTTOM, m.getPhysicalLayerInfo(150f, -300f));
		// Without a physical layer the same outside point gives 0.
		assertEquals(0, map("n.xmap", 1, false).getPhysicalLayerInfo(-150f, 800f));
	}

	@Test
	public void layersScrollByTheirParallaxAndTileBitsPickSourceAndFlips() throws Exception {
		GdxNativesLoader.load();
		Gdx.gl = Gdx.gl20 = GlStandIn.of(GL20.class);
		Gdx.app = GlStandIn.of(Application.class);
		Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] { Graphics.class },
				(p, m, a) -> m.getReturnType() == boolean.class ? false : m.getName().equals("getWidth") ? 800 : 480);
		Game.WIDTH = 800;
		Game.HEIGHT = 480;
		Map m = map("l.xmap", 3, false);
		for (TileLayer l : m.getLayers())
			l.setTexture(new Texture(new Pixmap(200, 480, Pixmap.Format.RGBA8888)));
		m.init(false, new byte[] { 1, 2 });// the last value repeats
		OrthographicCamera cam = new OrthographicCamera(800, 480);
		cam.position.set(500, 240, 0);// the screen's left edge at x 100
		cam.update();
		m.update(cam);
		List<String> drawn = new ArrayList<String>();
		SpriteBatch batch = new SpriteBatch() {
			@Override
			public void draw(Texture t, float x, float y, float ox, float oy, float w, float h, float sx, float sy, float r, int srcX, int srcY,
					int srcW, int srcH, boolean fx, boolean fy) {
				drawn.add(Math.round(x) + "," + Math.round(y) + " " + srcX + "," + srcY + (fx ? " x" : "") + (fy ? " y" : ""));
			}
		};
		m.draw(cam, batch);
		// On that texture tile 0 has source (0, 0), 1 has (100, 0), 2 has (0, 240) and 3 has (100,
		// 240); the first layer draws all five tiles 50 right of their world x, while the later
		// layers draw at world x and skip column 0, which ends at the screen's left edge 100.
		String half = "[50,240 0,0, 150,240 100,240 x, 50,0 100,0 y, 150,0 0,240, 250,0 100,240, ";
		String full = "100,240 100,240 x, 100,0 0,240, 200,0 100,240, ";
		// The last layer's string drops its trailing comma and space before the closing bracket.
		assertEquals(half + full + full.substring(0, full.length() - 2) + "]", drawn.toString());
		m.init(true, new byte[] { 1, 2 });
		drawn.clear();
		m.draw(cam, batch);
		assertEquals("50,480 100,0 y", drawn.get(0));// a looping map shows its last row above the top
	}
}
