/*
 * Holds a 9x9 sudoku as a grid of digits, where 0 means empty, plus a table of candidate flags for
 * each cell and digit, and offers validation, text loading and saving, several solvers, a puzzle
 * generator and uniqueness checks. Every cell write goes through setCell, which checks the cell's
 * row, column and 3x3 square. When autoUpdatePossible is on, setCell also keeps the candidate
 * flags in step with the digits. The solvers report into a shared SudokuResult that counts work,
 * collects solutions and carries a stop flag; solveVersion1 searches in place, while the others
 * work on copies. solveBestVersion delegates to solveVersion5, and the generator, standardizer and
 * minimality checks all call it with a limit of two solutions to tell unique puzzles from
 * ambiguous ones.
 */
package sudoku.logic;

import java.io.Serializable;

import sudoku.util.SudokuUtil;

/**
 * Cells are addressed 1-based as (column, row) in the methods and stored 0-based as content[column
 * - 1][row - 1]. possible uses the same order with the digit last, so possible[c][r][v - 1] tells
 * whether digit v is still a candidate for that cell.
 */
public class Sudoku implements Cloneable, Serializable{

	/**
	 * Side of one square; the grid width, the grid height and the digit count below are its
	 * square, which is 9 for the value 3.
	 */
	public static final int SQUARE_SIZE = 3;
	public static final int MAXIMUM_NUMBER_OF_COLUMNS = SQUARE_SIZE * SQUARE_SIZE;
	public static final int MAXIMUM_NUMBER_OF_ROWS = SQUARE_SIZE * SQUARE_SIZE;
	public static final int MAXIMUM_NUMBER_OF_VALUES = SQUARE_SIZE * SQUARE_SIZE;
	/**
	 * Zero marks an empty cell. Control.setUsed and setCell accept it, while they reject other
	 * values outside 1 to 9.
	 */
	public static final int EMPTY_CELL = 0;
	/**
	 * Result codes that isMinimalUnique returns and that findAllMinimalUniqueSudokus and its
	 * helper switch on.
	 */
	public static final int TO_HARD_SUDOKU = 0;
	public static final int HAS_NO_SOLUTION = 1;
	public static final int IS_NOT_MINIMAL_UNIQUE = 2;
	public static final int IS_MINIMAL_UNIQUE = 3;
	public static final int IS_NOT_UNIQUE = 4;
	public static final int STOPPED = 5;
	/**
	 * The index of a grid character here plus one is the digit it stands for, so '7' gives 6 + 1 =
	 * 7. The String constructor leaves a cell empty for any character not found here.
	 */
	public static final String ALLOWED_VALUES = "123456789";

	private int[][] content;
	/**
	 * setCell and updateAllPossible leave a filled cell with only its own digit flagged. Rule 2
	 * and rule 3 rely on this when they count the flags of a whole column, row or square.
	 */
	private boolean[][][] possible;
	/**
	 * When true, setCell keeps possible in step with content. When false, possible is left alone
	 * and can be edited through setPencilMarkers.
	 */
	private boolean autoUpdatePossible;
	private static final long serialVersionUID = -2239269897809185502L;

	/**
	 * Tracks which digits one row, column or square has shown so far; verifyACell makes a fresh
	 * one for each unit it checks.
	 */
	private class Control {
		private boolean[] used = new boolean[MAXIMUM_NUMBER_OF_VALUES];
		public Control() {
			for (int i = 0; i < MAXIMUM_NUMBER_OF_VALUES; i++) {
				used[i] = false;
			}
		}
		/**
		 * Marks number as seen and returns false when it was already seen, which is how duplicates
		 * are found. 0 always returns true, so empty cells never clash, and values outside 0 to 9
		 * throw.
		 */
		public boolean setUsed(int number) {
			if (number < 0 || number > SQUARE_SIZE * SQUARE_SIZE) {
				throw new RuntimeException("Number " + number + " is not allowed. The number must be from and including 1 to and including " + (SQUARE_SIZE * SQUARE_SIZE));
			}
			if (number == EMPTY_CELL) {
				return true;
			}
			if (used[number - 1]) {
				return false;
			}
			used[number - 1] = true;
			return true;
		}
	}

	
	/**
	 * Parses the text that SudokuUtil returns when given false into a double.
	 */
	public static double calculateNumberOfPossibleSudokus() {
		return Double.parseDouble(SudokuUtil.calculateNumberOfPossibleSudokus(false));
	}
	
	/**
	 * Returns the text that SudokuUtil gives when passed true, without parsing it.
	 */
	public static String calculateNumberOfPossibleSudokusExtended() {
		return SudokuUtil.calculateNumberOfPossibleSudokus(true);
	}
	
	/**
	 * Starts with an empty grid, every candidate flag set and autoUpdatePossible false.
	 */
	public Sudoku() {
		reset();
	}

	/**
	 * Reads the layout written by toString(false): nine grid lines with one character per cell and
	 * a separator after each, then optionally a T or F line for autoUpdatePossible and nine
	 * candidate lines. Grid cells go through setCell, so a duplicate in a row, column or square
	 * throws SudokuException. Candidate lines overwrite possible directly.
	 */
	public Sudoku(String s) throws SudokuException {
		reset();
		int pos = 0;
		for (int row  = 1; row <= SQUARE_SIZE * SQUARE_SIZE; row++) {
			if (row > 1) {
				// After a row, pos sits two past that row's last character, so a search from pos -
				// 1 finds the newline that ends the row. Row 1 uses indexes 0, 2, ..., 16; pos
				// becomes 18, the newline at 17 is found, and pos moves to 18.
				pos = s.indexOf('\n', pos - 1);
				if (pos == -1) {
					throw new SudokuException("Newline is missing");
				}
				pos++;
			}
			for (int column  = 1; column <= SQUARE_SIZE * SQUARE_SIZE; column++) {
				if (pos >= s.length()) {
					throw new SudokuException("The string is too short");
				}
				char ch = s.charAt(pos);
				// Skips the cell character and the separator that follows it.
				pos = pos + 2;
				int i = ALLOWED_VALUES.indexOf(ch);//Just to be sure that the character is valid
				// Spaces and other characters not in ALLOWED_VALUES leave the cell empty, as reset
				// made it.
				if (i != -1) {
					setCell(column, row, i + 1);
				}
			}
		}
		// Anything past the grid is read as the saved flag and candidate block. A string that ends
		// at the grid's last character, or one character after it, keeps the defaults from reset.
		if (s.length() > pos) {
			int i = s.indexOf('\n', pos - 1);
			if (i == -1) {
				throw new SudokuException("Newline is missing");
			}
			i++;
			// Set on the field directly, so no candidate recalculation happens; the stored
			// candidate lines that follow supply possible instead.
			autoUpdatePossible = (s.charAt(i) == 'T');
			i++;
			// i now points past the flag character, so a search from i - 1 finds the newline after
			// the flag line.
			int j = s.indexOf('\n', i - 1);
			if (j == -1) {
				throw new SudokuException("Newline is missing");
			}
			j++;
			for (int row  = 1; row <= SQUARE_SIZE * SQUARE_SIZE; row++) {
				if (row > 1) {
					j = s.indexOf('\n', j - 1);
					if (j == -1) {
						throw new SudokuException("Newline is missing");
					}
					j++;
				}
				for (int column  = 1; column <= SQUARE_SIZE * SQUARE_SIZE; column++) {
					// Each cell takes nine characters, and position v holds either digit v or a
					// space; any other character throws.
					for (int value  = 1; value <= SQUARE_SIZE * SQUARE_SIZE; value++) {
						if (j >= s.length()) {
							throw new SudokuException("The string is too short");
						}
						char ch = s.charAt(j);
						if (ch != ' ' && ch != '0' + value) {
							throw new SudokuException("The char in possible values is wrong: " + ch + " != " + value);
						}
						possible[column - 1][row - 1][value - 1] = (ch != ' ');
						j++;
					}
					// Skips the space between cells, or the newline after the ninth cell. The next
					// row's search from j - 1 then finds that newline at once.
					j++;
				}
			}
		}
	}

	/**
	 * Replaces the grid with an empty one and sets every candidate flag; autoUpdatePossible keeps
	 * its value.
	 */
	public void reset() {
		content = new int[MAXIMUM_NUMBER_OF_COLUMNS][MAXIMUM_NUMBER_OF_ROWS];
		for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				try {
					// The new array already holds zeros, so setCell never sees a filled cell being
					// cleared and triggers no recalculation. A failure here is rethrown unchecked.
					setCell(column, row, 0);
				} catch (Exception e) {
					throw new RuntimeException(e.getMessage());
				}
			}
		}
		resetAllPossible();
	}

	public boolean isCellEmpty(int column, int row) {
		return (getCell(column, row) == 0);
	}

	/**
	 * Both coordinates are 1-based. Anything outside 1 to 9 throws a RuntimeException, not a
	 * SudokuException.
	 */
	public int getCell(int column, int row) {
		if (column < 1 || column > MAXIMUM_NUMBER_OF_COLUMNS) {
			throw new RuntimeException("Column < 1 || column > " + MAXIMUM_NUMBER_OF_COLUMNS + ". Column: " + column);
		}
		if (row < 1 || row > MAXIMUM_NUMBER_OF_ROWS) {
			throw new RuntimeException("Row < 1 || row > " + MAXIMUM_NUMBER_OF_ROWS + ". Row: " + row);
		}
		return content[column - 1][row - 1];		
	}

	/**
	 * A public write always asks for a full candidate rebuild when a filled cell is overwritten or
	 * cleared under auto update.
	 */
	public void setCell(int column, int row, int number) throws SudokuException { 
		setCell(column, row, number, true);
	}

	/**
	 * Range errors throw RuntimeException before anything is stored. A valid value is stored first
	 * and then checked against its row, column and square. On a SudokuException the old value is
	 * put back before rethrowing, so a rejected write leaves content unchanged.
	 */
	private void setCell(int column, int row, int number, boolean recalculateAllPossibleIfAutoUpdatePossible) throws SudokuException { 
		if (column < 1 || column > MAXIMUM_NUMBER_OF_COLUMNS) {
			throw new RuntimeException("Column < 1 || column > " + MAXIMUM_NUMBER_OF_COLUMNS + ". Column: " + column);
		}
		if (row < 1 || row > MAXIMUM_NUMBER_OF_ROWS) {
			throw new RuntimeException("Row < 1 || row > " + MAXIMUM_NUMBER_OF_ROWS + ". Row: " + row);
		}
		if (number < 0 || number > MAXIMUM_NUMBER_OF_VALUES) {
			throw new RuntimeException("Number < 1 || number > " + MAXIMUM_NUMBER_OF_VALUES + ". Number: " + number);
		}
		int oldNumber = content[column - 1][row - 1];
		content[column - 1][row - 1] = number;
		// Clearing a cell can make its digit a candidate again in many peers, which local pruning
		// can't undo. So a full updateAllPossible runs when a filled cell is emptied under auto
		// update.
		if (number == 0) {
			if (autoUpdatePossible && oldNumber != 0 && recalculateAllPossibleIfAutoUpdatePossible) {
				updateAllPossible();
			}
			return;
		}
		try {
			// The check comes before any candidate update, so a rejected value never prunes
			// possible.
			verifyACell(column, row);
			if (autoUpdatePossible) {
				// Overwriting one digit with another needs the same full rebuild as clearing,
				// because the old digit's pruning must be undone before removePossibleFor prunes
				// the new one.
				if (oldNumber != 0 && recalculateAllPossibleIfAutoUpdatePossible) {
					updateAllPossible();
				}
				removePossibleFor(column, row);
			}
		} catch (SudokuException e) {
			content[column - 1][row - 1] = oldNumber;
			throw e;
		}
	} 

	/**
	 * Checks every cell, scanning column by column, so it throws on the first duplicate reached.
	 */
	public void verify() throws SudokuException {
		for (int column = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				verifyACell(column, row);
			}
		}
	}
	
	/**
	 * Checks the row, then the column, then the square through (column, row), and throws
	 * SudokuException for the first duplicate, with a text that lists the unit's contents. The
	 * cell's own value takes part like any other.
	 */
	public void verifyACell(int column, int row) throws SudokuException {
		int i, j, k, l, m, n;
		Control ctrl;
		//verify at line
		ctrl = new Control();
		for (i = 1; i <= MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			if (!ctrl.setUsed(getCell(i, row))) {
				String s = "The number " + getCell(i, row) + " is at least twice in the row number " + row + ".\n";
				s = s + "Content of row " + row + ": ";
				for (k = 1; k <= MAXIMUM_NUMBER_OF_COLUMNS; k++) {
					s = s + (k > 1 ? ", " : "") + (isCellEmpty(k, row) ? " " : getCell(k, row) + "");						
				}
				throw new SudokuException(s, -1, row, false);
			}
		}
		//verify at column
		ctrl = new Control();
		for (i = 1; i <= MAXIMUM_NUMBER_OF_ROWS; i++) {
			if (!ctrl.setUsed(getCell(column, i))) {
				String s = "The number " + getCell(column, i) + " is at least twice in the column number " + column + ".\n";
				s = s + "Content of column " + column + ": ";
				for (k = 1; k <= MAXIMUM_NUMBER_OF_ROWS; k++) {
					s = s + (k > 1 ? ", " : "") + (isCellEmpty(column, k) ? " " : getCell(column, k) + "");						
				}
				throw new SudokuException(s, column, -1, false);
			}
		}
		//verify at square
		n = (column - 1) / SQUARE_SIZE * SQUARE_SIZE;
		m = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		ctrl = new Control();
		for (i = 1; i <= SQUARE_SIZE; i++) {
			for (j = 1; j <= SQUARE_SIZE; j++) {
				if (!ctrl.setUsed(getCell(n + i, m + j))) {
					// The square is named by 1-based square coordinates, so cell (5, 7) prints as
					// square (2, 3).
					String s = "(" + (((column - 1) / SQUARE_SIZE) + 1) + ", " + (((row - 1) / SQUARE_SIZE) + 1) + ")";
					s = "The number " + getCell(n + i, m + j) + " is at least twice in the square " + s + ".\n";
					s = s + "Content the square " + "(" + (((column - 1) / SQUARE_SIZE) + 1) + ", " + (((row - 1) / SQUARE_SIZE) + 1) + "):";
					for (k = 1; k <= SQUARE_SIZE; k++) {
						s = s + "\n";
						for (l = 1; l <= SQUARE_SIZE; l++) {
							s = s + (l > 1 ? " | " : "") + (isCellEmpty(n + l, m + k) ? " " : getCell(n + l, m + k) + "");						
						}
						if (k < SQUARE_SIZE) {
							s = s + "\n" + "---------";
						}
					}
					throw new SudokuException(s, n, m, true);
				}
			}
		}
	}

	public SudokuResult solveBestVersion() {
		return solveBestVersion(0, 0);
	}

	public SudokuResult solveBestVersion(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		return solveBestVersion(stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, null, null);
	}

	/**
	 * Delegates to solveVersion5, the rule-based solver with guessing.
	 */
	public SudokuResult solveBestVersion(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		return solveVersion5(stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
	}

	public SudokuResult solveVersion1() {
		return solveVersion1(0, 0);
	}

	/**
	 * Plain backtracking on this object itself: cells are filled and cleared in place, so the
	 * caller's grid changes during the search.
	 */
	public SudokuResult solveVersion1(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		SudokuResult sudokuResult = new SudokuResult();
		solveCell(1, 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		sudokuResult.stopTime();
		return sudokuResult;
	}

	/**
	 * Finds the next empty cell from (column, row), walking down a column before moving right. It
	 * then tries digits 1 to 9 in that cell and recurses for each one that setCell accepts. When
	 * no empty cell is left, a clone of the whole grid is recorded as a solution.
	 */
	private void solveCell(int column, int row, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		if (sudokuResult.stopNow()) {
			return;
		}
		try {
			for (;;) {
				//check if we are done
				if (isCellEmpty(column, row)) {
					break;//we found a cell that are empty
				}
				if (row + 1 <= MAXIMUM_NUMBER_OF_ROWS) {
					//inc row
					row++;
					continue;
				}
				if (column + 1 <= MAXIMUM_NUMBER_OF_COLUMNS) {
					//inc column
					column++;
					row = 1;
					continue;
				}
				// No empty cell remains, so a clone is stored; the grid itself is still in use by
				// the calls further up the stack.
				sudokuResult.addSolutionWithTest((Sudoku) clone(), stopAfterNumberOfSolutionsFound);
				if (sudokuResult.stopNow()) {
					return;
				}
				return;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Each accepted digit overwrites the previous trial in the same cell, and a rejected one
		// restores that trial, so only the digit under test is checked. The recursive call starts
		// at this now-filled cell, so its scan moves on from here.
		for (int number = 1; number <= MAXIMUM_NUMBER_OF_VALUES; number++) {
			try {
				// Counts the test against stopAfterNumberOfTestsMade before trying the digit, so a
				// stop can happen before setCell runs.
				sudokuResult.addTestWithTest(stopAfterNumberOfTestsMade, this);
				if (sudokuResult.stopNow()) {
					return;
				}
				//test if number is allowed
				setCell(column, row, number);
				//try to add a new number
				solveCell(column, row, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
				if (sudokuResult.stopNow()) {
					return;
				}
			} catch (SudokuException e) {
			}
		}
		// After all nine digits the cell is emptied again, so the caller sees the grid as it was
		// when this cell was reached. The early returns above skip this step and leave their trial
		// digits in place.
		try {
			setCell(column, row, 0);
		} catch (SudokuException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public SudokuResult solveVersion2() {
		return solveVersion2(0, 0);
	}

	public SudokuResult solveVersion2(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		SudokuResult sudokuResult = solveVersion2Local(new SudokuResult(), stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		sudokuResult.stopTime();
		return sudokuResult;
	}

	/**
	 * Works on a clone with its own candidate table and a flag for each cell that marks its
	 * candidates as current. Each pass recomputes stale cells by trying every digit with setCell
	 * and fills cells that have a single candidate. It then fills any digit that has only one
	 * possible cell in its column, row or square. Passes repeat until one makes no change, and the
	 * resulting grid, full or partial, is added as the only solution.
	 */
	private SudokuResult solveVersion2Local(SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		int column, row, value;
		int level = 0;
		boolean change;
		Sudoku sudoku = (Sudoku) clone();
		// This local table shadows the field and starts all false, so the first pass sees a change
		// in every cell that has at least one candidate.
		boolean[][][] possible = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES][Sudoku.MAXIMUM_NUMBER_OF_COLUMNS][Sudoku.MAXIMUM_NUMBER_OF_ROWS];
		// updated[column - 1][row - 1] is cleared for a cell's whole row, column and square
		// whenever that cell's candidates change, so only affected cells are recomputed in the
		// next pass.
		boolean[][] updated = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES][Sudoku.MAXIMUM_NUMBER_OF_COLUMNS];
		for (;;) {
			sudokuResult.addMasterLoop();
			change = false;
			for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
					int wasUpdated = 0;
					if (updated[column - 1][row - 1]) {
						sudokuResult.addLoop();
						continue;
					}
					if (sudoku.isCellEmpty(column, row)) {
						int numberOfAllowed = 0;
						int onlyOneAllowed = 0;
						for (int number = 1; number <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; number++) {
							sudokuResult.addLoop();
							boolean correct = false;
							try {
								sudokuResult.addTest2();
								// setCell throws for a digit that clashes, so reaching the next
								// line means the digit fits. It is cleared right away so the next
								// digit can be tested.
								sudoku.setCell(column, row, number);
								correct = true;
								sudoku.setCell(column, row, Sudoku.EMPTY_CELL);
								numberOfAllowed++;
								if (numberOfAllowed == 1) {
									onlyOneAllowed = number;
								}
							} catch (SudokuException e) {
							}
							if (possible[column - 1][row - 1][number - 1] != correct) {
								//Some change done
								possible[column - 1][row - 1][number - 1] = correct;//Update
								wasUpdated = 1;
							}
						}
						// Exactly one digit fits, so it is placed. Any failure here is treated as
						// an internal error, since that same digit was accepted moments before.
						if (numberOfAllowed == 1) {
							try {
								if (level > 0) {
									System.out.println("Setting1: " + (column + 1) + "," + (row + 1) + " to " + onlyOneAllowed);
								}
								sudoku.setCell(column, row, onlyOneAllowed);
								//Start over again
								change = true;
								wasUpdated = 1;
							} catch (SudokuException e) {
								throw new RuntimeException(e.getMessage());
							}
						}
					} else {
						// A filled cell's candidate set is just its own digit.
						for (int number = 1; number <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; number++) {
							sudokuResult.addLoop();
							if (possible[column - 1][row - 1][number - 1] != (sudoku.getCell(column, row) == number)) {
								possible[column - 1][row - 1][number - 1] = (sudoku.getCell(column, row) == number);//Update
								wasUpdated = 1;
							}
						}
					}
					// A change in this cell can alter its peers' candidates, so their updated
					// flags are cleared before this cell is marked current.
					if (wasUpdated != 0) {
						removeUpdated(updated, sudokuResult, column, row);
					}
					updated[column - 1][row - 1] = true;
				}
			}
			if (level > 0) {
				System.out.println(sudoku.toString());
			}
			if (level > 0) {
				String s = "  ";
				for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; i++) {
					s = s + (i > 1 ? " " : "");
					for (int j = 0; j < (8 - 4); j++) {
						s = s + " ";
					}
					s = s + i;
					for (int j = 0; j < (8 - 4); j++) {
						s = s + " ";
					}
				}
				s = s + "\n   ";
				for (int j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; j++) {
					s = s + (j > 1 ? " " : "");
					for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; i++) {
						s = s + (i);
					}
				}
				s = s + "\n";
				for (int j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; j++) {
					if (j > 1) {
						s = s + "\n";
					}
					for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; i++) {
						s = s + (i > 1 ? " " : (j) + ": ");
						String s2 = sudoku.isCellEmpty(i, j) ? "X" : "x";
						for (int k = 1; k <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; k++) {
							s = s + (possible[i - 1][j - 1][k - 1] ? s2 : " ");
						}
					}
				}
				System.out.println(s);
			}
			//Rule1
			for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
					if (!sudoku.isCellEmpty(column, row)) {
						sudokuResult.addLoop();
						continue;
					}
					for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
						if (!possible[column - 1][row - 1][value - 1]) {
							sudokuResult.addLoop();
							continue;
						}
						if (level > 1) System.out.println(column + ", " + row + ", " + value);
						boolean ok = true;
						int i, j, k, l;
						//at line
						for (j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; j++) {
							sudokuResult.addLoop();
							if (j == row) {
								continue;
							}
							if (level > 1) System.out.println(" c: " + column + ", " + j + ", " + value + ": " + possible[column - 1][j - 1][value - 1]);
							if (possible[column - 1][j - 1][value - 1]) {
								ok = false;
								break;
							}
						}
						// A later unit is tried only when the previous one ruled the digit out,
						// and ok is reset so that unit is judged on its own.
						if (!ok) {
							ok = true;//Reset
							for (i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
								sudokuResult.addLoop();
								if (i == column) {
									continue;
								}
								if (level > 1) System.out.println(" r: " + i + ", " + row + ", " + value + ": " + possible[i - 1][row - 1][value - 1]);
								if (possible[i - 1][row - 1][value - 1]) {
									ok = false;
									break;
								}
							}
						}
						if (!ok) {
							ok = true;//Reset
							// Top-left offsets of the square, computed as in verifyACell.
							i = ((column - 1) / SQUARE_SIZE) * SQUARE_SIZE;
							j = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
							for (k = 1; k <= SQUARE_SIZE; k++) {
								for (l = 1; l <= SQUARE_SIZE; l++) {
									sudokuResult.addLoop();
									if (j + l == row && i + k == column) {
										continue;
									}
									if (level > 1) System.out.println(" f: " + (i + k) + ", " + (j + l) + ", " + value + ": " + possible[i + k - 1][j + l - 1][value - 1]);
									if (possible[i + k - 1][j + l - 1][value - 1]) {
										ok = false;
										break;
									}
								}
								if (!ok) {
									break;
								}
							}

						}
						// Placing the digit clears the peers' updated flags so the next pass
						// recomputes them, and the break moves on to the next cell now that this
						// one is filled. A rejected placement means the grid can't be solved, so
						// the result is returned with no grid added.
						if (ok) {
							//Only possible to insert there
							try {
								if (level > 0) System.out.println("Insert2: " + column + "," + row + " to " + value);
								sudoku.setCell(column, row, value);
								removeUpdated(updated, sudokuResult, column, row);
								//Start over again
								change = true;
								//Continue with another row and column
								break;
							} catch (SudokuException e) {
								if (level > 0) System.out.println("There exist no solutions: (" + e.getMessage() + ")");
								return sudokuResult;
							}
						}
					}
				}
			}
			// A pass with no placement means propagation is finished or stuck.
			if (!change) {
				break;
			}
		}
		// The grid is added even when cells are still empty; setIsNotASolution then marks it as
		// partial, and solveVersion3 and solveVersion4Local read that mark to decide on a search.
		sudokuResult.addSolution(sudoku);
		if (sudoku.getNumberOfFree() > 0) {
			sudokuResult.setIsNotASolution(true);
		}
		return sudokuResult;
	}

	/**
	 * Clears updated for every cell that shares a row, column or square with (column, row),
	 * including that cell itself.
	 */
	private void removeUpdated(boolean[][] updated, SudokuResult sudokuResult, int column, int row) {
		for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; i++) {
			sudokuResult.addLoop();
			updated[i - 1][row - 1] = false;
		}
		for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			sudokuResult.addLoop();
			updated[column - 1][i - 1] = false;
		}
		int i = ((column - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		int j = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		for (int k = 1; k <= SQUARE_SIZE; k++) {
			for (int l = 1; l <= SQUARE_SIZE; l++) {
				sudokuResult.addLoop();
				updated[i + l - 1][j + k - 1] = false;
			}
		}
	}

	public SudokuResult solveVersion3() {
		return solveVersion3(0, 0);
	}

	/**
	 * Runs propagation first. If that leaves empty cells, it backtracks with solveVersion1 from
	 * the partial grid, which is the propagation's own copy, so this grid is untouched. The time
	 * is taken around both phases and passed to setTime.
	 */
	public SudokuResult solveVersion3(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		long time = System.nanoTime();
		SudokuResult sudokuResult = solveVersion2(stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		if (sudokuResult.isNotASolution()) {
			sudokuResult = sudokuResult.getSolutions().elementAt(0).solveVersion1(stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		}
		sudokuResult.setTime(time, System.nanoTime());
		return sudokuResult;
	}

	public SudokuResult solveVersion4() {
		return solveVersion4(0, 0);
	}

	public SudokuResult solveVersion4(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		SudokuResult sudokuResult = solveVersion4Local(0, new SudokuResult(), stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		sudokuResult.stopTime();
		return sudokuResult;
	}

	/**
	 * Runs propagation into a fresh result that carries this result's counters in and out. It then
	 * either records the finished grid or hands the partial grid to solveCellVersion4, which
	 * guesses one cell and calls back here for each guess, so propagation runs again after every
	 * guess.
	 */
	private SudokuResult solveVersion4Local(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		sudokuResult.addMasterMasterLoop();
		// Throws if the shared result was marked partial; only the temporary sudokuResult2 is
		// expected to carry that mark.
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("sudokuResult.isNotASolution()");
		}
		SudokuResult sudokuResult2 = new SudokuResult();
		sudokuResult2.setCounters(sudokuResult);
		solveVersion2Local(sudokuResult2, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		sudokuResult.setCounters(sudokuResult2);
		// When propagation did not mark its grid partial, the grid it returned, if any, is this
		// branch's solution.
		if (!sudokuResult2.isNotASolution()) {
			if (sudokuResult2.getSolutions().size() > 0) {
				sudokuResult.addSolution(sudokuResult2.getSolutions().remove(0));
			}
			return sudokuResult;
		} 
		Sudoku sudoku2 = sudokuResult2.getSolutions().remove(0);
		sudoku2.solveCellVersion4(level + 1, 1, 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
		return sudokuResult;
	}

	/**
	 * The same guessing step as solveCell, but it scans row by row with the column moving first.
	 * Each accepted digit is followed by a full propagation through solveVersion4Local on this
	 * grid; solveVersion2Local clones before it changes anything.
	 */
	private void solveCellVersion4(int level, int column, int row, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		if (sudokuResult.stopNow()) {
			return;
		}
		try {
			for (;;) {
				//check if we are done
				if (isCellEmpty(column, row)) {
					break;//we found a cell that are empty
				}
				if (column + 1 <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS) {
					column++;
					continue;
				}
				if (row + 1 <= Sudoku.MAXIMUM_NUMBER_OF_ROWS) {
					column = 1;
					row++;
					continue;
				}
				sudokuResult.addSolutionWithTest((Sudoku) clone(), stopAfterNumberOfSolutionsFound);
				return;
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (int number = 1; number <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; number++) {
			try {
				sudokuResult.addTest();
				if (sudokuResult.stopNow()) {
					return;
				}
				//test if number is allowed
				setCell(column, row, number);
				solveVersion4Local(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade);
				if (sudokuResult.stopNow()) {
					return;
				}
			} catch (SudokuException e) {
			}
		}
		// Empties the guessed cell after all digits are tried; the early returns above leave the
		// last trial in place.
		try {
			setCell(column, row, 0);
		} catch (SudokuException e) {
			throw new RuntimeException(e.getMessage());
		}
	}

	public SudokuResult solveVersion5() {
		return solveVersion5(0, 0);
	}

	public SudokuResult solveVersion5(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade) {
		return solveVersion5(stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, null, null);
	}

	/**
	 * Solves a clone with candidate tracking switched on, so this grid and its flags are
	 * untouched. After the search, each solution found is reported to the listener, numbered from
	 * 1 when there are several and 0 when there is only one.
	 */
	public SudokuResult solveVersion5(int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		Sudoku sudoku = (Sudoku) clone();
		SudokuResult sudokuResult = new SudokuResult();
		// Turning auto update on rebuilds every candidate flag and may report each step to the
		// listener, which can already request a stop.
		sudoku.setAutoUpdatePossible(true, solveStepListener, sudokuResult);
		if (sudokuResult.stopNow()) {
			return sudokuResult;
		}
		sudoku.solveVersion5Local(1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
		sudokuResult.stopTime();
		if (sudokuResult.stopNow()) {
			return sudokuResult;
		}
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("sudokuResult.isNotASolution()");
		}
		for (int i = 0; i < sudokuResult.getSolutions().size(); i++) {
			sudoku = sudokuResult.getSolutions().elementAt(i);
			sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND_RESULT, -1, -1, -1, -1, -1, (sudokuResult.getSolutions().size() > 1 ? i + 1 : 0), null);
			// Each grid that the version 5 rules store has auto update switched off before it is
			// added; this check enforces that.
			if (sudoku.getAutoUpdatePossible()) {
				throw new RuntimeException("sudoku.getAutoUpdatePossible()");
			}
		}
		// Replaces a recorded too-hard grid with sudoku, which here is the last listed solution,
		// or the working clone when the list is empty.
		if (sudokuResult.getTooHardSudoku() != null) {
			sudokuResult.setTooHardSudoku(sudoku);
		}
		return sudokuResult;
	}

	/**
	 * Every call starts the rule chain again at rule 1. Once more than 100 tests have been counted
	 * since the last check, the unit check runs first. It ends this branch when it finds a unit
	 * whose empty cells can't all receive different digits.
	 */
	private void solveVersion5Local(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		if (sudokuResult.stopNow()) {
			return;
		}
		if (sudokuResult.getNumberOfTests() - sudokuResult.getLastTest() > 100) {
			if (solveVersion5CheckForSolutionFound(sudokuResult, progressInterface, solveStepListener)) {
				return;
			}
			sudokuResult.updateLastTest();
		}
		solveVersion5Rule1(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
	}
	
	/**
	 * Reports a step along with a clone of this grid. A listener that returns true sets the
	 * result's stop flag, and the true return lets callers leave at once; with no listener nothing
	 * is reported and false is returned.
	 */
	private boolean showStep(SudokuSolveStepInterface solveStepListener, SudokuResult sudokuResult, int rule, int column, int row, int value, int reasonColumn, int reasonRow, int solutionNumber, int[][] cells) {
		if (solveStepListener == null) {
			return false;
		}
		if (solveStepListener.showStep(rule, column, row, value, reasonColumn, reasonRow, solutionNumber, cells, (Sudoku) clone())) {
			sudokuResult.setStop(true);
			return true;
		}
		return false;
	}
		
	/**
	 * Fills every empty cell that has exactly one candidate in a single sweep. setCell prunes that
	 * digit from the cell's peers as it goes, so later cells in the same sweep already see the
	 * change. A cell with no candidate ends the branch. If anything was placed, the chain restarts
	 * through solveVersion5Local, or the grid is recorded when it is full; otherwise rule 2 runs.
	 */
	private void solveVersion5Rule1(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		int column, row;
		boolean change = false;
		if (sudokuResult.stopNow()) {
			return;
		}
		sudokuResult.addNumberOfRulePerformed(1);
		for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
				if(!isCellEmpty(column, row)) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					continue;
				}
				int i, count = 0, onlyValue = -1;
				boolean ok = false;
				// Stops at the second candidate: count becomes 1 at the first, when onlyValue is
				// kept, and ok turns true at the second. So candidates {4, 7} give ok, while a
				// single {4} gives count 1 with onlyValue 4.
				for (i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_VALUES && !ok; i++) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					if (possible[column - 1][row - 1][i - 1]) {
						if (count++ != 0) {
							ok = true;
							break;
						}
						onlyValue = i;
					}
				}
				// A contradiction: this branch can't be completed, so it returns without recording
				// anything.
				if (count == 0) {
					//No one allowed
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_1_NO_POSSIBLE, column, row, -1, -1, -1, -1, null);
					return;
				}
				if (count != 0 && !ok) {
					//Only one allowed
					try {
						sudokuResult.addNumberOfRuleCreatedChangeTotal(1);
						setCell(column, row, onlyValue);
						if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_1, column, row, onlyValue, -1, -1, -1, null)) {
							return;
						}
					} catch (Exception e) {
						throw new RuntimeException("Internal error" + e);
					}
					change = true;
				}
			}
		}
		if (change) {
			sudokuResult.addNumberOfRuleCreatedChange(1);
			// Only a full grid becomes a solution. As everywhere in this chain, a clone with auto
			// update switched off is what gets stored.
			if (getNumberOfFree() == 0) {
				Sudoku sudoku = (Sudoku) clone();
				sudoku.setAutoUpdatePossible(false);
				sudokuResult.addSolutionWithTest(sudoku, stopAfterNumberOfSolutionsFound);
				if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND, -1, -1, -1, -1, -1, -1, null)) {
					return;
				}
			} else {
				solveVersion5Local(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
			}
		} else {
			solveVersion5Rule2(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
		}
	}

	/**
	 * Looks for digits that have only one candidate cell left in a column, a row or a square, and
	 * places them; a digit with no candidate in some unit ends the branch. Filled cells count here
	 * because their only flag is their own digit, so a digit already placed in a unit finds its
	 * own cell and nothing changes.
	 */
	private void solveVersion5Rule2(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		int column, row, value;
		boolean change = false;
		if (sudokuResult.stopNow()) {
			return;
		}
		sudokuResult.addNumberOfRulePerformed(2);
		//Rule value once on a line
		for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
				int count = 0;
				boolean ok = false;
				int onlyRow = -1;
				for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS && !ok; row++) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					if (!possible[column - 1][row - 1][value - 1]) {
						continue;
					}
					if (count++ != 0) {
						ok = true;
						break;
					}
					onlyRow = row;
				}
				if (count == 0) {
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_NO_POSSIBLE_IN_COLUMN, column, -1, value, -1, -1, -1, null);
					return;//Not allowed
				}
				// After a placement, the rest of this column's digits are skipped, because setCell
				// has just changed the flags they would be counted from.
				if (count != 0 && !ok) {
					//Only once
					if (isCellEmpty(column, onlyRow)) {
						try {
							sudokuResult.addNumberOfRuleCreatedChangeTotal(2);
							setCell(column, onlyRow, value);
							if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_COLUMN, column, onlyRow, value, -1, -1, -1, null)) {
								return;
							}
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
						change = true;
						//Continue with the next column
						break;
					}
				}
			}
		}
		//Rule value once on a row
		for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
			for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
				int count = 0;
				boolean ok = false;
				int onlyColumn = -1;
				for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS && !ok; column++) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					if (!possible[column - 1][row - 1][value - 1]) {
						continue;
					}
					if (count++ != 0) {
						ok = true;
						break;
					}
					onlyColumn = column;
				}
				if (count == 0) {
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_NO_POSSIBLE_IN_ROW, -1, row, value, -1, -1, -1, null);
					return;//Not allowed
				}
				// As with columns, a placement moves on to the next row, since the flags of this
				// row have just changed.
				if (count != 0 && !ok) {
					//Only once
					if (isCellEmpty(onlyColumn, row)) {
						try {
							sudokuResult.addNumberOfRuleCreatedChangeTotal(2);
							setCell(onlyColumn, row, value);
							if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_ROW, onlyColumn, row, value, -1, -1, -1, null)) {
								return;
							}
						} catch (Exception e) {
							throw new RuntimeException("Internal error");
						}
						change = true;
						//Continue with the next row
						break;
					}
				}
			}
		}
		//Rule value once on square
		for (int ix = 0; ix < Sudoku.MAXIMUM_NUMBER_OF_VALUES; ix++) {
			// Maps ix 0 to 8 to the square's top-left offsets, going left to right and then down.
			// ix 5 gives i = 15 % 9 = 6 and j = 3, which is columns 7 to 9 and rows 4 to 6.
			int i = (ix * SQUARE_SIZE) % 9;
			int j = (ix / SQUARE_SIZE) * SQUARE_SIZE;
			for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
				int count = 0;
				boolean ok = false;
				int onlyColumn = -1;
				int onlyRow = -1;
				for (int k = 1; k <= SQUARE_SIZE; k++) {
					for (int l = 1; l <= SQUARE_SIZE; l++) {
						if (sudokuResult.addLoop(progressInterface)) {
							return;
						}
						if (!possible[i + k - 1][j + l - 1][value - 1]) {
							continue;
						}
						if (count++ != 0) {
							ok = true;
							break;
						}
						onlyColumn = i + k;
						onlyRow = j + l;
					}
				}
				if (count == 0) {
					// The square is reported by its top-left cell.
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_NO_POSSIBLE_IN_THE_SQUARE, i + 1, j + 1, value, -1, -1, -1, null);
					return;//Not allowed
				}
				if (count != 0 && !ok) {
					//Only once
					if (isCellEmpty(onlyColumn, onlyRow)) {
						try {
							sudokuResult.addNumberOfRuleCreatedChangeTotal(2);
							setCell(onlyColumn, onlyRow, value);
							if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_2_SQUARE, onlyColumn, onlyRow, value, -1, -1, -1, null)) {
								return;
							}
						} catch (Exception e) {
							throw new RuntimeException("Internal error");
						}
						// Leaves the digit loop for this square and moves on to the next square,
						// whose flags are counted afresh.
						change = true;
						break;
					}
				}
			}
		}
		if (change) {
			sudokuResult.addNumberOfRuleCreatedChange(2);
			if (getNumberOfFree() == 0) {
				Sudoku sudoku = (Sudoku) clone();
				sudoku.setAutoUpdatePossible(false);
				sudokuResult.addSolutionWithTest(sudoku, stopAfterNumberOfSolutionsFound);
				if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND, -1, -1, -1, -1, -1, -1, null)) {
					return;
				}
			} else {
				solveVersion5Local(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
			}
		} else {
			solveVersion5Rule3(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
		}
	}
	
	/**
	 * When a digit's candidates within a column all lie in one square, no other column of that
	 * square can hold that digit, and the same holds for rows. This rule only removes flags. If
	 * any were removed, the chain restarts at rule 1 (or records a full grid); otherwise it falls
	 * through to brute force.
	 */
	private void solveVersion5Rule3(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		int column, row, value;
		boolean change = false;
		if (sudokuResult.stopNow()) {
			return;
		}
		sudokuResult.addNumberOfRulePerformed(3);
		//Rule if value only exist on one square on a column, then we can remove wrong possible on the square 
		for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			// In this first part, the loop named row runs over digits and the loop named value
			// runs over rows, so possible is read as [column - 1][value - 1][row - 1].
			for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; row++) {
				int count = 0;
				int onlySquare = -1;
				boolean multiple = false;
				for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_ROWS && !multiple; value++) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					if (!possible[column - 1][value - 1][row - 1]) {
						continue;
					}
					// Band index 0, 1 or 2 of the row, which is also the square's vertical
					// position within the column.
					int calculatedSquare1 = ((value - 1) / SQUARE_SIZE);
					if (count != 0 && onlySquare != calculatedSquare1) {
						multiple = true;
						break;
					}
					onlySquare = calculatedSquare1;
					count = 1;
				}
				// For example, if digit 5 is a candidate in column 2 only in rows 4 and 6, both
				// lie in band 1. Then i = 0 and j = 3, and digit 5 is cleared in columns 1 and 3
				// of rows 4 to 6.
				if (count != 0 && !multiple) {
					int i = ((column - 1) / SQUARE_SIZE) * SQUARE_SIZE;
					int j = (onlySquare * SQUARE_SIZE) % 9;
					for (int k = 1; k <= SQUARE_SIZE; k++) {
						for (int l = 1; l <= SQUARE_SIZE; l++) {
							if (sudokuResult.addLoop(progressInterface)) {
								return;
							}
							if (i + l == column) {
								continue;
							}
							if (possible[i + l - 1][j + k - 1][row - 1]) {
								possible[i + l - 1][j + k - 1][row - 1] = false;
								sudokuResult.addNumberOfRuleCreatedChangeTotal(3);
								change = true;
								// Reports the cleared cell and passes the column that caused the
								// removal as the reason column.
								if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_3_COLUMN, i + l, j + k, row, column, -1, -1, null)) {
									return;
								}
							}
						}
					}
				}
			}
		}
		//Rule if value only exist on one square on a row, then we can remove wrong possible on the square 
		for (row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
			for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
				int count = 0;
				int onlySquare = -1;
				boolean multiple = false;
				for (column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS && !multiple; column++) {
					if (sudokuResult.addLoop(progressInterface)) {
						return;
					}
					if (!possible[column - 1][row - 1][value - 1]) {
						continue;
					}
					int calculatedSquare1 = ((column - 1) / SQUARE_SIZE);
					if (count != 0 && onlySquare != calculatedSquare1) {
						multiple = true;
						break;
					}
					onlySquare = calculatedSquare1;
					count = 1;
				}
				if (count != 0 && !multiple) {
					// Column offset of the single square; every row of that square except row
					// loses the digit.
					int i = ((onlySquare * SQUARE_SIZE) % 9);
					int j = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
					for (int k = 1; k <= SQUARE_SIZE; k++) {
						if (j + k == row) {
							if (sudokuResult.addLoop(progressInterface)) {
								return;
							}
							continue;
						}
						for (int l = 1; l <= SQUARE_SIZE; l++) {
							if (sudokuResult.addLoop(progressInterface)) {
								return;
							}
							if (possible[i + l - 1][j + k - 1][value - 1]) {
								sudokuResult.addNumberOfRuleCreatedChangeTotal(3);
								possible[i + l - 1][j + k - 1][value - 1] = false;
								// Reports the cleared cell and passes the row that caused the
								// removal as the reason row.
								if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_3_ROW, i + l, j + k, value, -1, row, -1, null)) {
									return;
								}
								change = true;
							}
						}
					}
				}
			}
		}
		if (change) {
			sudokuResult.addNumberOfRuleCreatedChange(3);
			if (getNumberOfFree() == 0) {
				Sudoku sudoku = (Sudoku) clone();
				sudoku.setAutoUpdatePossible(false);
				sudokuResult.addSolutionWithTest(sudoku, stopAfterNumberOfSolutionsFound);
				if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND, -1, -1, -1, -1, -1, -1, null)) {
					return;
				}
			} else {
				solveVersion5Local(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
			}
		} else {
			solveVersion5RuleBruteForce(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
		}
	}

	/**
	 * Picks the first empty cell, scanning row by row, and for each of its candidates solves a
	 * clone with that digit set, recursing into the rule chain. This grid is never changed, so
	 * nothing has to be undone between candidates. A grid with no empty cell is recorded directly.
	 */
	private void solveVersion5RuleBruteForce(int level, SudokuResult sudokuResult, int stopAfterNumberOfSolutionsFound, long stopAfterNumberOfTestsMade, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		if (sudokuResult.stopNow()) {
			return;
		}
		int column = 1;
		int row = 1;
		for (;;) {
			//check if we are done
			if (isCellEmpty(column, row)) {
				break;//we found a cell that are empty
			}
			if (column + 1 <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS) {
				column++;
				continue;
			}
			if (row + 1 <= Sudoku.MAXIMUM_NUMBER_OF_ROWS) {
				column = 1;
				row++;
				continue;
			}
			Sudoku sudoku = (Sudoku) clone();
			sudoku.setAutoUpdatePossible(false);
			sudokuResult.addSolutionWithTest(sudoku, stopAfterNumberOfSolutionsFound);
			if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND, -1, -1, -1, -1, -1, -1, null)) {
				return;
			}
			if (sudokuResult.stopNow()) {
				return;
			}
			return;
		}
		int value;
		boolean[][][] old = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES][Sudoku.MAXIMUM_NUMBER_OF_COLUMNS][Sudoku.MAXIMUM_NUMBER_OF_ROWS];
		for (int i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			for (int j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; j++) {
				for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
					old[i - 1][j - 1][value - 1] = possible[i - 1][j - 1][value - 1];
				}
			}
		}
		//Try the different possible values in the first empty cell
		for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
			if (sudokuResult.addLoop(progressInterface)) {
				return;
			}
			//try to add value and see what happens
			if (!possible[column - 1][row - 1][value - 1]) {
				//Not allowed
				continue;
			}
			// Counts each branch as a test against stopAfterNumberOfTestsMade before the clone is
			// made.
			sudokuResult.addTestWithTest(stopAfterNumberOfTestsMade, this);
			if (sudokuResult.stopNow()) {
				return;
			}
			Sudoku sudoku = (Sudoku) clone();
			try {
				sudoku.setCell(column, row, value);
				if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_BRUTE_FORCE, column, row, value, -1, -1, -1, null)) {
					return;
				}
			} catch (Exception e) {
				throw new RuntimeException("Internal error: " + e);
			}
			// The clone may already be full after one placement; if so, it is cloned again with
			// auto update off and stored.
			if (sudoku.getNumberOfFree() == 0) {
				sudoku = (Sudoku) sudoku.clone();
				sudoku.setAutoUpdatePossible(false);
				sudokuResult.addSolutionWithTest(sudoku, stopAfterNumberOfSolutionsFound);
				if (sudoku.showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.SOLUTION_FOUND, -1, -1, -1, -1, -1, -1, null)) {
					return;
				}
			} else {
				sudoku.solveVersion5Local(level + 1, sudokuResult, stopAfterNumberOfSolutionsFound, stopAfterNumberOfTestsMade, progressInterface, solveStepListener);
				if (sudokuResult.stopNow()) {
					return;
				}
				// Tells the listener that the guess in this cell is being dropped, passing this
				// unchanged grid.
				if (showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_BRUTE_FORCE_REMOVE, column, row, -1, -1, -1, -1, null)) {
					return;
				}
			}
			if (sudokuResult.stopNow()) {
				return;
			}
		}
	}

	/**
	 * One cell of a unit together with its candidate count, which
	 * solveVersion5CheckForSolutionFoundLocal fills in.
	 */
	private static class CellData {
		private int column;
		private int row;
		private int numberOfPossible;

		@Override
		public String toString() {
			return "[" + column + "," + row + "]: " + numberOfPossible;
		}
	}

	/**
	 * Runs the distinct-choice check on each column, then each row, then each square. It returns
	 * true as soon as one unit can't be completed, by which point the listener has been told which
	 * cells are involved.
	 */
	private boolean solveVersion5CheckForSolutionFound(SudokuResult sudokuResult, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		for (int column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			CellData[] cellDatas = new CellData[Sudoku.MAXIMUM_NUMBER_OF_ROWS];
			for (int row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
				sudokuResult.addLoop(progressInterface);
				cellDatas[row - 1] = new CellData();
				cellDatas[row - 1].column = column;
				cellDatas[row - 1].row = row;
			}
			if (solveVersion5CheckForSolutionFoundLocal(sudokuResult, cellDatas, progressInterface, solveStepListener)) {
				return true;
			}
		}
		for (int row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
			CellData[] cellDatas = new CellData[Sudoku.MAXIMUM_NUMBER_OF_COLUMNS];
			for (int column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				sudokuResult.addLoop(progressInterface);
				cellDatas[column - 1] = new CellData();
				cellDatas[column - 1].column = column;
				cellDatas[column - 1].row = row;
			}
			if (solveVersion5CheckForSolutionFoundLocal(sudokuResult, cellDatas, progressInterface, solveStepListener)) {
				return true;
			}
		}
		for (int ix = 0; ix < Sudoku.MAXIMUM_NUMBER_OF_VALUES; ix++) {
			int i = (ix * SQUARE_SIZE) % 9;
			int j = (ix / SQUARE_SIZE) * SQUARE_SIZE;
			CellData[] cellDatas = new CellData[Sudoku.MAXIMUM_NUMBER_OF_VALUES];
			int count = 0;
			for (int k = 1; k <= SQUARE_SIZE; k++) {
				for (int l = 1; l <= SQUARE_SIZE; l++) {
					sudokuResult.addLoop(progressInterface);
					cellDatas[count] = new CellData();
					cellDatas[count].column = i + k;
					cellDatas[count++].row = j + l;
				}
			}
			if (solveVersion5CheckForSolutionFoundLocal(sudokuResult, cellDatas, progressInterface, solveStepListener)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps only the unit's empty cells, records how many candidates each one has, and starts the
	 * subset search at size 1. A unit with no empty cell passes.
	 */
	private boolean solveVersion5CheckForSolutionFoundLocal(SudokuResult sudokuResult, CellData[] cellDatas, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		int count = 0;
		for (int i = 0; i < cellDatas.length; i++) {
			if (isCellEmpty(cellDatas[i].column, cellDatas[i].row)) {
				count++;
			}
		}
		if (count == 0) {
			return false;
		}
		CellData[] cellDatas2 = new CellData[count];
		count = 0;
		for (int i = 0; i < cellDatas.length; i++) {
			if (isCellEmpty(cellDatas[i].column, cellDatas[i].row)) {
				cellDatas2[count++] = cellDatas[i];
			}
		}
		for (int i = 0; i < cellDatas2.length; i++) {
			int column = cellDatas2[i].column;
			int row = cellDatas2[i].row;
			int count2 = 0;
			for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
				sudokuResult.addLoop(progressInterface);
				if (possible[column - 1][row - 1][value - 1]) {
					count2++;
				}
			}
			cellDatas2[i].numberOfPossible = count2;
		}
		return solveVersion5CheckForSolutionFoundLocalLocal(sudokuResult, cellDatas2, 1, progressInterface, solveStepListener);
	}

	/**
	 * Searches subsets of the unit's empty cells in order, growing by one cell per level: the
	 * first level - 1 entries are the cells already chosen, and each later entry is tried as the
	 * next. When level cells together allow fewer than level distinct digits, they can't all be
	 * filled, so the cells are reported and true is returned.
	 */
	private boolean solveVersion5CheckForSolutionFoundLocalLocal(SudokuResult sudokuResult, CellData[] cellDatas, int level, SudokuProgressInterface progressInterface, SudokuSolveStepInterface solveStepListener) {
		for (int i2 = level - 1; i2 < cellDatas.length; i2++) {
			sudokuResult.addLoop(progressInterface);
			// A cell with more than level candidates alone gives a union above level, so the union
			// test is skipped for it. For example, three empty cells that each allow only 3 and 8
			// reach level 3 with a union of 2 digits, which is fewer than 3, so the unit is
			// reported; at level 1, a cell with no candidate is reported the same way.
			if (cellDatas[i2].numberOfPossible <= level) {
				boolean[] c1 = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES];
				int count = 0;
				for (int i1 = 0; i1 < level - 1; i1++) {
					sudokuResult.addLoop(progressInterface);
					count = addPossible(cellDatas[i1].column, cellDatas[i1].row, count, c1);
				}
				count = addPossible(cellDatas[i2].column, cellDatas[i2].row, count, c1);
				if (count < level) {
					//We have a problem (we do not have enough unique choices
					int[][] cellNumbers = new int[level][2];
					// Collects the chosen prefix cells and cell i2, which are exactly the level
					// cells just tested.
					for (int y = 0, i1 = 0; i1 <= i2; i1++) {
						sudokuResult.addLoop(progressInterface);
						if (i1 <= level - 2 || i1 == i2) {
							cellNumbers[y][0] = cellDatas[i1].column;
							cellNumbers[y++][1] = cellDatas[i1].row;
						}
					}
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.RULE_CHECK_POSSIBLE_NO_POSSIBLE, -1, -1, -1, -1, -1, -1, cellNumbers);
					return true;
				}
			}
			// The next level's list keeps the chosen prefix followed by cell i2 and every cell
			// after it, so its size is (level - 1) + (length - i2). Cell i2 lands at index level -
			// 1 and becomes the last chosen cell, and new candidates resume after it.
			CellData[] cellDatas2 = new CellData[level + (cellDatas.length - i2 - 1)];
			
			for (int i1 = 0, y = 0; i1 < cellDatas.length; i1++) {
				sudokuResult.addLoop(progressInterface);
				if (i1 <= level - 2 || i1 >= i2) {
					cellDatas2[y++] = cellDatas[i1];
				}
			}
			if (solveVersion5CheckForSolutionFoundLocalLocal(sudokuResult, cellDatas2, level + 1, progressInterface, solveStepListener)) {
				//We found a problem (we do not have enough unique choices)
				//Stop calculation
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds one cell's candidates to the set c1 and returns count raised by the digits that were
	 * new, so repeated calls give the size of the union.
	 */
	private int addPossible(int column, int row, int count, boolean[] c1) {
		int value;
		for (value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
			if (!possible[column - 1][row - 1][value - 1]) {
				continue;
			}
			if (c1[value - 1]) {
				continue;
			}
			c1[value - 1] = true;
			count++;
		}
		return count;
	}

	/**
	 * Edits a candidate flag by hand. This is allowed only while auto update is off, since setCell
	 * would otherwise overwrite such edits.
	 */
	public void setPencilMarkers(int column, int row, int value, boolean displayPossible) {
		if (autoUpdatePossible) {
			throw new RuntimeException("Error");
		}
		possible[column - 1][row - 1][value - 1] = displayPossible;
	}

	/**
	 * Returns a new array of the cell's nine flags, where index v - 1 is digit v.
	 */
	public boolean[] getPencilMarkers(int column, int row) {
		boolean[] b = new boolean[SQUARE_SIZE * SQUARE_SIZE];
		for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
			b[value - 1] = possible[column - 1][row - 1][value - 1];
		}
		return b;
	}
	
	/**
	 * With auto update on, the answer is read from the candidate flags. Otherwise each digit is
	 * tried with setCell, which checks it against the row, column and square, and the cell's value
	 * is restored at the end. A filled cell's own value blocks no digit, because each trial
	 * overwrites it.
	 */
	public int[] findPossibleValues(int column, int row) {
		if (autoUpdatePossible) {
			boolean[] b = getPencilMarkers(column, row);
			int numberOfPencilMarkes = 0;
			for (int i = 0; i < b.length; i++) {
				if (b[i]) {
					numberOfPencilMarkes++;
				}
			}
			int[] values = new int[numberOfPencilMarkes];
			int y = 0;
			for (int i = 0; i < b.length; i++) {
				if (b[i]) {
					values[y++] = i + 1;
				}
			}
			return values;
		}
		int[] values = new int[SQUARE_SIZE * SQUARE_SIZE];
		int y = 0;
		int oldValue = getCell(column, row);
		for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
			try {
				// Each trial overwrites the previously accepted digit, and a rejected one puts
				// that digit back, so every digit is checked only against the other cells.
				setCell(column, row, value);
				values[y++] = value;
			} catch (SudokuException e) {
			}
		}
		try {
			// Puts the original value back, which is 0 for an empty cell.
			setCell(column, row, oldValue);
		} catch (SudokuException e) {
			throw new RuntimeException(e);
		}
		int[] values2 = new int[y];
		for (int i = 0; i < values2.length; i++) {
			values2[i] = values[i];
		}
		return values2;
	}
	
	public Sudoku standardize() {
		return standardize(null);
	}
	
	/**
	 * Relabels the digits so that the unique solution's first row reads 1 to 9 from left to right.
	 * Returns null when the search was stopped or did not find exactly one solution.
	 */
	public Sudoku standardize(SudokuProgressInterface progressInterface) {
		SudokuResult sudokuResult = solveBestVersion(2, 0, progressInterface, null);
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("Internal error");
		}
		if (sudokuResult.getTooHardSudoku() != null) {
			throw new RuntimeException("Internal error");
		}
		if (sudokuResult.getStop()) {
			return null;
		}
		if (sudokuResult.getSolutions().size() != 1) {
			return null;
		}
		Sudoku solution = sudokuResult.getSolutions().elementAt(0);
		Sudoku standardizedSudoku = new Sudoku();
		int[] topRow = new int[Sudoku.MAXIMUM_NUMBER_OF_VALUES];
		// topRow maps a digit to the column where it sits in the solution's first row. With a
		// first row of 5 3 4 6 7 8 9 1 2, topRow[4] = 1 and topRow[2] = 2, so every given 5
		// becomes 1 and every given 3 becomes 2.
		for (int i = 1; i <= MAXIMUM_NUMBER_OF_VALUES; i++) {
			topRow[solution.getCell(i, 1) - 1] = i;
		}
		for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				int value = getCell(column, row);
				if (value != EMPTY_CELL) {
					value = topRow[value - 1];
					try {
						// Relabeling is one-to-one, so a clash here is treated as an internal
						// error.
						standardizedSudoku.setCell(column, row, value);
					} catch (SudokuException e) {
						e.printStackTrace();
						throw new RuntimeException("Internal error");
					}
				}
			}
		}
		return standardizedSudoku;
	}

	public static SudokuResult createNew() {
		return createNew(0);
	}

	public static SudokuResult createNew(long stopAfterNumberOfTestsMade) {
		return createNew(stopAfterNumberOfTestsMade,  null);
	}

	/**
	 * Builds a puzzle in two phases. First it scatters random digits, removes digits if needed
	 * until the grid can be solved, and takes a full solution. Then it empties cells in the order
	 * given by SudokuRandomPosition(false) and keeps each removal only while the puzzle still has
	 * exactly one solution. Returns null when a solve was stopped, or a result holding a too-hard
	 * grid when the solver reported one.
	 */
	public static SudokuResult createNew(long stopAfterNumberOfTestsMadeForEachCreationTest, SudokuProgressInterface progressInterface) {
		Sudoku mySudoku = new Sudoku();
		mySudoku.setAutoUpdatePossible(true);
		SudokuRandomPosition sudokuRandomPosition = new SudokuRandomPosition();
		//First we are filling the sudoku with some random numbers
		int i, j = SQUARE_SIZE * SQUARE_SIZE * SQUARE_SIZE * SQUARE_SIZE;
		for (i = 0; i < 2 * SQUARE_SIZE * SQUARE_SIZE * SQUARE_SIZE * SQUARE_SIZE; i++ /*Yes, we are trying more times than numbers*/) {
			if (j <= 0) {
				break;
			}
			SudokuPosition sudokuPosition = sudokuRandomPosition.next();
			int column = sudokuPosition.getColumn();
			int row = sudokuPosition.getRow();
			if (!mySudoku.isCellEmpty(column, row)) {
				continue;
			}
			int value = SudokuUtil.randomNumber(MAXIMUM_NUMBER_OF_VALUES) + 1;
			try {
				mySudoku.setCell(column, row, value);
				j--;
			} catch (SudokuException e) {
			}
		}
		SudokuResult sudokuResult = new SudokuResult();
		// A limit of two solutions is enough here, because the first solution is taken as the full
		// grid.
		SudokuResult sudokuResult2 = mySudoku.solveBestVersion(2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
		if (sudokuResult2.getStop()) {
			return null;
		}
		sudokuResult.addCounters(sudokuResult2, progressInterface);
		// No solution: remove random givens one at a time and re-solve with a limit of 1 until a
		// solution appears; the grid keeps every removal.
		if (sudokuResult2.isNotASolution() || sudokuResult2.getSolutions().size() < 1) {
			//No solution, we remove numbers until it is possible to solve
			for (;;) {
				SudokuPosition sudokuPosition = sudokuRandomPosition.next();
				int column = sudokuPosition.getColumn();
				int row = sudokuPosition.getRow();
				if (mySudoku.isCellEmpty(column, row)) {
					continue;
				}
				try {
					mySudoku.setCell(column, row, EMPTY_CELL);
					sudokuResult2 = mySudoku.solveBestVersion(1, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
					if (sudokuResult2.getStop()) {
						return null;
					}
					if (sudokuResult2.getTooHardSudoku() != null) {
						return sudokuResult2;
					}
					sudokuResult.addCounters(sudokuResult2, progressInterface);
					if (sudokuResult2.isNotASolution() || sudokuResult2.getSolutions().size() > 0) {
						break;
					}
				} catch (SudokuException e) {
				}
			} 
			mySudoku = sudokuResult2.getSolutions().elementAt(0);
		} else {
			//Found solution to the sudoku we prepared with some numbers
			mySudoku = sudokuResult2.getSolutions().elementAt(0);
		}
		//Remove filled in numbers to make the sudoku so difficult as we can
		SudokuRandomPosition sudokuRandomPosition2 = new SudokuRandomPosition(false);
		// Each given is taken out and the puzzle re-solved. More than one solution means the given
		// is needed, so it goes back; zero solutions or a partial mark are treated as internal
		// errors.
		while (sudokuRandomPosition2.hasNext()) {
			SudokuPosition sudokuPosition = sudokuRandomPosition2.next();
			int column = sudokuPosition.getColumn();
			int row = sudokuPosition.getRow();
			if (!mySudoku.isCellEmpty(column, row)) {
				int tempNumber = mySudoku.getCell(column, row);
				try {
					mySudoku.setCell(column, row, EMPTY_CELL);
				} catch (SudokuException e) {
					throw new RuntimeException("Internal error");
				}
				sudokuResult2 = mySudoku.solveBestVersion(2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
				if (sudokuResult2.getStop()) {
					return null;
				}
				if (sudokuResult2.getTooHardSudoku() != null) {
					SudokuResult sudokuResult3 = new SudokuResult();
					sudokuResult3.setTooHardSudoku(mySudoku);
					return sudokuResult3;
				}
				if (sudokuResult2.isNotASolution()) {
					throw new RuntimeException("Internal error");
				}
				if (sudokuResult2.getSolutions().size() == 0) {
					throw new RuntimeException("Internal error");
				}
				sudokuResult.addCounters(sudokuResult2, progressInterface);
				if (sudokuResult2.getSolutions().size() > 1) {
					try {
						mySudoku.setCell(column, row, tempNumber);
					} catch (SudokuException e) {
						throw new RuntimeException("Internal error");
					}
				}
			}
		}
		// The result holds only the puzzle. updateAllPossible then rebuilds its candidate flags,
		// which setCell did not maintain, since the grids the version 5 solver stores have auto
		// update off.
		SudokuResult sudokuResult3 = new SudokuResult();
		sudokuResult3.addSolution(mySudoku);
		mySudoku.updateAllPossible();
		return sudokuResult3;
	}

	public SudokuResult findAllMinimalUniqueSudokus(long stopAfterNumberOfTestsMadeForEachCreationTest) {
		return findAllMinimalUniqueSudokus(stopAfterNumberOfTestsMadeForEachCreationTest, null);
	}

	/**
	 * Collects every minimal unique puzzle reachable from this one by removing givens. It returns
	 * early with the solve result when the puzzle is too hard, stopped, ambiguous or unsolvable,
	 * and with an empty list when this puzzle is already minimal.
	 */
	public SudokuResult findAllMinimalUniqueSudokus(long stopAfterNumberOfTestsMadeForEachCreationTest, SudokuProgressInterface progressInterface) {
		SudokuResult sudokuResult = solveBestVersion(2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("Internal error");
		}
		if (sudokuResult.getTooHardSudoku() != null) {
			return sudokuResult;
		}
		if (sudokuResult.getStop()) {
			return sudokuResult;
		}
		if (sudokuResult.getSolutions().size() > 1) {
			sudokuResult.setIsNotUnique(true);
			return sudokuResult;
		}
		if (sudokuResult.getSolutions().size() == 0) {
			sudokuResult.setHasNotASolution(true);
			return sudokuResult;
		}
		SudokuResult sudokuResult2 = new SudokuResult();
		switch (isMinimalUnique(stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface)) {
			case TO_HARD_SUDOKU:
				sudokuResult2.setTooHardSudoku(new Sudoku());
				return sudokuResult2;
			case STOPPED:
				sudokuResult2.setStop(true);
				return sudokuResult2;
			case HAS_NO_SOLUTION:
				throw new RuntimeException("Internal error");
			case IS_NOT_MINIMAL_UNIQUE:
				findAllMinimalUniqueSudokusLocal(sudokuResult2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface);
				return sudokuResult2;
			case IS_MINIMAL_UNIQUE:
				//We found a sudoku that is minimal unique and is one
				sudokuResult2.getSolutions().removeAllElements();
				return sudokuResult2;
			case IS_NOT_UNIQUE:
				throw new RuntimeException("Internal error");
		}
		throw new RuntimeException("Internal error");
	}

	/**
	 * Tries removing each given in turn: if the puzzle stays unique but not minimal, it recurses
	 * from there; if it becomes minimal, a clone is appended. Each given is put back before the
	 * next is tried, including on the early returns, so this grid ends as it started. The same
	 * puzzle can be reached by removing givens in different orders, so the list can contain equal
	 * grids.
	 */
	private void findAllMinimalUniqueSudokusLocal(SudokuResult sudokuResult2, long stopAfterNumberOfTestsMadeForEachCreationTest, SudokuProgressInterface progressInterface) {
		for (int column = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (isCellEmpty(column, row)) {
					continue;
				}
				try {
					int value = getCell(column, row);
					setCell(column, row, EMPTY_CELL);
					switch (isMinimalUnique(stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface)) {
						case TO_HARD_SUDOKU:
							setCell(column, row, value);
							sudokuResult2.setTooHardSudoku(new Sudoku());
							return;
						case STOPPED:
							setCell(column, row, value);
							sudokuResult2.setStop(true);
							return;
						case HAS_NO_SOLUTION:
							throw new RuntimeException("Internal error");
						case IS_NOT_MINIMAL_UNIQUE:
							findAllMinimalUniqueSudokusLocal(sudokuResult2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface);
							if (sudokuResult2.stopNow()) {
								setCell(column, row, value);
								return;
							}
							break;
						case IS_MINIMAL_UNIQUE:
							Sudoku sudoku2 = (Sudoku) clone();
							sudokuResult2.getSolutions().insertElementAt(sudoku2, sudokuResult2.getSolutions().size());
							break;
						case IS_NOT_UNIQUE:
							break;
						default:
							throw new RuntimeException("Internal error");
					}
					setCell(column, row, value);
				} catch (SudokuException e) {
					throw new RuntimeException("Internal error");
				}
			}
		}
	}
	
	public int isMinimalUnique(long stopAfterNumberOfTestsMadeForEachCreationTest) {
		return isMinimalUnique(stopAfterNumberOfTestsMadeForEachCreationTest, null);
	}

	/**
	 * Returns IS_NOT_UNIQUE for an empty grid without solving. Otherwise it maps a solve with a
	 * limit of two to a code and, for a unique puzzle, goes on to check each given.
	 */
	public int isMinimalUnique(long stopAfterNumberOfTestsMadeForEachCreationTest, SudokuProgressInterface progressInterface) {
		if (getNumberOfFilledOut() == 0) {
			return IS_NOT_UNIQUE;
		}
		SudokuResult sudokuResult = solveBestVersion(2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
		if (sudokuResult.getStop()) {
			return STOPPED;
		}
		if (sudokuResult.getTooHardSudoku() != null) {
			return TO_HARD_SUDOKU;
		}
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("Internal error");
		}
		if (sudokuResult.getSolutions().size() == 0) {
			return HAS_NO_SOLUTION;
		}
		if (sudokuResult.getSolutions().size() > 1) {
			return IS_NOT_UNIQUE;
		}
		return isMinimalUniqueLocal(stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface);
	}

	/**
	 * Removes each given in turn, re-solves, and puts the given back before looking at the result.
	 * If any removal still leaves exactly one solution, the puzzle is not minimal; if every
	 * removal gives more than one, it is minimal.
	 */
	private int isMinimalUniqueLocal(long stopAfterNumberOfTestsMadeForEachCreationTest, SudokuProgressInterface progressInterface) {
		SudokuResult sudokuResult = new SudokuResult();
		int lengthLeft = getNumberOfFilledOut();
		for (int column = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (isCellEmpty(column, row)) {
					continue;
				}
				int value = getCell(column, row);
				lengthLeft--;
				try {
					setCell(column, row, 0);
					sudokuResult = solveBestVersion(2, stopAfterNumberOfTestsMadeForEachCreationTest, progressInterface, null);
					setCell(column, row, value);
					if (sudokuResult.getStop()) {
						return STOPPED;
					}
				} catch (SudokuException e) {
					throw new RuntimeException("Internal error");
				}
				// Status is sent only after a heavy solve, above 10,000,000 loops or 10,000 tests.
				// lengthLeft is the number of givens still to be checked.
				if (progressInterface != null) {
					if (sudokuResult.getNumberOfLoops() > 10000000 || sudokuResult.getNumberOfTests() > 10000) {
						progressInterface.showStatus(SudokuProgressInterface.IS_MINIMAL_UNIQUE, this, sudokuResult, lengthLeft, getNumberOfFilledOut());
					}
				}
				if (sudokuResult.getTooHardSudoku() != null) {
					return TO_HARD_SUDOKU;
				}
				if (sudokuResult.isNotASolution()) {
					throw new RuntimeException("Internal error");
				}
				if (sudokuResult.getSolutions().size() == 0) {
					return HAS_NO_SOLUTION;
				}
				if (sudokuResult.getSolutions().size() > 1) {
					continue;
				}
				return IS_NOT_MINIMAL_UNIQUE;
			}
		}
		return IS_MINIMAL_UNIQUE;
	}
	
	/**
	 * Compares cell values only; candidate flags and the auto update setting are ignored.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Sudoku)) {
			return false;
		}
		Sudoku sudoku =(Sudoku) o;
		for (int column = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (getCell(column, row) != sudoku.getCell(column, row)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies the digits through setCell while the new grid still has auto update off, so no
	 * candidate work is done and each digit is checked again; a grid with a clash throws. The
	 * setting and a fresh copy of every flag are taken over afterwards, so the clone shares no
	 * arrays with this grid.
	 */
	public Object clone() {
		Sudoku sudoku = new Sudoku();
		try {
			for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
					int value = getCell(column, row);
					sudoku.setCell(column, row, value);
				}
			}
		} catch (SudokuException e) {
			throw new RuntimeException(e.getMessage());
		}
		sudoku.autoUpdatePossible = autoUpdatePossible;
		sudoku.possible = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES][Sudoku.MAXIMUM_NUMBER_OF_COLUMNS][Sudoku.MAXIMUM_NUMBER_OF_ROWS];
		for (int column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
				for (int i2 = 1; i2 <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; i2++) {
					sudoku.possible[column - 1][row - 1][i2 - 1] = possible[column - 1][row - 1][i2 - 1];
				}
			} 
		}
		return sudoku;
	}

	/**
	 * Counts cells holding 0; the solvers treat a count of 0 as a full grid.
	 */
	public int getNumberOfFree() {
		int numberOfFree = 0;
		for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (isCellEmpty(column, row)) {
					numberOfFree++;
				}
			}
		}
		return numberOfFree;
	}
	
	public int getNumberOfFilledOut() {
		int numberOfFilledOut = 0;
		for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (!isCellEmpty(column, row)) {
					numberOfFilledOut++;
				}
			}
		}
		return numberOfFilledOut;
	}
	
	public void print() {
		System.out.println(toString());
	}

	public String toString() {
		return toString(false);
	}

	/**
	 * With addIndex false, writes the format the String constructor reads: nine lines with one
	 * character per cell (a space when empty) separated by spaces, then a T or F line for auto
	 * update, then nine candidate lines where each cell takes nine characters, with digit v or a
	 * space at position v. addIndex adds a column header and row labels for display.
	 */
	public String toString(boolean addIndex) {
		String s = "";
		if (addIndex) {
			s = "   ";
			for (int i = 1; i <= MAXIMUM_NUMBER_OF_COLUMNS; i++) {
				s = s + (i > 1 ? "," : "") + i;
			}
			s = s + "\n";
		}
		for (int row  = 1; row <= MAXIMUM_NUMBER_OF_ROWS; row++) {
			if (row > 1) {
				s = s + "\n";
			}
			for (int column  = 1; column <= MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				if (addIndex) {
					s = s + (column > 1 ? "" : row + ":");
				}
				if (column > 1) {
					s = s + " ";
				}
				s = s + (isCellEmpty(column, row) ? " " : getCell(column, row) + "");
			}
		}
		s = s + "\n" + (autoUpdatePossible ? "T" : "F") + "\n";
		for (int row  = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
			if (row > 1) {
				s = s + "\n";
			}
			for (int column  = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
				if (column > 1) {
					s = s + " ";
				}
				for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
					s = s + (possible[column - 1][row - 1][value - 1] ? value + "" : " ");
				}
			}
		}
		return s;
	}

	/**
	 * The load format is toString without indexes.
	 */
	public String toLoadString() {
		return toString(false);
	}

	/**
	 * Prints the grid followed by a candidate matrix with nine characters per cell: X marks a
	 * candidate of an empty cell, x marks the flag of a filled cell, and ! marks a filled cell
	 * that has more than one flag set.
	 */
	public void printPossible() {
		int i, j, k, l;
		print();
		String s = "  ";
		for (i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			s = s + (i > 1 ? " " : "");
			for (j = 0; j < (8 - 4); j++) {
				s = s + " ";
			}
			s = s + i;
			for (j = 0; j < (8 - 4); j++) {
				s = s + " ";
			}
		}
		s = s + "\n   ";
		for (j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; j++) {
			s = s + (j > 1 ? " " : "");
			for (i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
				s = s + (i);
			}
		}
		s = s + "\n";
		for (j = 1; j <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; j++) {
			if (j > 1) {
				s = s + "\n";
			}
			for (i = 1; i <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; i++) {
				s = s + (i > 1 ? " " : (j) + ": ");
				String s2 = isCellEmpty(i, j) ? "X" : "x";
				if (!isCellEmpty(i, j)) {
					for (k = 1, l = 0; k <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; k++) {
						if (possible[i - 1][j - 1][k - 1]) {
							l++;
						}
					}
					if (l > 1) {
						s2 = "!";
					}
				}
				for (k = 1; k <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; k++) {
					s = s + (possible[i - 1][j - 1][k - 1] ? s2 : " ");
				}
			}
		}
		System.out.println(s);
	}

	/**
	 * Prunes a just-filled cell's digit from its column, row and square, then sets the cell's own
	 * flags to that digit alone. That last loop also restores the flag that the earlier loops
	 * cleared on the cell itself.
	 */
	private void removePossibleFor(int column, int row) { 
		if (isCellEmpty(column, row)) {
			throw new RuntimeException("Is empty");
		}
		int number = getCell(column, row);
		//remove from column
		for (int i = 1; i <= MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			possible[column - 1][i - 1][number - 1] = false;//Update
		}
		//remove from row
		for (int i = 1; i <= MAXIMUM_NUMBER_OF_ROWS; i++) {
			possible[i - 1][row - 1][number - 1] = false;//Update
		}
		//remove from square
		int i = ((column - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		int j = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		for (int k = 1; k <= SQUARE_SIZE; k++) {
			for (int l = 1; l <= SQUARE_SIZE; l++) {
				possible[i + l - 1][j + k - 1][number - 1] = false;//Update
			}
		}
		for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
			possible[column - 1][row - 1][value - 1] = (value == number);//Update
		}
	}

	/**
	 * Clears the flag for digit r1 in an empty cell when r1 already stands in its row, column or
	 * square, and reports the first such cell found as the reason. It only ever clears flags, so
	 * they must have been set beforehand.
	 */
	private void updateIsValueAllowedIn(int column, int row, int r1, SudokuSolveStepInterface solveStepListener, SudokuResult sudokuResult) {
		//verify at line
		for (int i = 1; i <= MAXIMUM_NUMBER_OF_COLUMNS; i++) {
			if (content[i - 1][row - 1] == r1) {
				possible[column - 1][row - 1][r1 - 1] = false;
				if (solveStepListener != null) {
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.UPDATE_POSSIBLE_NOT_FILLED_OUT_ROW, column, row, r1, i, -1, -1, null);
				}
				return;
			}
		}
		//verify at column
		for (int i = 1; i <= MAXIMUM_NUMBER_OF_ROWS; i++) {
			if (content[column - 1][i - 1] == r1) {
				possible[column - 1][row - 1][r1 - 1] = false;
				if (solveStepListener != null) {
					showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.UPDATE_POSSIBLE_NOT_FILLED_OUT_COLUMN, column, row, r1, -1, i, -1, null);
				}
				return;
			}
		}
		//verify at square
		int i = ((column - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		int j = ((row - 1) / SQUARE_SIZE) * SQUARE_SIZE;
		for (int k = 1; k <= SQUARE_SIZE; k++) {
			for (int l = 1; l <= SQUARE_SIZE; l++) {
				if (content[i + l - 1][j + k - 1] == r1) {
					possible[column - 1][row - 1][r1 - 1] = false;
					if (solveStepListener != null) {
						showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.UPDATE_POSSIBLE_NOT_FILLED_OUT_THE_SQUARE, column, row, r1, i + l, j + k, -1, null);
					}
					return;
				}
			}
		}
	}
		
	/**
	 * Rebuilds every flag from the digits, whatever the auto update setting, with no listener.
	 */
	public void updateAllPossible() {
		updateAllPossible(null, null);
	}

	/**
	 * Replaces the table with a new one in which every flag is true.
	 */
	public void resetAllPossible() {
		possible = new boolean[Sudoku.MAXIMUM_NUMBER_OF_VALUES][Sudoku.MAXIMUM_NUMBER_OF_COLUMNS][Sudoku.MAXIMUM_NUMBER_OF_ROWS];
		for (int column = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
				for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
					possible[column - 1][row - 1][value - 1] = true;//Update
				}
			}
		}
	}
	
	/**
	 * Rebuilds every flag from the digits: start with all true, give filled cells only their own
	 * digit, then test each digit of each empty cell. The listener sees every step, and a stop
	 * requested through the result leaves the table partly rebuilt.
	 */
	private void updateAllPossible(SudokuSolveStepInterface solveStepListener, SudokuResult sudokuResult) {
		resetAllPossible();
		if (sudokuResult != null) {
			if (sudokuResult.stopNow()) {
				return;
			}
		}
		for (int column  = 1; column <= Sudoku.MAXIMUM_NUMBER_OF_COLUMNS; column++) {
			for (int row  = 1; row <= Sudoku.MAXIMUM_NUMBER_OF_ROWS; row++) {
				if (!isCellEmpty(column, row)) {
					for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
						possible[column - 1][row - 1][value - 1] = (value == getCell(column, row));//Update
					}
					if (solveStepListener != null) {
						showStep(solveStepListener, sudokuResult, SudokuSolveStepInterface.UPDATE_POSSIBLE_FILLED_OUT, column, row, -1, -1, -1, -1, null);
					}
					if (sudokuResult != null) {
						if (sudokuResult.stopNow()) {
							return;
						}
					}
					continue;
				}
				for (int value = 1; value <= Sudoku.MAXIMUM_NUMBER_OF_VALUES; value++) {
					if (sudokuResult != null) {
						if (sudokuResult.stopNow()) {
							return;
						}
					}
					updateIsValueAllowedIn(column, row, value, solveStepListener, sudokuResult);
				}
			}
		}
	}
	
	public void setAutoUpdatePossible(boolean autoUpdatePossible) {
		setAutoUpdatePossible(autoUpdatePossible, null, null);
	}

	/**
	 * Switching on rebuilds the whole table; switching off keeps the current flags, which then
	 * stay as they are until edited or rebuilt.
	 */
	public void setAutoUpdatePossible(boolean autoUpdatePossible, SudokuSolveStepInterface solveStepListener, SudokuResult sudokuResult) {
		this.autoUpdatePossible = autoUpdatePossible;
		if (this.autoUpdatePossible) {
			updateAllPossible(solveStepListener, sudokuResult);
		}
	}
	
	public boolean getAutoUpdatePossible() {
		return autoUpdatePossible;
	}
	
}
