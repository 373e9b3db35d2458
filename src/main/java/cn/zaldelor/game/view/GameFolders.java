/*
 * Folder selection screen: three cards, frames 25 to 27 of I_System.xani, sit Game.WIDTH/2 apart
 * and are dragged sideways. offX is the x of card 0 and dragX the live drag offset, so card i is
 * drawn at offX + WIDTH*i/2 + dragX. On release, touchUp treats a short drag as a tap that opens
 * the centred folder or goes back to the menu. After a long drag it picks the nearest card and
 * sets stepX and targetX, and update moves dragX by stepX each frame until it folds targetX into
 * offX. init must run before any other call, since it creates the camera, batch and resources.
 */
package cn.zaldelor.game.view;

import android.widget.Toast;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

public class GameFolders extends AbstractView implements IView
{
	/**
	 * One card frame per folder; the length also sets the number of page dots and the drag limits.
	 */
	private final static int[] FOLDERS = {
		25, 26, 27
	};

	private final float offY = Game.HEIGHT / 12;

	private OrthographicCamera cam;
	private SpriteBatch batcher;
	private TextureRegion background;
	private Animation systemAni;

	/**
	 * Index of the card at or nearest the centre; set by init and changed by touchUp after a long
	 * drag.
	 */
	private int folder;
	private float offX;
	private float stepX;
	private float dragX;
	private float targetX;
	private Vector3 touchdown;
	private float backScale;

	public void init(int folder)
	{
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();

		batcher = new SpriteBatch();
		Texture texture = Game.getResManager().loadSync(
				"data/I_BackGround.png", Texture.class);
		background = new TextureRegion(texture, 0, 0, Game.WIDTH, Game.HEIGHT);

		// Puts card folder at the camera centre; for example folder 2 gives offX = cam.x - WIDTH,
		// and card 2 lands at offX + WIDTH = cam.x.
		offX = cam.position.x - Game.WIDTH * folder / 2f;
		this.folder = folder;
		backScale = 1f;

		systemAni = Game.getResManager().loadSync(
				"I_System.xani",
				Animation.class);
		SoundManager.getInstance().pauseMusic(2);
		SoundManager.getInstance().playMusic(1, true, 0.5f);
	}

	@Override
	public void onInputListen()
	{
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime)
	{
		cam.update();
		// With SCALE_W 1, targetX -50 and stepX -20, dragX goes to -20 and then -40. That is
		// within one step of -50, so dragX resets and offX moves the full -50.
		dragX += stepX;
		if (Math.abs(targetX - dragX) <= Math.abs(stepX))
		{
			dragX = 0;
			stepX = 0;
			offX += targetX;
		}
	}

	@Override
	public void render(float deltaTime)
	{
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		Player player = game.getPlayer();
		if (player == null)
		{
			return;
		}
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		Color color = batcher.getColor().cpy();
		if (cam.zoom != 1)
		{
			batcher.setColor(1, 1, 1, cam.zoom);
		}
		batcher.draw(background, 0, 0);
		for (int i = 0; i < 3; i++)
		{
			// The player's medal total for this folder is drawn right-aligned left of the card's
			// centre, and the number 12 left-aligned right of it, each 30 scaled units from the
			// centre.
			int totalMedal = player.getTotalMedal(i);
			systemAni.draw(FOLDERS[i], batcher,
					offX + Game.WIDTH * i / 2 + dragX,
					cam.position.y - offY + 70f * Game.SCALE_H, false);
			Tools.drawNum(
					2, totalMedal, batcher,
					offX + Game.WIDTH * i / 2 + dragX
							- 30f * Game.SCALE_W,
					cam.position.y - 40f * Game.SCALE_H - offY * 7 / 8,
					Tools.RIGHT, false
			);
			Tools.drawNum(
					2, 12, batcher,
					offX + Game.WIDTH * i / 2 + dragX
							+ 30f * Game.SCALE_W,
					cam.position.y - 40f * Game.SCALE_H - offY * 7 / 8,
					Tools.LEFT, false
			);
			// Frame 30 goes over the card of a folder with no levels; touchUp does not open such a
			// folder.
			if (player.getLevels(i) == null)
			{
				systemAni.draw(
						30, batcher,
						offX + Game.WIDTH * i / 2 + dragX,
						cam.position.y + 90f * Game.SCALE_H - offY,
						false);
			}
		}
		// Dots are 1.5w apart centre to centre. For three dots the row spans 3w plus two half-w
		// gaps, 4w in all, so left starts at (WIDTH - 4w)/2 and the added w/2 moves it to the
		// first dot's centre. Frame 38 marks the current folder and frame 39 the others.
		float w = systemAni.getCollisionBox(39)[2];
		float left = (Game.WIDTH - FOLDERS.length *
				w - w / 2 *
				(FOLDERS.length - 1)) / 2;
		left += w / 2;
		for (int i = 0; i < FOLDERS.length; i++)
		{
			if (i == folder)
			{
				systemAni.draw(38, batcher,
						left + i * (w * 3f / 2f),
						70f * Game.SCALE_H, false);
			} else
			{
				systemAni.draw(39, batcher,
						left + i * (w * 3f / 2f),
						70f * Game.SCALE_H, false);
			}
		}
		// backScale is 1.2 while the back button is held, set by touchDown and reset by touchUp.
		systemAni.draw(1, batcher,
				Game.WIDTH - 50f * Game.SCALE_W,
				40f * Game.SCALE_H, backScale, backScale, 0, false,
				false);
		batcher.setColor(color);
		batcher.end();
	}

	@Override
	public void dispose()
	{
		super.dispose();
		batcher.dispose();
		Game.getResManager().unload("data/I_BackGround.png");
		Game.getResManager().unload("I_System.xani");
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Input is only handled at zoom 1. touchdown is set only here, and touchDragged reads it
		// as the drag origin.
		if (cam.zoom == 1)
		{
			touchdown = new Vector3(x, y, 0);
			cam.unproject(touchdown);
			Polygon polygon = systemAni.getCollisionPolygon(1,
					Game.WIDTH - 50f * Game.SCALE_W,
					40f * Game.SCALE_H, 1f, 1f, 0, false, false);
			if (polygon != null && polygon.contains(touchdown.x, touchdown.y))
			{
				backScale = 1.2f;
			}
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		if (cam.zoom == 1)
		{
			Vector3 vec = new Vector3(x, y, 0);
			cam.unproject(vec);
			dragX = vec.x - touchdown.x;
			if ((dragX > 0 && folder == 0)
					|| (dragX < 0 && folder == FOLDERS.length - 1))
			{
				// Dragging right on the first card or left on the last moves only a third as far.
				dragX /= 3;
			}

		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		backScale = 1f;
		if (cam.zoom != 1)
		{
			return false;
		}
		// A release under 40 scaled units counts as a tap on whatever lies under the finger.
		if (Math.abs(dragX) < 40f * Game.SCALE_W)
		{
			// A short drag puts the cards back in place, unless a snap is still running.
			if (stepX == 0)
			{
				dragX = 0;
			}
			CloudCuttingGame game = CloudCuttingGame.getInstance();
			Player player = game.getPlayer();
			Vector3 vec = new Vector3(x, y, 0);
			cam.unproject(vec);
			// Only the current folder's card is hit-tested, and only if that folder has levels.
			if (player.getLevels(folder) != null)
			{
				Polygon polygon = systemAni.getCollisionPolygon(
						FOLDERS[folder],
						cam.position.x,
						cam.position.y,
						1, 1, 0,
						false, false);
				if (polygon != null && polygon.contains(vec.x, vec.y))
				{
					// Folders from index 2 on never open. On Android a toast with Game.getStr(10)
					// is posted to the app's handler and the view stays.
					if (folder >= 2)
					{
						if (Gdx.app.getType() == Application.ApplicationType.Android)
						{
							final AndroidApplication app = (AndroidApplication) Gdx.app;
							app.getHandler().post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(
											app,
											Game.getStr(10),
											Toast.LENGTH_SHORT)
											.show();
								}
							});
						}
						return false;
					}
					// The folder is stored in the game before GameLevels is initialised, then this
					// view closes.
					game.setFolder(folder);
					GameLevels gl = new GameLevels();
					gl.init();
					game.add(gl);
					close();
					return false;
				}
			}
			Polygon polygon = systemAni.getCollisionPolygon(1,
					Game.WIDTH - 50f * Game.SCALE_W,
					40f * Game.SCALE_H, 1, 1, 0, false, false);
			if (polygon != null && polygon.contains(vec.x, vec.y))
			{
				SoundManager.getInstance().play("click.ogg");
				GameMenu menu = new GameMenu();
				menu.init(0);
				CloudCuttingGame.getInstance().add(menu);
				close();
			}
			return false;
		}
		// minX starts at WIDTH, twice the card gap, and a card replaces the current pick only if
		// it is nearer. The sign of the centre minus the card's x picks the step direction.
		float minX = Game.WIDTH;
		for (int i = 0; i < FOLDERS.length; i++)
		{
			float tmpX = offX + Game.WIDTH * i / 2 + dragX;
			if (Math.abs(cam.position.x - tmpX) < Math.abs(minX))
			{
				minX = cam.position.x - tmpX;
				folder = i;
				if (minX > 0)
				{
					stepX = 20f * Game.SCALE_W;
					targetX = minX;
				} else
				{
					stepX = -20f * Game.SCALE_W;
					targetX = minX;
				}
			}
		}
		if (stepX != 0)
		{
			// Folds the released drag into offX, so update slides dragX from 0 toward targetX.
			offX += dragX;
			dragX = 0;
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		// Back returns to the menu; every key is consumed either way.
		if (keycode == Keys.BACK)
		{
			GameMenu menu = new GameMenu();
			menu.init(0);
			CloudCuttingGame.getInstance().add(menu);
			close();
			return true;
		}
		return true;
	}
}
