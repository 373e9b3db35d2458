/*
 * Calls one of three Lua functions chosen by the type passed to init and keeps the numeric type
 * from the table it returns. It then draws a fixed grid of numbered buttons from a shared system
 * animation, and a tap on a button calls the channel's pay. init must run first, because update,
 * render and every input handler use the camera, batch, animation and button map it creates. For a
 * type 2 table, touchDragged, touchUp and update share offX, dragX, stepX and targetX to drag
 * pages sideways and then slide the nearest page to the centre over several frames.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.channel.GameChannel;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.utils.Tools;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

import java.util.List;

import javolution.util.FastMap;

/**
 * Receives touches and keys only after onInputListen registers it as the input processor.
 */
public class GameHelpAbout02 extends AbstractView implements IView{

	private OrthographicCamera cam;
	private SpriteBatch batcher;
	/**
	 * Holds the button art; its actions are drawn and hit-tested by the ids stored as z in tools.
	 */
	private Animation sysAni;
	private BitmapFont font;
	/**
	 * Tap area that closes the view: 105 scaled units square, on the right edge, 5 scaled units up
	 * from y zero in world space.
	 */
	private Rectangle back;
	
	private String aniFileName;
	private Animation ani;
	private List<CharSequence> strings;
	
	/**
	 * Maps a button id to a vector whose x and y are a position in viewport units and whose z is
	 * the animation action drawn there.
	 */
	private FastMap<Integer, Vector3> tools;
	
	/**
	 * Page last snapped to by touchUp; touchDragged uses it to damp drags past the first or last
	 * page.
	 */
	private int index;
	
	/**
	 * offX is where page 0 sits, dragX the live drag or slide offset added to it, targetX the
	 * distance the current slide must cover, and stepX the signed move per frame, zero when idle.
	 */
	private float dragX,targetX,offX,stepX;
	private Vector3 touchdown;
	
	private int[] actions;
	/**
	 * Layout kind read from the Lua table's type field; only the value 2 has paging behaviour
	 * here.
	 */
	private int dataType;
	
	/**
	 * The Lua function is called with this view as its argument, and its result is cast straight
	 * to a table, so it has to return one with a numeric type field.
	 */
	public void init(int type) {
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0f);
		cam.update();
		batcher = new SpriteBatch();

		final String func;
		// Only 0 and 3 pick their own function; every other value falls back to gameAbout.
		if (type == 0) {
			func = "gameHelp";
		} else if (type == 3) {
			func = "gameShop";
		} else {
			func = "gameAbout";
		}
		
		//调用环境中的函数
		final CloudCuttingGame game = CloudCuttingGame.getInstance();
		
		// rawget reads the global directly, bypassing any metatable on the environment.
		final LuaClosure luaExecutor = (LuaClosure) game.getLuaState().getEnvironment().rawget(func);
		
		final LuaTable ltData = (LuaTable) game.getLuaState().call(luaExecutor, this, null, null);
		dataType = BaseLib.rawTonumber(ltData.rawget("type")).intValue();

		switch (dataType) {
		case 2:
			final LuaTable ltActions = (LuaTable) ltData.rawget("actions");
			// Lua lists start at 1, so element i + 1 fills slot i; a three-item list fills
			// actions[0] to actions[2].
			actions = new int[ltActions.len()];
			for (int i = 0; i < ltActions.len(); i++) {
				actions[i] = BaseLib.rawTonumber(ltActions.rawget(i + 1))
						.intValue();
			}
			// Page 0 starts at the camera centre, so with no drag the first page is the one shown.
			offX = cam.position.x;
			break;
		}

		back = new Rectangle(Game.WIDTH - 105 * Game.SCALE_W, 5 * Game.SCALE_H, 105 * Game.SCALE_W, 105 * Game.SCALE_H);

		index = 0;

		Game.getResManager().load("I_System.xani", Animation.class);
		sysAni = Game.getResManager().loadSync("I_System.xani", Animation.class);
		
		tools = new FastMap<Integer, Vector3>();
		// Two rows of five buttons, 100 scaled units apart in both directions, all using action
		// 79.
		tools.put(1, new Vector3(180 * Game.SCALE_W, Game.HEIGHT - 170 * Game.SCALE_H, 79));
		tools.put(2, new Vector3(280 * Game.SCALE_W, Game.HEIGHT - 170 * Game.SCALE_H, 79));
		tools.put(3, new Vector3(380 * Game.SCALE_W, Game.HEIGHT - 170 * Game.SCALE_H, 79));
		tools.put(4, new Vector3(480 * Game.SCALE_W, Game.HEIGHT - 170 * Game.SCALE_H, 79));
		tools.put(5, new Vector3(580 * Game.SCALE_W, Game.HEIGHT - 170 * Game.SCALE_H, 79));
		tools.put(6, new Vector3(180 * Game.SCALE_W, Game.HEIGHT - 270 * Game.SCALE_H, 79));
		tools.put(7, new Vector3(280 * Game.SCALE_W, Game.HEIGHT - 270 * Game.SCALE_H, 79));
		tools.put(8, new Vector3(380 * Game.SCALE_W, Game.HEIGHT - 270 * Game.SCALE_H, 79));
		tools.put(9, new Vector3(480 * Game.SCALE_W, Game.HEIGHT - 270 * Game.SCALE_H, 79));
		tools.put(10, new Vector3(580 * Game.SCALE_W, Game.HEIGHT - 270 * Game.SCALE_H, 79));
		
		for (final Integer id : tools.keySet()) {
			final Vector3 value = tools.get(id);
			sysAni.initAction((int)value.z, 0);
		}
	}

	@Override
	public void onInputListen() {
		// Catching the back key keeps the platform from handling it, so keyDown can close the view
		// instead.
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		cam.update();

		switch (dataType) {
		case 2:
			Game.getResManager();
			// A slide moves dragX one step per frame and ends once it is less than a step from
			// targetX, folding targetX into offX. Example: targetX -150 and stepX -20 end on the
			// seventh frame at dragX -140, and offX drops by 150. While stepX is 0 the test never
			// passes.
			dragX += stepX;
			if (Math.abs(targetX - dragX) < Math.abs(stepX)) {
				dragX = 0;
				stepX = 0;
				offX += targetX;
			}
			break;
		}
		
		if (sysAni != null) {
			sysAni.update(deltaTime);
		}
	}

	@Override
	public void render(float deltaTime) {
		super.render(deltaTime);

		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();

		int pages = 0;
		int i;

		switch (dataType) {
		case 2:
			if (ani != null) {
				for (i = 0; i < actions.length; i++) {
					final float mulItem = 1 - Math.abs(1f * (offX + Game.WIDTH
							* i / 2 + dragX - cam.position.x)
							/ (Game.WIDTH / 2f));
					if (mulItem < 0.2f) {
					}

				}
			}

			// Only type 2 sets a page count; other types leave it 0 and skip the indicator block.
			pages = actions.length;
			break;

		}

		final ResManager resManager = Game.getResManager();

		if (pages > 1 && resManager.isLoaded("I_System.xani")) {
			final Animation sysAni = resManager.get("I_System.xani", Animation.class);
			final float w = sysAni.getCollisionBox(39)[2];
			// Centres a row of pages with half-width gaps: three pages of width 20 on an 800-wide
			// screen give left = (800 - 60 - 20) / 2 = 360.
			float left = (Game.WIDTH - pages * w - w / 2 * (pages - 1)) / 2;

			float x = left + w / 2;
			for (i = 0; i < pages; i++) {
			}
		}
		
		if (sysAni != null) {
			for (final Integer id : tools.keySet()) {
				final Vector3 value = tools.get(id);
				// Converts a viewport position to world space around the camera: with centre 400,
				// viewport width 800 and zoom 1, x 180 stays 180; at zoom 0.5 it becomes 400 - 220
				// * 0.5 = 290.
				sysAni.draw((int)value.z, batcher, 
						cam.position.x - (cam.viewportWidth / 2 - value.x) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - value.y) * cam.zoom, cam.zoom, cam.zoom, 0, false, false);
			}
		}
		
		Tools.drawNum(2, 1, batcher, cam.position.x - (cam.viewportWidth / 2 - 163 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 2, batcher, cam.position.x - (cam.viewportWidth / 2 - 263 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 3, batcher, cam.position.x - (cam.viewportWidth / 2 - 363 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 4, batcher, cam.position.x - (cam.viewportWidth / 2 - 465 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 5, batcher, cam.position.x - (cam.viewportWidth / 2 - 563 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 0, false);
		
		// Second-row labels 6 to 9, then the digits 1 and 0 drawn side by side at 557 and 572 to
		// form 10.
		Tools.drawNum(2, 6, batcher, cam.position.x - (cam.viewportWidth / 2 - 163 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 7, batcher, cam.position.x - (cam.viewportWidth / 2 - 263 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 8, batcher, cam.position.x - (cam.viewportWidth / 2 - 360 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 9, batcher, cam.position.x - (cam.viewportWidth / 2 - 463 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 1, batcher, cam.position.x - (cam.viewportWidth / 2 - 557 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		Tools.drawNum(2, 0, batcher, cam.position.x - (cam.viewportWidth / 2 - 572 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 0, false);
		
		
		
		// Ids 11 to 20 are put after the draw loop, so they are drawn from the next frame on, and
		// each frame replaces the previous vectors under the same keys.
		tools.put(11, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 164 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(12, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 264 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(13, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 364 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(14, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 464 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(15, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 564 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 170 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(16, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 164 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(17, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 264 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(18, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 364 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(19, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 464 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 70));
		tools.put(20, new Vector3(cam.position.x - (cam.viewportWidth / 2 - 563 * Game.SCALE_W) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - (Game.HEIGHT - 270 * Game.SCALE_H)) * cam.zoom, 70));
		
		batcher.end();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// The press is kept in world coordinates so drag distances match what the camera shows.
		touchdown = new Vector3(x, y, 0);
		cam.unproject(touchdown);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		final Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);

		switch (dataType) {
		case 2:
			// Measured from the press, not from the previous move, so dragX is the total drag.
			dragX = vec.x - touchdown.x;
			// Pulling past either end moves the pages a third as far: a 90-unit drag right on page
			// 0 shows as 30.
			if ((dragX > 0 && index == 0)
					|| (dragX < 0 && index == actions.length - 1)) {
				dragX /= 3;
			}
			break;
		}

		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		final Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);

		// Moves under 40 scaled units count as taps. Only taps reach the button loop below.
		if (Math.abs(dragX) < 40 * Game.SCALE_W) {
			// A tap outside the back area falls through to the button loop below.
			if (back.contains(vec.x, vec.y)) {

				SoundManager.getInstance().play("click.ogg");

				close();
				return false;
			}
		} else {
			// A longer move never checks buttons; for type 2 it starts a slide to the page nearest
			// the camera centre.
			switch (dataType) {
			case 2:

				// Pages sit half a screen width apart from offX. Example with screen 800, centre
				// 400, offX 400 and dragX -250: page 0 is 250 away and page 1 is -150, so page 1
				// wins with targetX -150 and stepX -20.
				float minX = Game.WIDTH;
				for (int i = 0; i < actions.length; i++) {
					float tmpX = offX + Game.WIDTH * i / 2 + dragX;
					if (Math.abs(cam.position.x - tmpX) < Math.abs(minX)) {
						minX = cam.position.x - tmpX;
						index = i;

						if (minX > 0) {
							stepX = 20 * Game.SCALE_W;
							targetX = minX;
						} else {
							stepX = -20 * Game.SCALE_W;
							targetX = minX;
						}
					}
				}

				// The drag is folded into offX so update can animate dragX from 0 to targetX.
				if (stepX != 0) {
					offX += dragX;
					dragX = 0;
				}
				break;
			}
			return false;
		}
		
		
		//处理按钮点击事件
		for (final Integer id : tools.keySet()) {
			final Vector3 value = tools.get(id);
			// Uses the same position, zoom and action as render, so a hit matches what is drawn.
			final Polygon polygon = sysAni.getCollisionPolygon((int)value.z, 
					cam.position.x - (cam.viewportWidth / 2 - value.x) * cam.zoom, cam.position.y - (cam.viewportHeight / 2 - value.y) * cam.zoom, cam.zoom, cam.zoom, 0, false, false);
			if (polygon == null) {
				continue;
			}
			// The first hit plays the click and ends the search. Ids 1 to 10 pay 12 minus the id,
			// so button 1 sends 11 and button 10 sends 2; ids 11 to 20 reach default and pay
			// nothing.
			if (polygon.contains(vec.x, vec.y)) {
				SoundManager.getInstance().play("click.ogg");	
				
				switch(id) {
				case 1:
					GameChannel.getInstance().pay(11);
					break;
				case 2:
					GameChannel.getInstance().pay(10);
					break;
				case 3:
					GameChannel.getInstance().pay(9);
					break;
				case 4:
					GameChannel.getInstance().pay(8);
					break;
				case 5:
					GameChannel.getInstance().pay(7);
					break;	
				case 6:
					GameChannel.getInstance().pay(6);
					break;
				case 7:
					GameChannel.getInstance().pay(5);
					break;	
				case 8:
					GameChannel.getInstance().pay(4);
					break;
				case 9:
					GameChannel.getInstance().pay(3);
					break;	
				case 10:
					GameChannel.getInstance().pay(2);
					break;					
				default:
					break;						
				}
				break;
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK) {
			close();
		}
		// Every key is reported as handled, not only back.
		return true;
	}

	@Override
	public void dispose() {
		super.dispose();
		batcher.dispose();
		// Balances the load made in init.
		Game.getResManager().unload("I_System.xani");
	}

}
