/*
 * Checks the parsing and decoding rules the application's start depends on, using fixtures read
 * from the test resources. These fixtures are the list file rules.al, the settings file
 * /xml/rules.ini and the .xid images. Host.start runs once before every test, and later tests read
 * static state (Ui fields, ByteArrayDataInputStream.position) that the calls under test leave
 * behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the start rests on: list and settings files, text decoding, the .xid images. */
public class StartRulesTest {
	@BeforeClass
	public static void startHost() {
		// Runs once for the class, so every test shares one started host.
		Host.start();
	}

	@Test
	public void listLinesSplitAtTheLastDashSkippingBlankLines() {
		// The entry "Два-три-и-четыре" keeps its inner dashes, so only the last dash on a line
		// separates the text from its value.
		assertArrayEquals(new String[] {"Первая книга", "Два-три-и-четыре", "последняя"}, XmlLoader.readListLines("rules.al"));
		assertArrayEquals(new String[] {"/txt/one.txt", "sub-list.al", "x"}, XmlLoader.readListValues("rules.al"));
	}

	@Test
	public void settingsAreReadAsHexFirstThenDecimal() {
		// Settings land in static Ui fields, so the assertions below read global state set by this
		// call.
		XmlLoader.loadSettings("/xml/rules.ini");
		assertEquals(0x10, Ui.titleBarColor);
		assertEquals(-801005726, Ui.titleBarTextColor);
		assertEquals(0xFF0000, Ui.lightBgColor);
		assertEquals(-20, Ui.brightness);
		assertFalse(Ui.showLabels);
	}

	@Test
	public void windows1251BytesDecode() throws Exception {
		// Windows-1251 encodes each of these characters, Cyrillic, Ё/ё and № included, as a single
		// byte, so each byte is decoded on its own.
		byte[] bytes = "AzАяЁё№".getBytes("windows-1251");
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			text.append(ByteChars.toText(bytes[i]));
		}
		assertEquals("AzАяЁё№", text.toString());
		// UTF-8 stores "я" (U+044F) as the two bytes D1 8F.
		assertArrayEquals(new byte[] {(byte) 0xD1, (byte) 0x8F}, ByteChars.encode("я", "UTF-8"));
	}

	@Test
	public void charactersReadForwardThenBackToTheStartInBothEncodings() throws Exception {
		// In UTF-8 "€" takes three bytes and Ж and я two each, so multibyte steps are exercised
		// both ways; the windows-1251 text swaps "€" for Ё.
		String[] texts = {"ab Жя€\nx", "ab ЖяЁ\nx"};
		String[] encodings = {"UTF-8", "windows-1251"};
		for (int e = 0; e < encodings.length; e++) {
			String expected = texts[e];
			byte[] bytes = expected.getBytes(encodings[e]);
			CharSource chars = new CharSource(new ByteArrayDataInputStream(0, new ByteArrayInputStream(bytes)), encodings[e]);
			StringBuffer forward = new StringBuffer();
			// A char of 0xFFFF marks the end of the text.
			for (char c = chars.nextChar(); c != (char) 0xFFFF; c = chars.nextChar()) {
				forward.append(c);
			}
			assertEquals(expected, forward.toString());
			StringBuffer backward = new StringBuffer();
			// Reading backward from the end yields characters in reverse, so each one is inserted
			// at the front.
			for (char c = chars.previousChar(); c != (char) 0xFFFF; c = chars.previousChar()) {
				backward.insert(0, c);
			}
			assertEquals(expected, backward.toString());
			// After the walk back, the shared static stream position must be at byte 0 again.
			assertEquals(0, ByteArrayDataInputStream.position);
		}
	}

	@Test
	public void xidImagesAreUnmaskedAndAMissingOneGivesNull() throws Exception {
		Image logo = new XorImageLoader().loadImage("/res/logo1.xid");
		assertEquals(74, logo.getWidth());
		assertEquals(79, logo.getHeight());
		assertNull(new XorImageLoader().loadImage("/res/none.xid"));

		// A jar's compressed entry may give fewer bytes than a read asks for; here, one a read.
		ClassLoader bytewise = new ClassLoader(StartRulesTest.class.getClassLoader()) {
			// Defining XorImageLoader in this loader, from the compiled class file, makes a
			// resource lookup made through that class reach this loader's getResourceAsStream
			// override; other classes are delegated to the parent.
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("XorImageLoader")) {
					return super.loadClass(name, resolve);
				}
				try {
					byte[] code = Files.readAllBytes(Paths.get("target/classes/XorImageLoader.class"));
					return defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(getParent().getResourceAsStream(name)) {
					public int read(byte[] bytes, int offset, int length) throws IOException {
						// Capping every read at one byte means the image loads only if the loader
						// keeps reading until it has all the bytes.
						return super.read(bytes, offset, Math.min(length, 1));
					}
				};
			}
		};
		// Reflection is needed because this XorImageLoader is a separate class from the test's
		// own, so it cannot be cast to it; Image comes from the parent loader, so the cast below
		// holds.
		Object loader = bytewise.loadClass("XorImageLoader").newInstance();
		logo = (Image) loader.getClass().getMethod("loadImage", String.class).invoke(loader, "/res/logo1.xid");
		assertEquals(74, logo.getWidth());
	}
}
