package cn.zaldelor.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.RayCastCallback;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.Collection;

/**
 * Records one ray hit point per fixture in hitPointMap. The key is the fixture's hitFixtures
 * index plus 1. Returning 0 ends the ray cast, while 1 lets it continue.
 */
final class RayVertexCollector implements RayCastCallback {

	private final boolean allowNew;
	private final Collection ignored;
	private Box2dManager manager;

	RayVertexCollector(Box2dManager m, Collection ignored, boolean allowNew) {
		this.manager = m;
		this.ignored = ignored;
		this.allowNew = allowNew;
	}

	@Override
	public final float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
		// skip fixtures of ignored bodies
		if ((ignored != null) && ignored.contains(fixture.getBody())) return 1.0f;
		// cast through disabled bodies
		if (!fixture.getBody().isActive()) return 1.0f;
		// chains are skipped
		if (fixture.getShape().getType() == Shape.Type.Chain) return 1.0f;
		// cast through occluded bodies unless new fixtures are allowed
		if (!allowNew && manager.insideBodies.contains(fixture.getBody(), true)) return 1.0f;
		// check if we can add vertex
		if (!allowNew && !manager.hitBodies.contains(fixture.getBody(), true)) return 0.0f;
		// find the fixture index; if not found, add the fixture when allowed
		int idIndex = manager.hitFixtures.indexOf(fixture, true);
		// Without allowNew, an unknown fixture ends the cast. With allowNew, it is appended and
		// the cut is marked occluded.
		if (idIndex == -1) {
			if (!allowNew) return 0.0f;
			manager.hitFixtures.add(fixture);
			idIndex = manager.hitFixtures.indexOf(fixture, true);
			manager.occluded = true;
		}

		// check if already in map
		if (manager.hitPointMap.get(idIndex + 1) != null) return 0.0f;

		manager.hitPointMap.put(idIndex + 1, point.cpy());
		return 1.0f;
	}
}
