package arcommon;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: the system clipboard.
 */
public class ClipboardUtil {
	public static void writeTextToClipboard(String text) {
		StringSelection selection = new StringSelection(text);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
	}

	/**
	 * Returns the clipboard's text, or null when it holds none.
	 */
	public static String readTextFromClipboard() {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		try {
			if (!clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
				return null;
			}
			return (String) clipboard.getData(DataFlavor.stringFlavor);
		} catch (Exception e) {
			return null;
		}
	}
}
