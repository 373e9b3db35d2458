/*
 * Plays one action of an Animation, loaded synchronously through the resource manager, at a stored
 * position, scale and angle. init copies the position and starts the chosen action. update
 * advances the animation, recomputes the transform every frame for effect type 3 from the scene's
 * laser start and end points, and frees the effect once a non-looping action ends. dispose unloads
 * the animation.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.engine.Animation;
import cn.zaldelor.engine.Game;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class LightEffect extends Effect {
    private int act;
    private Vector2 position;
    private float scale;
    private float angle;
    private Animation ani;
    private boolean loop;
    public LightEffect(String aniName, int effectType) {
        this.type = effectType;
        ani = Game.getResManager().loadSync(aniName, Animation.class);
    }

    @Override
    public void init(int act, Vector2 position, float scale, float angle, boolean loop) {
        this.act = act;
        // The position is copied so the type-3 update, which overwrites it, does not change the
        // caller's vector.
        this.position = position.cpy();
        this.scale = scale;
        this.angle = angle;
        this.loop = loop;

        if(ani!=null) {
            ani.initAction(act, 0);
        }
    }

    @Override
    public void update(float detalTime) {
        ani.update(detalTime);

        // 类型3的效果随激光起点与终点拉伸、旋转
        if(type == 3) {
            GameScene scene = CloudCuttingGame.getInstance().getScene();
            Vector2 v = scene.getEnd().cpy().sub(scene.getLaserPos());
            // Scale is the laser length times 100 divided by 720, so a length of 3.6 gives 0.5.
            // The angle is the segment's direction in degrees, and the position is the segment's
            // midpoint times 100.
            scale = v.len() * 100f / 720;
            angle = v.angle();
            v.scl(0.5f);
            v.add(scene.getLaserPos());
            v.scl(100);
            position.set(v);
        }


        if(ani.isActionEnd(act) && loop==false) {
            free();
        }
    }

    @Override
    public void render(SpriteBatch batcher) {
        if(ani!=null) {
            ani.draw(act, batcher, position.x, position.y, scale, scale, angle, false, false);
        }
    }

    @Override
    public void dispose() {
        Game.getResManager().unload(ani);
    }
}
