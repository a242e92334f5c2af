package arcommon.exception;

/**
 * Stand-in for the maker's AR Common library, which no registry serves.
 */
public class ExceptionUtil {
	public static void printException(Throwable throwable) {
		throwable.printStackTrace();
	}
}
