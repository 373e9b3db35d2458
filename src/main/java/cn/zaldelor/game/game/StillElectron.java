/*
 * Electron with zero gravity scale and full alpha from init. It moves from appear to run using
 * wait action 0, and its empty handlers ignore contacts and collisions.
 */
package cn.zaldelor.game.game;

public class StillElectron extends Electron{
    
	private byte act_wait = 0;
	
    public StillElectron(){
    	super();
    }

	@Override
	public void init() {
		super.init();
		
		body.setGravityScale(0);
		alpha = 1f;
	}

	@Override
	public void update(float deltaTime) {
    	super.update(deltaTime);
		switch(act_state){
		case ACTOR_STATE_APPEAR:
			if(ani.isActionEnd(act)) initAnimaiton(ani,ACTOR_STATE_RUN,act_wait);
			break;
		}
	}

	@Override
	public void beginContact(GameCharacter actor) {
	}

	@Override
	public void collisionProcessing(GameCharacter actor, float impulse) {
	}
}
