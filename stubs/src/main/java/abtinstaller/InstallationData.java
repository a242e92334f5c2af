package abtinstaller;

import abt.packaging.desktop.PackageDesktopConstants;

/**
 * Stand-in for the maker's installer library, which no registry serves: what AbtInstaller
 * installs.
 */
public class InstallationData {
	public enum Type {
		/** The package is a zip on the classpath, named by resourceName. */
		RESOURCE
	}

	public Type type;
	public String moduleName;
	public String version;
	public PackageDesktopConstants.ApplicationType applicationType;
	public String resourceName;
	public String mainJarFileNameWithPathPrefix;
	public boolean launchAfterInstall;
	public String compiledBy;
}
