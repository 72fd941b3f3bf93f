/*
 * Opens the catalogue from the main menu once, then drives it and the readers it opens with key
 * presses, taps and direct paint calls. Private fields are read through Host to check the
 * selection, the pages, the bookmarks and the label thread. The tests share one catalogue and run
 * in no fixed order, so each test that moves the selection puts it back on index 0, and each
 * reader is closed back to the catalogue.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The catalogue and the reader, as the main menu's first item opens them. */
public class CatalogueTest {
	private static MenuCanvas menu;
	private static CatalogueCanvas catalogue;

	@BeforeClass
	public static void openTheCatalogue() throws Exception {
		menu = Host.startToMenu();
		menu.keyPressed(Host.SELECT);
		catalogue = Host.await(CatalogueCanvas.class);
	}

	/**
	 * Each DOWN moves one item forward from 0, so index is the number of presses.
	 */
	private static ReaderCanvas openEntry(int index) throws Exception {
		for (int i = 0; i < index; i++) {
			catalogue.keyPressed(Host.DOWN);
		}
		catalogue.keyPressed(Host.SELECT);
		return Host.await(ReaderCanvas.class);
	}

	/** Waits up to 5 s for the reader's top line to leave the start of the book. */
	private static void awaitTopPastStart(ReaderCanvas reader) throws Exception {
		Host.waitUntil(5000, () -> Host.page(reader)[0] > 0);
	}

	@Test
	public void oneSelectOpensASubListAndBackClimbsToTheMainMenu() throws Exception {
		// UP from index 0 wraps to the last item, which is a list of its own, so SELECT changes
		// the level and the catalogue stays on screen.
		catalogue.keyPressed(Host.UP);
		catalogue.keyPressed(Host.SELECT);
		Thread.sleep(300);
		assertSame(catalogue, Host.current());
		// The sub-list's only book opens under its own entry's title.
		assertSame(catalogue, Host.close(openEntry(0)));
		assertNotEquals(-666, BookmarkStore.getBookmark("Песня ветра")[0]);

		// The first '0' climbs one level and keeps the catalogue. The second, at the top level,
		// shows a new MenuCanvas, which await tells apart from the old menu by identity.
		catalogue.keyPressed('0');
		assertSame(catalogue, Host.current());
		catalogue.keyPressed('0');
		menu = Host.await(MenuCanvas.class, menu);
		menu.keyPressed(Host.SELECT);
		// The catalogue shown now is a new object with its selection on 0, so the shared field is
		// replaced.
		catalogue = Host.await(CatalogueCanvas.class);
	}

	@Test
	public void booksOpenInTheirEncodings() throws Exception {
		ReaderCanvas utf8 = openEntry(0);
		// Both books are expected to give their first line decoded whole, with its newline kept.
		assertEquals("Сказка о море.\n", ((String[]) Host.field(utf8, "lines"))[0]);
		assertSame(catalogue, Host.close(utf8));
		ReaderCanvas windows1251 = openEntry(1);
		assertEquals("Зимний вечер.\n", ((String[]) Host.field(windows1251, "lines"))[0]);
		assertSame(catalogue, Host.close(windows1251));
		catalogue.keyPressed(Host.UP);
	}

	@Test
	public void pagingStartEndScrollAndFontMoveThePage() throws Exception {
		ReaderCanvas reader = openEntry(1);
		int firstBottom = Host.page(reader)[1];
		// The new top is the old bottom, so exactly one page was turned; LEFT returns to the
		// start.
		reader.keyPressed(Host.RIGHT);
		assertEquals(firstBottom, Host.page(reader)[0]);
		reader.keyPressed(Host.LEFT);
		assertEquals(0, Host.page(reader)[0]);

		// DOWN scrolls for as long as it is held, so the top is awaited off 0 before the key is
		// released.
		reader.keyPressed(Host.DOWN);
		awaitTopPastStart(reader);
		reader.keyReleased(Host.DOWN);
		assertTrue(Host.page(reader)[0] > 0);

		int length = ByteArrayDataInputStream.getLength();
		// '7' jumps to the end, leaving a page that runs from three bytes before the end to the
		// end.
		reader.keyPressed('7');
		assertArrayEquals(new int[] {length - 3, length}, Host.page(reader));
		reader.keyPressed('1');
		assertEquals(0, Host.page(reader)[0]);
		reader.keyPressed('9');
		int[] page = Host.page(reader);
		assertSame(catalogue, Host.close(reader));
		// After '9', the bookmark written on close holds top 0, that page's bottom and 6.
		assertArrayEquals(new int[] {0, page[1], 6}, BookmarkStore.getBookmark("Зимний вечер"));
		catalogue.keyPressed(Host.UP);
	}

	@Test
	public void autoScrollMovesThePageAtTheSpeedLeftAndRightSet() throws Exception {
		ReaderCanvas reader = openEntry(0);
		// SELECT starts scrolling by itself and RIGHT sets the speed to 3. The page has not moved
		// yet, so the first top is 0; the second SELECT stops it, and the top then holds for 500
		// ms.
		reader.keyPressed(Host.SELECT);
		reader.keyPressed(Host.RIGHT);
		assertEquals(new Integer(3), Host.field(reader, "scrollSpeed"));
		assertEquals(0, Host.page(reader)[0]);
		awaitTopPastStart(reader);
		reader.keyPressed(Host.SELECT);
		int top = Host.page(reader)[0];
		assertTrue(top > 0);
		Thread.sleep(500);
		assertEquals(top, Host.page(reader)[0]);
		assertSame(catalogue, Host.close(reader));
	}

	@Test
	public void aTapSelectsTheCellUnderItAndASecondTapOrTheLeftSoftKeyOpensIt() throws Exception {
		int cell = ((Integer) Host.field(catalogue, "cellSize")).intValue();
		// Half a cell into the first row, under the title spacing and the margin. At x = width / 2
		// the tap gives index 0 + 0 * 3 + 1 = 1.
		int y = ((Integer) Host.field(catalogue, "lineSpacing")).intValue() + ((Integer) Host.field(catalogue, "marginTop")).intValue() + cell / 2;
		catalogue.pointerPressed(catalogue.getWidth() / 2, y);
		assertEquals(new Integer(1), Host.field(catalogue, "selectedIndex"));
		// A second tap on the same cell within 700 ms opens it.
		catalogue.pointerPressed(catalogue.getWidth() / 2, y);
		ReaderCanvas reader = Host.await(ReaderCanvas.class);
		assertEquals("Зимний вечер", Host.field(reader, "source"));
		assertSame(catalogue, Host.close(reader));

		// One cell to the left selects index 0, which the left soft key then opens.
		catalogue.pointerPressed(catalogue.getWidth() / 2 - cell, y);
		catalogue.keyPressed(Host.SOFT_LEFT);
		reader = Host.await(ReaderCanvas.class);
		assertEquals("Сказка о море", Host.field(reader, "source"));
		assertSame(catalogue, Host.close(reader));
	}

	@Test
	public void theLabelThreadStopsWhileTheCatalogueIsHiddenAndScrollsAgainOnItsReturn() throws Exception {
		Thread shown = (Thread) Host.field(catalogue, "animThread");
		ReaderCanvas reader = openEntry(0);
		// Showing the reader hides the catalogue, so the running thread leaves its loop; closing
		// the reader starts a new thread.
		shown.join(2000);
		assertFalse(shown.isAlive());
		Host.close(reader);
		// The first entry's label is wider than its cell; painting it starts the scroll.
		catalogue.paint(Image.createImage(catalogue.getWidth(), catalogue.getHeight()).getGraphics());
		// The value is kept boxed, and equals compares it with later reads of the field.
		Object scrollX = Host.field(catalogue, "scrollX");
		Host.waitUntil(2000, () -> !scrollX.equals(Host.field(catalogue, "scrollX")));
		assertNotEquals(scrollX, Host.field(catalogue, "scrollX"));
	}

	@Test
	public void fontChangesWhileTheBookScrollsByItselfKeepThePageWhole() throws Exception {
		ReaderCanvas reader = openEntry(1);
		// Scrolling starts by itself, the two LEFT presses change its speed, and DOWN stays held
		// while '3' keeps changing the font for 3 s.
		reader.keyPressed(Host.SELECT);
		reader.keyPressed(Host.LEFT);
		reader.keyPressed(Host.LEFT);
		reader.keyPressed(Host.DOWN);
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;) {
			reader.keyPressed('3');
			// The checks run while holding the reader's monitor: the offsets must start at the
			// top, end at the bottom and never decrease.
			synchronized (reader) {
				int[] offsets = (int[]) Host.field(reader, "lineOffsets");
				int[] page = Host.page(reader);
				assertEquals(offsets[0], page[0]);
				assertEquals(offsets[offsets.length - 1], page[1]);
				for (int i = 1; i < offsets.length; i++) {
					assertTrue(java.util.Arrays.toString(offsets), offsets[i - 1] <= offsets[i]);
				}
				// At the end of the book, '1' returns to the start so that scrolling goes on.
				if (page[1] == ByteArrayDataInputStream.getLength()) {
					reader.keyPressed('1');
				}
			}
		}
		reader.keyReleased(Host.DOWN);
		reader.keyPressed(Host.SELECT);
		assertSame(catalogue, Host.close(reader));
		catalogue.keyPressed(Host.UP);
	}
}
