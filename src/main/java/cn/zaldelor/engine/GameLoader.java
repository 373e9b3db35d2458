/*
 * Reads saved game state back when run. It opens the app-private file ".GameData", wraps it in a
 * DataInputStream and hands that stream to Game.load. Any Throwable, including a missing file, is
 * swallowed, and the caller gets no report.
 */
package cn.zaldelor.engine;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

final class GameLoader implements Runnable {
	private Game game;
	private final AndroidApplication application;
	
	GameLoader(Game game, AndroidApplication application) {
		this.game = game;
		this.application = application;
	}
	
	public final void run() {
		FileInputStream fis = null;
		DataInputStream dis = null;
		try {
			fis = application.openFileInput(".GameData");
			dis = new DataInputStream(fis);
			game.load(dis);
		} catch (Throwable e) {
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e1) {
			}
		}
	}
}
