/*
 * Plays a startup sequence of logo screens described by a Lua table, then waits for a loading
 * view, shows title screens and hands over to the game menu. init and addLogo turn Lua entries
 * into a list of steps, each a texture, an animation, or a group of them drawn at once. render
 * draws the step at index process and advances it, while update notices when process runs past the
 * list. The first time that happens a GameLoad child is added; when it reports completion through
 * event, the logos are swapped for the title entries and the sequence restarts. A touch after the
 * titles finish closes this view and opens GameMenu.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import javolution.util.FastList;

public class GameTitle extends AbstractView implements IView {
	
	/**
	 * Seconds a texture step stays on screen before moving on, and the time each texture in a
	 * group needs before its bit is set.
	 */
	private static float INTERVAL = 1.5f;

	/**
	 * Index into logos of the step being shown; -1 before the first render, which resets the timer
	 * and moves it to 0.
	 */
	private int process = -1;
	
	private OrthographicCamera cam;
	private SpriteBatch batcher;
	
	/**
	 * Steps in play order; each item is a Texture, an AnimationInfo, or a FastList of those shown
	 * together.
	 */
	private FastList<Object> logos;
	private float stime;
	
	/**
	 * Bit i is set once item i of the current group is done; bits only accumulate until the whole
	 * group is done, then it goes back to 0.
	 */
	private int finishTag;
	/**
	 * Title entries read in init and loaded into logos only after GameLoad reports completion;
	 * null means going straight to the menu.
	 */
	private LuaTable ltTitles;
	/**
	 * Becomes true the second time process runs past the end, which enables the touch that leads
	 * to the menu.
	 */
	private boolean bTitle;
	
	private GameLoad gameLoad;
	
	public GameTitle() {
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();
		
		batcher = new SpriteBatch();
		
		logos = new FastList<Object>();
	}

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		
		cam.update();
		stime += deltaTime;
		
		// Running past the last step clamps process back to it, so the last step keeps drawing. On
		// the first pass this starts GameLoad as a child view; on any later pass the titles have
		// played, so a touch is accepted.
		if (process == logos.size()) {
			process = logos.size() - 1;
			if (gameLoad == null) {
				gameLoad = new GameLoad();
				add(gameLoad);
			} else {
				bTitle = true;
			}
		}
		
		if (Gdx.input.justTouched() && bTitle) {
			close();
			GameMenu menu = new GameMenu();
			menu.init(0);
			CloudCuttingGame.getInstance().add(menu);
		}
	}

	@Override
	public void render(float deltaTime) {
		super.render(deltaTime);
		
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		
		// First frame: timing starts from zero so the first step gets its full interval.
		if (process < 0) {
			stime = 0;
			process++;
		}
		
		if (process < logos.size()) {
			Object obj = logos.get(process);
			if (obj instanceof Texture) {
				batcher.draw((Texture) obj, 0f, 0f, 0, 0, Game.WIDTH, Game.HEIGHT);
				if (stime > INTERVAL) {
					stime = 0;
					process++;
				}
			} else if (obj instanceof AnimationInfo) {
				AnimationInfo info = (AnimationInfo) obj;
				info.getAni().update(deltaTime);
				info.getAni().draw(info.getAct(), batcher, Game.WIDTH / 2f, Game.HEIGHT / 2f, false);
				// Animation steps ignore the timer and advance only once their action ends.
				if (info.getAni().isActionEnd(info.getAct())) {
					stime = 0;
					process++;
				}
			} else if (obj instanceof FastList) {
				FastList<Object> sLogos = (FastList<Object>) obj;
				for (int i = 0; i < sLogos.size(); i++) {
					Object subobj = sLogos.get(i);
					
					if (subobj instanceof Texture) {
						batcher.draw((Texture) subobj, 0f, 0f, 0, 0, Game.WIDTH, Game.HEIGHT);
						if (stime > INTERVAL) {
							// Bits are ORed, so an item that finished earlier stays counted while
							// the others keep drawing. Example with a texture and an animation:
							// after 1.5 s finishTag is 1, and when the animation ends it becomes
							// 3, which isFinished(2) accepts.
							finishTag |= (1 << i);
						}
					} else if (subobj instanceof AnimationInfo) {
						AnimationInfo info = (AnimationInfo) subobj;
						info.getAni().update(deltaTime);
						info.getAni().draw(info.getAct(), batcher, Game.WIDTH / 2f, Game.HEIGHT / 2f, false);
						if (info.getAni().isActionEnd(info.getAct())) {
							finishTag |= (1 << i);
						}
					} else {
						// Unknown item types count as done at once, so they cannot hold the group
						// back.
						finishTag |= (1 << i);
					}
				}
				if (isFinished(sLogos.size())) {
					stime = 0;
					process++;
					finishTag = 0;
				}
			}
		}
		
		batcher.end();
	}
	
    /**
     * Reads the Logos list into steps now and keeps the Title list for later; a null table adds no
     * steps.
     */
    public void init(LuaTable t) {
        if (t != null) {
            LuaTable ltLogos = (LuaTable) t.rawget("Logos");
            addLogo(ltLogos);
            ltTitles = (LuaTable) t.rawget("Title");
        }
    }

    /**
     * Walks a 1-based Lua array. A string ending in png becomes a texture step loaded from under
     * data/; other strings are skipped. A table holding a string ending in xani becomes one
     * animation step whose action is element 2, e.g. {"logo.xani", 3} plays action 3. Any other
     * table becomes a group of png textures and {file, action} animation pairs. Any exception
     * stops the walk silently and keeps the steps added so far, and a null table adds nothing.
     */
    public void addLogo(LuaTable lt) {
    	try {
	        int n = lt.len();
	        for (int i = 1; i <= n; i++) {
	            Object obj = lt.rawget(i);
	            if (obj instanceof String) {
	            	if (((String) obj).endsWith("png")) {
	            		Texture texture = Game.getResManager().loadSync("data/" + obj, Texture.class);
	            		logos.add(texture);
	            	}
	            } else if (obj instanceof LuaTable) {
	            	LuaTable t = (LuaTable) obj;
	            	int m = t.len();
	            	FastList<Object> sLogos = null;
	            	for (int j = 1; j <= m; j++) {
	            		Object obj1 = t.rawget(j);
	            		if (obj1 instanceof String && ((String) obj1).endsWith("xani")) {
	            			Animation ani = Game.getResManager().loadSync((String) obj1, Animation.class);
                            int act = (int) BaseLib.rawTonumber(t.rawget(2)).longValue();
                            AnimationInfo info = new AnimationInfo(ani, act);
                            logos.add(info);
	            			// The xani string ends the scan of this table; png items met before it
	            			// are still added afterwards as a group.
	            			break;
	            		} else {
	            			if (sLogos == null) sLogos = new FastList<Object>();
	            			if (obj1 instanceof String) {
			            		if (((String) obj1).endsWith("png")) {
			            			Texture texture = Game.getResManager().loadSync("data/" + obj1, Texture.class);
			            			sLogos.add(texture);
	                            }
	            			} else if (obj1 instanceof LuaTable) {
	            				Object file = ((LuaTable) obj1).rawget(1);
			            		if (file instanceof String && ((String) file).endsWith("xani")) {
			            			Animation ani = Game.getResManager().loadSync((String) file, Animation.class);
		                            int act = (int) BaseLib.rawTonumber(((LuaTable) obj1).rawget(2)).longValue();
		                            AnimationInfo info = new AnimationInfo(ani, act);
		                            sLogos.add(info);
		                        }
	            			}
	            		}
	            	}
	            	if (sLogos != null) logos.add(sLogos);
	            }
	        }
    	} catch (Exception e) {}
    }

    /**
     * True when bits 0 to size-1 are all set, and size 0 gives true. An int has 32 bits and Java
     * masks shift counts, so item 32 shares bit 0.
     */
    private boolean isFinished(int size) {
        boolean finished = true;
        for (int i = 0; i < size; i++) {
            if ((finishTag & (1 << i)) == 0) {
                finished = false;
                break;
            }
        }
        return finished;
    }

    /**
     * Releases the logo resources before loading the title entries into the same list.
     */
    private void loadTitle() {
        clearLogos();
        addLogo(ltTitles);
    }

    /**
     * Unloads each resource through ResManager, passing the animation inside an AnimationInfo,
     * then empties the list.
     */
    private void clearLogos() {
    	ResManager resManager = Game.getResManager();
        for (Object obj : logos) {
        	if (obj instanceof FastList) {
        		FastList<Object> sLogos = (FastList<Object>) obj;
        		for (int i = 0; i < sLogos.size(); i++) {
        			Object subobj = sLogos.get(i);
        			resManager.unload(subobj instanceof AnimationInfo ? ((AnimationInfo) subobj).getAni() : subobj);
        		}
        	} else {
        		resManager.unload(obj instanceof AnimationInfo ? ((AnimationInfo) obj).getAni() : obj);
        	}
        }
        logos.clear();
    }

    /**
     * After this logos is null, so update and render must not run again.
     */
    public void destroy() {
        clearLogos();
        logos = null;
        removeAll();
        batcher.dispose();
    }
    
    @Override
	public void event(int evt, Object win, Object value) {
		super.event(evt, win, value);
		
		// evt 0 with value 0 from the GameLoad child marks loading as complete. Without titles the
		// menu opens at once; otherwise the titles replace the logos and play from step 0.
		if (evt == 0 && ((Integer) value) == 0 && win == gameLoad) {
			if (ltTitles == null) {
				close();
				GameMenu menu = new GameMenu();
				menu.init(0);
				CloudCuttingGame.getInstance().add(menu);
			} else {
				loadTitle();
				process = 0;
			}
		}
	}
    
    /**
     * Pairs a loaded animation with the action to play; the constructor starts that action at
     * frame 0 through initAction.
     */
    class AnimationInfo {
    	private Animation ani;
    	private int act;
    	
    	public AnimationInfo(Animation ani, int act) {
    		this.ani = ani;
    		this.act = act;
    		
    		this.ani.initAction(act, 0);
    	}
    	
    	public Animation getAni() {
			return ani;
		}
    	
    	public int getAct() {
			return act;
		}
    }

}
