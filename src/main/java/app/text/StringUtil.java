package app.text;

/**
 * Utility related to String class.
 */
public final class StringUtil {

	/**
	 * Returns whether a string is null or has no characters.
	 */
	public static boolean isEmpty(CharSequence string) {
		return string == null || string.length() == 0;
	}

}
