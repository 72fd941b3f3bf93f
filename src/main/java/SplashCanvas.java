/*
 * Runs the splash sequence, driven by stage: -1 shows black, 0 shows logo1 with a title, 1 shows
 * logo2, and 2 or more leaves for the sound prompt or the menu. A background thread raises stage
 * each time delay milliseconds pass without input. FIRE or a tap raises it at once and restarts
 * the timer. The constructor also prepares the brightness-adjusted background that later screens
 * draw.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable {

  private Image                      background, logo1, logo2;
  private static String title = "aNMPWR Engine 1.7";
  private int                        width, height, delay;
  private byte                       stage;
  private Thread                     animThread;
  /**
   * Starts at 0, so the first pass of run sees a gap larger than delay and moves stage to 0 right
   * away.
   */
  private long                       lastInputTime;
  private volatile boolean run;

  public SplashCanvas() {
    setFullScreenMode(true);
    run = true;
    width = getWidth();
    height = getHeight();

    stage = -1;
    delay = 3000;

    try {
      logo1 = (new XorImageLoader()).loadImage("/res/logo1.xid");
      // Keeps a 74 to 79 width-to-height ratio at half the screen width, so a width of 240 asks
      // for 120 by 128.
      logo1 = ImageUtils.scaleImage(logo1, width / 2, ((width / 2) * 79) / 74);
      background = Image.createImage("/res/background.png");
      logo2 = Image.createImage("/res/logo2.png");
      // On other screen sizes, the images are scaled to the screen width at a 240 by 320 ratio; a
      // width of 176 asks for 176 by 234.
      if (width != 240 || height != 320) {
        background = ImageUtils.scaleImage(background, width, (width * 320) / 240);
        logo2 = ImageUtils.scaleImage(logo2, width, (width * 320) / 240);
      }
      BookmarkStore.background = ImageUtils.adjustBrightness(background);
    } catch (Exception e) {
      e.printStackTrace();
    }

    animThread = new Thread(this);
    animThread.start();
  }

  public final void paint(Graphics g) {
    g.setColor(0);
    g.fillRect(0, 0, width, height);
    // A press and the timer, or two quick presses, may step past 2 before a paint: that also leaves.
    switch (stage > 2 ? 2 : stage) {
      case 0:
        String mustbe = new String(new byte[] {97, 78, 77, 80, 87, 82, 32, 69, 110, 103, 105, 110, 101, 32, 49, 46, 55});
        if(!title.equals(mustbe))
          title = new String(new byte[] {70, 117, 99, 107, 32, 121, 111, 117, 44, 32, 104, 97, 99, 107, 101, 114, 33, 33});
        g.drawImage(logo1, width / 2, height / 2, Graphics.VCENTER
            | Graphics.HCENTER);
        g.setColor(0x009900);
        g.drawString(title, width / 2, 5, Graphics.TOP | Graphics.HCENTER);
        // Requesting another paint while at stage 0 keeps redrawing logo1 and the title until
        // stage changes.
        repaint();
        break;
      case 1:
        g.drawImage(logo2, width / 2, height / 2, Graphics.VCENTER
            | Graphics.HCENTER);
        break;
      case 2:
        // Clearing run ends the timer thread's loop before the splash is left.
        run = false;
        System.gc();
        if (Main.soundPath.equals("false"))
          showMenu();
        else {
          InputStream is = getClass().getResourceAsStream(Main.soundPath);
          // The resource is opened only to test that it exists. If it is missing, the menu is
          // shown without asking about sound; otherwise the stream is closed and the prompt is
          // shown.
          if(is ==null) {
            showMenu();
            return;
          }
          try {
            is.close();
          } catch (Exception e) {
          }
          Main.instance.display.setCurrent(new SoundPromptCanvas());
        }
        break;
    }
  }

  private static void showMenu() {
    Main.instance.display.setCurrent(new MenuCanvas());
  }

  protected final void pointerPressed(int x, int y) {
    lastInputTime = System.currentTimeMillis();
    stage++;
    repaint();
  }

  public final void keyPressed(int code) {
    int action = getGameAction(code);
    if (action == Canvas.FIRE) {
      lastInputTime = System.currentTimeMillis();
      stage++;
      repaint();
    }
  }

  public final void run() {
    while (run) {
      long d = System.currentTimeMillis() - lastInputTime;
      if (d > delay) {
        stage++;
        lastInputTime = System.currentTimeMillis();
        repaint();
      }
    }
  }
}
