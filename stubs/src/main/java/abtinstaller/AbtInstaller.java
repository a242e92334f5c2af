package abtinstaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the maker's installer library, which no registry serves: unpacks the packaged zip
 * into the install folder and starts the installed program.
 */
public class AbtInstaller {
	/**
	 * The install folder is the first argument when one is given, else &lt;user.home&gt;/&lt;moduleName&gt;.
	 */
	public AbtInstaller(String[] args, InstallationData installationData) {
		File folder = args.length > 0 ? new File(args[0]) : new File(System.getProperty("user.home"), installationData.moduleName);
		System.out.println("Installing " + installationData.moduleName + " " + installationData.version + " into " + folder.getAbsolutePath());
		System.out.println(installationData.compiledBy);
		try (InputStream resource = AbtInstaller.class.getResourceAsStream(installationData.resourceName)) {
			if (resource == null) {
				throw new IOException("Missing resource " + installationData.resourceName);
			}
			ZipInputStream zip = new ZipInputStream(resource);
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File file = new File(folder, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					Files.copy(zip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			if (installationData.launchAfterInstall) {
				String jar = installationData.mainJarFileNameWithPathPrefix + installationData.version + ".jar";
				new ProcessBuilder(new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(), "-jar", jar)
						.directory(folder).inheritIO().start();
			}
		} catch (IOException e) {
			throw new RuntimeException("Installation failed", e);
		}
	}
}
