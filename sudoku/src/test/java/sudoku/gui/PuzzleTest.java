package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import org.junit.Test;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuDifficultyLevelUtil;

public class PuzzleTest extends GuiTestBase {

	/** PUZZLE with one more given from its solution, so it is unique but not minimal. */
	private String notMinimal() throws Exception {
		Sudoku solution = solution(PUZZLE);
		return solution.getCell(1, 1) + PUZZLE.substring(1);
	}

	/** J8: a new unique puzzle and a message with its difficulty and creation time. */
	@Test
	public void j8CreateNew() throws Exception {
		click("Create new");
		String message = answer();
		assertTrue(message, message.startsWith("New sudoku created.\nDifficulty level: "));
		assertTrue(message, message.contains("\nCreation time: "));
		assertEquals(1, grid.getSudoku().solveBestVersion().getSolutions().size());
		assertFalse(showing(SudokuProgressDialog.class));
	}

	/** J9: the dialog fills the levels in the background; OK takes a puzzle of the ticked level. */
	@Test
	public void j9CreateNewByLevel() throws Exception {
		tick("Show advanced functions", true);
		click("Create new...");
		Window[] dialog = new Window[1];
		Checkbox[] level = new Checkbox[1];
		waitFor("a filled level", 60000, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof SudokuCreateDifficultyLevelDialog && window.isShowing()) {
					dialog[0] = window;
					Container levels = (Container) window.getComponent(0);
					for (Component component : levels.getComponents())
						if (component.isEnabled())
							level[0] = (Checkbox) component;
				}
			return level[0] != null;
		});
		int index = 0;
		while (!level[0].getLabel().startsWith(SudokuDifficultyLevelUtil.calculateDifficultyLevelName(index) + " ("))
			index++;
		onEdt(() -> {
			level[0].setState(true);
			return null;
		});
		click(dialog[0], "Ok");
		String message = answer();
		assertTrue(message, message.startsWith("New sudoku created\nDifficulty level: " + SudokuDifficultyLevelUtil.calculateDifficultyLevelName(index) + "\n"));
		assertFalse(dialog[0].isShowing());
	}

	/** J11: minimal unique, not minimal, not unique. */
	@Test
	public void j11IsMinimal() throws Exception {
		tick("Show advanced functions", true);
		load(PUZZLE);
		click("Is minimal");
		assertEquals("The sudoku is minimal unique", answer());
		load(notMinimal());
		click("Is minimal");
		assertEquals("The sudoku is not minimal unique", answer());
		click("Reset");
		click("Is minimal");
		assertEquals("The sudoku has more that one solution, and is therefore not unique", answer());
	}

	/** J12: the givens are renumbered so that the solution's first row reads 1 to 9. */
	@Test
	public void j12Standardize() throws Exception {
		tick("Show advanced functions", true);
		load(PUZZLE);
		Sudoku before = grid.getSudoku();
		click("Standardize");
		waitFor("the standardized grid", 30000, () -> grid.getSudoku() != before);
		assertEquals(before.getNumberOfFilledOut(), grid.getSudoku().getNumberOfFilledOut());
		Sudoku solution = grid.getSudoku().solveBestVersion().getSolutions().get(0);
		for (int column = 1; column <= 9; column++)
			assertEquals(column, solution.getCell(column, 1));
	}

	/** J13: the count of possible grids is worked out and shown. */
	@Test
	public void j13NumberOfPossible() throws Exception {
		tick("Show advanced functions", true);
		click("Number of possible");
		String message = answer();
		assertTrue(message, message.startsWith("9*8*7*6*5*4*3*2*1*\n"));
		String exact = message.split("\n=")[1];
		assertEquals(Double.parseDouble(exact), Double.parseDouble(message.split("\n=")[2]), 1e-9 * Double.parseDouble(exact));
	}

	/** J20: every minimal unique puzzle reachable by removing givens is listed as "Unique n". */
	@Test
	public void j20AllMinimal() throws Exception {
		tick("Show advanced functions", true);
		load(notMinimal());
		click("All minimal");
		assertEquals("The sudoku is not minimal unique", answer());
		Choice history = (Choice) field(panel, "solutionsChoice");
		waitFor("the list", 60000, () -> history.getItemCount() > 2);
		assertEquals("Start", history.getItem(1));
		assertTrue(history.getItem(2).startsWith("Unique"));
		assertNotNull(grid.getSudoku());
		assertEquals(Sudoku.IS_MINIMAL_UNIQUE, grid.getSudoku().isMinimalUnique(0L));
	}
}
