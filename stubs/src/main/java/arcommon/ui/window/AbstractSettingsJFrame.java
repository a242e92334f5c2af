package arcommon.ui.window;

import javax.swing.JFrame;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: the base of an
 * application's main window.
 */
public abstract class AbstractSettingsJFrame extends JFrame {
	private static final long serialVersionUID = 1L;
}
