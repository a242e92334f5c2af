package sudoku.logic;

/**
 * Interface for solving a given Sudoku and showing the different steps.
 * 
 */
public interface SudokuSolveStepInterface {

	/**
	 * Step codes passed as the rule argument of showStep. Each code is NO_RULE plus an offset,
	 * giving 0..19, so inserting a code changes the value of every code after it.
	 */
	public static final int NO_RULE = 0;

	public static final int UPDATE_POSSIBLE_FILLED_OUT = NO_RULE + 1;

	public static final int UPDATE_POSSIBLE_NOT_FILLED_OUT_COLUMN = NO_RULE + 2;

	public static final int UPDATE_POSSIBLE_NOT_FILLED_OUT_ROW = NO_RULE + 3;

	public static final int UPDATE_POSSIBLE_NOT_FILLED_OUT_THE_SQUARE = NO_RULE + 4;

	public static final int RULE_1 = NO_RULE + 5;

	public static final int RULE_1_NO_POSSIBLE = NO_RULE + 6;

	public static final int RULE_2_COLUMN = NO_RULE + 7;

	public static final int RULE_2_NO_POSSIBLE_IN_COLUMN = NO_RULE + 8;

	public static final int RULE_2_ROW = NO_RULE + 9;

	public static final int RULE_2_NO_POSSIBLE_IN_ROW = NO_RULE + 10;

	public static final int RULE_2_SQUARE = NO_RULE + 11;

	public static final int RULE_2_NO_POSSIBLE_IN_THE_SQUARE = NO_RULE + 12;

	public static final int RULE_3_COLUMN = NO_RULE + 13;

	public static final int RULE_3_ROW = NO_RULE + 14;

	/**
	 * The brute force codes, 15 and 16, come after all the rule codes. The solution codes come
	 * last.
	 */
	public static final int RULE_BRUTE_FORCE = NO_RULE + 15;

	public static final int RULE_BRUTE_FORCE_REMOVE = NO_RULE + 16;

	public static final int RULE_CHECK_POSSIBLE_NO_POSSIBLE = NO_RULE + 17;

	/**
	 * A solution has been found by brute force
	 */
	public static final int SOLUTION_FOUND = NO_RULE + 18;

	/**
	 * The result of the solution has been found by brute force
	 */
	public static final int SOLUTION_FOUND_RESULT = NO_RULE + 19;

	/**
	 * Shows one solving step.
	 * Return true if the user has asked to Stop
	 * 
	 * @param rule
	 *            The rule
	 * @param column
	 * @param row
	 * @param value
	 * @param reasonColumn
	 * @param reasonRow
	 * @param solutionNumber
	 * @param cells
	 * @param sudoku
	 */
	public boolean showStep(int rule, int column, int row, int value, int reasonColumn,
			int reasonRow, int solutionNumber, int[][] cells, Sudoku sudoku);

	/**
	 * Called when all the steps have been shown
	 */
	public void allStepsDone();

	/**
	 * Removes the shown steps
	 */
	public void removeSteps();

}
