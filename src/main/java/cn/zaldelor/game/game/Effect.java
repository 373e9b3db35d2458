/*
 * Keeps one static pool of effects shared by every subclass. get hands out the first free effect
 * of the requested type and marks it busy, or returns null if there is none; free hands it back.
 * updateAll and renderAll touch only busy effects. disposeAll disposes every pooled effect and
 * empties the pool.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import javolution.util.FastList;

public abstract class Effect {
	private static final FastList<Effect> effects = new FastList<Effect>();
	protected int type;
	private boolean free = true;
	
	public void init(int action, Vector2 pos, float scale, float angle, boolean loop) {}
	public void init(Vector2 pos, LuaTable indexs) {}
	
	public static void add(Effect effect) {
		effect.free = true;
		effects.add(effect);
	}
	
	public static Effect get(int type) {
		for(Effect effect : effects) {
			// get and free lock the same effect, so two callers cannot claim one effect at once.
			synchronized (effect) {
				if(effect.free) {
					if(effect.type == type) {
						effect.free = false;
						return effect;
					}
				}
			}
		}
		return null;
	}
	
	public static void updateAll(float deltaTime) {
		for(Effect effect : effects) {
			if(!effect.free) effect.update(deltaTime);
		}
	}
	
	public static void renderAll(SpriteBatch batcher) {
		for(Effect effect : effects) {
			if(!effect.free) effect.render(batcher);
		}
	}
	
	public static void disposeAll() {
		for(Effect effect : effects) {
			effect.dispose();
		}
		effects.clear();
	}
	
	/**
	 * Drops every effect of the given type from the pool without disposing it, by rebuilding the
	 * list from the others.
	 */
	public static void allFree(int type) {
		FastList<Effect> e = new FastList<Effect>();
		for(Effect effect : effects) {
			if(effect.type != type) e.add(effect);
		}
		effects.clear();
		effects.addAll(e);
		e.clear();
	}
	
	public synchronized void free() {
		free = true;
	}
	
	protected abstract void update(float deltaTime);
	protected abstract void render(SpriteBatch batcher);
	protected abstract void dispose();
	
}
