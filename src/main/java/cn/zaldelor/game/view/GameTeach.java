/*
 * Shows a help overlay. It dims the screen with a shade texture tinted 70% black, draws the
 * teaching animation centred on the camera, and after a touch release fades the animation out and
 * closes itself. Assets are requested in the constructor, drawing waits until both are loaded, and
 * dispose unloads them.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameTeach extends AbstractView implements IView {
	private Animation help;
	private OrthographicCamera cam;
	private SpriteBatch batcher;
	/**
	 * 0 means no fade is running; touchUp sets it to 1 and update takes 2 per second off, so the
	 * view closes after 0.5 s, about 30 frames at 60 fps.
	 */
	private float alpha;

	public GameTeach(){
		setFocus(true);
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
        cam.position.set(Game.WIDTH/2, Game.HEIGHT/2, 0);
        cam.update();
        batcher = new SpriteBatch();
        Game.getResManager().load("data/D_Shade.png", Texture.class);
        Game.getResManager().load("I_Teach.xani", Animation.class);
	}
	
	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime) {
		cam.update();
		if(help!=null) help.update(deltaTime);
		if(alpha > 0f){
			alpha -= 2f * deltaTime;
			if(alpha < 0f){
				alpha = 0f;
				close();
			}	
		}
	}

	@Override
	public void render(float deltaTime) {
		ResManager asset = Game.getResManager();
		if(asset.isLoaded("I_Teach.xani") && asset.isLoaded("data/D_Shade.png")){
			// The animation is fetched and started once, on the first frame after loading
			// finishes.
			if(help==null){
				help = asset.get("I_Teach.xani", Animation.class);
				help.initAction(0, 0);
			}
			batcher.setProjectionMatrix(cam.combined);
			batcher.begin();
				// The batch colour is copied so it can be restored after each tint.
				Color c = batcher.getColor().cpy();
				batcher.setColor(0.0f,0.0f,0.0f,0.7f);
				batcher.draw(asset.get("data/D_Shade.png", Texture.class), 0, 0,Game.WIDTH,Game.HEIGHT,  0, 0, 8, 8, false, false);
				batcher.setColor(c);
				if(alpha > 0f){
					batcher.setColor(1.0f,1.0f,1.0f,alpha);
				}
				help.draw(0, batcher, cam.position.x,  cam.position.y, false);
				batcher.setColor(c);
			batcher.end();
		}
	}
	
	/**
	 * Swallows every key, including the caught back key.
	 */
	@Override public boolean keyDown (int keycode) {
		return true;
	}

	@Override
	public boolean touchDown (int x, int y, int pointer, int button) {
		return false;
	}
	
	@Override
	public boolean touchUp (int x, int y, int pointer, int button) {
		// A fade starts only when none is running, so repeated taps do not restart it.
		if(alpha == 0f)
		alpha = 1f;
		return false;
	}

 	@Override
	public void dispose () {
    	batcher.dispose();
    	ResManager asset = Game.getResManager();
    	asset.unload("data/D_Shade.png");
    	asset.unload("I_Teach.xani");
	}
}
