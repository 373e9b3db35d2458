/*
 * Android entry activity: after the standard setup it hands the shared CloudCuttingGame singleton
 * to libGDX's initialize.
 */
package cn.zaldelor.game.cloudcutting;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

public class CloudCuttingActivity extends AndroidApplication {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initialize(CloudCuttingGame.getInstance());
	}

}
