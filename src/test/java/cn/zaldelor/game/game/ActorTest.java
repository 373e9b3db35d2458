/*
 * Checks two things about actors. Electron's private polygonInteriorPoint must return a point
 * inside a polygon outline, shifted by its second argument. Motionless must update without error
 * when it has no animation.
 */
package cn.zaldelor.game.game;

import static org.junit.Assert.*;

import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Method;

import org.junit.Test;

public class ActorTest {

	/**
	 * Pairs the numbers into outline vertices, so an odd count throws. It then calls the private
	 * method through reflection with the offset (1, 1).
	 */
	private static Vector2 revivePoint(float... xy) throws Exception {
		Array<Vector2> outline = new Array<Vector2>();
		for (int i = 0; i < xy.length; i += 2) {
			outline.add(new Vector2(xy[i], xy[i + 1]));
		}
		Method m = Electron.class.getDeclaredMethod("polygonInteriorPoint", Array.class, Vector2.class);
		m.setAccessible(true);
		return (Vector2) m.invoke(new Electron(), outline, new Vector2(1, 1));
	}

	@Test(timeout = 5000)
	public void electronRevivalPointOnTriangleAndOnOutlineWithNoInsideMidpoint() throws Exception {
		Vector2 p = revivePoint(0, 0, 3, 0, 0, 3);
		// The point must lie in the triangle moved by (1, 1), so the result is expected offset by
		// the vector passed as the second argument.
		assertTrue(Intersector.isPointInTriangle(p, new Vector2(1, 1), new Vector2(4, 1), new Vector2(1, 4)));
		// no midpoint of the pairs from the first three vertices lies inside
		assertNotNull(revivePoint(0, 6, -1, 1, -2, -1, -6, -6, -7, -7, 4, -5));
	}

	@Test
	public void motionlessWithoutAnimationUpdates() {
		// Passes as long as update throws nothing.
		new Motionless().update(0.1f);
	}
}
