/*
 * Plays the first level at 800x480 and checks the HUD pause menu, restart and the map through
 * substrings of describe(). A level cut comes first so that the area shows whether a step kept or
 * reset the level.
 */
package jobs;

import static org.junit.Assert.*;

import host.GameHost;
import org.junit.Test;

/** HUD pause (sound, resume, map with its dialog), restart, and BACK to the folders. */
public class PauseJobTest extends GameHost {
	void see(String what) {
		String s = describe();
		assertTrue(s, s.contains(what));
	}

	@Test
	public void pause() throws Exception {
		start(800, 480, null);
		toLevels();
		firstLevel();
		// This cut lowers the area below its full 13.47, so after resume an area starting 9. shows
		// that the cut outlived the pause.
		drag(300, 60, 300, 420);
		tap(730, 30);
		see("    GameMenu focus <- input\n");
		tap(400, 390);
		see("sound off");
		tap(400, 180);
		see("  GameScene focus <- input area 9.");
		tap(730, 100);
		// Restart brings back the full area that the cut had reduced.
		see("  GameScene focus <- input area 13.472763 of 13.472763");
		tap(730, 30);
		tap(400, 250);
		dialog(true);
		see("  GameLevels focus <- input\n");
		tap(100, 70);
		frames(60);
		key("BACK");
		see("  GameFolders focus <- input\n");
	}
}
