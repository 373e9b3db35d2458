package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.engine.Game;
import host.GameHost;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Swipes move between the cards, a locked folder stays shut, unlocked folder 2 shows its toast, back opens the menu. */
public class FoldersJobTest extends GameHost {
	@Test
	public void folders() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		tap(400, 240);
		game.getPlayer().addNextLevel(1, 11); // opens folder 2, folder 1 stays locked
		drag(600, 240, 210, 240);
		frames(30);
		tap(400, 240);
		assertTrue(describe().startsWith("  GameFolders focus <- input\n"));
		drag(600, 240, 200, 240); // exactly onto card 2
		frames(30);
		tap(400, 240);
		assertEquals(Game.getStr(10), ShadowToast.getTextOfLatestToast());
		tap(750, 440);
		assertTrue(describe().startsWith("  GameMenu focus <- input\n"));
	}
}
