/*
 * Checks the text SudokuChangedEvent gives for one cell changed, entered or removed and for a
 * named whole-grid change, and that a cell event with both values 0 and no name throws "Internal
 * error".
 */
package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SudokuChangedEventTest {

	@Test
	public void namesTheChangeOfOneCellOrTheWholeGrid() {
		assertEquals("Changed from 2 to 5 i 3,4", new SudokuChangedEvent(2, 5, 3, 4, null, null).toString());
		assertEquals("5 entered in 3,4", new SudokuChangedEvent(0, 5, 3, 4, null, null).toString());
		assertEquals("2 removed from 3,4", new SudokuChangedEvent(2, 0, 3, 4, null, null).toString());
		assertEquals("Reset", new SudokuChangedEvent(null, null, "Reset").toString());
		try {
			new SudokuChangedEvent(0, 0, 3, 4, null, null).toString();
			fail("no change and no name");
		} catch (RuntimeException e) {
			assertEquals("Internal error", e.getMessage());
		}
	}
}
