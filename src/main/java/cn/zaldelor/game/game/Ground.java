/*
 * Registers itself as the scene's ground in init and, on every update, ends the game with
 * scene.gameOver(true) once the scene's first area value is zero or less. The first released call
 * makes the body dynamic with gravity, a random vertical velocity and a random spin; after that,
 * update fades the sprite and destroys the body when it becomes fully transparent.
 */
package cn.zaldelor.game.game;

import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.view.GameScene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.physics.box2d.BodyDef;

public class Ground extends GameCharacter {
    private boolean released;

    @Override
    public void init() {
        CloudCuttingGame game = CloudCuttingGame.getInstance();
        GameScene scene = game.getScene();
        scene.setGround(this);
    }

    @Override
    public void action() {

    }

    @Override
    public void beginContact(GameCharacter collisionActor) {

    }

    @Override
    public void collisionProcessing(GameCharacter collisionActor, float force) {

    }

    @Override
    public void update(float detalTime) {
        GameScene scene = CloudCuttingGame.getInstance().getScene();
        // Alpha drops by half the elapsed time on each update, so a full fade takes two seconds; a
        // 0.016 s frame, for example, removes 0.008. The early return skips the area check in the
        // frame the body is destroyed.
        if(released) {
            Color color = sprite.getColor();
            color.a -= (detalTime/2);
            if(color.a<=0) {
                scene.destroyBody(body);
                return;
            }
            sprite.setColor(color);
        }

        if(scene.getArea()[0]<=0) {
            scene.gameOver(true);
        }
    }

    @Override
    public void draged() {
    }

    @Override
    public void released() {
        // The flag makes only the first release apply the push. The angular velocity comes from
        // either [-1, -0.5] or [0.5, 1], so the spin is never close to zero.
        if(!released) {
            released = true;
            body.setType(BodyDef.BodyType.DynamicBody);
            body.setGravityScale(1);
            body.setLinearVelocity(0, MathUtils.random(1.5f, 2.5f));

            body.setAngularVelocity(MathUtils.randomBoolean() ? MathUtils.random(-1f,-0.5f):MathUtils.random(0.5f, 1f));
        }

    }

    @Override
    public void changeRadius(float r) {

    }
}
