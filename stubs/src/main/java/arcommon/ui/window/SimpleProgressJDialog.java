package arcommon.ui.window;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import arcommon.ui.other.GUIUtil;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: a non-modal dialog that
 * shows a progress text and a Cancel button.
 */
public class SimpleProgressJDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JLabel label;
	private volatile boolean canceled;

	private SimpleProgressJDialog(String title, String text, int width) {
		setTitle(title);
		setLayout(new BorderLayout());
		label = new JLabel(text);
		add(label, BorderLayout.CENTER);
		JButton cancelButton = new JButton("Cancel");
		add(cancelButton, BorderLayout.SOUTH);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canceled = true;
			}
		});
		pack();
		setSize(width, getHeight());
		GUIUtil.centerOnScreen(this);
	}

	/**
	 * Returns the dialog, already shown.
	 */
	public static SimpleProgressJDialog createProgressJDialog(String title, String text, int width) {
		SimpleProgressJDialog dialog = new SimpleProgressJDialog(title, text, width);
		dialog.setVisible(true);
		return dialog;
	}

	public void setProgress(String text) {
		label.setText(text);
	}

	public boolean hasBeenCanceled() {
		return canceled;
	}
}
