/*
 * Electron that alternates between running and attacking, creating one light per finished attack
 * while wormCount stays below bearCount. In the run state attackF counts down. Once it drops below
 * zero, the body's velocity is saved and zeroed. When the attack animation ends, the saved
 * velocity is restored, a light is created unless released, and attackF resets to attackFreq.
 */
package cn.zaldelor.game.game;

public class SplitElectron extends Electron{
    
	private byte act_run = 3,act_attack = 3;
	
	private byte wormCount;
	
    public SplitElectron(){
    	super();
    }
   
	@Override
	public void update(float deltaTime) {
    	super.update(deltaTime);
		switch(act_state){
		case ACTOR_STATE_APPEAR:
			if(ani.isActionEnd(act)) initAnimaiton(ani,ACTOR_STATE_RUN,act_run);
			break;
		case ACTOR_STATE_RUN://waitattack
			if(attackF--<0) {
				if(wormCount<bearCount){
					if(!released) initAnimaiton(ani,ACTOR_STATE_ATTACK,act_attack);
					tempLineV.set(body.getLinearVelocity());
					body.setLinearVelocity(0, 0);
				}
			}
			break;
		case ACTOR_STATE_ATTACK:// attack
			if(ani.isActionEnd(act)){
				body.setLinearVelocity(tempLineV);
				if(!released) {
					createLight(this,nextLightType());
					wormCount++;
				}
				attackF = attackFreq;
				initAnimaiton(ani,ACTOR_STATE_RUN,act_run);
			}
			break;
		}
	}
	/**
	 * For ACTOR_SPLIT_ELECTRON0, the first light is ACT_WORM_FIRE_LIGHT and the later ones are
	 * ACT_WORM_FIRE_LIGHT_END. ACTOR_SPLIT_ELECTRON1 always gets the END type. Any other actor
	 * type is used as the light type itself.
	 */
	private byte nextLightType(){
		byte type = ElectronLight.ACT_WORM_FIRE_LIGHT_END;
		switch(actorType){
		case ACTOR_SPLIT_ELECTRON0:
			if(wormCount==0) type = ElectronLight.ACT_WORM_FIRE_LIGHT;
			else if(wormCount==1) type = ElectronLight.ACT_WORM_FIRE_LIGHT_END;
			break;
		case ACTOR_SPLIT_ELECTRON1:
			break;
		default:
			type = (byte)actorType;
			break;
		}
		return type;		
	}
}
