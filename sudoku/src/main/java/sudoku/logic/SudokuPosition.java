package sudoku.logic;

/**
 * The position of one cell. Column and row are 1-based.
 * 
 */
public class SudokuPosition {
	private int column;

	private int row;

	public SudokuPosition(int column, int row) {
		this.column = column;
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	/**
	 * Names a cell from its 1-based column and row; column 7, row 4 gives "(7, 4)".
	 */
	public static String SudokuPositionToString(int column, int row) {
		return "(" + column + ", " + row + ")";
	}
}
