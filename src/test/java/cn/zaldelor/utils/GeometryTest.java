/*
 * Tests the geometry helpers: the Bayazit convex partition, the gift-wrap convex hull, BoxCutter's
 * split along a line, and TextureConverter's outline of opaque pixels. Each check compares signed
 * areas from GetSignedArea, within a tolerance, against the input shape or a known figure.
 */
package cn.zaldelor.utils;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

public class GeometryTest {

	/**
	 * Pairs the numbers into vertices, so an odd count throws.
	 */
	private static Array<Vector2> poly(float... xy) {
		Array<Vector2> a = new Array<Vector2>();
		for (int i = 0; i < xy.length; i += 2) {
			a.add(new Vector2(xy[i], xy[i + 1]));
		}
		return a;
	}

	/**
	 * Matches by value within 1e-4, because split results are computed points rather than the
	 * objects passed in.
	 */
	private static boolean has(Array<Vector2> a, Vector2 p) {
		for (Vector2 v : a) {
			if (v.epsilonEquals(p, 1e-4f)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void partitionIsConvexPiecesOfAtMostEightCoveringTheArea() {
		Array<Vector2> star = new Array<Vector2>(), circle = new Array<Vector2>();
		for (int i = 0; i < 14; i++) {
			// Alternating radii of 100 and 40 every 360/14 degrees give a star with seven points,
			// which is not convex.
			star.add(new Vector2(100, 0).rotateDeg(i * 360 / 14f).scl(i % 2 == 0 ? 1 : 0.4f));
		}
		for (int i = 0; i < 20; i++) {
			// Twenty points 18 degrees apart make a convex 20-gon, which still has to be split
			// because it has more vertices than a piece may hold.
			circle.add(new Vector2(50, 0).rotateDeg(i * 18));
		}
		// a V notch in a flat side (a Steiner point) and an L
		for (Array<Vector2> p : new Array[] { star, circle, poly(0, 0, 4, 0, 4, 2, 2.5f, 2, 2, 1, 1.5f, 2, 0, 2),
				poly(0, 0, 2, 0, 2, 1, 1, 1, 1, 2, 0, 2) }) {
			Array<Array<Vector2>> pieces = BayazitDecomposer.ConvexPartition(p);
			float area = 0;
			for (Array<Vector2> piece : pieces) {
				assertTrue(piece.size >= 3 && piece.size <= BayazitDecomposer.MaxPolygonVertices);
				for (int i = 0; i < piece.size; i++) {
					// Every three consecutive corners must turn left or lie on a line (Area >= 0),
					// which keeps each piece convex and counter-clockwise.
					assertTrue(BayazitDecomposer.Area(piece.get(i), piece.get((i + 1) % piece.size), piece.get((i + 2) % piece.size)) >= 0);
				}
				area += BayazitDecomposer.GetSignedArea(piece);
			}
			// The pieces' signed areas must sum to the input's within 0.01, so together they cover
			// it with no gaps or overlaps.
			assertEquals(BayazitDecomposer.GetSignedArea(p), area, 1e-2f);
			assertTrue(pieces.size > 1);
		}
	}

	@Test
	public void hullKeepsOnlyCornersAsCopies() {
		// The interior points (1,1), (2,0.5) and (3,2), the edge point (2,4) and the repeated
		// (0,4) must all drop out, leaving the 4x4 square.
		Array<Vector2> pts = poly(1, 1, 0, 0, 2, 0.5f, 4, 0, 4, 4, 2, 4, 0, 4, 3, 2, 0, 4);
		Array<Vector2> hull = BoundingPolygon.createGiftWrapConvexHull(pts);
		assertEquals(4, hull.size);
		assertTrue(BayazitDecomposer.IsCounterClockWise(hull));
		assertEquals(16, BayazitDecomposer.GetSignedArea(hull), 0);
		for (Vector2 v : hull) {
			// The hull holds new Vector2 objects, not references to the input points.
			assertFalse(pts.contains(v, true));
		}
		// Collinear points have no hull, so the result is null.
		assertNull(BoundingPolygon.createGiftWrapConvexHull(poly(0, 0, 1, 1, 2, 2)));
	}

	@Test
	public void splitSquareInHalves() {
		Vector2 a = new Vector2(1, 0), b = new Vector2(1, 2);
		Array<Vector2> right = new Array<Vector2>(), left = new Array<Vector2>();
		// Splitting the 2x2 square along x = 1 gives each side area 2 and both cut points.
		BoxCutter.SplitShape(poly(0, 0, 2, 0, 2, 2, 0, 2), a, b, 0, right, left);
		assertEquals(2, BayazitDecomposer.GetSignedArea(right), 1e-6f);
		assertEquals(2, BayazitDecomposer.GetSignedArea(left), 1e-6f);
		assertTrue(has(right, a) && has(right, b) && has(left, a) && has(left, b) && has(right, new Vector2(2, 2)));
		// The outputs hold copies of the cut points, not the a and b objects themselves.
		assertFalse(right.contains(a, true) || left.contains(b, true));
		// corners on the cut line go to both sides
		right.clear();
		left.clear();
		// The diagonal runs through the corners (0,0) and (2,2), which must land on both sides for
		// each triangle to have area 2.
		BoxCutter.SplitShape(poly(0, 0, 2, 0, 2, 2, 0, 2), new Vector2(0, 0), new Vector2(2, 2), 0, right, left);
		assertEquals(2, BayazitDecomposer.GetSignedArea(right), 1e-6f);
		assertEquals(2, BayazitDecomposer.GetSignedArea(left), 1e-6f);
	}

	@Test
	public void outlineOfOpaqueDisc() {
		int w = 256, h = 256, r = 100;
		int[] px = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels whose centres lie closer than r to (110, 140) get the disc colour; all
				// others get the background colour.
				px[x + y * w] = Vector2.dst(x + 0.5f, y + 0.5f, 110, 140) < r ? 0xff0000ff : 0xff000000;
			}
		}
		Array<Vector2> outline = TextureConverter.createPolygon(px, w, h);
		assertTrue(outline.size >= 12 && outline.size <= 60);
		// The outline's area must be within 2% of the disc's whatever its winding, and every
		// vertex within 2.5 of the circle.
		assertEquals(Math.PI * r * r, Math.abs(BayazitDecomposer.GetSignedArea(outline)), 0.02 * Math.PI * r * r);
		for (Vector2 v : outline) {
			assertEquals(r, v.dst(110, 140), 2.5f);
		}
	}
}
