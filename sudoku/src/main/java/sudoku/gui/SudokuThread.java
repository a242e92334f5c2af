package sudoku.gui;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;

import javax.swing.JOptionPane;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuPosition;
import sudoku.logic.SudokuProgressInterface;
import sudoku.logic.SudokuSolveStepInterface;

/**
 * Runs runLocal() off the event thread while a modal SudokuProgressDialog shows the status; its
 * Cancel stops the work through getStop(). go() must be called on the event thread.
 */
public abstract class SudokuThread extends Thread {
	protected SudokuProgressInterface sudokuProgressInterface;
	protected SudokuSolveStepInterface sudokuSolveStepInterface;
	/**
	 * The cell the work is about, or null.
	 */
	protected SudokuCell sudokuCell;

	/**
	 * With step true each placing step of the solver is shown on the grid, and a dialog owned by
	 * parent lets the user go on or stop.
	 */
	public SudokuThread(final Frame parent, int version, boolean step, final SudokuComponent sudokuComponent) {
		super("SudokuThread");
		if (step) {
			sudokuSolveStepInterface = new SudokuSolveStepInterface() {
				private int lastColumn = -1;
				private int lastRow = -1;

				@Override
				public boolean showStep(int rule, int column, int row, int value, int reasonColumn, int reasonRow, int solutionNumber, int[][] cells, Sudoku sudoku) {
					if (rule != RULE_1 && rule != RULE_2_COLUMN && rule != RULE_2_ROW && rule != RULE_2_SQUARE && rule != RULE_BRUTE_FORCE)
						return false;
					removeSteps();
					lastColumn = column;
					lastRow = row;
					sudokuComponent.setMasterCellBackgroundColor(column, row, Color.orange);
					final String message = (rule == RULE_BRUTE_FORCE ? "Trying " : "Placing ") + value + " in " + SudokuPosition.SudokuPositionToString(column, row);
					final int[] answer = new int[1];
					try {
						EventQueue.invokeAndWait(new Runnable() {
							@Override
							public void run() {
								String[] options = { "Next", "Stop" };
								answer[0] = JOptionPane.showOptionDialog(parent, message, "Solve step", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, options,
										options[0]);
							}
						});
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					return answer[0] != 0;
				}

				@Override
				public void allStepsDone() {
				}

				@Override
				public void removeSteps() {
					if (lastColumn != -1)
						sudokuComponent.setMasterCellBackgroundColor(lastColumn, lastRow, null);
					lastColumn = -1;
				}
			};
		}
	}

	public SudokuThread(SudokuComponent sudokuComponent) {
		this(null, 0, false, sudokuComponent);
	}

	public SudokuThread(SudokuCell sudokuCell) {
		this(null, 0, false, null);
		this.sudokuCell = sudokuCell;
	}

	public abstract void runLocal();

	public void run() {
		try {
			runLocal();
		} finally {
			if (sudokuSolveStepInterface != null)
				sudokuSolveStepInterface.removeSteps();
			// Queued behind the showing of the modal dialog, so the dialog goes even when the work
			// ends before it shows.
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					sudokuProgressInterface.removeProgress();
				}
			});
		}
	}

	/**
	 * Starts the work and shows the progress dialog, which blocks until the work ends or is
	 * cancelled.
	 */
	public void go() {
		sudokuProgressInterface = new SudokuProgressDialog();
		start();
		sudokuProgressInterface.showModalDialog();
	}
}
