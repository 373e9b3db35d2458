package cn.zaldelor.game.view;

import static org.junit.Assert.*;

import cn.zaldelor.game.game.Electron;
import cn.zaldelor.game.game.GameCharacter;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.view.IView;

import host.GameHost;

import java.lang.reflect.Field;

import org.junit.Test;

/** Level 0_0: score {2, 10, 20, 40, 5, 8}, medal thresholds 10, 20 and 40 s, 5 cuts, target area 8. */
public class LevelScoreTest extends GameHost {

	private static Field field(String name) throws Exception {
		Field f = (name.equals("levelTime") || name.equals("times") ? GameScene.class : GameResult.class).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** Plays from the given level time, cuts at x and returns the result's {time, medal}. */
	private int[] win(float time, int x) throws Exception {
		field("levelTime").setFloat(game.getScene(), time);
		drag(x, 60, x, 420);
		frames(180);
		for (IView v : game.getScene().getChilds())
			if (v instanceof GameResult)
				return new int[] { field("time").getInt(v), field("medal").getByte(v) };
		throw new AssertionError("no result");
	}

	@Test
	public void medalIsTheFirstThresholdBeatenAndOnlyABetterSuccessIsKept() throws Exception {
		start(800, 480, null);
		frames(300);
		for (int[] t : new int[][] { { 400, 240 }, { 400, 240 }, { 400, 240 }, { 100, 70 }, { 400, 240 } }) {
			tap(t[0], t[1]);
			frames(60);
		}
		GameScene s = game.getScene();
		assertEquals(5, field("times").getInt(s));
		assertEquals(8, s.getTargetArea(), 0);
		Electron e = null;
		for (GameCharacter c : s.getActors())
			if (c instanceof Electron)
				e = (Electron) c;
		drag(300, 60, 300, 420);// cuts off the left part, where the electron is
		assertTrue(e.isReleased());
		assertArrayEquals(new int[] { 18, 2 }, win(18, 600));
		Player p = game.getPlayer();
		int[][] plays = { { 20, 3, 18, 2 }, { 40, 0, 18, 2 }, { 9, 1, 9, 1 } };// time, medal shown, time and medal kept
		for (int[] play : plays) {
			tap(400, 380);// retry
			frames(90);
			assertArrayEquals(new int[] { play[0], play[1] }, win(play[0], 420));
			assertEquals(play[2], p.getScore(0, 0));
			assertEquals(play[3], p.getMedal(0, 0));
		}
		assertEquals(1, p.getTotalMedal(0));
	}
}
