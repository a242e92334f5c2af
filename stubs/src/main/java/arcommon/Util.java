package arcommon;

/**
 * Stand-in for the maker's AR Common library, which no registry serves.
 */
public class Util {
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
