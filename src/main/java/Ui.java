/*
 * Draws the shared screen chrome: a gradient title bar with a centred title, and a bottom strip
 * with a clock and two soft-key labels. Its public static colours, fonts and flags form a theme
 * that XmlLoader.loadSettings overwrites and canvases read while painting. The bar height is the
 * small system font's height plus two, and getBarHeight exposes it so pointer handlers can
 * hit-test the soft-key areas.
 */
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Ui {
	private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final int barHeight = smallFont.getHeight() + 2;
	private static int smallFontHeight = smallFont.getHeight();

	public static Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static int titleBarColor = -801005726;
	public static int titleBarTextColor = -797451622;
	public static int lightBgColor = 14481622;
	public static int darkBgColor = 7714444;
	public static int textColor = 16777215;
	public static int highlightTextColor = 16777215;
	public static int normalItemColor = 2712353;
	public static int selectedItemColor = 2631720;
	public static int headerTextColor = 16777215;
	public static int brightness = 180;
	public static boolean showLabels = true;
	private static boolean initialized = false;

	public static void drawTitleBar(final Graphics g, final String title, final String leftLabel, final String rightLabel) {
		// Width, and in drawBottomBar the height, come from the current clip, so callers set the
		// clip to the whole screen first.
		int width = g.getClipWidth();
		drawGradient(g, titleBarColor, titleBarTextColor, 0, 0, width, barHeight + 1);
		if (title != null) {
			g.setColor(textColor);
			g.setFont(smallFont);
			g.drawString(title, width / 2, 2, Graphics.HCENTER | Graphics.TOP);
		}

		drawBottomBar(g, leftLabel, rightLabel, g.getClipWidth(), g.getClipHeight());
	}

	private static void drawBottomBar(Graphics g, String leftLabel, String rightLabel, int width, int height) {
		// With height 320 and a 15-pixel font (barHeight 17), barTop is 304 and the labels start
		// at (304 + 321 - 15) / 2 = 305.
		int barTop = height - barHeight + 1;
		int labelY = (barTop + height + 1 - smallFontHeight) / 2;
		Calendar calendar = Calendar.getInstance();
		// Both are padded to two digits, so 9:05 shows as "09:05".
		String hours = calendar.get(Calendar.HOUR_OF_DAY) + "";
		String minutes = calendar.get(Calendar.MINUTE) + "";
		if (hours.length() == 1) {
			hours = "0" + hours;
		}

		if (minutes.length() == 1) {
			minutes = "0" + minutes;
		}

		// The clock strip uses the channels of titleBarTextColor and is two pixels shorter than
		// barHeight, lying along the bottom edge.
		int red = ImageUtils.getChannel(titleBarTextColor, 'r');
		int green = ImageUtils.getChannel(titleBarTextColor, 'g');
		int blue = ImageUtils.getChannel(titleBarTextColor, 'b');
		int clockBarHeight = barHeight - 2;
		g.setColor(red, green, blue);
		g.fillRect(0, height - clockBarHeight + 1, width, clockBarHeight);
		String time = hours + ":" + minutes;
		int halfTimeWidth = smallFont.stringWidth(time) / 2;
		g.setFont(smallFont);
		g.setColor(highlightTextColor);
		// The clock is left-anchored half its width left of the centre, which centres it.
		g.drawString(time, width / 2 - halfTimeWidth, height, Graphics.BOTTOM | Graphics.LEFT);
		g.setColor(textColor);
		g.setFont(smallFont);
		if (leftLabel != null) {
			g.drawString(leftLabel, 2, labelY, Graphics.TOP | Graphics.LEFT);
		}

		if (rightLabel != null) {
			g.drawString(rightLabel, width - 2, labelY, Graphics.TOP | Graphics.RIGHT);
		}

	}

	// x and y are not used; the bands always start at the left edge and the top.
	public static void drawGradient(Graphics g, int fromColor, int toColor, int x, int y, int width, int height) {
		// Only the low 24 bits are used, so any alpha byte in the colours is ignored.
		int fromRed = fromColor >> 16 & 255;
		int fromGreen = fromColor >> 8 & 255;
		int fromBlue = fromColor & 255;
		int toRed = toColor >> 16 & 255;
		int toGreen = toColor >> 8 & 255;
		int toBlue = toColor & 255;
		// About one band per three pixels, at least 8. Bands are painted from bottom to top; band
		// 0 gets fromColor and the last band gets toColor, in linear steps. For height 18, steps
		// becomes 8 and the band tops fall at 0, 2, 4, 6, 9, 11, 13, 15.
		int steps = height / 3;
		if (steps < 0) {
			steps = -steps;
		}

		if (steps < 8) {
			steps = 8;
		}

		for (int step = steps - 1; step >= 0; --step) {
			int top = step * height / steps;
			int bottom = (step + 1) * height / steps;
			// When height is smaller than steps some bands have no rows and are skipped.
			if (top != bottom) {
				g.setColor(step * (toRed - fromRed) / (steps - 1) + fromRed, step * (toGreen - fromGreen) / (steps - 1) + fromGreen,
						step * (toBlue - fromBlue) / (steps - 1) + fromBlue);
				g.fillRect(0, top, width, bottom - top);
			}
		}
	}

	public static int getBarHeight() {
		return barHeight;
	}
}
