package cn.zaldelor.game.game;

public class FastElectron extends Electron {

	private byte act_run = 1;

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		switch (act_state) {
		case 0:
			// When the opening action ends, switch to the run action.
			if (ani.isActionEnd(act)) {
				initAnimaiton(ani, 1, act_run);
			}
			break;
		}

	}

}
