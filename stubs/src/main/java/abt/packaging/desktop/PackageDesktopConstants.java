package abt.packaging.desktop;

/**
 * Stand-in for the maker's packaging library, which no registry serves.
 */
public class PackageDesktopConstants {
	public enum ApplicationType {
		BOTH
	}
}
