package cn.zaldelor.utils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class BoxCutter {

	/**
	 * Splits a convex polygon along the line through a and b (the cut's entry and exit points).
	 * first gets the vertices right of a->b, second those left of it, both in the polygon's order;
	 * vertices on the line go to both, and where an edge crosses the line the nearer of a and b
	 * is inserted into both. Every output vector is a new copy. Each side's cut points are moved
	 * gap units off the line, away from the other side.
	 */
	public static void SplitShape(Array<Vector2> vertices, Vector2 a, Vector2 b, int gap, Array<Vector2> first,
			Array<Vector2> second) {
		Vector2 shift = new Vector2(b.y - a.y, a.x - b.x).nor().scl(gap);
		for (int i = 0; i < vertices.size; i++) {
			Vector2 v = vertices.get(i), w = vertices.get((i + 1) % vertices.size);
			float sv = BayazitDecomposer.Area(a, b, v), sw = BayazitDecomposer.Area(a, b, w);
			if (sv <= 0) {
				first.add(v.cpy());
			}
			if (sv >= 0) {
				second.add(v.cpy());
			}
			if (sv * sw < 0) {
				Vector2 cut = Intersector.distanceSegmentPoint(v, w, a) < Intersector.distanceSegmentPoint(v, w, b) ? a : b;
				first.add(cut.cpy().add(shift));
				second.add(cut.cpy().sub(shift));
			}
		}
	}
}
