/*
 * Game panel used by SudokuFrame. It adds a white extra bar with clipboard copy and paste buttons
 * to SudokuPanel, and leaves the window title to its owner through the abstract setTitle.
 */
package sudoku.gui;

import arcommon.ui.other.GUIUtil;

import java.awt.Button;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class implements a panel for the Sudoku game.
 */
public abstract class SudokuFrameComponent extends SudokuPanel {

  private static final long serialVersionUID = 9199058878980055128L;

  public SudokuFrameComponent() {
    // Passes the first frame known to AWT as owner, so at least one frame must already exist when
    // this constructor runs; otherwise the index throws.
    super(Frame.getFrames()[0]);

    Panel panel = new Panel();
    setExtraPanel(panel);
    panel.setBackground(Color.white);
    GUIUtil.makePanelChangeSizeOnTooManyComponents(panel);

    Button button = new Button("Copy to clipboard");
    panel.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        copyToClipboard();
      }
    });

    button = new Button("Paste from clipboard");
    panel.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        pasteFromClipboard();
      }
    });
  } // SudokuFrameComponent

  public abstract void setTitle(String sTitle);

} // class SudokuFrameComponent
