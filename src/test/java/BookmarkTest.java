/*
 * Drives one run of the MIDlet through the catalogue and the reader with key presses, then checks
 * what BookmarkStore keeps for each book and what it reads back from the record store. The tests
 * run in name order and share the catalogue and the stored bookmarks, so each one starts where the
 * one before left the screens and the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One run of the MIDlet: bookmarks kept while it runs, then written at exit and read back. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BookmarkTest {
	private static CatalogueCanvas catalogue;

	@BeforeClass
	public static void openTheCatalogue() throws Exception {
		Host.startToMenu().keyPressed(Host.SELECT);
		catalogue = Host.await(CatalogueCanvas.class);
	}

	/** Opens the second book, "Зимний вечер", and leaves the selection on the first. */
	private static ReaderCanvas openWinter() throws Exception {
		// DOWN selects index 1. Once the reader is shown, UP on the hidden catalogue puts its
		// selection back on 0, which the later SELECT presses rely on.
		catalogue.keyPressed(Host.DOWN);
		catalogue.keyPressed(Host.SELECT);
		ReaderCanvas reader = Host.await(ReaderCanvas.class);
		catalogue.keyPressed(Host.UP);
		return reader;
	}

	@Test
	public void a_closingABookRemembersItsPlaceAndFontThatZeroRestores() throws Exception {
		ReaderCanvas reader = openWinter();
		reader.keyPressed(Host.RIGHT);
		// The page is turned and the font changed, so the bookmark written on close differs from
		// the start; its third value, 2, is what fontMode reads after '0'.
		reader.keyPressed('3');
		int[] page = Host.page(reader);
		Host.close(reader);
		assertArrayEquals(new int[] {page[0], page[1], 2}, BookmarkStore.getBookmark("Зимний вечер"));

		reader = openWinter();
		// A reopened book starts at offset 0, and only '0' moves it to the saved page.
		assertEquals(0, Host.page(reader)[0]);
		reader.keyPressed('0');
		assertArrayEquals(page, Host.page(reader));
		assertEquals(new Integer(2), Host.field(reader, "fontMode"));
		Host.close(reader);
	}

	@Test
	public void b_aBookNeverBookmarkedStaysAtItsStartOnZero() throws Exception {
		catalogue.keyPressed(Host.SELECT);
		ReaderCanvas reader = Host.await(ReaderCanvas.class);
		int[] page = Host.page(reader);
		reader.keyPressed('0');
		assertArrayEquals(page, Host.page(reader));
		assertEquals(new Integer(1), Host.field(reader, "fontMode"));
		Host.close(reader);
	}

	@Test
	public void c_exitWritesOneRecordABookAndTheNextStartReadsThemBack() throws Exception {
		int[] winter = BookmarkStore.getBookmark("Зимний вечер");
		int[] sea = BookmarkStore.getBookmark("Сказка о море");
		// At the top level, '0' shows a new MenuCanvas, and its right soft key ends the MIDlet,
		// which writes the records.
		catalogue.keyPressed('0');
		Host.await(MenuCanvas.class).keyPressed(Host.SOFT_RIGHT);
		String[] stores = RecordStore.listRecordStores();
		assertEquals(1, stores.length);
		RecordStore store = RecordStore.openRecordStore(stores[0], false);
		assertEquals(2, store.getNumRecords());
		store.closeRecordStore();

		// Spoils the in-memory entry, so equal values after loadAll can only come from the
		// records.
		BookmarkStore.saveBookmark("Зимний вечер", -1, -1, -1);
		BookmarkStore.loadAll();
		assertArrayEquals(winter, BookmarkStore.getBookmark("Зимний вечер"));
		assertArrayEquals(sea, BookmarkStore.getBookmark("Сказка о море"));

		// Records are read newest first: the first one written, the winter book's, is read last.
		store = RecordStore.openRecordStore(stores[0], false);
		// Changing the first record alters only what is read for the winter book, which becomes
		// -666.
		store.setRecord(1, new byte[] {0, 9, 1}, 0, 3);
		store.closeRecordStore();
		BookmarkStore.loadAll();
		assertEquals(-666, BookmarkStore.getBookmark("Зимний вечер")[0]);
		assertArrayEquals(sea, BookmarkStore.getBookmark("Сказка о море"));
	}
}
