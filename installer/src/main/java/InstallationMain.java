/*
 * Fills one InstallationData record for a packaged application bundled as a resource, then passes
 * it with the command-line arguments to AbtInstaller.
 */
import abt.packaging.desktop.PackageDesktopConstants;

import abtinstaller.AbtInstaller;
import abtinstaller.InstallationData;

import javax.swing.SwingUtilities;

public class InstallationMain {
	public static void main(final String[] args) {
		InstallationData installationData = new InstallationData();
		installationData.type = InstallationData.Type.RESOURCE;
		installationData.moduleName = "Sudoku";
		installationData.version = "1.0.4";	
		installationData.applicationType = PackageDesktopConstants.ApplicationType.BOTH;
		// The resource name repeats the module name and version set above, so the strings are kept
		// in step by hand.
		installationData.resourceName = "/Sudoku-1.0.4.zip";
		installationData.mainJarFileNameWithPathPrefix = "Jars/sudoku-";
		installationData.launchAfterInstall = true;
		installationData.compiledBy = "Compiled by ABT version 1.0.20 (Build: 843), AR Common version: 1.1.8 (Build: 1532)";
		// The installer is built on the Swing event dispatch thread; main returns as soon as the
		// task is queued.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new AbtInstaller(args, installationData);
			}
		});
	}
}
