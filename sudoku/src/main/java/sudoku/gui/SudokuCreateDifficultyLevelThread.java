/*
 * Generates puzzles in a loop, giving the first solution of each to the dialog's addSudoku until
 * the volatile stop flag is set or addSudoku returns false; the flag is checked only between
 * puzzles.
 */
package sudoku.gui;

import arcommon.MyThread;

import sudoku.logic.Sudoku;

public class SudokuCreateDifficultyLevelThread extends MyThread {
	private SudokuCreateDifficultyLevelDialog sudokuCreateDifficultyLevelDialog;
	private volatile boolean stop;
	
	public SudokuCreateDifficultyLevelThread(SudokuCreateDifficultyLevelDialog sudokuCreateDifficultyLevelDialog) {
		this.sudokuCreateDifficultyLevelDialog = sudokuCreateDifficultyLevelDialog;
	}
	
	public void setStop(boolean stop) {
		this.stop = stop;
	}
	
	public void run() {
		while(!stop) {
			Sudoku sudoku = Sudoku.createNew().getSolutions().elementAt(0);
			if(!sudokuCreateDifficultyLevelDialog.addSudoku(sudoku)) {
				return;
			}
		}
	}
}
