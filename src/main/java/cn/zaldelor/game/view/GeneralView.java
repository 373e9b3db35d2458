/*
 * Builds one on-screen element from a Lua table and draws it each frame with its own camera and
 * sprite batch. The constructor picks the element from the table's keys: a file gives an
 * animation, an image module or a texture, a color table gives a tinted shade rectangle, and
 * otherwise a text key gives a string drawn with a loaded font. update advances animations only,
 * render switches on the element's runtime type, and dispose unloads what the constructor loaded.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ImageModule;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

public class GeneralView extends AbstractView implements IView {

	private OrthographicCamera cam;
	private SpriteBatch batcher;
	
	/**
	 * Size of texture and color rectangles in screen pixels; it stays the full screen unless w or
	 * h is given.
	 */
	private int w;
	private int h;
	private float x;
	private float y;
	/**
	 * Action index for animations and frame index for image modules, taken from the id key; 0 when
	 * absent.
	 */
	private int id;
	
	/**
	 * Holds an Animation, ImageModule, Texture, Color or String; render picks the drawing path by
	 * its type.
	 */
	private Object element;
	private Texture shade;
	/**
	 * libGDX Align flags for text, set from the align key.
	 */
	private int alignment;
	private BitmapFont font;
	
	public GeneralView(LuaTable data) {
		// With a null table nothing is created, not even the camera or batch.
		if (data != null) {
			cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
			cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
			cam.update();

			batcher = new SpriteBatch();
			
			w = Game.WIDTH;
			h = Game.HEIGHT;
			
			// Lua coordinates are scaled to screen size and y is flipped from top-down to libGDX's
			// bottom-up. Example with HEIGHT 480 and SCALE_H 1: y 100 becomes 380, the top edge of
			// the element.
			x = BaseLib.rawTonumber(data.rawget("x")).floatValue() * Game.SCALE_W;
			y = Game.HEIGHT - BaseLib.rawTonumber(data.rawget("y")).floatValue() * Game.SCALE_H;
			
			String file = BaseLib.rawTostring(data.rawget("file"));
			if (file != null) {
				if (data.rawget("id") != null) {
                    id = BaseLib.rawTonumber(data.rawget("id")).intValue();
                }
				// id has to be read before this point because initAction starts that action at
				// frame 0.
				if (file.endsWith(".xani")) {
                    element = Game.getResManager().loadSync(file, Animation.class);
                    ((Animation) element).initAction(id, 0);
                } else if (file.endsWith(".xmod")) {
                	element = Game.getResManager().loadSync(file, ImageModule.class);
                } else if (file.endsWith(".png")) {
                    if (data.rawget("w") != null) {
                        // The Lua value is truncated to int before scaling: w 10.7 with SCALE_W
                        // 1.5 gives 10 * 1.5 = 15.
                        w = (int) (BaseLib.rawTonumber(data.rawget("w")).intValue() * Game.SCALE_W);
                    }
                    if (data.rawget("h") != null) {
                        h = (int) (BaseLib.rawTonumber(data.rawget("h")).intValue() * Game.SCALE_H);
                    }
                    element = Game.getResManager().loadSync("data/" + file, Texture.class);
                }
            } else {
            	LuaTable lt = (LuaTable) data.rawget("color");
            	if (lt != null) {
            		
            		if (data.rawget("w") != null) {
                        w = (int) (BaseLib.rawTonumber(data.rawget("w")).intValue() * Game.SCALE_W);
                    }
                    if (data.rawget("h") != null) {
                        h = (int) (BaseLib.rawTonumber(data.rawget("h")).intValue() * Game.SCALE_H);
                    }
                    
            		element = new Color(
            				BaseLib.rawTonumber(lt.rawget(1)).floatValue(),
                    		BaseLib.rawTonumber(lt.rawget(2)).floatValue(),
                    		BaseLib.rawTonumber(lt.rawget(3)).floatValue(),
            				BaseLib.rawTonumber(lt.rawget(4)).floatValue()
            				);
            		// The color is drawn as a tint over this shade texture stretched to w by h.
            		shade = Game.getResManager().loadSync("data/D_Shade.png", Texture.class);
            	} else {
            		element = BaseLib.rawTostring(data.rawget("text"));
            		if (element != null) {
            			alignment = Align.left;
                        String fnt = "data/" + BaseLib.rawTostring(data.rawget("font"));
                        font = Game.getResManager().loadSync(fnt, BitmapFont.class);
                        if (data.rawget("align") != null) {
                            // Align codes: 1 centers, 8 aligns right, and 4 or any other value
                            // keeps left.
                            int align = BaseLib.rawTonumber(data.rawget("align")).intValue();
                            if (align == 1) {
                                alignment = Align.center;
                            } else if (align == 4) {
                                alignment = Align.left;
                            } else if (align == 8) {
                                alignment = Align.right;
                            }
                        }
            		}
            	}
            }
		}
	}
	
	@Override
	public void update(float deltaTime) {
		// Only animations change over time; every other element is static.
		cam.update();
		
		if (element instanceof Animation) {
            ((Animation) element).update(deltaTime);
        }
	}

	@Override
	public void render(float deltaTime) {
		batcher.setProjectionMatrix(cam.combined);
        batcher.begin();
        
        if (element instanceof TextureRegion) {
        	batcher.draw((TextureRegion) element, x, y - h);
        } else if (element instanceof Texture) {
            // Textures and color rectangles draw at y - h, so y stays their top edge.
            batcher.draw((Texture) element, x, y - h, 0, 0, w, h);
        } else if (element instanceof Animation) {
            ((Animation) element).draw(id, batcher, x, y, false);
        } else if (element instanceof ImageModule) {
        	ImageModule im = (ImageModule) element;
        	// Subtracting the frame height likewise keeps y as the module's top edge, while
        	// animations get x and y as given.
        	im.draw(batcher, id, x, y - im.getHeight(id), 0f, false, false);
        } else if (element instanceof String) {
        	font.draw(batcher, (String) element, x, y, 0f, alignment, false);
        } else if (element instanceof Color) {
        	// A copy of the current batch color is put back after drawing, so the tint applies
        	// only to the shade.
        	Color color = batcher.getColor().cpy();
        	batcher.setColor((Color) element);
        	batcher.draw(shade, x, y - h, 0, 0, w, h);
        	batcher.setColor(color);
        }

        batcher.end();
	}
	
	@Override
	public void dispose() {
		super.dispose();
		if (batcher != null) {
			batcher.dispose();
		}
		
		ResManager resManager = Game.getResManager();
        // element may hold a Color or String here rather than a loaded resource, and shade or font
        // stay null for the other element kinds.
        resManager.unload(element);
        resManager.unload(shade);
        resManager.unload(font);
	}

}
