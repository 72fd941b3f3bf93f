/**
 * Plain holder. BookmarkStore saves it as name, page, offset and cursor, in that order.
 */
public final class Bookmark {
  
  public String name;
  public int page, offset, cursor;

  protected Bookmark() {
  }
  
}
