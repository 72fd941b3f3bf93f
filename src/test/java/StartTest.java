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
		assertEquals("Библиотека", Main.playerName);
		assertEquals("/res/sound.mid", Main.soundPath);

		prompt.keyPressed(Host.SOFT_RIGHT);
		MenuCanvas menu = Host.await(MenuCanvas.class);
		assertFalse(Host.midletEnded());
		menu.keyPressed(Host.SOFT_RIGHT);
		assertTrue(Host.midletEnded());
	}
}
