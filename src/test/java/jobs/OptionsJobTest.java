package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** The options page switches sound off and on, and its back button, hit where it is drawn, returns to the menu. */
public class OptionsJobTest extends GameHost {
	@Test
	public void options() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		tap(580, 310);
		describe();
		tap(400, 240);
		String s = describe();
		assertTrue(s, s.contains("M_Menu.ogg pause") && s.endsWith("sound off\n"));
		tap(400, 240);
		assertTrue(describe().contains("M_Menu.ogg play (plays)\n  sound on"));
		tap(750, 440);
		assertTrue(describe().startsWith("  GameMenu focus <- input\n  sound data/click.ogg play"));
		tap(580, 310);
		tap(700, 440); // the back button's left part, where it is drawn
		assertTrue(describe().startsWith("  GameMenu focus <- input"));
	}
}
