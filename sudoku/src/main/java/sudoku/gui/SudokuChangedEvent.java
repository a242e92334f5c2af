/*
 * Describes one board change for SudokuChangedListener, carrying the current and starting boards
 * plus either one cell's old and new value or a name for a change not tied to one cell. toString
 * builds a readable label from whichever form was used.
 */
package sudoku.gui;

import sudoku.logic.Sudoku;

public class SudokuChangedEvent {
	private int fromValue;
	private int toValue;
	private int column;
	private int row;
	private Sudoku sudoku;
	private Sudoku startSudoku;
	private String name;
	
	public SudokuChangedEvent(int fromValue, int toValue, int column, int row, Sudoku sudoku, Sudoku startSudoku) {
		this.fromValue = fromValue;
		this.toValue = toValue;
		this.column = column;
		this.row = row;
		this.sudoku = sudoku;
		this.startSudoku = startSudoku;
	}
	
	/**
	 * Used for named changes; fromValue and toValue stay 0, so toString returns the name.
	 */
	public SudokuChangedEvent(Sudoku sudoku, Sudoku startSudoku, String name) {
		this.sudoku = sudoku;
		this.startSudoku = startSudoku;
		this.name = name;
	}
	
	public int getFromValue() {
		return fromValue;
	}
	
	public int getToValue() {
		return toValue;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getRow() {
		return row;
	}
	
	public Sudoku getSudoku() {
		return sudoku;
	}

	public Sudoku getStartSudoku() {
		return startSudoku;
	}
	
	/**
	 * A value of 0 on either side means empty. For example, 0 to 5 at 2,3 gives "5 entered in
	 * 2,3"; both zero with no name throws.
	 */
	public String toString() {
		if(getFromValue() != 0 && getToValue() != 0) {
			return "Changed from " + getFromValue() + " to " + getToValue() + " i " + getColumn() + "," + getRow();
		} else if(getFromValue() == 0 && getToValue() != 0) {
			return getToValue() + " entered in " + getColumn() + "," + getRow();
		} else if(getFromValue() != 0 && getToValue() == 0) {
			return getFromValue() + " removed from " + getColumn() + "," + getRow();
		} else {
			if(name == null) {
				throw new RuntimeException("Internal error");
			} else {
				return name;
			}
		}
	}
}
