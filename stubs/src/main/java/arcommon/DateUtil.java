package arcommon;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: readable durations.
 */
public class DateUtil {
	/**
	 * For example "11 ms", "2.5 s", "2 min 5 s", "3 h 2 min 5 s", or "1 day 3 h 2 min" when
	 * useDayName is true; without it the hours keep counting past 24.
	 */
	public static String nanoTimeDiffToString(long nanos, boolean useDayName) {
		long millis = nanos / 1000000;
		if (millis < 1000) {
			return millis + " ms";
		}
		if (millis < 60000) {
			return (millis / 1000) + "." + (millis % 1000 / 100) + " s";
		}
		long seconds = millis / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long days = hours / 24;
		if (hours == 0) {
			return minutes + " min " + seconds % 60 + " s";
		}
		if (!useDayName || days == 0) {
			return hours + " h " + minutes % 60 + " min " + seconds % 60 + " s";
		}
		return days + (days == 1 ? " day " : " days ") + hours % 24 + " h " + minutes % 60 + " min";
	}
}
