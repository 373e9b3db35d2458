package host;

import java.io.File;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

/**
 * Starts the game and plays the steps given on the command line, printing after each what a
 * player sees and hears (README). A step that throws prints the error, skips the rest of its
 * frames, and play goes on with the next step.
 */
public class Play extends GameHost {

	@Test
	public void play() throws Exception {
		String[] size = System.getProperty("play.size", "800x480").split("x");
		String files = System.getProperty("play.files");
		start(Integer.parseInt(size[0]), Integer.parseInt(size[1]), files == null ? null : new File(files));
		System.out.print("> start\n" + describe());
		for (String step : System.getProperty("play", "").split(",(?=\\s*(wait|tap|drag|key|text|dialog)\\b)")) {
			String[] w = step.trim().split(" ");
			String rest = step.trim().substring(w[0].length()).trim();
			try {
				switch (w[0]) {
				case "wait": frames(Integer.parseInt(w[1])); break;
				case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
				case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
				case "key": key(rest); break;
				case "text": text(rest); break;
				case "dialog": dialog(rest.equals("yes")); break;
				default: System.out.println("unknown step: " + step);
				}
			} catch (Exception e) {
				(e instanceof ExecutionException ? e.getCause() : e).printStackTrace(System.out);
			}
			System.out.print("> " + step.trim() + "\n" + describe());
		}
		System.out.print("> end\n" + progress());
		keep();
	}
}
