package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** A locked icon does nothing, BACK returns to the folders, an unlocked icon runs its level script and opens the scene, its loading dialog gone. */
public class LevelsJobTest extends GameHost {
	@Test
	public void levels() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		tap(400, 240);
		tap(400, 240);
		tap(300, 63);
		frames(60);
		assertTrue(describe().startsWith("  GameLevels focus <- input\n"));
		key("BACK");
		assertTrue(describe().startsWith("  GameFolders focus <- input\n"));
		tap(400, 240);
		game.getPlayer().addNextLevel(0, 0);
		tap(300, 63);
		frames(60);
		String s = describe();
		assertTrue(s, s.startsWith("  GameScene focus <- input area 13.472763 of 13.472763, target 7.0\n") && !s.contains("  dialog"));
		assertEquals(1, game.getLevel());
	}
}
