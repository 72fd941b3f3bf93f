/*
 * Serves a book over HTTP on the loopback address and checks three things. The whole book loads
 * even when it arrives in delayed parts. A redirect answer leaves the menu showing. A link's soft
 * key and a tap each pass its address to the host. The server and a host already at its menu are
 * set up once and shared by all the tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** A book from a web address, served on the loopback address, and a link in a book. */
public class WebBookTest {
	private static HttpServer server;
	private static byte[] book;
	/**
	 * Volatile because the server thread sets it while the test thread polls it.
	 */
	private static volatile boolean movedServed;

	@BeforeClass
	public static void serveABookInParts() throws Exception {
		// The second line holds a link; filler lines follow until the text reaches at least 200000
		// chars, and the mostly Cyrillic text makes the UTF-8 byte count larger still.
		StringBuffer text = new StringBuffer("Книга из сети.\nhttp://example.org/a^b Some_text\n");
		for (int i = 0; text.length() < 200000; i++) {
			text.append("Строка ").append(i).append(" книги, которая приходит по частям.\n");
		}
		book = text.toString().getBytes("UTF-8");
		// Port 0 lets the system pick a free port, which address() reads back.
		server = HttpServer.create(new InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/book.txt", exchange -> {
			exchange.sendResponseHeaders(200, book.length);
			OutputStream body = exchange.getResponseBody();
			// Sending 32768-byte pieces with 30 ms pauses makes the reader receive the body across
			// several reads.
			for (int at = 0; at < book.length; at += 32768) {
				body.write(book, at, Math.min(32768, book.length - at));
				body.flush();
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
				}
			}
			body.close();
		});
		server.createContext("/moved.txt", exchange -> {
			exchange.getResponseHeaders().add("Location", "https://example.org/moved.txt");
			// The redirect targets https, which the host does not follow.
			exchange.sendResponseHeaders(301, 6);
			exchange.getResponseBody().write("Moved.".getBytes());
			exchange.close();
			// Set only after the answer is closed, so the test waits for the whole exchange.
			movedServed = true;
		});
		server.start();
		Host.startToMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void aWebBookArrivingInPartsLoadsWhole() throws Exception {
		ReaderCanvas reader = Host.open(address("/book.txt"), "web");
		// The loaded length must equal the full byte count, not just the first piece.
		assertEquals(book.length, ByteArrayDataInputStream.getLength());
		reader.keyPressed('7');
		// The second value from Host.page equals the book's byte count, so the page reached after
		// '7' ends at the last byte.
		assertEquals(book.length, Host.page(reader)[1]);
		Host.close(reader);
	}

	private static String address(String path) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path;
	}

	/** A redirect that the host does not follow (to https) is no book: the reader is not shown. */
	@Test
	public void anAnswerOtherThanOkShowsNoBook() throws Exception {
		MenuCanvas menu = Host.await(MenuCanvas.class);
		new ReaderCanvas().loadBook(address("/moved.txt"), menu, "moved");
		Host.waitUntil(5000, () -> movedServed);
		assertTrue(movedServed);
		// Gives the loader time to show a reader, if it were going to, before checking that the
		// menu is still current.
		Thread.sleep(500);
		assertSame(menu, Host.current());
	}

	@Test
	public void aLinkShowsItsTextAndTheLeftSoftKeyOrATapHandsItsAddressToTheHost() throws Exception {
		MenuCanvas menu = Host.await(MenuCanvas.class);
		menu.keyPressed(Host.LEFT);
		menu.keyPressed(Host.LEFT);
		menu.keyPressed(Host.SELECT);
		ReaderCanvas about = Host.await(ReaderCanvas.class);
		assertEquals("Открыть страницу", Host.field(about, "linkText"));

		final List<String> requests = new ArrayList<String>();
		// Each message the emulator raises adds its text here, one entry per request to open an
		// address.
		org.microemu.app.ui.Message.addListener((level, title, text, throwable) -> requests.add(text));
		about.keyPressed(Host.SOFT_LEFT);
		// The tap goes to the canvas's bottom row of pixels.
		about.pointerPressed(1, about.getHeight() - 1);
		Host.waitUntil(5000, () -> requests.size() >= 2);
		assertEquals(2, requests.size());
		assertTrue(requests.get(0).endsWith(" http://example.org/reader"));
		// The key and the tap must pass the same address.
		assertEquals(requests.get(0), requests.get(1));
		Host.close(about);
	}
}
