/*
 * Shows a dimmed end screen whose content comes from the Lua function gameEnd, and closes itself
 * half a second after the player lifts a finger. The constructor starts loading the shade texture,
 * and render draws nothing until it has loaded. touchUp sets alpha to 1. update then lowers it by
 * 2 per second and calls close once it drops below zero.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class GameEnd extends AbstractView implements IView
{
	private OrthographicCamera cam;
	private SpriteBatch batcher;
	private float alpha;

	public GameEnd()
	{
		setFocus(true);
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();

		batcher = new SpriteBatch();
		// Loaded asynchronously, so render checks isLoaded every frame; dispose unloads it.
		Game.getResManager().load("data/D_Shade.png", Texture.class);
	}

	public void init()
	{
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaClosure luaExecutor = (LuaClosure) game.getLuaState()
				.getEnvironment()
				.rawget("gameEnd");
		// The Lua function gameEnd receives this view as its argument.
		game.getLuaState().call(luaExecutor, this, null, null);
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
		super.update(deltaTime);
		cam.update();
		if (alpha > 0)
		{
			// At 2 per second the countdown from 1 takes 0.5 s, for example 30 frames at a
			// deltaTime of 1/60.
			alpha -= 2 * deltaTime;
			if (alpha < 0)
			{
				alpha = 0;
				close();
			}
		}
	}

	@Override
	public void render(float deltaTime)
	{
		ResManager resManager = Game.getResManager();
		if (resManager.isLoaded("data/D_Shade.png"))
		{
			batcher.setProjectionMatrix(cam.combined);
			batcher.begin();
			Color color = batcher.getColor().cpy();
			// Stretches an 8x8 texel area of the shade over the whole screen in black at 0.7
			// opacity. The saved colour is put back before end, so later draws are not tinted.
			batcher.setColor(0, 0, 0, 0.7f);
			batcher.draw(resManager.get("data/D_Shade.png", Texture.class), 0, 0, Game.WIDTH,
					Game.HEIGHT, 0, 0, 8, 8, false, false);
			batcher.setColor(color);
			if (alpha > 0)
			{
				batcher.setColor(1F, 1F, 1F, alpha);
			}
			batcher.setColor(color);
			batcher.end();
			super.render(deltaTime);
		}
	}

	@Override
	public boolean keyDown(int keycode)
	{
		// Consumes every key, the back key included because onInputListen catches it, so only a
		// touch leaves this screen.
		return true;
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		if (alpha == 0)
		{
			// Starts the countdown only once; taps during the fade leave it running.
			alpha = 1;
		}
		return false;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		batcher.dispose();
		Game.getResManager().unload("data/D_Shade.png");
	}

}
