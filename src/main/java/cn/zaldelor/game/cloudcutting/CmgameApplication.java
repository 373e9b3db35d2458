/*
 * Loads the native library megjb when the process starts, printing and ignoring any load failure.
 */
package cn.zaldelor.game.cloudcutting;

import android.app.Application;

public class CmgameApplication extends Application{
	@Override
	public void onCreate() {
		try {
			System.loadLibrary("megjb");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
