package unnamed;

import java.lang.reflect.Field;
import java.util.Random;

import org.microemu.app.Headless;

import com.valroto.line.BaseScreen;
import com.valroto.line.GameMidlet;

/**
 * Test helper: the phone. MicroEmulator's headless runner starts GameMidlet once in the test JVM;
 * key codes go to MainCanvas as the phone sends them.
 */
public final class Phone {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

	/** The flags MainCanvas makes of those codes, for calling a screen directly. */
	public static final int F_UP = 1024, F_DOWN = 2048, F_LEFT = 4096, F_RIGHT = 8192, F_SELECT = 16384,
			F_LEFT_SOFT = 32768, F_RIGHT_SOFT = 65536;

	private static MainCanvas canvas;

	public static synchronized void start() throws Exception {
		if (canvas == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
					"--propertiesjad", "src/main/jad/line.jad", "com.valroto.line.GameMidlet"});
			while (GameMidlet.getGameCanvas() == null || scene() == null) {
				Thread.sleep(20);
			}
			canvas = GameMidlet.getGameCanvas();
			// A shorter frame keeps the tests quick; the loop is the same.
			GameCanvas.getInstance().setSpeed(20);
		}
	}

	public static BaseScreen scene() throws Exception {
		return (BaseScreen) get(MainCanvas.class, null, "currentScene");
	}

	/** Presses and releases a key, then lets the loop run a few frames. */
	public static void press(int keyCode) throws Exception {
		canvas.keyPressed(keyCode);
		Thread.sleep(60);
		canvas.keyReleased(keyCode);
		// The loop takes the key at the start of a frame and hands it to the scene; the next frame
		// starts with no key once the scene is done with it.
		waitFor(new Condition() {
			public boolean holds() throws Exception {
				return ((Integer) get(MainCanvas.class, canvas, "pressedKeys")).intValue() == 0
						&& ((Integer) get(MainCanvas.class, null, "prevKeys")).intValue() == 0;
			}
		});
	}

	/** Stops the loop from reaching the scene, so a test can drive it alone. */
	public static void hold() throws Exception {
		canvas.setPaused(true);
		Thread.sleep(100);
	}

	public static void resume() {
		canvas.setPaused(false);
	}

	public interface Condition {
		boolean holds() throws Exception;
	}

	public static void waitFor(Condition condition) throws Exception {
		for (int i = 0; i < 250 && !condition.holds(); i++) {
			Thread.sleep(20);
		}
	}

	/** Makes every GameUtil.randomInt(min, max) answer min + value (value below the range's size). */
	public static void script(final int value) throws Exception {
		set(GameUtil.class, null, "random", new Random() {
			public int nextInt() {
				return value;
			}
		});
	}

	public static Object get(Class type, Object target, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	public static void set(Class type, Object target, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
