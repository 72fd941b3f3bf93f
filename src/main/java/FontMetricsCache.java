/*
 * Caches per-character widths of a Font, with one instance per distinct Font. Fonts are matched
 * with equals in two parallel vectors that share an index. charWidth uses the char's high byte to
 * pick a 256-entry row, allocated on first use, and the low byte to pick a slot in it. A slot
 * holding -1 has not been measured yet.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class FontMetricsCache {

  private static Vector cachedInstances = new Vector(), cachedFonts = new Vector();
  private Font          font;
  private byte[][]      widthTable;

  public static FontMetricsCache getInstance(Font f) {
    for (int i = 0; i < cachedInstances.size(); i++) {
      if (cachedFonts.elementAt(i).equals(f))
        return (FontMetricsCache) cachedInstances.elementAt(i);
    }
    cachedFonts.addElement(f);
    cachedInstances.addElement(new FontMetricsCache(f));
    return (FontMetricsCache) cachedInstances.elementAt(cachedInstances
        .size() - 1);
  }

  private FontMetricsCache(Font f) {
    font = f;
    widthTable = new byte[256][];
    for (int i = 0; i < 256; i++)
      widthTable[i] = null;
  }

  public final int charWidth(char c) {
    // For example, U+0416 gives row 4 and column 22.
    int rowChar = (c >> 8) & 255, colChar = c & 255;
    if (widthTable[rowChar] == null) {
      widthTable[rowChar] = new byte[256];
      for (int i = 0; i < 256; i++)
        widthTable[rowChar][i] = -1;
    }
    if (widthTable[rowChar][colChar] == -1) {
      widthTable[rowChar][colChar] = (byte) font.charWidth(c);
    }

    return widthTable[rowChar][colChar];
  }

}
