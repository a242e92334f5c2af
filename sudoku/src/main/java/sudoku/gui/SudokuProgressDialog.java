package sudoku.gui;

import arcommon.ui.other.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuProgressInterface;
import sudoku.logic.SudokuResult;

/**
 * This class implements the default GUI of SudokuProgressInterface.
 */
public class SudokuProgressDialog extends Dialog implements WindowListener, SudokuProgressInterface {
   
  private Label label;
  private volatile boolean stop;
  private static final long serialVersionUID = -9013102076973958192L;
  
  /**
   * Constructor.
   */
  public SudokuProgressDialog() {
    // The dialog is owned by a new, never-shown Frame, so it does not need an existing window.
    super(new Frame(), "Status");
    
    addWindowListener(this);
    setLayout(new BorderLayout());
    
    label = new Label("In progress");
    add(label, BorderLayout.CENTER);
    
    Panel panel = new Panel();
    add(panel, BorderLayout.SOUTH);
    Button button = new Button("Cancel");
    panel.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
      	// Sets the flag the solver reads through getStop(), then closes the dialog.
      	stop = true;
        dispose();
      }
    });
    
    pack();
    // Replaces the packed size with a fixed 500 x 100 size.
    setSize(500, 100);
    GUIUtil.centerOnScreen(this);
  } // SudokuProgressDialog()
  /**
   * Is called repeatedly to update the status in the GUI. 
   */
  public void showStatus(int type, Sudoku sudoku, SudokuResult sudokuResult, int numberOfSquaresToGo, int numberOfSquaresFilledOut) {
    // SOLVE and CREATE_NEW show the same text. IS_MINIMAL_UNIQUE adds the filled and remaining
    // counts. Any other type throws.
    switch(type) {
      case SOLVE:
        label.setText("Status: " +
                      " Time: " + sudokuResult.getCurrentTimeDiffAsString() +
                      " Loops: " + sudokuResult.getNumberOfLoops() +
                      "  Tests: " + sudokuResult.getNumberOfTests() +
                      "  Solutions: " + sudokuResult.getSolutions().size());
        break;
      case CREATE_NEW:
        label.setText("Status: " +
                      " Time: " + sudokuResult.getCurrentTimeDiffAsString() +
                      " Loops: " + sudokuResult.getNumberOfLoops() +
                      "  Tests: " + sudokuResult.getNumberOfTests() +
                      "  Solutions: " + sudokuResult.getSolutions().size());
        break;
      case IS_MINIMAL_UNIQUE:
        label.setText("Status: " +
                      " Number of filled out: " + numberOfSquaresFilledOut +
                      "  Number to go: " + numberOfSquaresToGo +
                      "  Time: " + sudokuResult.getCurrentTimeDiffAsString() +
                      " Loops: " + sudokuResult.getNumberOfLoops() +
                      "  Tests: " + sudokuResult.getNumberOfTests() +
                      "  Solutions: " + sudokuResult.getSolutions().size());
        break;
      default:
        throw new RuntimeException("Unknown type " + type);
    }
  } // showStatus()
  /**
   * Shows the GUI with a modal dialog. 
   */
  public void showModalDialog() {
    // Because the dialog is modal, setVisible(true) blocks the caller until the dialog is
    // disposed.
    setModal(true);
    setVisible(true);
  }
  /**
   * Removes the status from the GUI. 
   */
  public void removeProgress() {
    dispose();
  }
  /**
   * Returns if the result should be stopped.
   * 
   * @return	True if the result should be stopped.
   */
  public boolean getStop() {
  	return stop;
  }

  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  // The hidden owner Frame goes with the dialog.
  public void windowClosed(WindowEvent e) { getOwner().dispose(); }
  public void windowDeactivated(WindowEvent e) {}

  /**
   * Closing the window only disposes the dialog. Unlike Cancel, it does not set the stop flag.
   */
  public void windowClosing(WindowEvent e) {
    dispose();
  }
} // class SudokuProgressDialog
