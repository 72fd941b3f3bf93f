/*
 * Pixel-level helpers that work on Image ARGB arrays: a brightness shift by Ui.brightness,
 * nearest-neighbour scaling, channel extraction and gray conversion. The two image methods read
 * the whole image with getRGB and return a new RGB image with alpha processing on.
 */
import javax.microedition.lcdui.Image;

public final class ImageUtils {

  /**
   * Adds Ui.brightness to R, G and B, clamps each to 0..255 and keeps alpha. For example, red
   * 250 with +10 gives 255.
   */
  public static Image adjustBrightness(Image image) {
    int aRGB[] = new int[image.getWidth() * image.getHeight()];
    image.getRGB(aRGB, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    for (int i = 0; i < aRGB.length; i++) {
      int a = aRGB[i] >>> 24;
      int r = (aRGB[i] >> 16) & 0x0ff;
      int g = (aRGB[i] >> 8) & 0x0ff;
      int b = aRGB[i] & 0x0ff;

      r += Ui.brightness;
      r = r > 255 ? 255 : r;
      r = r < 0 ? 0 : r;

      g += Ui.brightness;
      g = g > 255 ? 255 : g;
      g = g < 0 ? 0 : g;

      b += Ui.brightness;
      b = b > 255 ? 255 : b;
      b = b < 0 ? 0 : b;
      aRGB[i] = (a << 24) | (r << 16) | (g << 8) | b;
    }
    return Image.createRGBImage(aRGB, image.getWidth(), image.getHeight(), true);
  }

  public static Image scaleImage(Image image, int newWidth, int newHeight) {
    // The requested sizes are made positive and one pixel larger, so scaling to 120 by 128 yields
    // a 121 by 129 image.
    newWidth = Math.abs(newWidth) + 1;
    newHeight = Math.abs(newHeight) + 1;
    int[] aRGB = new int[image.getWidth() * image.getHeight()];
    image.getRGB(aRGB, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    final int w = image.getWidth(), h = image.getHeight();

    int[] rgbScaledImage = new int[newWidth * newHeight];
    for (int y = 0; y < newHeight; y++) {
      // Each output pixel copies the source pixel at the proportional position, rounded down. With
      // w 240 and newWidth 121, x 120 reads source column 238.
      int snapy = (y * h) / newHeight;
      for (int x = 0; x < newWidth; x++) {
        rgbScaledImage[x + y * newWidth] = aRGB[(snapy * w) + (x * w) / newWidth];
      }
    }
    return Image.createRGBImage(rgbScaledImage, newWidth, newHeight, true);
  }

  public static int getChannel(int rgb, char ch) {
    if (ch == 'a') {
      return (rgb >>> 24);
    } else if (ch == 'r') {
      return ((rgb >> 16) & 0x0ff);
    } else if (ch == 'g') {
      return ((rgb >> 8) & 0x0ff);
    } else if (ch == 'b') {
      return (rgb & 0x0ff);
    }
    // Any other channel letter returns the packed value unchanged.
    return rgb;
  }

  /**
   * Averages R, G and B with integer division and drops alpha. For example, 0xFF3060 gives
   * intensity 133 and returns 0x858585.
   */
  public static int toGray(int rgb) {
    // find the color intensity
    int intensity = (((rgb >> 16) & 0xff) + ((rgb >> 8) & 0xff) + (rgb & 0xff)) / 3;
    // plug intensity back in
    return (intensity << 16) | (intensity << 8) | intensity;
  }
}
