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
		case 0:
			if(ani.isActionEnd(act)) initAnimaiton(ani,1,act_run);
			break;
		case 1://waitattack
			// Post-decrement fires once attackF was already below zero. No more attacks once
			// wormCount reaches bearCount.
			if(attackF--<0) {
				if(wormCount<bearCount){
					if(!released) initAnimaiton(ani,2,act_attack);
					// Velocity is saved and zeroed here, then restored when the attack animation
					// ends.
					tempLineV.set(body.getLinearVelocity());
					body.setLinearVelocity(0, 0);
				}
			}
			break;
		case 2:// attack
			if(ani.isActionEnd(act)){
				body.setLinearVelocity(tempLineV);
				if(!released) {
					createLight(this,operationType());
					wormCount++;
				}
				attackF = attackFreq;
				initAnimaiton(ani,1,act_run);
			}
			break;
		}
	}
	/**
	 * actorType 4 gives 5 first, then 6; 5 gives 6.
	 */
	private byte operationType(){
		byte type = 6;
		switch(actorType){
		case 4:
			if(wormCount==0) type = 5;
			else if(wormCount==1) type = 6;
			break;
		case 5:
			break;
		default:
			type = (byte)actorType;
			break;
		}
		return type;		
	}
}
