/*
 * Builds a menu screen from a Lua table returned by the script function gameMenu, and draws each
 * numbered item with an Animation (.xani) or an ImageModule (.xmod) plus an optional bitmap font.
 * init must run before update, render or any touch, because it creates the camera, the batch and
 * ltMenu. A press marks an item in touchDown, and touchUp runs that item's numeric action only if
 * the release lands on the same item, then clears the mark. returnMap, set from an Android dialog
 * callback, is acted on in the next update, and render draws nothing once it is set.
 */
package cn.zaldelor.game.view;

import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;
import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;

public class GameMenu extends AbstractView implements IView {

	/**
	 * 主界面
	 */

	private OrthographicCamera cam;
	private SpriteBatch batcher;

	/**
	 * Entries 1..len() each carry id, chosed, action, x, y and item; the table also holds
	 * top-level file and font keys.
	 */
	private LuaTable ltMenu;		// 菜单选项的参数

	/**
	 * 1-based index of the pressed entry in ltMenu; 0 means none, since Lua array indices start at
	 * 1.
	 */
	private int chosed;
	private Object menuFile;		// Animation 或 ImageModule
	
	private BitmapFont font;
	
	/**
	 * Set to true only by the dialog's positive button; update then switches to GameLevels.
	 */
	private boolean returnMap;
	
	/**
	 * The value is also passed to the Lua gameMenu function, and it picks music 1 or 2 when sound
	 * is switched back on.
	 */
	private int type;					// 0 为主菜单， 1 为 从主菜单中跳出 点击返回关闭

	public void init(int type) {
		this.type = type;
		// Centering the camera on the virtual screen makes world coordinates run from 0 to
		// Game.WIDTH and 0 to Game.HEIGHT.
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();
		
		batcher = new SpriteBatch();
		
		CloudCuttingGame game = CloudCuttingGame.getInstance();
		// Calls the Lua function with this view and the type as a double, because Lua numbers are
		// doubles.
		LuaClosure luaExecutor = (LuaClosure) game.getLuaState().getEnvironment().rawget("gameMenu");
		// 得到具体的菜单选项对象
		ltMenu = (LuaTable) game.getLuaState().call(luaExecutor, this, (double) type, null);
		// The extension picks the loader; any other extension leaves menuFile null, and then only
		// item text is drawn and hit-tested.
		String file = BaseLib.rawTostring(ltMenu.rawget("file"));
		if(file != null) {
			if(file.endsWith(".xani")) {
				menuFile = Game.getResManager().loadSync(file, Animation.class);
				// Both the normal and the highlighted action of each item are initialised, since
				// render switches between them.
				for(int i = 1; i <= ltMenu.len(); i++) {
					LuaTable lt = (LuaTable) ltMenu.rawget(i);
					((Animation)menuFile).initAction(BaseLib.rawTonumber(lt.rawget("id")).intValue(), 0);
					((Animation)menuFile).initAction(BaseLib.rawTonumber(lt.rawget("chosed")).intValue(), 0);
				}
			} else if(file.endsWith(".xmod")) {
				menuFile = Game.getResManager().loadSync(file, ImageModule.class);
			}
		}
		
		// 加载 Menu 上的字体
		Object o = ltMenu.rawget("font");
		if(o != null) {
			String fnt = BaseLib.rawTostring(o).trim();
			if(!fnt.equals(""))  {
				fnt = "data/" + fnt;
				// The .png page takes the name up to the first dot, e.g. "menu.fnt" gives
				// "data/menu.fnt" and "data/menu.png", but "a.b.fnt" gives "data/a.png".
				String png = fnt.substring(0, fnt.indexOf(".")) + ".png";
				font = new BitmapFont(Gdx.files.internal(fnt), Gdx.files.internal(png), false);
			}
		}
		
		chosed = 0;
		
		// Only the main menu starts music here; an overlay menu (type 1) leaves the current music
		// playing.
		if(type == 0)
			SoundManager.getInstance().playMusic(1, true, 0.5f);
	}
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		cam.update();
		
		if(menuFile instanceof Animation)
			((Animation)menuFile).update(deltaTime);
		
		// The switch happens here on the game loop, not inside the dialog callback, which runs on
		// the Android UI thread.
		if(returnMap) {
			CloudCuttingGame game = CloudCuttingGame.getInstance();
			close();
			
			game.getScene().clear();
			game.removeAll();
			GameLevels gl = new GameLevels();
			gl.init();
			game.add(gl);	
		}
	}

	
	@Override
	public void render(float deltaTime) {
		// After update has closed this view, nothing is drawn.
		if(returnMap) return;
		
		super.render(deltaTime);
		
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		
		for(int i = 1; i <= ltMenu.len(); i++) {
			LuaTable lt = (LuaTable) ltMenu.rawget(i);
			int id = BaseLib.rawTonumber(lt.rawget("id")).intValue();
			int chosedId = BaseLib.rawTonumber(lt.rawget("chosed")).intValue();
			int action = BaseLib.rawTonumber(lt.rawget("action")).intValue();
			float x = BaseLib.rawTonumber(lt.rawget("x")).floatValue() * Game.SCALE_W;
			// Lua coordinates are scaled, and y is flipped because it counts down from the top,
			// e.g. y=100, SCALE_H=1.5, HEIGHT=720 gives 720-150=570.
			float y = Game.HEIGHT - BaseLib.rawTonumber(lt.rawget("y")).floatValue() * Game.SCALE_H;
			// A sound toggle shows id when sound is on and chosed when it is off, with no press
			// highlight; ImageModule frames are centered on x,y by subtracting half their size.
			if(action == 3) {	// 声音开关按钮，按声音状态显示
				SoundManager sm = SoundManager.getInstance();
				if(menuFile instanceof Animation)
					((Animation)menuFile).draw((sm.isOn() ? id : chosedId), batcher, x, y, false);
				else if(menuFile instanceof ImageModule)
					((ImageModule)menuFile).draw(batcher, (sm.isOn() ? id : chosedId), x - ((ImageModule)menuFile).getWidth(id) / 2, 
							y - ((ImageModule)menuFile).getHeight(id) / 2, 0, false, false);
			} else {
				// The pressed item is drawn at scale 1.2, with its chosed action for Animation;
				// ImageModule keeps frame id and only scales it.
				if(menuFile instanceof Animation) {
					((Animation)menuFile).draw((chosed == i ? chosedId : id), batcher, x, y, (chosed == i ? 1.2f : 1), (chosed == i ? 1.2f : 1), 0, false, false);
				} else if(menuFile instanceof ImageModule)
					((ImageModule)menuFile).draw(batcher, id, x - ((ImageModule)menuFile).getWidth(id) / 2, 
							y - ((ImageModule)menuFile).getHeight(id) / 2, (chosed == i ? 1.2f : 1), (chosed == i ? 1.2f : 1), 0, false, false);
			}

			String text = BaseLib.rawTostring(lt.rawget("item")).trim();
			// Text needs both a loaded font and a non-empty item; it is centered on x by its
			// measured width.
			if(!text.equals("") && font != null) {
				GlyphLayout layout = new GlyphLayout(font, text);
				font.draw(batcher, text, x - layout.width / 2, y);
			}
		}
		
		batcher.end();
	}
	
	@Override
	public void onInputListen() {
		Gdx.input.setInputProcessor(this);
		// Catching BACK routes it to keyDown instead of letting the system handle it.
		Gdx.input.setCatchBackKey(true);
	}
	
	@Override
	public boolean keyDown(int keycode) {	
		if(keycode == Keys.BACK && type == 1) 	// 对于 type为 0 时 返回不应关闭！
			close();		
		return false;
	}
	
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 vec = new Vector3(x, y, 0);
		// Unprojecting turns screen pixels into camera coordinates, which also flips y to match
		// the item positions.
		cam.unproject(vec);
		
		Polygon polygon = null;
		Rectangle rect = null;
		for(int i = 1; i <= ltMenu.len(); i++) {
			LuaTable lt = (LuaTable) ltMenu.rawget(i);
			int id = BaseLib.rawTonumber(lt.rawget("id")).intValue();
			float drawX = BaseLib.rawTonumber(lt.rawget("x")).floatValue() * Game.SCALE_W;
			float drawY = Game.HEIGHT - BaseLib.rawTonumber(lt.rawget("y")).floatValue() * Game.SCALE_H;
			// Hit shapes use scale 1 even for a highlighted item: the collision polygon for
			// Animation, a centered frame rectangle for ImageModule, else the text bounds.
			if(menuFile instanceof Animation)
				polygon = ((Animation)menuFile).getCollisionPolygon(id, drawX, drawY, 1, 1, 0, false, false);
			else if(menuFile instanceof ImageModule)
				rect = new Rectangle(drawX - ((ImageModule)menuFile).getWidth(id) / 2, 
						drawY - ((ImageModule)menuFile).getHeight(id) / 2, ((ImageModule)menuFile).getWidth(id), ((ImageModule)menuFile).getHeight(id));
			else {
				String text = BaseLib.rawTostring(lt.rawget("item")).trim();
				if(!text.equals("") && font != null) {
					GlyphLayout layout = new GlyphLayout(font, text);
					rect = new Rectangle(drawX - layout.width / 2, drawY, layout.width, font.getLineHeight());
				}
			}
			// && binds tighter than ||, so either shape's test alone is enough; the first hit
			// wins.
			if(polygon != null && polygon.contains(vec.x, vec.y)
					|| rect != null && rect.contains(vec.x, vec.y)) {
				chosed = i;
				break;
			}
		}
		return false;
	}
	
	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		
		Polygon polygon = null;
		Rectangle rect = null;
		for(int i = 1; i <= ltMenu.len(); i++) {
			LuaTable lt = (LuaTable) ltMenu.rawget(i);
			int id = BaseLib.rawTonumber(lt.rawget("id")).intValue();
			float drawX = BaseLib.rawTonumber(lt.rawget("x")).floatValue() * Game.SCALE_W;
			float drawY = Game.HEIGHT - BaseLib.rawTonumber(lt.rawget("y")).floatValue() * Game.SCALE_H;
			if(menuFile instanceof Animation)
				polygon = ((Animation)menuFile).getCollisionPolygon(id, drawX, drawY, 1, 1, 0, false, false);
			else if(menuFile instanceof ImageModule)
				rect = new Rectangle(drawX - ((ImageModule)menuFile).getWidth(id) / 2, 
						drawY - ((ImageModule)menuFile).getHeight(id) / 2, ((ImageModule)menuFile).getWidth(id), ((ImageModule)menuFile).getHeight(id));
			else {
				String text = BaseLib.rawTostring(lt.rawget("item")).trim();
				if(!text.equals("") && font != null) {
					GlyphLayout layout = new GlyphLayout(font, text);
					rect = new Rectangle(drawX - layout.width / 2, drawY, layout.width, font.getLineHeight());
				}
			}
			if((polygon != null && polygon.contains(vec.x, vec.y))
					|| (rect != null && rect.contains(vec.x, vec.y))) {
				if(chosed == i) {
					SoundManager.getInstance().play("click.ogg");
					int action = BaseLib.rawTonumber(lt.rawget("action")).intValue();
					CloudCuttingGame game = CloudCuttingGame.getInstance();
					// Action numbers not handled here do nothing beyond the click sound.
					switch(action) {
					// Opens GameFolders for the game's current folder in place of this menu.
					case 0:
						close();
						GameFolders view = new GameFolders();
						view.init(game.getFolder());
						game.add(view);
						break;
					case 2:
						GameInterface.viewMoreGames((AndroidApplication)Gdx.app);
						break;
					case 3:
						SoundManager sm = SoundManager.getInstance();
						if(sm.isOn())
							sm.pause();
						else {
							sm.play();
							// The music restarted depends on the menu type: 1 for the main menu, 2
							// otherwise.
							if(type == 0)
								sm.playMusic(1, true, 0.5f);
							else
								sm.playMusic(2, true, 0.5f);
						}
						break;
					case 4:
						GameHelpAbout help = new GameHelpAbout();
						help.init(0);
						// Help (0) and about (1) go through this view's own add, not game.add.
						add(help);
						break;
					case 5:
						GameHelpAbout about = new GameHelpAbout();
						about.init(1);
						add(about);
						break;
					case 6:
						close();
						break;
					case 7:
						close();
						game.removeAll();
						// Music 2 is paused before the fresh main menu's init starts music 1.
						SoundManager.getInstance().pauseMusic(2);
						GameMenu menu = new GameMenu();
						menu.init(0);
						game.add(menu);
						break;
					case 8:
						// On Android the confirm dialog must be built on the UI thread, so it is
						// posted to the app handler; the negative button does nothing.
						returnMap = false;
						if(Gdx.app.getType() == Application.ApplicationType.Android) {
							final AndroidApplication app = (AndroidApplication) Gdx.app;
							app.getHandler().post(new Runnable() {
								@Override
								public void run() {
									AlertDialog.Builder dialog = new AlertDialog.Builder(app);
									dialog.setTitle(Game.getStr(8));
									dialog.setMessage(Game.getStr(9));
									dialog.setPositiveButton(Game.getStr(6), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int i) {
											returnMap = true;
										}
									});
									dialog.setNegativeButton(Game.getStr(7), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dlg, int i) {
											
										}
									});
									dialog.show();	
								}									
							});
						} else {
							// Without Android there is no dialog, so the same teardown as in
							// update runs at once.
							close();
							
							game.getScene().clear();
							game.removeAll();
							GameLevels gl = new GameLevels();
							gl.init();
							game.add(gl);
						}
						break;
					case 10:
						game.exit();
						break;
					case 11:
						game.add(new GameOptions());
						break;
					}				
				}
				
				break;
			}
		}
		
		// Reset on every release, so no item stays highlighted.
		chosed = 0;
		
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		batcher.dispose();
		if(font != null)
			font.dispose();
		
		// menuFile is the one resource init loaded through the manager; the font is disposed only
		// if init created it.
		Game.getResManager().unload(menuFile);
	}
	
}
