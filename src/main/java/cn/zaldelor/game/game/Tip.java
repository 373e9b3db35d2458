/*
 * Singleton that shows floating numbers using frames from I_System.xani, which is loaded in the
 * constructor and unloaded by dispose. addTip queues an entry, and update animates it. Each entry
 * first waits out its delay, then rises every frame. It grows from scale 0 at five units per
 * second up to 1, holds for stateTime, and then drifts right and shrinks until it is removed. The
 * entry keeps the caller's Vector2 and moves it directly.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.Collection;

import javolution.util.FastList;

public class Tip {
	private static final int NUM1 = 60;
	private static final int NUM2 = 70;

	private static final float NUM1_W = 24 * Game.SCALE_W;
	private static final float NUM2_W = 24 * Game.SCALE_W;
	private static final Tip instance = new Tip();
	
	private Collection<TipInfo> tips;
	
	public static Tip getInstance() {
		return instance;
	}

	public boolean isEmpty() {
		return tips.isEmpty();
	}

	private Tip() {
		tips = new FastList<TipInfo>().shared();
		Game.getResManager().load("I_System.xani",
				Animation.class);
	}

	public void update(float deltaTime) {
		for (TipInfo ti : tips) {
			if (ti.delay > 0) {
				ti.delay -= deltaTime;
				continue;
			}
			ti.pos.y += 2 * Game.SCALE_H;
			if (ti.stateTime >= 0) {
				if (ti.scale < 1f) {
					ti.scale += deltaTime * 5;
				} else {
					ti.stateTime -= deltaTime;
				}
			} else {
				ti.pos.x += 5 * Game.SCALE_W;
				ti.scale -= deltaTime;
				if (ti.scale <= 0) {
					tips.remove(ti);
				}
			}
		}
	}

	public void draw(SpriteBatch batcher) {
		ResManager resManager = Game.getResManager();
		if (resManager.isLoaded("I_System.xani")) {
			Animation ani = resManager.get(
					"I_System.xani", Animation.class);
			for (TipInfo ti : tips) {
				if (ti.delay > 0)
					continue;

				int num = NUM1;
				float w = NUM1_W;
				if (ti.value < 0) {
					num = NUM2;
					w = NUM2_W;
				}

				// c is half the digit count, so the digits are shifted left around pos.x. For
				// example, -25 gives length 3 and c = 1; the sign frame 81 is drawn at x - 2w and
				// the digits at x - w and x.
				int c = (ti.strTips.length - 1) / 2;
				float startX = ti.pos.x - c * w;
				if (ti.value > 0)
					ani.draw(80, batcher, startX - w, ti.pos.y, ti.scale,
							ti.scale, 0, false, false);
				else ani.draw(81, batcher, startX - w, ti.pos.y, ti.scale,
						ti.scale, 0, false, false);
				
				for (int i = 1; i < ti.strTips.length; i++) {
					// A digit's frame is its value plus NUM1 for positive numbers, or plus NUM2
					// for negative ones.
					ani.draw(Integer.parseInt(ti.strTips[i]) + num, batcher,
							startX + (i - 1) * w, ti.pos.y, ti.scale,
							ti.scale, 0, false, false);
				}
			}
		}
	}

	public void addTip(int value, Vector2 pos, float delay) {
		TipInfo ti = new TipInfo();
		ti.stateTime = 0.5f;
		ti.delay = delay;
		ti.pos = pos;
		ti.value = value;
		// The leading space fills element 0, so the digits start at index 1. For example, 25 gives
		// [" ", "2", "5"].
		ti.strTips = (" " + Math.abs(value)).split("");
		tips.add(ti);
	}

	public void clear() {
		tips.clear();
	}

	public void dispose() {
		Game.getResManager().unload("I_System.xani");
		clear();
    }
	
	class TipInfo {
		int value;
		Vector2 pos;
		float scale;
		float stateTime;
		float delay;
		String[] strTips;
	}
}
