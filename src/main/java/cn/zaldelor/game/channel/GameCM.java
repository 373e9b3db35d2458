/*
 * Full-screen view that draws one animation sheet plus a pair of touch buttons, in one of two
 * modes chosen by init. Type 0 calls a global Lua function named gameCM with this view and asks a
 * yes-or-no question; either answer plays the animation's action 1, and when that ends update
 * loads the title, starts music and closes the view. Other types show a yes-or-no prompt: no
 * closes the view, and yes moves to a second screen whose OK and exit buttons both quit the app.
 * Touches work as press then release: touchDown records the pressed button in chosed, and touchUp
 * acts only when the release lands on that same button.
 */
package cn.zaldelor.game.channel;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaClosure;
import cn.zaldelor.lua.vm.LuaTable;
import cn.zaldelor.view.AbstractView;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Vector3;

public class GameCM extends AbstractView
  implements IView
{
  private OrthographicCamera cam;
  private SpriteBatch batcher;
  private Animation cm;
  /**
   * 0 selects the startup question; any other value selects the prompt that leads to the OK and
   * exit screen.
   */
  private int type;
  /**
   * 0 while the first buttons are live and 1 after an answer, which for type 0 means action 1 is
   * playing and otherwise means the OK and exit screen.
   */
  private int state;
  /**
   * Each pair holds a button's normal and pressed action; index 1 is drawn while chosed names that
   * button, and index 0 supplies the touch shape.
   */
  private static final int[] B_YES = { 4, 5 };
  private static final int[] B_NO = { 6, 7 };
  private static final int[] B_OK = { 8, 9 };
  private static final int[] B_EXIT = { 10, 11 };
  /**
   * touchDown sets 1 for the left button and 2 for the right; init resets it to 0, and a release
   * over neither button sets -1.
   */
  private int chosed;

  public GameCM()
  {
    setFocus(true);
    this.cam = new OrthographicCamera(Game.WIDTH, Game.HEIGHT);
    // Centring the camera on half the screen puts world (0,0) at the bottom-left corner, so
    // buttons drawn at x 0 and x WIDTH sit at the left and right edges.
    this.cam.position.set(Game.WIDTH / 2, Game.HEIGHT / 2, 0.0F);
    this.cam.update();
    this.batcher = new SpriteBatch();
    // Unloaded by name in dispose, so each GameCM pairs this load with exactly one unload.
    this.cm = Game.getResManager().loadSync("S_Logo.xani", Animation.class);
  }

  public void init(int type)
  {
    this.type = type;
    if (type == 0)
    {
      CloudCuttingGame game = CloudCuttingGame.getInstance();
      // The Lua result is cast to a table and its Bills field to a table of tables, so a result of
      // any other shape throws here.
      LuaClosure luaExecutor = (LuaClosure)game.getLuaState().getEnvironment().rawget("gameCM");
      LuaTable ltGame = (LuaTable)game.getLuaState().call(luaExecutor, this, null, null);
      if (Gdx.app.getType() == Application.ApplicationType.Android)
      {
        final AndroidApplication app = (AndroidApplication)Gdx.app;
        BaseLib.rawTostring(ltGame.rawget(1));
        BaseLib.rawTostring(ltGame.rawget(2));
        BaseLib.rawTostring(ltGame.rawget(3));
        BaseLib.rawTostring(ltGame.rawget(4));
        LuaTable ltBills = (LuaTable)ltGame.rawget("Bills");
        for (int i = 1; i <= ltBills.len(); i++)
        {
          LuaTable entry = (LuaTable)ltBills.rawget(i);
          LuaTable bill = (LuaTable)entry.rawget("bill");
        }
        app.getHandler().post(new Runnable()
        {
          public void run()
          {
          }
        });
      }
    }
    // Each init returns to the first screen with no button pressed.
    this.state = 0;
    this.chosed = 0;
  }

  public void onInputListen()
  {
    // Sends all input to this view and catches the back key, so it is not passed on to Android.
    Gdx.input.setInputProcessor(this);
    Gdx.input.setCatchBackKey(true);
  }

  public void update(float deltaTime)
  {
    super.update(deltaTime);
    this.cam.update();
    this.cm.update(deltaTime);
    // Runs only for type 0 after an answer, once animation action 1 reports its end; the view
    // closes after loading the title and starting music 0.
    if ((this.type == 0) && (this.state == 1) && (this.cm.isActionEnd(1)))
    {
      CloudCuttingGame.getInstance().loadTitle();
      SoundManager.getInstance().playMusic(0, true, 0.5F);
      close();
    }
  }

  public void render(float deltaTime)
  {
    // The screen is cleared before drawing.
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    // The base view renders first, and this view's panel and buttons are then drawn over it with
    // its own batch.
    super.render(deltaTime);
    this.batcher.setProjectionMatrix(this.cam.combined);
    this.batcher.begin();
    if (this.type == 0)
    {
      if (this.state == 0)
      {
        // Action 0 is the question panel at the centre; yes is drawn at (0,0) and no at (WIDTH,0),
        // each in its pressed form while chosed matches it.
        this.cm.draw(0, this.batcher, Game.WIDTH / 2, Game.HEIGHT / 2, false);
        this.cm.draw(B_YES[(this.chosed == 1 ? 1 : 0)], this.batcher, 0.0F, 0.0F, false);
        this.cm.draw(B_NO[(this.chosed == 2 ? 1 : 0)], this.batcher, Game.WIDTH, 0.0F, false);
      }
      else
      {
        // After an answer only action 1 is drawn, the animation that update waits on.
        this.cm.draw(1, this.batcher, Game.WIDTH / 2, Game.HEIGHT / 2, false);
      }
    }
    else if (this.state == 0)
    {
      // Action 2 is the prompt panel for other types, and action 3 the follow-up panel drawn with
      // OK and exit.
      this.cm.draw(2, this.batcher, Game.WIDTH / 2, Game.HEIGHT / 2, false);
      this.cm.draw(B_YES[(this.chosed == 1 ? 1 : 0)], this.batcher, 0.0F, 0.0F, false);
      this.cm.draw(B_NO[(this.chosed == 2 ? 1 : 0)], this.batcher, Game.WIDTH, 0.0F, false);
    }
    else
    {
      this.cm.draw(3, this.batcher, Game.WIDTH / 2, Game.HEIGHT / 2, false);
      this.cm.draw(B_OK[(this.chosed == 1 ? 1 : 0)], this.batcher, 0.0F, 0.0F, false);
      this.cm.draw(B_EXIT[(this.chosed == 2 ? 1 : 0)], this.batcher, Game.WIDTH, 0.0F, false);
    }
    this.batcher.end();
  }

  public boolean keyDown(int keycode)
  {
    // Consumes every key, back included, so no key has any effect here.
    return true;
  }

  public boolean touchDown(int x, int y, int pointer, int button)
  {
    // Unprojecting turns y-down screen coordinates into camera space, matching the polygons built
    // at the same positions that render draws at.
    Vector3 vec = new Vector3(x, y, 0.0F);
    this.cam.unproject(vec);
    Polygon polygon;
    // In type 0 with state 1 no button is tested, so touches are ignored while action 1 plays.
    if (this.type == 0)
    {
      if (this.state == 0)
      {
        // Only the normal action's shape is tested, placed where the button is drawn, so the touch
        // area follows the artwork.
        polygon = this.cm.getCollisionPolygon(B_YES[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
        if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
        {
          this.chosed = 1;
          // Every touch handler returns false, so the event counts as unhandled whether or not a
          // button was hit.
          return false;
        }
        polygon = this.cm.getCollisionPolygon(B_NO[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
        if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
        {
          this.chosed = 2;
          return false;
        }
      }
    }
    else if (this.state == 0)
    {
      polygon = this.cm.getCollisionPolygon(B_YES[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        this.chosed = 1;
        return false;
      }
      polygon = this.cm.getCollisionPolygon(B_NO[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        this.chosed = 2;
        return false;
      }
    }
    else
    {
      polygon = this.cm.getCollisionPolygon(B_OK[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        this.chosed = 1;
        return false;
      }
      polygon = this.cm.getCollisionPolygon(B_EXIT[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        this.chosed = 2;
        return false;
      }
    }
    return false;
  }

  public boolean touchUp(int x, int y, int pointer, int button)
  {
    Vector3 vec = new Vector3(x, y, 0.0F);
    this.cam.unproject(vec);
    Polygon polygon;
    if (this.type == 0)
    {
      if (this.state == 0)
      {
        polygon = this.cm.getCollisionPolygon(B_YES[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
        if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
        {
          // Acts only if the press began on this same button, so sliding onto it from another spot
          // does nothing.
          if (this.chosed == 1)
          {
            // Yes clears the view, plays a sound and "cm.mp3", and starts action 1; no does the
            // same without sound.
            removeAll();
            SoundManager soundManager = SoundManager.getInstance();
            soundManager.play();
            soundManager.play("cm.mp3");
            this.cm.initAction(1, 0);
            this.state = 1;
          }
          return false;
        }
        polygon = this.cm.getCollisionPolygon(B_NO[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
        if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
        {
          if (this.chosed == 2)
          {
            removeAll();
            this.cm.initAction(1, 0);
            this.state = 1;
          }
          return false;
        }
      }
    }
    else if (this.state == 0)
    {
      polygon = this.cm.getCollisionPolygon(B_YES[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        if (this.chosed == 1)
        {
          // State 1 switches render and touch to OK and exit; chosed -1 starts that screen
          // unpressed, and sound is stopped only if it is on.
          this.state = 1;
          this.chosed = -1;
          SoundManager soundManager = SoundManager.getInstance();
          if (soundManager.isOn())
          {
            soundManager.stop();
            return false;
          }
        }
        return false;
      }
      polygon = this.cm.getCollisionPolygon(B_NO[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        // No closes the view and changes nothing else.
        if (this.chosed == 2)
          close();
        return false;
      }
    }
    else
    {
      polygon = this.cm.getCollisionPolygon(B_OK[0], 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        if (this.chosed == 1)
        {
          if (Gdx.app.getType() == Application.ApplicationType.Android)
          {
            AndroidApplication app = (AndroidApplication)Gdx.app;
          }
          // OK and exit both quit the app through Gdx.app.exit.
          Gdx.app.exit();
        }
        return false;
      }
      polygon = this.cm.getCollisionPolygon(B_EXIT[0], Game.WIDTH, 0.0F, 1.0F, 1.0F, 0.0F, false, false);
      if ((polygon != null) && (polygon.contains(vec.x, vec.y)))
      {
        if (this.chosed == 2)
          Gdx.app.exit();
        return false;
      }
    }
    // A release over no button clears the press; a release over a button returns earlier and
    // leaves chosed as it was.
    this.chosed = -1;
    return false;
  }

  public void dispose()
  {
    // Releases the animation and the batch made in the constructor.
    Game.getResManager().unload("S_Logo.xani");
    this.batcher.dispose();
  }
}
