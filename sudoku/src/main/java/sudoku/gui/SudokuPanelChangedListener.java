package sudoku.gui;

/**
 * This class defines a listener interface for the change in a SudokuComponent.
 */
public interface SudokuPanelChangedListener {
  /**
   * Is called when a SudokuComponent have changed the sudoku, some cell is
   * filled out or the current status is changed.
   */
  public void sudokuComponentChanged(SudokuPanelChangedEvent sudokuPanelChangedEvent);
} // SudokuPanelChangedListener
