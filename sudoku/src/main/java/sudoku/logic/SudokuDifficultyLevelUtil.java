package sudoku.logic;

/**
 * This util class make it possible to convert the number of loop
 * to corresponding difficulty level.
 * 
 */
public class SudokuDifficultyLevelUtil {
	// Upper bounds (exclusive) of the number of loops for each difficulty level
	private static final long[] DIFFICULTY_LEVELS = { 1053, 5667, 8444, 14697, 26880, 3375505 };

	private static final String[] DIFFICULTY_LEVELS_NAME = { "Extreme easy",
			"Very easy", "Easy", "Medium", "Hard", "Very hard", "Extreme hard" };

	/**
	 * Equals 7, the number of names. calculateDifficultyLevelIndex returns at most 6, so this
	 * value is a count of levels rather than a usable index.
	 */
	public final static int MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX = DIFFICULTY_LEVELS.length + 1;

	/**
	 *
	 * Calculates the index correspond to the numberOfLoops value
	 *
	 * @param numberOfLoops
	 * @return the index correspond to the numberOfLoops value
	 */
	public static int calculateDifficultyLevelIndex(long numberOfLoops) {
		// Returns the first bound that numberOfLoops is below, so the bounds must stay ascending.
		// Example: 6000 loops is not below 1053 or 5667 but is below 8444, giving index 2, "Easy".
		for (int i = 0; i < DIFFICULTY_LEVELS.length; i++) {
			if (numberOfLoops < DIFFICULTY_LEVELS[i]) {
				return i;
			}
		}
		// At or above the last bound of 3375505 loops the index is 6, "Extreme hard".
		return DIFFICULTY_LEVELS.length;
	}

	/**
	 *
	 * Calculates the difficulty level name correspond to the index
	 *
	 * @param index
	 * @return the difficulty level name correspond to the index
	 */
	public static String calculateDifficultyLevelName(int index) {
		// index must be 0..6. Any other value throws ArrayIndexOutOfBoundsException.
		return DIFFICULTY_LEVELS_NAME[index];
	}
}
