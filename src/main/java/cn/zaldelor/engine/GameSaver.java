/*
 * Writes game state when run. It opens the app-private file ".GameData" with MODE_PRIVATE, which
 * replaces earlier contents, and passes a DataOutputStream over it to Game.save. This is the file
 * GameLoader reads back, and failures are swallowed silently.
 */
package cn.zaldelor.engine;

import android.content.Context;

import com.badlogic.gdx.backends.android.AndroidApplication;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

final class GameSaver implements Runnable {
	private Game game;
	private final AndroidApplication application;
	
	GameSaver(Game game, AndroidApplication application) {
		this.game = game;
		this.application = application;
	}
	
	public final void run() {
		FileOutputStream fos = null;
		DataOutputStream dos = null;
		try {
			fos = application.openFileOutput(".GameData", Context.MODE_PRIVATE);
			dos = new DataOutputStream(fos);
			game.save(dos);
		} catch (Throwable e) {
		} finally {
			try {
				// The data stream is closed first, so its flush reaches the file stream before
				// that stream is closed.
				if (dos != null) {
					dos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e1) {
			}
		}
	}
}
