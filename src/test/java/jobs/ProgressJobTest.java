/*
 * Writes a save file into a temp dir, and start hands that dir to the game. The test checks the
 * loaded unlocks, medal and flags, then wins the first level. It then reads the file that the
 * result wrote into the activity's files dir.
 */
package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.game.game.Player;
import host.GameHost;
import java.io.*;
import java.nio.file.Files;
import org.junit.Test;

/** A .GameData in the kept files is read at start (unlocks, medals, tutorial and end seen); a result writes it back. */
public class ProgressJobTest extends GameHost {
	@Test
	public void kept() throws Exception {
		File dir = Files.createTempDirectory("cc").toFile();
		Player saved = new Player();
		for (int l = 0; l < 5; l++)
			saved.addNextLevel(0, l);
		saved.setMedal(0, 3, 2);
		saved.setTeached(true);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, ".GameData")))) {
			saved.save(out);
			// Written after the player's data; isGameEndShowed below checks that it was read back.
			out.writeBoolean(true); // end seen
		}
		start(800, 480, dir);
		frames(300);
		assertEquals(2, game.getPlayer().getMedal(0, 3));
		// Unlocking levels 0 to 4 leaves level 5 open with score 0, while level 6 stays locked at
		// -1.
		assertTrue(game.getPlayer().getScore(0, 5) == 0 && game.getPlayer().getScore(0, 6) == -1);
		assertTrue(game.isGameEndShowed());
		tap(400, 240);
		tap(400, 240);
		frames(30);
		tap(400, 240);
		frames(30);
		tap(100, 70);
		frames(60);
		assertFalse(describe().contains("GameTeach")); // tutorial seen
		// A cut at x=420 down to the target area wins the first level.
		drag(420, 60, 420, 420);
		frames(240);
		tap(270, 380); // menu
		frames(90);
		Player read = new Player();
		read.load(new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), ".GameData"))));
		// The win added medal 1 for level 0, and the loaded medal, unlock and tutorial flag
		// survived the rewrite.
		assertTrue(read.getMedal(0, 0) == 1 && read.getMedal(0, 3) == 2 && read.getScore(0, 5) == 0 && read.isTeached());
	}
}
