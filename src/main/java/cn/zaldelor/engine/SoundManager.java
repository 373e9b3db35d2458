/*
 * A single shared audio player that holds up to five music tracks in numbered slots and short
 * sounds keyed by file name, all read from data/. The on flag gates playback. play() turns it on
 * and starts slot 0 looping at half volume, while pause and stop turn it off. While the flag is
 * off, play(String), playMusic and stop(String) do nothing. stop also disposes every track and
 * sound.
 */
package cn.zaldelor.engine;

import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

import javolution.util.FastMap;

public class SoundManager {
	private static final SoundManager instance = new SoundManager();
	private Music[] musics;
	private FastMap<String, Sound> sounds;
	private boolean on;
	
	private SoundManager() {
		sounds = new FastMap<String, Sound>();
		musics = new Music[5];
	}

	public static SoundManager getInstance() {
		return instance;
	}
	
	public boolean isOn() {
		return on;
	}
		
	/**
	 * Ids of 5 or more are ignored; a slot that already holds a track has the old track disposed
	 * first.
	 */
	public void loadMusic(int id, String music) {
		if (id < musics.length) {
			if (musics[id] != null) {
				musics[id].dispose();
			}
			musics[id] = Gdx.audio.newMusic(Gdx.files.internal("data/" + music));
		}
	}
	
	/**
	 * Walks the Lua table as a 1-based array. Each name serves both as the file path under data/
	 * and as the key play(String) looks up. A file that fails to load is skipped.
	 */
	public void loadSound(LuaTable soundNames) {
		if (soundNames == null || soundNames.len() <= 0) {
			return;
		}
		for (int i = 1; i <= soundNames.len(); i++) {
			try {
				String soundName = BaseLib.rawTostring(soundNames.rawget(i));
				Sound sound = Gdx.audio.newSound(Gdx.files.internal("data/" + soundName));
				
				this.sounds.put(soundName, sound);
			} catch (Exception e) {
			}
		}
	}
	
	public void pause() {
		// Already off means already paused or stopped, so the tracks are left untouched.
		if (!on) {
			return;
		}
		on = false;
		for (Music m : musics) {
			if (m != null) {
				m.pause();
			}
		}
	}
	public void pauseMusic(int id) {
		if (id < musics.length && musics[id] != null) {
			musics[id].pause();
		}
	}
	
	public void play() {
		// Turns the flag on even when slot 0 is empty, so sound effects can still play.
		on = true;
		if (musics[0] != null && !musics[0].isPlaying()) {
			musics[0].setLooping(true);
			musics[0].setVolume(0.5f);
			musics[0].play();
		}
	}
	
	public void play(String sound) {
		if (!on) {
			return;
		}
		if (sounds == null) {
			return;
		}
		
		Sound s = sounds.get(sound);
		if (s != null) {
			s.play(1);
		}
	}
	
	public void playMusic(int id, boolean looping, float volume) {
		if (!on) {
			return;
		}
		if (id < musics.length && musics[id] != null) {
			musics[id].setLooping(looping);
			musics[id].setVolume(volume);
			musics[id].play();
		}
	}
	
	public void stop() {
		if (!on) {
			return;
		}
		on = false;
		for (Music m : musics) {
			if (m != null) {
				m.stop();
				m.dispose();
			}
		}
		for (Sound s : sounds.values()) {
			s.dispose();
		}
	}
	
	public void stop(String sound) {
		if (!on) {
			return;
		}
		if (sounds == null) {
			return;
		}
		Sound s = sounds.get(sound);
		if (s != null) {
			s.stop();
		}
	}
}
