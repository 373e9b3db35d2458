package cn.zaldelor.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BoundingPolygon {

	/**
	 * Convex hull by gift wrapping, counter-clockwise (y up), collinear points left out. The hull
	 * holds copies, since callers transform it in place apart from the input. Null for fewer than
	 * three points or when all points lie on one line.
	 */
	public static Array<Vector2> createGiftWrapConvexHull(Array<Vector2> points) {
		if (points.size < 3) {
			return null;
		}
		// The lowest, then leftmost, point is on the hull.
		Vector2 start = points.get(0);
		for (Vector2 p : points) {
			if (p.y < start.y || (p.y == start.y && p.x < start.x)) {
				start = p;
			}
		}
		Array<Vector2> hull = new Array<Vector2>();
		Vector2 current = start;
		do {
			hull.add(current.cpy());
			// Wrap to the point that leaves every other point on its left, the farthest when
			// several lie on one line.
			Vector2 next = null;
			for (Vector2 p : points) {
				if (p.x == current.x && p.y == current.y) {
					continue;
				}
				float area = next == null ? -1 : BayazitDecomposer.Area(current, next, p);
				if (area < 0 || (area == 0 && current.dst2(p) > current.dst2(next))) {
					next = p;
				}
			}
			current = next;
		} while (current != null && (current.x != start.x || current.y != start.y) && hull.size <= points.size);
		return hull.size < 3 ? null : hull;
	}
}
