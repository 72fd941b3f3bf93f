/*
 * Asks whether to enable sound. Yes (OK, FIRE or a tap on the left soft-key area) starts playback
 * of Main.soundPath and then opens the menu. No (back or a tap on the right area) opens the menu
 * without sound.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPromptCanvas extends Canvas {

  private int width, height;
  
  public SoundPromptCanvas() {
    setFullScreenMode(true);
    width = getWidth();
    height = getHeight();
  }

  protected final void paint(Graphics g) {
    g.drawImage(BookmarkStore.background, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
    Ui.drawTitleBar(g, "Включить звук?", "Да", "Нет");

    g.setColor(Ui.selectedItemColor);
    g.setFont(Ui.boldFont);
    g.drawString("Включить звук?", width / 2, height / 2, Graphics.TOP | Graphics.HCENTER);
    

  }

  public final void keyPressed(int code) {
    int action = getGameAction(code);
    if(code== KeyCodes.KEY_BACK)
      openMenu();
    if(code== KeyCodes.KEY_OK || action==Canvas.FIRE)
      playSound();
    repaint();
  }

  private static void openMenu() {
    Main.instance.display.setCurrent(new MenuCanvas());
  }
  
  private void playSound() {
    try {
      String mime = "audio/midi";
      // The MIME type follows the file extension, compared in lower case. It stays audio/midi for
      // .mid, .midi and any extension not listed.
      if(Main.soundPath.toLowerCase().endsWith(".mid") || Main.soundPath.toLowerCase().endsWith(".midi"))
       mime = "audio/midi";
      else if(Main.soundPath.toLowerCase().endsWith(".mp3"))
       mime = "audio/mpeg";
      else if(Main.soundPath.toLowerCase().endsWith(".wav"))
        mime = "audio/x-wav";
      else if(Main.soundPath.toLowerCase().endsWith(".amr"))
        mime = "audio/amr";
      Player p = Manager.createPlayer(getClass().getResourceAsStream(Main.soundPath), mime);
      p.realize();
      p.prefetch();
      // A loop count of -1 repeats the sound without end.
      p.setLoopCount(-1);
      p.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The menu opens whether or not playback started, since any failure is caught and only
    // printed.
    Main.instance.display.setCurrent(new MenuCanvas());
  }
  protected final void pointerPressed(int x, int y) {
    int barHeight = Ui.getBarHeight();

    if (x < barHeight * 2 && y > height - barHeight) {
      playSound();
    } else if (x > width - barHeight * 2 && y > height - barHeight) {
      openMenu();
    }
  }
  
  public final void keyRepeated(int code) {
    keyPressed(code);
  }

}
