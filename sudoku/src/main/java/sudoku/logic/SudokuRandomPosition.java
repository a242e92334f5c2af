package sudoku.logic;

import java.util.Vector;

import sudoku.util.SudokuUtil;

/**
 * This class creates a random order of all the posisitons in the Sudoku.
 * 
 */
public class SudokuRandomPosition {
	private Vector<SudokuPosition> positions;

	private boolean loop;

	/**
	 * Creates positions (1,1), (1,2), ... (9, 9) in random order
	 */
	public SudokuRandomPosition(boolean loop) {
		this.loop = loop;
		positions = new Vector<SudokuPosition>();
		init();
	}

	public SudokuRandomPosition() {
		this(true);
	}

	private void init() {
		for (int column = 1; column <= 9; column++) {
			for (int row = 1; row <= 9; row++) {
				// First create all the SudokuPosition objects
				SudokuPosition pos = new SudokuPosition(column, row);
				positions.insertElementAt(pos, positions.size());
			}
		}

		// Then shuffle them randomly
		int n = positions.size();

		// Fisher-Yates shuffle. Slot n-1 is swapped with a slot picked by randomNumber(n), and
		// then that slot is left alone while the lower slots are shuffled.
		while (n > 1) {
			swap(positions, n - 1, SudokuUtil.randomNumber(n));
			n--;
		}
	}

	private static void swap(Vector<SudokuPosition> positions, int index, int random) {
		// Swap the objects
		SudokuPosition posRandom = positions.elementAt(random);
		positions.setElementAt(positions.elementAt(index), random);
		positions.setElementAt(posRandom, index);
	}

	/**
	 * Returns true if more Sudoku positions can be fetched
	 */
	public boolean hasNext() {
		return positions.size() > 0;
	}

	/**
	 * returns the next Sudoku posision in the list
	 */
	public SudokuPosition next() {
		// With loop true an empty list is refilled with a new order, so next never runs dry. With
		// loop false, elementAt(0) on an empty Vector throws ArrayIndexOutOfBoundsException.
		if (positions.size() == 0) {
			if (loop) {
				// Start over with a new random order
				init();
			}
		}
		SudokuPosition position = positions.elementAt(0);
		positions.removeElementAt(0);
		return position;
	}
}
