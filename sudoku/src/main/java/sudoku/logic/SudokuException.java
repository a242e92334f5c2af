/*
 * Checked exception for Sudoku errors that can carry where the error lies: a column, a row and an
 * isSquare flag, read back through the three getters.
 */
package sudoku.logic;

/**
 * This exception handles error in sudoku.
 * 
 */
public class SudokuException extends Exception {
	private int column, row;

	private boolean isSquare;

	private static final long serialVersionUID = -8168427428303790608L;

	public SudokuException(String msg) {
		super(msg);

		// Column and row of -1 mean that no cell location was given.
		this.column = -1;
		this.row = -1;
		this.isSquare = false;
	}

	public SudokuException(String msg, int column, int row, boolean isSquare) {
		super(msg);

		this.column = column;
		this.row = row;
		this.isSquare = isSquare;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public boolean getIsSquare() {
		return isSquare;
	}
}
