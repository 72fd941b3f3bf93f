import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Full-screen text reader. The constructor starts a worker thread that keeps polling for held
 * scroll keys and auto-scroll until running is cleared. The visible page is kept as lineCount
 * strings plus lineCount + 1 byte offsets into the book. The worker's scroll steps and the key and
 * pointer handlers hold this canvas's lock, so the two threads change the page in turn.
 */
public final class ReaderCanvas extends Canvas
        implements Runnable {

    /**
     * The screen from which we have came. This value is used to go back from book.
     */
    private Displayable previousScreen;

    /**
     * Low-level binary reader.
     */
    private ByteArrayDataInputStream reader = null;
    /**
     * Character-level parser.
     */
    private CharSource charSource = null;

    /**
     * Current text encoding.
     */
    private String encoding = null;

    /**
     * Book offset in bytes of the top line of the page.
     */
    private int topOffset;
    /**
     * Book offset in bytes of the bottom line of the page.
     */
    private int bottomOffset;
    /**
     * Font display mode, see changeFont().
     */
    private int fontMode = 1;
    /**
     * Last known Y position of pointerDragged event.
     */
    private int pointerY;
    /**
     * Pixel offset of the text, used for smooth scrolling.
     */
    private int scrollPixels;
    /**
     * Indicates whether we are in "auto-scroll" mode.
     */
    private boolean autoScroll;
    /**
     * Scroll delay in auto-scroll mode.
     */
    private int scrollSpeed;
    /**
     * Hyper-link URL found last in the text.
     */
    private String linkUrl;
    /**
     * Text of hyper-link associated with linkUrl.
     */
    private String linkText;
    /**
     * Set this to false in order to correctly dispose this canvas.
     */
    private boolean running = true;
    /**
     * Indicates whether the "up" button is being held now.
     */
    private boolean scrollDownHeld;
    /**
     * Indicates whether the "down" button is being held now.
     */
    private boolean scrollUpHeld;
    /**
     * Mnemonic book description used to identify book in the bookmark list.
     */
    private String source;
    /**
     * Number of lines in "lines" array and the number of text lines visible on the screen.
     */
    private int lineCount;
    /**
     * Measured once in the constructor. Every layout and paint uses these cached values.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Current font. We have 6 kinds: small, medium and large, each plain or bold.
     */
    private Font font;
    /**
     * Current line height in pixels.
     */
    private int lineHeight;
    /**
     * Cache of character widths for the current font.
     */
    private FontMetricsCache charWidths;
    /**
     * Text lines currently shown on the screen.
     */
    private String[] lines;
    /**
     * Start offset of each line in the book; the last entry is the end of the last line.
     */
    private int[] lineOffsets;
    /**
     * Support word wrapping.
     */
    private boolean wrapWords = true;
    /**
     * Indicates the necessity to re-layout text on screen, e.g. after the font was changed.
     */
    private boolean needsLayout;
    /**
     * Height of top and bottom bar areas.
     */
    private int topMargin, bottomMargin;
    /**
     * Color of the scroll bar.
     */
    private int scrollbarColor = 128;
    /**
     * Number of font modes supported by this MIDlet.
     */
    private int fontModeCount = 6;
    /**
     * Flag showing whether we can show images inside book.
     */
    private boolean showImages = true;
    /**
     * Runs run(). It is started at the end of the constructor and stops once closeBook() clears
     * running.
     */
    private Thread worker;
    /**
     * A colour token in the text changes this field. The new colour stays for the following words,
     * later lines and later paints until another token changes it.
     */
    private int textColor = Ui.headerTextColor;

    public ReaderCanvas() {
        this.setFullScreenMode(true);
        this.canvasWidth = getWidth();
        this.canvasHeight = getHeight();
        this.worker = new Thread(this);
        this.scrollSpeed = 2;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.lineHeight = this.font.getHeight();
        this.charWidths = FontMetricsCache.getInstance(this.font);
        // One line slot is font height + 1 pixels, matching the spacing in paint(). Example:
        // height 320, bar height 20, font height 15 gives (320 - 40) / 16 - 1 = 16 lines.
        this.lineCount = (this.canvasHeight - 2 * Ui.getBarHeight()) /
                (this.font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        // One extra slot holds the offset just past the last visible line.
        lineOffsets = new int[lineCount + 1];
        reader = null;
        charSource = null;
        needsLayout = true;
        // needsLayout was set just above, so this call does the initial layout. The reader is
        // still null, so no text is read.
        relayout(false);
        worker.start();
    }

    /**
     * Does nothing unless needsLayout is set. Callers must set it first, as changeFont() does.
     */
    private void relayout(boolean changeFold) {
        if (needsLayout) {
            needsLayout = false;
            if (!needsLayout) {
                topMargin = Ui.getBarHeight();
                bottomMargin = Ui.getBarHeight();
            } else {
                topMargin = bottomMargin = 0;
            }
            lineCount = (canvasHeight - 2 * Ui.getBarHeight()) / (font.getHeight() + 1) - 1;
            lines = new String[lineCount];
            lineOffsets = new int[lineCount + 1];
            if (reader != null) {
                try {
                    // Re-reads the page from the top line, so the top of the page stays put after
                    // the font or line count changes.
                    reader.setPosition(topOffset);
                    fillLines(wrapWords);
                } catch (Exception ex) {
                }
            }
            repaint();
        }
    }

    /**
     * Resets the page, wraps the stream and picks an encoding when none is given. It then reads
     * the page at topOffset and shows this canvas. Returns false on any exception.
     */
    private boolean openStream(InputStream inStream, String newEncoding, boolean restart) {
        for (int i = 0; i < lineCount; ++i) {
            lineOffsets[i] = 0;
            lines[i] = null;
        }
        lineOffsets[lineCount] = 0;
        if (reader != null) {
            reader = null;
        }

        try {
            // The buffered reader's first bytes are inspected below for the byte order mark.
            reader = new ByteArrayDataInputStream(2048, inStream);
            if (newEncoding == null) {    // encoding not selected via menu
                encoding = "windows-1251";
                // Bytes are signed in Java, so -17, -69, -65 are 0xEF, 0xBB, 0xBF.
                if (-17 == reader.buffer[0]
                        && -69 == reader.buffer[1]
                        && -65 == reader.buffer[2]) {   // UTF-8 byte order mark
                    encoding = "UTF-8";
                } else if (containsCyrillic() | source.endsWith("class")) { // UTF-8?
                    encoding = "UTF-8";
                }
                newEncoding = encoding;
            }
            encoding = newEncoding;
            charSource = new CharSource(reader, newEncoding);
            // A negative start offset is clamped to the beginning of the book.
            if (topOffset < 0) {
                topOffset = 0;
            }
            // containsCyrillic() leaves the position at 0, so the start offset must be applied
            // again here.
            reader.setPosition(topOffset);
            // With no stream there is nothing to read, so the page stays empty.
            if (inStream != null) {
                fillLines(wrapWords);
                repaint();
            }
            Main.instance.display.setCurrent(this);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns true if the UTF-8 bytes of any one listed vowel occur anywhere in the book. It
     * returns false for an empty book.
     */
    private boolean containsCyrillic() {  // Looks for UTF-8 encoded Cyrillic vowels.
        int code = 0;
        if (reader.available() <= 0) {
            return false;
        }
        String cyrillic = "АЕИЙОУЭЮЯаеийоуэюя";
        for (int i = 0; i < cyrillic.length(); i++) {
            try {
                if (reader.seekBytes(ByteChars.encode("" + cyrillic.charAt(i), "UTF-8"))) {
                    code++;
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
            // The search moves the read position, so it is rewound before each vowel and is left
            // at 0 afterwards.
            reader.position = 0;
        }
        if (code != 0) {
            return true;
        }
        return false;
    }

    /**
     * Loads on a separate thread. When loading succeeds, openStream() makes this canvas current.
     */
    public final void loadBook(String path, Displayable previous, String title) {
        previousScreen = previous;
        linkUrl = "";
        linkText = "";
        source = title;
        (new Thread(new PageLoader(this, path))).start();
    }

    /**
     * Saves the bookmark, closes the book and returns to the previous screen or to the menu.
     */
    private void closeBook() {
        // Signal other threads that we want to shut down.
        this.running = false;
        // The bookmark is saved before the reader is closed and the screen changes.
        CharSource.sourceKind = 7;
        BookmarkStore.saveBookmark(this.source, this.topOffset, this.bottomOffset, this.fontMode);
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            reader = null;
        }
        if (previousScreen != null) {
            Main.instance.display.setCurrent(previousScreen);
            previousScreen = null;
        } else {
            Main.instance.display.setCurrent(new CatalogueCanvas());
        }
    }

    /**
     * Read a line of text at current position and advance read position. Words are wrapped and hyper link definitions are hidden and
     * stored in linkUrl and linkText.
     *
     * @param allowWordWrap true to wrap words.
     * @return line of text or null if there is nothing to read or if reader == null.
     */
    private String readLineForward(boolean allowWordWrap) {
        String textLine = "";

        // Keep a small margin at the right edge.
        final int pixelWidth = canvasWidth - 7;
        boolean foundSpace = false;
        int spacePosition = -1;
        int toSubtract = 0;
        int breakPosition = 0;
        int nCharWidth = 0;
        try {
            if ((reader != null) && (reader.available() > 0)) {
                char currentChar;
                do {
                    currentChar = charSource.nextChar();
                    if (currentChar == 'h') {
                        int afterH = reader.getPosition();
                        int linkLen = 0;
                        String linkStr = "h";
                        for (int i = 0; i < "http://".length() - 1; ++i) {
                            char linkChar = charSource.nextChar();
                            linkStr += linkChar;
                        }
                        if (linkStr.equals("http://")) {
                            // The address and the text each end at a space, a '\n' or the end of
                            // the data; a '\n' is given back, so that it ends the line.
                            char linkChar;
                            while ((linkChar = charSource.nextChar()) != '\n' && linkChar != (char) 0xffff) {
                                linkStr += linkChar;
                                if (linkChar == ' ') {
                                    break;
                                }
                            }
                            linkUrl = linkStr.replace('^', '-').substring(7).trim();
                            linkStr = "";
                            while (linkChar != '\n' && (linkChar = charSource.nextChar()) != '\n' && linkChar != (char) 0xffff) {
                                linkStr += linkChar;
                                if (linkChar == ' ') {
                                    break;
                                }
                            }
                            if (linkChar == '\n') {
                                reader.setPosition(reader.getPosition() - 1);
                            }
                            // Underscores in the link text become spaces.
                            linkText = linkStr.replace('_', ' ');
                            // In a do-while, continue jumps to the width test. The link adds no
                            // width to the line.
                            continue;
                        }
                        // Not a link: the characters after the 'h' are read again one by one.
                        reader.setPosition(afterH);
                    }
                    // 0xffff marks the end of input here. Neither it nor '\r' is added to the
                    // line.
                    if (currentChar != (char) 0xffff && currentChar != '\r') {
                        textLine += currentChar;
                        nCharWidth += charWidths.charWidth(currentChar);
                    }
                    if (currentChar == (char) 0xffff || currentChar == '\n') {
                        allowWordWrap = false;
                        break;
                    }
                    if (currentChar == ' ') {
                        foundSpace = true;
                        // spacePosition counts the characters after the last space, which are
                        // removed when the line wraps.
                        spacePosition = 0;
                    } else if (foundSpace) {
                        spacePosition += 1;
                    }
                } while (nCharWidth < pixelWidth);
                // Example: the line "hello wor" overflows. The space sets 0, then w, o, r give 3,
                // so "wor" is removed and read again on the next line.
                if (allowWordWrap && foundSpace) {
                    toSubtract = spacePosition;
                } else if ((nCharWidth > pixelWidth) && (currentChar != ' ')) {
                    toSubtract = 1;
                }
                if (toSubtract > 0) {
                    breakPosition = toSubtract;
                    textLine = textLine.substring(0, textLine.length() - breakPosition);
                    // Single-byte encodings map one character to one byte, so moving back by bytes
                    // works. UTF-8 characters vary in length, so it steps back one character at a
                    // time.
                    if (encoding.compareTo("UTF-8") != 0) {
                        reader.setPosition(reader.getPosition() - breakPosition);
                    } else {
                        for (int i = 0; i < breakPosition; ++i) {
                            charSource.previousChar();
                        }
                    }
                }
                return textLine;
            }
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Read a line of text ending at current position and move back read position.
     *
     * @return line of text or null if we are on the first line already or if reader == null.
     */
    private String readLineBackward(boolean allowWordWrap) {
        // The line is built from right to left. The '\n' ending the previous line is met first and
        // is kept, which is why paint() turns '\n' into a space.
        String textLine = "";
        final int pixelWidth = canvasWidth - 7;
        boolean foundSpace = false;
        int spacePosition = -1;
        int toSubtract = 0;
        int breakPosition = 0;
        int nCharWidth = 0;
        try {
            if ((reader != null) && (reader.getPosition() > 0)) {
                char currentChar;
                do {
                    currentChar = charSource.previousChar();
                    if (currentChar != (char) 0xffff && currentChar != '\r') {
                        textLine = currentChar + textLine;
                        nCharWidth += charWidths.charWidth(currentChar);
                    }
                    // A '\n' stops the scan only once the line has other content, so the newline
                    // just before the start position does not end the line at once.
                    if (currentChar == (char) 0xffff || currentChar == '\n' && textLine.length() > 1) {
                        allowWordWrap = false;
                        break;
                    }
                    if (currentChar == ' ') {
                        foundSpace = true;
                        // Starting at 1 means the space itself is also cut when wrapping. Example:
                        // "lo wor" read backwards gives r, o, w, then space = 1, o = 2, l = 3, so
                        // "lo " is cut and "wor" remains.
                        spacePosition = 1;
                    } else if (currentChar == '\n') {
                        foundSpace = true;
                        spacePosition = 0;
                    } else if (foundSpace) {
                        spacePosition++;
                    }
                } while (nCharWidth < pixelWidth);
                // Requiring a longer line than the cut stops a wrap from emptying the whole line.
                if (allowWordWrap && foundSpace && textLine.length() > spacePosition) {
                    toSubtract = spacePosition;
                } else if ((nCharWidth > pixelWidth) && (currentChar != ' ')
                        || currentChar == '\n' && textLine.length() > 1) {
                    // This drops the leading '\n' of the line before, so the position ends at the
                    // line's first character.
                    toSubtract = 1;
                }
                if (toSubtract > 0) {
                    breakPosition = toSubtract;
                    textLine = textLine.substring(breakPosition, textLine.length());
                    if (encoding.compareTo("UTF-8") != 0) {
                        // Moves forward again over the cut characters, by bytes or by characters,
                        // for the same reason as in readLineForward.
                        reader.setPosition(reader.getPosition() + breakPosition);
                    } else {
                        for (int i = 0; i < breakPosition; ++i) {
                            charSource.nextChar();
                        }
                    }
                }
                return textLine;
            }
            return null;
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Read the lines starting at current reader position into the lines[] array.
     */
    private void fillLines(boolean allowWordWrap) {
        try {
            for (int i = 0; i < lineCount; ++i) {
                // Each offset is taken before the line is read, so lineOffsets[i] is where
                // lines[i] starts.
                lineOffsets[i] = reader.getPosition();
                lines[i] = readLineForward(allowWordWrap);
            }
            // The reader is left at the bottom offset. pageDown() and scrollUpLine() rely on this
            // and continue reading from there.
            lineOffsets[lineCount] = reader.getPosition();
            topOffset = lineOffsets[0];
            bottomOffset = lineOffsets[lineCount];
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Move the text towards the beginning of the book by a few pixels, prepending a line once a whole line has scrolled.
     */
    private synchronized void scrollDownLine() {
        // Moves 5 pixels per call and shifts by a line only after a full font height. Example:
        // font height 15 needs 3 calls per line.
        if (topOffset > 0) {
            scrollPixels += 5;
        }
        if (scrollPixels < font.getHeight()) {
            return;
        }
        if (scrollPixels >= font.getHeight()) {
            scrollPixels = 0;
        }
        try {
            if (topOffset > 0) {  // Do not scroll too far.
                reader.setPosition(topOffset);
                // The old last line drops off, so the bottom moves up to the start of the previous
                // last line.
                lineOffsets[lineCount] = lineOffsets[lineCount - 1];
                bottomOffset = lineOffsets[lineCount];
                for (int i = lineCount - 1; i > 0; --i) {
                    lines[i] = lines[i - 1];
                    lineOffsets[i] = lineOffsets[i - 1];
                }
                lines[0] = readLineBackward(wrapWords);
                lineOffsets[0] = reader.getPosition();
                topOffset = lineOffsets[0];
                // Restore position to the bottom window line.
                reader.setPosition(bottomOffset);
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Move the text towards the end of the book by a few pixels, appending a line once a whole line has scrolled.
     */
    private synchronized void scrollUpLine() {
        // Counts down from the font height. A new line is appended when the count reaches zero.
        if (bottomOffset < reader.getLength()) {
            scrollPixels -= 5;
        }
        if (scrollPixels > 0) {
            return;
        }
        if (scrollPixels <= 0) {
            scrollPixels = font.getHeight();
        }
        try {
            if (bottomOffset < reader.getLength()) {  // Do not scroll beyond EOF.
                topOffset = lineOffsets[1];
                for (int i = 0; i < lineCount - 1; ++i) {
                    lines[i] = lines[i + 1];
                    lineOffsets[i] = lineOffsets[i + 1];
                }
                lineOffsets[lineCount - 1] = lineOffsets[lineCount];
                // Reads from the current position, which must equal bottomOffset.
                lines[lineCount - 1] = readLineForward(wrapWords);
                lineOffsets[lineCount] = reader.getPosition();
                bottomOffset = lineOffsets[lineCount];
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Show the previous page.
     */
    private void pageUp() {
        try {
            reader.setPosition(topOffset);
            for (int i = 0; i < lineCount; ++i) {
                // Steps back without wrapping, so one step can cover several wrapped lines, and
                // the new page may not end exactly at the old top.
                readLineBackward(false);
            }
            fillLines(wrapWords);
        } catch (Exception ex) {
        }
    }

    /**
     * Show the next page except if we are at EOF.
     */
    private void pageDown() {
        try {
            // Relies on the reader already being at bottomOffset, as fillLines() leaves it.
            if (bottomOffset < reader.getLength()) {
                fillLines(wrapWords);
            }
        } catch (Exception ex) {
        }
    }

    protected final void paint(Graphics graphics) {
        graphics.drawImage(BookmarkStore.background, canvasWidth / 2, (canvasHeight / 2), Graphics.HCENTER | Graphics.VCENTER);
        graphics.setColor(Ui.headerTextColor);
        graphics.setFont(font);


        // Each line is split into space-separated words. "img" words draw an image, "#" words set
        // the colour, and other words are drawn in sequence.
        for (int i = 0; i < lineCount; ++i) {
            if ((lines[i] != null)) {
                try {
                    String line = lines[i];
                    final int y = topMargin + 2 + scrollPixels + i * (1 + lineHeight);
                    int x = 0;
                    String[] words = split(line, ' ');
                    for (int n = 0; n < words.length; n++) {
                        String word = words[n].toLowerCase();
                        if (word.startsWith("img")) {
                            if ((showImages)) {
                                final Image image = loadImage(word.substring(3).trim());
                                graphics.drawImage(image, canvasWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
                                graphics.drawRect((canvasWidth / 2) - (image.getWidth() / 2), y, image.getWidth(), image.getHeight());
                            }
                        } else if (word.startsWith("#")) {   // Change the text color: a color name or #rrggbb.
                            String spec = word.substring(1).toLowerCase();
                            // Accepts a colour name, "0" for black, or six hex digits. Anything
                            // else gives the header colour. Bad hex throws, and the catch below
                            // then draws the line in plain form.
                            textColor = spec.equals("yellow") ? rgb(255, 255, 0)
                                    : spec.equals("pink") ? rgb(255, 192, 203)
                                    : spec.equals("orange") ? rgb(255, 165, 0)
                                    : spec.equals("gold") ? rgb(255, 215, 0)
                                    : spec.equals("lime") ? rgb(0, 255, 0)
                                    : spec.equals("red") ? rgb(255, 0, 0)
                                    : spec.equals("green") ? rgb(0, 128, 0)
                                    : spec.equals("blue") ? rgb(0, 0, 255)
                                    : spec.equals("black") ? rgb(0, 0, 0)
                                    : spec.equals("white") ? rgb(255, 255, 255)
                                    : spec.equals("purple") ? rgb(128, 0, 128)
                                    : spec.equals("maroon") ? rgb(128, 0, 0)
                                    : spec.equals("0") ? 0
                                    : spec.length() == 6 ? Integer.parseInt(spec, 16)
                                    : Ui.headerTextColor;
                        } else {    // Render regular word
                            int wordWidth = font.stringWidth(words[n] + " ");
                            graphics.setColor(textColor);
                            graphics.drawString(words[n].replace('\n', ' '), x + 2, y, Graphics.LEFT | Graphics.TOP);
                            x += wordWidth;
                        }
                    }

                } catch (Exception e) {
                    graphics.drawString(lines[i], 2, topMargin + scrollPixels + 2 + i * (1 + lineHeight),
                            Graphics.LEFT | Graphics.TOP);
                    continue;
                }
            }
        }


        // Draw the scroll bar indicating current position.
        graphics.setColor(scrollbarColor);
        // Scroll bar height. Example: y = 200, topOffset 500 of 1000 bytes puts the bar start at
        // topMargin + 100.
        final int y = canvasHeight - topMargin - bottomMargin;
        int col = 0;
        int start = 0;
        int finish = 0;
        try {
            // A zero-length book throws here, and the catch then skips the bar.
            start = topMargin + y * topOffset / reader.getLength();
            finish = topMargin + y * bottomOffset / reader.getLength();
            if (finish > canvasHeight - bottomMargin) {
                finish = canvasHeight - bottomMargin;
            }
            graphics.drawLine(canvasWidth - 1, start, canvasWidth - 1, finish);
        } catch (Exception ex1) {
        }
        if (this.autoScroll) {
            Ui.drawTitleBar(graphics, this.source + " " + Integer.toString(scrollSpeed), this.linkText, "Назад");
        } else {
            Ui.drawTitleBar(graphics, this.source, this.linkText, "Назад");
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        // Game actions are checked first. The raw key codes below are then checked for the same
        // press.
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                scrollDownHeld = true;
                break;

            case Canvas.DOWN:
                scrollUpHeld = true;
                break;

            case Canvas.LEFT:
                if (autoScroll) {
                    // Speed stays in 0..25. It scales the auto-scroll sleep, so a higher value
                    // means slower scrolling.
                    if (scrollSpeed > 0) {
                        scrollSpeed--;
                    }
                } else {
                    pageUp();
                }
                break;

            case Canvas.RIGHT:
                if (autoScroll) {
                    if (scrollSpeed < 25) {
                        scrollSpeed++;
                    }
                } else {
                    pageDown();
                }
                break;


            case Canvas.FIRE:
                // Falls through to default, which only breaks.
                autoScroll = !autoScroll;

            default:
                break;
        }

        if (keyCode == '1') {  // Beginning of book.
            reader.position = 0;
            topOffset = 0;
            fillLines(wrapWords);
        } else if (keyCode == '3') {
            fontMode++;
            // Font modes cycle through 1..fontModeCount in both directions.
            if (fontMode > fontModeCount) {
                fontMode = 1;
            }
            changeFont();
        } else if (keyCode == '9') {
            fontMode--;
            if (fontMode <= 0) {
                fontMode = fontModeCount;
            }
            changeFont();
        } else if (keyCode == KEY_NUM7) {   // 7 - scroll to end of book.
            reader.position = reader.totalLength - 3;
            fillLines(wrapWords);

        } else if (keyCode == KEY_NUM0) {  // Restore bookmark.
            int bookmark[];
            // A first element of -666 means there is nothing to restore. In that case needsLayout
            // is not set and relayout() does nothing.
            if ((bookmark = BookmarkStore.getBookmark(source))[0] != -666) {
                topOffset = bookmark[0];
                bottomOffset = bookmark[1];
                fontMode = bookmark[2];
                changeFont();
            }
            relayout(false);
            repaint();
        } else if (keyCode == KeyCodes.OPEN_LINK_KEY) {  // Open a web-link.
            openLink();

        } else if (keyCode == KeyCodes.BACK_KEY) {
            closeBook();
        } else if (keyCode == KeyCodes.CLOSE_KEY) {
            closeBook();
        } else if (keyCode == '*') {
            showImages = !showImages;

        }
        repaint();

    }

    private void openLink() {
        // An empty linkUrl means no link has been seen yet.
        if (!"".equals(linkUrl)) {
            try {
                Main.instance.platformRequest("http://" + linkUrl);
            } catch (ConnectionNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    protected final synchronized void pointerPressed(int x, int y) {
        pointerY = y; // Remember it for later pointerDragged calls.
        int barHeight = Ui.getBarHeight();
        // Hit areas in the bottom bar are two bar heights wide: the bottom-left area opens the
        // link and the bottom-right area closes the book.
        if ((x < barHeight * 2) && (y > canvasHeight - barHeight)) {
            openLink();
        } else if ((x > canvasWidth - barHeight * 2) && (y > canvasHeight - barHeight)) {
            closeBook();
        }
    }

    protected final void pointerDragged(int x, int y) {
        // Each 2 pixels of drag gives one 5-pixel scroll step. pointerY ends near y for the next
        // event.
        if (pointerY > y) {
            while (pointerY > y) {
                pointerY -= 2;
                scrollUpLine();
            }
        } else {
            for (; pointerY < y; pointerY += 2) {
                scrollDownLine();
            }
        }
        repaint();
    }

    /**
     * Implementation of scrolling down and auto-scrolling done in this separate thread because otherwise keypress processing would be
     * slowed.
     */
    public final void run() {
        // Polls every 20 ms. In auto-scroll it waits another 20 * scrollSpeed ms. Example: speed 2
        // gives about 60 ms per 5-pixel step.
        while (this.running) {
            if (scrollDownHeld) {
                scrollDownLine();
                repaint();
            }
            if (scrollUpHeld) {
                scrollUpLine();
                repaint();
            }
            if (autoScroll) {
                try {
                    Thread.sleep(20 * scrollSpeed);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                scrollUpLine();
                repaint();
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }  // End of Runnable.run() of Scrolling Thread.

    protected final void keyReleased(int keyCode) {
        int code = getGameAction(keyCode);
        if (code == Canvas.UP) {
            scrollDownHeld = false;
        } else if (code == Canvas.DOWN) {
            scrollUpHeld = false;
        }
        repaint();
    }

    protected final synchronized void keyRepeated(int keyCode) {
        int code = getGameAction(keyCode);
        if (code == Canvas.RIGHT) {
            pageDown();
        } else if (code == Canvas.LEFT) {
            pageUp();
        }
    }

    /**
     * Loads an image resource, falling back to a 1x1 image if loading fails.
     */
    private static Image loadImage(final String fileName) {
        // This 1x1 image is returned only when loading throws IOException.
        Image image = Image.createImage(1, 1);
        try {
            image = Image.createImage(fileName);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return image;
    }

    /**
     * Shortcut method to convert a color to integer.
     */
    private static int rgb(int red, int green, int blue) {
        // Packs components as 0xRRGGBB. Example: rgb(255, 165, 0) = 0xFFA500. Components are
        // expected in 0..255.
        return (red << 16) | (green << 8) | blue;
    }

    /**
     * Splits a string into the non-empty tokens separated by the given character.
     */
    private static String[] split(String s, char divider) {
        // Repeated dividers give no empty tokens. An empty string gives a zero-length array.
        Vector vector = new Vector();
        final int stop = s.length();
        String token = "";
        for (int i = 0; i < stop; i++) {
            char ch;
            if ((ch = s.charAt(i)) == divider) {
                if (token.length() > 0) {
                    vector.addElement(token);
                    token = "";
                }
            } else {
                token = token + String.valueOf(ch);
            }
        }
        if (token.length() > 0) {
            vector.addElement(token);
        }
        String[] a = new String[vector.size()];
        vector.copyInto(a);
        return a;
    }

    /**
     * Applies the font of the current font mode and re-layouts the text.
     */
    private void changeFont() {
        switch (fontMode) {
            case 1:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                break;
            case 2:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                break;
            case 3:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
                break;
            case 4:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                break;
            case 5:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                break;
            case 6:
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                break;
            // Unknown modes keep the current font. Everything below is still recomputed.
            default:
                break;
        }
        lineHeight = font.getHeight();

        charWidths = FontMetricsCache.getInstance(font);
        // Same formula as the constructor. The new arrays are empty until relayout() refills them.
        lineCount = (canvasHeight - 2 * Ui.getBarHeight()) / (font.getHeight() + 1) - 1;
        lines = new String[lineCount];
        lineOffsets = new int[lineCount + 1];
        needsLayout = true;
        relayout(false);
    }

    static boolean startLoad(ReaderCanvas reader, InputStream stream,
                             String path, boolean isInternal) {
        // Always passes a null encoding, so openStream() detects it. path and isInternal are not
        // used.
        return reader.openStream(stream, null, false);
    }
}
