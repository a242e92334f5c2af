package arcommon;

import java.util.Random;

/**
 * Stand-in for the maker's AR Common library, which no registry serves: one shared random number
 * generator, which can be seeded for repeatable runs.
 */
public class MathUtil {
	private static Random random = new Random();

	/**
	 * Returns 0 to n - 1.
	 */
	public static int randomNumber(int n) {
		return (int) (random.nextDouble() * n);
	}

	public static void setSeed(long seed) {
		random.setSeed(seed);
	}

	public static void randomize() {
		random.setSeed(System.nanoTime());
	}
}
