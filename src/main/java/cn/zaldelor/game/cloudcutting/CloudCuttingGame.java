/*
 * Game singleton that drives start-up, level loading, saving and the Java side of the Lua
 * scripting. create registers Java functions for Lua, runs global.luac and GameUI.luac, then lets
 * GameChannel show the title. A level is chosen with setFolder and then setLevel, which runs that
 * level's script. loadLevel then swaps the shared GameScene in. The scene-related Lua functions
 * forward their arguments to that scene and do nothing while it is null. Player progress and the
 * game-end flag are saved and loaded together as one stream.
 */
package cn.zaldelor.game.cloudcutting;

import android.app.ProgressDialog;

import cn.zaldelor.engine.Game;
import cn.zaldelor.game.channel.GameChannel;
import cn.zaldelor.game.game.Effect;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.game.Tip;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.game.view.GameScene;
import cn.zaldelor.game.view.GameScene4Edit;
import cn.zaldelor.game.view.GameTitle;
import cn.zaldelor.game.view.GeneralView;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaCallFrame;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CloudCuttingGame extends Game {

	/**
	 * Shared by the activity, GameChannel and the Lua callbacks; created when the class loads.
	 */
	private static final CloudCuttingGame instance = new CloudCuttingGame();


	public static CloudCuttingGame getInstance() {
		return instance;
	}

	public static final String SP = "";

	public static final int STATE_BEGIN_1 = 0;
	public static final int STATE_BEGIN_2 = 1;
	public static final int STATE_READY = 2;
	public static final int STATE_RUNING = 3;

	public static final int STATE_END_1 = 4;
	public static final int STATE_END_2 = 5;
	public static final int STATE_END_3 = 6;
	public static final int STATE_END_4 = 7;

	/**
	 * Null until loadGame runs; every registered Lua function that touches the scene checks for
	 * that.
	 */
	protected GameScene gameScene;
	private Player player;
	/**
	 * Saved and restored together with the player data.
	 */
	private boolean gameEndShowed;
	/**
	 * Current level coordinates; folder is part of the script name that setLevel builds.
	 */
	private int folder;
	private int level;
	private ProgressDialog dialog;
	

	@Override
	public void create() {
		super.create();
		// Java functions are registered before any script runs so that global.luac and GameUI.luac
		// can call them, and GameChannel reads the channel only afterwards in gameStart.
		initLuaFunction();

		LuaClosure closure = getLuaState().loadByteCodeFromResource("global.luac", getLuaState().getEnvironment());
		getLuaState().call(closure, null, null, null);
		closure = getLuaState().loadByteCodeFromResource("GameUI.luac", getLuaState().getEnvironment());
		getLuaState().call(closure, null, null, null);

		GameChannel channel = GameChannel.getInstance();
		channel.gameStart();
	}

	public void loadGame() {
		// load(DataInputStream) reads into player, so the Player must exist before load() runs.
		player = new Player();
		load();
		// GameScene4Edit.DEBUG selects the editing scene instead of the normal one.
		gameScene = GameScene4Edit.DEBUG ? new GameScene4Edit() : new GameScene();
	}

	public void setFolder(int folder) {
		this.folder = folder;
	}

	/**
	 * Builds the script name from the stored folder and the new level (folder 0, level 2 gives
	 * level0_2.luac) and runs it right away, so setFolder must be called first.
	 */
	public void setLevel(int level) {
		this.level = level;

		StringBuffer sb = new StringBuffer();
		sb.append("level");
		sb.append(folder);
		sb.append("_");
		sb.append(level);
		sb.append(".luac");
		String luaName = sb.toString();

		LuaState luaState = getLuaState();
		LuaClosure closure = luaState.loadByteCodeFromResource(luaName, luaState.getEnvironment());
		luaState.call(closure, null, null, null);
	}

	public boolean isGameEndShowed() {
		return gameEndShowed;
	}

	public void setGameEndShowed(boolean gameEndShowed) {
		this.gameEndShowed = gameEndShowed;
	}

	public int getFolder() {
		return folder;
	}

	public int getLevel() {
		return level;
	}

	/**
	 * Shows a non-cancellable progress dialog on the Android UI thread, replaces every view with
	 * the scene loaded for the current level, then posts the dialog's cancel.
	 */
	public void loadLevel() {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			AndroidApplication app = (AndroidApplication) Gdx.app;
			app.getHandler().post(new Runnable() {

				@Override
				public void run() {
					dialog = new ProgressDialog((AndroidApplication) Gdx.app);
					dialog.setMessage(Game.getStr(5));
					dialog.setCancelable(false);
					dialog.show();
				}
			});

		}
		removeAll();
		gameScene.loadLevel(level);
		add(gameScene);
		// Cancelled on the UI thread too, after the posted show has run.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			((AndroidApplication) Gdx.app).getHandler().post(new Runnable() {

				@Override
				public void run() {
					dialog.cancel();
				}
			});
		}
	}

	public Player getPlayer() {
		return player;
	}

	public GameScene getScene() {
		return gameScene;
	}

	@Override
	public void dispose() {
		// Views are removed before the shared Effect, Tip and Tools resources are released and the
		// base class disposes.
		removeAll();
		
		Effect.disposeAll();
		Tip.getInstance().dispose();
		Tools.dispose();
		super.dispose();
	}

	@Override
	public void save(DataOutputStream out) {
		// Writes player data, then the game-end flag, and load must read them in the same order;
		// errors are printed and swallowed.
		try {
			player.save(out);
			out.writeBoolean(gameEndShowed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load(DataInputStream in) {
		// On failure, fields not yet read keep their current values.
		try {
			player.load(in);
			gameEndShowed = in.readBoolean();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLuaFunction() {
		// Each function reads its arguments by position from the call frame and returns 0.
		luaRegister("channel", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				GameChannel channel = GameChannel.getInstance();
				// Lets a script choose the channel that GameChannel branches on.
				channel.setChannel(BaseLib.rawTostring(callFrame.get(0)));
				return 0;
			}
		});

		luaRegister("background", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				String file = BaseLib.rawTostring(callFrame.get(0));
				if (gameScene != null) {
					gameScene.setBackground(file);
				}
				return 0;
			}
		});

		luaRegister("backgroundAni", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				LuaTable animationTable = (LuaTable) callFrame.get(0);
				if (gameScene != null) {
					gameScene.setBackGroundAni(animationTable);
				}
				return 0;
			}
		});

		luaRegister("map", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				String mapFile = BaseLib.rawTostring(callFrame.get(0));
				// The second argument is cast to Boolean and unboxed, so a missing or non-boolean
				// loop flag throws.
				boolean loop = (Boolean) callFrame.get(1);
				LuaTable options = (LuaTable) callFrame.get(2);
				if (gameScene != null) {
					gameScene.initMap(mapFile, loop, options);
				}
				return 0;
			}
		});

		luaRegister("addComponent", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				IView parent = (IView) callFrame.get(0);
				LuaTable table = (LuaTable) callFrame.get(1);
				// Both the parent view and the description table are needed; otherwise the call is
				// ignored.
				if (parent != null && table != null) {
					IView view = new GeneralView(table);
					parent.addComponent(view);
				}
				return 0;
			}
		});
		luaRegister("dialog", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				return 0;
			}
		});

		luaRegister("createBody", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				LuaTable table = (LuaTable) callFrame.get(0);
				if (gameScene != null) {
					gameScene.createBody(table);
				}
				return 0;
			}
		});

		luaRegister("viewPoint", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				float x = BaseLib.rawTonumber(callFrame.get(0)).floatValue();
				float y = BaseLib.rawTonumber(callFrame.get(1)).floatValue();
				if (gameScene != null) {
					gameScene.setViewPoint(x, y);
				}
				return 0;
			}
		});

		luaRegister("levelScore", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				LuaTable scores = (LuaTable) callFrame.get(0);
				if (gameScene != null) {
					gameScene.setLevelScore(scores);
				}
				return 0;
			}
		});

		luaRegister("addLittleAnimations", new JavaFunction() {

			@Override
			public int call(LuaCallFrame callFrame, int nArguments) {
				LuaTable items = (LuaTable) callFrame.get(0);
				int count = BaseLib.rawTonumber(callFrame.get(1)).intValue();
				if (gameScene != null) {
					gameScene.addLittleAnimations(items, count);
				}
				return 0;
			}
		});
	}

	/**
	 * Calls the Lua global gameTitle with the new title view, then configures the view from the
	 * table it returns before adding it.
	 */
	public void loadTitle() {
		GameTitle title = new GameTitle();
		LuaClosure luaExecutor = (LuaClosure) getLuaState().getEnvironment().rawget("gameTitle");
		LuaTable t = (LuaTable) getLuaState().call(luaExecutor, title, null, null);
		title.init(t);
		add(title);
	}

	/**
	 * True means the level can be played now; false means GameChannel has started a purchase
	 * instead.
	 */
	public boolean checkLevel(int folder, int level) {
		GameChannel channel = GameChannel.getInstance();
		return channel.checkLevelPay(folder, level);
	}

	public void exit() {
		GameChannel channel = GameChannel.getInstance();
		channel.exitGame();
	}

	@Override
	public void resume() {
		super.resume();
	}
}
