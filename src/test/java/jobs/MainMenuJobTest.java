/*
 * Drives the app at 800x480 through GameHost, and each check matches the text describe() returns.
 * The 300 frames let loading finish so that the first tap leaves the title. The helper opens
 * visits a screen and comes back, then SOUND is toggled twice and EXIT is cancelled and then
 * confirmed.
 */
package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** The main menu's items open their screens, SOUND switches, EXIT asks and, confirmed, stops sound and ends the app. */
public class MainMenuJobTest extends GameHost {
	/**
	 * Leaves the menu for a screen and comes back with BACK, so every call starts and ends on the
	 * menu; view labels the failure message.
	 */
	void opens(int x, int y, String view) throws Exception {
		tap(x, y);
		assertTrue(view, describe().contains(view + " focus <- input"));
		key("BACK");
		assertTrue(describe().startsWith("  GameMenu focus <- input"));
	}

	@Test
	public void mainMenu() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		opens(580, 310, "GameOptions");
		opens(220, 310, "GameHelpAbout");
		// Help and about both open GameHelpAbout, so this pair only checks that each one opens and
		// closes.
		opens(400, 310, "GameHelpAbout");
		opens(400, 225, "GameFolders");
		tap(400, 385);
		assertTrue(describe().endsWith("sound off\n"));
		tap(400, 385);
		assertTrue(describe().contains("M_Menu.ogg play (plays)\n  sound on"));
		tap(580, 385);
		assertTrue(describe().contains("dialog \"Exit\" \"Quit the game?\" [OK] [Cancel]"));
		// Cancel must leave the activity running; only the OK further down ends it.
		dialog(false);
		assertFalse(activity.isFinishing());
		tap(580, 385);
		dialog(true);
		String s = describe();
		assertTrue(s, s.contains("M_Menu.ogg stop") && s.endsWith("sound off\n  the app has ended\n"));
	}
}
