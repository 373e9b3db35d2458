package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.engine.Game;
import host.GameHost;
import org.junit.Test;

/** Scripts run, title shows, GameLoad loads the list and the save, then a tap opens the main menu with its music. */
public class StartJobTest extends GameHost {
	@Test
	public void start() throws Exception {
		start(800, 480, null);
		assertTrue(describe().contains("GameTitle focus\n  no view takes input\n  music data/M_Title.ogg play (plays)"));
		assertEquals("Exit", Game.getStr(11));
		tap(400, 240); // not loaded yet: the title stays
		assertTrue(describe().startsWith("  GameTitle"));
		frames(300);
		assertTrue(Game.getResManager().isLoaded("U_Help.xani"));
		assertTrue(game.getPlayer().getLevels(0).containsKey(0));
		assertFalse(describe().contains("  dialog ")); // the loading dialog is gone
		tap(400, 240);
		String s = describe();
		assertTrue(s, s.startsWith("  GameMenu focus <- input\n") && s.contains("M_Menu.ogg play (plays)"));
	}
}
