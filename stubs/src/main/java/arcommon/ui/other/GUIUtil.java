package arcommon.ui.other;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Window;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: window and dialog helpers.
 */
public class GUIUtil {
	public static void centerOnScreen(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static void packAndCenterOnScreen(Window window) {
		window.pack();
		centerOnScreen(window);
	}

	public static void showErrorMessage(String message) {
		JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns the chosen file's path, or null when the dialog is cancelled.
	 */
	public static String selectAFile(String currentFile, boolean load, String title, String buttonText) {
		JFileChooser fileChooser = new JFileChooser();
		if (currentFile != null) {
			fileChooser.setSelectedFile(new File(currentFile));
		}
		fileChooser.setDialogTitle(title);
		fileChooser.setDialogType(load ? JFileChooser.OPEN_DIALOG : JFileChooser.SAVE_DIALOG);
		if (fileChooser.showDialog(null, buttonText) != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		return fileChooser.getSelectedFile().getPath();
	}

	/**
	 * Gives the panel a flow layout that wraps its components onto further lines when the panel is
	 * too narrow, and asks for the height of all those lines.
	 */
	public static void makePanelChangeSizeOnTooManyComponents(Panel panel) {
		panel.setLayout(new FlowLayout() {
			private static final long serialVersionUID = 1L;

			public Dimension preferredLayoutSize(Container target) {
				synchronized (target.getTreeLock()) {
					// A panel not laid out yet takes the width of the nearest laid out container
					// around it; before the window is packed there is none, and one line is asked for.
					int maxWidth = 0;
					for (Container c = target; c != null && maxWidth == 0; c = c.getParent()) {
						maxWidth = c.getWidth();
					}
					if (maxWidth == 0) {
						maxWidth = Integer.MAX_VALUE;
					}
					Insets insets = target.getInsets();
					int available = maxWidth - insets.left - insets.right - getHgap() * 2;
					int width = 0, height = 0, lineWidth = 0, lineHeight = 0;
					for (Component component : target.getComponents()) {
						if (!component.isVisible()) {
							continue;
						}
						Dimension d = component.getPreferredSize();
						if (lineWidth > 0 && lineWidth + getHgap() + d.width > available) {
							width = Math.max(width, lineWidth);
							height += lineHeight + getVgap();
							lineWidth = 0;
							lineHeight = 0;
						}
						lineWidth += (lineWidth > 0 ? getHgap() : 0) + d.width;
						lineHeight = Math.max(lineHeight, d.height);
					}
					width = Math.max(width, lineWidth);
					height += lineHeight;
					return new Dimension(width + insets.left + insets.right + getHgap() * 2, height + insets.top + insets.bottom + getVgap() * 2);
				}
			}
		});
	}
}
