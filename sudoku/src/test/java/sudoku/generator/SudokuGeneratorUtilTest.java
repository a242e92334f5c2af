/*
 * Checks that a grid saved to a text file loads back equal. It checks that a rename moves the file
 * into a folder not made yet, and that a rename is refused when the source is missing or the
 * target exists. It also checks that file names are built from the difficulty figures and the
 * solver's loop count.
 */
package sudoku.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuRulesTest;

/** J27: the file helpers. */
public class SudokuGeneratorUtilTest {

	@Test
	public void j27SaveLoadAndRename() throws Exception {
		File folder = Files.createTempDirectory("sudoku").toFile();
		Sudoku puzzle = SudokuRulesTest.sudokuOf(SudokuRulesTest.PUZZLE);
		String fileName = new File(folder, "a.txt").getPath();
		SudokuGeneratorUtil.save(puzzle, fileName);
		assertEquals(puzzle, SudokuGeneratorUtil.load(fileName));

		String renamed = new File(folder, "new/b.txt").getPath();
		assertTrue(SudokuGeneratorUtil.renameFile(fileName, renamed));
		assertFalse(new File(fileName).exists());
		// The source is gone after the first rename, so a second rename fails.
		assertFalse(SudokuGeneratorUtil.renameFile(fileName, renamed));
		SudokuGeneratorUtil.save(puzzle, fileName);
		// With a new source but the target already there, the rename is refused and the source
		// stays where it was.
		assertFalse(SudokuGeneratorUtil.renameFile(fileName, renamed));
		assertTrue(new File(fileName).exists());
	}

	@Test
	public void j27FileNamesFromDifficulty() throws Exception {
		assertEquals("NFO 25 NF 56 R1    12 R2     3 R3     0 T      100 L      5000 T        42",
				SudokuGeneratorUtil.calculateFileNameFromData(25, 56, 12, 3, 0, 100, 5000, 42));

		Sudoku puzzle = SudokuRulesTest.sudokuOf(SudokuRulesTest.PUZZLE);
		String name = SudokuGeneratorUtil.calculateDifficultyLevelsFileName(puzzle);
		assertTrue(name, name.startsWith("NFO 23 NF 58 R1 "));
		assertTrue(name, name.contains(" L" + String.format("%10d", puzzle.solveBestVersion().getNumberOfLoops()) + " T"));

		// Clearing one given leaves the grid with more than one solution, which the plain name
		// builder rejects by throwing.
		puzzle.setCell(4, 1, 0);
		try {
			SudokuGeneratorUtil.calculateDifficultyLevelsFileName(puzzle);
			fail("not unique");
		} catch (SudokuGeneratorUtil.SudokuNotUniqueException e) {
		}
		assertTrue(SudokuGeneratorUtil.calculateDifficultyLevelFileName(puzzle, 0, null, true).endsWith(" - More than one solution"));
	}
}
