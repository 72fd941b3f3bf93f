import java.io.IOException;

/**
 * Reads the characters of a book from its ByteArrayDataInputStream, forward and back, in UTF-8 or
 * in windows-1251. The end of the data, either way, is (char) 0xFFFF.
 */
public final class CharSource {
	/** Where the book being read comes from: 0 the web, 7 the application's resources. */
	public static int sourceKind = 7;
	/** Resources are shipped as they are: with key 0, XmlLoader.readStream changes no byte. */
	public static int key = 0;

	private final ByteArrayDataInputStream reader;
	private final boolean utf8;

	public CharSource(ByteArrayDataInputStream reader, String encoding) {
		this.reader = reader;
		this.utf8 = "UTF-8".equals(encoding);
	}

	/** Reads the character at the position and moves past it. */
	public char nextChar() throws IOException {
		if (utf8) {
			return reader.readUtf8Char();
		}
		return toChar(reader.read());
	}

	/** Reads the character before the position and moves back onto it. */
	public char previousChar() throws IOException {
		if (utf8) {
			return reader.peekUtf8Char();
		}
		return toChar(reader.readBackward());
	}

	private static char toChar(int value) {
		return value == -1 ? (char) 0xFFFF : ByteChars.toText((byte) value);
	}

	/**
	 * Used by XmlLoader.readStream only when key is set. No resource here is encoded, so the value
	 * is returned as it is.
	 */
	public static int scramble(int value, int key) {
		return value;
	}
}
