/*
 * Shows a Sudoku model as a 9x9 AWT grid of cells, lets the user edit it, shows pencil markers in
 * one of four modes, and reports changes to registered listeners. Single edits go through setCell,
 * which writes the model, fires a change event, then refreshes that cell's text, the markers and
 * the colours, and checks whether a timed manual solve has just been completed. Loading a whole
 * grid goes through setSudokuAdd and setSudokuChanged, which swap the model, sync its marker
 * auto-update flag and turn solve mode on or off; solve mode keeps a cloned start grid and an
 * optional solution that drive the cell colours. Hints, solving, creation, standardizing and
 * uniqueness checks are handed to the Sudoku model, several of them inside SudokuThread
 * subclasses, and their results are reported in dialogs. multiPrint fills a shared static queue
 * from one worker per processor, sorts the puzzles into difficulty levels, then lays them out in
 * frames and prints them.
 */
package sudoku.gui;

import arcommon.ClipboardUtil;
import arcommon.DateUtil;
import arcommon.MyThread;
import arcommon.Util;
import arcommon.ui.other.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuDifficultyLevelUtil;
import sudoku.logic.SudokuException;
import sudoku.logic.SudokuPosition;
import sudoku.logic.SudokuProgressInterface;
import sudoku.logic.SudokuRandomPosition;
import sudoku.logic.SudokuResult;
import sudoku.logic.SudokuSolveStepInterface;
import sudoku.util.PrintUtil;

/**
 * Cells are stored as sudokuCellArray[column - 1][row - 1], so every public method here takes
 * 1-based column and row values in the range 1..9.
 */
public class SudokuComponent extends Panel {

	/**
	 * Number of givens copied from the solution each time an extra-easy puzzle is pushed up one
	 * level; the printed level name shows the total added, for example " +10" for level index 3.
	 */
	private static final int NUMBER_OF_EXTRA_EASY = 5;

	/**
	 * Pencil-marker modes: DO_NOT_SHOW hides the markers; MANUALLY and SEMI_AUTOMATIC make them
	 * editable and keep them in the model with auto-update off; AUTOMATIC recomputes them from the
	 * model after each change.
	 */
	public static final int DO_NOT_SHOW = 0;
	public static final int MANUALLY = 1;
	public static final int SEMI_AUTOMATIC = 2;
	public static final int AUTOMATIC = 3;

	/**
	 * Manual-solve state: setSolveActive sets IS_SOLVED_MANUALLY when solve mode starts, and
	 * setCell moves it to HAS_BEEN_SOLVED_MANUALLY when the last free cell is filled, so the
	 * congratulation dialog appears only once per start.
	 */
	public static final int NOT_IN_PROGRESS = 0;
	public static final int IS_SOLVED_MANUALLY = 1;
	public static final int HAS_BEEN_SOLVED_MANUALLY = 2;

	/**
	 * Solve mode starts only when the grid has at least this many filled cells; grids below it get
	 * no start grid and no solve thread.
	 */
	public static final int MINIMUM_NUMBER_OF_FILLED_OUT = 17;

	private Sudoku sudoku = new Sudoku();
	private SudokuCell[][] sudokuCellArray;
	private int possibleMode;
	private boolean solveModeActive;
	private Sudoku solveModeStartSudoku;
	private Sudoku solveModeSolutionSudoku;
	/**
	 * Background thread created for each successful activation of solve mode; setSolveActive stops
	 * it through setStop(true) when solve mode is turned off.
	 */
	private SudokuSolveModeSolveThread sudokuSolveModeSolveThread;
	private int solveMode;
	private Vector<SudokuChangedListener> sudokuChangedListeners;
	/**
	 * Assigned together with solveMode = IS_SOLVED_MANUALLY, so it is never null when setCell
	 * computes the solve time.
	 */
	private Date solveManuallyStartTime;
	
	/**
	 * Static, so the "New n" descriptions count up across every SudokuComponent, not per instance.
	 */
	private static int newNumber=1;

	private static final long serialVersionUID = 1827778346501136622L;

	public SudokuComponent() {
		// Negative gaps make neighbouring cells overlap by one pixel, so adjacent borders draw as
		// a single line.
		setLayout(new GridLayout(9, 9, -1, -1));
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent arg0) {
				eventKeyPressed(arg0);
			}
		};
		sudokuCellArray = new SudokuCell[9][9];
		// The outer loop runs over rows and the inner loop over columns, so cells are added in the
		// row-by-row order GridLayout fills in. Each cell is built with its column j first and its
		// row i second.
		for (int i = 1; i <= 9; i++) {
			for (int j = 1; j <= 9; j++) {
				sudokuCellArray[j - 1][i - 1] = new SudokuCell(this, j, i);
				// Sums the 3x3 box coordinates to get a checkerboard of boxes. For column 4, row 1
				// the sum is 1 + 0 = 1, which is odd, so that box is grey; the corner and centre
				// boxes have even sums and stay white.
				if ((((j - 1) / 3 + (i - 1) / 3) % 2) == 1)
					sudokuCellArray[j - 1][i - 1].setBackgroundColor(Color.lightGray);
				else
					sudokuCellArray[j - 1][i - 1].setBackgroundColor(Color.white);
				add(sudokuCellArray[j - 1][i - 1]);
				// The same adapter goes on every cell, so the arrow keys work whichever cell has
				// focus.
				sudokuCellArray[j - 1][i - 1].addKeyListener(keyAdapter);
			}
		}
		// Assigned directly rather than through setPossibleMode, so the cells' visible and
		// editable flags are left as SudokuCell creates them; update() then fills in the computed
		// markers.
		possibleMode = AUTOMATIC;
		update();
		solveMode = NOT_IN_PROGRESS;
		setBackground(Color.white);
	}

	/**
	 * Only the arrow keys, on the main block and on the keypad, are handled here; every other key
	 * is left to the cell itself.
	 */
	private void eventKeyPressed(KeyEvent keyEvent) {
		switch (keyEvent.getKeyCode()) {
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_KP_LEFT:
			moveFocus(-1, 0);
			break;
		case KeyEvent.VK_UP:
		case KeyEvent.VK_KP_UP:
			moveFocus(0, -1);
			break;
		case KeyEvent.VK_RIGHT:
		case KeyEvent.VK_KP_RIGHT:
			moveFocus(1, 0);
			break;
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_KP_DOWN:
			moveFocus(0, 1);
			break;
		}
	}

	/**
	 * Starts from the focused or last-focused cell and stops at the grid edge without wrapping.
	 * Pressing right on column 9 gives x = 10, so the method returns and focus stays where it is.
	 */
	private void moveFocus(int shiftX, int shiftY) {
		SudokuCell sudokuCell = findFocusedCell();
		if (sudokuCell == null)
			return;
		int x = sudokuCell.getColumn() + shiftX;
		int y = sudokuCell.getRow() + shiftY;
		if (x <= 0 || x > 9 || y <= 0 || y > 9)
			return;
		sudokuCellArray[x - 1][y - 1].requestFocus();
	}

	public void showMessage(String message, boolean isError) {
		if (isError)
			JOptionPane.showMessageDialog(this, message, "Error", JOptionPane.ERROR_MESSAGE);
		else
			JOptionPane.showMessageDialog(this, message, "Sudoku", JOptionPane.PLAIN_MESSAGE);
	}

	/**
	 * Redraws all 81 values, with 0 shown as an empty string, then refreshes the markers for the
	 * current mode and recolours every cell. In DO_NOT_SHOW the marker arrays are left untouched.
	 */
	private void update() {
		for (int i = 1; i <= 9; i++) {
			for (int j = 1; j <= 9; j++) {
				String s;
				if (sudoku.getCell(i, j) == 0)
					s = "";
				else
					s = "" + sudoku.getCell(i, j);
				sudokuCellArray[i - 1][j - 1].setContent(s);
			}
		}
		switch (possibleMode) {
		case SEMI_AUTOMATIC:
			updatePossibleGuiFromSudoku();
			break;
		case MANUALLY:
			updatePossibleGuiFromSudoku();
			break;
		case AUTOMATIC:
			updatePossibleValues();
			break;
		}
		updateAllCellsColor();
	}

	public int getPossibleMode() {
		return possibleMode;
	}

	/**
	 * Returns early when the mode is unchanged. Otherwise it updates every cell's visible and
	 * editable flags, syncs the model's auto-update flag, and calls validate() because marker
	 * visibility changes the layout. The manual modes only recolour the markers they already
	 * store, while AUTOMATIC recomputes them.
	 */
	public void setPossibleMode(int newMode) {
		if (possibleMode == newMode)
			return;
		possibleMode = newMode;
		boolean visible = (possibleMode != DO_NOT_SHOW);
		boolean editable = (possibleMode == MANUALLY || possibleMode == SEMI_AUTOMATIC);
		for (int i = 1; i <= 9; i++)
			for (int j = 1; j <= 9; j++) {
				sudokuCellArray[i - 1][j - 1].setPossibleVisible(visible);
				sudokuCellArray[i - 1][j - 1].setPossibleEditable(editable);
			}
		setAutoUpdatePossible();
		validate();
		switch (possibleMode) {
		case MANUALLY:
			updatePossibleColor();
			break;
		case SEMI_AUTOMATIC:
			updatePossibleColor();
			break;
		case AUTOMATIC:
			updatePossibleValues();
			break;
		}
	}

	/**
	 * The model's markers are written only in the two manual modes; the cell display is always
	 * updated, so in AUTOMATIC the change lasts only until the next recompute.
	 */
	public void setPossible(int column, int row, int value, boolean possible) {
		if (possibleMode == MANUALLY || possibleMode == SEMI_AUTOMATIC)
			sudoku.setPencilMarkers(column, row, value, possible);
		sudokuCellArray[column - 1][row - 1].setPossible(value, possible);
		updatePossibleColor();
	}

	/**
	 * Sets all nine markers of one cell. The model is written only when its auto-update flag is
	 * off; this method checks that flag, not possibleMode as setPossible does.
	 */
	public void setPossibleFull(int column, int row, boolean possible) {
		for (int value = 1; value <= 9; value++) {
			if (!sudoku.getAutoUpdatePossible())
				sudoku.setPencilMarkers(column, row, value, possible);
			sudokuCellArray[column - 1][row - 1].setPossible(value, possible);
		}
	}

	/**
	 * Filled cells get an all-false array, so no markers show on them; empty cells show the
	 * model's stored markers.
	 */
	private void updatePossibleGuiFromSudoku() {
		for (int row = 1; row <= 9; row++) {
			for (int column = 1; column <= 9; column++) {
				if (!sudoku.isCellEmpty(column, row))
					sudokuCellArray[column - 1][row - 1].setPossibleArray(new boolean[9]);
				else {
					boolean[] pencilMarkers = sudoku.getPencilMarkers(column, row);
					sudokuCellArray[column - 1][row - 1].setPossibleArray(pencilMarkers);
				}
			}
		}
		updatePossibleColor();
	}

	public void updatePossibleValues() {
		sudoku.updateAllPossible();
		updatePossibleGuiFromSudoku();
	}

	/**
	 * Only SEMI_AUTOMATIC grades the user's markers; every other mode draws them black. A cell
	 * turns red if any marked value is not among findPossibleValues. If none is red, it turns dark
	 * green when the number of markers equals the number of possible values, and dark yellow
	 * otherwise. With possible {2,5}: markers {2,7} give red, {2} gives yellow and {2,5} gives
	 * green.
	 */
	public void updatePossibleColor() {
		for (int i = 1; i <= 9; i++)
			for (int j = 1; j <= 9; j++) {
				if (possibleMode == SEMI_AUTOMATIC) {
					int[] possible = sudoku.findPossibleValues(i, j);
					boolean[] markers = sudoku.getPencilMarkers(i, j);
					boolean red = false;
					for (int k = 0; k < markers.length; k++)
						if (markers[k]) {
							boolean okay = false;
							// Linear search for marker k + 1 in the list of possible values; a
							// single miss makes the cell red and ends the scan of that cell.
							for (int l = 0; l < possible.length; l++)
								if (possible[l] == k + 1) {
									okay = true;
									break;
								}
							if (!okay) {
								red = true;
								sudokuCellArray[i - 1][j - 1].setPossibleColor(Color.red);
								break;
							}
						}
					if (!red) {
						int n = 0;
						for (int k = 0; k < markers.length; k++)
							if (markers[k])
								n++;
						// At this point every marker is a possible value, so equal counts mean the
						// markers are exactly the possible set.
						if (n == possible.length)
							sudokuCellArray[i - 1][j - 1].setPossibleColor(new Color(.0f, .5f, .0f));
						else
							sudokuCellArray[i - 1][j - 1].setPossibleColor(new Color(.85f, .85f, .0f));
					}
				}
				else
					sudokuCellArray[i - 1][j - 1].setPossibleColor(Color.black);
			}
	}

	public void resetPossibleValues() {
		sudoku.resetAllPossible();
		updatePossibleGuiFromSudoku();
	}

	/**
	 * Works on the focused cell, or the last focused one, and handles three cases: no possible
	 * value, exactly one, and several.
	 */
	public void showPossibleValues() {
		SudokuCell sudokuCell = findFocusedCell();
		if (sudokuCell == null) {
			showMessage("There is not a field that has focus", false);
			return;
		}
		int[] values = sudoku.findPossibleValues(sudokuCell.getColumn(), sudokuCell.getRow());
		if (values.length == 0) {
			showMessage("There are no possible values", false);
			sudokuCell.requestFocus();
			return;
		}
		if (values.length == 1) {
			if (values[0] == sudoku.getCell(sudokuCell.getColumn(), sudokuCell.getRow()))
				showMessage("There is only possible value and it is already in the cell", false);
			else {
				// Writes through the model's setCell instead of this component's setCell, so no
				// SudokuChangedEvent fires and the solve-mode warnings and completion check do not
				// run; update() then redraws the whole grid.
				showMessage("There is only one possible value, so it has been inserted", false);
				try {
					sudoku.setCell(sudokuCell.getColumn(), sudokuCell.getRow(), values[0]);
					update();
					sudokuCell.requestFocus();
				}
				catch (Exception ex) {
					System.out.println(ex.getMessage());
					ex.printStackTrace();
					System.out.println();
				}
			}
			return;
		}
		showMessage("Possible values: " + valueListToString(values), false);
		sudokuCell.requestFocus();
	}

	/**
	 * Runs solveVersion5 on the current grid with a callback that turns each step the solver
	 * reports into a dialog. showHelp chooses between the rule's explanation and only pointing at
	 * the cell.
	 */
	public void showHint(final boolean showHelp) {
		SudokuSolveStepInterface sudokuSolveStepInterface = new SudokuSolveStepInterface() {

			@Override
			public boolean showStep(int rule, final int column, final int row, int value, int reasonColumn, int reasonRow, int solutionNumber, int[][] cells, Sudoku sudoku) {
				// NO_RULE, the possible updates and RULE_CHECK_POSSIBLE_NO_POSSIBLE produce no message
				// and return false; every path that shows a message returns true. RULE_BRUTE_FORCE_REMOVE
				// and unknown rules throw.
				String withOutCellPart = null;
				String hintPart = null;
				switch (rule) {
				case NO_RULE:
				case UPDATE_POSSIBLE_FILLED_OUT:
				case UPDATE_POSSIBLE_NOT_FILLED_OUT_COLUMN:
				case UPDATE_POSSIBLE_NOT_FILLED_OUT_ROW:
				case UPDATE_POSSIBLE_NOT_FILLED_OUT_THE_SQUARE:
					return false;
				case RULE_1:
					hintPart = "(r1) There is only one number that is possible in this cell";
					break;
				case RULE_1_NO_POSSIBLE:
					withOutCellPart = "(r1.np) No possible value in " + SudokuPosition.SudokuPositionToString(column, row) + " => No solution";
					break;
				case RULE_2_COLUMN:
					hintPart = "(r2.c) In the column there is a number that can only placed in this cell";
					break;
				case RULE_2_NO_POSSIBLE_IN_COLUMN:
					withOutCellPart = "(r2.cnp) The value " + value + " is not possible in the column " + column + " => No solution";
					break;
				case RULE_2_ROW:
					hintPart = "(r2.r) In the row there is a number that can only placed in this cell";
					break;
				case RULE_2_NO_POSSIBLE_IN_ROW:
					withOutCellPart = "(r2.rnp) The value " + value + " is not possible in the row " + row + " => No solution";
					break;
				case RULE_2_SQUARE:
					hintPart = "(r2.s) In the square exists a number, that can only placed in this cell";
					break;
				case RULE_2_NO_POSSIBLE_IN_THE_SQUARE:
					withOutCellPart = "(r2.snp) The value " + value + " is not possible in the square " + SudokuPosition.SudokuPositionToString(column, row) + " => No solution";
					break;
				case RULE_3_COLUMN:
					withOutCellPart = "(r3.c) It is not possible to insert values based on logic, so it is not possible to give help to the solution";
					break;
				case RULE_3_ROW:
					withOutCellPart = "(r3.r) It is not possible to insert values based on logic, so it is not possible to give help to the solution";
					break;
				case RULE_BRUTE_FORCE:
					withOutCellPart = "(bf) It is not possible to insert values based on logic, so it is not possible to give help to the solution";
					break;
				case RULE_BRUTE_FORCE_REMOVE:
					throw new RuntimeException("Internal error");
				case RULE_CHECK_POSSIBLE_NO_POSSIBLE:
					return false;
				case SOLUTION_FOUND:
					withOutCellPart = "The Sudoku is already solved, so it is not possible to give help to the solution";
					break;
				case SOLUTION_FOUND_RESULT:
					withOutCellPart = "The Sudoku is already solved, so it is not possible to give help to the solution";
					break;
				default:
					throw new RuntimeException("Error");
				}
				// Messages that are not about one cell, such as no solution, already solved or no
				// logical step, are shown without highlighting anything.
				if (withOutCellPart != null) {
					showMessage(withOutCellPart, false);
					return true;
				}
				// The cell stays blue while the modal message dialog is open; the queued Runnable
				// then clears the highlight and gives the cell focus.
				sudokuCellArray[column - 1][row - 1].setMasterBackgroundColor(Color.blue);
				String s = "";
				if (column != -1 && row != -1)
					s = " " + SudokuPosition.SudokuPositionToString(column, row);
				// hintPart + s gives text such as "(r1) There is only one number that is possible
				// in this cell" followed by the position string.
				if (showHelp)
					showMessage(hintPart + s, false);
				else
					showMessage("Look on this cell" + s, false);
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						sudokuCellArray[column - 1][row - 1].setMasterBackgroundColor(null);
						sudokuCellArray[column - 1][row - 1].requestFocus();
					}
				});
				return true;
			}

			@Override
			public void allStepsDone() {
			}

			@Override
			public void removeSteps() {
			}
		};
		getSudoku().solveVersion5(2, 0L, null, sudokuSolveStepInterface);
	}

	/**
	 * Captures the focused cell when the thread object is created, solves with solveBestVersion
	 * through solveLocal(-1, ...), and collects the value that cell has in every solution found.
	 * With insertValue false, a single value is only reported, not inserted.
	 */
	public void insertCorrectValue(final boolean insertValue) {
		SudokuThread sudokuThread = new SudokuThread(findFocusedCell()) {

			@Override
			public void runLocal() {
				if (sudokuCell == null) {
					showMessage("There is not a cell in focus", false);
					return;
				}
				SudokuResult sudokuResult = solveLocal(-1, sudokuProgressInterface, null);
				if (sudokuResult == null)
					return;
				if (sudokuResult.getStop())
					return;
				if (sudokuProgressInterface != null)
					sudokuProgressInterface.removeProgress();
				String message = null;
				// The note is added to whichever final message is shown. The zero-solution case
				// returns straight away, so the later code always has at least one solution to
				// read.
				if (sudokuResult.getMaximumNumberOfSolutionsFound())
					message = sudokuResult.getSolutions().size() + " solutions were found, but there may be more.";
				else if (sudokuResult.isNotASolution())
					message = "There was not found a solution. Only a good bid.";
				else if (sudokuResult.getSolutions().size() == 0) {
					showMessage("There are no solutions", false);
					return;
				}
				else if (sudokuResult.getSolutions().size() > 1)
					message = "There is more than one solution (" + sudokuResult.getSolutions().size() + ").";
				// Flags for values 1..9 across all solutions; cells left at 0 in a solution are
				// not counted. Two solutions holding 4 and 7 give n = 2 and the message "4 and 7".
				boolean[] values = new boolean[9];
				for (int i = 0; i < sudokuResult.getSolutions().size(); i++) {
					int value = sudokuResult.getSolutions().elementAt(i).getCell(sudokuCell.getColumn(), sudokuCell.getRow());
					if (value != 0)
						values[value - 1] = true;
				}
				int n = 0;
				int value = 0;
				for (int i = 0; i < values.length; i++)
					if (values[i]) {
						n++;
						value = i + 1;
					}
				String s;
				if (message != null)
					s = ".\nNOTE: " + message;
				else
					s = "";
				if (n == 0) {
					showMessage("There are no possible values" + s, false);
					sudokuCell.requestFocus();
					return;
				}
				if (n == 1) {
					// Unlike showPossibleValues, this inserts through this component's setCell, so
					// listeners are told and the colours and completion check are updated.
					if (value == SudokuComponent.this.sudoku.getCell(sudokuCell.getColumn(), sudokuCell.getRow())) {
						showMessage("The correct value is already in the cell" + s, false);
						sudokuCell.requestFocus();
					}
					else {
						if (!insertValue) {
							showMessage("The correct value for the cell is: " + value + s, false);
							sudokuCell.requestFocus();
						}
						else {
							try {
								setCell(sudokuCell.getColumn(), sudokuCell.getRow(), value);
								showMessage("The correct value has been inserted" + s, false);
								sudokuCell.requestFocus();
							}
							catch (Exception ex) {
								System.out.println(ex.getMessage());
								ex.printStackTrace();
								System.out.println();
							}
						}
					}
					return;
				}
				String m = "The following values are \"correct\": " + valueListToString(values);
				showMessage(m + s, false);
				sudokuCell.requestFocus();
			}
		};
		sudokuThread.go();
	}

	/**
	 * Turns a value list into flags; each value must be in 1..9 or the array index fails, and
	 * repeated values collapse into one.
	 */
	private String valueListToString(int[] values) {
		boolean[] v = new boolean[9];
		for (int i = 0; i < values.length; i++)
			v[values[i] - 1] = true;
		return valueListToString(v);
	}

	/**
	 * Builds the list from the highest value down, so the first join added is " and " and every
	 * later one is ", ". Flags for 2, 5 and 8 give "8", then "5 and 8", then "2, 5 and 8". An
	 * all-false array gives "".
	 */
	private String valueListToString(boolean[] values) {
		boolean haveAnd = false;
		String s = "";
		for (int i = values.length - 1; i >= 0; i--)
			if (values[i]) {
				if (s.length() > 0)
					if (haveAnd)
						s = ", " + s;
					else {
						s = " and " + s;
						haveAnd = true;
					}
				s = (i + 1) + s;
			}
		return s;
	}

	/**
	 * Loads two new empty grids; with 0 filled cells setSudokuAdd turns solve mode off, and
	 * listeners get a "Reset" event.
	 */
	public void reset() {
		setSudokuAdd(new Sudoku(), new Sudoku(), "Reset");
	}

	/**
	 * Times only Sudoku.createNew, not the rating that follows. A null result ends the run
	 * silently. The new grid is loaded as both the grid and its start, then solveBestVersion on it
	 * supplies the difficulty text shown in the dialog.
	 */
	public void createNew() {
		SudokuThread sudokuThread = new SudokuThread(this) {
			@Override
			public void runLocal() {
				long time = System.nanoTime();
				SudokuResult sudokuResult = Sudoku.createNew(0L, sudokuProgressInterface);
				if (sudokuResult == null)
					return;
				time = System.nanoTime() - time;
				Sudoku sudoku = sudokuResult.getSolutions().elementAt(0);
				setSudokuAdd(sudoku, sudoku, "New " + (newNumber++));
				try {
					SudokuResult sr = SudokuComponent.this.sudoku.solveBestVersion(-1, -1L, null, null);
					if (sudokuProgressInterface != null)
						sudokuProgressInterface.removeProgress();
					String message = "New sudoku created.\n" + "Difficulty level: " + sr.toString() + "\n" + "Creation time: "
							+ DateUtil.nanoTimeDiffToString(time, true);
					showMessage(message, false);
					update();
				}
				catch (Exception ex) {
					showMessage(ex.getMessage(), true);
				}
			}
		};
		sudokuThread.go();
	}

	/**
	 * A null selection from the dialog leaves the current grid unchanged and shows nothing.
	 */
	public void createNewSelectDifficultyLevel() {
		SudokuCreateDifficultyLevelDialog sudokuCreateDifficultyLevelDialog = new SudokuCreateDifficultyLevelDialog();
		sudokuCreateDifficultyLevelDialog.setVisible(true);
		Sudoku s = sudokuCreateDifficultyLevelDialog.getSelectedSudoku();
		if (s == null)
			return;
		setSudokuAdd(s, s, "New " + (newNumber++));
		SudokuResult sr = sudoku.solveBestVersion(-1, -1L, null, null);
		String message = "New sudoku created\n" + "Difficulty level: " + sr.toString();
		showMessage(message, false);
		update();
	}

	/**
	 * Maps the status code from isMinimalUnique to a message; STOPPED is treated as cancelled and
	 * shows nothing.
	 */
	public void isMinimalUnique() {
		SudokuThread sudokuThread = new SudokuThread(this) {
			@Override
			public void runLocal() {
				int minimalUnique = getSudoku().isMinimalUnique(0L, sudokuProgressInterface);
				if (sudokuProgressInterface != null)
					sudokuProgressInterface.removeProgress();
				// TO_HARD_SUDOKU and any unknown code throw; STOPPED shows no message.
				switch (minimalUnique) {
				case Sudoku.TO_HARD_SUDOKU:
					throw new RuntimeException("Internal error");
				case Sudoku.HAS_NO_SOLUTION:
					showMessage("The sudoku doesn't have a solution, and is therefore not unique", false);
					break;
				case Sudoku.IS_NOT_MINIMAL_UNIQUE:
					showMessage("The sudoku is not minimal unique", false);
					break;
				case Sudoku.IS_MINIMAL_UNIQUE:
					showMessage("The sudoku is minimal unique", false);
					break;
				case Sudoku.IS_NOT_UNIQUE:
					showMessage("The sudoku has more that one solution, and is therefore not unique", false);
					break;
				case Sudoku.STOPPED:
					break;
				default:
					throw new RuntimeException("Internal error");
				}
			}
		};
		sudokuThread.go();
	}

	public void showTotalNumberOfPossible() {
		String s = Sudoku.calculateNumberOfPossibleSudokusExtended();
		showMessage(s, false);
	}

	/**
	 * Prints the component at a fixed 450x400 size, then lays out and repaints the parent so the
	 * grid returns to its normal size on screen.
	 */
	public void print() {
		setSize(450, 400);
		Component[] components = new Component[1];
		components[0] = this;
		print(components, "Sudoku");
		getParent().invalidate();
		getParent().validate();
		getParent().repaint();
	}

	/**
	 * Prints MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 2 pages, one for each level index from 1
	 * up, each holding xLength * yLength = 8 puzzles. Generation runs on a separate master thread
	 * so the UI stays responsive, and the printing is handed back to the event thread.
	 */
	public void multiPrint(final boolean extraEasy) {
		final int numberOfLevelsToPrint = SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 2;
		// pack() sizes the frame to this initial text, which makes room for the counters the
		// progress updates write later.
		final Label progressLabel = new Label("Generating 0 / " + numberOfLevelsToPrint + " (0, 0, 0, 0, 0) [1000]   ");
		final Frame progressFrame = new Frame("Generating...") {
			private static final long serialVersionUID = 2122686177408744459L;
			{
				setLayout(new BorderLayout());
				add(progressLabel, BorderLayout.CENTER);
			}
		};
		progressFrame.pack();
		GUIUtil.centerOnScreen(progressFrame);
		progressFrame.setVisible(true);
		// Indexed by difficulty level index; an entry stays null until that level gets its first
		// puzzle.
		final Vector<Sudoku>[] sudokus = new Vector[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX];
		final Vector<SudokuResult>[] sudokuResults = new Vector[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX];
		final int xLength = 2;
		final int yLength = 4;
		Thread masterThread = new MyThread("Multi print master thread") {
			public void run() {
				multiPrintGenerate(numberOfLevelsToPrint, sudokus, sudokuResults, xLength, yLength, extraEasy, progressLabel);
				progressFrame.dispose();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						multiPrintPrint(sudokus, sudokuResults, xLength, yLength, extraEasy);
					}
				});
			}
		};
		masterThread.start();
	}

	/**
	 * Static and never cleared, so puzzles left from an earlier multiPrint, on any instance, are
	 * used first by the next one.
	 */
	private static BlockingQueue<SudokuResult> multiPrintGeneratedSudokusBlockingQueue = new LinkedBlockingQueue<SudokuResult>();

	/**
	 * Producer-consumer: one worker per processor puts new puzzles on the shared queue, while this
	 * thread rates each one and files it under its level. The method returns when enough levels
	 * hold 8 puzzles, then asks the workers to stop.
	 */
	private void multiPrintGenerate(int numberOfLevelsToPrint, final Vector<Sudoku>[] sudokus, Vector<SudokuResult>[] sudokuResults, int xLength, int yLength,
			boolean extraEasy, final Label progressLabel) {
		int numberOfBad = 0;
		int numberOfFullLevels = 0;
		MyThread[] createNewSudokuThreads = new MyThread[Runtime.getRuntime().availableProcessors()];
		for (int i = 0; i < createNewSudokuThreads.length; i++) {
			createNewSudokuThreads[i] = new MyThread("Multi print generate thread") {
				protected void doLoop() {
					SudokuResult sr = Sudoku.createNew();
					// Throttles the workers. If numberOfLevelsToPrint were 5, a worker pauses one
					// second once the queue holds more than 40 puzzles and stops itself above
					// 4000, or when createNew returns null.
					if (multiPrintGeneratedSudokusBlockingQueue.size() > numberOfLevelsToPrint * xLength * yLength)
						Util.sleep(1000);
					if (sr == null || multiPrintGeneratedSudokusBlockingQueue.size() > numberOfLevelsToPrint * xLength * yLength * 100)
						requestToStop();
					try {
						if (sr != null)
							multiPrintGeneratedSudokusBlockingQueue.put(sr);
					}
					catch (InterruptedException ex) {
						throw new RuntimeException(ex);
					}
				}
			};
			createNewSudokuThreads[i].start();
		}
		// Runs until numberOfFullLevels reaches the level count; that counter goes up once per
		// level, at the moment a level reaches exactly xLength*yLength puzzles.
		while (numberOfFullLevels < numberOfLevelsToPrint) {
			SudokuResult sr;
			try {
				// Waits at most ten seconds for a puzzle; a timeout gives null, which aborts the
				// whole run with an exception.
				sr = multiPrintGeneratedSudokusBlockingQueue.poll(10000L, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException ex) {
				throw new RuntimeException(ex);
			}
			if (sr == null)
				throw new RuntimeException("sudokuResult == null");
			// Progress shows the number of full levels, the puzzle count for each level index from
			// 1 to length - 2, and in brackets the puzzles rejected in extra-easy mode.
			String pre = "Generating " + numberOfFullLevels + " / " + numberOfLevelsToPrint + " (";
			for (int i = 1; i < sudokus.length - 1; i++) {
				if (i > 1)
					pre += ", ";
				if (sudokus[i] == null)
					pre += "0";
				else
					pre += sudokus[i].size();
			}
			pre += ") [" + numberOfBad + "]";
			final String pre2 = pre;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					progressLabel.setText(pre2);
				}
			});
			Sudoku mySudoku = sr.getSolutions().elementAt(0);
			SudokuResult sr2 = mySudoku.solveBestVersion(-1, -1L, null, null);
			// The level index comes from the loop count of solveBestVersion, so puzzles are sorted
			// by how much work the solver needed.
			int levelIndex = SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(sr2.getNumberOfLoops());
			// Extra-easy mode keeps only puzzles rated at level 1 or lower and counts the rest as
			// bad.
			if (levelIndex > 1 && extraEasy) {
				numberOfBad++;
				continue;
			}
			if (extraEasy) {
				Sudoku solution = sr2.getSolutions().get(0);
				// While the target level already has 8 puzzles, the puzzle moves up one level and
				// gets five more givens copied from its solution. If levels 1 and 2 are both full,
				// it gains 10 givens and is filed under level 3.
				while (sudokus[levelIndex] != null && sudokus[levelIndex].size() >= xLength * yLength) {
					levelIndex++;
					// fill in extra cells from the solution to keep the sudoku easy
					int n = NUMBER_OF_EXTRA_EASY;
					SudokuRandomPosition sudokuRandomPosition = new SudokuRandomPosition();
					while (n > 0) {
						SudokuPosition sudokuPosition = sudokuRandomPosition.next();
						int column = sudokuPosition.getColumn();
						int row = sudokuPosition.getRow();
						// Only empty positions count, so exactly NUMBER_OF_EXTRA_EASY new givens
						// are added in each step.
						if (!mySudoku.isCellEmpty(column, row))
							continue;
						try {
							mySudoku.setCell(column, row, solution.getCell(column, row));
							n--;
						}
						catch (SudokuException ex) {
							throw new RuntimeException(ex);
						}
					}
				}
				// Re-rates after givens were added so the printed loop count and time match the
				// changed puzzle; level 1 keeps its first rating.
				if (levelIndex > 1)
					sr2 = mySudoku.solveBestVersion(-1, -1L, null, null);
			}
			if (sudokus[levelIndex] == null) {
				sudokus[levelIndex] = new Vector<Sudoku>();
				sudokuResults[levelIndex] = new Vector<SudokuResult>();
			}
			sudokus[levelIndex].add(mySudoku);
			sudokuResults[levelIndex].add(sr2);
			// Equality, not >=, so each level adds to numberOfFullLevels only once, when it
			// reaches exactly 8; without extra-easy mode a level can keep growing past 8.
			if (sudokus[levelIndex].size() == xLength * yLength)
				numberOfFullLevels++;
		}
		for (int i = 0; i < createNewSudokuThreads.length; i++)
			createNewSudokuThreads[i].requestToStop();
	}

	/**
	 * Builds one frame per level index from 1 to MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 2.
	 * Each level must already hold at least 8 puzzles, or get() fails. The frames are shown so
	 * their layouts are realized, then a helper thread waits and prints all panels together on the
	 * event thread. Always returns true.
	 */
	private boolean multiPrintPrint(Vector<Sudoku>[] sudokus, Vector<SudokuResult>[] sudokuResults, int xLength, int yLength, boolean extraEasy) {
		final Component[] masterPanel = new Component[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 2];
		final Frame[] masterFrame = new Frame[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 2];
		for (int i = 1; i < SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX - 1; i++) {
			Frame f = new Frame("Printing... Please wait!!!");
			f.setBackground(Color.white);
			ScrollPane scrollPane = new ScrollPane();
			f.add(scrollPane);
			Panel mainPanel = new Panel();
			scrollPane.add(mainPanel);
			mainPanel.setLayout(new BorderLayout(0, 0));
			String difficultyLevelName;
			if (extraEasy) {
				// In extra-easy mode every page is a level-1 puzzle, so the name is level 1's name
				// plus the givens added: i = 3 gives " +10", and i = 1 has no suffix.
				difficultyLevelName = SudokuDifficultyLevelUtil.calculateDifficultyLevelName(1) + (i > 1 ? " +" + ((i - 1) * NUMBER_OF_EXTRA_EASY) : "");
			}
			else
				difficultyLevelName = SudokuDifficultyLevelUtil.calculateDifficultyLevelName(i);
			Label difficultyLevelLabel = new Label();
			difficultyLevelLabel.setText(difficultyLevelName);
			difficultyLevelLabel.setFont(getFont().deriveFont(4.0f * getFont().getSize()));
			mainPanel.add(difficultyLevelLabel, BorderLayout.NORTH);
			mainPanel.add(new Label("  "), BorderLayout.SOUTH);
			Panel listPanel = new Panel();
			mainPanel.add(listPanel, BorderLayout.CENTER);
			int no = 1;
			// 2 outer by 4 inner iterations read puzzles 0..7 in order as yIndex * 4 + xIndex; the
			// GridLayout set below arranges them in 4 rows of 2 columns.
			for (int yIndex = 0; yIndex < xLength; yIndex++)
				for (int xIndex = 0; xIndex < yLength; xIndex++) {
					Panel tmpPanel = new Panel();
					listPanel.add(tmpPanel);
					tmpPanel.setLayout(new BorderLayout(0, 2));
					SudokuResult sudokuResult = sudokuResults[i].get(yIndex * yLength + xIndex);
					Sudoku sudoku = sudokus[i].get(yIndex * yLength + xIndex);
					Label sudokuLabel = new Label("Sudoku " + no + " (" + sudoku.getNumberOfFilledOut() + ", " + sudokuResult.getTimeDiffAsString() + ", " + sudokuResult.getNumberOfLoops() + ")");
					tmpPanel.add(sudokuLabel, BorderLayout.NORTH);
					sudokuLabel.setFont(getFont().deriveFont(2.0f * getFont().getSize()));
					SudokuComponent sudokuComponent = new SudokuComponent();
					tmpPanel.add(sudokuComponent, BorderLayout.CENTER);
					// Each puzzle gets its own display-only component with markers hidden; the
					// grid is assigned directly, so no solve mode or listener events are involved.
					sudokuComponent.setPossibleMode(DO_NOT_SHOW);
					sudokuComponent.sudoku = sudoku;
					sudokuComponent.update();
					no++;
				}
			listPanel.setLayout(new GridLayout(yLength, xLength, 25, 2));
			listPanel.invalidate();
			listPanel.validate();
			listPanel.repaint();
			f.pack();
			f.setVisible(true);
			masterPanel[i - 1] = mainPanel;
			masterFrame[i - 1] = f;
		}
		Thread myThread = new Thread() {
			@Override
			public void run() {
				// Waits 5000 ms divided by the processor count before printing, for example 1250
				// ms on four processors, so the frames can be painted and laid out first.
				Util.sleep(5000 / Runtime.getRuntime().availableProcessors());
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						print(masterPanel, "Created sudokus");
						for (int i = 0; i < masterFrame.length; i++)
							masterFrame[i].dispose();
					}
				});
			}
		};
		myThread.start();
		return true;
	}

	private void print(Component[] printComponents, String name) {
		PrintUtil.printComponents(printComponents, name);
	}

	/**
	 * With local true, solve mode is turned off and markers are forced to AUTOMATIC while solving,
	 * and both are restored afterwards. Restoring solve mode calls setSolveActive(true), which
	 * takes the current grid as the new start and restarts the timer. With local false, the
	 * defaults on the next lines are never used.
	 */
	public SudokuResult solve(int solveVersion, boolean local, SudokuProgressInterface sudokuProgressInterface, SudokuSolveStepInterface sudokuSolveStepInterface) {
		boolean oldSolveModeActive = true;
		int oldPossibleMode = AUTOMATIC;
		if (local) {
			oldSolveModeActive = solveModeActive;
			setSolveActive(false);
			oldPossibleMode = possibleMode;
			setPossibleMode(AUTOMATIC);
		}
		SudokuResult sr = solveLocal(solveVersion, sudokuProgressInterface, sudokuSolveStepInterface);
		if (local) {
			setSolveActive(oldSolveModeActive);
			setPossibleMode(oldPossibleMode);
		}
		if (sr == null)
			return null;
		if (sr.getStop())
			return null;
		if (sudokuProgressInterface != null)
			sudokuProgressInterface.removeProgress();
		if (sudokuSolveStepInterface != null)
			sudokuSolveStepInterface.allStepsDone();
		String message;
		if (sr.getMaximumNumberOfSolutionsFound())
			message = "There were found " + sr.getSolutions().size() + " solutions, but there might be more";
		else if (sr.isNotASolution())
			message = "There was not found a solution. Only a good bid.";
		else if (sr.getSolutions().size() == 0)
			message = "No solutions were found";
		else {
			// Replaces the grid with a clone of the first solution through the private setSudoku,
			// so no SudokuChangedEvent fires and the solve-mode state is unchanged.
			setSudoku((Sudoku)sr.getSolutions().elementAt(0).clone());
			message = "\n" + "Difficulty level: " + sr.toString() + "\n" + "Number of filled out: " + getSudoku().getNumberOfFilledOut()
					+ "\n" + "Number of free: " + getSudoku().getNumberOfFree() + "\n";
			if (sr.getSolutions().size() == 1)
				message = "There is only one solution." + message;
			else
				message = "NOTE: There are " + sr.getSolutions().size() + " solutions!\n" + message;
		}
		showMessage(message, false);
		return sr;
	}

	/**
	 * Maps a version number to a solver; -1 means solveBestVersion, and any number other than -1
	 * or 1..5 throws. A grid with no free cells is reported as an error and gives null.
	 */
	private SudokuResult solveLocal(int solveVersion, SudokuProgressInterface sudokuProgressInterface, SudokuSolveStepInterface sudokuSolveStepInterface) {
		if (getSudoku().getNumberOfFree() == 0) {
			showMessage("The sudoku is already solved", true);
			return null;
		}
		SudokuResult sudokuResult;
		switch (solveVersion) {
		case -1:
			sudokuResult = getSudoku().solveBestVersion(1000, 0L, sudokuProgressInterface, sudokuSolveStepInterface);
			break;
		case 1:
			sudokuResult = getSudoku().solveVersion1(250, 0L);
			break;
		case 2:
			sudokuResult = getSudoku().solveVersion2();
			break;
		case 3:
			sudokuResult = getSudoku().solveVersion3();
			break;
		case 4:
			sudokuResult = getSudoku().solveVersion4();
			break;
		case 5:
			sudokuResult = getSudoku().solveVersion5(1000, 0L, sudokuProgressInterface, sudokuSolveStepInterface);
			break;
		default:
			throw new RuntimeException("Unknown version " + solveVersion);
		}
		return sudokuResult;
	}

	/**
	 * Returns a result only when the grid is unique but not minimal; every other outcome shows a
	 * message and returns null. An empty solution list after both uniqueness checks means no
	 * minimal-unique subset was found, so the grid itself is minimal unique.
	 */
	public SudokuResult allMinimalUnique(SudokuProgressInterface sudokuProgressInterface) {
		SudokuResult sudokuResult = getSudoku().findAllMinimalUniqueSudokus(0L, sudokuProgressInterface);
		if (sudokuResult.getStop())
			return null;
		if (sudokuProgressInterface != null)
			sudokuProgressInterface.removeProgress();
		if (sudokuResult.getIsNotUnique()) {
			showMessage("The sudoku has more that one solution, and is therefore not unique", false);
			return null;
		}
		if (sudokuResult.getHasNotASolution()) {
			showMessage("The sudoku doesn't have a solution, and is therefore not unique", false);
			return null;
		}
		if (sudokuResult.getSolutions().size() == 0) {
			showMessage("The sudoku is minimal unique", false);
			return null;
		}
		showMessage("The sudoku is not minimal unique", false);
		return sudokuResult;
	}

	public void standardize() {
		SudokuThread sudokuThread = new SudokuThread(this) {
			@Override
			public void runLocal() {
				// A null result means the grid does not have exactly one solution; otherwise the
				// standardized grid is assigned directly and redrawn, without firing any change
				// event.
				Sudoku s = getSudoku().standardize(sudokuProgressInterface);
				if (sudokuProgressInterface.getStop())
					return;
				if (sudokuProgressInterface != null)
					sudokuProgressInterface.removeProgress();
				if (s == null) {
					showMessage("The sudoku doesn't have exactly one solution", false);
					return;
				}
				SudokuComponent.this.sudoku = s;
				update();
			}
		};
		sudokuThread.go();
	}

	/**
	 * Order matters here. An unchanged value returns without firing any event, and a
	 * SudokuException from the model leaves the display untouched. Listeners see the new value
	 * before the display changes; after that come the cell text, the markers for the mode
	 * (MANUALLY leaves them as they are), the colour, the warnings about altered givens, and the
	 * completion check.
	 */
	public void setCell(int column, int row, int value) throws SudokuException {
		int oldValue = sudoku.getCell(column, row);
		if (oldValue == value)
			return;
		sudoku.setCell(column, row, value);
		fireSudokuChangedAction(new SudokuChangedEvent(oldValue, value, column, row, sudoku, solveModeStartSudoku));
		if (value == 0)
			sudokuCellArray[column - 1][row - 1].setContent("");
		else
			sudokuCellArray[column - 1][row - 1].setContent("" + value);
		switch (possibleMode) {
		case MANUALLY:
			break;
		case SEMI_AUTOMATIC:
			updatePossibleColor();
			break;
		case AUTOMATIC:
			updatePossibleValues();
			break;
		}
		updateCellColor(column, row);
		// Warns only about cells that were filled in the start grid: clearing one, or writing a
		// value that differs from the start value.
		if (solveModeActive && solveModeStartSudoku != null && !solveModeStartSudoku.isCellEmpty(column, row)) {
			if (value == 0)
				showMessage("You just reset a cell from the starting sudoku", false);
			else if (solveModeStartSudoku.getCell(column, row) != value)
				showMessage("You just changed a cell in the starting sudoku", false);
		}
		if (sudoku.getNumberOfFree() == 0 && solveMode == IS_SOLVED_MANUALLY) {
			solveMode = HAS_BEEN_SOLVED_MANUALLY;
			// Elapsed whole seconds since solve mode began. 45 s is shown as "45 seconds"; 125 s
			// is shown as "2:05", since the minutes are 125 / 60 = 2 and the seconds 125 % 60 = 5
			// are padded to two digits.
			long time = (new Date().getTime()) - solveManuallyStartTime.getTime();
			DecimalFormat decimalFormat = new DecimalFormat("##########0");
			time /= 1000;
			if (time < 60) {
				String s = decimalFormat.format(time);
				String message = "CONGRATULATIONS\nYou have solved the sudoku in " + s + " seconds";
				showMessage(message, false);
			}
			else {
				DecimalFormat decimalFormat2 = new DecimalFormat("00");
				String s = decimalFormat.format(time / 60) + ":" + decimalFormat2.format(time % 60);
				String message = "CONGRATULATIONS\nYou have solved the sudoku the time " + s;
				showMessage(message, false);
			}
		}
	}

	/**
	 * Recolours every cell; used after solve-mode state or the solution changes, since both affect
	 * every cell's colour.
	 */
	private void updateAllCellsColor() {
		for (int row = 1; row <= 9; row++) {
			for (int column = 1; column <= 9; column++) {
				updateCellColor(column, row);
			}
		}
	}

	private void updateCellColor(int column, int row) {
		Color color = Color.black;
		// Solve-mode colors: cyan for an altered given, yellow while no solution is known yet, red
		// for a value that differs from the solution, green for a match. Empty cells, unchanged
		// givens, everything outside solve mode and solve mode without a start grid (fewer than
		// 17 givens) stay black.
		if (solveModeActive && solveModeStartSudoku != null && !sudoku.isCellEmpty(column, row)) {
			int value = sudoku.getCell(column, row);
			if (!solveModeStartSudoku.isCellEmpty(column, row)) {
				if (solveModeStartSudoku.getCell(column, row) != value)
					color = Color.cyan;
			}
			else if (solveModeSolutionSudoku == null)
				color = Color.yellow;
			else if (solveModeSolutionSudoku.getCell(column, row) != value)
				color = Color.red;
			else
				color = Color.green;
		}
		sudokuCellArray[column - 1][row - 1].setForegroundColor(color);
		repaint();
	}

	private SudokuCell findFocusedCell() {
		for (int row = 1; row <= 9; row++)
			for (int column = 1; column <= 9; column++)
				if (sudokuCellArray[column - 1][row - 1].hasFocus())
					return sudokuCellArray[column - 1][row - 1];
		// no cell reports focus, so fall back to the cell that last had it
		return SudokuCell.getLastInFocus();
	}

	public void setMasterCellBackgroundColor(int column, int row, Color color) {
		sudokuCellArray[column - 1][row - 1].setMasterBackgroundColor(color);
	}

	/**
	 * Copies the grid in the text form that the Sudoku(String) constructor in pasteFromClipboard
	 * reads back.
	 */
	public void copyToClipboard() {
		ClipboardUtil.writeTextToClipboard(sudoku.toLoadString());
	}

	public void pasteFromClipboard() {
		// A null clipboard text is ignored; text that does not parse shows a format error and
		// leaves the grid unchanged.
		String s = ClipboardUtil.readTextFromClipboard();
		if (s == null)
			return;
		Sudoku sudoku;
		try {
			sudoku = new Sudoku(s);
		}
		catch (SudokuException ex) {
			showMessage("Format error" + ex, true);
			ex.printStackTrace();
			return;
		}
		// The pasted grid becomes both the grid and its start, so its filled cells count as givens
		// in solve mode.
		setSudokuAdd(sudoku, sudoku, "Paste from clipboard");
	}

	public boolean getSolveActive() {
		return solveModeActive;
	}

	/**
	 * Uses the current grid itself as the start grid.
	 */
	public void setSolveActive(boolean solveMode) {
		setSolveActive(solveMode, sudoku);
	}

	/**
	 * Enabling works only if the current grid (not startSudoku) has at least 17 filled cells;
	 * otherwise the call falls through to the off branch. Turning on clones the start grid, starts
	 * a solve thread and resets the timer. Turning off stops any thread and clears both the start
	 * grid and the solution, which makes every cell black.
	 */
	public void setSolveActive(boolean solveMode, Sudoku startSudoku) {
		this.solveModeActive = solveMode;
		if (this.solveModeActive && sudoku.getNumberOfFilledOut() >= MINIMUM_NUMBER_OF_FILLED_OUT) {
			solveModeStartSudoku = (Sudoku)startSudoku.clone();
			sudokuSolveModeSolveThread = new SudokuSolveModeSolveThread(this);
			sudokuSolveModeSolveThread.start();
			this.solveMode = IS_SOLVED_MANUALLY;
			this.solveManuallyStartTime = new Date();
		}
		else {
			if (sudokuSolveModeSolveThread != null) {
				sudokuSolveModeSolveThread.setStop(true);
				sudokuSolveModeSolveThread = null;
			}
			solveModeStartSudoku = null;
			solveModeSolutionSudoku = null;
			this.solveMode = NOT_IN_PROGRESS;
		}
		updateAllCellsColor();
	}

	public Sudoku getSolveModeSolutionSudoku() {
		return solveModeSolutionSudoku;
	}

	/**
	 * Recolours all cells, because a known solution changes empty-start cells from yellow to red
	 * or green.
	 */
	public void setSolveSolutionSudoku(Sudoku solveModeSolutionSudoku) {
		this.solveModeSolutionSudoku = solveModeSolutionSudoku;
		updateAllCellsColor();
	}

	public Sudoku getSolveModeStartSudoku() {
		return solveModeStartSudoku;
	}

	/**
	 * Unlike the other setters, this does not recolour; the new start grid affects colours only
	 * after the next colour update.
	 */
	public void setSolveModeStartSudoku(Sudoku solveModeStartSudoku) {
		this.solveModeStartSudoku = solveModeStartSudoku;
	}

	public Sudoku getSudoku() {
		return sudoku;
	}

	public void setSudokuChanged(Sudoku sudoku) {
		setSudokuChanged(sudoku, solveModeStartSudoku, possibleMode);
	}

	/**
	 * Does nothing if the same object is passed. possibleMode is assigned without updating the
	 * cells' visible or editable flags. A null start turns solve mode off. A start that differs by
	 * equals restarts solve mode with it, but only when solve mode is already on; an equal start
	 * leaves it as it is. No change event is fired here.
	 */
	public void setSudokuChanged(Sudoku sudoku, Sudoku solveModeStartSudoku, int possibleMode) {
		if (this.sudoku == sudoku)
			return;
		this.sudoku = sudoku;
		this.possibleMode = possibleMode;
		if (solveModeStartSudoku == null)
			setSolveActive(false);
		else if (!solveModeStartSudoku.equals(this.solveModeStartSudoku))
			if (getSolveActive()) {
				setSolveActive(false);
				setSolveActive(true, solveModeStartSudoku);
			}
		setAutoUpdatePossible();
		update();
	}

	private void setSudoku(Sudoku sudoku) {
		this.sudoku = sudoku;
		setAutoUpdatePossible();
		update();
	}

	/**
	 * DO_NOT_SHOW leaves the model's auto-update flag as it was; the two manual modes turn it off
	 * so the model keeps the user's markers.
	 */
	private void setAutoUpdatePossible() {
		switch (possibleMode) {
		case DO_NOT_SHOW:
			break;
		case MANUALLY:
			sudoku.setAutoUpdatePossible(false);
			break;
		case SEMI_AUTOMATIC:
			sudoku.setAutoUpdatePossible(false);
			break;
		case AUTOMATIC:
			sudoku.setAutoUpdatePossible(true);
			break;
		}
	}

	/**
	 * Loads a grid and fires a change event with its description. Solve mode is then recomputed
	 * from the loaded grid: 20 filled cells turn it on, while 10 filled or all 81 filled turn it
	 * off. sudokuStart is passed to setSudokuChanged and to the event, but the start grid used by
	 * setSolveActive(true) is cloned from the loaded grid.
	 */
	public void setSudokuAdd(Sudoku sudoku, Sudoku sudokuStart, String sudokuDescription) {
		if (this.sudoku == sudoku)
			return;
		setSudokuChanged(sudoku, sudokuStart, possibleMode);
		if (this.sudoku.getNumberOfFilledOut() >= MINIMUM_NUMBER_OF_FILLED_OUT && this.sudoku.getNumberOfFree() != 0)
			setSolveActive(true);
		else
			setSolveActive(false);
		fireSudokuChangedAction(new SudokuChangedEvent(this.sudoku, sudokuStart, sudokuDescription));
	}

	/**
	 * Focus goes to the top-left cell, column 1, row 1.
	 */
	public void requestFocus() {
		sudokuCellArray[0][0].requestFocus();
	}

	/**
	 * The list is created on first use; listeners are appended, and adding the same one twice
	 * makes it notified twice.
	 */
	public void addSudokuChangedListeners(SudokuChangedListener sudokuChangedListener) {
		if (sudokuChangedListeners == null)
			sudokuChangedListeners = new Vector<SudokuChangedListener>();
		sudokuChangedListeners.insertElementAt(sudokuChangedListener, sudokuChangedListeners.size());
	}

	public void removeSudokuChangedListeners(SudokuChangedListener sudokuChangedListener) {
		if (sudokuChangedListeners == null)
			return;
		sudokuChangedListeners.remove(sudokuChangedListener);
	}

	/**
	 * Calls each listener in the order it was registered, synchronously, on the caller's thread.
	 */
	private void fireSudokuChangedAction(SudokuChangedEvent sudokuChangedEvent) {
		if (sudokuChangedListeners == null)
			return;
		for (int i = 0; i < sudokuChangedListeners.size(); i++)
			sudokuChangedListeners.elementAt(i).sudokuChanged(sudokuChangedEvent);
	}
}
