package abtupdatechecker;

/**
 * Plain stand-in for the maker's update checker and its update server, which can't be had here:
 * it asks no server, finds no update and shows nothing.
 */
public class AbtUpdateChecker {
	public static void checkForUpdatesInGUIApplicationInTheBackground() {
	}
}
