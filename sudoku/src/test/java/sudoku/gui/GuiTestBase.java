/*
 * Sets up each GUI test by pointing user.home at a new temporary folder, running the application
 * setup and recording into UNCAUGHT any exception that reaches the default handler on any thread.
 * Before each test the loaded settings are reset and a SudokuFrame is built on the event thread;
 * after each test every showing window is disposed and a recorded exception fails the test.
 * Helpers press buttons, tick boxes, pick choices and send focus and key events by calling the
 * controls' own listeners on the event thread, then flush so the test sees the outcome. Message
 * helpers poll the open windows for a JOptionPane, answer it and wait for it to close.
 */
package sudoku.gui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import arcommon.ApplicationUtil;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;

import sudoku.logic.Sudoku;

/**
 * Starts the game's window as SudokuFrame.main does, and drives it through the listeners its
 * controls have, on the event thread. Settings go to a temporary home folder.
 */
public abstract class GuiTestBase {
	/** A puzzle with exactly one solution, made with Sudoku.createNew. */
	static final String PUZZLE = "000130000054070003008006500003940060900000700005000008000000600300000200020067000";

	/** What a handler or worker threw; a test fails on it. */
	static final AtomicReference<Throwable> UNCAUGHT = new AtomicReference<>();

	/**
	 * Created once per JVM; the static block sets user.home to it before initGuiApplication runs,
	 * so anything that setup derives from user.home sees this folder.
	 */
	static final File HOME;
	static {
		try {
			// A static initializer cannot throw a checked exception, so a failure to create the
			// folder is rethrown unchecked and the class fails to load.
			HOME = Files.createTempDirectory("sudoku-home").toFile();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Must come before initGuiApplication on the next line, so the setup already sees the
		// temporary home.
		System.setProperty("user.home", HOME.getPath());
		ApplicationUtil.initGuiApplication("Sudoku", "1.0.4", 443, SudokuSettings.class);
		// Replaces the JVM-wide default handler, so exceptions from event handlers and worker
		// threads are printed and kept; set overwrites, so only the latest is kept until
		// closeWindows reads it.
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
			throwable.printStackTrace();
			UNCAUGHT.set(throwable);
		});
	}


	/**
	 * Reassigned by openWindow for each test; panel and grid are the first visible SudokuPanel in
	 * the frame and the first visible SudokuComponent in that panel, in depth-first order.
	 */
	protected SudokuFrame frame;
	protected SudokuPanel panel;
	protected SudokuComponent grid;

	@Before
	public void startWindow() throws Exception {
		// These fields are reset before openWindow so each test starts in automatic mark mode,
		// without solve mode, advanced controls or a start or current puzzle, whatever an earlier
		// test left in the temporary home.
		SudokuSettings settings = SudokuSettings.load();
		settings.possibleMode = SudokuComponent.AUTOMATIC;
		settings.solveActive = false;
		settings.showAdvancedFunctions = false;
		settings.startSudoku = null;
		settings.currentSudoku = null;
		openWindow();
	}

	protected void openWindow() throws Exception {
		// If find returns null here, panel or grid stays null and the helpers that use them throw
		// NullPointerException.
		frame = onEdt(() -> new SudokuFrame());
		panel = find(frame, SudokuPanel.class, null);
		grid = find(panel, SudokuComponent.class, null);
	}

	@After
	public void closeWindows() throws Exception {
		// Disposal must run on the event thread, so it is queued; flush then waits until every
		// queued dispose has run, and windows that are already hidden are left alone.
		for (Window window : Window.getWindows())
			if (window.isShowing())
				EventQueue.invokeLater(window::dispose);
		flush();
		// getAndSet clears the record so one failure does not also fail the next test; the check
		// comes after disposal, so a failing test still leaves no window open.
		Throwable throwable = UNCAUGHT.getAndSet(null);
		if (throwable != null)
			throw new AssertionError("Uncaught in " + getClass().getSimpleName(), throwable);
	}

	/**
	 * Blocks until the callable has run on the event thread and returns its result; an Exception
	 * it throws is carried back and rethrown on the caller's thread. It must not be called from
	 * the event thread itself, where invokeAndWait throws.
	 */
	static <T> T onEdt(Callable<T> callable) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		EventQueue.invokeAndWait(() -> {
			try {
				result.set(callable.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** Waits until the event thread has handled what was queued before. */
	static void flush() throws Exception {
		// The event queue is first in, first out, so once this empty task has run, every event
		// queued before it has been handled.
		onEdt(() -> null);
	}

	/**
	 * Polls the condition on the calling thread every 50 ms and fails with a message naming what
	 * once the deadline has passed; for example, millis 10000 allows about 200 polls.
	 */
	static void waitFor(String what, long millis, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** The first component of the class (and, for buttons and check boxes, the label) that is visible. */
	static <T extends Component> T find(Container container, Class<T> type, String label) {
		// Depth-first and pre-order: a component is tested before its children, and an invisible
		// container is still searched. Only Button and Checkbox have labels, so a non-null label
		// never matches any other type.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component) && component.isVisible() && (label == null || label.equals(labelOf(component))))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type, label);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Returns null for other types, which find treats as matching only when no label is asked for.
	 */
	private static String labelOf(Component component) {
		if (component instanceof Button)
			return ((Button) component).getLabel();
		if (component instanceof Checkbox)
			return ((Checkbox) component).getLabel();
		return null;
	}

	/** Presses the button; a handler that opens a modal dialog goes on running. */
	void click(String label) throws Exception {
		click(frame, label);
	}

	/**
	 * The listeners get an ACTION_PERFORMED event whose command is the label, so the button's
	 * enabled state is not checked here. invokeLater lets the test thread go on while a modal
	 * dialog opened by the handler blocks it, and flush still returns because that dialog keeps
	 * handling the queue.
	 */
	static void click(Container container, String label) throws Exception {
		Button button = find(container, Button.class, label);
		// A missing or hidden button fails here with its label instead of a NullPointerException
		// on the event thread.
		assertNotNull("Button " + label, button);
		EventQueue.invokeLater(() -> {
			for (ActionListener listener : button.getActionListeners())
				listener.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, label));
		});
		flush();
	}

	void tick(String label, boolean state) throws Exception {
		Checkbox checkbox = find(frame, Checkbox.class, label);
		assertNotNull("Check box " + label, checkbox);
		EventQueue.invokeLater(() -> {
			// AWT setState fires no ItemEvent, so the listeners are called by hand with SELECTED
			// or DESELECTED to match the new state.
			checkbox.setState(state);
			for (ItemListener listener : checkbox.getItemListeners())
				listener.itemStateChanged(new ItemEvent(checkbox, ItemEvent.ITEM_STATE_CHANGED, label, state ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
		});
		flush();
	}

	/** Picks an item of the choice as a user does. */
	void choose(Choice choice, int index) throws Exception {
		EventQueue.invokeLater(() -> {
			// As with Checkbox.setState, select fires no event, so the listeners are told of the
			// item at index as selected.
			choice.select(index);
			for (ItemListener listener : choice.getItemListeners())
				listener.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getItem(index), ItemEvent.SELECTED));
		});
		flush();
	}

	SudokuCell cell(int column, int row) {
		// Cells are the grid's children in row-major order, counting from 1: column 3, row 2 gives
		// index (2-1)*9+3-1 = 11.
		return (SudokuCell) grid.getComponent((row - 1) * 9 + column - 1);
	}

	/** Gives the value part (or, with possiblePart, the mark strip) of the cell the focus. */
	void focus(int column, int row, boolean possiblePart) throws Exception {
		// Child 0 of a cell is the mark strip and child 1 the value part; only the listeners are
		// told, and real keyboard focus does not move.
		Component part = cell(column, row).getComponent(possiblePart ? 0 : 1);
		onEdt(() -> {
			for (FocusListener listener : part.getFocusListeners())
				listener.focusGained(new FocusEvent(part, FocusEvent.FOCUS_GAINED));
			return null;
		});
	}

	/** Presses a key in the value part (or the mark strip) of the cell. */
	void key(int column, int row, boolean possiblePart, int keyCode, char keyChar) throws Exception {
		Component part = cell(column, row).getComponent(possiblePart ? 0 : 1);
		// Only KEY_PRESSED is sent, with no modifiers; no typed or released event follows.
		KeyEvent event = new KeyEvent(part, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode, keyChar);
		EventQueue.invokeLater(() -> {
			for (KeyListener listener : part.getKeyListeners())
				listener.keyPressed(event);
		});
		flush();
	}

	/** Waits for the next message and returns it, still open. */
	static JOptionPane message() throws Exception {
		AtomicReference<JOptionPane> pane = new AtomicReference<>();
		// The windows are polled from the test thread for up to two minutes, and the first showing
		// JDialog that holds a JOptionPane is taken.
		waitFor("a message", 120000, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane found = find((JDialog) window, JOptionPane.class, null);
					if (found != null) {
						pane.set(found);
						return true;
					}
				}
			return false;
		});
		return pane.get();
	}

	/** Answers the message with the option (null: OK) and returns its text. */
	static String close(JOptionPane pane, Object option) throws Exception {
		onEdt(() -> {
			// Setting the value is how a JOptionPane dialog learns of an answer and closes; null
			// becomes OK_OPTION boxed as an Integer.
			pane.setValue(option == null ? Integer.valueOf(JOptionPane.OK_OPTION) : option);
			return null;
		});
		waitFor("the message to close", 10000, () -> !pane.isShowing());
		// The flush lets the code that runs after the dialog returns finish before the text is
		// handed back; String.valueOf turns a null message into "null".
		flush();
		return String.valueOf(pane.getMessage());
	}

	static String answer() throws Exception {
		return close(message(), null);
	}

	/**
	 * Checks every window the JVM knows, so a subclass of type counts as well.
	 */
	static boolean showing(Class<? extends Window> type) {
		for (Window window : Window.getWindows())
			if (type.isInstance(window) && window.isShowing())
				return true;
		return false;
	}

	/**
	 * Reads 81 characters in row-major order: character i goes to column i%9+1, row i/9+1, and '0'
	 * leaves a cell empty. For example, index 10 is column 2, row 2. A shorter string throws
	 * StringIndexOutOfBoundsException.
	 */
	static Sudoku sudoku(String digits) throws Exception {
		Sudoku sudoku = new Sudoku();
		for (int i = 0; i < 81; i++)
			sudoku.setCell(i % 9 + 1, i / 9 + 1, digits.charAt(i) - '0');
		return sudoku;
	}

	/** Loads the puzzle as the frame does with a loaded file. */
	void load(String digits) throws Exception {
		// The grid is built on the test thread; only loadSudoku, given the same object twice, runs
		// on the event thread.
		Sudoku sudoku = sudoku(digits);
		onEdt(() -> {
			panel.loadSudoku(sudoku, sudoku);
			return null;
		});
	}

	Sudoku solution(String digits) throws Exception {
		// Takes the first solution from solveBestVersion, which for a puzzle with one solution is
		// that solution.
		return sudoku(digits).solveBestVersion().getSolutions().get(0);
	}

	static Object field(Object object, String name) throws Exception {
		// Walks from the runtime class up through its superclasses, so a field in the most derived
		// class wins. A name that no class declares ends the walk with a NullPointerException once
		// getSuperclass returns null.
		for (Class<?> type = object.getClass();; type = type.getSuperclass())
			for (Field field : type.getDeclaredFields())
				if (field.getName().equals(name)) {
					field.setAccessible(true);
					return field.get(object);
				}
	}
}
