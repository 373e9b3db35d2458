package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.game.channel.GameChannel;
import cn.zaldelor.game.view.GameScene;
import host.GameHost;
import java.lang.reflect.Field;
import org.junit.Test;

/** On channel "CM": billing (unpaid) gates folder 0 level 2 and sells cuts from the HUD shop; exit asks through it. */
public class CmChannelJobTest extends GameHost {
	@Test
	public void cmChannel() throws Exception {
		GameChannel.getInstance().setChannel("CM");
		start(800, 480, null);
		toLevels();
		game.getPlayer().addNextLevel(0, 0);
		game.getPlayer().addNextLevel(0, 1);
		tap(500, 70); // level 2: billing answers unpaid
		frames(60);
		assertTrue(describe().startsWith("  GameLevels focus <- input"));
		tap(100, 70);
		frames(60);
		tap(400, 240);
		frames(60);
		tap(360, 30); // HUD shop
		assertTrue(describe().contains("GameHelpAbout02 focus <- input"));
		Field times = GameScene.class.getDeclaredField("times"), paid = Class.forName("cn.cmgame.billing.api.GameInterface").getDeclaredField("paid");
		times.setAccessible(true);
		paid.setAccessible(true);
		int cuts = (int) times.get(game.getScene());
		tap(180, 170); // buy 1 cut, unpaid
		assertEquals(cuts, times.get(game.getScene()));
		paid.setBoolean(null, true);
		drag(500, 170, 180, 170); // a swipe that ends over a buy button buys nothing
		assertEquals(cuts, times.get(game.getScene()));
		tap(180, 170);
		assertEquals(cuts + 1, times.get(game.getScene()));
		key("BACK");
		tap(730, 30);
		tap(400, 320);
		frames(30);
		tap(580, 385); // EXIT: the SDK's dialog
		assertTrue(describe().contains("\"Exit the game?\" [OK] [Cancel]"));
		dialog(true);
		assertTrue(activity.isFinishing());
	}
}
