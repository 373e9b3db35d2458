/*
 * Starts the app on channel CT, unlocks folder 1 and taps its first level. It then checks the
 * extras of the started pay intent and that the level grid keeps focus and input.
 */
package jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import cn.zaldelor.game.channel.GameChannel;
import host.GameHost;
import org.junit.Test;

/** On channel "CT": folder 1 level 0 is gated by gameChannel's pay 0 entry, which starts the pay intent. */
public class CtChannelJobTest extends GameHost {
	@Test
	public void ctChannel() throws Exception {
		GameChannel.getInstance().setChannel("CT");
		start(800, 480, null);
		frames(300);
		tap(400, 240);
		tap(400, 240);
		frames(30);
		// Unlocking after level 11 of folder 0 opens folder 1's level 0, so the swipe below can
		// reach it.
		game.getPlayer().addNextLevel(0, 11);
		drag(600, 240, 210, 240); // to folder 1
		frames(60);
		tap(400, 240);
		frames(30);
		tap(100, 70);
		Bundle b = shadowOf(activity).getNextStartedActivity().getExtras();
		// Joins the four extras into one string, so a failure shows all of them at once.
		assertEquals("[0, PAY0, 10000, Unlock all levels]", "[" + b.getInt("payIndex") + ", " + b.getString("smsMsg") + ", " + b.getString("phone") + ", " + b.getString("msgText") + "]");
		assertTrue(describe().startsWith("  GameLevels focus <- input"));
	}
}
