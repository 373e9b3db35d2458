/*
 * Swaps GameScene4Edit into the game through reflection, then opens level 0 and drives the editor
 * with keys, typed dialog text and touches held on the row y = 240. After each O export it reads
 * back out.lua.
 */
package jobs;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene4Edit;
import host.GameHost;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import org.junit.Test;

/** The editor as the scene of level 0_0: N adds typed bodies (a box, a circle), a held body is dragged, S/D/DEL change it, O writes out.lua. */
public class EditorJobTest extends GameHost {
	/**
	 * Unlike GameHost.tap, sends a single touch action and leaves the finger down between calls,
	 * so a body stays held while keys are pressed.
	 */
	private void touch(int action, int x) throws Exception {
		long t = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 240, 0));
		frames(3);
	}

	private String export(String key) throws Exception {
		key(key);
		key("O");
		return new String(Files.readAllBytes(new File(activity.getExternalFilesDir(null), "out.lua").toPath()));
	}

	@Test
	public void editor() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		Field scene = CloudCuttingGame.class.getDeclaredField("gameScene");
		scene.setAccessible(true);
		// Replaced before the taps that reach the level grid and the level, so the level opens in
		// the editor scene.
		scene.set(game, new GameScene4Edit());
		tap(400, 240);
		frames(30);
		tap(400, 240);
		frames(30);
		firstLevel();
		key("N");
		text("B,0.4,0.4,SPLIT_ELECTRON1,1");
		touch(MotionEvent.ACTION_DOWN, 400);
		// Drags the held box right in steps of 20 to x = 560; the export below expects its x near
		// 5.5.
		for (int x = 420; x <= 560; x += 20)
			touch(MotionEvent.ACTION_MOVE, x);
		key("S");
		// S was pressed while the box was still held, and its export reads type=STATIC.
		touch(MotionEvent.ACTION_UP, 560);
		key("N");
		text("B,0.4,0.4,SPLIT_ELECTRON2,1");
		touch(MotionEvent.ACTION_DOWN, 400);
		// DEL is pressed while the second box is held, and after that SPLIT_ELECTRON2 no longer
		// appears in out.lua.
		String out = export("DEL");
		touch(MotionEvent.ACTION_UP, 400);
		assertTrue(out, out.matches("(?s).*shape=BOX, +w=0.4, +h=0.4, +x=5\\.[4-6]\\d*, +y=2\\.4\\d*, +type=STATIC,[^}]*prop=SPLIT_ELECTRON1 .*"));
		assertFalse(out.contains("SPLIT_ELECTRON2"));
		key("N");
		text("C,0.25,SPLIT_ELECTRON2,1"); // the circle form the prompt shows
		// Touches x = 553, where the first box was left, so D acts on it and its export reads
		// type=DYNAMIC.
		touch(MotionEvent.ACTION_DOWN, 553);
		out = export("D");
		assertTrue(out, out.contains("type=DYNAMIC,    rotation=0.0  ,    prop=SPLIT_ELECTRON1")
				&& out.matches("(?s).*shape=CIRCLE,    radius=0.25,[^}]*prop=SPLIT_ELECTRON2 .*"));
	}
}
