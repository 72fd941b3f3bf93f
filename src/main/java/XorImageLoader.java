/*
 * Loads an image resource stored as a two-byte little-endian length followed by that many bytes,
 * each XORed with a fixed byte. It undoes the XOR in place, decodes the bytes as an image, and
 * returns null on any failure.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

public final class XorImageLoader {

  public final Image loadImage(String filename) {
    try {
      DataInputStream is = new DataInputStream(getClass().getResourceAsStream(
          filename));
      int l = is.read();
      // The low byte comes first, so bytes 0x10 then 0x02 give a length of 528.
      l |= is.read() << 8;
      byte[] data = new byte[l];
      is.readFully(data, 0, data.length);
      is.close();

      data = decrypt(data);
      return Image.createImage(data, 0, data.length);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  private static byte[] decrypt(byte[] mass) {
    int i, len = mass.length;
    for (i = 0; i < len; i++)
      mass[i] ^= 0x77;
    return mass;
  }

}
