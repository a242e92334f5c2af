/*
 * Drives the main window through its GUI test base: settings that survive a close and restart, the
 * wrapping of the advanced buttons, the file dialog, the clipboard, the development-mode exports,
 * and a panel hosted in a frame of the test's own. The helpers act on the shared frame, panel and
 * grid fields.
 */
package sudoku.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import arcommon.ApplicationUtil;
import arcommon.persistens.SettingsUtil;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

import sudoku.logic.Sudoku;

public class FrameTest extends GuiTestBase {

	/** J1: the modes, the advanced flag and both grids saved at close come back, with their colours. */
	@Test
	public void j1SettingsSavedAtCloseComeBackAtStart() throws Exception {
		tick("Show advanced functions", true);
		choose(find(frame, Choice.class, null), SudokuComponent.MANUALLY);
		load(PUZZLE);
		tick("Solve mode", true);
		int value = solution(PUZZLE).getCell(1, 1);
		key(1, 1, false, KeyEvent.VK_0 + value, (char) ('0' + value));
		// Disposing the frame is what writes the settings file that the next line checks.
		onEdt(() -> {
			frame.dispose();
			return null;
		});
		assertTrue(new File(HOME, ".Sudoku.settings").exists());

		// The next start reads the settings file anew.
		Field loaded = SettingsUtil.class.getDeclaredField("settings");
		// SettingsUtil keeps the object it loaded in a static field. Clearing that field makes the
		// next load read the file instead of returning the old object.
		loaded.setAccessible(true);
		loaded.set(null, null);
		openWindow();
		assertEquals(SudokuComponent.MANUALLY, panel.getPossibleMode());
		assertTrue(panel.getShowAdvancedFunctions());
		assertTrue(panel.getSolveActive());
		assertEquals(sudoku(PUZZLE), grid.getSolveModeStartSudoku());
		assertEquals(value, grid.getSudoku().getCell(1, 1));
		// The solution may not be ready yet, so the test waits for it before checking that the
		// correct digit is shown in green.
		waitFor("the solution", 30000, () -> grid.getSolveModeSolutionSudoku() != null);
		assertEquals(Color.green, field(cell(1, 1), "contentColor"));
	}

	/** J10: the advanced rows show and wrap onto more lines; no button falls off the right edge. */
	@Test
	public void j10AdvancedFunctionsWrapInsideTheWindow() throws Exception {
		load(PUZZLE);
		assertFalse(find(frame, Button.class, "Is minimal").isShowing());
		tick("Show advanced functions", true);
		Component content = frame.getContentPane();
		// This is the screen x of the content pane's right edge, and every advanced button must
		// end at or left of it.
		int right = content.getLocationOnScreen().x + content.getWidth();
		for (String label : new String[] { "Is minimal", "All minimal", "Benchmark", "Reset list", "Paste from clipboard" }) {
			Button button = find(frame, Button.class, label);
			assertTrue(label, button.isShowing());
			assertTrue(label, button.getLocationOnScreen().x + button.getWidth() <= right);
		}
		Point first = find(frame, Button.class, "Is minimal").getLocationOnScreen();
		// All minimal sits lower than Is minimal, so the row has wrapped onto a second line.
		assertTrue(find(frame, Button.class, "All minimal").getLocationOnScreen().y > first.y);
	}

	private void chooseFile(File file) throws Exception {
		JFileChooser[] chooser = new JFileChooser[1];
		// Polls every showing dialog for a file chooser; the one-element array lets the lambda
		// hand the chooser out.
		waitFor("the file dialog", 10000, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing())
					chooser[0] = find((JDialog) window, JFileChooser.class, null);
			return chooser[0] != null;
		});
		onEdt(() -> {
			// Selecting and approving the file run on the event thread, as Swing requires.
			chooser[0].setSelectedFile(file);
			chooser[0].approveSelection();
			return null;
		});
	}

	/** J21: the grid is written and read through the file dialog, and the title shows the file; a failed write says so. */
	@Test
	public void j21LoadAndSave() throws Exception {
		load(PUZZLE);
		File file = new File(HOME, "puzzle.txt");
		click("Save...");
		chooseFile(file);
		flush();
		assertEquals(sudoku(PUZZLE), new Sudoku(new String(Files.readAllBytes(file.toPath()))));
		assertEquals("Sudoku - " + file.getPath(), frame.getTitle());

		click("Reset");
		click("Load...");
		chooseFile(file);
		flush();
		assertEquals(sudoku(PUZZLE), grid.getSudoku());

		click("Save...");
		// A path under a regular file cannot be created, so the write fails and the error message
		// is read.
		chooseFile(new File(file, "in a file.txt"));
		assertTrue(answer().startsWith("Save failed\n("));
	}

	/** J22: the grid goes to the clipboard as text; pasted text replaces it, bad text gives "Format error". */
	@Test
	public void j22Clipboard() throws Exception {
		tick("Show advanced functions", true);
		load(PUZZLE);
		click("Copy to clipboard");
		String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		assertEquals(grid.getSudoku().toLoadString(), copied);

		click("Reset");
		// The owner is null because the test does not need to know when the clipboard is taken
		// over.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(copied), null);
		click("Paste from clipboard");
		assertEquals(sudoku(PUZZLE), grid.getSudoku());

		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("no grid"), null);
		click("Paste from clipboard");
		assertTrue(answer().startsWith("Format error"));

		// A pasted grid finished by hand is congratulated with its time.
		Sudoku solution = solution(PUZZLE);
		// This is the solution with the first three cells of row 1 cleared; typing those three
		// digits back completes the grid.
		Sudoku nearlySolved = (Sudoku) solution.clone();
		for (int column = 1; column <= 3; column++)
			nearlySolved.setCell(column, 1, 0);
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(nearlySolved.toLoadString()), null);
		click("Paste from clipboard");
		for (int column = 1; column <= 3; column++)
			key(column, 1, false, KeyEvent.VK_0 + solution.getCell(column, 1), (char) ('0' + solution.getCell(column, 1)));
		assertTrue(answer().startsWith("CONGRATULATIONS\nYou have solved the sudoku in "));
	}

	/** J23: in development mode the grid is printed as R<row>C<col>=<value> lines and written as 81 values. */
	@Test
	public void j23DevelopmentExports() throws Exception {
		// The development export writes to this fixed folder. The folder is made when missing, and
		// madeFolder records that, so the cleanup only removes what the test created.
		File folder = new File("/home/sampleuser/Mit/Firefox download");
		File file = new File(folder, "Sudoku.txt");
		boolean madeFolder = !folder.exists() && folder.mkdirs();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The flag is set before the window opens, and it is reset in the finally block so later
		// tests get the normal window.
		ApplicationUtil.DEVELOPMENT_MODE = true;
		try {
			openWindow();
			load(PUZZLE);
			// Only the output of the combinator export is captured.
			System.setOut(new PrintStream(printed, true));
			click("To combinator format...");
			System.setOut(out);
			// There is one line per filled cell; the first, R1C4=1, puts 1 at row 1, column 4.
			String[] lines = printed.toString().trim().split("\n");
			assertEquals(sudoku(PUZZLE).getNumberOfFilledOut(), lines.length);
			assertEquals("R1C4=1", lines[0]);

			click("To scratch format...");
			// The scratch file has one line per cell, 81 in all, each the matching character of
			// PUZZLE in order.
			String[] values = new String(Files.readAllBytes(file.toPath())).split("\n");
			assertEquals(81, values.length);
			for (int i = 0; i < 81; i++)
				assertEquals("" + PUZZLE.charAt(i), values[i]);
		} finally {
			System.setOut(out);
			ApplicationUtil.DEVELOPMENT_MODE = false;
			if (madeFolder) {
				file.delete();
				// Deletes the folder and its parents up to /home or the root; File.delete leaves
				// any folder that is not empty.
				for (File f = folder; f.getName().length() > 0 && !f.getPath().equals("/home"); f = f.getParentFile())
					f.delete();
			}
		}
	}

	/** J28: a panel in another frame tells its listener of each grid change. */
	@Test
	public void j28PanelInAnotherFrame() throws Exception {
		List<SudokuPanelChangedEvent> events = new ArrayList<>();
		SudokuFrameComponent component = onEdt(() -> {
			Frame other = new Frame("Other");
			// setTitle is overridden so the component's titles go to the frame it sits in.
			SudokuFrameComponent inOther = new SudokuFrameComponent() {
				private static final long serialVersionUID = 1L;

				public void setTitle(String title) {
					other.setTitle(title);
				}
			};
			other.add(inOther);
			other.pack();
			other.setVisible(true);
			inOther.setSudokuPanelChangedListener(events::add);
			return inOther;
		});
		// Points the base class's panel and grid fields at this component so that load and key act
		// on it.
		panel = component;
		grid = find(component, SudokuComponent.class, null);
		load(PUZZLE);
		// Loading counts as one change, and typing a digit counts as a second.
		assertEquals(1, events.size());
		int value = solution(PUZZLE).getCell(1, 1);
		key(1, 1, false, KeyEvent.VK_0 + value, (char) ('0' + value));
		assertEquals(2, events.size());
	}
}
