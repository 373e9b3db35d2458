/*
 * A ray cast callback that records every crossing on the manager. For non-chain fixtures it stores
 * each distinct body in hitBodies and each fixture and hit point in hitFixtures and hitPoints. For
 * chain fixtures it keeps chainCuts, one list of body-local hit points per fixture sorted by
 * distance from the origin. Ignored and inactive bodies are passed through, and so are bodies in
 * insideBodies unless includeOccluded is set. Returning 1 keeps the full ray, so hits beyond the
 * first are reported too.
 */
package cn.zaldelor.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.Collection;

import javolution.util.FastList;

final class RayHitCollector implements RayCastCallback {

	private final boolean includeOccluded;
	private final Collection ignored;
	private Box2dManager manager;
	/**
	 * Only used to order the chain cuts by distance.
	 */
	private final Vector2 origin;

	RayHitCollector(Box2dManager m, Collection ignored, boolean includeOccluded, Vector2 origin) {
		this.manager = m;
		this.ignored = ignored;
		this.includeOccluded = includeOccluded;
		this.origin = origin;
	}

	@Override
	public final float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
		// skip fixtures of ignored bodies
		if ((ignored != null) && ignored.contains(fixture.getBody())) return 1.0f;
		// cast through disabled bodies
		if (!fixture.getBody().isActive()) return 1.0f;

		// cast through occluded bodies unless they are wanted
		if (!includeOccluded && manager.insideBodies.contains(fixture.getBody(), true)) return 1.0f;

		if (fixture.getShape().getType() == Shape.Type.Chain) {
			if (manager.chainCuts.containsKey(fixture)) {
				// keep the list sorted by distance from the origin
				FastList<Vector2> list = manager.chainCuts.get(fixture);
				// Finds the first cut farther than the new point and inserts before it. Cuts at
				// squared distances 4 and 25 with a new hit at 9 give index 1, so the list becomes
				// 4, 9, 25; an equal distance goes after the existing cut.
				int index = 0;
				for (; index < list.size(); index++) {
					Vector2 v = list.get(index);
					Vector2 p0 = fixture.getBody().getWorldPoint(v);
					float d0 = p0.dst2(origin);
					float d1 = point.dst2(origin);
					if (d0 > d1) {
						break;
					}
				}
				// Stored in body-local coordinates and turned back into world points for
				// comparison, so the cuts follow the body; copied since Body reuses the vector it
				// returns.
				list.add(index, fixture.getBody().getLocalPoint(point).cpy());
			} else {
				FastList<Vector2> list = new FastList<Vector2>();
				list.add(fixture.getBody().getLocalPoint(point).cpy());
				manager.chainCuts.put(fixture, list);
			}
		} else {
			// record each hit body once
			if (!manager.hitBodies.contains(fixture.getBody(), true)) {
				manager.hitBodies.add(fixture.getBody());
			}
			// add fixture
			manager.hitFixtures.add(fixture);
			// Copied because the world reuses the point vector across reports.
			manager.hitPoints.add(point.cpy());
		}
		// Box2D reports fixtures in no guaranteed order, so the chain cuts are sorted on
		// insertion.
		return 1.0f;
	}
}
