/*
 * Base application that owns the global ResManager, a Lua VM and a flattened list of views. create
 * sets up resources, loads a Lua string table and registers Java functions in a Lua table named
 * game; event type 0 rebuilds the view list and hands input to its last view. Each render call
 * updates views from the focused one onward and draws from the full-screen one onward. Subclasses
 * supply state save and load through data streams, run through the Android UI handler or directly
 * against an external file elsewhere.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.JavaFunction;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaState;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.lua.vm.LuaTableImpl;
import cn.zaldelor.lua.vm.LuaThread;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;

import javolution.util.FastList;

/**
 * 程序运行的核心类, 管理负责游戏中的视图以及逻辑处理
 * 
 */
public abstract class Game extends AbstractView implements IView,
		ApplicationListener {

	/** 方向键 */
	public static final byte LEFT = 1 << 2;
	/** 方向键 */
	public static final byte RIGHT = 1 << 3;
	/** 方向键 */
	public static final byte UP = 1 << 4;
	/** 方向键 */
	public static final byte DOWN = 1 << 5;

	/** 屏幕宽度 */
	public static int WIDTH;
	/** 屏幕高度 */
	public static int HEIGHT;
	/** 屏幕宽度比例 */
	public static float SCALE_W;
	/** 屏幕高度比例 */
	public static float SCALE_H;

	/** 存档检查的回调结果 */
	boolean callbackResult;
	/** 存档检查的回调是否结束 */
	volatile boolean callbackDone = false;

	private LuaState luaState;
	private LuaTable gameTable;
	/**
	 * Coroutine suspended by Lua, waiting for a matching event in luaResume.
	 */
	private LuaThread luaThread;
	/**
	 * String table returned by string.luac, read by getStr.
	 */
	private static LuaTable strings;
	private Collection<IView> views;

	/**
	 * Indices into views of the last full-screen and last focused views that collectViews found.
	 */
	private int fullScreenIndex;
	private int focusIndex;

	static ResManager resManager;

	/**
	 * Depth-first, parent before children, skipping the game itself; a later full-screen or
	 * focused view overrides an earlier one.
	 */
	private void collectViews(IView view) {

		if (view != this) {
			views.add(view);

			if (view.isFullScreen())
				fullScreenIndex = views.size() - 1;

			if (view.isFocus())
				focusIndex = views.size() - 1;
		}

		if (view.getChilds() != null && !view.getChilds().isEmpty()) {
			for (IView child : view.getChilds())
				collectViews(child);
		}
	}

	/** 获取全局资源管理对象 */
	public static ResManager getResManager() {
		return resManager;
	}

	/** 获取一个源于string.luac中的字符串 */
	public static String getStr(int id) {

		// Ids above the table length, or any call before create, give null.
		if (strings == null || id > strings.len())
			return null;

		return BaseLib.rawTostring(strings.rawget(id));
	}

	/** 检查能否读取已保存的状态量 */
	public boolean checkLoad() {

		// Reset before posting so the wait below sees this check's result, not a stale one.
		callbackDone = false;
		callbackResult = false;

		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			AndroidApplication a = (AndroidApplication) Gdx.app;
			// Runs the check on the Android UI thread and spins until it sets callbackDone, which
			// is volatile so this thread sees the write.
			a.getHandler().post(new GameDataChecker(this, a));
			// 等待回调结束
			while (!callbackDone)
				Thread.yield();

			return callbackResult;
		}

		DataInputStream dis = null;

		// Elsewhere, a save exists if the external file data_ plus the class name can be opened.
		try {
			dis = new DataInputStream(Gdx.files.external(
					"data_" + getClass().getName()).read());
		} catch (Throwable e) {
			return false;
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
		}

		return true;
	}

	@Override
	public void create() {

		// ResManager also becomes the asset manager that Texture uses.
		Texture.setAssetManager(resManager = new ResManager());

		views = new FastList<IView>().shared();
		fullScreenIndex = 0;
		focusIndex = 0;

		WIDTH = Gdx.graphics.getWidth();
		HEIGHT = Gdx.graphics.getHeight();
		SCALE_W = 1;
		SCALE_H = 1;

		luaState = new LuaState(System.out);

		LuaClosure c = luaState.loadByteCodeFromResource(
				"string.luac", luaState.getEnvironment());
		// Running the chunk returns the string table.
		strings = (LuaTable) luaState.call(c, null, null, null);

		gameTable = new LuaTableImpl();
		// Functions added by luaRegister appear to Lua as fields of the global game.
		luaState.getEnvironment().rawset("game", gameTable);

		luaRegister("wait", new CoroutineBinder(this));
		luaRegister("preLoad", new ResourcePreloader(this));
		luaRegister("loadSound", new SoundLoader(this));
		luaRegister("init", new ScreenSizeSetter(this));
		luaRegister("getScreenInfo", new ScreenSizeGetter(this));
		luaRegister("save", new LuaSaveFunction(this));
	}

	@Override
	public void dispose() {

		// 卸载资源
		resManager.dispose();
		// After this getResManager returns null, so no resource loading may follow.
		resManager = null;
	}

	@Override
	public void event(int type, Object param0, Object param1) {
		// Type 0 rebuilds the view list; other types are ignored.
		if (type == 0) {
			Gdx.input.setInputProcessor(null);

			views.clear();
			fullScreenIndex = 0;
			focusIndex = 0;

			collectViews(this);

			// 获取焦点视图之后的最后一个视图

			IView iv = null;

			int count = 0;

			// Keeps overwriting iv from focusIndex on, so it ends on the last collected view
			// whenever the list is not empty.
			for (IView v : views) {
				if (count >= focusIndex) {
					iv = v;
				}
				count++;
			}

			if (iv != null) {
				Gdx.input.setCatchBackKey(false);
				Gdx.input.setInputProcessor(null);
				Gdx.input.setOnscreenKeyboardVisible(false);

				iv.onInputListen();
			}
		}
	}

	/** 获取被lua挂起的线程 */
	public LuaThread getCoroutine() {
		return luaThread;
	}

	public LuaState getLuaState() {
		return luaState;
	}

	/** 从文件系统中读取状态量 */
	public void load() {
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			AndroidApplication a = (AndroidApplication) Gdx.app;
			a.getHandler().post(new GameLoader(this, a));
			return;
		}

		DataInputStream dis = null;

		try {
			dis = new DataInputStream(Gdx.files.external(
					"data_" + getClass().getName()).read());
			load(dis);
		} catch (Throwable e) {
		} finally {
			if (dis != null)
				try {
					dis.close();
				} catch (IOException e) {
				}
		}
	}

	/** 向文件系统中写入状态量 */
	public void save() {
		// On Android the save is posted to the UI handler and this returns before it runs.
		if (Gdx.app.getType() == Application.ApplicationType.Android) {
			AndroidApplication a = (AndroidApplication) Gdx.app;
			a.getHandler().post(new GameSaver(this, a));
			return;
		}

		DataOutputStream dos = null;

		try {
			dos = new DataOutputStream(Gdx.files.external(
					"data_" + getClass().getName()).write(false));

			save(dos);
		} catch (Throwable e) {
		} finally {
			if (dos != null)
				try {
					dos.close();
				} catch (IOException e) {
				}
		}
	}

	public abstract void load(DataInputStream dis);

	/** 辅助模块实现向lua挂接java函数功能 */
	public void luaRegister(String name, JavaFunction f) {
		// Calls made before create are ignored because gameTable is still null.
		if (gameTable != null)
			gameTable.rawset(name, f);
	}

	/** 恢复被挂起的线程的执行 */
	public void luaResume(int event, Object param) {

		// Only a suspended thread waiting for this exact event is resumed.
		if (luaThread == null || luaThread.getEvent() != event)
			return;

		LuaThread t = luaThread;
		// Cleared before the call so the resumed script can suspend again through setCoroutine.
		luaThread = null;

		// Resumption goes through the global Lua function resume, given the thread and param.
		LuaClosure closure = (LuaClosure) luaState.getEnvironment().rawget(
				"resume");

		luaState.call(closure, t, param, null);
	}

	@Override
	public void pause() {
	}

	@Override
	public void render() {

		resManager.update();

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// update, 从焦点视图开始更新
		float delta = Gdx.graphics.getDeltaTime();
		// Frame gaps over half a second, such as after a pause, count as zero time.
		if (delta > 0.5f)
			delta = 0f;

		int count = 0;
		// Views before the focused one are not updated; views before the full-screen one are not
		// drawn.
		for (IView v : views) {
			if (count >= focusIndex)
				v.update(delta);

			count++;
		}

		// draw, 从全屏视图开始绘制
		count = 0;
		for (IView v : views) {
			if (count >= fullScreenIndex)
				v.render(delta);

			count++;
		}
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void resume() {
		// Blocks until queued assets finish loading before resuming the manager.
		resManager.finishLoading();
		resManager.resume();
	}

	public abstract void save(DataOutputStream dos);

	/** 设置lua线程挂起 */
	public void setCoroutine(LuaThread thread) {
		this.luaThread = thread;
	}

	@Override
	public void update(float delta) {

	}


}
