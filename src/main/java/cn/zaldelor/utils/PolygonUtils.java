/*
 * Removes the vertices of a closed polygon that lie on the straight line through their two
 * neighbours. The area test decides which points count as on that line.
 */
package cn.zaldelor.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

final class PolygonUtils {
	public static Array<Vector2> removeCollinear(Array<Vector2> vertices, float tolerance) {
	    // With fewer than three vertices the same array instance comes back uncopied.
	    if (vertices.size < 3) {
	        return vertices;
	    }

	    Array<Vector2> result = new Array<Vector2>();
	    // Neighbours wrap around: vertex 0 is tested against the last and second vertices. Each
	    // test reads the original list, so dropping one point never changes a neighbour's test. A
	    // negative tolerance drops nothing.
	    for (int i = 0; i < vertices.size; ++i) {
	        int upperIndex = i - 1;
	        if (upperIndex < 0) {
	            upperIndex = vertices.size - 1;
	        }

	        int lowerIndex = i + 1;
	        if (lowerIndex >= vertices.size) {
	            lowerIndex = 0;
	        }

	        Vector2 upper = vertices.get(upperIndex);
	        Vector2 middle = vertices.get(i);
	        Vector2 lower = vertices.get(lowerIndex);
	        final float area = BayazitDecomposer.Area(upper, middle, lower);
	        // points whose triangle area is within the tolerance are dropped
	        if (area >= -tolerance && area <= tolerance) {
	            continue;
	        }
	        // The kept entries are the same Vector2 objects, not copies.
	        result.add(middle);
	    }

	    return result;
	}
}
