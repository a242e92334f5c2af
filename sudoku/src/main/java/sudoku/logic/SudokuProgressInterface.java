package sudoku.logic;

/**
 * Interface used a progress bar indicate the progress of the Sudoku algorithm.
 * 
 */
public interface SudokuProgressInterface {
	/**
	 * Status codes passed as the first argument of showStatus.
	 */
	public static final int SOLVE = 0;

	public static final int CREATE_NEW = 1;

	public static final int IS_MINIMAL_UNIQUE = 2;

	public void showStatus(int status, Sudoku sudoku, SudokuResult sudokuResult, int numberOfSquaresToGo, int numberOfSquaresFilledOut);

	public void removeProgress();

	public boolean getStop();

	public void showModalDialog();
}
