/*
 * Shows a help or about screen whose content a Lua function returns, either as pages of text or as
 * a row of animation actions. init calls gameHelp or gameAbout and reads the table's type. Text
 * mode loads the font and cuts the text into pages that each tap steps through. Animation mode
 * starts loading the file, which update picks up once loaded, and its actions slide sideways under
 * drag. Both modes keep the current page in index and draw page dots when there is more than one
 * page; a tap on the back area closes the view.
 */
package cn.zaldelor.game.view;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

public class GameHelpAbout extends AbstractView implements IView
{
	/**
	 * Values of the Lua table's type field; with any other value neither content branch runs and
	 * only the back area responds.
	 */
	private static final int TYPE_ANIMATION = 2;
	private static final int TYPE_TEXT      = 0;

	private OrthographicCamera cam;
	private SpriteBatch batcher;

	// animation
	private Animation ani;
	/**
	 * Path of the animation file, loaded asynchronously in init and fetched in update once
	 * isLoaded reports it.
	 */
	private String aniFileName;
	/**
	 * Action ids, one per page, copied from the table's 1-based entries into 0-based slots.
	 */
	private int actions[];
	// text
	private BitmapFont font;

	private Rectangle back;

	private Vector3 touchdown;
	/**
	 * Current page: the shown text page, or the action nearest the centre in animation mode.
	 */
	private int index;
	private int dataType;

	/**
	 * offX is the x of action 0 and dragX the live drag offset; action i is drawn at offX +
	 * WIDTH*i/2 + dragX.
	 */
	private float offX;
	private float stepX;
	private float dragX;
	private float targetX;
	private List<CharSequence> strings;

	public void init(int type)
	{
		cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
		cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0);
		cam.update();

		batcher = new SpriteBatch();

		String func;
		if (type == 0)// help
		{
			func = "gameHelp";
		} else
		// about
		{
			func = "gameAbout";
		}

		CloudCuttingGame game = CloudCuttingGame.getInstance();
		LuaClosure luaExecutor = (LuaClosure) game.getLuaState()
				.getEnvironment()
				.rawget(func);
		// The Lua function receives this view and returns the table that describes the content.
		LuaTable ltData = (LuaTable) game.getLuaState().call(
				luaExecutor, this, null, null
		);
		dataType = BaseLib.rawTonumber(ltData.rawget("type")).intValue();
		switch (dataType)
		{
			case TYPE_TEXT:
				final String text = BaseLib.rawTostring(ltData
						.rawget("text"));
				final String fnt = "data/"
						+ BaseLib.rawTostring(ltData.rawget("font"));
				font = Game.getResManager()
						.loadSync(fnt, BitmapFont.class);
				// Pages wrap to the screen width less 50 and fill its height less 220, in scaled
				// units.
				strings = getStrings(font, text, Game.WIDTH - 50f
						* Game.SCALE_W, Game.HEIGHT - 220f * Game.SCALE_H);
				break;
			case TYPE_ANIMATION:
				aniFileName = BaseLib.rawTostring(
						ltData.rawget("animation")
						);
				// Loaded asynchronously, so ani stays null and nothing is drawn until update sees
				// the file loaded.
				Game.getResManager().load(
						aniFileName,
						Animation.class
						);
				LuaTable ltActions = (LuaTable) ltData.rawget("actions");
				actions = new int[ltActions.len()];
				for (int i = 0; i < ltActions.len(); i++)
				{
					actions[i] = BaseLib.rawTonumber(ltActions
							.rawget(i + 1
									)).intValue();
				}
				// Starts with action 0 at the camera centre.
				offX = cam.position.x;
				break;
		}
		// Back area: a 105-unit square at the right edge, 5 units above y 0, in scaled units.
		back = new Rectangle(
				Game.WIDTH - Game.SCALE_W * 105f, 5f * Game.SCALE_H,
				Game.SCALE_W * 105f, Game.SCALE_H * 105f
		);
		index = 0;
		Game.getResManager().load(
				"I_System.xani",
				Animation.class
				);
	}

	/**
	 * Wraps text to width w and cuts it into pages of as many lines as fit in height h.
	 */
	private static List<CharSequence> getStrings(BitmapFont font, String text, float w, float h)
	{
		// Wrapping at width w breaks the text into lines no wider than w.
		GlyphLayout layout = new GlyphLayout(font, text, font.getColor(), w, Align.left, true);
		// Lines are runs of glyphs, each one line height lower; blank lines have no run.
		List<StringBuilder> lines = new ArrayList<StringBuilder>();
		for (GlyphLayout.GlyphRun run : layout.runs)
		{
			// down is the negative line step and each lower line's runs have y one more step down,
			// so the ratio gives line numbers 0, 1, 2 and so on. Skipped numbers are filled with
			// empty builders, so blank lines are kept.
			int line = Math.round(run.y / font.getData().down);
			while (lines.size() <= line)
				lines.add(new StringBuilder());
			for (BitmapFont.Glyph glyph : run.glyphs)
				lines.get(line).append((char) glyph.id);
		}
		// With h 300 and a line height of 40, perPage is 7, and 16 lines become pages of 7, 7 and
		// 2 lines joined by newlines. An h below one line height gives 0, and the modulo below
		// then throws ArithmeticException.
		int perPage = (int) (h / font.getLineHeight());
		List<CharSequence> pages = new ArrayList<CharSequence>();
		for (int i = 0; i < lines.size(); i++)
		{
			if (i % perPage == 0)
				pages.add(new StringBuilder(lines.get(i)));
			else
				((StringBuilder) pages.get(pages.size() - 1)).append('\n').append(lines.get(i));
		}
		return pages;
	}

	@Override
	public void onInputListen()
	{
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
	}

	@Override
	public void update(float deltaTime)
	{
		super.update(deltaTime);
		cam.update();
		switch (dataType)
		{
			case TYPE_ANIMATION:
				ResManager resManager = Game.getResManager();
				if (ani == null && resManager
						.isLoaded(aniFileName))
				{
					ani = resManager.get(
							aniFileName,
							Animation.class
							);
					// Each action is initialised with argument 0 once, when the animation is first
					// fetched.
					for (int i = 0; i < actions.length; i++)
					{
						ani.initAction(
								actions[i],
								0
								);
					}
				}
				// Here the check comes before the step. With targetX -50 and stepX -20, dragX goes
				// 0, -20, -40; then the check sees 10 < 20, resets dragX and adds -50 to offX.
				if (Math.abs(targetX - dragX) < Math.abs(stepX))
				{
					dragX = 0;
					stepX = 0;
					offX += targetX;
				}
				dragX += stepX;
				break;
			default:
				break;
		}
	}

	@Override
	public void render(float deltaTime)
	{
		super.render(deltaTime);
		batcher.setProjectionMatrix(cam.combined);
		batcher.begin();
		int pages = 0;
		switch (dataType)
		{
			case TYPE_TEXT:
				if ("".equals("ULY"))
				{
					font.draw(batcher,
							strings.get(index),
							25f * Game.SCALE_W,
							(Game.HEIGHT - 155f * Game.SCALE_H),
							Game.WIDTH - 50f * Game.SCALE_W,
							Align.right, true);
				} else
				{
					font.draw(batcher,
							strings.get(index),
							25f * Game.SCALE_W,
							(Game.HEIGHT - 155f * Game.SCALE_H),
							Game.WIDTH - 50f * Game.SCALE_W,
							Align.center, true);
				}
				pages = strings.size();
				break;
			case TYPE_ANIMATION:
				if (ani != null)
				{
					for (int i = 0; i < actions.length; i++)
					{
						// Shrinks with distance from the centre: 1 at the centre, 0.5 at WIDTH/4
						// away, and 0 at a neighbour WIDTH/2 away, which is raised to 0.2.
						float scale = 1 - Math.abs(
								offX
										+ Game.WIDTH
										* i
										/ 2
										+ dragX -
										cam.position.x
								) / (Game.WIDTH / 2F);
						if (scale < 0.2f)
						{
							scale = 0.2f;
						}
						ani.draw(
								actions[i],
								batcher,
								offX + Game.WIDTH
										* i
										/ 2 + dragX,
								cam.position.y, scale, scale, 0,
								false, false
								);
					}
				}
				pages = actions.length;
				break;
		}
		ResManager resManager = Game.getResManager();
		// Dots appear only for more than one page and once the system animation has finished
		// loading.
		if (pages > 1 &&
				resManager.isLoaded(
						"I_System.xani"))
		{
			Animation systemAni = resManager.get(
					"I_System.xani",
					Animation.class
					);
			// Dots are 1.5w apart in a row centred on the screen; frame 38 marks the current page
			// and frame 39 the rest.
			float w = systemAni.getCollisionBox(39)[2];
			float left = (Game.WIDTH - pages *
					w - w / 2 *
					(pages - 1)) / 2;
			left += w / 2;
			for (int i = 0; i < pages; i++)
			{
				if (i == index)
				{
					systemAni.draw(38, batcher,
							left +
									i * (w * 3f /
											2f),
							60f *
									Game.SCALE_H,
							false);
				} else
				{
					systemAni.draw(39, batcher,
							left +
									i * (w * 3f /
											2f),
							60f *
									Game.SCALE_H,
							false);
				}
			}
		}
		batcher.end();
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		touchdown = new Vector3(x, y, 0);
		cam.unproject(touchdown);
		return false;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		switch (dataType)
		{
			case TYPE_ANIMATION:
				// Only animation mode sets dragX, so in text mode it stays 0 and every release is
				// a tap.
				dragX = vec.x - touchdown.x;
				if ((dragX > 0 && index == 0)
						|| (dragX < 0 && index == actions.length - 1))
				{
					dragX /= 3;
				}
				break;
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		Vector3 vec = new Vector3(x, y, 0);
		cam.unproject(vec);
		// A release under 40 scaled units is a tap. On the back area it closes the view; elsewhere
		// in text mode it steps to the next page, wrapping from the last page to the first.
		if (Math.abs(dragX) < 40f * Game.SCALE_W)
		{
			// A short drag puts the carousel back in place, unless a slide is still running.
			if (stepX == 0)
			{
				dragX = 0;
			}
			if (back.contains(vec.x, vec.y))
			{
				SoundManager.getInstance().play("click.ogg");
				close();
			} else
			{
				switch (dataType)
				{
					case TYPE_TEXT:
						index = (index + 1) % strings.size();
						break;
				}
			}
		} else
		{
			switch (dataType)
			{
				case TYPE_ANIMATION:
					// Picks the action nearest the centre as index and sets a 20-unit step toward
					// it. The drag is then folded into offX, so update slides from 0 toward
					// targetX.
					float minX = Game.WIDTH;
					for (int i = 0; i < actions.length; i++)
					{
						float tmpX = offX + Game.WIDTH
								* i / 2 + dragX;
						if (Math.abs(cam.position.x -
								tmpX) < Math.abs(minX))
						{
							minX = cam.position.x - tmpX;
							index = i;
							if (minX > 0)
							{
								stepX = 20f
										* Game.SCALE_W;
								targetX = minX;
							} else
							{
								stepX = -20f
										* Game.SCALE_W;
								targetX = minX;
							}
						}
					}
					if (stepX != 0)
					{
						offX += dragX;
						dragX = 0;
					}
					break;
			}
		}
		return false;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		// Back closes the view; every key is consumed.
		if (keycode == Keys.BACK)
		{
			close();
		}
		return true;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		batcher.dispose();
		Game.getResManager().unload(font);
		Game.getResManager().unload(aniFileName);
		Game.getResManager().unload("I_System.xani");
	}
}
