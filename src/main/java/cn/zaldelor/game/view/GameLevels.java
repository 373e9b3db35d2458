/*
 * Shows a paged grid of level tiles for the player's current folder and lets the player swipe
 * between pages, open an unlocked level, or return to the folder view. The touch handlers only set
 * shared fields (dragX, nextPage, stepX, targetX, tmpPage, level, touchUp), and update() advances
 * them each frame. It slides the grid by stepX until it reaches targetX and then commits tmpPage,
 * or, once a level is accepted, shrinks cam.zoom. render fades everything by the zoom, and when
 * the zoom drops below 0.05 the view closes and the game loads the chosen level. init must run
 * first, since it creates the camera, batch and assets.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import javolution.util.FastMap;

public class GameLevels extends AbstractView implements IView {
	private static final int COL = 4;
	private static final int ROW = 3;
	private static final int PAGE = 1;
	/**
	 * Side of one square tile, scaled with the screen width.
	 */
	private static final float SIZE = 100*Game.SCALE_W;
	private SpriteBatch batcher;
	private OrthographicCamera cam;
	private Vector3 touchdown;
	private TextureRegion background;
	private Animation systemAni;
	/**
	 * dragX shifts every tile horizontally; targetX is where an automatic slide stops.
	 */
	private float dragX, targetX;
	/**
	 * True only after a tap on a tile that checkLevel accepts; together with level != -1 it starts
	 * the zoom-out.
	 */
	private boolean touchUp;
	/**
	 * tmpPage becomes page when a slide ends; nextPage is the neighbouring page drawn beside the
	 * grid during a drag; level is an absolute tile index, or -1 for none.
	 */
	private int page, tmpPage, nextPage, level;
	/**
	 * Per-frame slide distance; 0 means no slide is running.
	 */
	private float stepX;
	/**
	 * The back button is drawn at 1.2x while pressed and at 1 otherwise.
	 */
	private float backScale;
	/**
	 * Shifts all tiles down by 1/24 of the screen height.
	 */
	private final float offABY = Game.HEIGHT/24;

	public GameLevels() {

	}

	public void init() {
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH/2, Game.HEIGHT/2, 0);
		cam.update();
		batcher = new SpriteBatch();
		Texture texBG = Game.getResManager().loadSync("data/I_BackGround.png", Texture.class);
		background = new TextureRegion(texBG, 0, 0, Game.WIDTH, Game.HEIGHT);
		page = 0;
		systemAni = Game.getResManager().loadSync("I_System.xani", Animation.class);
		level = -1;
		backScale = 1;
		SoundManager.getInstance().pauseMusic(2);
		SoundManager.getInstance().playMusic(1, true, 0.5f);
	}

	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float delta) {
		cam.update();
		dragX += stepX;
		// The slide stops once less than one step remains. With stepX 0 the test can never pass.
		// Example: dragX -50, stepX 20, targetX 0 gives -30, then -10, and 10 < 20 stops it.
		if (Math.abs(targetX-dragX) < Math.abs(stepX)) {
			page = tmpPage;
			nextPage = page;
			dragX = 0;
			stepX = 0;
		}
		if (touchUp && level != -1) {
			// Zoom falls by elapsed seconds, so going from 1 to below 0.05 takes about 0.95 s.
			cam.zoom -= delta;
			if (cam.zoom < 0.05f) {
				close();
				CloudCuttingGame cc = CloudCuttingGame.getInstance();
				cc.setLevel(level);
				cc.loadLevel();
			}
		}
	}

	@Override
	public void render(float delta) {
		CloudCuttingGame cc = CloudCuttingGame.getInstance();
		Player player = cc.getPlayer();
		if (player == null) {
			return;
		}
		// Horizontal pitch is the tile size plus an equal share of the spare width. Example with
		// WIDTH 800 and SIZE 100: offX = 400/4 + 100 = 200 and bX = 100, so the column centres are
		// 100, 300, 500 and 700. offY works the same way but keeps 100*SCALE_H free.
		float offX = (Game.WIDTH-COL*SIZE)/COL+SIZE;
		float offY = (Game.HEIGHT-ROW*SIZE-100*Game.SCALE_H)/ROW+SIZE;
		float bX = offX/2;
		float bY = Game.HEIGHT-offY/2;
		FastMap<Integer, Integer> levels = player.getLevels(cc.getFolder());
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		// The batch colour is copied so the fade tint can be restored before end().
		Color color = batcher.getColor().cpy();
		// Alpha follows the zoom, so the screen fades while it zooms in on the chosen level.
		if (cam.zoom != 1) {
			batcher.setColor(1, 1, 1, cam.zoom);
		}
		batcher.draw(background, 0, 0);
		for (int i = 0; i < ROW*COL; i++) {
			// Levels are keyed by absolute index page*12+i. A missing key draws locked frame 30,
			// while a present one draws medal frame 31+medalId plus the number i+1.
			Integer score = levels.get(page*ROW*COL+i);
			if (score == null) {
				systemAni.draw(30, batcher, bX+i%COL*offX+dragX, bY-i/COL*offY-offABY, false);
			} else {
				int medalId = player.getMedal(cc.getFolder(), page*ROW*COL+i);
				float scale = 1;
				if (level == i) {
					scale = 1.4f;
				}
				systemAni.draw(31+medalId, batcher, bX+i%COL*offX+dragX, bY-i/COL*offY-offABY, scale, scale, 0, false, false);
				Tools.drawNum(1, i+1, batcher, bX+i%COL*offX+dragX, bY-i/COL*offY-offABY+5*Game.SCALE_H, scale, 2, false);
			}
		}
		// During a drag the neighbouring page is drawn one screen width to the side.
		if (nextPage != page) {
			for (int i = 0; i < ROW*COL; i++) {
				Integer score = levels.get(nextPage*ROW*COL+i);
				if (score == null) {
					systemAni.draw(30, batcher, bX+i%COL*offX+dragX+(nextPage-page)*Game.WIDTH, bY-i/COL*offY-offABY, false);
				} else {
					int medalId = player.getMedal(cc.getFolder(), level);
					systemAni.draw(31+medalId, batcher, bX+i%COL*offX+dragX+(nextPage-page)*Game.WIDTH, bY-i/COL*offY-offABY, false);
					Tools.drawNum(1, i+1, batcher, bX+i%COL*offX+dragX+(nextPage-page)*Game.WIDTH, bY-i/COL*offY-offABY+5*Game.SCALE_H, 2, false);
				}
			}
		}
		// Frame 1 is the back button near the lower-right corner.
		systemAni.draw(1, batcher, Game.WIDTH-50*Game.SCALE_W, 40*Game.SCALE_H, backScale, backScale, 0, false, false);
		batcher.setColor(color);
		batcher.end();
	}

	@Override
	public void dispose() {
		super.dispose();
		batcher.dispose();
		Game.getResManager().unload("data/I_BackGround.png");
		Game.getResManager().unload("I_System.xani");
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Input is ignored while the zoom-out runs.
		if (cam.zoom == 1) {
			touchUp = false;
			// The world-space press point is kept as the origin for measuring drags.
			touchdown = new Vector3(x, y, 0);
			cam.unproject(touchdown);
			CloudCuttingGame cc = CloudCuttingGame.getInstance();
			Player player = cc.getPlayer();
			FastMap<Integer, Integer> levels = player.getLevels(cc.getFolder());
			float offX = (Game.WIDTH-COL*SIZE)/COL+SIZE;
			float offY = (Game.HEIGHT-ROW*SIZE-100*Game.SCALE_H)/ROW+SIZE;
			float bX = offX/2;
			float bY = Game.HEIGHT-offY/2;
			for (int i = 0; i < 12; i++) {
				Rectangle rect = new Rectangle(bX+i%COL*offX-SIZE/2, bY-i/COL*offY-offABY-SIZE/2, SIZE, SIZE);
				// Pressing an unlocked tile only records it so render enlarges it; touchUp stays
				// false, so no zoom starts.
				if (rect.contains(touchdown.x, touchdown.y) && levels.get(page*COL*ROW+i) != null) {
					level = page*COL*ROW+i;
					return false;
				}
			}
			// The back button is hit-tested at scale 1, whatever backScale is.
			Polygon polygon = systemAni.getCollisionPolygon(1, Game.WIDTH-50*Game.SCALE_W, 40*Game.SCALE_H, 1, 1, 0, false, false);
			if (polygon != null && polygon.contains(touchdown.x, touchdown.y)) {
				backScale = 1.2f;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (cam.zoom == 1) {
			Vector3 t = new Vector3(x, y, 0);
			cam.unproject(t);
			dragX = t.x - touchdown.x;
			// Dragging right targets the previous page, clamped at 0. Dragging left targets the
			// next one, which is reset to 0 past the last page.
			if (dragX > 0) {
				if (nextPage >= page) {
					nextPage = page-1;
				}
				if (nextPage < 0) {
					nextPage = 0;
				}
			} else {
				if (nextPage <= page) {
					nextPage = page+1;
				}
				if (nextPage >= PAGE) {
					nextPage = 0;
				}
			}
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		backScale = 1;
		if (cam.zoom == 1) {
			// Clears the press highlight; it is set again below only when checkLevel accepts the
			// tile.
			level = -1;
			// Movement under 40 world units counts as a tap on a tile or the back button.
			if (Math.abs(dragX) < 40) {
				// A short drag puts the grid back in place, unless a slide is still running.
				if (stepX == 0) {
					dragX = 0;
				}
				CloudCuttingGame cc = CloudCuttingGame.getInstance();
				Player player = cc.getPlayer();
				FastMap<Integer, Integer> levels = player.getLevels(cc.getFolder());
				Vector3 t = new Vector3(x, y, 0);
				cam.unproject(t);
				float offX = (Game.WIDTH-COL*SIZE)/COL+SIZE;
				float offY = (Game.HEIGHT-ROW*SIZE-100*Game.SCALE_H)/ROW+SIZE;
				float bX = offX/2;
				float bY = Game.HEIGHT-offY/2;
				for (int i = 0; i < 12; i++) {
					Rectangle rect = new Rectangle(bX+i%COL*offX-SIZE/2, bY-i/COL*offY-offABY-SIZE/2, SIZE, SIZE);
					if (rect.contains(t.x, t.y) && levels.get(page*COL*ROW+i) != null) {
						// A rejected tile consumes the tap without starting the zoom.
						if (cc.checkLevel(cc.getFolder(), page*COL*ROW+i)) {
							touchUp = true;
							level = page*COL*ROW+i;
						}
						return false;
					}
				}
				Polygon polygon = systemAni.getCollisionPolygon(1, Game.WIDTH-50*Game.SCALE_W, 40*Game.SCALE_H, 1, 1, 0, false, false);
				if (polygon != null && polygon.contains(t.x, t.y)) {
					SoundManager.getInstance().play("click.ogg");
					// Opens the folder view for the same folder, then closes this one.
					GameFolders gameFolders = new GameFolders();
					gameFolders.init(cc.getFolder());
					CloudCuttingGame.getInstance().add(gameFolders);
					close();
				}
				return false;
			}
			// A drag over a third of the screen width slides on to ±WIDTH toward nextPage, or back
			// to 0 when nextPage equals page.
			if (Math.abs(dragX) > Game.WIDTH/3) {
				if (page > nextPage) {
					stepX = 20*Game.SCALE_W;
					targetX = Game.WIDTH;
				} else if (page < nextPage) {
					stepX = -20*Game.SCALE_W;
					targetX = -Game.WIDTH;
				} else {
					if (dragX > 0) {
						stepX = -20*Game.SCALE_W;
					} else {
						stepX = 20*Game.SCALE_W;
					}
					targetX = 0;
				}
				tmpPage = nextPage;
			} else {
				// Shorter drags spring back toward 0. With SCALE_W 1 and dragX 100, the offset
				// goes to 80, 60, 40, 20 and then 0, where the slide ends.
				if (dragX > 0) {
					stepX = -20*Game.SCALE_W;
				} else {
					stepX = 20*Game.SCALE_W;
				}
				targetX = 0;
				tmpPage = page;
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Back acts like the back button, without the click sound. Every key returns true, so all
		// key events are consumed.
		if (keycode == Keys.BACK) {
			CloudCuttingGame cc = CloudCuttingGame.getInstance();
			GameFolders gameFolders = new GameFolders();
			gameFolders.init(cc.getFolder());
			CloudCuttingGame.getInstance().add(gameFolders);
			close();
		}
		return true;
	}

}
