/*
 * Process-wide singleton that routes start-up, exit and in-game payments by a channel string,
 * which defaults to "General" and can be set from Lua through the "channel" function that
 * CloudCuttingGame registers. gameStart, run from CloudCuttingGame.create, loads the title and
 * starts music, and exitGame asks for confirmation before quitting. checkLevelPay and pay both
 * call the Lua global gameChannel with the channel name to get payment data. They then either
 * start billing through GameInterface ("CM") or launch an intent built from a matching Lua entry
 * ("CT"). A successful purchase comes back through payCallback, which applies the reward on the
 * libGDX render thread.
 */
package cn.zaldelor.game.channel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.view.GameMenu;
import cn.zaldelor.game.view.GameScene;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

public class GameChannel {

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares one
	 * channel value.
	 */
	private static final GameChannel instance = new GameChannel();

	private GameChannel() {

	}

	public static GameChannel getInstance() {
		return instance;
	}

	/**
	 * Only "CM" and "CT" pick special behaviour below; any other value, this default included,
	 * takes the plain paths.
	 */
	private String channel = "General";

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Called from CloudCuttingGame.create after its Lua scripts have run, so channel already holds
	 * whatever those scripts set.
	 */
	public void gameStart() {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		if (channel.equals("CM")) {
			// Looper.prepare throws if the current thread already has a Looper, so this branch can
			// run only once per thread.
			Looper.prepare();
			GameInterface.initializeApp((AndroidApplication) Gdx.app);
			game.loadTitle();
			SoundManager sm = SoundManager.getInstance();
			// Music follows the billing library's sound setting: when enabled, track 0 loops at
			// half volume; otherwise the sound manager is paused.
			if (GameInterface.isMusicEnabled()) {
				sm.play();
				sm.playMusic(0, true, 0.5f);
			} else {
				sm.pause();
			}
		} else {
			game.loadTitle();
			SoundManager sm = SoundManager.getInstance();
			sm.play();
			sm.playMusic(0, true, 0.5f);
		}
	}

	public void exitGame() {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		// app is null when not running on Android.
		final AndroidApplication app = Gdx.app.getType() == Application.ApplicationType.Android ? (AndroidApplication) Gdx.app : null;
		if (channel.equals("CM")) {
			// The billing library shows its own exit prompt; only a confirmation stops sound and
			// quits, and cancelling leaves the game running.
			GameInterface.exit(app, new GameInterface.GameExitCallback() {
				public void onConfirmExit() {
					SoundManager.getInstance().stop();
					Gdx.app.exit();
				}

				public void onCancelExit() {
				}
			});
		} else {
			if (Gdx.app.getType() == Application.ApplicationType.Android) {
				AndroidApplication app2 = (AndroidApplication) Gdx.app;
				// Posted to the activity's handler so the AlertDialog is built on the Android UI
				// thread.
				app2.getHandler().post(new Runnable() {

					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(app);
						// Strings 11 and 12 give the title and message, and 6 and 7 label the
						// confirm and cancel buttons; cancel just dismisses the dialog.
						builder.setTitle(Game.getStr(11));
						builder.setMessage(Game.getStr(12));
						builder.setPositiveButton(Game.getStr(6), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SoundManager.getInstance().stop();
								Gdx.app.exit();
							}
						});
						builder.setNegativeButton(Game.getStr(7), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						builder.show();
					}
				});
			} else {
				// Without an Android activity there is no dialog to show, so sound stops and the
				// game exits at once.
				SoundManager.getInstance().stop();
				Gdx.app.exit();
			}
		}
	}

	/**
	 * Returns true when the level may be entered now, or false when a purchase was started
	 * instead; the player then gets in through payCallback, not through this return value.
	 */
	public boolean checkLevelPay(int folder, int level) {
		Log.e("level", "nnnnnnnnnnnnnnnnnnnnnnnnn");
		if (Gdx.app.getType() != Application.ApplicationType.Android)
			return true;
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaState luaState = game.getLuaState();
		// gameChannel is a Lua global set up by the loaded scripts; when it is absent no level is
		// gated.
		LuaClosure luaExecutor = (LuaClosure) luaState.getEnvironment().rawget("gameChannel");
		Log.e("level", "1111111111111111111");
		if (luaExecutor != null) {
			Log.e("level", "22222222222222222222");
			// A Lua array of payment entries with pay, level, phone, sms and text fields; only the
			// CT branch reads it.
			LuaTable pays = (LuaTable) luaState.call(luaExecutor, channel, null, null);
			final AndroidApplication app = (AndroidApplication) Gdx.app;
			if (channel.equals("CM")) {
				Log.e("level", "kkkkkkkkkkkkkkkkkkkkkkkkkk");
				// Under CM only folder 0, level 2 is gated, by billing point "001"; every other
				// level falls through to true.
				if (folder == 0 && level == 2) {
					String billingIndex = "001";
					if (GameInterface.getActivateFlag(billingIndex))// 已经购买
						return true;
					boolean isRandomServerSupported = true;
					boolean isRepeated = false;
					// Billing runs asynchronously, so false is returned at once; result code 1
					// unlocks through payCallback(1, true), and any other code leaves the level
					// locked.
					GameInterface.doBilling(app, isRandomServerSupported, isRepeated, billingIndex, null, new GameInterface.IPayCallback() {
						public void onResult(int resultCode, String billingIndex, Object obj) {
							switch (resultCode) {
							case 1:
								payCallback(1, true);
								break;
							default:
								break;
							}
						}
					});
					return false;
				}
			} else if (channel.equals("CT")) {
				// payCallback case 1 clears the level limit, after which every level is open under
				// CT.
				Player player = game.getPlayer();
				if (!player.isLevelLimited())
					return true;
				// Lua arrays are 1-based, so i runs from 1 to len(). Only entries with pay 0 gate
				// a level, given as a {folder, level} pair: {0, 2} blocks folder 0, level 2.
				for (int i = 1; i <= pays.len(); i++) {
					LuaTable item = (LuaTable) pays.rawget(i);
					int pay = BaseLib.rawTonumber(item.rawget("pay")).intValue();
					if (pay == 0) {
						LuaTable ltLevel = (LuaTable) item.rawget("level");
						if (folder == BaseLib.rawTonumber(ltLevel.rawget(1)).intValue() && level == BaseLib.rawTonumber(ltLevel.rawget(2)).intValue()) {
							final int payIndex = 0;
							final String phone = BaseLib.rawTostring(item.rawget("phone"));
							final String smsMsg = BaseLib.rawTostring(item.rawget("sms"));
							final String msgText = BaseLib.rawTostring(item.rawget("text"));
							// The intent starts on the Android UI thread; its extras carry
							// payIndex 0 plus the entry's text, sms and phone strings.
							app.getHandler().post(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									Bundle bundle = new Bundle();
									bundle.putInt("payIndex", payIndex);
									bundle.putString("msgText", msgText);
									bundle.putString("smsMsg", smsMsg);
									bundle.putString("phone", phone);
									intent.putExtras(bundle);
									app.startActivity(intent);
								}

							});
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Starts purchase number index; the Lua gameChannel function also receives index, converted to
	 * double.
	 */
	public void pay(final int index) {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaState luaState = game.getLuaState();
		LuaClosure luaExecutor = (LuaClosure) luaState.getEnvironment().rawget("gameChannel");
		if (luaExecutor != null) {
			LuaTable pays = (LuaTable) luaState.call(luaExecutor, channel, (double) index, null);
			final AndroidApplication app = (AndroidApplication) Gdx.app;
			if (channel.equals("CM")) {
				// A GameMenu initialised with 10 stays on screen while billing runs and is closed
				// from the callback.
				final GameMenu menu = new GameMenu();
				menu.init(10);
				game.add(menu);
				boolean isRandomServerSupported = true;
				boolean isRepeated = true;
				String billingIndex = String.valueOf(index);
				// Left-pads the billing index with zeros to three characters: 5 becomes "005", 12
				// becomes "012", and 1234 stays unchanged.
				for (int i = 0; i < 3; i++) {
					if (billingIndex == null || billingIndex.length() >= 3)
						break;
					billingIndex = "0" + billingIndex;
				}
				GameInterface.doBilling(app, isRandomServerSupported, isRepeated, billingIndex, null, new GameInterface.IPayCallback() {

					@Override
					public void onResult(int resultCode, String billingIndex, Object obj) {
						// Code 1 applies the reward and closes the menu, code 2 leaves the menu
						// open, and every other code closes it without a reward.
						switch (resultCode) {
						case 1:
							payCallback(index, true);
							menu.close();
							break;
						case 2:
							break;
						default:
							menu.close();
							break;
						}
					}
				});
			} else if (channel.equals("CT")) {
				// The first entry whose pay equals index supplies the SMS details; if none
				// matches, nothing happens.
				for (int i = 1; i <= pays.len(); i++) {
					LuaTable item = (LuaTable) pays.rawget(i);
					int pay = BaseLib.rawTonumber(item.rawget("pay")).intValue();
					if (pay == index) {
						final String phone = BaseLib.rawTostring(item.rawget("phone"));
						final String smsMsg = BaseLib.rawTostring(item.rawget("sms"));
						final String msgText = BaseLib.rawTostring(item.rawget("text"));
						// Unlike checkLevelPay, this queues the launch with libGDX postRunnable,
						// so it runs on the render thread rather than the Android UI thread.
						app.postRunnable(new Runnable() {

							@Override
							public void run() {
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putInt("payIndex", index);
								bundle.putString("msgText", msgText);
								bundle.putString("smsMsg", smsMsg);
								bundle.putString("phone", phone);
								intent.putExtras(bundle);
								app.startActivity(intent);
							}

						});
						break;
					}
				}
			}

		}
	}

	/**
	 * Applies the reward for purchase index on the render thread through postRunnable; it does
	 * nothing off Android, and result only matters for index 1.
	 */
	public void payCallback(final int index, final boolean result) {
		final CloudCuttingGame game = CloudCuttingGame.getInstance();
		final Player player = game.getPlayer();
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			AndroidApplication app = (AndroidApplication) Gdx.app;
			app.postRunnable(new Runnable() {

				@Override
				public void run() {
					switch (index) {
					// Index 1 lifts the level limit, saves, clears the current scene and jumps to
					// the level named by the Lua entry.
					case 1:
						if (result) {
							player.setLevelLimited(false);
							game.save();
							game.getScene().clear();

							LuaState luaState = game.getLuaState();
							LuaClosure luaExecutor = (LuaClosure) luaState.getEnvironment().rawget("gameChannel");
							// Here gameChannel returns a single entry, whose level pair is read
							// directly, rather than the array that checkLevelPay walks.
							LuaTable pays = (LuaTable) luaState.call(luaExecutor, channel, (double) index, null);
							LuaTable ltLevel = (LuaTable) pays.rawget("level");
							int folder = BaseLib.rawTonumber(ltLevel.rawget(1)).intValue();
							int level = BaseLib.rawTonumber(ltLevel.rawget(2)).intValue();

							// setFolder must come before setLevel, because setLevel builds the
							// level script name from the stored folder and runs it at once.
							game.setFolder(folder);
							game.setLevel(level);
							game.loadLevel();
						}
						break;
					// Indices 2 to 11 add 12 minus index cuts to the current scene (2 gives 10, 7
					// gives 5, 11 gives 1); other indices do nothing.
					case 2: {
						GameScene scene = game.getScene();
						scene.addCutTimes(10);
						break;
					}
					case 3: {
						GameScene scene = game.getScene();
						scene.addCutTimes(9);
						break;
					}
					case 4: {
						GameScene scene = game.getScene();
						scene.addCutTimes(8);
						break;
					}
					case 5: {
						GameScene scene = game.getScene();
						scene.addCutTimes(7);
						break;
					}
					case 6: {
						GameScene scene = game.getScene();
						scene.addCutTimes(6);
						break;
					}
					case 7: {
						GameScene scene = game.getScene();
						scene.addCutTimes(5);
						break;
					}
					case 8: {
						GameScene scene = game.getScene();
						scene.addCutTimes(4);
						break;
					}
					case 9: {
						GameScene scene = game.getScene();
						scene.addCutTimes(3);
						break;
					}
					case 10: {
						GameScene scene = game.getScene();
						scene.addCutTimes(2);
						break;
					}
					case 11: {
						GameScene scene = game.getScene();
						scene.addCutTimes(1);
						break;
					}
					default:
						break;
					}
				}
			});
		}
	}
}
