/*
 * Draws the main menu as icon buttons over the shared background. Arrow keys move a wrapping
 * selection, and FIRE or OK runs activate; taps on the left or right soft-key area run activate or
 * exit. Every key press ends with a repaint. The two button images are built once in the
 * constructor from the skin colors.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Four items in one fixed order. Index 0 opens CatalogueCanvas, 1 and 2 show help and about in a
 * reader, and 3 exits.
 */
public final class MenuCanvas extends Canvas  {

  private Image[]            icons;
  private Image              normalButton, selectedButton;
  private String[]           labels;
  private int          cellSize, topOffset, selected = 0, width, height;

  public MenuCanvas() {
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();
    labels = new String[] {Main.appName, "Помощь", "О нас", "Выход"};
    icons = XmlLoader.loadImages(new String[]{"/res/main.png", "/res/help.png", "/res/about.png", "/res/exit.png"});

    cellSize = width / 3;
    // Grid cells are cellSize square, a third of the screen width. Rows start a third of the way
    // down the screen, minus two bar heights.
    topOffset = height / 3 - 2 * Ui.getBarHeight();
    selectedButton = createButton(cellSize - 6, true);
    normalButton = createButton(cellSize - 6, false);
  }

  public final void paint(Graphics g) {
    g.drawImage(BookmarkStore.background, width / 2, height / 2, Graphics.VCENTER|Graphics.HCENTER);
    paintMenu(g, labels);
    Ui.drawTitleBar(g, Main.appName, "Выбор", "Выход");
  }

  private void paintMenu(Graphics g, String[] labels) {
    int column = 0;
    int row = 0;
    for (int idx = 0; idx < labels.length; idx++) {
      // column is pre-incremented, so index 0 lands in column 1 at screen center. After index 0,
      // column is reset to -1, so indexes 1, 2 and 3 fall in columns 0, 1 and 2 of the next row:
      // at center minus cellSize, at center and at center plus cellSize.
      if (++column >= 3) {
        column = 0;
        row++;
      }
      boolean isSelected = idx == selected;
      int x;
      if (column == 0) {
        x = width / 2 - cellSize;
      } else if (column != 1 && idx != 0) {
        x = width / 2 + cellSize;
      } else {
        x = width / 2;
      }
      // Clipping to the cell keeps the button, icon and label from spilling into neighbouring
      // cells.
      g.setClip(x - cellSize / 2, row * cellSize + topOffset, cellSize, cellSize);
      int y = topOffset + row * cellSize + cellSize / 2;
      g.drawImage(isSelected ? selectedButton : normalButton, x, y, Graphics.VCENTER | Graphics.HCENTER);
      g.drawImage(icons[idx], x, y, Graphics.VCENTER | Graphics.HCENTER);
      if (Ui.showLabels) {
        if (isSelected) {
          g.setColor(Ui.selectedItemColor);
          g.setFont(Ui.boldFont);
        } else {
          g.setFont(Ui.plainFont);
          g.setColor(Ui.normalItemColor);
        }
        // Labels are bottom-anchored one pixel above the cell's lower edge.
        g.drawString(this.labels[idx], x, y + cellSize / 2 - 1, Graphics.BOTTOM | Graphics.HCENTER);
      }
      // the first item sits alone in the top row, the rest fill the rows below
      if (idx == 0) {
        column = -1;
        row++;
      }
    }
    g.setClip(0, 0, width, height);
  }

  private void activate(int idx) {
    if (idx == 0) {
      Main.instance.display.setCurrent(new CatalogueCanvas());
    } else if (idx == 3) {
      Main.instance.destroyApp(true);
    } else {
      // Help and about are opened in a reader, which is given this canvas and the item's label.
      // Index 1 picks the help text and index 2 the about text.
      final ReaderCanvas reader = new ReaderCanvas();
      reader.loadBook(idx == 1 ? "/txt/help.txt" : "/txt/about.txt", this,
          labels[idx]);
    }
  }

  public final void keyPressed(int code) {
    int action = getGameAction(code);
    if (action == UP || action == LEFT) {
      selected--;
      // With four items, UP on item 0 wraps to 3, and DOWN on item 3 wraps to 0.
      if (selected < 0)
        selected = labels.length - 1;
    }
    if (action == RIGHT || action == DOWN) {
      selected++;
      if (selected > labels.length - 1)
        selected = 0;
    }
    if (code == KeyCodes.KEY_BACK)
      Main.instance.destroyApp(true);
    if (code == KeyCodes.KEY_OK || action == Canvas.FIRE) {
      activate(selected);
    }
    repaint();
  }

  protected final void pointerPressed(int x, int y) {
    int barHeight = Ui.getBarHeight();

    // The lower-left area, two bar heights wide and one bar high, acts as the select soft key. The
    // matching lower-right area acts as exit.
    if (x < barHeight * 2 && y > height - barHeight) {
      activate(selected);
    } else if (x > width - barHeight * 2 && y > height - barHeight) {
      Main.instance.destroyApp(true);
    }
  }

  public final void keyRepeated(int code) {
    keyPressed(code);
  }

  /**
   * Gradient square, size pixels on each side.
   */
  static Image createButton(int size, boolean selected) {
    // A selected button uses gray versions of the skin's light and dark colors; an unselected one
    // uses the colors themselves.
    int upColor, downColor;
    if (selected) {
      upColor = ImageUtils.toGray(Ui.lightBgColor);
      downColor = ImageUtils.toGray(Ui.darkBgColor);
    } else {
      upColor = Ui.lightBgColor;
      downColor = Ui.darkBgColor;
    }
    final Image image = Image.createImage(size, size);
    final Graphics g = image.getGraphics();
    Ui.drawGradient(g, upColor, downColor, 0, 0, size, size);

    return image;
  }

}
