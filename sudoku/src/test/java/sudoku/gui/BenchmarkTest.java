/*
 * Drives the benchmark from the window, through both its finishing and its cancelled paths, and
 * from the console with System.out and System.err captured. Each window test ticks the advanced
 * functions before it clicks Benchmark.
 */
package sudoku.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import arcommon.ui.window.AbstractJDialog;
import arcommon.ui.window.SimpleProgressJDialog;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.Test;

public class BenchmarkTest extends GuiTestBase {

	/**
	 * Returns the first showing window of the given type among all windows the JVM knows, or null
	 * when none shows.
	 */
	private static <T extends Window> T showingWindow(Class<T> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return type.cast(window);
		return null;
	}

	/** J18: a progress dialog, then the results table in a dialog that Close closes. */
	@Test
	public void j18BenchmarkInTheWindow() throws Exception {
		tick("Show advanced functions", true);
		click("Benchmark");
		assertTrue(showing(SimpleProgressJDialog.class));
		// The run may take up to five minutes, and the progress dialog must be gone once the
		// results dialog shows.
		waitFor("the results", 300000, () -> showing(AbstractJDialog.class));
		assertFalse(showing(SimpleProgressJDialog.class));
		AbstractJDialog results = showingWindow(AbstractJDialog.class);
		String table = find(results, JLabel.class, null).getText();
		assertTrue(table, table.contains("<tr><td>Generating 100 (Seeded)</td>"));
		assertTrue(table, table.contains("<tr><td>Solving 500</td>"));
		click(results, "Close");
		assertFalse(results.isShowing());
	}

	/** J18: Cancel ends the benchmark early, with no results. */
	@Test
	public void cancelEndsTheBenchmark() throws Exception {
		tick("Show advanced functions", true);
		click("Benchmark");
		SimpleProgressJDialog progress = showingWindow(SimpleProgressJDialog.class);
		onEdt(() -> {
			// The progress dialog's first button is its Cancel button, and it is pressed on the
			// event thread.
			find(progress, JButton.class, null).doClick();
			return null;
		});
		waitFor("the benchmark to stop", 60000, () -> !progress.isShowing());
		// The short wait gives a results dialog the chance to appear if cancelling did not stop
		// the run.
		Thread.sleep(500);
		assertFalse(showing(AbstractJDialog.class));
	}

	/** J25: the console benchmark prints its status lines and the table, and the seeded check holds. */
	@Test
	public void j25ConsoleBenchmark() throws Exception {
		PrintStream out = System.out;
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		ByteArrayOutputStream errors = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(printed, true));
			System.setErr(new PrintStream(errors, true));
			// main runs the whole benchmark before it returns, and the finally block puts the real
			// streams back even when it throws.
			SudokuBenchmark.main(new String[0]);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("Generating 100 (Seeded)...\n"));
		assertTrue(text, text.contains("\nDone\n"));
		assertTrue(text, text.contains("\nSolving 500 (1 thread) "));
		assertFalse(errors.toString(), errors.toString().contains("Error:"));
	}
}
