package arcommon.persistens;

import arcommon.ApplicationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: the one settings object of
 * the class given to ApplicationUtil.initGuiApplication, kept in the file
 * &lt;user.home&gt;/.&lt;application name&gt;.settings.
 */
public class SettingsUtil {
	private static AbstractSettingWithFrameDialogAndTableSettings settings;

	/**
	 * Reads the settings file on the first call, or makes a new object when there is none or it
	 * can't be read; every later call returns the same object.
	 */
	public static synchronized AbstractSettingWithFrameDialogAndTableSettings load() {
		if (settings == null) {
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Files.readAllBytes(getFile().toPath())))) {
				settings = (AbstractSettingWithFrameDialogAndTableSettings) in.readObject();
			} catch (IOException | ClassNotFoundException | ClassCastException e) {
				try {
					settings = (AbstractSettingWithFrameDialogAndTableSettings) ApplicationUtil.settingsClass.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e2) {
					throw new RuntimeException(e2);
				}
			}
		}
		return settings;
	}

	/**
	 * Writes the settings to a temporary file that then replaces the settings file, only when they
	 * differ from what the file holds.
	 */
	public static synchronized void saveUsingTempFileIfChanged() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(load());
			}
			File file = getFile();
			if (file.exists() && Arrays.equals(Files.readAllBytes(file.toPath()), bytes.toByteArray())) {
				return;
			}
			File tempFile = new File(file.getPath() + ".tmp");
			Files.write(tempFile.toPath(), bytes.toByteArray());
			Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static File getFile() {
		return new File(System.getProperty("user.home"), "." + ApplicationUtil.applicationName + ".settings");
	}
}
