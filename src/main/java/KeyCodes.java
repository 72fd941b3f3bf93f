/**
 * Key codes of the host's default device, named after what the screens use them for.
 */
public final class KeyCodes {
	/** Left soft key: "Выбор" in the main menu, "Да" in the sound prompt. */
	public static final int KEY_OK = -6;
	/** Right soft key: "Выход" in the main menu, "Нет" in the sound prompt. */
	public static final int KEY_BACK = -7;
	/** The select key. */
	public static final int FIRE = -5;
	public static final int SOFT_LEFT = -6;
	public static final int SOFT_RIGHT = -7;
	/** Left soft key in the reader, labelled with the link's text. */
	public static final int OPEN_LINK_KEY = -6;
	/** Right soft key in the reader, labelled "Назад". */
	public static final int BACK_KEY = -7;
	/** The clear key. */
	public static final int CLOSE_KEY = -8;
}
