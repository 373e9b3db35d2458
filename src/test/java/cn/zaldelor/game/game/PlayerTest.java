/*
 * Exercises Player's level progress: unlocking with addNextLevel, scores and medals per folder and
 * level, the medal total, and a save/load round trip through data streams. In these tests -1 marks
 * a locked or absent level and 0 a level that has just been unlocked.
 */
package cn.zaldelor.game.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class PlayerTest {

	@Test
	public void nextLevelUnlocksInTheFolderThenTheNextFolderThenNothing() {
		Player p = new Player();
		assertEquals(-1, p.getScore(0, 1));
		p.setScore(0, 0, 7);
		// Unlocking after (0, 0) opens (0, 1) with score and medal 0. The repeat call below leaves
		// existing entries, such as the score of 7, unchanged.
		p.addNextLevel(0, 0);
		assertEquals(0, p.getScore(0, 1));
		assertEquals(0, p.getMedal(0, 1));
		assertTrue(p.hasNext(0, 0));
		p.addNextLevel(0, 0);
		// After level 11 the next unlock is level 0 of the following folder, so (0, 12) stays
		// locked and (1, 0) opens.
		p.addNextLevel(0, 11);
		assertEquals(7, p.getScore(0, 0));// kept
		assertEquals(-1, p.getScore(0, 12));
		assertEquals(0, p.getScore(1, 0));
		assertEquals(0, p.getMedal(1, 0));
		assertFalse(p.hasNext(0, 11));
		p.addNextLevel(1, 11);
		// Unlocking past folder 2's last level, and from folder 3, adds nothing, so the folder
		// count stays at three.
		p.addNextLevel(2, 11);
		p.addNextLevel(3, 0);
		assertEquals(3, p.getFolders().size());
		assertEquals(1, p.getLevels(2).size());
		assertEquals(-1, p.getMedal(3, 0));
	}

	@Test
	public void medalIsTheLowBitsAndTheTotalCountsBestMedals() {
		Player p = new Player();
		for (int l = 0; l < 4; l++)
			p.addNextLevel(0, l);
		p.setMedal(0, 0, 1);
		// 0x21 reads back as 1, because getMedal keeps only the low bits.
		p.setMedal(0, 1, 0x21);
		p.setMedal(0, 2, 2);
		assertEquals(1, p.getMedal(0, 1));
		assertEquals(2, p.getMedal(0, 2));
		assertEquals(-1, p.getMedal(0, 5));
		// Only the two levels holding medal 1 count toward the total of 2; level 2's medal 2 does
		// not.
		assertEquals(2, p.getTotalMedal(0));
		assertEquals(0, p.getTotalMedal(1));
	}

	@Test
	public void loadReadsBackWhatSaveWrote() throws Exception {
		Player p = new Player();
		for (int l = 0; l < 12; l++)
			p.addNextLevel(0, l);
		p.addNextLevel(1, 0);
		p.setScore(0, 3, 42);
		p.setMedal(0, 3, 1);
		p.setMedal(1, 1, 3);
		p.setLevelLimited(false);
		p.setTeached(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		p.save(new DataOutputStream(bytes));
		Player q = new Player();
		q.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		// Medals are compared over levels 0 to 12 of both folders, so locked slots (-1) must
		// survive the round trip too.
		assertEquals(p.getFolders(), q.getFolders());
		for (int f = 0; f < 2; f++)
			for (int l = 0; l < 13; l++)
				assertEquals(p.getMedal(f, l), q.getMedal(f, l));
		assertFalse(q.isLevelLimited());
		assertTrue(q.isTeached());
	}
}
