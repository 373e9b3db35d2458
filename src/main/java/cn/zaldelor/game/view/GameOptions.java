/*
 * Options screen that draws a background, a header animation (action 3), a sound toggle and a
 * close button from I_System.xani. The constructor loads all three resources synchronously, and
 * dispose unloads the same three paths, so the two lists must stay in step. All input acts on
 * press: touchDown flips sound and the shown toggle action, or closes the view, and touchUp does
 * nothing.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

// 选项页
public class GameOptions extends AbstractView implements IView {

	private OrthographicCamera cam;
	private SpriteBatch batcher;
	private Texture background;
	private Animation ani;
	private Animation systemAni;
	
	/**
	 * Toggle action to draw: 6 while sound is on, 7 while off, kept in step with SoundManager in
	 * touchDown.
	 */
	private int act;
	
	public GameOptions() {
		setFocus(true);
		
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();
		
		batcher = new SpriteBatch();
		
		ResManager resManager = Game.getResManager();
		background = resManager.loadSync("data/I_BackGround.png", Texture.class);
		ani = resManager.loadSync("S_Menu.xani", Animation.class);
		systemAni = resManager.loadSync("I_System.xani", Animation.class);
		
		SoundManager sm = SoundManager.getInstance();
		if(sm.isOn())
			act = 6;
		else
			act = 7;
		
		// Prepares the header action that render draws above the toggle.
		ani.initAction(3, 0);
	}
	
	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}
	
	@Override
	public void update(float deltaTime) {
		cam.update();
		
		if(ani != null)
			ani.update(deltaTime);		
	}

	@Override
	public void render(float deltaTime) {
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		batcher.draw(background, 0, 0, 0, 0, Game.WIDTH, Game.HEIGHT);
		// The header sits at the screen center horizontally, 390 scaled units up.
		ani.draw(3, batcher, Game.WIDTH / 2f, 390 * Game.SCALE_H, false);
		ani.draw(act, batcher, Game.WIDTH / 2f, Game.HEIGHT / 2f, false);
		
		// Close button 50 units from the right and 40 up, scaled; touchDown tests the same
		// position, so both must change together.
		systemAni.draw(1, batcher, Game.WIDTH - 50 * Game.SCALE_W, 40 * Game.SCALE_H, false);
		batcher.end();
	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Keys.BACK) 		
			close();		
		return false;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		
		// The toggle is hit-tested at scale 1 at the same center used by render.
		Polygon polygon = ani.getCollisionPolygon(act, Game.WIDTH / 2f, Game.HEIGHT / 2f, 1, 1, 0, false, false);
		if(polygon != null && polygon.contains(vec.x, vec.y)) {
			SoundManager sm = SoundManager.getInstance();
			if(sm.isOn()) {
				sm.pause();
				act = 7;
			} else {
				sm.play();
				// Turning sound on always restarts music 1, whichever menu opened this screen.
				sm.playMusic(1, true, 0.5f);
				act = 6;
			}
		} else {
			// The close button is checked only when the toggle was missed.
			polygon = systemAni.getCollisionPolygon(1, Game.WIDTH - 50 * Game.SCALE_W, 40 * Game.SCALE_H, 1, 1, 0, false, false);
			if(polygon != null && polygon.contains(vec.x, vec.y)) {
				SoundManager.getInstance().play("click.ogg");
				close();
			}
		}
		
		return false;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		batcher.dispose();
		
		ResManager resManager = Game.getResManager();
		resManager.unload("data/I_BackGround.png");
		resManager.unload("S_Menu.xani");
		resManager.unload("I_System.xani");
	}
	
}
