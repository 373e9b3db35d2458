package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** A win shows time and medal and unlocks the next level; retry, next, and after a loss menu; the choice saves. */
public class ResultJobTest extends GameHost {
	private String win() throws Exception {
		drag(420, 60, 420, 420);
		frames(240);
		return describe();
	}

	@Test
	public void result() throws Exception {
		start(800, 480, null);
		toLevels();
		firstLevel();
		assertTrue(win().matches("(?s)  GameScene focus area 0.0 .*\n    GameResult focus <- input\n.*success.*"));
		assertEquals(1, game.getPlayer().getMedal(0, 0));
		assertEquals(0, game.getPlayer().getMedal(0, 1));
		tap(400, 380); // retry
		frames(120);
		assertTrue(describe().startsWith("  GameScene focus <- input area 13.47"));
		assertTrue(progress().endsWith(" written\n"));
		win();
		tap(530, 380); // next
		frames(120);
		assertEquals(1, game.getLevel());
		for (int i = 0; i < 5; i++) { // each cut across the electron costs one of five
			drag(361, 60, 361, 420);
			frames(70);
		}
		assertTrue(describe().matches("(?s).*GameResult focus <- input\n.*failure.*"));
		tap(530, 380); // next is greyed out
		frames(90);
		assertTrue(describe().endsWith("GameResult focus <- input\n  sound on\n"));
		tap(270, 380); // menu
		frames(90);
		assertTrue(describe().startsWith("  GameFolders focus <- input\n")); // the result and its scene are closed
		assertEquals(0, game.getPlayer().getScore(0, 1));
	}
}
