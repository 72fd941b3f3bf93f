/*
 * Reads bundled text resources into the catalogue's title and file-name lists and the theme
 * settings, and loads thumbnail images. Each text read goes through readStream, which maps every
 * byte through ByteChars, first transforming it when CharSource.key is nonzero. splitString then
 * keeps only lines that contain a dash. Titles are the part of a line before its last dash and
 * values the part after, with '^' standing for a literal dash, so the line "Poems^Songs -
 * poems.al" yields the title "Poems-Songs" and the value "poems.al".
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class XmlLoader {
	public static String[] readListLines(String name) {
		String[] lines = null;

		try {
			InputStream stream = Main.instance.getClass().getResourceAsStream("/xml/" + name);
			String text = readStream(stream);
			// Titles are the text before each line's last dash; readListValues returns the file
			// names after it, in the same order and count.
			lines = splitString(text, "\n", true);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lines;
	}

	public static String[] readListValues(String name) {
		String[] values = null;

		try {
			InputStream stream = Main.instance.getClass().getResourceAsStream("/xml/" + name);
			String text = readStream(stream);
			values = splitString(text, "\n", false);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return values;
	}

	public static Image[] loadImages(String[] paths) {
		int count = paths.length;
		Image[] images = new Image[count];
		// A blank 1x1 image stands in when "/res/default.png" cannot be read, and every path that
		// fails to load gets that same image, so the result matches paths in length and order.
		Image fallback = Image.createImage(1, 1);

		try {
			fallback = Image.createImage("/res/default.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < count; ++i) {
			try {
				images[i] = Image.createImage(paths[i]);
			} catch (IOException e) {
				images[i] = fallback;
			}
		}

		return images;
	}

	public static String readStream(InputStream stream) {
		StringBuffer buffer = new StringBuffer();

		try {
			int value;
			// Reading ends at the end of the stream; any exception stops it and the text read so
			// far is returned.
			while ((value = stream.read()) != -1) {
				// Decode the byte when a key is set
				if (CharSource.key != 0) {
					value = CharSource.scramble(value, CharSource.key * CharSource.key);
					value = value % 2 == 0 ? value + (CharSource.key - 3) : value - (CharSource.key - 1);
					value = CharSource.scramble(value, CharSource.key);
				}

				// Each byte, transformed or not, is turned into text by ByteChars.toText.
				buffer.append(ByteChars.toText((byte)value));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return buffer.toString();
	}

	// Splits text into lines; each line keeps the part before (or after) its last '-'. A line with no
	// '-', such as a blank one, is left out.
	private static String[] splitString(String text, String separator, boolean beforeDash) {
		Vector items = new Vector();
		StringBuffer buffer = new StringBuffer();
		char separatorChar = separator.charAt(0);
		int length = text.length();

		for (int i = 0; i < length; ++i) {
			char current;
			if ((current = text.charAt(i)) == separatorChar) {
				if (buffer.toString().lastIndexOf('-') >= 0) {
					String line = buffer.toString();
					String item;
					if (beforeDash) {
						item = line.substring(0, line.lastIndexOf('-'));
					} else {
						item = line.substring(line.lastIndexOf('-') + 1);
					}

					item = item.replace('^', '-');
					items.addElement(item.trim());
				}
				buffer = new StringBuffer();
			} else {
				buffer.append(current);
			}
		}

		// The last line may lack a trailing newline, so it is handled the same way after the loop.
		if (buffer.toString().lastIndexOf('-') >= 0) {
			String line = buffer.toString();
			String item;
			if (beforeDash) {
				item = line.substring(0, line.lastIndexOf('-'));
			} else {
				item = line.substring(line.lastIndexOf('-') + 1);
			}

			item = item.replace('^', '-');
			items.addElement(item.trim());
			buffer = new StringBuffer();
		}

		String[] result = new String[items.size()];
		items.copyInto(result);
		return result;
	}

	public static void loadSettings(String path) {
		// Settings are taken by position from the value part of the first eleven dashed lines:
		// title bar colour and its text colour, light and dark backgrounds, brightness, then the
		// text, highlight, normal item, selected item and header colours, and finally the labels
		// flag.
		try {
			InputStream stream = Main.instance.getClass().getResourceAsStream(path);
			String text = readStream(stream);
			String[] values = splitString(text, "\n", false);
			Ui.titleBarColor = parseColor(values[0]);
			Ui.titleBarTextColor = parseColor(values[1]);
			Ui.lightBgColor = parseColor(values[2]);
			Ui.darkBgColor = parseColor(values[3]);
			Ui.brightness = Integer.parseInt(values[4].trim().replace('^', '-'));
			Ui.textColor = parseColor(values[5]);
			Ui.highlightTextColor = parseColor(values[6]);
			Ui.normalItemColor = parseColor(values[7]);
			Ui.selectedItemColor = parseColor(values[8]);
			Ui.headerTextColor = parseColor(values[9]);
			// Labels stay on if the value contains "true" in any letter case.
			Ui.showLabels = values[10].trim().toLowerCase().indexOf("true") >= 0;
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static int parseColor(String value) {
		try {
			// Hex is tried first, so "ffffff" gives 16777215 and "123" gives 291; the decimal
			// parse runs only when the hex parse throws.
			return Integer.parseInt(value.trim(), 16);
		} catch (Exception e) {
			return Integer.parseInt(value.trim());
		}
	}
}
