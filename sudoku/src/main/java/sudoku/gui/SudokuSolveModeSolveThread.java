/*
 * Solves the solve-mode start puzzle on a background thread and hands a single solution back to
 * the SudokuComponent. The flag set by setStop reaches the solver through a silent progress
 * adapter, and a stopped run returns without touching the component.
 */
package sudoku.gui;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuProgressInterface;
import sudoku.logic.SudokuResult;

/**
 * This class handles the solving of a Sudoku as a thread.
 */
public class SudokuSolveModeSolveThread extends Thread {
  /**
   * Counter for thread names: the first thread is "SudokuBackgroundSolveThread 1", the next "...
   * 2".
   */
  private static int number;
  private SudokuComponent sudokuComponent;
  private volatile boolean stop;
  private Sudoku startSudoku;
  
  public SudokuSolveModeSolveThread(SudokuComponent sudokuComponent) {
    super("SudokuBackgroundSolveThread " + ++number);
    this.sudokuComponent = sudokuComponent;
    // The start puzzle is read once here, so later changes in the component do not affect this
    // run.
    startSudoku = this.sudokuComponent.getSolveModeStartSudoku();
  } // SudokuSolveModeSolveThread()
  /**
   * Sets the stop status
   * 
   * @param stop		The stop status
   */
  public void setStop(boolean stop) {
  	this.stop = stop;
  }
  public void run() {
    SudokuProgressInterface sudokuProgressInterface = new SudokuProgressInterface() {
      public void showStatus(int type, Sudoku sudoku, SudokuResult sudokuResult, int numberOfSquaresToGo, int numberOfSquaresFilledOut) {}
      public void removeProgress() {}
      /**
         * Returns if the result should be stopped.
         *
         * @return true if the result should be stopped.
         */
        public boolean getStop() {
        return stop;
      }
      public void showModalDialog() {}
    };
    // Results the code treats as impossible throw. Zero or several solutions are reported as a
    // message instead, and only exactly one solution is set on the component.
    SudokuResult sudokuResult = startSudoku.solveBestVersion(2, 0L, sudokuProgressInterface, null);
    if(sudokuResult.getStop()) {
      return;
    }
    if(sudokuResult.isNotASolution()) {
      throw new RuntimeException("sudokuResult.isNotASolution()");
    }
    if(sudokuResult.getIsNotUnique()) {
      throw new RuntimeException("sudokuResult.getIsNotUnique()");
    }
    if(sudokuResult.getTooHardSudoku() != null) {
      throw new RuntimeException("sudokuResult.getTooHardSudoku()");
    }
    if(sudokuResult.getHasNotASolution()) {
      throw new RuntimeException("sudokuResult.getHasNotASolution()");
    }
    if(sudokuResult.getSolutions().size() == 0) {
      sudokuComponent.showMessage("The sudoku doesn't have a solution!", true);
      return;
    } else if(sudokuResult.getSolutions().size() > 1) {
      sudokuComponent.showMessage("The sudoku have more that one solution!", true);
      return;
    }
    Sudoku solveSolutionSudoku = sudokuResult.getSolutions().elementAt(0);
    sudokuComponent.setSolveSolutionSudoku(solveSolutionSudoku);
  } // run
} // class SudokuSolveModeSolveThread
