/*
 * Times Sudoku generation and solving in a fixed sequence of steps and collects one row of three
 * strings per timed step, plus a ratio row for most of them. doBenchmark runs random generation,
 * seeded generation, multi-threaded generation, single-threaded solving of puzzles read from a
 * file, and multi-threaded solving, checking for cancellation after each step and returning null
 * if it was canceled. Every step goes through doStep, which runs an ActionListener directly on the
 * calling thread, times it and reports progress through the BenchmarkStatus callback. The seeded
 * step leaves the shared pseudo-random generator on a fixed seed, so later exits call
 * MathUtil.randomize first.
 */
package sudoku.gui;

import arcommon.DateUtil;
import arcommon.FileUtil;
import arcommon.MathUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuException;
import sudoku.logic.SudokuResult;

/**
 * Benchmark algorithm
 */
public class SudokuBenchmark {

	/**
	 * Main
	 * 
	 * @param args - Ignored
	 */
	public static void main(String[] args) {
		// The callback prints each status and never cancels, so doBenchmark runs every step and
		// returns a non-null list.
		ArrayList<String[]> benchmark = SudokuBenchmark.doBenchmark(new BenchmarkStatus() {
			@Override
			public void statusChanged(String status) {
				System.out.println(status);
			}

			@Override
			public boolean hasBeenCanceled() {
				return false;
			}
		});

		for (int i = 0; i < benchmark.size(); i++) {
			String[] s = benchmark.get(i);
			// Each row holds a label, a total-time column and a per-unit time or a ratio against a
			// reference.
			System.out.println(s[0] + " " + s[1] + " " + s[2]);
		}
	}

	/**
	 * Count of Sudokus created in each generation step, and the per-unit divisor passed to doStep.
	 */
	private static final int NUMBER = 100;
	/**
	 * Expected sum of solver loop counts over the seeded puzzles; a mismatch is only printed and
	 * the benchmark goes on.
	 */
	private static final int SUM = 2500044; // Used for seeded number as assert
	/**
	 * Reference nanoseconds per unit, divided by the measured value in addBenchmark; 70000000 over
	 * a measured 35000000 gives 2.000, so higher means faster.
	 */
	private static final int GENERATE_BENCHMARK = 70000000; // Rough time to generate sudoku
	private static final int SOLVE_BENCHMARK = 1050000; // Rough time to solve sudoku

	/**
	 * Read one puzzle per line by loadToSolveSudoku.
	 */
	private static final String FILE_NAME = "Data" + File.separator + "Benchmark sudokus.txt"; // 10,000 Sudokus

	private static final int SOLVE_SUDOKU_COUNT = 10000;

	/**
	 * Benchmark
	 * 
	 * @param benchmarkStatus - Callback on status change
	 * @return Result, or null if canceled
	 */
	public static ArrayList<String[]> doBenchmark(BenchmarkStatus benchmarkStatus) {
		ArrayList<String[]> benchmark = new ArrayList<String[]>();

		generateRandom(benchmark, benchmarkStatus);
		if (benchmarkStatus.hasBeenCanceled()) {
			return null;
		}

		generateSeeded(benchmark, benchmarkStatus);
		if (benchmarkStatus.hasBeenCanceled()) {
			// The seeded step has fixed the generator's seed, so it is reset before leaving.
			MathUtil.randomize();
			return null;
		}

		generateMultiThreaded(benchmark, benchmarkStatus);
		if (benchmarkStatus.hasBeenCanceled()) {
			MathUtil.randomize();
			return null;
		}

		solve(benchmark, benchmarkStatus);
		if (benchmarkStatus.hasBeenCanceled()) {
			MathUtil.randomize();
			return null;
		}

		solveMultiThreaded(benchmark, benchmarkStatus);
		if (benchmarkStatus.hasBeenCanceled()) {
			MathUtil.randomize();
			return null;
		}

		// Reset pseudo-random generator
		MathUtil.randomize();

		// Done
		benchmarkStatus.statusChanged("Done");
		return benchmark;
	}

	/**
	 * Generate Sudoku
	 */
	private static void generateRandom(ArrayList<String[]> benchmark, BenchmarkStatus benchmarkStatus) {

		final ArrayList<Sudoku> totalGenerated = new ArrayList<Sudoku>();
		// The return of doStep is ignored here, so this step adds a timing row but no ratio row.
		doStep("Generating " + NUMBER, NUMBER, true, benchmark, benchmarkStatus, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				for (int i = 0; i < NUMBER; i++) {
					Sudoku s = Sudoku.createNew().getSolutions().get(0);
					totalGenerated.add(s);
				}
			}
		});
	}

	/**
	 * Generate Sudoku
	 */
	private static void generateSeeded(ArrayList<String[]> benchmark, BenchmarkStatus benchmarkStatus) {

		final ArrayList<Sudoku> generated = new ArrayList<Sudoku>();
		addBenchmark(doStep("Generating " + NUMBER + " (Seeded)", NUMBER, true, benchmark, benchmarkStatus,
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Setting the seed inside the timed action makes the generated puzzles
						// repeat each run, which lets the loop sum below be compared with SUM.
						MathUtil.setSeed(713428596L);
						for (int i = 0; i < NUMBER; i++) {
							Sudoku s = Sudoku.createNew().getSolutions().get(0);
							generated.add(s);
						}
					}
				}), GENERATE_BENCHMARK, benchmark);

		// Assert
		long sum = 0;
		// Solving for the check runs outside doStep, so it does not count toward the timing.
		for (int i = 0; i < generated.size(); i++) {
			SudokuResult sr = generated.get(i).solveBestVersion();
			sum += sr.getNumberOfLoops();
		}
		if (sum != SUM) {
			System.err.println("Error: " + sum + " != " + SUM);
		}
	}

	/**
	 * Generate Sudoku
	 */
	private static void generateMultiThreaded(ArrayList<String[]> benchmark, BenchmarkStatus benchmarkStatus) {

		int numberOfProcessors = Runtime.getRuntime().availableProcessors();

		// Thread counts run from 1 to processors plus 2; with 4 processors that is 1 to 6, each a
		// separate step with its own ratio row.
		for (int numberOfThreads = 1; numberOfThreads < numberOfProcessors
				+ 3; numberOfThreads++) {

			final int numberOfThreadsFinal = numberOfThreads;

			addBenchmark(doStep("Generating " + NUMBER + " (" + numberOfThreads
					+ (numberOfThreads > 1 ? " threads" : " thread") + ")", NUMBER, true, benchmark,
					benchmarkStatus, new ActionListener() {

						// Shared countdown, reset to NUMBER on each run; every thread decrements
						// it under the class lock before generating, so exactly NUMBER Sudokus are
						// created whatever the thread count.
						private int toGenerated = 0;

						@Override
						public void actionPerformed(ActionEvent e) {
							toGenerated = NUMBER;
							ArrayList<Thread> threads = new ArrayList<Thread>();
							for (int i = 0; i < numberOfThreadsFinal; i++) {
								threads.add(new Thread(new Runnable() {

									@Override
									public void run() {
										while (true) {
											synchronized (SudokuBenchmark.class) {
												if (toGenerated > 0) {
													toGenerated--;
												} else {
													return;
												}
											}
											// Generation runs outside the lock so threads work in
											// parallel; the result is discarded.
											Sudoku.createNew();
										}
									}

								}, "Generating thread " + (i + 1) + " of " + numberOfThreadsFinal));
							}
							for (int i = 0; i < threads.size(); i++) {
								threads.get(i).start();
							}
							// Joining every thread keeps doStep's timing over all the work; an
							// interrupt is printed and the next thread is joined.
							for (int i = 0; i < threads.size(); i++) {
								Thread thread = threads.get(i);
								try {
									thread.join();
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
						}

					}), GENERATE_BENCHMARK, benchmark);
		}
	}

	private static ArrayList<Sudoku> loadToSolveSudoku(BenchmarkStatus benchmarkStatus) {
		// Load sudokus from file
		benchmarkStatus.statusChanged("Loading file...");
		List<String> ss = FileUtil.readLinesInFile(FILE_NAME);
		if (ss.size() != SOLVE_SUDOKU_COUNT) {
			System.err.println("lines.size() != SOLVE_SUDOKU_COUNT  " + ss.size());
		}
		benchmarkStatus.statusChanged("Parsing file...");
		ArrayList<Sudoku> toSolve = new ArrayList<Sudoku>();
		for (String s : ss) {
			Sudoku sudoku = new Sudoku();
			for (int i = 0; i < s.length(); i++) {
				// Characters map to cells in row-major order with 1-based indices, so index 10
				// becomes column 2, row 2; subtracting 48 turns a digit character into its value.
				int col = i % 9 + 1;
				int row = i / 9 + 1;
				int number = s.charAt(i) - 48;
				try {
					sudoku.setCell(col, row, number);
				} catch (SudokuException e) {
					throw new RuntimeException(e); // Should not happen
				}
			}
			toSolve.add(sudoku);
		}
		if (toSolve.size() != SOLVE_SUDOKU_COUNT) {
			System.err.println("toSolve.size() != SOLVE_SUDOKU_COUNT  " + ss.size());
		}
		return toSolve;
	}

	/**
	 * Solve Sudoku
	 */
	private static void solve(ArrayList<String[]> benchmark, BenchmarkStatus benchmarkStatus) {
		// Loading and parsing happen before doStep, so only the solving is timed.
		ArrayList<Sudoku> toSolve = loadToSolveSudoku(benchmarkStatus);

		// Solve all
		final Sudoku[] toSolveArray = toSolve.toArray(new Sudoku[toSolve.size()]);
		// millisecondOn is false, so times are shown in microseconds.
		addBenchmark(doStep("Solving " + toSolve.size(), toSolve.size(), false, benchmark, benchmarkStatus,
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						for (int i = 0; i < toSolveArray.length; i++) {
							SudokuResult sudokuResult = toSolveArray[i].solveBestVersion();
							// Every benchmark puzzle must have exactly one solution, otherwise the
							// exception leaves doBenchmark.
							if (sudokuResult.getSolutions().size() != 1) {
								throw new RuntimeException("sudokuResult.getSolutions().size() != 1");
							}
						}
					}
				}), SOLVE_BENCHMARK, benchmark);
	}

	/**
	 * Solve Sudoku
	 */
	private static void solveMultiThreaded(ArrayList<String[]> benchmark, BenchmarkStatus benchmarkStatus) {
		// Loaded once and shared by every thread count below.
		ArrayList<Sudoku> toSolve = loadToSolveSudoku(benchmarkStatus);

		int numberOfProcessors = Runtime.getRuntime().availableProcessors();

		final Sudoku[] toSolveArray = toSolve.toArray(new Sudoku[toSolve.size()]);

		for (int numberOfThreads = 1; numberOfThreads < numberOfProcessors
				+ 3; numberOfThreads++) {

			final int numberOfThreadsFinal = numberOfThreads;

			addBenchmark(doStep("Solving " + toSolve.size() + " (" + numberOfThreads
					+ (numberOfThreads > 1 ? " threads" : " thread") + ")", toSolve.size(), false, benchmark,
					benchmarkStatus, new ActionListener() {

						// solveIndex hands out the next puzzle under the class lock, so each
						// puzzle is solved once per thread count; totalDiff sums the time threads
						// spent getting and holding that lock.
						private int solveIndex = 0;
						private volatile long totalDiff = 0;

						@Override
						public void actionPerformed(ActionEvent e) {
							ArrayList<Thread> threads = new ArrayList<Thread>();
							for (int i = 0; i < numberOfThreadsFinal; i++) {
								threads.add(new Thread(new Runnable() {

									private long diff = 0;

									@Override
									public void run() {
										while (true) {
											// Only the locked index claim is timed, accumulating
											// per thread, and each thread's total is added to
											// totalDiff under the lock once it finds no puzzle
											// left.
											long nt = System.nanoTime();
											int solveIndex1;
											synchronized (SudokuBenchmark.class) {
												solveIndex1 = solveIndex++;
											}
											diff += (System.nanoTime() - nt);
											// An index at or past the end means every puzzle is
											// claimed; each finishing thread still bumps the
											// counter once more.
											if (solveIndex1 >= toSolveArray.length) {
												synchronized (SudokuBenchmark.class) {
													totalDiff += diff;
													return;
												}
											}

											SudokuResult sudokuResult = toSolveArray[solveIndex1].solveBestVersion();
											if (sudokuResult.getSolutions().size() != 1) {
												throw new RuntimeException("sudokuResult.getSolutions().size() != 1");
											}
										}
									}

								}, "Solve thread " + (i + 1) + " of " + numberOfThreadsFinal));
							}
							for (int i = 0; i < threads.size(); i++) {
								threads.get(i).start();
							}
							for (int i = 0; i < threads.size(); i++) {
								Thread thread = threads.get(i);
								try {
									thread.join();
								} catch (InterruptedException e1) {
									e1.printStackTrace();
								}
							}
							// The lock time is printed to the console and is not added to the
							// result rows.
							System.out.println(
									"totalDiff: " + DateUtil.nanoTimeDiffToString(totalDiff, true) + " (" + totalDiff + ") for " + numberOfThreadsFinal);
						}

					}), SOLVE_BENCHMARK, benchmark);
		}
	}

	/**
	 * Add benchmark
	 * 
	 * @param nanoTimePerSudoku - Nano time per unit, or -1 on cancel
	 * @param benchmarkTime     - Reference time
	 * @param benchmark         - Result
	 */
	private static void addBenchmark(long nanoTimePerSudoku, int benchmarkTime, ArrayList<String[]> benchmark) {
		// Three decimals, so 1050000 over 700000 prints 1.500.
		NumberFormat formatter = new DecimalFormat("##.000");

		benchmark.add(new String[] { "Benchmark", "(" + nanoTimePerSudoku + ")",
				formatter.format((double) benchmarkTime / nanoTimePerSudoku) });
	}

	/**
	 * Do one step
	 * 
	 * @param step           - Such as "Generate"
	 * @param number         - Number of unit
	 * @param millisecondOn  - If true, times in milliseconds
	 * @param result         - Result
	 * @param benchmarkState - Callback on status change
	 * @param actionListener - Function to execute for step
	 * @return Nano time per unit or -1 on cancel
	 */
	private static long doStep(String step, int number, boolean millisecondOn, ArrayList<String[]> result,
			BenchmarkStatus benchmarkState, ActionListener actionListener) {
		// Checked before timing, so a canceled step runs nothing and returns -1; doBenchmark then
		// sees the cancel after the step.
		if (benchmarkState.hasBeenCanceled()) {
			benchmarkState.statusChanged("Cancel in progress...");
			return -1;
		}
		benchmarkState.statusChanged(step + "...");
		long nt = System.nanoTime();
		actionListener.actionPerformed(null);
		long diff = (System.nanoTime() - nt);
		// Converts nanoseconds to microseconds, then to milliseconds when millisecondOn is set,
		// keeping the same variable.
		long diffInus = (diff / 1000);
		String metric;
		if (millisecondOn) {
			diffInus = diffInus / 1000;
			metric = "ms";
		} else {
			metric = "\u00b5s";
		}
		String diffInusString = diffInus + metric;
		// Beyond 10000 units a formatted duration is shown too, as for 25000ms.
		if (diffInus > 10000) {
			diffInusString = DateUtil.nanoTimeDiffToString(diff, true) + " (" + diffInusString + ")";
		}
		// With a single unit the per-unit value would equal the total, so the middle column is
		// left empty.
		if (number != 1) {
			// Integer division truncates, so 2509ms over 100 gives 25ms.
			long perGame = diffInus / number;
			String perGameString = perGame + metric;
			result.add(new String[] { step, " (" + diffInusString + ") ", perGameString });
		} else {
			result.add(new String[] { step, "", diffInusString });
		}
		// Always nanoseconds whatever millisecondOn is, truncated; 3.5 seconds over 100 units
		// gives 35000000.
		return diff / number; // Nano time per unit
	}

	/**
	 * Benchmark state interface
	 */
	public static interface BenchmarkStatus {
		/**
		 * Receives step labels, file loading messages and finally "Done".
		 */
		void statusChanged(String title);

		/**
		 * Polled only between steps, so a running step always finishes before a cancel takes
		 * effect.
		 */
		boolean hasBeenCanceled();
	}

}
