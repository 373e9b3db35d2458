package jobs;

import static org.junit.Assert.*;

import cn.zaldelor.box2d.Box2dSprite;
import cn.zaldelor.game.game.GameCharacter;
import com.badlogic.gdx.graphics.OrthographicCamera;
import host.GameHost;
import org.junit.Test;

/** On a phone-sized screen: the tutorial shows on the first level, a cut splits the cloud and the cut-off piece falls, cutting down to the target area wins. */
public class PlayJobTest extends GameHost {
	@Test
	public void play() throws Exception {
		start(1280, 720, null);
		toLevels();
		tapScaled(100, 70);
		frames(60);
		assertTrue(describe().contains("    GameTeach focus <- input\n"));
		tapScaled(400, 240);
		frames(60);
		Box2dSprite cloud = game.getScene().getGround().getSprite().clone(); // a clone draws as the cloud does
		cloud.setBody(game.getScene().getGround().getBody());
		cloud.render(new OrthographicCamera());
		drag(300, 300, 300, 660); // the level is not scaled: it stands on the bottom edge, 240 pixels lower than at 800x480
		float[] area = game.getScene().getArea();
		assertTrue(area[0] > 8 && area[0] < area[2]);
		GameCharacter piece = game.getScene().getActors().getLast();
		assertEquals(5, piece.getState());
		float y = piece.getBody().getPosition().y;
		frames(60); // it is first thrown up at 1.5 to 2.5 units/s
		assertTrue(piece.getBody().getPosition().y < y - 0.5f);
		drag(420, 300, 420, 660); // down to the target area: the kept piece goes too
		assertNull(game.getScene().getGround()); // and no destroyed body stays the ground
		frames(240);
		String s = describe();
		assertTrue(s, s.contains("area 0.0 of") && s.contains("GameResult focus <- input") && s.contains("success.ogg play"));
	}
}
