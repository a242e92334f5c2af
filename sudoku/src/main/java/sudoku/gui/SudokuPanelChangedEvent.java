package sudoku.gui;

/**
 * This class defines an event for a change in an Sudoku component.
 */
public class SudokuPanelChangedEvent {
  /**
   * Constructor.
   */
  public SudokuPanelChangedEvent() {
  }
} // class SudokuPanelChangedEvent
