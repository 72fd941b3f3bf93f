import javax.microedition.lcdui.Displayable;

import org.junit.Assert;

/**
 * Starts the MIDlet in MicroEmulator, headless and in-process, and waits for its screens.
 */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, CLEAR = -8;

	static void start() {
		System.setProperty("java.awt.headless", "true");
		org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
	}

	static Displayable current() {
		return Main.instance == null || Main.instance.display == null ? null : Main.instance.display.getCurrent();
	}

	/** Waits until the current screen is of the given type and is not notThis. */
	static <T> T await(Class<T> type, Displayable notThis) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!type.isInstance(current()) || current() == notThis) {
			if (System.currentTimeMillis() > end) {
				Assert.fail("waited for " + type.getName() + ", screen is " + current());
			}
			Thread.sleep(20);
		}
		return type.cast(current());
	}

	static <T> T await(Class<T> type) throws InterruptedException {
		return await(type, null);
	}

	/** Waits up to millis for the condition to hold; the caller then asserts what it needs. */
	static void waitUntil(long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call().booleanValue() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
	}

	/** Starts the MIDlet and steps through the splash with the select key. */
	static SoundPromptCanvas startToPrompt() throws InterruptedException {
		start();
		SplashCanvas splash = await(SplashCanvas.class);
		Thread.sleep(300);
		splash.keyPressed(SELECT);
		Thread.sleep(300);
		splash.keyPressed(SELECT);
		return await(SoundPromptCanvas.class);
	}

	/** Starts the MIDlet and declines the sound: the main menu. */
	static MenuCanvas startToMenu() throws InterruptedException {
		startToPrompt().keyPressed(SOFT_RIGHT);
		return await(MenuCanvas.class);
	}

	/** Opens a book as the catalogue does and waits for the reader to show it. */
	static ReaderCanvas open(String path, String title) throws InterruptedException {
		Displayable before = current();
		new ReaderCanvas().loadBook(path, before, title);
		return await(ReaderCanvas.class, before);
	}

	/** Closes the reader with its right soft key and returns the screen it goes back to. */
	static Displayable close(ReaderCanvas reader) throws InterruptedException {
		reader.keyPressed(SOFT_RIGHT);
		return await(Displayable.class, reader);
	}

	/** Reads a private field of the object, for what a screen shows but does not hand out. */
	static Object field(Object object, String name) throws Exception {
		java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	static int[] page(ReaderCanvas reader) throws Exception {
		return new int[] {((Integer) field(reader, "topOffset")).intValue(), ((Integer) field(reader, "bottomOffset")).intValue()};
	}

	static boolean midletEnded() {
		return org.microemu.MIDletBridge.getCurrentMIDlet() != Main.instance;
	}
}
