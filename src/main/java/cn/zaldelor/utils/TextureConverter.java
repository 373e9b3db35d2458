package cn.zaldelor.utils;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TextureConverter {

	// Outline points may stray this many pixels from the pixel edges.
	private static final float TOLERANCE = 1.5f;

	// Directions clockwise on screen (y down): right, down, left, up.
	private static final int[] DX = { 1, 0, -1, 0 }, DY = { 0, 1, 0, -1 };
	// Pixel ahead on the right of a corner when heading each way.
	private static final int[] RX = { 0, -1, -1, 0 }, RY = { 0, 0, -1, -1 };

	/**
	 * Outline of the opaque blob (alpha at least 128) of an RGBA8888 image given row by row, in
	 * pixel coordinates with y down, on pixel corners. Empty if no pixel is opaque.
	 */
	public static Array<Vector2> createPolygon(int[] pixels, int width, int height) {
		int start = 0;
		while (start < pixels.length && !solid(pixels, width, height, start % width, start / width)) {
			start++;
		}
		Array<Vector2> corners = new Array<Vector2>();
		if (start == pixels.length) {
			return corners;
		}
		// Walk the pixel edges clockwise with the blob on the right, from the top-left corner of
		// the first opaque pixel, keeping the corners where the walk turns.
		int x0 = start % width, y0 = start / width, x = x0, y = y0, d = 0, last = 3;
		do {
			if (!solid(pixels, width, height, x + RX[d], y + RY[d])) {
				d = (d + 1) & 3;
			} else if (solid(pixels, width, height, x + RX[(d + 3) & 3], y + RY[(d + 3) & 3])) {
				d = (d + 3) & 3;
			}
			if (d != last) {
				corners.add(new Vector2(x, y));
			}
			last = d;
			x += DX[d];
			y += DY[d];
		} while (x != x0 || y != y0);
		// Douglas-Peucker on the closed loop, split at the first corner and the one farthest from it.
		boolean[] keep = new boolean[corners.size];
		int far = 0;
		for (int i = 1; i < corners.size; i++) {
			if (corners.get(i).dst2(corners.get(0)) > corners.get(far).dst2(corners.get(0))) {
				far = i;
			}
		}
		keep[0] = keep[far] = true;
		simplify(corners, 0, far, keep);
		simplify(corners, far, corners.size, keep);
		Array<Vector2> outline = new Array<Vector2>();
		for (int i = 0; i < corners.size; i++) {
			if (keep[i]) {
				outline.add(corners.get(i));
			}
		}
		return PolygonUtils.removeCollinear(outline, 0);
	}

	private static boolean solid(int[] pixels, int width, int height, int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height && (pixels[x + y * width] & 0xff) >= 128;
	}

	/**
	 * Keeps the corner between i and j farthest from chord ij if it lies beyond TOLERANCE, and
	 * recurses on both halves. j may be the loop's size, standing for corner 0.
	 */
	private static void simplify(Array<Vector2> corners, int i, int j, boolean[] keep) {
		Vector2 a = corners.get(i), b = corners.get(j % corners.size);
		int best = -1;
		float bestDist = TOLERANCE;
		for (int k = i + 1; k < j; k++) {
			float dist = Intersector.distanceSegmentPoint(a, b, corners.get(k));
			if (dist > bestDist) {
				best = k;
				bestDist = dist;
			}
		}
		if (best != -1) {
			keep[best] = true;
			simplify(corners, i, best, keep);
			simplify(corners, best, j, keep);
		}
	}
}
