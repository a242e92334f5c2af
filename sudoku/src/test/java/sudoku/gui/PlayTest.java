/*
 * Plays the game through the window: typing and clearing digits, clash messages, pencil marks in
 * manual and semi-automatic mode, hint and help, showing and inserting the correct value,
 * solve-mode colours and the finishing message, and Reset. Each test loads PUZZLE or starts from
 * Reset, drives cells with the key and focus helpers, and checks the grid's Sudoku together with
 * private colour and text fields of cells read by reflection.
 */
package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.junit.Test;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuPosition;

public class PlayTest extends GuiTestBase {
	/**
	 * Compared with equals against possibleColor, so every component must match; the float
	 * constructor rounds each value, so .85f gives 217 and .5f gives 128.
	 */
	private static final Color YELLOW = new Color(.85f, .85f, .0f);
	private static final Color GREEN = new Color(.0f, .5f, .0f);

	/**
	 * For example, value 7 sends key code VK_7 with the character '7'.
	 */
	private void type(int column, int row, int value) throws Exception {
		key(column, row, false, KeyEvent.VK_0 + value, (char) ('0' + value));
	}

	/** J2: a digit goes in, a clashing one is refused while the clash flashes, Backspace clears. */
	@Test
	public void j2EnterRefuseAndClearValues() throws Exception {
		load(PUZZLE);
		// The clash is with the given at column 4 of row 1, as the pink check below shows.
		type(1, 1, 1);
		// message returns while the dialog is still open, so the colours checked next are those
		// shown during the clash; closing it clears them.
		JOptionPane pane = message();
		assertEquals(Color.red, field(cell(1, 1), "masterBackgroundColor"));
		assertEquals(Color.pink, field(cell(4, 1), "masterBackgroundColor"));
		assertTrue(close(pane, null).startsWith("The number 1 is at least twice in the row number 1"));
		assertNull(field(cell(4, 1), "masterBackgroundColor"));
		assertEquals(0, grid.getSudoku().getCell(1, 1));

		// Uses the solution's digit so the typed value clashes with no given.
		int value = solution(PUZZLE).getCell(1, 1);
		type(1, 1, value);
		assertEquals(value, grid.getSudoku().getCell(1, 1));
		assertEquals("" + value, field(cell(1, 1), "contentText"));
		key(1, 1, false, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
		assertEquals(0, grid.getSudoku().getCell(1, 1));
	}

	/** J3: marks are edited by hand, coloured in semi-automatic mode, recomputed, and key A fills a lone mark. */
	@Test
	public void j3PencilMarks() throws Exception {
		// Ticked before the Choice and the possible buttons are looked up, as find skips
		// components that are not visible.
		tick("Show advanced functions", true);
		load(PUZZLE);
		Choice possible = find(frame, Choice.class, null);
		// The mode constant is used as the item index, so it must equal that item's position in
		// the Choice.
		choose(possible, SudokuComponent.MANUALLY);
		assertTrue(find(frame, Button.class, "Update possible").isEnabled());
		int value = solution(PUZZLE).getCell(1, 1);
		// Delete clears the cell's marks, then the digit sets just its own mark; the loop checks
		// that only index value-1 is true.
		key(1, 1, true, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		key(1, 1, true, KeyEvent.VK_0 + value, (char) ('0' + value));
		boolean[] marks = grid.getSudoku().getPencilMarkers(1, 1);
		for (int i = 0; i < 9; i++)
			assertEquals(i + 1 == value, marks[i]);

		choose(possible, SudokuComponent.SEMI_AUTOMATIC);
		// The checks trace the colour in semi-automatic mode: yellow after the switch, red once
		// mark 1 is added by hand, green after Update possible, and red again after Reset
		// possible.
		assertEquals(YELLOW, field(cell(1, 1), "possibleColor"));
		key(1, 1, true, KeyEvent.VK_1, '1');
		assertEquals(Color.red, field(cell(1, 1), "possibleColor"));
		click("Update possible");
		assertEquals(GREEN, field(cell(1, 1), "possibleColor"));
		click("Reset possible");
		assertEquals(Color.red, field(cell(1, 1), "possibleColor"));

		// Show possible acts on the value part that last gained focus, which is cell 1,1 here.
		focus(1, 1, false);
		click("Show possible");
		assertTrue(answer().startsWith("Possible values: "));

		// The marks are brought back down to the solution digit alone so that key A has a single
		// mark to place; after that the placed digit is no longer marked.
		key(1, 1, true, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
		key(1, 1, true, KeyEvent.VK_0 + value, (char) ('0' + value));
		key(1, 1, true, KeyEvent.VK_A, 'a');
		assertEquals(value, grid.getSudoku().getCell(1, 1));
		assertFalse(grid.getSudoku().getPencilMarkers(1, 1)[value - 1]);
	}

	/** J4: the hint and the help name the cell they turn blue. */
	@Test
	public void j4HintAndHelpNameTheBlueCell() throws Exception {
		load(PUZZLE);
		for (String button : new String[] { "Show hint", "Show help" }) {
			click(button);
			JOptionPane pane = message();
			String blue = null;
			// If several cells were blue, the last one in row-major order would be kept.
			for (int row = 1; row <= 9; row++)
				for (int column = 1; column <= 9; column++)
					if (Color.blue.equals(field(cell(column, row), "masterBackgroundColor")))
						blue = SudokuPosition.SudokuPositionToString(column, row);
			String text = close(pane, null);
			assertTrue(text, text.endsWith(" " + blue));
			assertTrue(text, button.equals("Show hint") ? text.startsWith("Look on this cell") : text.startsWith("(r"));
		}
	}

	/** J5: the correct value of the focused cell is named, then written into it. */
	@Test
	public void j5ShowAndInsertCorrectValue() throws Exception {
		load(PUZZLE);
		int value = solution(PUZZLE).getCell(1, 1);
		// Show correct and Insert correct both act on the cell that has focus.
		focus(1, 1, false);
		click("Show correct");
		assertEquals("The correct value for the cell is: " + value, answer());
		assertEquals(0, grid.getSudoku().getCell(1, 1));
		click("Insert correct");
		assertEquals("The correct value has been inserted", answer());
		assertEquals(value, grid.getSudoku().getCell(1, 1));
		// Flushes again so any closing of the progress dialog has run before the check.
		flush();
		assertFalse(showing(SudokuProgressDialog.class));
	}

	/** J6: in solve mode right values turn green, wrong red, a changed given cyan; a full grid is congratulated. */
	@Test
	public void j6SolveMode() throws Exception {
		load(PUZZLE);
		tick("Show advanced functions", true);
		tick("Solve mode", true);
		// The solve-mode solution is worked out in the background, so the test polls for up to 30
		// s.
		waitFor("the solution", 30000, () -> grid.getSolveModeSolutionSudoku() != null);
		Sudoku solution = grid.getSolveModeSolutionSudoku();

		type(1, 1, solution.getCell(1, 1));
		assertEquals(Color.green, field(cell(1, 1), "contentColor"));
		int wrong = 0;
		// Keeps the last possible value of cell 2,1 that differs from the solution; this needs at
		// least two candidates, or wrong stays 0.
		for (int v : grid.getSudoku().findPossibleValues(2, 1))
			if (v != solution.getCell(2, 1))
				wrong = v;
		type(2, 1, wrong);
		assertEquals(Color.red, field(cell(2, 1), "contentColor"));

		// The given 1 in column 4 becomes a value that clashes with nothing.
		Sudoku withoutGiven = (Sudoku) grid.getSudoku().clone();
		withoutGiven.setCell(4, 1, 0);
		int changed = 0;
		for (int v : withoutGiven.findPossibleValues(4, 1))
			if (v != 1)
				changed = v;
		type(4, 1, changed);
		assertEquals("You just changed a cell in the starting sudoku", answer());
		assertEquals(Color.cyan, field(cell(4, 1), "contentColor"));

		// Typing 1 restores the given, then every cell that differs from the solution is cleared
		// with Delete and retyped.
		type(4, 1, 1);
		for (int row = 1; row <= 9; row++)
			for (int column = 1; column <= 9; column++)
				if (grid.getSudoku().getCell(column, row) != solution.getCell(column, row)) {
					key(column, row, false, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED);
					type(column, row, solution.getCell(column, row));
				}
		assertTrue(answer().startsWith("CONGRATULATIONS\nYou have solved the sudoku in "));
	}

	/** Solve mode on a grid with fewer than 17 givens: a typed digit is stored and painted. */
	@Test
	public void solveModeOnANearlyEmptyGridTakesADigit() throws Exception {
		// Reset first, so solve mode starts on an empty grid.
		click("Reset");
		tick("Show advanced functions", true);
		tick("Solve mode", true);
		type(1, 1, 5);
		assertEquals(5, grid.getSudoku().getCell(1, 1));
		assertEquals("5", field(cell(1, 1), "contentText"));
		assertEquals(Color.black, field(cell(1, 1), "contentColor"));
	}

	/** J7: Reset empties the grid. */
	@Test
	public void j7Reset() throws Exception {
		load(PUZZLE);
		click("Reset");
		assertEquals(0, grid.getSudoku().getNumberOfFilledOut());
	}
}
