/*
 * Modal chooser that lets the user pick a new puzzle by difficulty while background workers, one
 * per available processor, keep generating puzzles. Each worker hands puzzles to addSudoku, which
 * files them by solving effort into per-level queues of up to ten and schedules a refresh of the
 * checkbox labels on the event thread. Pressing Ok takes the oldest puzzle of the checked level,
 * and closing or cancelling stops the workers. The queues are static, so puzzles not taken stay
 * available to the next dialog. The constructor does not show the dialog; getSelectedSudoku stays
 * null if nothing was chosen.
 */
package sudoku.gui;

import arcommon.ui.other.GUIUtil;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuDifficultyLevelUtil;

public class SudokuCreateDifficultyLevelDialog extends Dialog implements WindowListener {
	private static final int MAXIMUM_NUMBER_OF_SUDOKUS_PER_DIFFICULTY_LEVEL = 10;
	/**
	 * One queue per difficulty level, indexed like the checkboxes; created by the first dialog and
	 * shared by all.
	 */
	private static Vector<Sudoku>[] sudokus = new Vector[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX];
	
	private Checkbox[] checkboxes = new Checkbox[SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX];
	private Sudoku selectedSudoku;
	
	private SudokuCreateDifficultyLevelThread[] sudokuCreateDifficultyLevelThread;
	
	public SudokuCreateDifficultyLevelDialog() {
		super(new Frame());
		
		setTitle("Create new");
		
		addWindowListener(this);
		
		setLayout(new BorderLayout());
		
		Panel p = new Panel();
		add(p, BorderLayout.CENTER);
		p.setLayout(new GridLayout(SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX, 1));
		CheckboxGroup g = new CheckboxGroup();
		for (int i = 0; i < SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX; i++) {
			checkboxes[i] = new Checkbox(SudokuDifficultyLevelUtil.calculateDifficultyLevelName(i), g, false);
			
			p.add(checkboxes[i]);
			
			if(i == 0 || i+1 == SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX) {
				// The first and last levels are hidden at start.
				checkboxes[i].setVisible(false);
			}
			
			// Only fills gaps, so queues filled by earlier dialogs are kept.
			if(sudokus[i] == null) {
				sudokus[i] = new Vector<Sudoku>();
			}
		}
		
		update();
		
		Panel pOk = new Panel();
		add(pOk, BorderLayout.SOUTH);
		
		Button okButton = new Button("Ok");
		pOk.add(okButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX; i++) {
					// The first checked level that holds a puzzle gives up the head of its queue,
					// which is removed so it is not offered again.
					if(checkboxes[i].getSelectedObjects() != null && sudokus[i].size() > 0) {
						selectedSudoku = sudokus[i].elementAt(0);
						sudokus[i].removeElementAt(0);
						dispose();
						return;
					}
				}
				// Reached only when no checked level had a puzzle, since a successful pick returns
				// above.
				if(selectedSudoku == null) {
					GUIUtil.showErrorMessage("Select a difficulty level");
				}
					
			}
		});
		
		Button cancelButton = new Button("Cancel");
		pOk.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		
		
		// One worker per processor; each stops when dispose sets its flag or when addSudoku
		// returns false.
		sudokuCreateDifficultyLevelThread = new SudokuCreateDifficultyLevelThread[Runtime.getRuntime().availableProcessors()];
		for (int i = 0; i < sudokuCreateDifficultyLevelThread.length; i++) {
			sudokuCreateDifficultyLevelThread[i] = new SudokuCreateDifficultyLevelThread(this);
			sudokuCreateDifficultyLevelThread[i].start();
		}
		
		setModal(true);
		pack();
		GUIUtil.centerOnScreen(this);
	}
	
	public void dispose() {
		super.dispose();
		for (int i = 0; i < sudokuCreateDifficultyLevelThread.length; i++) {
			sudokuCreateDifficultyLevelThread[i].setStop(true);
		}
	}
	
	/**
	 * Synchronized so concurrent workers classify and append one at a time. The level comes from
	 * the loop count of solving the puzzle, and a full level drops it. Returns true while any
	 * level other than the first and last still has room, so workers keep going until levels 1 to
	 * MAX-2 each hold ten.
	 */
	public synchronized boolean addSudoku(Sudoku sudoku) {
		int levelIndex = SudokuDifficultyLevelUtil.calculateDifficultyLevelIndex(sudoku.solveBestVersion().getNumberOfLoops());
		if(sudokus[levelIndex].size() < MAXIMUM_NUMBER_OF_SUDOKUS_PER_DIFFICULTY_LEVEL) {
			// Inserting at size appends, keeping the queue oldest first.
			sudokus[levelIndex].insertElementAt(sudoku, sudokus[levelIndex].size());
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					update();
				}
			});
		}
		for (int i = 1; i < SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX-1; i++) {
			if(sudokus[i].size() < MAXIMUM_NUMBER_OF_SUDOKUS_PER_DIFFICULTY_LEVEL) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Relabels each level with its queue size, enables it only when non-empty, and reveals the
	 * hidden first or last level once it gets a puzzle; a level is never hidden again.
	 */
	private void update() {
		for (int i = 0; i < SudokuDifficultyLevelUtil.MAXIMUM_NUMBER_OF_DIFFICULTY_LEVEL_INDEX; i++) {
			checkboxes[i].setLabel(SudokuDifficultyLevelUtil.calculateDifficultyLevelName(i) + " (" + sudokus[i].size() + ")");
			checkboxes[i].setEnabled(sudokus[i].size() > 0);
			if(sudokus[i].size() > 0) {
				checkboxes[i].setVisible(true);
			}
		}
	}
	
	public Sudoku getSelectedSudoku() {
		return selectedSudoku;
	}
	
	public void windowOpened(WindowEvent arg0) {
	}
	
	/**
	 * Closing the window acts like Cancel, so the workers stop too.
	 */
	public void windowClosing(WindowEvent arg0) {
		dispose();
	}
	
	/**
	 * The hidden owner frame goes with the dialog.
	 */
	public void windowClosed(WindowEvent arg0) {
		getOwner().dispose();
	}
	
	public void windowIconified(WindowEvent arg0) {
	}
	
	public void windowDeiconified(WindowEvent arg0) {
	}
	
	public void windowActivated(WindowEvent arg0) {
	}
	
	public void windowDeactivated(WindowEvent arg0) {
	}
	
	private static final long serialVersionUID = -4125709457483768577L;
}
