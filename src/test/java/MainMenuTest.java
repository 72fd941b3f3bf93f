import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run of the MIDlet: the sound prompt's "yes", then the main menu, which ends it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
	private static MenuCanvas menu;

	@BeforeClass
	public static void yesStartsTheSoundAndOpensTheMenu() throws Exception {
		Host.startToPrompt().keyPressed(Host.SOFT_LEFT);
		menu = Host.await(MenuCanvas.class);
		Field field = org.microemu.MIDletBridge.class.getDeclaredField("players");
		field.setAccessible(true);
		List players = (List) field.get(null);
		assertEquals(1, players.size());
		assertEquals(Player.STARTED, ((Player) players.get(0)).getState());
	}

	@Test
	public void a_itemsOpenWhatTheyName() throws Exception {
		menu.keyPressed(Host.SELECT);
		CatalogueCanvas catalogue = Host.await(CatalogueCanvas.class);
		catalogue.keyPressed(Host.SOFT_RIGHT);
		menu = Host.await(MenuCanvas.class, menu);

		menu.keyPressed(Host.RIGHT);
		menu.keyPressed(Host.SELECT);
		ReaderCanvas help = Host.await(ReaderCanvas.class);
		assertEquals(menu, Host.close(help));
		// The reader keeps its place under its title: the help item's label.
		assertNotEquals(-666, BookmarkStore.getBookmark("Помощь")[0]);
	}

	@Test
	public void b_selectionWrapsBothWaysAndTheExitItemEnds() throws Exception {
		// The help item, 1, is still selected: 2, 3, then 0 again.
		for (int i = 0; i < 3; i++) {
			menu.keyPressed(Host.DOWN);
		}
		menu.keyPressed(Host.SELECT);
		Host.await(CatalogueCanvas.class).keyPressed('0');
		menu = Host.await(MenuCanvas.class, menu);

		menu.keyPressed(Host.UP);
		menu.keyPressed(Host.SELECT);
		assertTrue(Host.midletEnded());
	}
}
