package cn.zaldelor.box2d;

import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.QueryCallback;
import com.badlogic.gdx.physics.box2d.Shape;

import java.util.Collection;

/**
 * Gathers each distinct non-chain body whose fixture contains manager.tempPoint. Always returns
 * true so every candidate fixture is visited.
 */
final class PointQueryCallback implements QueryCallback {

	private final Collection ignored;
	private Box2dManager manager;

	PointQueryCallback(Box2dManager m, Collection ignored) {
		this.manager = m;
		this.ignored = ignored;
	}

	@Override
	public final boolean reportFixture(Fixture fixture) {
		// skip fixtures of ignored bodies
		if ((ignored != null) && ignored.contains(fixture.getBody())) return true;
		// Chain shapes have no area, so they never contain a point.
		if (fixture.getShape().getType() == Shape.Type.Chain) return true;
		if (fixture.testPoint(manager.tempPoint.x, manager.tempPoint.y)) {
			if (!manager.insideBodies.contains(fixture.getBody(), true)) {
				manager.insideBodies.add(fixture.getBody());
			}
		}
		// Continue to the next fixture
		return true;
	}
}
