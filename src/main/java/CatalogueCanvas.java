/*
 * Shows a catalogue as a grid of three thumbnail cells per row, with a title bar above and
 * soft-key labels and a clock below. Each level is read from an ".al" list resource, and its
 * titles, file names and thumbnails are kept in per-depth arrays. selectionStack remembers which
 * item was opened at each level so goBack can restore it. Key and pointer handlers move
 * selectedIndex, topIndex and scrollPixels and then repaint, while a background thread slides a
 * selected label that is wider than its cell back and forth. Opening an entry that is not a list
 * hands it to a ReaderCanvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CatalogueCanvas extends Canvas implements Runnable {
	private int screenWidth;
	private int screenHeight;
	private int lineSpacing;
	private int rowHeight;
	private int selectedIndex;
	private int topIndex;
	/**
	 * Offset of the selection from topIndex in rowHeight units; a pointer tap sets it to (index -
	 * topIndex) * rowHeight and the key handlers adjust it one step at a time.
	 */
	private int scrollPixels;
	private Font normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Static, so the full-screen choice carries over to every instance; paint reapplies it on each
	 * call.
	 */
	private static boolean fullScreen;
	/**
	 * One row per depth, ten levels; loadMenu replaces a whole row with the arrays it reads, so
	 * the 50 only sizes the initial rows.
	 */
	private String[][] fileNames = new String[10][50];
	private String[][] itemTitles = new String[10][50];
	/**
	 * selectionStack[d] holds the index of the item that was opened at depth d.
	 */
	private int[] selectionStack = new int[10];
	private int depth = 0;
	/**
	 * Width of the selected label in the bold font; paint sets it and run uses it to bound the
	 * slide.
	 */
	private int textWidth = 0;
	/**
	 * Horizontal shift of the selected label, kept between 0 and -(textWidth - cellSize); every
	 * key press resets it to 0.
	 */
	private int scrollX = 0;
	/**
	 * Time of the last tap on the grid, used to spot a double tap.
	 */
	private long lastTapTime;
	/**
	 * Set by paint when the selected label overflows its cell; run waits while it is false.
	 */
	private boolean scrolling = false;
	private boolean scrollForward = true;
	/**
	 * The thread allowed to run the label animation; run leaves its loop as soon as this no longer
	 * refers to it.
	 */
	private volatile Thread animThread;
	private String currentFile;
	private Image[] thumbnails;
	private Image selectedButton;
	private Image normalButton;
	private int marginTop;
	private int rowCount;
	private int visibleCount;
	private int cellSize;

	public CatalogueCanvas() {
		this.setFullScreenMode(true);
		this.selectedIndex = 0;
		this.topIndex = 0;
		this.scrollPixels = 0;
		fullScreen = true;
		this.animThread = new Thread(this);
		this.currentFile = "main.al";
		this.screenWidth = this.getWidth();
		this.screenHeight = this.getHeight();
		this.rowHeight = this.normalFont.getHeight() + 2;
		this.lineSpacing = this.boldFont.getHeight() + 3;
		this.cellSize = this.screenWidth / 3;
		// With a 240x320 screen and a bold font 17 pixels high, lineSpacing is 20 and cellSize 80,
		// so rowCount is (320 - 40) / 80 = 3 and marginTop centres the leftover 40 pixels as 20.
		this.rowCount = (this.screenHeight - 2 * this.lineSpacing) / this.cellSize;
		this.marginTop = (this.screenHeight - 2 * this.lineSpacing - this.rowCount * this.cellSize) / 2;
		this.visibleCount = this.rowCount * 3;
		this.selectedButton = MenuCanvas.createButton(this.cellSize - 6, true);
		this.normalButton = MenuCanvas.createButton(this.cellSize - 6, false);
		// The thread is started here, so the first showNotify finds animThread set and does not
		// start a second one.
		this.animThread.start();
		this.loadMenu();
	}

	public final void run() {
		// Runs while it is the menu's thread: hideNotify clears that, and showNotify starts a new one.
		while (this.animThread == Thread.currentThread()) {
			while (!this.scrolling && this.animThread == Thread.currentThread()) {
				;
			}

			// Slide left 4 pixels every 100 ms until the label's right end reaches the cell's
			// right edge, then slide back to 0 and repeat. For a 120-pixel label in an 80-pixel
			// cell, scrollX runs from 0 to -40 in ten steps.
			if (this.scrollForward) {
				if (this.scrollX > -(this.textWidth - this.cellSize)) {
					this.scrollX -= 4;
				} else {
					this.scrollForward = !this.scrollForward;
				}
			} else if (this.scrollX < 0) {
				this.scrollX += 4;
			} else {
				this.scrollForward = !this.scrollForward;
			}

			try {
				Thread.sleep(100L);
			} catch (Exception e) {
			}

			this.repaint();
		}
	}

	protected final void showNotify() {
		if (this.animThread == null) {
			this.animThread = new Thread(this);
			this.animThread.start();
		}
	}

	protected final void hideNotify() {
		this.animThread = null;
	}

	public final void paint(Graphics g) {
		this.setFullScreenMode(fullScreen);
		// The background is centred on the screen, then the grid is shifted down by lineSpacing,
		// the space the layout reserves above it.
		g.drawImage(BookmarkStore.background, this.screenWidth / 2, this.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
		g.setFont(this.normalFont);
		g.translate(0, this.lineSpacing);
		// column starts at -1 so the first increment puts topIndex in column 0; every third item
		// wraps to the next row, and drawing stops once row reaches rowCount (visibleCount / 3).
		// With rowCount 3, items topIndex to topIndex + 8 are drawn.
		int column = -1;
		int row = 0;

		for (int index = this.topIndex; index < this.itemTitles[this.depth].length; ++index) {
			++column;
			if (column >= 3) {
				column = 0;
				if (++row >= this.visibleCount / 3) {
					break;
				}
			}

			boolean selected = index == this.selectedIndex;
			int x;
			// Columns are centred one cell apart around the screen centre: with width 240 and
			// cellSize 80, x is 40, 120 or 200.
			if (column == 0) {
				x = this.screenWidth / 2 - this.cellSize;
			} else if (column == 1) {
				x = this.screenWidth / 2;
			} else {
				x = this.screenWidth / 2 + this.cellSize;
			}

			// The clip keeps the button, thumbnail and label inside this cell, which also cuts off
			// a sliding label at the cell edges.
			g.setClip(x - this.cellSize / 2, row * this.cellSize + this.marginTop, this.cellSize, this.cellSize);
			int y = this.marginTop + row * this.cellSize + this.cellSize / 2;
			g.drawImage(selected ? this.selectedButton : this.normalButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
			// thumbnails is indexed in step with itemTitles, since both come from the same lines
			// of the list.
			g.drawImage(this.thumbnails[index], x, y, Graphics.VCENTER | Graphics.HCENTER);
			if (Ui.showLabels) {
				int anchor = Graphics.BOTTOM | Graphics.HCENTER;
				if (selected) {
					g.setColor(Ui.selectedItemColor);
					g.setFont(Ui.boldFont);
					this.textWidth = Ui.boldFont.stringWidth(this.itemTitles[this.depth][index]);
					if (this.textWidth < this.cellSize) {
						this.scrolling = false;
					} else {
						// Label wider than the cell: scroll it from the left edge
						this.scrolling = true;
						// The label starts at the cell's left edge, shifted by scrollX.
						x += this.scrollX;
						x -= this.cellSize / 2;
						anchor = Graphics.BOTTOM | Graphics.LEFT;
						this.repaint();
					}
				} else {
					g.setColor(Ui.normalItemColor);
					g.setFont(this.normalFont);
				}

				// The label's bottom sits one pixel above the cell's lower edge.
				g.drawString(this.itemTitles[this.depth][index], x, y + this.cellSize / 2 - 1, anchor);
			}
		}

		g.translate(0, -this.lineSpacing);
		// The clip is widened back to the whole screen before the bars are drawn, since
		// drawTitleBar sizes its bars from the clip.
		g.setClip(0, 0, this.screenWidth, this.screenHeight);
		// Below the root list the title is the parent item's title, found through the index stored
		// for the previous depth.
		if (this.currentFile.equals("main.al")) {
			Ui.drawTitleBar(g, Main.appName, "Выбор", "Назад");
		} else {
			Ui.drawTitleBar(g, this.itemTitles[this.depth - 1][this.selectionStack[this.depth - 1]],
					"Выбор", "Назад");
		}
	}

	private void loadThumbnails() {
		// Names ending in ".al" are lists and take their picture from "/res/", so "poems.al" looks
		// for "/res/poems.al.png"; other names are used as given with ".png" appended.
		int count = this.fileNames[this.depth].length;
		String[] paths = new String[count];

		for (int i = 0; i < count; ++i) {
			String name = this.fileNames[this.depth][i];
			if (name.toLowerCase().endsWith(".al")) {
				name = "/res/" + name;
			}

			paths[i] = name + ".png";
		}

		this.thumbnails = XmlLoader.loadImages(paths);
	}

	private void loadMenu() {
		// A list file is read twice from "/xml/": once for the titles before each line's last dash
		// and once for the file names after it. Other names load nothing.
		if (this.currentFile.toLowerCase().endsWith(".al")) {
			this.itemTitles[this.depth] = XmlLoader.readListLines(this.currentFile);
			this.fileNames[this.depth] = XmlLoader.readListValues(this.currentFile);
			this.loadThumbnails();
		}

	}

	private void goBack() {
		// Lists of shallower levels are still held in the per-depth arrays. Going up therefore
		// only restores currentFile from the stack, reloads thumbnails and reselects the item that
		// was opened. At the root the catalogue is left for a new MenuCanvas.
		if (!this.currentFile.equals("main.al") && this.depth != 0) {
			if (--this.depth > 0) {
				this.currentFile = this.fileNames[this.depth - 1][this.selectionStack[this.depth - 1]];
			} else if (this.depth == 0) {
				this.currentFile = "main.al";
			}

			this.loadThumbnails();
			// scrollPixels is set as if topIndex were 0, which matches the reset of topIndex
			// below.
			this.scrollPixels = this.selectionStack[this.depth] * this.rowHeight;
			this.selectedIndex = this.selectionStack[this.depth];
			this.topIndex = 0;
		} else {
			Main.instance.display.setCurrent(new MenuCanvas());
		}

	}

	private void openItem(int index) {
		if (this.fileNames[this.depth][index].toLowerCase().endsWith(".al")) {
			this.currentFile = this.fileNames[this.depth][index];
			// The index is pushed before depth grows, so goBack and the title bar can find the
			// parent item at depth - 1.
			this.selectionStack[this.depth] = index;
			++this.depth;
			this.loadMenu();
			this.selectedIndex = 0;
			this.topIndex = 0;
			this.scrollPixels = 0;
		} else {
			// An entry that is not a list opens in a reader, which is given this canvas and the
			// item's title.
			ReaderCanvas reader = new ReaderCanvas();
			reader.loadBook(this.fileNames[this.depth][index], this, this.itemTitles[this.depth][index]);
			Main.instance.display.setCurrent(reader);
		}

	}

	public final void keyPressed(int keyCode) {
		// Any key stops the label slide, and the next paint starts it again from the left.
		this.scrollX = 0;
		this.scrollForward = true;
		int gameAction = this.getGameAction(keyCode);
		if (keyCode == KeyCodes.FIRE || keyCode == KeyCodes.SOFT_LEFT) {
			this.openItem(this.selectedIndex);
		}

		if (keyCode == KeyCodes.SOFT_RIGHT || keyCode == KEY_NUM0) {
			this.goBack();
		}

		switch (gameAction) {
		// UP and LEFT step backwards, wrapping from the first item to the last.
		case UP:
		case LEFT:
			if (this.itemTitles[this.depth].length > 0) {
				// With 20 items and visibleCount 9, UP at item 0 selects item 19, sets topIndex to
				// 20 - 9 + 1 = 12 and sets scrollPixels to 7 rows. At scrollPixels 0 the window
				// moves back one item along with the selection.
				if (this.selectedIndex == 0) {
					this.selectedIndex = this.itemTitles[this.depth].length - 1;
					if (this.itemTitles[this.depth].length > this.visibleCount) {
						this.topIndex = this.itemTitles[this.depth].length - this.visibleCount + 1;
						this.scrollPixels = (this.itemTitles[this.depth].length - 1 - this.topIndex) * this.rowHeight;
					} else {
						this.scrollPixels = (this.itemTitles[this.depth].length - 1) * this.rowHeight;
					}
				} else if (this.scrollPixels == 0 && this.selectedIndex > 0) {
					--this.topIndex;
					--this.selectedIndex;
				} else if (this.scrollPixels > 0) {
					this.scrollPixels -= this.rowHeight;
					--this.selectedIndex;
				}
			}
			break;
		case RIGHT:
		// RIGHT and DOWN step forwards, wrapping from the last item to the first.
		case DOWN:
			if (this.itemTitles[this.depth].length > 0) {
				// From the last item the selection wraps to 0 with the window at the top. With
				// visibleCount 9, a step from past index 6 grows scrollPixels, or, once
				// scrollPixels is above visibleCount, moves topIndex and the selection forward
				// together.
				if (this.selectedIndex == this.itemTitles[this.depth].length - 1) {
					this.scrollPixels = 0;
					this.selectedIndex = 0;
					this.topIndex = 0;
				} else if (this.selectedIndex > this.visibleCount - 3) {
					if (this.scrollPixels > this.visibleCount) {
						++this.topIndex;
						++this.selectedIndex;
					} else {
						++this.selectedIndex;
						this.scrollPixels += this.rowHeight;
					}
				} else {
					this.scrollPixels += this.rowHeight;
					++this.selectedIndex;
				}
			}
			break;
		default:
			break;
		}

		switch (keyCode) {
		// '#' toggles full screen here and on the splash canvas, then rereads the screen size.
		case KEY_POUND:
			// The change also applies to the splash canvas, and the screen size is then reread for
			// paint's centring.
			fullScreen = !fullScreen;
			this.setFullScreenMode(fullScreen);
			Main.instance.splashCanvas.setFullScreenMode(fullScreen);
			this.screenWidth = this.getWidth();
			this.screenHeight = this.getHeight();
			break;
		default:
			break;
		}

		this.repaint();
	}

	protected final void pointerPressed(int x, int y) {
		int barHeight = Ui.getBarHeight();
		// Taps on the bottom bar within two bar heights of either side act as the left and right
		// soft keys.
		if (x < barHeight * 2 && y > this.screenHeight - barHeight) {
			this.openItem(this.selectedIndex);
		} else if (x > this.screenWidth - barHeight * 2 && y > this.screenHeight - barHeight) {
			this.goBack();
		} else {
			int previousIndex = this.selectedIndex;
			// The cell under the tap: its row below the title bar and margin, and its column of three.
			int offset = y - this.lineSpacing - this.marginTop;
			int index = this.topIndex + offset / this.cellSize * 3 + x * 3 / this.screenWidth;
			if (offset > 0 && offset < this.rowCount * this.cellSize && index < this.itemTitles[this.depth].length) {
				this.selectedIndex = index;
				this.scrollPixels = (index - this.topIndex) * this.rowHeight;
			}

			// A second tap on the same item within 700 ms opens it
			if (System.currentTimeMillis() - this.lastTapTime < 700L && previousIndex == this.selectedIndex) {
				this.openItem(this.selectedIndex);
			}

			// Every grid tap restarts the 700 ms window, whether or not it opened an item.
			this.lastTapTime = System.currentTimeMillis();
		}

		this.repaint();
	}

	public final void keyRepeated(int keyCode) {
		// Holding a key repeats the same navigation as a press.
		this.keyPressed(keyCode);
	}
}
