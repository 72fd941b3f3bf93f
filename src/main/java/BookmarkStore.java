/*
 * Keeps bookmarks in an in-memory list keyed by name and copies that list to and from the record
 * store "aNMPWR_bkmrk". loadAll fills the list, saveBookmark and getBookmark work only on the
 * list, and saveAll writes the whole list back. Changes made after the last saveAll therefore
 * exist only in memory.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class BookmarkStore {
  private static RecordStore store;
  public static Image background;
  private static Vector bookmarks = new Vector();

  /**
   * Updates the first bookmark whose name equals the given one in place and returns. A new
   * bookmark is appended only when none matches, so names stay unique within the list.
   */
  public static void saveBookmark(String name, int topOffset, int bottomOffset, int fontMode) {
    Bookmark b = null;
    for (int i = 0; i < bookmarks.size(); i++) {
      b = (Bookmark) bookmarks.elementAt(i);
      if (b.name.equals(name)) {
        b.topOffset = topOffset;
        b.bottomOffset = bottomOffset;
        b.fontMode = fontMode;
        return;
      } else
        b = null;
    }
    // b is null whenever this point is reached, because a match returns early and every other pass
    // of the loop clears it.
    if (b == null) {
      b = new Bookmark();
      b.name = name;
      b.topOffset = topOffset;
      b.bottomOffset = bottomOffset;
      b.fontMode = fontMode;
      bookmarks.addElement(b);
    }
  }

  /**
   * Returns topOffset, bottomOffset and fontMode in that order. When no name matches, element 0
   * stays -666 and the other two stay 0.
   */
  public static int[] getBookmark(String name) {
    Bookmark b = null;
    int[] result = new int[3];
    result[0] = -666;
    for (int i = 0; i < bookmarks.size(); i++) {
      b = (Bookmark) bookmarks.elementAt(i);
      if (b.name.equals(name)) {
        result[0] = b.topOffset;
        result[1] = b.bottomOffset;
        result[2] = b.fontMode;
        break;
      }
      b = null;
    }
    return result;
  }

  /**
   * Deleting the store first means the rewrite holds exactly the current list, with no records
   * left over from earlier saves. A missing store throws here, and that is ignored.
   */
  public static void saveAll() {
    try {
      RecordStore.deleteRecordStore("aNMPWR_bkmrk");
    } catch (RecordStoreException e) {
      // Do nothing
    }
    try {
      store = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
      for (int i = 0; i < bookmarks.size(); i++) {
        // A record that fails to write is skipped, and the loop goes on with the next bookmark.
        try {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          DataOutputStream dos = new DataOutputStream(baos);
          // Record layout is a UTF name, then the two offsets and the font mode as ints. loadAll
          // reads them in the same order.
          dos.writeUTF(((Bookmark) bookmarks.elementAt(i)).name);
          dos.writeInt(((Bookmark) bookmarks.elementAt(i)).topOffset);
          dos.writeInt(((Bookmark) bookmarks.elementAt(i)).bottomOffset);
          dos.writeInt(((Bookmark) bookmarks.elementAt(i)).fontMode);
          byte[] buffer = baos.toByteArray();
          store.addRecord(buffer, 0, buffer.length);
        } catch (Exception e) {
        }
      }
      store.closeRecordStore();
    } catch (Exception e) {
    }
  }

  public static void loadAll() {
    // The list is cleared before reading. If a record fails to parse, the bookmarks read before it
    // are kept and the rest are dropped.
    bookmarks.removeAllElements();
    try {
      // Opening with create set to true makes an empty store on first run, so the enumeration then
      // yields nothing.
      store = RecordStore.openRecordStore("aNMPWR_bkmrk", true);
      try {
        RecordEnumeration e = store.enumerateRecords(null, null, true);
        while (e.hasNextElement()) {
          int recordId = e.nextRecordId();
          byte[] buffer = store.getRecord(recordId);
          ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
          DataInputStream dis = new DataInputStream(bais);
          Bookmark b = new Bookmark();
          b.name = dis.readUTF();
          b.topOffset = dis.readInt();
          b.bottomOffset = dis.readInt();
          b.fontMode = dis.readInt();
          bookmarks.addElement(b);
        }
      } catch (Exception e) {
      }
      store.closeRecordStore();
    } catch (RecordStoreNotFoundException e) {
    } catch (RecordStoreException e) {
    }
  }

}
