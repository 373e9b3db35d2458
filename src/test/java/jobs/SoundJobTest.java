package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** Switched off (main menu, options, pause menu) nothing plays on any screen; switched on, that screen's music plays. */
public class SoundJobTest extends GameHost {
	@Test
	public void sound() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		tap(400, 385); // main menu: off
		tap(580, 310);
		frames(30);
		tap(400, 240); // options: on
		assertTrue(describe().matches("(?s).*M_Menu.ogg play \\(plays\\)\n  sound on\n"));
		tap(400, 240); // options: off
		tap(768, 448);
		frames(30);
		describe();
		tap(400, 225);
		frames(30);
		tap(400, 240);
		frames(30);
		firstLevel();
		drag(226, 60, 226, 420); // across the electron
		tap(730, 30);
		frames(30);
		String off = describe();
		assertTrue(off.endsWith("sound off\n") && !off.contains(" play"));
		tap(400, 390); // pause menu: on
		assertTrue(describe().contains("M_Game.ogg play (plays)"));
		tap(400, 320); // to the main menu
		assertTrue(describe().matches("(?s).*M_Game.ogg pause\n.*M_Menu.ogg play \\(plays\\).*"));
		tap(400, 225);
		frames(30);
		tap(400, 240);
		frames(30);
		tap(100, 70);
		frames(60);
		describe();
		key("BACK"); // level to folders
		assertTrue(describe().matches("(?s).*M_Game.ogg pause\n.*M_Menu.ogg play \\(plays\\).*"));
	}
}
