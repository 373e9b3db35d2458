/*
 * Drives the game on a host through level gates and payments and checks how GameChannel routes
 * them by channel. Billing replaces GameInterface.doBilling under Robolectric, storing the
 * requested index and answering at once with code. The single test sets channels "CM" and then
 * "CT", and relies on Billing's static fields carrying over from step to step.
 */
package cn.zaldelor.game.channel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import cn.cmgame.billing.api.GameInterface;
import cn.zaldelor.game.view.GameScene;
import host.GameHost;
import java.lang.reflect.Field;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Routing by channel: level gates, billing indexes, purchases applied and CT pay intents. */
@Config(shadows = GameChannelTest.Billing.class, instrumentedPackages = "cn.cmgame.billing.api")
public class GameChannelTest extends GameHost {
	/** Records the billing index asked for and answers with code. */
	@Implements(GameInterface.class)
	public static class Billing {
		/**
		 * Static, so it keeps the last requested index across calls; it stays null until billing
		 * is asked for.
		 */
		static String index;
		static int code = 3;

		@Implementation
		protected static void doBilling(Activity a, boolean r, boolean rep, String i, String cp, GameInterface.IPayCallback cb) {
			index = i;
			// The callback runs before doBilling returns, so the result is applied synchronously.
			cb.onResult(code, i, null);
		}
	}

	@Test
	public void routing() throws Exception {
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		GameChannel ch = GameChannel.getInstance();
		// With no channel set, every folder 0 to 2 and level 0 to 11 passes the gate.
		for (int f = 0; f < 3; f++)
			for (int l = 0; l < 12; l++)
				assertTrue("General", ch.checkLevelPay(f, l));
		ch.setChannel("CM");
		assertTrue(ch.checkLevelPay(0, 1) && ch.checkLevelPay(1, 2) && Billing.index == null);
		// Under "CM" level 2 of folder 0 is gated: the check fails and asks billing for index
		// "001", answered with code 3.
		assertFalse(ch.checkLevelPay(0, 2));
		assertEquals("001", Billing.index);
		frames(2);
		// After two frames the current scene is no longer among the game's children.
		assertFalse(game.getChilds().contains(game.getScene()));
		// paid: 1 opens gameChannel("CM", 1)'s level, 2..11 add 12 - index cuts
		ch.payCallback(1, true);
		frames(2);
		assertTrue(game.getChilds().contains(game.getScene()));
		assertEquals("0_2", game.getFolder() + "_" + game.getLevel());
		Field times = GameScene.class.getDeclaredField("times");
		times.setAccessible(true);
		int cuts = (int) times.get(game.getScene());
		// The next billing is answered with code 1; pay(2) must then add 10 to the scene's times
		// field, since 12 - 2 = 10.
		Billing.code = 1;
		ch.pay(2);
		frames(2);
		assertEquals("002", Billing.index);
		assertEquals(cuts + 10, times.get(game.getScene()));
		ch.setChannel("CT");
		ch.pay(3);
		frames(2);
		Bundle b = shadowOf(activity).getNextStartedActivity().getExtras();
		// Under "CT" pay starts an activity whose extras carry the pay index, message, number and
		// text, rather than calling doBilling.
		assertEquals("[3, PAY3, 10000, Buy 9 cuts]", "[" + b.getInt("payIndex") + ", " + b.getString("smsMsg") + ", " + b.getString("phone") + ", " + b.getString("msgText") + "]");
	}
}
