package host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import cn.zaldelor.engine.SoundManager;
import cn.zaldelor.game.cloudcutting.CloudCuttingActivity;
import cn.zaldelor.game.cloudcutting.CloudCuttingGame;
import cn.zaldelor.game.game.Player;
import cn.zaldelor.game.view.GameScene;
import cn.zaldelor.view.IView;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.microedition.khronos.opengles.GL10;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * The phone around the game: the real activity, frames on a GL thread of their own with this
 * (UI) thread running what each frame posts after it, and a player's touches, keys and dialog
 * answers. Tests extend it. AndroidGraphics is instrumented so that its clock is Robolectric's: each frame moves
 * that clock by 1/60 s and gives the game exactly that delta.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.badlogic.gdx.backends.android.AndroidGraphics")
public abstract class GameHost {
	public CloudCuttingActivity activity;
	public AndroidGraphics graphics;
	public final CloudCuttingGame game = CloudCuttingGame.getInstance();
	/** Music and sounds started or stopped since the last describe(). */
	public final StringBuffer heard = new StringBuffer();
	private final ExecutorService gl = Executors.newSingleThreadExecutor();
	private File keep, data;
	private int width, height;
	private long saved;
	private int toasts;

	/** Starts the app on a width x height screen; files, if not null, keeps its private files. */
	public void start(int width, int height, File files) throws Exception {
		keep = files;
		this.width = width;
		this.height = height;
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		if (keep != null) {
			keep.mkdirs();
			copy(keep, dir);
		}
		data = new File(dir, ".GameData");
		saved = data.lastModified();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		activity = Robolectric.buildActivity(CloudCuttingActivity.class).setup().get();
		graphics = (AndroidGraphics) activity.getGraphics();
		graphics.setGL20(GlStandIn.of(GL20.class));
		Gdx.audio = listen(Gdx.audio, Audio.class, null);
		onGlThread(() -> {
			graphics.onSurfaceChanged(GlStandIn.of(GL10.class), width, height);
			return null;
		});
	}

	/** A player's way from the title to folder 0's level grid: the menu, PLAY, the first card. */
	public void toLevels() throws Exception {
		frames(300);
		tapScaled(400, 240);
		tapScaled(400, 225);
		frames(30);
		tapScaled(400, 240);
		frames(30);
	}

	/** From the level grid into level 0, past its tutorial. */
	public void firstLevel() throws Exception {
		tapScaled(100, 70);
		frames(60);
		tapScaled(400, 240);
		frames(60);
	}

	/** Taps where (x, y) of an 800x480 screen is on this one, as the menus and the level grid scale. */
	public void tapScaled(int x, int y) throws Exception {
		tap(x * width / 800, y * height / 480);
	}

	/** Runs n frames; a frame that throws ends them and its error is thrown here. */
	public void frames(int n) throws Exception {
		Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
		last.setAccessible(true);
		for (int i = 0; i < n; i++)
			onGlThread(() -> {
				// A shown window moves the clock too, so the frame's start is set as well.
				ShadowSystemClock.advanceBy(Duration.ofNanos(16_666_667));
				last.setLong(graphics, ShadowSystem.nanoTime() - 16_666_667);
				graphics.onDrawFrame(null);
				return null;
			});
	}

	/** This (UI) thread runs what c posted once c is done, or meanwhile if c waits over 2 s (for it). */
	private void onGlThread(Callable<?> c) throws Exception {
		Future<?> f = gl.submit(c);
		try {
			f.get(2, TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			while (!f.isDone())
				shadowOf(getMainLooper()).idle();
		}
		shadowOf(getMainLooper()).idle();
		f.get();
	}

	public void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(3);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(3);
	}

	public void drag(int x1, int y1, int x2, int y2) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(3);
		for (int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		frames(3);
	}

	private void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** A key by its Android name without KEYCODE_ (BACK, N, DEL). */
	public void key(String name) throws Exception {
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frames(3);
	}

	/** Fills the text field of the dialog on screen and presses OK. */
	public void text(String words) throws Exception {
		((EditText) shadowOf(shown(AlertDialog.BUTTON_POSITIVE)).getView()).setText(words);
		dialog(true);
	}

	/** Presses the positive (yes) or negative button of the dialog on screen. */
	public void dialog(boolean yes) throws Exception {
		int which = yes ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
		shown(which).getButton(which).performClick();
		frames(3);
	}

	/** The dialog shown last of those on screen with that button. */
	private AlertDialog shown(int which) {
		AlertDialog shown = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getButton(which).isShown())
				shown = (AlertDialog) d;
		if (shown == null)
			throw new IllegalStateException("no dialog on screen has that button");
		return shown;
	}

	/** What a player sees and hears now: views, dialogs, and toasts, intents and sounds since the last call. */
	public String describe() {
		StringBuilder s = new StringBuilder();
		views(s, game, "  ");
		if (Gdx.input.getInputProcessor() == null)
			s.append("  no view takes input\n");
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d instanceof AlertDialog) {
				ShadowAlertDialog a = shadowOf((AlertDialog) d);
				s.append("  dialog \"").append(a.getTitle()).append("\" \"").append(a.getMessage()).append('"');
				for (int b = AlertDialog.BUTTON_POSITIVE; b >= AlertDialog.BUTTON_NEUTRAL; b--) {
					Button button = ((AlertDialog) d).getButton(b);
					if (button != null && button.isShown())
						s.append(" [").append(button.getText()).append(']');
				}
				s.append('\n');
			}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			s.append("  toast \"").append(ShadowToast.getTextOfLatestToast()).append("\"\n");
		}
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			s.append("  intent ").append(i).append(' ').append(i.getExtras()).append('\n');
		s.append(heard).append("  sound ").append(SoundManager.getInstance().isOn() ? "on\n" : "off\n");
		heard.setLength(0);
		if (activity.isFinishing())
			s.append("  the app has ended\n");
		return s.toString();
	}

	private void views(StringBuilder s, IView view, String indent) {
		if (view.getChilds() != null)
			for (IView v : view.getChilds()) {
				s.append(indent).append(v.getClass().getSimpleName()).append(v.isFocus() ? " focus" : "");
				s.append(v.isFullScreen() ? " full-screen" : "").append(v == Gdx.input.getInputProcessor() ? " <- input" : "");
				if (v instanceof GameScene) {
					float[] area = ((GameScene) v).getArea();
					s.append(" area ").append(area[0]).append(" of ").append(area[2]).append(", target ").append(((GameScene) v).getTargetArea());
				}
				views(s.append('\n'), v, indent + "  ");
			}
	}

	/** The player's unlocked levels and medals per folder, and whether .GameData was written. */
	public String progress() {
		StringBuilder s = new StringBuilder();
		Player p = game.getPlayer();
		for (int f = 0; p != null && f < Player.FOLDER_MAX; f++) {
			s.append("  folder ").append(f).append(": ").append(p.getTotalMedal(f)).append(" medals, level:medal");
			if (p.getLevels(f) != null)
				for (int l : p.getLevels(f).keySet())
					s.append(' ').append(l).append(':').append(p.getMedal(f, l));
			s.append('\n');
		}
		return s.append("  .GameData ").append(data.lastModified() != saved ? "written\n" : "not written\n").toString();
	}

	/** Copies the app's private and external files (the editor's out.lua) back to the folder given to start(). */
	public void keep() throws Exception {
		if (keep != null) {
			copy(data.getParentFile(), keep);
			copy(new File(Gdx.files.getExternalStoragePath()), keep);
		}
	}

	private static void copy(File from, File to) throws Exception {
		for (File f : from.listFiles())
			if (f.isFile())
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private <T> T listen(Object real, Class<T> type, String file) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			Object r;
			try {
				r = method.invoke(real, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			if (name.equals("newMusic") || name.equals("newSound"))
				return listen(r, method.getReturnType(), ((FileHandle) args[0]).path());
			if (name.equals("play") || name.equals("pause") || name.equals("stop") || name.equals("dispose"))
				heard.append("  ").append(type.getSimpleName().toLowerCase()).append(' ').append(file).append(' ').append(name)
						.append(real instanceof Music && name.equals("play") ? ((Music) real).isPlaying() ? " (plays)\n" : " (silent)\n" : "\n");
			return r;
		}));
	}
}
