package sudoku.logic;

import java.util.Arrays;
import java.util.Vector;

import sudoku.util.SudokuUtil;

/**
 * This class has all information related to a solution of one given puzzle.
 *
 */
public class SudokuResult {
	/**
	 * The progress bar will be updated every time the number of tests passes
	 * a multiple of this number.
	 */
	public static final int INTERVAL_TEST = 10000;

	/**
	 * The progress bar will also be updated every time the number of loops
	 * passes a multiple of this number.
	 */
	public static final int INTERVAL_LOOP = INTERVAL_TEST * 1000;


	/**
	 * Rule numbers are 1-based: rule r uses array slot r-1, so only 1..3 are valid and any other
	 * value throws.
	 */
	public static final int NUMBER_OF_RULES = 3;

	private long numberOfMasterMasterLoops;

	private long numberOfMasterLoops;

	private long numberOfTests2;

	/**
	 * Number of brute force tests
	 */
	private long numberOfTests;

	private long numberOfLoops;

	/**
	 * getSolutions returns this Vector itself, so changes made by callers show up here.
	 */
	private Vector<Sudoku> solutions = new Vector<>();

	/**
	 * Flag indicating that this SudokuResult contains the maximum number of
	 * solutions.
	 */
	private boolean maximumNumberOfSolutionsFound;

	/**
	 * Flag indicating that this SudokuResult does not have a solution.
	 */
	private boolean isNotASolution;

	/*
	 * The Sudoku found too hard to solve, when the number of tests exceeds the
	 * given maximum.
	 */
	private Sudoku tooHardSudoku;

	private boolean isNotUnique;

	/**
	 * Flag indicating that during the loop this SudokuResult did not have a
	 * solution.
	 */
	private boolean hasNotASolution;

	/**
	 * Start time for the solution. This is set when this instance is created.
	 */
	private long startTimeNano;

	/**
	 * End time for the solution. This is set when it is done and solved.
	 */
	private long endTimeNano;

	/**
	 * Contains the number of time each rule is peformed
	 */
	private long[] numberOfRulePerformed;

	private long[] numberOfRuleCreatedChanged;

	private long[] numberOfRuleCreatedChangedTotal;

	private long lastTest;
	/**
	 * If the Stop in the progess bar is pressed
	 */
	private boolean stop;

	public SudokuResult() {
		numberOfMasterMasterLoops = 0;
		numberOfMasterLoops = 0;
		numberOfTests2 = 0;
		numberOfTests = 0;
		numberOfLoops = 0;

		// Used to calculate the time
		startTimeNano = System.nanoTime();
		// -1 marks a result whose time has not been stopped yet. The time getters check for it.
		endTimeNano = -1;

		numberOfRulePerformed = new long[NUMBER_OF_RULES];
		numberOfRuleCreatedChanged = new long[NUMBER_OF_RULES];
		numberOfRuleCreatedChangedTotal = new long[NUMBER_OF_RULES];

		stop = false;
	}

	public void addNumberOfRulePerformed(int rule) {
		numberOfRulePerformed[rule - 1]++;
	}

	public void addNumberOfRuleCreatedChange(int rule) {
		numberOfRuleCreatedChanged[rule - 1]++;
	}

	/**
	 * Adds plus one to numberOfRuleCreatedChangedTotal
	 * 
	 * @param rule
	 */
	public void addNumberOfRuleCreatedChangeTotal(int rule) {
		numberOfRuleCreatedChangedTotal[rule - 1]++;
	}

	public long getNumberOfRulePerformed(int rule) {
		return numberOfRulePerformed[rule - 1];
	}

	public long getNumberOfRuleCreatedChange(int rule) {
		return numberOfRuleCreatedChanged[rule - 1];
	}

	public long getNumberOfRuleCreatedChangeTotal(int rule) {
		return numberOfRuleCreatedChangedTotal[rule - 1];
	}

	public long getLastTest() {
		return lastTest;
	}

	public void updateLastTest() {
		lastTest = numberOfTests;
	}

	public void addCounters(SudokuResult otherSudokuResult, SudokuProgressInterface sudokuProgress) {

		// Only the five loop and test counters are summed. Rule arrays, solutions, flags and times
		// stay unchanged, and setCounters copies the same five counters.
		numberOfMasterMasterLoops += otherSudokuResult.numberOfMasterMasterLoops;

		numberOfMasterLoops += otherSudokuResult.numberOfMasterLoops;

		numberOfTests2 += otherSudokuResult.numberOfTests2;

		// Update the progress bar when numberOfTests passes an interval
		long i = numberOfTests / SudokuResult.INTERVAL_TEST;
		// i has to be read before the addition so that crossing an interval can be detected.
		// Example: 19500 + 1000 = 20500 gives 1 < 2, so one status is shown. It is still shown
		// only once if several multiples are crossed.
		numberOfTests += otherSudokuResult.numberOfTests;
		if (sudokuProgress != null && i < numberOfTests / SudokuResult.INTERVAL_TEST) {
			sudokuProgress.showStatus(SudokuProgressInterface.CREATE_NEW, null, this, 0, 0);
		}

		numberOfLoops += otherSudokuResult.numberOfLoops;
	}

	public void setCounters(SudokuResult sudokuResultHelp) {
		numberOfMasterMasterLoops = sudokuResultHelp.numberOfMasterMasterLoops;

		numberOfMasterLoops = sudokuResultHelp.numberOfMasterLoops;

		numberOfTests2 = sudokuResultHelp.numberOfTests2;

		numberOfTests = sudokuResultHelp.numberOfTests;

		numberOfLoops = sudokuResultHelp.numberOfLoops;
	}

	public void addSolution(Sudoku sudoku) {
		solutions.insertElementAt(sudoku, solutions.size());
	}

	public void addSolutionWithTest(Sudoku sudoku, int maximumNumberOfSolutions) {
		addSolution(sudoku);

		// A limit of 0 or less means no limit. The flag is set when the count reaches the limit,
		// but later calls still append.
		if (maximumNumberOfSolutions > 0 && getSolutions().size() >= maximumNumberOfSolutions) {
			setMaximumNumberOfSolutionsFound(true);
			return;
		}
	}

	public Vector<Sudoku> getSolutions() {
		return solutions;
	}

	public void addMasterMasterLoop() {
		numberOfMasterMasterLoops++;
	}

	public void addMasterLoop() {
		numberOfMasterLoops++;
	}

	public void addTest2() {
		numberOfTests2++;
	}

	public void addTestWithTest(long maximumNumberOfTests, Sudoku sudoku) {
		addTest();
		// 0 or less means no limit. The check is strict, so with a maximum of 100 the 101st test
		// marks the Sudoku too hard. Each later call overwrites the recorded Sudoku.
		if (maximumNumberOfTests > 0 && getNumberOfTests() > maximumNumberOfTests) {
			setTooHardSudoku(sudoku);
			return;
		}
	}

	public void addTest() {
		addTest(null);
	}

	public void addTest(SudokuProgressInterface sudokuProgressInterface) {
		if (sudokuProgressInterface != null) {
			// The check runs before the increment, so status is shown on the call after each 10000
			// tests, and not on the very first call.
			if (numberOfTests % SudokuResult.INTERVAL_TEST == 0 && numberOfTests > 0) {
				sudokuProgressInterface.showStatus(SudokuProgressInterface.SOLVE, null, this, 0, 0);
			}
			// This only sets stop to true. Only setStop can clear it again.
			if (sudokuProgressInterface.getStop()) {
				stop = true;
			}
		}

		numberOfTests++;
	}

	public boolean addLoop() {
		return addLoop(null);
	}

	public boolean addLoop(SudokuProgressInterface sudokuProgressInterface) {
		if (sudokuProgressInterface != null) {
			// INTERVAL_LOOP is 10,000,000 loops, so progress updates here are much rarer than in
			// addTest.
			if (numberOfLoops % SudokuResult.INTERVAL_LOOP == 0 && numberOfLoops > 0) {
				sudokuProgressInterface.showStatus(SudokuProgressInterface.SOLVE, null, this, 0, 0);
			}
	
			if (sudokuProgressInterface.getStop()) {
				stop = true;
			}
		}

		numberOfLoops++;
		// Returns the accumulated flag, which may also have been set by addTest or setStop.
		return stop;
	}

	public void stopTime() {
		// stopTime may be called only once per result, unless setTime has reset the end time to
		// -1.
		if (endTimeNano != -1) {
			throw new RuntimeException("endTimeNano != -1");
		}
		endTimeNano = System.nanoTime();
	}
	
	/**
	 * Skips the single-stop check. An endTimeNano of -1 makes the result count as still running.
	 */
	public void setTime(long startTimeNano, long endTimeNano) {
		this.startTimeNano = startTimeNano;
		this.endTimeNano = endTimeNano;
	}

	/**
	 * Only valid while timing is still running.
	 */
	public String getCurrentTimeDiffAsString() {
		if (endTimeNano != -1) {
			throw new RuntimeException("endTimeNano != -1");
		}
		return SudokuUtil.nanoTimeDiffToString(System.nanoTime() - startTimeNano, true);
	}

	public String getTimeDiffAsString() {
		return SudokuUtil.nanoTimeDiffToString(getTimeDiff(), true);
	}

	/**
	 * Returns the time difference in millisecond
	 */
	public long getTimeDiffInMillisecond() {
		// Nanoseconds to milliseconds with truncation. Example: 2,500,000 ns gives 2 ms.
		return getTimeDiff() / 1000 / 1000;
	}

	/**
	 * Returns the time difference between end and start in nanoseconds
	 */
	private long getTimeDiff() {
		// Throws until stopTime or setTime has recorded an end time.
		if (endTimeNano == -1) {
			throw new RuntimeException("endTimeNano == -1");
		}
		return endTimeNano - startTimeNano;
	}

	/**
	 * Returns true if the solving must stop: the Sudoku is too hard, the
	 * maximum number of solutions is found or stop is pressed.
	 */
	public boolean stopNow() {
		return getTooHardSudoku() != null
				|| getMaximumNumberOfSolutionsFound()
				||
				// Just pressing the Stop button on the progeress bar
				stop;
	}

	/**
	 * Returns the flag indicating that this SudokuResult does not have a
	 * solution.
	 */
	public boolean isNotASolution() {
		return isNotASolution;
	}

	public void setIsNotASolution(boolean isNotASolution) {
		this.isNotASolution = isNotASolution;
	}

	/**
	 * Returns the flag indicating that this SudokuResult contains the maximum
	 * number of solutions.
	 */
	public boolean getMaximumNumberOfSolutionsFound() {
		return maximumNumberOfSolutionsFound;
	}

	public void setMaximumNumberOfSolutionsFound(boolean isMaximumNumberOfSolutions) {
		this.maximumNumberOfSolutionsFound = isMaximumNumberOfSolutions;
	}

	public long getNumberOfMasterMasterLoops() {
		return numberOfMasterMasterLoops;
	}

	public long getNumberOfMasterLoops() {
		return numberOfMasterLoops;
	}

	public long getNumberOfTests2() {
		return numberOfTests2;
	}

	public long getNumberOfTests() {
		return numberOfTests;
	}

	public long getNumberOfLoops() {
		return numberOfLoops;
	}

	/**
	 * Returns the Sudoku found too hard to solve, or null.
	 */
	public Sudoku getTooHardSudoku() {
		return tooHardSudoku;
	}

	public void setTooHardSudoku(Sudoku sudokuIsTooHardToBeSolved) {
		this.tooHardSudoku = sudokuIsTooHardToBeSolved;
	}

	public boolean getIsNotUnique() {
		return isNotUnique;
	}

	public void setIsNotUnique(boolean isNotUnique) {
		this.isNotUnique = isNotUnique;
	}

	/**
	 * Flag indicating that during the loop this SudokuResult did not have a
	 * solution.
	 */
	public boolean getHasNotASolution() {
		return hasNotASolution;
	}

	public void setHasNotASolution(boolean hasNotASolution) {
		this.hasNotASolution = hasNotASolution;
	}

	/**
	 * If the Stop in the progess bar is pressed
	 */
	public boolean getStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public String toString() {
		// first prints of the difficulty level then the track information
		int difficultyLevel = SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(getNumberOfLoops());

		String s = SudokuDifficultyLevelUtil.calculateDifficultyLevelName(difficultyLevel) + "\n";
		s += "Number of solutions: " + getSolutions().size() + "\n";
		// The rule counters are printed only when rule 1 ran at least once.
		if (numberOfRulePerformed[0] > 0) {
			s += "Number of rule performed: " + Arrays.toString(numberOfRulePerformed) + "\n";
			s += "Number of rule created changed: " + Arrays.toString(numberOfRuleCreatedChanged) + "\n";
			s += "Number of rule created changed total: " + Arrays.toString(numberOfRuleCreatedChangedTotal) + "\n";
		}

		if (getNumberOfMasterMasterLoops() > 0) {
			s += "Number of master master loops: " + getNumberOfMasterMasterLoops() + "\n";
		}
		if (getNumberOfMasterLoops() > 0) {
			s += "Number of master loops: " + getNumberOfMasterLoops() + "\n";
		}
		if (getNumberOfTests2() > 0) {
			s += "Number of tests2: " + getNumberOfTests2() + "\n";
		}
		if (getNumberOfTests() > 0) {
			s += "Number of brute force: " + getNumberOfTests() + "\n";
		}
		if (getNumberOfLoops() > 0) {
			s += "Number of loops: " + getNumberOfLoops() + "\n";
		}
		// Throws a RuntimeException if the time has not been stopped.
		s += "Solve time: " + getTimeDiffAsString();

		return s;
	}
}
