/*
 * Tests Box2dManager's polygon cutting on a 4 x 4 square and its sprite outline from a texture.
 * cut builds the square counter-clockwise from the origin, turns the flat hit coordinates into
 * points and hands both to cutPolygon. The outline test sets libGDX's GL and graphics globals
 * before any Texture is built.
 */
package cn.zaldelor.box2d;

import static org.junit.Assert.*;

import cn.zaldelor.utils.BayazitDecomposer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxNativesLoader;

import host.GlStandIn;

import javolution.util.FastList;

import org.junit.Test;

public class Box2dManagerTest {
	private final Box2dManager manager = new Box2dManager(null, 0.01f);

	private static FastList<Array<Vector2>> cut(Box2dManager m, float... hits) {
		Array<Vector2> square = new Array<Vector2>();
		for (float[] v : new float[][] { { 0, 0 }, { 4, 0 }, { 4, 4 }, { 0, 4 } })
			square.add(new Vector2(v[0], v[1]));
		FastList<Vector2> points = new FastList<Vector2>();
		// hits must have even length, since each step reads the pair i and i + 1 as x and y.
		for (int i = 0; i < hits.length; i += 2)
			points.add(new Vector2(hits[i], hits[i + 1]));
		return m.cutPolygon(square, points);
	}

	@Test
	public void aSegmentAcrossGivesTwoLoopsWhoseAreasAddUp() {
		// straight, slanted, and one hit 0.002 from a corner; then the first piece's area
		for (float[] c : new float[][] { { 2, 0, 2, 4, 8 }, { 1, 0, 4, 3, 4.5f }, { 0.002f, 0, 4, 2, 3.996f } }) {
			// For the slanted row the line from (1, 0) to (4, 3) cuts off the triangle (1, 0), (4,
			// 0), (4, 3), whose area 3 x 3 / 2 = 4.5 is the expected first piece.
			FastList<Array<Vector2>> pieces = cut(manager, c[0], c[1], c[2], c[3]);
			assertEquals(2, pieces.size());
			float area = 0;
			for (Array<Vector2> p : pieces) {
				assertTrue(p.size >= 3);
				area += Math.abs(BayazitDecomposer.GetSignedArea(p));
				// Box2D's chain loops reject vertices closer than its linear slop
				for (int i = 0; i < p.size; i++)
					assertTrue(p.get(i) + " " + p.get((i + 1) % p.size), p.get(i).dst2(p.get((i + 1) % p.size)) > 0.005f * 0.005f);
			}
			// The pieces must tile the square, so their areas total 4 x 4 = 16 within 0.01.
			assertEquals(16, area, 0.01f);
			assertEquals(c[4], Math.abs(BayazitDecomposer.GetSignedArea(pieces.getFirst())), 0.01f);
		}
	}

	@Test
	public void aSegmentThatDoesNotCrossCutsNothing() {
		// A single point, or a segment wholly outside the square, gives null rather than an empty
		// list.
		assertNull(cut(manager, 2, 0));
		assertNull(cut(manager, 5, 5, 6, 6));
	}

	@Test
	public void anOutlineDisposesThePixmapItReadsWhenTheTextureDataSaysSo() {
		GdxNativesLoader.load();
		// libGDX's Texture constructor makes GL calls, so Gdx.gl, Gdx.gl20 and Gdx.graphics are
		// set first; GdxNativesLoader provides the native Pixmap code.
		Gdx.gl = Gdx.gl20 = GlStandIn.of(GL20.class);
		Gdx.graphics = GlStandIn.of(Graphics.class);
		Pixmap read = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		read.setColor(1, 1, 1, 1);
		read.fillRectangle(2, 2, 4, 4);
		// The last flag is disposePixmap, so whoever consumes this pixmap is asked to dispose it.
		TextureData data = new PixmapTextureData(read, null, false, true);
		// The texture is built from a blank pixmap; overriding getTextureData makes the outline
		// read the 4 x 4 filled block from read instead.
		Texture texture = new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)) {
			@Override
			public TextureData getTextureData() {
				return data;
			}
		};
		// The filled block is 4 x 4 at (2, 2), so the outline must have at least three vertices.
		assertTrue(Box2dManager.create_sprite_OUTLINE(texture).size >= 3);
		assertTrue(read.isDisposed());
	}
}
