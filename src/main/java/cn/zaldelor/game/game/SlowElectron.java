package cn.zaldelor.game.game;

public class SlowElectron extends Electron{
    
	private byte act_run = 2;
	
    public SlowElectron(){
    	super();
    }
    
    @Override
	public void update(float deltaTime) {
    	super.update(deltaTime);
		// Nothing to switch once alpha is zero or below.
		if(alpha<=0) return;
		switch(act_state){
		case 0:
			if(ani.isActionEnd(act)) initAnimaiton(ani,1,act_run);
			break;
		}
	}
}
