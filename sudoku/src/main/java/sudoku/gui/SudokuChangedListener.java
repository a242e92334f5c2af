/*
 * Callback interface that receives a SudokuChangedEvent describing a board change.
 */
package sudoku.gui;

public interface SudokuChangedListener {
	public void sudokuChanged(SudokuChangedEvent evt);
}
