/*
 * An Electron whose animation moves from appear to run. When its die action ends it spawns four
 * lights: one of ACT_WORM_DIE_LIGHT and three of ACT_WORM_DIE_LIGHT_END.
 */
package cn.zaldelor.game.game;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

public class ElectronLight extends Electron {
	private byte lightType;
	public static final byte ACT_WORM_FIRE_LIGHT = 5;
	public static final byte ACT_WORM_FIRE_LIGHT_END = 6;
	public static final byte ACT_WORM_DIE_LIGHT = 7;
	public static final byte ACT_WORM_DIE_LIGHT_END = 8;
	
	public ElectronLight(GameCharacter gc, byte lightType) {
		this.lightType = lightType;
	}
	
	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);
		tempLineV.set(body.getLinearVelocity());
		switch(act_state) {
			case ACTOR_STATE_APPEAR:
				if(ani.isActionEnd(act)) {
					initAnimaiton(ani, ACTOR_STATE_RUN, 1);
				}
				break;
			case ACTOR_STATE_DIE:
				if(ani.isActionEnd(act) && lightType == 10 && ani.isActionEnd(act)) {
					if(!released) {
						createLight(this, ACT_WORM_DIE_LIGHT); //创建爆炸能量波
						// Each light is created while this body carries a random velocity, which
						// createBody reads as the parent velocity; the velocity is then zeroed.
						for(int i = 0;i < 3;i++) {  //产生三个能量波
							float x=MathUtils.random(-1.5f, 1.5f);
							float y=MathUtils.random(-1.5f, 1.5f);
							body.setLinearVelocity(new Vector2(x, y));
							createLight(this, ACT_WORM_DIE_LIGHT_END);
							body.setLinearVelocity(0,0);
						}
						body.setActive(false);
					}
					// Setting the released flag keeps the spawn to once and starts
					// Electron.update's fade.
					released = true;
				}
				break;
		}
		
	}
	
}
