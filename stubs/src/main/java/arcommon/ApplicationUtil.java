package arcommon;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: start-up of a GUI
 * application.
 */
public class ApplicationUtil {
	/**
	 * True when the program is started with -Dsudoku.development=true.
	 */
	public static boolean DEVELOPMENT_MODE = Boolean.getBoolean("sudoku.development");

	public static String applicationName;
	public static Class<?> settingsClass;

	/**
	 * Records the application's name and its settings class, which SettingsUtil loads and saves.
	 */
	public static void initGuiApplication(String name, String version, int build, Class<?> settingsClass) {
		ApplicationUtil.applicationName = name;
		ApplicationUtil.settingsClass = settingsClass;
	}
}
