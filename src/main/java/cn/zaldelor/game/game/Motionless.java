/*
 * Holds a body in place by setting its gravity scale to zero in init, and draws it either through
 * its sprite or as an Animation tinted with its own alpha. update advances the animation, switches
 * from the appear action to ACT_WAIT when it ends, re-applies the radius field when a positive
 * stateTime countdown runs out, and fades alpha after release until the scene destroys the body.
 * released clears the collision filter of every fixture and lets the body fall with a fixed
 * starting velocity.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;


/** 静止的角色*/
public class Motionless extends GameCharacter {
    private static final byte ACT_WAIT = 0;

    private float alpha;
    private boolean released;
    @Override
    public void init() {
        body.setGravityScale(0);
        alpha = 1;
    }

    @Override
    public void action() {
    }

    @Override
    public void update(float detalTime) {
        if (ani != null) {
            ani.update(detalTime);
        }

        // stateTime starts at -1, so the countdown is idle until it is set to a positive value.
        // From 0.5 with 0.3 s updates, it goes to 0.2, then to -0.1, and that second update
        // restores the shape to the radius field.
        if(stateTime>0) {
            stateTime -= detalTime;
            if(stateTime<=0) {
                changeRadius(radius);
            }
        }

        // Alpha falls by half the elapsed time per update, so it reaches zero about two seconds
        // after release.
        if(released) {
            alpha -= detalTime/2;
            if(alpha <=0) {
                CloudCuttingGame game = CloudCuttingGame.getInstance();
                GameScene scene = game.getScene();
                scene.destroyBody(body);
            }
        }

        // act_state starts as ACTOR_STATE_APPEAR; once that action ends, the state moves to
        // ACTOR_STATE_RUN with action ACT_WAIT. With a sprite set, initAnimaiton does not change
        // act_state.
        switch (act_state) {
        case GameCharacter.ACTOR_STATE_APPEAR:
            if(ani != null && ani.isActionEnd(act)) {
                this.initAnimaiton(ani, GameCharacter.ACTOR_STATE_RUN, ACT_WAIT);
            }
            break;
        }
    }

    @Override
    public void collisionProcessing(GameCharacter collisionActor, float force) {

    }

    @Override
    public void beginContact(GameCharacter collisionActor) {

    }

    @Override
    public void draged() {
    }

    @Override
    public void released() {
        if(!released) {
            released = true;
            // Category and mask bits of 0 make every fixture collide with nothing, and Box2D never
            // lets fixtures in the same negative group collide, so the released object falls
            // through all other bodies.
            Filter filter = new Filter();
            filter.groupIndex = -1;
            filter.categoryBits = 0;
            filter.maskBits = 0;
            Array<Fixture> fixtures = body.getFixtureList();
            for(Fixture fix :fixtures) {
                fix.setFilterData(filter);
            }
            body.setGravityScale(1);
            body.setLinearVelocity(0, 2);
        }
    }

    @Override
    public void draw(Camera cam, SpriteBatch batcher) {
        if (sprite != null) {
            sprite.render(cam);
        }else if(ani!= null) {
            batcher.begin();
            // The batch color is copied and restored after drawing, so the alpha tint does not
            // carry over to later draws.
            Color color = batcher.getColor().cpy();
            batcher.setColor(1,1,1, alpha);

            float angle = MathUtils.radiansToDegrees*body.getAngle();//弧度转换成角度
            Vector2 position = body.getWorldCenter().cpy();
            position.sub(center);


            ani.draw(act, batcher, position.x*100f, position.y*100f, center.x*100f, center.y*100f, width * 100f, 100f * height, angle);

            batcher.setColor(color);
            batcher.end();
        }
    }

    @Override
    public void changeRadius(float nr) {
        // Deactivating and then reactivating the body rebuilds its broad-phase proxies, so
        // collisions pick up the new radius. Only the first fixture is resized; for example, nr
        // 0.5 gives a width and height of 1 and a center of (0.5, 0.5).
        body.setActive(false);
        Array<Fixture> fixtures = body.getFixtureList();
        Fixture f = fixtures.get(0);
        Shape shape = f.getShape();
        shape.setRadius(nr);
        body.setActive(true);

        this.setWidth(nr * 2);
        this.setHeight(nr * 2);
        this.setCenter(new Vector2(nr, nr));
    }
}
