/*
 * Builds an AWT panel with a sudoku grid component in the centre and rows of controls below it,
 * and forwards most control actions straight to that component. The panel keeps a history list
 * made of two vectors, solutions and startSudokus, which run parallel to the items of
 * solutionsChoice. Each grid change the component reports, each load and each solve or minimal
 * search appends to all three, and picking an item reinstalls that entry's grid together with its
 * start grid. A single "Show advanced functions" checkbox shows or hides the extra controls and
 * relabels the main solve button. Changes to the installed grid are reported to at most one
 * SudokuPanelChangedListener.
 */
package sudoku.gui;

import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractJDialog;
import arcommon.ui.window.SimpleProgressJDialog;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuResult;

/**
 * Every row panel keeps AWT's default FlowLayout, while each container uses BorderLayout with its
 * row in NORTH and the next container in CENTER, so the rows stack top to bottom.
 */
public class SudokuPanel extends Panel {

	/**
	 * Two labels for the version-5 solve button; eventAdvancedCheckboxItemStateChanged picks one
	 * from the advanced checkbox state.
	 */
	private static final String SOLVE_BEST_VERSION_TEXT_SIMPLE = "Solve";
	private static final String SOLVE_BEST_VERSION_TEXT_ADVANCED = "Solve 5 (Fastest)";

	private SudokuComponent sudokuComponent;

	private Panel buttonPanel;

	private Panel basicFunctionsPanel;

	private Panel possiblePanel;
	private Choice possibleChoice;
	private Button updatePossibleButton;
	private Button resetPossibleButton;

	private Panel helpPanel;
	private Checkbox solveModeCheckbox;

	private Button createNewSelectDifficultyLevelButton;
	private Checkbox advancedCheckbox;

	private Panel advancedFunctionsPanel;
	private Button printButton;
	private Button multiPrintButton;
	private Button multiPrintEasyButton;


	private Panel solvePanel;
	private Button solveButton;
	private Button solveButtonV2;
	private Button solveButtonV3;
	private Button solveButtonV4;
	private Button solveButtonV5;
	private Button solveButtonV5Step;
	private Button benchmarkButton;

	private Button allMinimalButton;
	private Choice solutionsChoice;
	/**
	 * History entries. Index i of solutionsChoice, solutions and startSudokus all describe the
	 * same entry, and eventSolutionsChoiceItemStateChanged relies on this by reading both vectors
	 * at the selected index.
	 */
	private Vector<Sudoku> solutions = new Vector<Sudoku>();
	/**
	 * The start grid that goes with each entry in solutions, at the same index.
	 */
	private Vector<Sudoku> startSudokus = new Vector<Sudoku>();

	private Button resetListButton;
	/**
	 * Stays null until setExtraPanel is called; while set, its visibility follows the advanced
	 * checkbox.
	 */
	private Panel extraPanel;

	private Panel solveContainer;
	/**
	 * Passed to SudokuThread by solve only; allMinimalUnique builds its thread without it.
	 */
	private Frame parent;
	/**
	 * Only one listener is held; setSudokuPanelChangedListener replaces it, and null turns
	 * notification off.
	 */
	private SudokuPanelChangedListener sudokuPanelChangedListener;

	private static final long serialVersionUID = -937389429825156386L;

	public SudokuPanel(Frame parent) {
		setLayout(new BorderLayout());
		this.parent = parent;

		buttonPanel = new Panel();
		add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.setBackground(Color.white);
		buttonPanel.setLayout(new BorderLayout());

		// Rows stack in this order: possible, help, basic functions, advanced functions, solve,
		// then the optional extra panel.
		Panel possibleContainer = new Panel();
		buttonPanel.add(possibleContainer, BorderLayout.CENTER);
		possibleContainer.setLayout(new BorderLayout());


		// ///////////////////////////////////////////Possible

		possiblePanel = new Panel();
		possiblePanel.setBackground(Color.white);
		// Hidden until the advanced checkbox is checked.
		possiblePanel.setVisible(false);
		possibleContainer.add(possiblePanel, BorderLayout.NORTH);
		GUIUtil.makePanelChangeSizeOnTooManyComponents(possiblePanel);

		possiblePanel.add(new Label("Possible"));

		possibleChoice = new Choice();
		possiblePanel.add(possibleChoice);
		// The item order must match SudokuComponent's mode constants, because the selected index
		// is passed on as the mode and select(SudokuComponent.AUTOMATIC) below selects by index.
		possibleChoice.addItem("Don't show");
		possibleChoice.addItem("Manually");
		possibleChoice.addItem("Semi automatic");
		possibleChoice.addItem("Automatic");
		// The default is "Automatic". The update and reset buttons below start disabled to match,
		// since they are enabled only for MANUALLY and SEMI_AUTOMATIC.
		possibleChoice.select(SudokuComponent.AUTOMATIC);
		// AWT raises this event only for user selections; select() called from code does not fire
		// it, so the setters further down call the handler themselves.
		possibleChoice.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				eventPossibleChoiceItemStateChanged(event);
			}
		});

		updatePossibleButton = new Button("Update possible");
		possiblePanel.add(updatePossibleButton);
		updatePossibleButton.setEnabled(false);
		updatePossibleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				updatePossibleValues();
			}
		});

		resetPossibleButton = new Button("Reset possible");
		possiblePanel.add(resetPossibleButton);
		resetPossibleButton.setEnabled(false);
		resetPossibleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				resetPossibleValues();
			}
		});

		Button showPossibleButton = new Button("Show possible");
		possiblePanel.add(showPossibleButton);
		showPossibleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showPossibleValues();
			}
		});

		// ///////////////////////////////////////////Help

		Panel helpContainer = new Panel();
		possibleContainer.add(helpContainer, BorderLayout.CENTER);
		helpContainer.setLayout(new BorderLayout());

		helpPanel = new Panel();
		helpContainer.add(helpPanel, BorderLayout.NORTH);
		helpPanel.setBackground(Color.white);
		GUIUtil.makePanelChangeSizeOnTooManyComponents(helpPanel);

		Button showHintButton = new Button("Show hint");
		helpPanel.add(showHintButton);
		showHintButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showHint();
			}
		});

		Button showHelpButton = new Button("Show help");
		helpPanel.add(showHelpButton);
		showHelpButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showHelp();
			}
		});

		Button showCorrectButton = new Button("Show correct");
		helpPanel.add(showCorrectButton);
		showCorrectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showCorrectValue();
			}
		});

		Button insertCorrectButton = new Button("Insert correct");
		helpPanel.add(insertCorrectButton);
		insertCorrectButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				insertCorrectValue();
			}
		});

		solveModeCheckbox = new Checkbox("Solve mode");
		helpPanel.add(solveModeCheckbox);
		// Hidden until the advanced checkbox is checked; eventSudokuChanged keeps its state in
		// step with the component's solve mode.
		solveModeCheckbox.setVisible(false);
		solveModeCheckbox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				solveModeCheckboxItemStateChanged();
			}
		});

		// ///////////////////////////////////////////Basic functions
		Panel basicContainer = new Panel();
		helpContainer.add(basicContainer, BorderLayout.CENTER);
		basicContainer.setLayout(new BorderLayout());

		basicFunctionsPanel = new Panel();
		basicContainer.add(basicFunctionsPanel, BorderLayout.NORTH);
		basicFunctionsPanel.setBackground(Color.white);
		GUIUtil.makePanelChangeSizeOnTooManyComponents(basicFunctionsPanel);

		Button resetButton = new Button("Reset");
		basicFunctionsPanel.add(resetButton);
		resetButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				reset();
			}
		});

		Button createNewButton = new Button("Create new");
		basicFunctionsPanel.add(createNewButton);
		createNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				createNew();
			}
		});

		createNewSelectDifficultyLevelButton = new Button("Create new...");
		basicFunctionsPanel.add(createNewSelectDifficultyLevelButton);
		// Shown only in advanced mode.
		createNewSelectDifficultyLevelButton.setVisible(false);
		createNewSelectDifficultyLevelButton
				.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent event) {
						createNewSelectDifficultyLevel();
					}
				});

		advancedCheckbox = new Checkbox("Show advanced functions");
		basicFunctionsPanel.add(advancedCheckbox);
		advancedCheckbox.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				eventAdvancedCheckboxItemStateChanged();
			}
		});

		// ///////////////////////////////////////////Advanced functions
		Panel advancedContainer = new Panel();
		basicContainer.add(advancedContainer, BorderLayout.CENTER);
		advancedContainer.setLayout(new BorderLayout());

		advancedFunctionsPanel = new Panel();
		advancedContainer.add(advancedFunctionsPanel, BorderLayout.NORTH);
		advancedFunctionsPanel.setBackground(Color.white);
		GUIUtil.makePanelChangeSizeOnTooManyComponents(advancedFunctionsPanel);

		Button isMinimalButton = new Button("Is minimal");
		advancedFunctionsPanel.add(isMinimalButton);
		isMinimalButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				isMinimalUnique();
			}
		});

		Button standardizeButton = new Button("Standardize");
		advancedFunctionsPanel.add(standardizeButton);
		standardizeButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				standardize();
			}
		});

		Button numberOfPossibleButton = new Button("Number of possible");
		advancedFunctionsPanel.add(numberOfPossibleButton);
		numberOfPossibleButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				showTotalNumberOfPossible();
			}
		});

		printButton = new Button("Print");
		advancedFunctionsPanel.add(printButton);
		printButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				eventPrint();
			}
		});

		multiPrintButton = new Button("Multi print");
		advancedFunctionsPanel.add(multiPrintButton);
		multiPrintButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				eventMultiPrint(false);
			}
		});

		multiPrintEasyButton = new Button("Multi print (Easy)");
		advancedFunctionsPanel.add(multiPrintEasyButton);
		multiPrintEasyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				eventMultiPrint(true);
			}
		});

		allMinimalButton = new Button("All minimal");
		advancedFunctionsPanel.add(allMinimalButton);
		// Shown only in advanced mode.
		allMinimalButton.setVisible(false);
		allMinimalButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				allMinimalUnique();
			}
		});

		// ///////////////////////////////////////////Solve

		solveContainer = new Panel();
		advancedContainer.add(solveContainer, BorderLayout.CENTER);
		solveContainer.setLayout(new BorderLayout());

		solvePanel = new Panel();
		solveContainer.add(solvePanel, BorderLayout.NORTH);
		solvePanel.setBackground(Color.white);
		GUIUtil.makePanelChangeSizeOnTooManyComponents(solvePanel);

		// Solve versions 1 to 4 are advanced-only; version 5 stays visible in both modes and only
		// its label changes.
		solveButton = new Button("Solve");
		solvePanel.add(solveButton);
		solveButton.setVisible(false);
		solveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(1, false);
			}
		});

		solveButtonV2 = new Button("Solve 2");
		solvePanel.add(solveButtonV2);
		solveButtonV2.setVisible(false);
		solveButtonV2.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(2, false);
			}
		});

		solveButtonV3 = new Button("Solve 3");
		solvePanel.add(solveButtonV3);
		solveButtonV3.setVisible(false);
		solveButtonV3.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(3, false);
			}
		});

		solveButtonV4 = new Button("Solve 4");
		solvePanel.add(solveButtonV4);
		solveButtonV4.setVisible(false);
		solveButtonV4.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(4, false);
			}
		});

		// The only solve button shown in simple mode; its label starts as the simple text and is
		// swapped when the advanced checkbox changes.
		solveButtonV5 = new Button(SOLVE_BEST_VERSION_TEXT_SIMPLE);
		solvePanel.add(solveButtonV5);
		solveButtonV5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(5, false);
			}
		});

		// The same version 5 solve, but with step set to true.
		solveButtonV5Step = new Button("Solve 5 (Step)");
		solvePanel.add(solveButtonV5Step);
		solveButtonV5Step.setVisible(false);
		solveButtonV5Step.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				solve(5, true);
			}
		});

		benchmarkButton = new Button("Benchmark");
		solvePanel.add(benchmarkButton);
		benchmarkButton.setVisible(false);
		benchmarkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				final SimpleProgressJDialog progressJDialog = SimpleProgressJDialog
						.createProgressJDialog("Benchmarking...", "Starting...", 300);

				// Adapts the progress dialog to the benchmark's status interface. Status updates
				// may come from the benchmark thread, so each one is sent to the event thread with
				// invokeLater; cancellation is read straight from the dialog.
				final SudokuBenchmark.BenchmarkStatus benchmarkStatus = new SudokuBenchmark.BenchmarkStatus() {
					@Override
					public void statusChanged(final String status) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressJDialog.setProgress(status);
							}
						});
					}

					@Override
					public boolean hasBeenCanceled() {
						return progressJDialog.hasBeenCanceled();
					}
				};

				// The benchmark runs on its own thread so the event thread stays free to repaint
				// the progress dialog and handle its cancel.
				new Thread("Benchmark thread") {
					@Override
					public void run() {
						final ArrayList<String[]> result = SudokuBenchmark.doBenchmark(benchmarkStatus);
						// When cancelled, the dialog is disposed from this worker thread and no
						// result dialog is shown.
						if (benchmarkStatus.hasBeenCanceled()) {
							progressJDialog.dispose();
							return;
						}

						// Building and showing the result dialog happens back on the event thread.
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								progressJDialog.dispose();
								// Each row from doBenchmark becomes one HTML table row with three
								// cells, the second and third right-aligned, so every String[]
								// needs at least three elements. A JLabel renders the HTML.
								String text = "<html><body><table>";
								for (int i = 0; i < result.size(); i++) {
									String[] line = result.get(i);
									text += "<tr><td>" + line[0] + "</td><td align=\"right\">" + line[1] + "</td><td align=\"right\">" +
											line[2] + "</td></tr>";
								}
								text += "</table></body></html>";

								// An anonymous subclass with no extra members.
								final AbstractJDialog dialog = new AbstractJDialog("Benchmark") {
									private static final long serialVersionUID = 8607367589689017550L;
								};
								JLabel resultLabel = new JLabel(text);
								ScrollPane scrollPane = new ScrollPane();
								scrollPane.add(resultLabel);
								// Fixed 500 by 500 preferred size, so a long result table scrolls
								// instead of growing the dialog.
								scrollPane.setPreferredSize(new Dimension(500, 500));
								Panel contentPanel = new Panel();
								dialog.getContentPane().add(contentPanel);
								contentPanel.setLayout(new BorderLayout());
								contentPanel.add(scrollPane, BorderLayout.CENTER);

								Panel closePanel = new Panel();
								contentPanel.add(closePanel, BorderLayout.SOUTH);
								closePanel.setLayout(new BorderLayout());
								Button closeButton = new Button("Close");
								closePanel.add(closeButton, BorderLayout.EAST);
								closeButton.addActionListener(new ActionListener() {
									@Override
									public void actionPerformed(ActionEvent closeEvent) {
										dialog.dispose();
									}
								});
								GUIUtil.packAndCenterOnScreen(dialog);
								dialog.setVisible(true);
							}
						});
					}
				}.start();
			}
		});

		solutionsChoice = new Choice();
		solvePanel.add(solutionsChoice);
		solutionsChoice.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				eventSolutionsChoiceItemStateChanged(event);
			}
		});
		// Hidden and disabled until updateSolutionsChoiceLength runs after the first history entry
		// is added.
		solutionsChoice.setVisible(false);
		solutionsChoice.setEnabled(false);

		resetListButton = new Button("Reset list");
		solvePanel.add(resetListButton);
		resetListButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				eventResetList(event);
			}
		});
		// Made visible by addSudoku when the first history entry is added.
		resetListButton.setVisible(false);

		// ///////////////////////////////////////////Sudoku component
		sudokuComponent = new SudokuComponent();
		add(sudokuComponent, BorderLayout.CENTER);
		// Every grid change the component reports is recorded as a history entry.
		sudokuComponent.addSudokuChangedListeners(new SudokuChangedListener() {
			@Override
			public void sudokuChanged(SudokuChangedEvent selectedChanged) {
				eventSudokuChanged(selectedChanged);
			}
		});
	}

	/**
	 * Adds the panel at the bottom of the solve container, then reapplies the advanced state at
	 * once so the new panel is hidden while advanced mode is off.
	 */
	public void setExtraPanel(Panel panel) {
		extraPanel = panel;
		solveContainer.add(extraPanel, BorderLayout.SOUTH);
		eventAdvancedCheckboxItemStateChanged();
	}

	public Sudoku getSudoku() {
		return sudokuComponent.getSudoku();
	}

	public Sudoku getSolveModeStartSudoku() {
		return sudokuComponent.getSolveModeStartSudoku();
	}

	public void showMessage(String message, boolean isError) {
		sudokuComponent.showMessage(message, isError);
	}

	// /////////////////////////////////////////Possible

	private void eventPossibleChoiceItemStateChanged(ItemEvent event) {
		// The selected index is passed on unchanged as the possible mode.
		sudokuComponent.setPossibleMode(possibleChoice.getSelectedIndex());
		// Update and reset are enabled only for MANUALLY or SEMI_AUTOMATIC; with AUTOMATIC or
		// DO_NOT_SHOW both are disabled. The event argument is never read, so callers from code
		// pass null.
		boolean b = possibleChoice.getSelectedIndex() == SudokuComponent.MANUALLY
					|| possibleChoice.getSelectedIndex() == SudokuComponent.SEMI_AUTOMATIC;
		updatePossibleButton.setEnabled(b);
		resetPossibleButton.setEnabled(b);
	}

	private void eventSudokuChanged(SudokuChangedEvent selectedChanged) {
		// Stores a clone of the event's grid, not the grid itself, with the event's text as the
		// label; allowUpdate is true so the choice becomes visible and enabled.
		addSudoku(selectedChanged.toString(), (Sudoku) selectedChanged.getSudoku().clone(), selectedChanged.getStartSudoku(), true);
		// Selects the entry just appended. This select fires no ItemEvent, so the grid is not
		// reinstalled.
		solutionsChoice.select(solutionsChoice.getItemCount() - 1);
		// setState fires no ItemEvent, so syncing the checkbox here does not call back into
		// setSolveActive.
		solveModeCheckbox.setState(sudokuComponent.getSolveActive());
		fireSudokuPanelChangedListener();
	}

	private void updatePossibleValues() {
		sudokuComponent.updatePossibleValues();
	}

	private void resetPossibleValues() {
		sudokuComponent.resetPossibleValues();
	}

	private void showPossibleValues() {
		sudokuComponent.showPossibleValues();
	}

	// /////////////////////////////////////////Hint

	private void showHint() {
		// Hint and help share one component call; false gives the hint and true the help.
		sudokuComponent.showHint(false);
	}

	private void showHelp() {
		sudokuComponent.showHint(true);
	}

	private void showCorrectValue() {
		// Show correct and Insert correct share one component call; false shows the value and true
		// inserts it.
		sudokuComponent.insertCorrectValue(false);
	}

	private void insertCorrectValue() {
		sudokuComponent.insertCorrectValue(true);
	}

	private void solveModeCheckboxItemStateChanged() {
		sudokuComponent.setSolveActive(solveModeCheckbox.getState());
	}

	// /////////////////////////////////////////Basic functions

	public void reset() {
		sudokuComponent.reset();
	}

	private void createNew() {
		sudokuComponent.createNew();
	}

	private void createNewSelectDifficultyLevel() {
		sudokuComponent.createNewSelectDifficultyLevel();
	}

	private void isMinimalUnique() {
		sudokuComponent.isMinimalUnique();
	}

	private void showTotalNumberOfPossible() {
		sudokuComponent.showTotalNumberOfPossible();
	}

	/**
	 * One checkbox state drives every advanced control. The version-5 button is never hidden and
	 * is only relabelled.
	 */
	private void eventAdvancedCheckboxItemStateChanged() {

		possiblePanel.setVisible(advancedCheckbox.getState());
		solveModeCheckbox.setVisible(advancedCheckbox.getState());
		createNewSelectDifficultyLevelButton.setVisible(advancedCheckbox.getState());
		advancedFunctionsPanel.setVisible(advancedCheckbox.getState());
		solveButton.setVisible(advancedCheckbox.getState());
		solveButtonV2.setVisible(advancedCheckbox.getState());
		solveButtonV3.setVisible(advancedCheckbox.getState());
		solveButtonV4.setVisible(advancedCheckbox.getState());

		String label = advancedCheckbox.getState() ? SOLVE_BEST_VERSION_TEXT_ADVANCED : SOLVE_BEST_VERSION_TEXT_SIMPLE;
		solveButtonV5.setLabel(label);
		// The label text changes width, so the button is invalidated for its size to be computed
		// again.
		solveButtonV5.invalidate();

		solveButtonV5Step.setVisible(advancedCheckbox.getState());
		benchmarkButton.setVisible(advancedCheckbox.getState());
		allMinimalButton.setVisible(advancedCheckbox.getState());
		// extraPanel is null until setExtraPanel has been called.
		if (extraPanel != null)
			extraPanel.setVisible(advancedCheckbox.getState());
		// Components were shown or hidden, so the panel is laid out again.
		invalidate();
		validate();
	}

	/**
	 * Runs solver version 1 to 5 through a SudokuThread started with go(). runLocal takes a clone
	 * of the grid before solving so that the "Start" entry holds the grid as it was before the
	 * solve. A null result leaves the history untouched.
	 */
	private void solve(final int version, final boolean step) {
		SudokuThread sudokuThread = new SudokuThread(this.parent, version, step, this.sudokuComponent) {
			@Override
			public void runLocal() {
				Sudoku preSudoku = (Sudoku) SudokuPanel.this.sudokuComponent.getSudoku().clone();

				SudokuResult sudokuResult = SudokuPanel.this.sudokuComponent.solve(
						version,
						step,
						this.sudokuProgressInterface,
						this.sudokuSolveStepInterface);

				if (sudokuResult == null)
					return;

				// Entries are added with allowUpdate false and the choice is refreshed once after
				// the loop.
				SudokuPanel.this.addSudoku("Start", preSudoku, preSudoku, false);
				for (int i = 0; i < sudokuResult.getSolutions().size(); i++) {
					Sudoku solution = sudokuResult.getSolutions().elementAt(i);
					// Labels are numbered only when there is more than one result. One result
					// gives "Solution"; three give "Solution 1", "Solution 2" and "Solution 3";
					// when isNotASolution is true the word is "Bid".
					String label = "";
					if (sudokuResult.getSolutions().size() > 1)
						label = " " + (i + 1);

					label = (sudokuResult.isNotASolution() ?  "Bid" : "Solution") + label;

					// The first result is installed in the component through setSudokuAdd with its
					// label; any further results are only appended to the history.
					if (i == 0)
						SudokuPanel.this.sudokuComponent.setSudokuAdd(solution, preSudoku, label);
					else
						SudokuPanel.this.addSudoku(label, solution, preSudoku, false);
				}

				SudokuPanel.this.updateSolutionsChoiceLength();
			}
		};

		sudokuThread.go();
	}

	/**
	 * Works like solve but runs the component's allMinimalUnique search, labels its results
	 * "Unique" or "Unique 1", "Unique 2" and so on, and builds its SudokuThread without the parent
	 * frame.
	 */
	private void allMinimalUnique() {
		SudokuThread sudokuThread = new SudokuThread(this.sudokuComponent) {
			@Override
			public void runLocal() {
				SudokuResult sudokuResult = SudokuPanel.this.sudokuComponent.allMinimalUnique(this.sudokuProgressInterface);

				if (sudokuResult == null)
					return;

				// The grid is cloned after the search returns, so the "Start" entry records the
				// grid as it stands at that point.
				Sudoku preSudoku = (Sudoku) SudokuPanel.this.sudokuComponent.getSudoku().clone();

				SudokuPanel.this.addSudoku("Start", preSudoku, preSudoku, false);
				for (int i = 0; i < sudokuResult.getSolutions().size(); i++) {
					Sudoku solution = sudokuResult.getSolutions().elementAt(i);
					String label = "";
					if (sudokuResult.getSolutions().size() > 1)
						label = " " + (i + 1);

					label = "Unique" + label;

					if (i == 0)
						SudokuPanel.this.sudokuComponent.setSudokuAdd(solution, preSudoku, label);
					else
						SudokuPanel.this.addSudoku(label, solution, preSudoku, false);
				}

				SudokuPanel.this.updateSolutionsChoiceLength();
			}
		};
		sudokuThread.go();
	}

	/**
	 * Reads both parallel vectors at the selected index. It passes a clone of the stored grid, so
	 * the stored entry is not handed to the component, while the start grid is passed unchanged.
	 */
	private void eventSolutionsChoiceItemStateChanged(ItemEvent event) {
		Sudoku solution = solutions.elementAt(solutionsChoice.getSelectedIndex());
		setSudokuReplaced((Sudoku) solution.clone(), startSudokus.elementAt(solutionsChoice.getSelectedIndex()));
	}

	/**
	 * Both vectors and the choice items are cleared together to keep them parallel.
	 */
	private void eventResetList(ActionEvent event) {
		solutions = new Vector<Sudoku>();
		startSudokus = new Vector<Sudoku>();
		solutionsChoice.removeAll();
		// updateSolutionsChoiceLength shows and enables the choice, so disabling must come after
		// it. The empty choice stays visible but disabled, and the reset button stays visible but
		// disabled.
		updateSolutionsChoiceLength();
		resetListButton.setEnabled(false);
		solutionsChoice.setEnabled(false);
	}

	/**
	 * Appends one entry to the end of all three parallel lists. Passing allowUpdate false lets a
	 * caller that adds several entries refresh the layout once, at the end.
	 */
	private void addSudoku(String text, Sudoku added, Sudoku startSudoku, boolean allowUpdate) {
		solutionsChoice.addItem(text);
		solutions.insertElementAt(added, solutions.size());
		startSudokus.insertElementAt(startSudoku, startSudokus.size());
		resetListButton.setVisible(true);
		resetListButton.setEnabled(true);
		if (allowUpdate)
			updateSolutionsChoiceLength();
	}

	/**
	 * Shows and enables the choice, then lays the panel out again, because a Choice's size can
	 * depend on its items.
	 */
	private void updateSolutionsChoiceLength() {
		solutionsChoice.setVisible(true);
		solutionsChoice.setEnabled(true);
		solutionsChoice.invalidate();
		validate();
	}

	private void eventPrint() {
		sudokuComponent.print();
	}

	private void eventMultiPrint(boolean easy) {
		sudokuComponent.multiPrint(easy);
	}

	private void standardize() {
		sudokuComponent.standardize();
	}

	/**
	 * Focus requests on this panel are sent to the grid component.
	 */
	@Override
	public void requestFocus() {
		sudokuComponent.requestFocus();
	}

	public void copyToClipboard() {
		sudokuComponent.copyToClipboard();
	}

	public void pasteFromClipboard() {
		sudokuComponent.pasteFromClipboard();
	}

	/**
	 * The history keeps a clone, while the loaded object itself is installed in the component.
	 */
	public void loadSudoku(Sudoku loaded, Sudoku startSudoku) {
		addSudoku("Loaded", (Sudoku) loaded.clone(), startSudoku, true);
		setSudokuReplaced(loaded, startSudoku);
	}

	/**
	 * Maps the possible mode to the grid being installed. The choice's indices are SudokuComponent's
	 * modes, DO_NOT_SHOW to AUTOMATIC. A grid that auto-updates moves MANUALLY or SEMI_AUTOMATIC up
	 * to AUTOMATIC. A grid that does not auto-update moves AUTOMATIC down to SEMI_AUTOMATIC.
	 * DO_NOT_SHOW is never changed.
	 */
	public void setSudokuReplaced(Sudoku replace, Sudoku startSudoku) {
		// Example: the mode is AUTOMATIC and the new grid does not auto-update, so possibleIndex
		// becomes SEMI_AUTOMATIC, the choice shows "Semi automatic" and the update and reset
		// buttons become enabled.
		int prevPossibleChoiceIndex = sudokuComponent.getPossibleMode();
		int possibleIndex = prevPossibleChoiceIndex;
		if (replace.getAutoUpdatePossible()) {
			if (possibleIndex == SudokuComponent.MANUALLY || possibleIndex == SudokuComponent.SEMI_AUTOMATIC)
				possibleIndex = SudokuComponent.AUTOMATIC;
		} else {
			if (possibleIndex == SudokuComponent.AUTOMATIC)
				possibleIndex = SudokuComponent.SEMI_AUTOMATIC;
		}
		if (prevPossibleChoiceIndex != possibleIndex) {
			// select() fires no ItemEvent, so the handler is called directly to push the new mode
			// to the component and to set the button states.
			possibleChoice.select(possibleIndex);
			eventPossibleChoiceItemStateChanged(null);
		}
		// The mapped mode is also passed along with the new grid and its start grid.
		this.sudokuComponent.setSudokuChanged(replace, startSudoku, possibleIndex);
		fireSudokuPanelChangedListener();
	}

	public boolean getSolveActive() {
		return solveModeCheckbox.getState();
	}

	public void setSolveActive(boolean active) {
		solveModeCheckbox.setState(active);
		// setState fires no ItemEvent, so the handler is called directly to push the state to the
		// component.
		solveModeCheckboxItemStateChanged();
	}

	public int getPossibleMode() {
		return possibleChoice.getSelectedIndex();
	}

	/**
	 * Takes a SudokuComponent mode index; the handler is called directly because select() fires no
	 * ItemEvent.
	 */
	public void setPossibleMode(int possibleModeIndex) {
		possibleChoice.select(possibleModeIndex);
		eventPossibleChoiceItemStateChanged(null);
	}

	public boolean getShowAdvancedFunctions() {
		return advancedCheckbox.getState();
	}

	public void setShowAdvancedFunctions(boolean show) {
		// setState fires no ItemEvent, so the visibility update is run by hand.
		advancedCheckbox.setState(show);
		eventAdvancedCheckboxItemStateChanged();
	}

	/**
	 * Sends a new event with no arguments each time, and does nothing while no listener is set.
	 */
	private void fireSudokuPanelChangedListener() {
		if (this.sudokuPanelChangedListener == null)
			return;

		this.sudokuPanelChangedListener.sudokuComponentChanged(new SudokuPanelChangedEvent());
	}

	public void setSudokuPanelChangedListener(SudokuPanelChangedListener sudokuPanelChangedListener) {
		this.sudokuPanelChangedListener = sudokuPanelChangedListener;
	}
}
