package sudoku.logic;

/**
 * The Sudoku version and build number.
 */
public class SudokuVersion {
  /**
   * The current version of Sudoku.
   */
  public final static String VERSION = "1.0.4";

  /**
   * The current build number.
   */
  public final static int BUILD = 443;
}
