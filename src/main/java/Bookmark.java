/**
 * Plain holder. BookmarkStore saves it as name, topOffset, bottomOffset and fontMode, in that
 * order.
 */
public final class Bookmark {
  
  public String name;
  public int topOffset, bottomOffset, fontMode;

  protected Bookmark() {
  }
  
}
