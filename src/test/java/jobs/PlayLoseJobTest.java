package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** Each cut across an electron costs one of the level's 5 cuts with the cutfail sound; the fifth loses. */
public class PlayLoseJobTest extends GameHost {
	@Test
	public void lose() throws Exception {
		start(800, 480, null);
		toLevels();
		firstLevel();
		for (int i = 0; i < 4; i++)
			drag(200, 279, 260, 279); // the electron sits at (2.26, 2.01)
		String s = describe();
		assertEquals(s, 5, s.split("cutfail.ogg play").length);
		assertFalse(s.contains("GameResult"));
		drag(200, 279, 260, 279);
		s = describe();
		assertTrue(s, s.contains("area 13.472763 of") && s.contains("GameResult focus <- input") && s.contains("failure.ogg play"));
		assertFalse(game.getPlayer().hasNext(0, 0)); // a loss unlocks no level
	}
}
