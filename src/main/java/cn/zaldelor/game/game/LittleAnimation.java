/*
 * Moves a decorative animation across the screen, driven by a Lua table that names the animation
 * file, the candidate actions, the vx and vy ranges, the entry side "from" and a sway flag. The
 * constructor only queues the load. update polls the resource manager until the file is ready and
 * then calls init, which picks a random action, speed and start position beyond the chosen edge.
 * Movement happens in steps of at least 0.02 seconds, and when the sprite leaves its bounds init
 * runs again, so it re-enters with new random values.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.engine.ResManager;
import cn.zaldelor.lua.stdlib.BaseLib;
import cn.zaldelor.lua.vm.LuaTable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/** 在屏幕上移动的小动画*/
public class LittleAnimation {
    private LuaTable ltData;
    private Animation ani;

    private Vector2 pos;
    private Vector2 velocity;

    private boolean flip;

    private int act;
    private int from;

    private boolean sway;
    private float stateTime;
    private float swayTime;

    private String aniFileName;
    /**
     * The load is queued here but not awaited; ani stays null until update finds the file loaded.
     */
    public LittleAnimation(LuaTable ltData) {
        this.ltData = ltData;
        this.aniFileName = BaseLib.rawTostring(this.ltData.rawget("animation"));
        Game.getResManager().load(aniFileName, Animation.class);
        pos = new Vector2();
        velocity = new Vector2();
    }

    private void init() {
        LuaTable ltAction = (LuaTable)ltData.rawget("action");

        // Lua arrays start at 1, so with three actions the index is 0 to 2 and entries 1 to 3 are
        // read.
        int index = MathUtils.random(ltAction.len() - 1);
        act = BaseLib.rawTonumber(ltAction.rawget(index + 1)).intValue();
        ani.initAction(act, 0);

        sway = (Boolean)ltData.rawget("sway");
        LuaTable vxLt = (LuaTable)ltData.rawget("vx");
        float min = BaseLib.rawTonumber(vxLt.rawget(1)).floatValue();
        float max = BaseLib.rawTonumber(vxLt.rawget(2)).floatValue();
        // Both speeds are scaled by Game.SCALE_W and are added to pos once per step, not per
        // second. vy is made non-negative here, and only entry from the top (16) negates it.
        velocity.x = MathUtils.random(min, max) * Game.SCALE_W;

        LuaTable vyLt = (LuaTable)ltData.rawget("vy");
        min = BaseLib.rawTonumber(vyLt.rawget(1)).floatValue();
        max = BaseLib.rawTonumber(vyLt.rawget(2)).floatValue();
        velocity.y = Math.abs(MathUtils.random(min, max) * Game.SCALE_W);

        // Entries 2 and 3 of the collision box offset the start past the right or top edge, or
        // below the bottom. A "from" value with no case keeps the previous position and flip.
        float[] box = ani.getCollisionBox(act);
        from = BaseLib.rawTonumber(ltData.rawget("from")).intValue();
        // 出现方向：4 左，8 右，16 上，32 下
        switch (from) {
        case 4:
            flip = false;
            pos.x = -MathUtils.random(0, Game.WIDTH);
            pos.y = MathUtils.random(Game.HEIGHT);
            break;
        case 8:
            flip = true;
            pos.x = Game.WIDTH + box[2];
            pos.y = MathUtils.random(Game.HEIGHT);
            break;
        case 16:
            flip = false;
            pos.x = MathUtils.random(Game.WIDTH);
            pos.y = Game.HEIGHT + box[3];
            velocity.y = -velocity.y;
            break;
        case 32:
            flip = false;
            pos.x = MathUtils.random(Game.WIDTH);
            pos.y = -box[3];
            break;
        }
    }
    public void update(float detalTime) {
        if(ani == null) {
            ResManager resManager = Game.getResManager();
            if(!resManager.isLoaded(aniFileName)) {
                return;
            }
            ani = resManager.get(aniFileName, Animation.class);
            init();
        }
        stateTime += detalTime;
        // Time accumulates until it reaches 0.02 s; then the animation advances by the whole
        // amount and pos moves one velocity step. With 0.016 s frames, the first call returns
        // early and the second moves once with 0.032 s.
        if(stateTime<0.02f) {
            return;
        }
        ani.update(stateTime);

        pos.add(velocity);

        if(sway) {
            // A new threshold between 3 and 8 seconds is drawn on every step, so the reversal time
            // varies. Actors entering from the top or bottom flip x, and those entering from the
            // left or right flip y.
            swayTime += stateTime;
            if(swayTime>MathUtils.random(3f,8f)) {
                swayTime = 0;
                switch (from) {
                case 16:
                case 32:
                    velocity.x *= -1;
                    break;
                case 4:
                case 8:
                    velocity.y *= -1;
                    break;
                }
            }
        }

        float box[] = ani.getCollisionBox(act);
        // The left limit of -Game.WIDTH matches the spawn range for entry 4, so a sprite spawned
        // far to the left is not reset straight away.
        if(pos.x>Game.WIDTH+box[2] || pos.x<-Game.WIDTH || pos.y>Game.HEIGHT+box[3] || pos.y<-box[3]) {
            init();
        }

        stateTime = 0;
    }

    public void render(SpriteBatch batcher) {
        if(ani!=null) {
            ani.draw(act, batcher, pos.x, pos.y, flip);
        }
    }

    public void dispose() {
        Game.getResManager().unload(aniFileName);
    }
}
