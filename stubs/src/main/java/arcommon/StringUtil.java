package arcommon;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: text formatting.
 */
public class StringUtil {
	/**
	 * The number right-aligned, padded with spaces to width; 25 at width 4 gives "  25".
	 */
	public static String longToStringWithFixLengthWithSpace(long value, int width) {
		String s = "" + value;
		while (s.length() < width) {
			s = " " + s;
		}
		return s;
	}
}
