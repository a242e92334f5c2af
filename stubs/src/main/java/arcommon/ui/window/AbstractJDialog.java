package arcommon.ui.window;

import javax.swing.JDialog;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: the base of a dialog.
 */
public abstract class AbstractJDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	public AbstractJDialog(String title) {
		setTitle(title);
	}
}
