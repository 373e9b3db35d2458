/*
 * Keeps a player's progress in two nested maps of the same shape, plus two flags. One map holds a
 * score and the other a medal value for each folder and level. A level counts as present once its
 * key exists, and addNextLevel adds the following level, or the first level of the next folder, to
 * both maps. Getters decode the stored values with bit operations and return -1 for missing
 * entries. save and load write and read the same binary layout through data streams.
 */
package cn.zaldelor.game.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javolution.util.FastMap;

public class Player {
	public static final int INIT_FOLDERS = 1;
	public static final int INIT_LEVELS = 1;
	public static final int LEVEL_MAX = 12;// 每一个栏目的关卡数量上限
	public static final int FOLDER_MAX = 3;// 所以栏目数量上限。FOLDER_MAX*LEVEL_MAX
											// 就是总共的关卡数

	public static final int FOLDERS_LIMITED = 2;

	/**
	 * Maps folder index to a map of level index to score. hasNext and addNextLevel test whether a
	 * level key is present.
	 */
	private FastMap<Integer, FastMap<Integer, Integer>> folders = new FastMap<Integer, FastMap<Integer, Integer>>();
	/**
	 * Has the same folder and level keys as folders. Only the low four bits of each value are read
	 * back.
	 */
	private FastMap<Integer, FastMap<Integer, Integer>> medal;

	private boolean levelLimited;
	private boolean teached;

	/**
	 * Seeds both maps with INIT_FOLDERS folders of INIT_LEVELS levels each, which here is just
	 * folder 0, level 0, with value 0.
	 */
	public Player() {
		for (int i = 0; i < INIT_FOLDERS; i++) {
			FastMap<Integer, Integer> levels = new FastMap<Integer, Integer>();
			for (int j = 0; j < INIT_LEVELS; j++) {
				levels.put(j, 0);
			}
			folders.put(i, levels);
		}
		
		medal = new FastMap<Integer, FastMap<Integer,Integer>>();
		for (int i = 0; i < INIT_FOLDERS; i++) {
			FastMap<Integer, Integer> levels = new FastMap<Integer, Integer>();
			for (int j = 0; j < INIT_LEVELS; j++) {
				levels.put(j, 0);
			}
			medal.put(i, levels);
		}

		levelLimited = true;
	}
	
	public boolean isLevelLimited() {
		return levelLimited;
	}

	public void setLevelLimited(boolean levelLimited) {
		this.levelLimited = levelLimited;
	}

	public void init() {
	}

	public boolean isTeached() {
		return teached;
	}

	public void setTeached(boolean teached) {
		this.teached = teached;
	}

	/**
	 * Returns true only when the folder exists and already has the key level + 1 in the score map.
	 */
	public boolean hasNext(int folder, int level) {
		FastMap<Integer, Integer> levels = folders.get(folder);
		return levels != null && levels.get(level + 1) != null;
	}

	public FastMap<Integer, FastMap<Integer, Integer>> getFolders() {
		return folders;
	}

	public FastMap<Integer, Integer> getLevels(int folder) {
		return folders.get(folder);
	}

	public int getTotalScore(int folder) {
		FastMap<Integer, Integer> levels = folders.get(folder);
		if (levels == null) {
			return 0;
		} else {
			int result = 0;
			for(Integer key : levels.keySet()){
				// Only the bits above the low four are summed. For example, a stored 0x35 (53)
				// adds 3.
				result += levels.get(key) >> 4;
			}
			return result;
		}
	}
	
	public int getTotalMedal(int folder) {
		FastMap<Integer, Integer> levels = medal.get(folder);
		if (levels == null) {
			return 0;
		} else {
			int result = 0;
			for(Integer key : levels.keySet()){
				// Counts the levels whose low four bits equal exactly 1. For example, 0x21 counts
				// but 0x02 does not.
				result += (levels.get(key) & 0x0F) == 1 ? 1 : 0;
			}
			return result;
		}
	}

	/**
	 * Adds level + 1 with value 0 to the same folder while it stays below LEVEL_MAX. Otherwise it
	 * adds level 0 of folder + 1 while that stays below FOLDER_MAX. Existing entries are never
	 * overwritten.
	 */
	public void addNextLevel(int folder, int level) {
		if (level + 1 < LEVEL_MAX) {
			FastMap<Integer, Integer> levels = folders.get(folder);
			// This returns from the whole method, so the medal map is also left unchanged when the
			// folder has no scores.
			if (levels == null)
				return;
			if (levels.get(level + 1) == null)
				levels.put(level + 1, 0);
		} else if (folder + 1 < FOLDER_MAX) {
			FastMap<Integer, Integer> levels = folders.get(folder + 1);
			if (levels == null) {
				levels = new FastMap<Integer, Integer>();
				levels.put(0, 0);
				folders.put(folder + 1, levels);
			} else if (levels.get(0) == null) {
				levels.put(0, 0);
			}
		}
		
		// Repeats the same step on the medal map so its keys stay aligned with the scores.
		if (level + 1 < LEVEL_MAX) {
			FastMap<Integer, Integer> levels = medal.get(folder);
			if (levels != null && levels.get(level + 1) == null)
				levels.put(level + 1, 0);
		} else if (folder + 1 < FOLDER_MAX) {
			FastMap<Integer, Integer> levels = medal.get(folder + 1);
			if (levels == null) {
				levels = new FastMap<Integer, Integer>();
				levels.put(0, 0);
				medal.put(folder + 1, levels);
			} else if (levels.get(0) == null) {
				levels.put(0, 0);
			}
		}
	}

	public int getScore(int folder, int level) {
		int result = -1;
		FastMap<Integer, Integer> levels = folders.get(folder);
		if (levels != null) {
			Integer value = levels.get(level);
			if (value != null)
				result = value;
		}

		return result;
	}

	public int getMedal(int folder, int level) {
		int result = -1;
		FastMap<Integer, Integer> levels = medal.get(folder);
		if (levels != null) {
			Integer value = levels.get(level);
			if (value != null)
				result = value & 0x0F;
		}

		return result;
	}

	/**
	 * The call is ignored when the folder is absent. If the level key is new, it is created, and
	 * hasNext then sees it.
	 */
	public void setScore(int folder, int level, int score) {
		FastMap<Integer, Integer> levels = folders.get(folder);
		if (levels != null) {
			levels.put(level, score);
		}
	}

	public void setMedal(int folder, int level, int m) {
		FastMap<Integer, Integer> levels = medal.get(folder);
		if (levels != null) {
			levels.put(level, m);
		}
	}

	/**
	 * The layout is two flags, then the folder count; each folder writes its level count and
	 * key/value pairs, followed by its own folder key. The medal map follows in the same form. Any
	 * exception is caught and printed.
	 */
	public void save(DataOutputStream out) {
		try {
			out.writeBoolean(levelLimited);
			out.writeBoolean(teached);
			out.writeInt(folders.size());
			for(Integer folderKey : folders.keySet()) {
				FastMap<Integer, Integer> levels = folders.get(folderKey);
				out.writeInt(levels.size());
				for (Integer levelKey : levels.keySet()) {
					out.writeInt(levelKey);
					out.writeInt(levels.get(levelKey));
				}
				
				// The folder key comes after its levels, and load reads it in that same position.
				out.writeInt(folderKey);
			}
			
			out.writeInt(medal.size());
			for(Integer folderKey : medal.keySet()) {
				FastMap<Integer, Integer> levels = medal.get(folderKey);
				out.writeInt(levels.size());
				for (Integer levelKey : levels.keySet()) {
					out.writeInt(levelKey);
					out.writeInt(levels.get(levelKey));
				}
				
				out.writeInt(folderKey);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void load(DataInputStream in) {
		try {
			levelLimited = in.readBoolean();
			teached = in.readBoolean();
			int folderSize = in.readInt();
			// The maps are cleared before reading, so the stream replaces the current progress
			// instead of merging with it.
			folders.clear();
			for (int i = 0; i < folderSize; i++) {
				FastMap<Integer, Integer> levels = new FastMap<Integer, Integer>();
				int levelSize = in.readInt();
				for (int j = 0; j < levelSize; j++) {
					levels.put(in.readInt(), in.readInt());
				}
				folders.put(in.readInt(), levels);
			}
			
			int medalSize = in.readInt();
			medal.clear();
			for (int i = 0; i < medalSize; i++) {
				FastMap<Integer, Integer> levels = new FastMap<Integer, Integer>();
				int levelSize = in.readInt();
				for (int j = 0; j < levelSize; j++) {
					levels.put(in.readInt(), in.readInt());
				}
				medal.put(in.readInt(), levels);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
