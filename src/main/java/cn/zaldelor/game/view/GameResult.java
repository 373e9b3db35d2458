/*
 * Shows the end-of-level screen over the game: a dimmed shade, a success or failure banner with an
 * optional medal, the folder and level numbers, this run's time and the best time, and three
 * buttons. A button fires only when a touch goes down and comes back up on that same button. The
 * release sets alpha to 1, and update fades it to 0, then runs action; on the "CM" channel it
 * first opens an Android confirm dialog, whose positive button sets closeView so the next update
 * runs action. Action saves the game, then retries, advances or leaves the level, and closes this
 * view.
 */
package cn.zaldelor.game.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.channel.GameChannel;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

import javolution.util.FastMap;

/*
 * 游戏结算界面
 */

public class GameResult extends AbstractView implements IView {
	private Texture shade;
	private Animation systemAni;
	/**
	 * The key is the button id used by chosed and action (1 redo, 2 next, 3 menu); x and y are the
	 * button's world position and z holds the animation action index drawn for it.
	 */
	private FastMap<Integer, Vector3> buttons;
	private OrthographicCamera cam;
	private SpriteBatch batcher;

	/**
	 * Fade progress: 0 means idle and touches are accepted; a confirmed press sets it to 1 and
	 * update counts it down in seconds.
	 */
	private float alpha;

	private boolean result;
	private boolean closeView;
	private int time;
	/**
	 * Id of the pressed button, or -1 for none; read by action and showDialog once the fade ends.
	 */
	private int chosed;
	private byte medal;

	public GameResult(boolean succeed, int time, byte medal) {
		setFocus(true);
		this.time = time;
		this.medal = medal;
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();
		batcher = new SpriteBatch();
		this.result = succeed;
		ResManager resManager = Game.getResManager();
		// 单色图片
		shade = resManager.loadSync("data/D_Shade.png", Texture.class);
		// 道具
		systemAni = resManager.loadSync("I_System.xani", Animation.class);
		systemAni.initAllAction();
		buttons = new FastMap<Integer, Vector3>();
		// Button 3 sits left, 1 centre and 2 right, all 140 scaled units below the centre.
		buttons.put(3, new Vector3(cam.position.x - Game.SCALE_W * 130, cam.position.y - Game.SCALE_H * 140, 3));
		buttons.put(1, new Vector3(cam.position.x, cam.position.y - Game.SCALE_H * 140, 9));
		buttons.put(2, new Vector3(cam.position.x + Game.SCALE_W * 130, cam.position.y - Game.SCALE_H * 140, 7));

		chosed = -1;
		SoundManager sm = SoundManager.getInstance();
		if (result) {
			sm.play("success.ogg");
		} else {
			sm.play("failure.ogg");
		}
	}

	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime) {
		cam.update();
		// 道具动画
		systemAni.update(deltaTime);
		// 淡出
		if (alpha > 0) {
			alpha -= deltaTime;
			// Clamping to 0 stops the outer branch, so the chosen behaviour runs once, on the
			// frame the fade ends.
			if (alpha < 0) {
				alpha = 0;
				if (!GameChannel.getInstance().getChannel().equals("CM")) {
					// 执行行为
					action();
				} else {
					showDialog();
				}
			}
		}
		// The dialog listener runs on the Android handler, so it only sets a flag and the choice
		// is carried out here, in update.
		if (closeView && GameChannel.getInstance().getChannel().equals("CM")) {
			closeView = false;
			// 执行行为
			action();
		}
	}

	@Override
	public void render(float deltaTime) {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		// The original tint is kept so it can be restored after the shade and the greyed-out
		// button.
		Color color = batcher.getColor().cpy();
		// 遮罩
		batcher.setColor(0, 0, 0, 0.5f);
		batcher.draw(shade, 0, 0, Game.WIDTH, Game.HEIGHT, 0, 0, 8, 8, false, false);
		batcher.setColor(color);

		if (alpha > 0) {
			batcher.setColor(1, 1, 1, alpha);
		}
		// 结算文字
		if (result) {
			systemAni.draw(20, batcher, cam.position.x, cam.position.y, false);
			// 奖牌
			if (medal > 0) {
				// The medal picks an action after 21, e.g. medal 2 draws action 23.
				systemAni.draw(21 + medal, batcher, cam.position.x + 100 * Game.SCALE_W, cam.position.y - 20 * Game.SCALE_H, false);
			}
		} else {
			systemAni.draw(21, batcher, cam.position.x, cam.position.y, false);
		}

		// 绘制关卡索引
		Tools.drawNum(2, game.getFolder() + 1, batcher, cam.position.x - 30 * Game.SCALE_W, cam.position.y + 151 * Game.SCALE_H, 1, false);
		Tools.drawNum(2, game.getLevel() + 1, batcher, cam.position.x + 30 * Game.SCALE_W, cam.position.y + 151 * Game.SCALE_H, 0, false);

		// The stored best time for this level; zero or less means none is recorded yet.
		int shorttestTime = game.getPlayer().getScore(game.getFolder(), game.getLevel());

		// E.g. time 40 against a stored 55, or against 0, stores 40 and the medal. A failed run
		// never stores. After the first store the times are equal, so later frames don't write
		// again.
		if ((time < shorttestTime || shorttestTime <= 0) && result) {
			shorttestTime = time;
			Player player = game.getPlayer();
			player.setScore(game.getFolder(), game.getLevel(), time);
			player.setMedal(game.getFolder(), game.getLevel(), medal);
		}

		Tools.drawNum(0, time, batcher, cam.position.x - 21 * Game.SCALE_W, cam.position.y - 0 * Game.SCALE_H, 0, true);
		Tools.drawNum(0, shorttestTime, batcher, cam.position.x - 21 * Game.SCALE_W, cam.position.y - 50 * Game.SCALE_H, 0, true);
		for (Integer id : buttons.keySet()) {
			Vector3 value = buttons.get(id);
			// The next-level button is greyed out after a failure, and both touch handlers skip
			// it.
			if (id == 2 && !result)
				batcher.setColor(0.5f, 0.5f, 0.5f, 0.7f);
			// The pressed button is drawn at 1.2 scale.
			systemAni.draw((int) value.z, batcher, value.x, value.y, chosed == id ? 1.2f : 1, chosed == id ? 1.2f : 1, 0, false, false);
			batcher.setColor(color);
		}
		batcher.end();
	}

	@Override
	public boolean keyDown(int keycode) {
		// Every key is consumed; with the back key caught, back does nothing on this screen.
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Touches are ignored while the fade runs.
		if (alpha == 0) {
			Vector3 vec = new Vector3(x, y, 0);
			// Converts screen coordinates to camera world coordinates so they can be tested
			// against the button polygons.
			cam.unproject(vec);
			for (Integer id : buttons.keySet()) {
				Vector3 value = buttons.get(id);
				Polygon polygon = systemAni.getCollisionPolygon((int) value.z, value.x, value.y, 1, 1, 0, false, false);
				if (!result && id == 2)
					continue;
				if (polygon != null && polygon.contains(vec.x, vec.y)) {
					chosed = id;
					break;
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (alpha == 0) {
			Vector3 vec = new Vector3(x, y, 0);
			cam.unproject(vec);
			for (Integer id : buttons.keySet()) {
				Vector3 value = buttons.get(id);
				Polygon polygon = systemAni.getCollisionPolygon((int) value.z, value.x, value.y, 1, 1, 0, false, false);
				if (!result && id == 2)
					continue;
				if (polygon != null && polygon.contains(vec.x, vec.y)) {
					// A press counts only if it is released over the button it went down on; any
					// other release falls through and resets chosed to -1.
					if (chosed == id) {
						SoundManager.getInstance().play("click.ogg");
						alpha = 1;
						return false;
					}
					break;
				}
			}
			chosed = -1;
		}
		return false;
	}

	private void action() {
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		// The save happens before every branch, including when the next-level check stops case 2
		// early.
		game.save();
		switch (chosed) {
		case 1:
			// 重画
			game.loadLevel();
			close();
			break;
		case 2:
			// 下一个关卡
			Player player = game.getPlayer();
			if (player.hasNext(game.getFolder(), game.getLevel())) {
				// If the next level fails the check, close is skipped and the result screen stays
				// open.
				if (!game.checkLevel(game.getFolder(), game.getLevel() + 1))
					break;
				game.getScene().clear();
				game.setLevel(game.getLevel() + 1);
				game.loadLevel();
			} else {
				game.getScene().clear();
				IView view;
				// Below level index 11 the level list is shown; after index 11 the folder list for
				// the current folder is shown.
				if (game.getLevel() + 1 < 12) {
					view = new GameLevels();
					((GameLevels) view).init();
				} else {
					view = new GameFolders();
					((GameFolders) view).init(game.getFolder());
				}
				game.add(view);
				// The ending screen is added once, after level index 11 of folder index 2, and the
				// flag keeps it from showing again.
				if (game.getLevel() == 11 && game.getFolder() == 2 && !game.isGameEndShowed()) {
					GameEnd ge = new GameEnd();
					ge.init();
					game.add(ge);
					game.setGameEndShowed(true);
				}
			}
			close();
			break;
		case 3:
			// 主菜单
			game.getScene().clear();
			GameFolders view = new GameFolders();
			view.init(game.getFolder());
			game.add(view);
			close();
			break;
		}
	}

	private void showDialog() {
		switch (chosed) {
		case 1:
			dialog(Game.getStr(17), Game.getStr(18));
			break;
		case 2:
			dialog(Game.getStr(19), Game.getStr(20));
			break;
		case 3:
			dialog(Game.getStr(8), Game.getStr(9));
			break;
		}
	}

	private void dialog(final String title, final String message) {
		// The dialog exists only on Android; on other platforms nothing is shown and closeView is
		// never set.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			final AndroidApplication app = (AndroidApplication) Gdx.app;
			Handler mHandler = app.getHandler();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					AlertDialog.Builder dialog = new AlertDialog.Builder(app);
					dialog.setTitle(title);
					dialog.setMessage(message);
					dialog.setPositiveButton(Game.getStr(6), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							closeView = true;
						}
					});
					dialog.setNegativeButton(Game.getStr(7), new DialogInterface.OnClickListener() {
						// Cancelling does nothing, so the result screen stays open for another
						// choice.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialog.show();
				}
			});
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		batcher.dispose();
		ResManager resManager = Game.getResManager();
		// Releases the two resources loaded in the constructor.
		resManager.unload("data/D_Shade.png");
		resManager.unload("I_System.xani");
	}
}
