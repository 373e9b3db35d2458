/*
 * Runs the game's load step once. The constructor gets a list of resource names from the Lua
 * function gameLoad. After half a second of updates, the view queues each name in the resource
 * manager by its extension, registers light and explosion effects, and calls loadGame. On Android,
 * a progress dialog is shown and cancelled through posts to the UI handler, around the load that
 * runs on the render thread. The view then closes itself.
 */
package cn.zaldelor.game.view;

import android.app.ProgressDialog;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.AnimationLoader;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.engine.Map;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Effect;
import cn.zaldelor.game.game.LightEffect;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Texture;

public class GameLoad extends AbstractView implements IView {
	/**
	 * Seconds counted before loading; set to -1 once loading has run.
	 */
	private float stateTime;
	/**
	 * Created only on Android, inside a posted Runnable.
	 */
	private ProgressDialog dialog;
	private LuaTable ltLoads;

	public GameLoad() {
		stateTime = 0;
		setFullScreen(false);
		// the Lua function "gameLoad" returns the list of resource files to load
		CloudCuttingGame cc = CloudCuttingGame.getInstance();
		LuaClosure luaExecutor = (LuaClosure) cc.getLuaState().getEnvironment().rawget("gameLoad");
		ltLoads = (LuaTable) cc.getLuaState().call(luaExecutor, this, null, null);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// A negative stateTime makes every later update skip the load.
		if (stateTime >= 0) {
			stateTime += delta;
			if (stateTime > 0.5f) {
				stateTime = -1;
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					AndroidApplication app = (AndroidApplication)Gdx.app;
					app.getHandler().post(new Runnable() {

						@Override
						public void run() {
							// Built inside the Runnable because Android views must be created on
							// the UI thread.
							dialog = new ProgressDialog((AndroidApplication)Gdx.app);
							dialog.setMessage(Game.getStr(5));
							dialog.setCancelable(false);
							dialog.show();
						}
					});
				}
				loadData();
				// Cancelled on the UI thread too, after the posted show has run.
				if (Gdx.app.getType() == Application.ApplicationType.Android) {
					((AndroidApplication)Gdx.app).getHandler().post(new Runnable() {

						@Override
						public void run() {
							dialog.cancel();
						}
					});
				}
				close();
			}
		}
	}

	@Override
	public void render(float delta) {
		super.render(delta);
	}

	@Override
	public void dispose() {

	}
	
	private void loadData() {
		ResManager rMgr = Game.getResManager();
		// A null or empty list skips straight to the effects and loadGame.
		if (ltLoads != null && ltLoads.len() > 0) {
			// Lua arrays are 1-based, so i runs from 1 to len.
			for (int i = 1; i <= ltLoads.len(); i ++) {
				String file = BaseLib.rawTostring(ltLoads.rawget(i));
				// Must be tested before "xani", since "bxani" names also end in "xani". They are
				// renamed and loaded with AnimationParameter(true).
				if (file.endsWith("bxani")) {
					file = file.replaceAll(".bxani", ".xani");
					rMgr.load(file, Animation.class, new AnimationLoader.AnimationParameter(true));
				} else if (file.endsWith("xani")) {
					rMgr.load(file, Animation.class);
				} else if (file.endsWith("xmod")) {
					rMgr.load(file, ImageModule.class);
				} else if (file.endsWith("xmap")) {
					rMgr.load(file, Map.class);
				} else if (file.endsWith("png")) {
					// Only textures get the "data/" prefix. Names with any other extension are
					// skipped.
					rMgr.load("data/"+file, Texture.class);
				}
			}	
		}
		// Three light effects and one explosion effect are registered before the game loads.
		for (int i = 0; i < 3; i++) {
			Effect.add(new LightEffect("E_Light.xani", 0));
		}
		Effect.add(new LightEffect("E_Explosion.xani", 2));
		CloudCuttingGame cc = CloudCuttingGame.getInstance();
		cc.loadGame();
	}
}
