package arcommon.persistens;

import java.io.Serializable;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: the serializable base of
 * an application's settings, which SettingsUtil loads and saves.
 */
public abstract class AbstractSettingWithFrameDialogAndTableSettings implements Serializable {
	private static final long serialVersionUID = 1L;
}
