/*
 * Starts the MIDlet once, to its main menu, then opens small test books straight in ReaderCanvas
 * and checks the lines it builds and what it paints. It also checks the static stream helpers and
 * the image helpers. Private members are reached through Host and reflection, and each reader is
 * closed with the clear key, which returns to the main menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the reader and the catalogue rest on: line reading, painting, seeking, scaling. */
public class ReaderRulesTest {
	private static final String LONG = "Длинная строка из слов, которая переносится по пробелу, потому что она шире экрана, и в ней есть h и hh.";

	@BeforeClass
	public static void startToTheMenu() throws Exception {
		Host.startToMenu();
	}

	@Test
	public void linesEndAtTheirNewlineWrapAtSpacesHideLinksAndReadBackInBothEncodings() throws Exception {
		// The same text in UTF-8 and in windows-1251 must give the same lines.
		String[] books = {"/txt/rules-utf8.txt", "/txt/rules-1251.txt"};
		Method readLineBackward = ReaderCanvas.class.getDeclaredMethod("readLineBackward", new Class[] {boolean.class});
		readLineBackward.setAccessible(true);
		for (int b = 0; b < books.length; b++) {
			ReaderCanvas reader = Host.open(books[b], "rules");
			String[] lines = (String[]) Host.field(reader, "lines");
			assertEquals("Строка про http.\n", lines[0]);
			assertEquals("Web line 1.\n", lines[1]);
			assertEquals("\n", lines[2]);
			assertEquals("example.org/a-b", Host.field(reader, "linkUrl"));
			assertEquals("Some text", Host.field(reader, "linkText"));
			assertEquals("После ссылки.\n", lines[3]);
			StringBuffer wrapped = new StringBuffer(lines[4]);
			int i = 5;
			// Each piece of the wrapped line ends at a space until the piece that ends with the
			// newline; i > 6 requires at least three pieces.
			for (; !lines[i - 1].endsWith("\n"); i++) {
				assertTrue(lines[i - 1].endsWith(" "));
				wrapped.append(lines[i]);
			}
			assertTrue(i > 6);
			assertEquals(LONG + "\n", wrapped.toString());
			assertEquals("конец h", lines[i]);
			// The last line has no newline, and no line follows it.
			assertNull(lines[i + 1]);

			// The position is static. Set to the end, readLineBackward(true) returns lines back to
			// the start and then null, and joined they give the raw text with the link markup.
			ByteArrayDataInputStream.position = ByteArrayDataInputStream.getLength();
			StringBuffer text = new StringBuffer();
			for (Object line; (line = readLineBackward.invoke(reader, new Object[] {Boolean.TRUE})) != null;) {
				text.insert(0, line);
			}
			assertEquals("Строка про http.\nWeb line 1.\nhttp://example.org/a^b Some_text\nПосле ссылки.\n" + LONG + "\nконец h", text.toString());
			reader.keyPressed(Host.CLEAR);
			Host.await(MenuCanvas.class);
		}
	}

	@Test
	public void colourWordsRecolourAndImageWordsDrawUntilStarHidesThem() throws Exception {
		ReaderCanvas reader = Host.open("/txt/paint.txt", "paint");
		// Red pixels come from a colour word and 0x5A5A5A from an image word; after '*', none of
		// that grey is left.
		assertTrue(count(reader, 0xFF0000) > 0);
		assertTrue(count(reader, 0x5A5A5A) > 0);
		reader.keyPressed('*');
		assertEquals(0, count(reader, 0x5A5A5A));
		reader.keyPressed(Host.CLEAR);
		Host.await(MenuCanvas.class);
	}

	private static int count(ReaderCanvas reader, int rgb) {
		Image image = Image.createImage(reader.getWidth(), reader.getHeight());
		reader.paint(image.getGraphics());
		// getRGB returns ARGB, so the alpha byte is masked off before comparing.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int count = 0;
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == rgb) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void seekBytesFindsAPatternAfterThePositionAndSkipMovesIt() throws Exception {
		// Building a stream sets the data that the static seekBytes and position work on.
		new ByteArrayDataInputStream(0, new ByteArrayInputStream("abcabc".getBytes()));
		// From position 0, "bc" is found at 1; the next search starts past it and finds 4. A
		// pattern that is missing returns false.
		assertTrue(ByteArrayDataInputStream.seekBytes("bc".getBytes()));
		assertEquals(1, ByteArrayDataInputStream.position);
		assertTrue(ByteArrayDataInputStream.seekBytes("bc".getBytes()));
		assertEquals(4, ByteArrayDataInputStream.position);
		ByteArrayDataInputStream.position = 0;
		assertFalse(ByteArrayDataInputStream.seekBytes("x".getBytes()));

		ByteArrayDataInputStream stream = new ByteArrayDataInputStream(0, new ByteArrayInputStream("abcdef".getBytes()));
		assertEquals(2, stream.skip(2));
		assertEquals('c', stream.read());
		// Only three bytes remain after 'c', so skipBytes(10) returns 3 and the next read gives
		// -1.
		assertEquals(3, stream.skipBytes(10));
		assertEquals(-1, stream.read());
	}

	@Test
	public void imagesScaleToOnePixelMoreBrightenAndTurnGray() {
		// The 2x1 image comes back 4x1, with each pixel doubled and the height kept.
		Image scaled = ImageUtils.scaleImage(Image.createRGBImage(new int[] {0xFFFF0000, 0xFF0000FF}, 2, 1, true), -3, 0);
		int[] pixels = new int[4];
		scaled.getRGB(pixels, 0, 4, 0, 0, 4, 1);
		assertEquals(1, scaled.getHeight());
		assertArrayEquals(new int[] {0xFFFF0000, 0xFFFF0000, 0xFF0000FF, 0xFF0000FF}, pixels);

		Image bright = ImageUtils.adjustBrightness(Image.createRGBImage(new int[] {0x80644B00}, 1, 1, true));
		bright.getRGB(pixels, 0, 1, 0, 0, 1, 1);
		// Alpha 0x80 is kept while the colour channels rise. The grey of 0x1E3C5A is 0x3C3C3C, the
		// mean of 30, 60 and 90.
		assertEquals(0x80FFFFB4, pixels[0]);
		assertEquals(0x3C3C3C, ImageUtils.toGray(0x1E3C5A));
	}
}
