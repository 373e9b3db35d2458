/*
 * Draws non-negative integers one digit at a time, using frames of the shared I_System.xani
 * animation, in one of three digit styles picked by index. Each overload splits the number into
 * one string per digit and picks a starting x from the alignment. It then draws frame
 * NUM_INDEX[index] + digit at steps of NUM_W[index] times scale. The animation is loaded on the
 * first draw and kept in a static field until dispose unloads it.
 */
package cn.zaldelor.game.utils;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Tools
{

	/**
	 * Alignment codes for drawNum; any align value other than RIGHT or CENTER is laid out like
	 * LEFT.
	 */
	public final static byte LEFT   = 0;
	public final static byte RIGHT  = LEFT + 1;
	public final static byte CENTER = RIGHT + 1;
	private static Animation ani      = null;
	/**
	 * Frame of digit 0 for each style; digit d is drawn with frame base + d.
	 */
	private final static int[] NUM_INDEX = {
		40, 50, 60
	};

	/**
	 * Width of one digit for each style, scaled by Game.SCALE_W, indexed by the same style index
	 * as NUM_INDEX.
	 */
	private final static float[] NUM_W = {
		16 * Game.SCALE_W, 24 * Game.SCALE_W, 40 * Game.SCALE_W
	};

	public static void drawNum(int index, int value, SpriteBatch batcher,
			float x, float y, int align, boolean flag)
	{
		drawNum(index, value, batcher, x, y, 1, align, flag);
	}

	public static void drawNum(int index, int value, SpriteBatch batcher,
			float x, float y, int align, boolean flag, int preSite)
	{
		drawNum(index, value, batcher, x, y, 1, align, flag, preSite);
	}

	/**
	 * value must be non-negative, because a '-' element would make Integer.parseInt throw. Element
	 * 0 of strs is a blank placeholder, never drawn; digit i goes at startX + (i-1) widths.
	 */
	public static void drawNum(int index, int value, SpriteBatch batcher,
			float x, float y, float scale, int align, boolean flag)
	{
		final String[] strs = (" " + value).split("");
		if (strs != null)
		{
			// For 123, strs has four elements and w is the digit width. LEFT puts the first
			// digit's centre w/2 right of x. RIGHT gives startX = x - 2.5w, so the last digit is
			// centred at x - 0.5w. CENTER gives c = 1, so the digits sit at x - w, x and x + w.
			float startX = x + NUM_W[index] / 2 * scale;
			if (align == RIGHT)
			{
				startX = x - (strs.length - 1.5f) * NUM_W[index] * scale;
			} else if (align == CENTER)
			{
				float c = (strs.length - 1) / 2f - 0.5f;
				startX = x - NUM_W[index] * c * scale;
			}
			if (ani == null)
			{
				// Loaded once and shared by both drawing overloads; dispose clears it so the next
				// draw loads it again.
				ani = Game.getResManager().loadSync(
						"I_System.xani", Animation.class);
			}
			for (int i = 1; i < strs.length; i++)
			{
				ani.draw(
						NUM_INDEX[index] + Integer.parseInt(strs[i]),
						batcher,
						startX + (i - 1) * NUM_W[index] * scale,
						y, scale, scale, 0, false, false
				);
			}
			if (flag)
			{
				// Frame 72 goes strs.length widths after startX, which is two widths past the last
				// digit.
				ani.draw(72, batcher, startX
						+ strs.length * NUM_W[index] * scale, y, scale, scale, 0, false, false);
			}
		}
	}

	public static void drawNum(int index, int value, SpriteBatch batcher,
			float x, float y, float scale, int align, boolean flag, int preSite)
	{
		// The digits of preSite come before those of value and count in the alignment like the
		// rest.
		final String[] strs = new StringBuilder(" ").append(preSite).append(
				String.valueOf(value)).toString()
				.split("");
		if (strs == null)
		{
			return;
		}
		float startX = x + NUM_W[index] / 2 * scale;
		if (align == RIGHT)
		{
			startX = x - (strs.length - 1.5f) * NUM_W[index] * scale;
		} else if (align == CENTER)
		{
			float c = (strs.length - 1) / 2f - 0.5f;
			startX = x - NUM_W[index] * c * scale;
		}
		if (ani == null)
		{
			ani = Game.getResManager().loadSync("I_System.xani",
					Animation.class);
		}
		if (flag)
		{
			// Frame 82 goes one width left of the first digit.
			ani.draw(82, batcher, startX - 1 * NUM_W[index] * scale,
					y, scale, scale, 0, false, false);
		}
		for (int i = 1; i < strs.length; i++)
		{
			ani.draw(NUM_INDEX[index] + Integer.parseInt(strs[i]), batcher,
					startX + (i - 1) * NUM_W[index] * scale, y, scale, scale,
					0, false, false);
		}
	}

	public static void dispose()
	{
		// After clearing, the next drawNum loads the animation again.
		Game.getResManager().unload(ani);
		ani = null;
	}
}
