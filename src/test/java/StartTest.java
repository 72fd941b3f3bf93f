import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	/** The splash steps on by itself; "no" opens the main menu, and its right soft key exits. */
	@Test
	public void splashLeadsToThePromptWhoseNoOpensTheMenuThatExits() throws Exception {
		Host.start();
		Host.await(SplashCanvas.class);
		SoundPromptCanvas prompt = Host.await(SoundPromptCanvas.class);
		assertEquals("Библиотека", Main.appName);
		assertEquals("/res/sound.mid", Main.soundPath);

		prompt.keyPressed(Host.SOFT_RIGHT);
		MenuCanvas menu = Host.await(MenuCanvas.class);
		assertFalse(Host.midletEnded());
		menu.keyPressed(Host.SOFT_RIGHT);
		assertTrue(Host.midletEnded());
	}

	/** Presses that come faster than the splash paints still lead on to the prompt. */
	@Test
	public void quickPressesStillLeaveTheSplash() throws Exception {
		Host.start();
		SplashCanvas splash = Host.await(SplashCanvas.class);
		while (((Byte) Host.field(splash, "stage")).byteValue() < 0) {
			Thread.sleep(10);
		}
		for (int i = 0; i < 3; i++) {
			splash.keyPressed(Host.SELECT);
		}
		Host.await(SoundPromptCanvas.class);
	}
}
