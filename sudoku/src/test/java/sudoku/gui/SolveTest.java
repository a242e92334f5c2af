package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuPosition;

public class SolveTest extends GuiTestBase {

	/** J16: each solve button puts the solution in the grid, adds "Start" and "Solution", and names the difficulty. */
	@Test
	public void j16Solve() throws Exception {
		Sudoku solution = solution(PUZZLE);
		Choice history = (Choice) field(panel, "solutionsChoice");
		String[][] buttons = { { "Solve" }, { "Solve", "Solve 2", "Solve 3", "Solve 4", "Solve 5 (Fastest)" } };
		for (int advanced = 0; advanced < 2; advanced++) {
			tick("Show advanced functions", advanced == 1);
			for (String button : buttons[advanced]) {
				load(PUZZLE);
				int entries = history.getItemCount();
				click(button);
				String message = answer();
				waitFor("the history", 10000, () -> history.getItemCount() == entries + 2);
				assertEquals("Start", history.getItem(entries));
				// Solve 2 places only what follows without guessing, which leaves this puzzle a bid.
				if (button.equals("Solve 2")) {
					assertEquals("There was not found a solution. Only a good bid.", message);
					assertEquals("Bid", history.getItem(entries + 1));
					continue;
				}
				assertTrue(button + ": " + message, message.startsWith("There is only one solution.\nDifficulty level: "));
				assertEquals(button, solution, grid.getSudoku());
				assertEquals("Solution", history.getItem(entries + 1));
				assertFalse(showing(SudokuProgressDialog.class));
			}
		}
	}

	/** J16: Cancel in the progress dialog stops a long run and leaves the grid as it was. */
	@Test
	public void cancelStopsTheWork() throws Exception {
		tick("Show advanced functions", true);
		Sudoku solution = solution(PUZZLE);
		String nearlyFull = "";
		for (int i = 0; i < 81; i++)
			nearlyFull += i % 5 == 0 ? 0 : solution.getCell(i % 9 + 1, i / 9 + 1);
		load(nearlyFull);
		Sudoku before = grid.getSudoku();
		click("All minimal");
		waitFor("the progress dialog", 10000, () -> showing(SudokuProgressDialog.class));
		for (Window window : Window.getWindows())
			if (window instanceof SudokuProgressDialog && window.isShowing())
				click((SudokuProgressDialog) window, "Cancel");
		waitFor("the work to stop", 30000, () -> !showing(SudokuProgressDialog.class));
		Thread.sleep(500);
		assertFalse(showing(javax.swing.JDialog.class));
		assertTrue(before == grid.getSudoku());
		assertEquals(sudoku(nearlyFull), grid.getSudoku());
	}

	/** J17: each placing step is shown on the grid; Next goes on, Stop ends the solve and keeps the grid. */
	@Test
	public void j17SolveStepByStep() throws Exception {
		tick("Show advanced functions", true);
		load(PUZZLE);
		click("Solve 5 (Step)");
		for (String answer : new String[] { "Next", "Stop" }) {
			JOptionPane pane = message();
			String step = String.valueOf(pane.getMessage());
			boolean highlighted = false;
			for (int row = 1; row <= 9; row++)
				for (int column = 1; column <= 9; column++)
					if (step.endsWith(" in " + SudokuPosition.SudokuPositionToString(column, row)))
						highlighted = Color.orange.equals(field(cell(column, row), "masterBackgroundColor"));
			assertTrue(step, highlighted);
			close(pane, answer);
		}
		waitFor("the solve to end", 10000, () -> !showing(SudokuProgressDialog.class));
		Thread.sleep(500);
		assertFalse(showing(javax.swing.JDialog.class));
		assertEquals(sudoku(PUZZLE), grid.getSudoku());
		for (int row = 1; row <= 9; row++)
			for (int column = 1; column <= 9; column++)
				assertNull(field(cell(column, row), "masterBackgroundColor"));
	}

	/** J19: picking a history entry puts that grid back; Reset list empties the list. */
	@Test
	public void j19History() throws Exception {
		load(PUZZLE);
		int value = solution(PUZZLE).getCell(1, 1);
		key(1, 1, false, KeyEvent.VK_0 + value, (char) ('0' + value));
		Choice history = (Choice) field(panel, "solutionsChoice");
		assertEquals(value + " entered in 1,1", history.getItem(history.getItemCount() - 1));
		choose(history, history.getItemCount() - 2);
		assertEquals(sudoku(PUZZLE), grid.getSudoku());
		click("Reset list");
		assertEquals(0, history.getItemCount());
	}
}
