package ca.on.gov.edu.common.util;

import java.nio.charset.Charset;

/**
 * String checks and masks shared by the converters, validators and filters.
 */
public class StringUtil {

	/**
	 * Looked up once; isISO88593 makes a new encoder per call because a CharsetEncoder is not
	 * thread-safe.
	 */
	private static final Charset ISO_8859_3 = Charset.forName("ISO-8859-3");

	/** True for null or a string of blanks only. */
	public static boolean isEmpty(String s) {
		// trim also removes control characters, so a string of tabs or newlines counts as empty.
		return s == null || s.trim().length() == 0;
	}

	/** Masks every character of a SIN but the last three. */
	public static String maskSin(String s) {
		return mask(s, 3);
	}

	/** Masks every character of a driver's licence number but the last four. */
	public static String maskDriverLicence(String s) {
		return mask(s, 4);
	}

	/** True when every character is a letter (accented letters included); null or empty passes. */
	public static boolean isAlpha(String s) {
		if (s == null) {
			return true;
		}
		for (int i = 0; i < s.length(); i++) {
			// Character.isLetter decides, so "Zoé" passes but spaces, digits and hyphens fail.
			if (!Character.isLetter(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** True when every character can be encoded in ISO-8859-3; null passes. */
	public static boolean isISO88593(String s) {
		return s == null || ISO_8859_3.newEncoder().canEncode(s);
	}

	// replaces all but the last visible characters by '*'; a value no longer than that is masked wholly
	private static String mask(String s, int visible) {
		if (s == null) {
			return null;
		}
		// maskSin("123456789") gives "******789"; maskSin("12") gives "**".
		int masked = s.length() > visible ? s.length() - visible : s.length();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < masked; i++) {
			sb.append('*');
		}
		return sb.append(s.substring(masked)).toString();
	}
}
