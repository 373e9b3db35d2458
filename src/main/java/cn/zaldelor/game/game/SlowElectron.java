/*
 * Electron that switches from appear to run, using action 2, once the appear animation ends. It
 * skips this while alpha is zero or below.
 */
package cn.zaldelor.game.game;

public class SlowElectron extends Electron{
    
	private byte act_run = 2;
	
    public SlowElectron(){
    	super();
    }
    
    @Override
	public void update(float deltaTime) {
    	super.update(deltaTime);
		if(alpha<=0) return;
		switch(act_state){
		case ACTOR_STATE_APPEAR:
			if(ani.isActionEnd(act)) initAnimaiton(ani,ACTOR_STATE_RUN,act_run);
			break;
		}
	}
}
