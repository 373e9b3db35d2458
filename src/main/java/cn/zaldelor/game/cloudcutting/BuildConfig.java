package cn.zaldelor.game.cloudcutting;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
