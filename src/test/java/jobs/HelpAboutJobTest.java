package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.game.view.GameHelpAbout;
import com.badlogic.gdx.utils.BufferUtils;
import host.GameHost;
import java.lang.reflect.Field;
import org.junit.Test;

/** On a 400x240 screen: help's carousel follows swipes and settles centred, about's text pages turn by taps; back closes each and frees what it drew with. */
public class HelpAboutJobTest extends GameHost {
	float get(String name) throws Exception {
		Field f = GameHelpAbout.class.getDeclaredField(name);
		f.setAccessible(true);
		return ((Number) f.get(game.getChilds().iterator().next().getChilds().iterator().next())).floatValue();
	}

	void swipe(int x1, int x2, int index) throws Exception {
		drag(x1, 120, x2, 120);
		frames(20);
		assertEquals(index, get("index"), 0);
		assertEquals(200 - 200 * index, get("offX") + get("dragX"), 0); // item index drawn at the centre
	}

	@Test
	public void helpAndAbout() throws Exception {
		start(400, 240, null);
		frames(300);
		tap(200, 120);
		long bytes = BufferUtils.getAllocatedBytesUnsafe();
		tap(110, 155);
		swipe(300, 100, 1);
		swipe(280, 100, 2);
		swipe(100, 300, 1);
		tap(375, 220);
		assertTrue(describe().startsWith("  GameMenu focus <- input\n"));
		tap(200, 155);
		tap(200, 120);
		tap(200, 120);
		assertEquals(2, get("index"), 0);
		tap(375, 220);
		assertTrue(describe().startsWith("  GameMenu focus <- input\n"));
		assertEquals(bytes, BufferUtils.getAllocatedBytesUnsafe()); // closed pages free their sprite batches
	}
}
