package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** Next after winning the last level (folder 2 level 11) shows GameEnd once over the folders; a tap closes it. */
public class GameEndJobTest extends GameHost {
	@Test
	public void gameEnd() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		game.getPlayer().addNextLevel(1, 11);
		for (int l = 0; l < 11; l++)
			game.getPlayer().addNextLevel(2, l);
		game.setFolder(2);
		game.setLevel(11);
		game.loadLevel();
		frames(45);
		drag(60, 300, 740, 300); // the cloud off the target zone
		frames(120);
		tap(530, 380); // next
		frames(120);
		assertTrue(describe().startsWith("  GameFolders focus\n  GameEnd focus <- input\n"));
		assertTrue(game.isGameEndShowed());
		tap(400, 240);
		frames(60);
		assertTrue(describe().startsWith("  GameFolders focus <- input\n"));
	}
}
