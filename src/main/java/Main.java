/*
 * Serves as the MIDlet entry point. startApp loads saved bookmarks, reads the app name and sound
 * path from bundled ini files, applies skin settings and shows the splash screen. destroyApp
 * writes the bookmarks back before exiting.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
  public static Main   instance;
  public Display       display;
  public SplashCanvas  splashCanvas;
  public static String appName, soundPath;

  public Main() {
    instance = this;
  }

  public void startApp() {
    BookmarkStore.loadAll();

    String tmp;
    tmp = XmlLoader.readStream(getClass().getResourceAsStream("/xml/name.ini"));
    appName = (tmp == null) ? "Default" : tmp;
    tmp = XmlLoader.readStream(getClass().getResourceAsStream("/xml/sound.ini"));
    // The string "false" is the no-sound value that SplashCanvas checks before offering the sound
    // prompt.
    soundPath = (tmp == null) ? "false" : tmp;
    XmlLoader.loadSettings("/xml/skin.ini");

    splashCanvas = new SplashCanvas();
    splashCanvas.setFullScreenMode(true);
    display = Display.getDisplay(this);
    display.setCurrent(splashCanvas);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
    BookmarkStore.saveAll();
    notifyDestroyed();
  }

}
