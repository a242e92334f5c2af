package sudoku.generator;

import arcommon.FileUtil;
import arcommon.StringUtil;
import arcommon.exception.ExceptionUtil;

import java.io.File;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuException;
import sudoku.logic.SudokuProgressInterface;
import sudoku.logic.SudokuResult;

/**
 * Static helpers for loading, saving and renaming Sudoku files and for building a file name from a
 * puzzle's solve statistics.
 */
public class SudokuGeneratorUtil {

	public static Sudoku load(String fileName) {
		String s = FileUtil.readFile(fileName);
		try {
			return new Sudoku(s);
		} catch (SudokuException e) {
			ExceptionUtil.printException(e);
			// The checked SudokuException is printed and then rethrown unchecked, so callers of
			// load need not declare it.
			throw new RuntimeException(e); // Should not happen
		}
	}

	public static void save(Sudoku sudoku, String fileName) {
		String s = sudoku.toLoadString();
		FileUtil.writeFile(fileName, s);
	}

	/**
	 * Rename file
	 * 
	 * @param fileName1 - From file name
	 * @param fileName2 - To file name
	 * @return True for success
	 */
	public static boolean renameFile(String fileName1, String fileName2) {
		// Rename only; an existing target is never overwritten, and missing parent directories of
		// the target are created first.
		File file1 = new File(fileName1);
		File file2 = new File(fileName2);
		if (!file1.exists()) {
			System.out.println("Found not \"" + file1 + "\"");
			return false;
		}
		if (file2.exists()) {
			System.out.println("EXISTS!!!!! \"" + file2 + "\"");
			return false;
		}
		File dir = file2.getAbsoluteFile().getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			System.out.println("ERROR: mkdirs() failed for \"" + dir + "\"");
			return false;
		}
		if (!file1.renameTo(file2)) {
			System.out.println("ERROR: Rename of file from \"" + fileName1 + "\" to \"" + fileName2 + "\" failed");
			return false;
		}
		System.out.println("File rename from \"" + fileName1 + "\" to \"" + fileName2 + "\"");
		return true;
	}
	
	/**
	 * Exception for Sudoku with none or two or more solutions
	 */
	public static class SudokuNotUniqueException extends Exception {
		private static final long serialVersionUID = 4641123109922116663L;
	}

	/**
	 * Exception for Sudoku that is too hard to solve
	 */
	public static class SudokuTooHardException extends Exception {
		private static final long serialVersionUID = -3378866925329082791L;
	}

	/**
	 * Calculate Sudoku difficulty levels and file name
	 * 
	 * @param sudoku - Sudoku
	 * @return File name
	 *
	 * @throws SudokuNotUniqueException - Sudoku with none or two or more solutions
	 * @throws SudokuTooHardException   - Sudoku too hard to solve
	 */
	public static String calculateDifficultyLevelsFileName(Sudoku sudoku)
			throws SudokuNotUniqueException, SudokuTooHardException {

		// Passes a test limit of 0, no progress callback, and no leniency, so a puzzle without
		// exactly one solution throws.
		return calculateDifficultyLevelFileName(sudoku, 0, null, false);
	}

	/**
	 * Calculate Sudoku difficulty levels and file name
	 * 
	 * @param sudoku           - Sudoku
	 * @param testLimit        - Maximum number of tests
	 * @param spi              - Used on callback when progress in Solve algorithm
	 * @param allowNonUniqueOn - True will not throw SudokuNotUniqueException
	 * @return File name, if not canceled by SudokuProgressInterface
	 *
	 * @throws SudokuNotUniqueException - Sudoku with none or two or more solutions
	 * @throws SudokuTooHardException   - Sudoku too hard to solve
	 */
	public static String calculateDifficultyLevelFileName(Sudoku sudoku, long testLimit, SudokuProgressInterface spi,
			boolean allowNonUniqueOn) throws SudokuNotUniqueException, SudokuTooHardException {

		// Solve and load result
		SudokuResult sudokuResult = sudoku.solveBestVersion(2, testLimit, spi, null);
		// A stop from the progress callback ends the calculation early, and null is returned
		// instead of a name.
		if (sudokuResult.getStop()) {
			return null;
		}
		// Uniqueness is checked before difficulty, so a non-unique puzzle reports
		// SudokuNotUniqueException even if it is also too hard.
		if (sudokuResult.getSolutions().size() != 1 && !allowNonUniqueOn) {
			throw new SudokuNotUniqueException();
		}
		if (sudokuResult.isNotASolution()) {
			throw new RuntimeException("Internal error");
		}
		if (sudokuResult.getTooHardSudoku() != null) {
			throw new SudokuTooHardException();
		}

		// Solution comment
		String solutionsText = "";
		// These suffixes can only appear when allowNonUniqueOn is true, since otherwise zero or
		// several solutions already threw.
		if (sudokuResult.getSolutions().size() == 0) {
			solutionsText = " - No solution";
		} else if (sudokuResult.getSolutions().size() > 1) {
			solutionsText = " - More than one solution";
		}

		// File name
		return calculateFileNameFromData(sudoku.getNumberOfFilledOut(), sudoku.getNumberOfFree(),
				sudokuResult.getNumberOfRuleCreatedChange(1), sudokuResult.getNumberOfRuleCreatedChange(2),
				sudokuResult.getNumberOfRuleCreatedChange(3), sudokuResult.getNumberOfTests(),
				sudokuResult.getNumberOfLoops(), sudokuResult.getTimeDiffInMillisecond()) + solutionsText;
	}

	/**
	 * Calculate file name from data
	 * 
	 * @param numberOfFilled - Number
	 * @param numberOfFree   - Number
	 * @param rule1          - Rule 1
	 * @param rule2          - Rule 2
	 * @param rule3          - Rule 3
	 * @param tests          - Number
	 * @param loops          - Number
	 * @param timeInMillis   - Elapse time in milliseconds
	 * @return File name
	 */
	public static String calculateFileNameFromData(int numberOfFilled, int numberOfFree, long rule1, long rule2,
			long rule3, long tests, long loops, long timeInMillis) {

		// Each value is written at a fixed width (2, 2, 5, 5, 5, 8, 10, 10), so names from
		// different puzzles line up field by field; for example, 25 filled cells gives "NFO 25".
		return "NFO " + StringUtil.longToStringWithFixLengthWithSpace(numberOfFilled, 2) //
				+ " NF " + StringUtil.longToStringWithFixLengthWithSpace(numberOfFree, 2) //
				+ " R1 " + StringUtil.longToStringWithFixLengthWithSpace(rule1, 5) //
				+ " R2 " + StringUtil.longToStringWithFixLengthWithSpace(rule2, 5) //
				+ " R3 " + StringUtil.longToStringWithFixLengthWithSpace(rule3, 5) //
				+ " T " + StringUtil.longToStringWithFixLengthWithSpace(tests, 8)//
				+ " L" + StringUtil.longToStringWithFixLengthWithSpace(loops, 10) //
				+ " T" + StringUtil.longToStringWithFixLengthWithSpace(timeInMillis, 10);
	}

}
