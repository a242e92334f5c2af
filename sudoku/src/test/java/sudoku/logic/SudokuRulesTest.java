/*
 * Checks the puzzle logic without a window: that the solvers agree on PUZZLE, how solution limits
 * and stop requests end a search and restore the grid, how a clash from setCell is reported, the
 * round trip through the load string, the bounds of the difficulty levels, and the limits and
 * timing of SudokuResult. Grids are built from 81-digit strings by sudokuOf.
 */
package sudoku.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SudokuRulesTest {
	/** A puzzle with exactly one solution, made with Sudoku.createNew, so every given is needed. */
	public static final String PUZZLE = "000130000054070003008006500003940060900000700005000008000000600300000200020067000";

	/**
	 * Same row-major mapping as GuiTestBase.sudoku: character i goes to column i%9+1, row i/9+1.
	 * setCell can throw SudokuException on a clash.
	 */
	public static Sudoku sudokuOf(String digits) throws SudokuException {
		Sudoku sudoku = new Sudoku();
		for (int i = 0; i < 81; i++)
			sudoku.setCell(i % 9 + 1, i / 9 + 1, digits.charAt(i) - '0');
		return sudoku;
	}

	@Test
	public void solversAgreeOnTheOneSolution() throws Exception {
		Sudoku puzzle = sudokuOf(PUZZLE);
		SudokuResult[] results = { puzzle.solveVersion1(), puzzle.solveVersion3(), puzzle.solveVersion4(), puzzle.solveVersion5() };
		// The solution from version 5 is the reference; every other result must hold exactly one
		// solution that equals it.
		Sudoku solution = results[3].getSolutions().get(0);
		assertEquals(0, solution.getNumberOfFree());
		for (SudokuResult result : results) {
			assertEquals(1, result.getSolutions().size());
			assertEquals(solution, result.getSolutions().get(0));
		}
		// Propagation alone stalls on this puzzle and hands back the partly filled grid as a bid.
		SudokuResult bid = puzzle.solveVersion2();
		assertTrue(bid.isNotASolution());
		assertTrue(bid.getSolutions().get(0).getNumberOfFree() > 0);
		// Solving must leave the puzzle itself unchanged.
		assertEquals(sudokuOf(PUZZLE), puzzle);
	}

	@Test
	public void aMissingGivenLeavesMoreSolutionsAndTheSearchStopsAtTheLimit() throws Exception {
		Sudoku puzzle = sudokuOf(PUZZLE);
		// Without the given at 4,1 the grid has more than one solution; the search with 2 as its
		// first argument stops at two and sets the maximum flag.
		puzzle.setCell(4, 1, 0);
		SudokuResult result = puzzle.solveBestVersion(2, 0);
		assertEquals(2, result.getSolutions().size());
		assertTrue(result.getMaximumNumberOfSolutionsFound());
		assertEquals(Sudoku.IS_NOT_UNIQUE, puzzle.isMinimalUnique(0));
		assertNull(puzzle.standardize());
	}

	/** A stop during the minimality check or the search for all minimal puzzles puts each removed given back. */
	@Test
	public void aStoppedMinimalityCheckGivesBackTheGivens() throws Exception {
		Sudoku solution = sudokuOf(PUZZLE).solveBestVersion().getSolutions().get(0);
		String notMinimal = solution.getCell(1, 1) + PUZZLE.substring(1);
		for (String digits : new String[] { PUZZLE, notMinimal }) {
			// final so the anonymous stopper can read the grid while the search changes it.
			final Sudoku puzzle = sudokuOf(digits);
			// Stops as soon as the grid has fewer givens than PUZZLE: one removed from PUZZLE,
			// or two from notMinimal.
			SudokuProgressInterface stopper = new SudokuProgressInterface() {
				public void showStatus(int status, Sudoku sudoku, SudokuResult sudokuResult, int correctGuess, int nextGuess) {
				}

				public void removeProgress() {
				}

				public boolean getStop() {
					// Counts the givens on each call, so the stop takes effect as soon as the
					// search removes enough of them.
					return puzzle.getNumberOfFilledOut() < 23;
				}

				public void showModalDialog() {
				}
			};
			if (digits.equals(PUZZLE))
				assertEquals(Sudoku.STOPPED, puzzle.isMinimalUnique(0, stopper));
			else
				assertTrue(puzzle.findAllMinimalUniqueSudokus(0, stopper).getStop());
			// After the stop, every removed given must be back in its cell.
			assertEquals(sudokuOf(digits), puzzle);
		}
	}

	@Test
	public void aClashIsRefusedAndNamesItsRowColumnOrSquare() throws Exception {
		Sudoku puzzle = sudokuOf(PUZZLE);
		// Each row gives column, row, value, the clash column and row the exception should report,
		// and 1 for a square clash. A row clash gives column -1 and the row, a column clash gives
		// the column and row -1, and a square clash gives 0, 0.
		int[][] clashes = { { 1, 1, 1, -1, 1, 0 }, { 1, 1, 9, 1, -1, 0 }, { 2, 1, 8, 0, 0, 1 } };
		for (int[] clash : clashes) {
			try {
				puzzle.setCell(clash[0], clash[1], clash[2]);
				fail("No clash for " + clash[2]);
			} catch (SudokuException e) {
				assertEquals(clash[3], e.getColumn());
				assertEquals(clash[4], e.getRow());
				assertEquals(clash[5] == 1, e.getIsSquare());
			}
			// A refused value leaves the cell at 0, so each clash is tried on the unchanged grid.
			assertEquals(0, puzzle.getCell(clash[0], clash[1]));
		}
	}

	@Test
	public void theLoadStringGivesBackTheGridAndItsMarks() throws Exception {
		Sudoku puzzle = sudokuOf(PUZZLE);
		// Marks are set by digit and read by index value-1: clearing digit 2 shows up at index 1,
		// while digit 3 at index 2 stays set.
		puzzle.setPencilMarkers(1, 1, 2, false);
		Sudoku loaded = new Sudoku(puzzle.toLoadString());
		assertEquals(puzzle, loaded);
		assertFalse(loaded.getPencilMarkers(1, 1)[1]);
		assertTrue(loaded.getPencilMarkers(1, 1)[2]);
		assertEquals(puzzle.toLoadString(), loaded.toLoadString());
		// The test accepts either message for both strings.
		for (String bad : new String[] { "1 2 3", "1 2 3 4 5 6 7 8 9 " }) {
			try {
				new Sudoku(bad);
				fail(bad);
			} catch (SudokuException e) {
				assertTrue(e.getMessage().equals("The string is too short") || e.getMessage().equals("Newline is missing"));
			}
		}
	}

	@Test
	public void difficultyLevelsFollowTheLoopBounds() {
		// Each pair of neighbouring inputs straddles one level boundary: 1052 gives 0 and 1053
		// gives 1, while 3375504 gives 5 and 3375505 gives 6.
		assertEquals(0, SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(1052));
		assertEquals(1, SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(1053));
		assertEquals(5, SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(3375504));
		assertEquals(6, SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(3375505));
		assertEquals("Very easy", SudokuDifficultyLevelUtil.calculateDifficultyLevelName(1));
		assertEquals("Extreme hard", SudokuDifficultyLevelUtil.calculateDifficultyLevelName(6));
	}

	@Test
	public void resultLimitsStopTheSearch() throws Exception {
		SudokuResult result = new SudokuResult();
		// With a limit of 2, the first solution does not stop the search and the second sets the
		// maximum flag.
		result.addSolutionWithTest(new Sudoku(), 2);
		assertFalse(result.stopNow());
		result.addSolutionWithTest(new Sudoku(), 2);
		assertTrue(result.getMaximumNumberOfSolutionsFound());

		result = new SudokuResult();
		// One hundred calls with 100 and null do not stop; the next call, which passes a grid,
		// records that grid as too hard and stops.
		for (int i = 0; i < 100; i++)
			result.addTestWithTest(100, null);
		assertFalse(result.stopNow());
		Sudoku tooHard = new Sudoku();
		result.addTestWithTest(100, tooHard);
		assertTrue(tooHard == result.getTooHardSudoku());
		assertTrue(result.stopNow());

		// The time difference can be read only after stopTime, and stopTime may be called only
		// once; each misuse throws with the message checked.
		try {
			result.getTimeDiffInMillisecond();
			fail("time before stop");
		} catch (RuntimeException e) {
			assertEquals("endTimeNano == -1", e.getMessage());
		}
		result.stopTime();
		try {
			result.stopTime();
			fail("stopped twice");
		} catch (RuntimeException e) {
			assertEquals("endTimeNano != -1", e.getMessage());
		}
	}
}
