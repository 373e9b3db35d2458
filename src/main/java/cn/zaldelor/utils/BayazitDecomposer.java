package cn.zaldelor.utils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

/**
 * Bayazit's decomposition of a simple counter-clockwise polygon into convex pieces. Winding is
 * taken with y up: a positive signed area is counter-clockwise.
 */
public class BayazitDecomposer {

	// Box2D accepts at most 8 vertices per polygon.
	public static final int MaxPolygonVertices = 8;

	/** Signed area of triangle abc, positive when c lies left of a->b. */
	public static float Area(Vector2 a, Vector2 b, Vector2 c) {
		return ((b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y)) / 2f;
	}

	public static float GetSignedArea(Array<Vector2> vertices) {
		float area = 0;
		for (int i = 0; i < vertices.size; i++) {
			Vector2 a = vertices.get(i), b = vertices.get((i + 1) % vertices.size);
			area += a.x * b.y - b.x * a.y;
		}
		return area / 2f;
	}

	public static boolean IsCounterClockWise(Array<Vector2> vertices) {
		return GetSignedArea(vertices) > 0;
	}

	/** Pieces are new vectors, counter-clockwise, each of at most MaxPolygonVertices vertices. */
	public static Array<Array<Vector2>> ConvexPartition(Array<Vector2> vertices) {
		Array<Array<Vector2>> pieces = new Array<Array<Vector2>>();
		int n = vertices.size;
		if (n < 3) {
			return pieces;
		}
		for (int i = 0; i < n; i++) {
			if (!reflex(vertices, i)) {
				continue;
			}
			// Cast the two edges meeting at the reflex vertex i forward past it; the nearest edge each
			// ray leaves the polygon through bounds the wedge of diagonals that would remove the notch.
			Vector2 v = at(vertices, i), lowerHit = new Vector2(), upperHit = new Vector2(), p = new Vector2();
			float lowerDist = Float.MAX_VALUE, upperDist = Float.MAX_VALUE;
			int lower = 0, upper = 0;
			for (int j = 0; j < n; j++) {
				if (left(at(vertices, i - 1), v, at(vertices, j)) && !left(at(vertices, i - 1), v, at(vertices, j - 1))
						&& Intersector.intersectLines(at(vertices, i - 1), v, at(vertices, j - 1), at(vertices, j), p)
						&& Area(at(vertices, i + 1), v, p) < 0 && v.dst2(p) < lowerDist) {
					lowerDist = v.dst2(p);
					lowerHit.set(p);
					lower = j;
				}
				if (left(at(vertices, i + 1), v, at(vertices, j + 1)) && !left(at(vertices, i + 1), v, at(vertices, j))
						&& Intersector.intersectLines(at(vertices, i + 1), v, at(vertices, j), at(vertices, j + 1), p)
						&& left(at(vertices, i - 1), v, p) && v.dst2(p) < upperDist) {
					upperDist = v.dst2(p);
					upperHit.set(p);
					upper = j;
				}
			}
			Array<Vector2> first, second;
			if (lower == (upper + 1) % n) {
				// Both rays leave through the same edge: cut to a Steiner point midway between the hits.
				p.set(lowerHit).add(upperHit).scl(0.5f);
				first = range(vertices, i, upper);
				first.add(p);
				second = range(vertices, lower, i);
				second.add(p.cpy());
			} else {
				// Cut to the best visible vertex between the hits: reflex ones first, then the nearest.
				if (upper < lower) {
					upper += n;
				}
				int best = lower;
				float bestScore = 0;
				for (int j = lower; j <= upper; j++) {
					Vector2 w = at(vertices, j);
					if (!canSee(vertices, i, j)) {
						continue;
					}
					float score = 1 / (v.dst2(w) + 1);
					if (!reflex(vertices, j)) {
						score += 1;
					} else if (Area(at(vertices, j - 1), w, v) <= 0 && Area(at(vertices, j + 1), w, v) >= 0) {
						score += 3;
					} else {
						score += 2;
					}
					if (score > bestScore) {
						best = j;
						bestScore = score;
					}
				}
				first = range(vertices, i, best);
				second = range(vertices, best, i);
			}
			pieces.addAll(ConvexPartition(first));
			pieces.addAll(ConvexPartition(second));
			return pieces;
		}
		// Convex: split off fans of MaxPolygonVertices until the rest fits.
		Array<Vector2> rest = range(vertices, 0, n - 1);
		while (rest.size > MaxPolygonVertices) {
			pieces.add(range(rest, 0, MaxPolygonVertices - 1));
			rest.removeRange(1, MaxPolygonVertices - 2);
		}
		pieces.add(rest);
		return pieces;
	}

	private static Vector2 at(Array<Vector2> vertices, int i) {
		return vertices.get(((i % vertices.size) + vertices.size) % vertices.size);
	}

	private static boolean left(Vector2 a, Vector2 b, Vector2 c) {
		return Area(a, b, c) > 0;
	}

	private static boolean reflex(Array<Vector2> vertices, int i) {
		return Area(at(vertices, i - 1), at(vertices, i), at(vertices, i + 1)) < 0;
	}

	/** Copies of vertices from i to j inclusive, wrapping around. */
	private static Array<Vector2> range(Array<Vector2> vertices, int i, int j) {
		int n = vertices.size;
		j = ((j % n) + n) % n;
		Array<Vector2> result = new Array<Vector2>();
		for (int k = ((i % n) + n) % n;; k = (k + 1) % n) {
			result.add(vertices.get(k).cpy());
			if (k == j) {
				return result;
			}
		}
	}

	/** Whether the diagonal from i to j lies inside the polygon. */
	private static boolean canSee(Array<Vector2> vertices, int i, int j) {
		int n = vertices.size;
		i = ((i % n) + n) % n;
		j = ((j % n) + n) % n;
		if (i == j || !inCone(vertices, i, at(vertices, j)) || !inCone(vertices, j, at(vertices, i))) {
			return false;
		}
		Vector2 a = at(vertices, i), b = at(vertices, j);
		for (int k = 0; k < n; k++) {
			int k1 = (k + 1) % n;
			if (k == i || k1 == i || k == j || k1 == j) {
				continue;
			}
			Vector2 c = at(vertices, k), d = at(vertices, k1);
			// Touching counts as crossing, so a diagonal through another vertex is refused.
			if (Area(a, b, c) * Area(a, b, d) <= 0 && Area(c, d, a) * Area(c, d, b) <= 0) {
				return false;
			}
		}
		return true;
	}

	/** Whether p lies strictly inside the interior angle at vertex i. */
	private static boolean inCone(Array<Vector2> vertices, int i, Vector2 p) {
		Vector2 prev = at(vertices, i - 1), v = at(vertices, i), next = at(vertices, i + 1);
		if (reflex(vertices, i)) {
			return !(Area(v, prev, p) >= 0 && Area(v, next, p) <= 0);
		}
		return left(v, next, p) && Area(v, prev, p) < 0;
	}
}
