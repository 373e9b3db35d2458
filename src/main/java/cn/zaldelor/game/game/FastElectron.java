/*
 * An Electron that switches from its appear animation to run action act_run once appearing ends.
 */
package cn.zaldelor.game.game;

public class FastElectron extends Electron {

	private byte act_run = 1;

	@Override
	public void update(float deltaTime) {
		super.update(deltaTime);

		switch (act_state) {
		case ACTOR_STATE_APPEAR:
			if (ani.isActionEnd(act)) {
				initAnimaiton(ani, ACTOR_STATE_RUN, act_run);
			}
			break;
		}

	}

}
