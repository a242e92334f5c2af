package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Window;

import org.junit.Test;

/** The print steps; with no printer on the machine the print dialog says so, and that message is answered. */
public class PrintTest extends GuiTestBase {

	private static boolean frameShowing(String title) {
		for (Window window : Window.getWindows())
			if (window instanceof Frame && window.isShowing() && ((Frame) window).getTitle().equals(title))
				return true;
		return false;
	}

	/** J14: Print asks the print service for the grid. */
	@Test
	public void j14Print() throws Exception {
		tick("Show advanced functions", true);
		load(PUZZLE);
		click("Print");
		assertEquals("No print service found.", answer());
		assertTrue(grid.getWidth() != 450 || grid.getHeight() != 400);
	}

	/** J15: a progress window while 8 easy puzzles per level are made, then one page per level goes to print. */
	@Test
	public void j15MultiPrintEasy() throws Exception {
		tick("Show advanced functions", true);
		click("Multi print (Easy)");
		assertTrue(frameShowing("Generating..."));
		waitFor("the pages", 120000, () -> frameShowing("Printing... Please wait!!!"));
		assertFalse(frameShowing("Generating..."));
		assertEquals("No print service found.", answer());
		waitFor("the pages to go", 10000, () -> !frameShowing("Printing... Please wait!!!"));
	}
}
