/*
 * Draws one square of the board as a panel that stacks a thin strip of pencil-mark candidate
 * digits above a large content area, and turns key presses on either part into edits through the
 * owning SudokuComponent. The cell keeps its own copies of text, colours and the nine candidate
 * flags, which arrive through the setters; most setters repaint only when the value really
 * changes. The key handlers do not change those fields: they call setPossible, setPossibleFull or
 * setCell on the component instead. A rule violation from setCell is shown by tinting the
 * offending row, column or square pink while the message is reported.
 */
package sudoku.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import sudoku.logic.Sudoku;
import sudoku.logic.SudokuException;
import sudoku.logic.SudokuPosition;

public class SudokuCell extends Panel {
	/**
	 * Border thickness used both for the focus frames and for the text insets.
	 */
	private static final int FRAME_WIDTH = 3;
	
	/**
	 * Cell whose content or candidate strip most recently gained focus; it is shared by all cells
	 * and kept when focus leaves.
	 */
	private static SudokuCell lastInFocus;
	
	public static SudokuCell getLastInFocus() {
		return lastInFocus;
	}
	
	private static Font times10Font = Font.decode("Times-10");
	private static Font times45Font = Font.decode("Times-45");
	
	private SudokuComponent sudokuComponent;
	
	private int column;
	private int row;
	
	/**
	 * Text drawn in the big area; an empty string means an empty cell, and a one-character text
	 * counts as filled for the A key.
	 */
	private String contentText;
	private Color contentColor;
	
	//Possible
	
	private boolean possibleFocusable;
	/**
	 * Candidate flags, index 0 standing for value 1 through index 8 for value 9.
	 */
	private boolean[] possibleValues;
	
	private Color possibleColor;
	/**
	 * Normal fill colour, overridden while masterBackgroundColor is non-null.
	 */
	private Color backgroundColor;	
	
	// Master color
	private Color masterBackgroundColor;
	
	private PossibleComponent possibleComponent;
	
	private ContentComponent contentComponent;
	
	public SudokuCell(SudokuComponent sudokuComponent, final int column, final int row) {
		super();
		
		this.sudokuComponent = sudokuComponent;
		this.column = column;
		this.row = row;
		
		possibleValues = new boolean[9];
		
		setLayout(new BorderLayout());
		
		possibleComponent = new PossibleComponent();
		add(possibleComponent, BorderLayout.NORTH);
		KeyAdapter possibleKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// The character's index in Sudoku.ALLOWED_VALUES, plus one, is the candidate value
				// toggled, so its position in that string picks the value.
				int pos = Sudoku.ALLOWED_VALUES.indexOf(e.getKeyChar());
				if(pos != -1) {
					// Asks the component to flip the flag to the opposite of what this cell
					// currently shows.
					SudokuCell.this.sudokuComponent.setPossible(SudokuCell.this.column, SudokuCell.this.row, pos + 1, !SudokuCell.this.possibleValues[pos]);
					repaint();
				} else {
					// Backspace, Delete and Space clear all candidates; Insert sets all nine.
					if(e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_SPACE) {
						SudokuCell.this.sudokuComponent.setPossibleFull(SudokuCell.this.column, SudokuCell.this.row, false);
					}
					if(e.getKeyCode() == KeyEvent.VK_INSERT) {
						SudokuCell.this.sudokuComponent.setPossibleFull(SudokuCell.this.column, SudokuCell.this.row, true);
					}
				}
				// Runs for every key, so the A shortcut works from either part.
				generalKeyPressed(e);
			}
		};
		possibleComponent.addKeyListener(possibleKeyListener);
		
		contentComponent = new ContentComponent();
		add(contentComponent, BorderLayout.CENTER);
		KeyAdapter contentKeyListener = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(Sudoku.ALLOWED_VALUES.indexOf(e.getKeyChar()) != -1) {
					// Digits go through save, which parses them and writes the value to the board.
					save("" + e.getKeyChar());
				} else if(e.getKeyChar() == '0' || e.getKeyCode() == KeyEvent.VK_BACK_SPACE || e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_SPACE) {
					// Zero, Backspace, Delete and Space empty the cell by saving value 0.
					save("");
				}
				generalKeyPressed(e);
			}
		};
		contentComponent.addKeyListener(contentKeyListener);
	}
	
	/**
	 * Handles the A key while the candidate strip is shown: a filled cell drops its candidates,
	 * and any other cell with exactly one candidate gets that value written before its candidates
	 * are dropped. For example, with only index 6 marked, count is 1 and number is 7, so save("7")
	 * runs; two or more marks do nothing.
	 */
	private void generalKeyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_A && possibleComponent.isVisible()) {
			if(contentText.length() == 1) {
				sudokuComponent.setPossibleFull(column, row, false);
				sudokuComponent.updatePossibleColor();
			} else {
				int count = 0;
				int number = 0;
				for (int i = 0; i < possibleValues.length; i++) {
					if(possibleValues[i]) {
						count++;
						number = i + 1;
					}
				}
				if(count == 1) {
					if(save("" + number)) {
						// Candidates are cleared only when the write succeeded.
						sudokuComponent.setPossibleFull(column, row, false);
						sudokuComponent.updatePossibleColor();
					}
				}
			}
		}
	}
	
	/**
	 * Writes a value through setCell and returns true on success. On a SudokuException it tints
	 * the offending area pink and this cell red, shows the message, then resets every master
	 * colour to null and gives focus back so the user can retry.
	 */
	private boolean save(String valueString) {
		int value;
		
		// Empty text means clearing, sent as 0.
		if(valueString.equals("")) {
			value = 0;
		} else {
			try {
				value = Integer.parseInt(valueString);
			}
			catch (NumberFormatException err) {
				sudokuComponent.showMessage(err.getMessage(), true);
				requestFocus();
				return false;
			}
		}
		try {
			sudokuComponent.setCell(column, row, value);
			return true;
		} catch (SudokuException err) {
			// For a square, the exception's column and row are one less than the square's first
			// cell: column 3 and row 0 tint columns 4 to 6 of rows 1 to 3.
			if(err.getIsSquare()) {
				for (int x = 1; x <= 3; x++) {
					for (int y = 1; y <= 3; y++) {
						sudokuComponent.setMasterCellBackgroundColor(err.getColumn() + x, err.getRow() + y, Color.pink);
					}
				}
			} else {
				// -1 marks no clash in that direction; a column and a row can both be tinted.
				if(err.getColumn() != -1) {
					for (int x = 1; x <= 9; x++) {
						sudokuComponent.setMasterCellBackgroundColor(err.getColumn(), x, Color.pink);
					}
				}
				if(err.getRow() != -1) {
					for (int y = 1; y <= 9; y++) {
						// Here y runs over the columns, so the whole of row err.getRow() is
						// tinted.
						sudokuComponent.setMasterCellBackgroundColor(y, err.getRow(), Color.pink);
					}
				}
			}
			
			setMasterBackgroundColor(Color.red);
			sudokuComponent.showMessage(err.getMessage(), true);
			
			// Once showMessage has returned, the tint is cleared over the whole board, coordinates
			// 1 to 9 each way.
			for (int x = 1; x <= 9; x++) {
				for (int y = 1; y <= 9; y++) {
					sudokuComponent.setMasterCellBackgroundColor(x, y, null);
				}
			}
			
			requestFocus();
			return false;
		}
	}
	
	/**
	 * Skips the repaint when the text is unchanged; the first call always stores, since
	 * contentText starts null.
	 */
	public void setContent(String content) {
		if(contentText != null && contentText.equals(content)) {
			return;
		}
		contentText = content;
		
		repaint();
	}
	
	public void setForegroundColor(Color color) {
		contentColor = color;
		
		repaint();
	}
	
	/**
	 * Does not repaint, so the new colour shows on the next repaint.
	 */
	public void setBackgroundColor(Color color) {
		backgroundColor = color;
	}
	
	public void setMasterBackgroundColor(Color color) {
		if(masterBackgroundColor != null && masterBackgroundColor.equals(color)) {
			return;
		}
		masterBackgroundColor = color;
		
		repaint();
	}
	
	public void setPossibleColor(Color color) {
		if(possibleColor != null && possibleColor.equals(color)) {
			return;
		}
		
		possibleColor = color;
		
		repaint();
	}
	
	public void setPossibleVisible(boolean possibleVisible) {
		possibleComponent.setVisible(possibleVisible);
	}
	
	/**
	 * Controls whether the candidate strip can take focus by click or traversal; keys typed there
	 * edit candidates.
	 */
	public void setPossibleEditable(boolean possibleFocusable) {
		this.possibleFocusable = possibleFocusable;
	}
	
	/**
	 * possibleValue runs 1 to 9; repaints only on an actual change.
	 */
	public void setPossible(int possibleValue, boolean possiblePossible) {
		if(possibleValues[possibleValue-1] == possiblePossible) {
			return;
		}
		
		possibleValues[possibleValue-1] = possiblePossible;
		
		repaint();
	}
	
	/**
	 * Copies up to nine flags into a fresh array, so later changes to the caller's array do not
	 * reach the cell; a shorter input leaves the rest false and a longer one throws. Nothing
	 * happens when every flag matches.
	 */
	public void setPossibleArray(boolean[] possibleValues) {
		boolean[] a = new boolean[9];
		for (int i = 0; i < possibleValues.length; i++) {
			a[i] = possibleValues[i];
		}
		
		boolean modified = false;
		for (int i = 0; i < this.possibleValues.length; i++) {
			if(this.possibleValues[i] != a[i]) {
				modified = true;
				break;
			}
		}
		
		if(!modified) {
			return;
		}
		
		this.possibleValues = a;
		
		repaint();
	}
	
	/**
	 * Returns the cell's own array, so writing to it changes the cell without a repaint.
	 */
	public boolean[] getPossibleArray() {
		return possibleValues;
	}
	
	/**
	 * Listeners go on both parts because they, not the panel, hold keyboard focus.
	 */
	public void addKeyListener(KeyListener l) {
		contentComponent.addKeyListener(l);
		possibleComponent.addKeyListener(l);
	}
	
	/**
	 * Focus always lands on the content part; the strip is reached only by clicking it or by
	 * traversal.
	 */
	public void requestFocus() {
		contentComponent.requestFocus();
	}
	
	public boolean hasFocus() {
		return contentComponent.hasFocus || possibleComponent.hasFocus;
	}
	
	public int getColumn() {
		return column;
	}
	
	public int getRow() {
		return row;
	}
	
	public Dimension getPreferredSize() {
		return new Dimension(70, 50);
	}
	
	
	/**
	 * Thin strip at the top showing marked candidates in nine slots; it takes focus only while
	 * candidates are editable.
	 */
	private class PossibleComponent extends Component {
		private boolean hasFocus;
		
		public PossibleComponent() {
			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					lastInFocus = SudokuCell.this;
					hasFocus = true;
					SudokuCell.this.repaint();
				}
				public void focusLost(FocusEvent e) {
					hasFocus = false;
					SudokuCell.this.repaint();
				}
			});
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					requestFocus();
				}
			});
		}
		
		/**
		 * Ignores focus requests while candidates are not editable.
		 */
		public void requestFocus() {
			if(!isFocusTraversable()) {
				return;
			}
			super.requestFocus();
		}
		
		public boolean isFocusTraversable() {
			return possibleFocusable;
		}
		
		public Dimension getPreferredSize() {
			return new Dimension(70, 12);
		}
		
		/**
		 * Draws left, right and top border lines; the content part below draws the bottom.
		 */
		public void paint(Graphics g) {
			if(masterBackgroundColor != null) {
				g.setColor(masterBackgroundColor);
			} else {
				g.setColor(backgroundColor);
			}
			g.fillRect(0, 0, getSize().width, getSize().height);
			
			g.setColor(Color.black);
			
			g.drawLine(0, 0, 0, getSize().height - 1);
			g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 1);
			g.drawLine(0, 0, getSize().width - 1, 0);
			
			if(hasFocus) {
				g.setColor(Color.black);
				
				// With FRAME_WIDTH 3 this loop draws one focus rectangle, inset by 1.
				for (int i = 1; i < FRAME_WIDTH-1; i++) {
					g.drawRect(i, i, getSize().width-i*2-1, getSize().height-i*2);
				}
			}
			
			g.setColor(possibleColor);
			
			g.setFont(times10Font);
			
			// Each digit i gets slot i-1 of nine equal slots across the inner width, offset by
			// half a slot; the two FRAME_WIDTH terms cancel. At width 70 the inner width is 64, so
			// digit 1 starts at x 3 and digit 9 at 56 + 3 = 59; at height 12 the baseline is 10.
			int width = getSize().width - FRAME_WIDTH *2;
			int startY = getSize().height - FRAME_WIDTH;
			for (int i = 1; i <= 9; i++) {
				if(possibleValues[i - 1]) {
					g.drawString("" + i, (width * (i-1) / 9 + width/9/2 - FRAME_WIDTH*2/2 + FRAME_WIDTH), startY + 1);
				}
			}
			
		}
		
		private static final long serialVersionUID = -3306652514449270636L;
	}
	
	/**
	 * Main area holding the cell's value in a large font; it is always focusable and is where the
	 * cell's focus goes.
	 */
	private class ContentComponent extends Component {
		private boolean hasFocus;
		
		public ContentComponent() {
			addFocusListener(new FocusListener() {
				public void focusGained(FocusEvent e) {
					lastInFocus = SudokuCell.this;
					hasFocus = true;
					SudokuCell.this.repaint();
				}
				public void focusLost(FocusEvent e) {
					hasFocus = false;
					SudokuCell.this.repaint();
				}
			});
			addMouseListener(new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					SudokuCell.this.requestFocus();
				}
			});
		}
		
		public boolean isFocusTraversable() {
			return true;
		}
		
		/**
		 * With the strip shown it draws left, right and bottom lines so the two parts share one
		 * frame; otherwise it draws a single full rectangle at inset 0.
		 */
		public void paint(Graphics g) {
			if(masterBackgroundColor != null) {
				g.setColor(masterBackgroundColor);
			} else {
				g.setColor(backgroundColor);
			}
			g.fillRect(0, 0, getSize().width, getSize().height);
			
			g.setColor(Color.black);
			
			if(possibleComponent.isVisible()) {
				g.drawLine(0, 0, 0, getSize().height - 1);
				g.drawLine(getSize().width - 1, 0, getSize().width - 1, getSize().height - 1);
				g.drawLine(0, getSize().height - 1, getSize().width - 1, getSize().height - 1);
			} else {
				for (int i = 0; i < FRAME_WIDTH - 2; i++) {
					g.drawRect(i, i, getSize().width-i*2-1, getSize().height-i*2-1);
				}
			}
			
			if(hasFocus) {
				g.setColor(Color.black);
				
				// yAdd -1 lifts the top of each focus rectangle by one pixel while keeping its
				// bottom, so the frame meets the strip above.
				int yAdd = 0;
				if(possibleComponent.isVisible()) {
					yAdd = -1;
				}
				
				// Two rectangles, at insets 1 and 2, form a thick focus frame.
				for (int i = 1; i < FRAME_WIDTH; i++) {
					g.drawRect(i, i + yAdd, getSize().width-i*2-1, getSize().height-i*2-yAdd-1);
				}
			}
			
			if(!contentText.equals("")) {
				g.setColor(contentColor);
				
				g.setFont(times45Font);
				
				// Fixed glyph box used to centre the text; x is half the width minus 12.
				int width = 25;
				int height = 56;
				
				// The baseline works out as y - (y - 38) / 2, with y = height - 6. With the strip
				// shown at preferred size the content is 38 high, so y is 32 and the baseline is
				// 32 + 3 = 35.
				int y = getSize().height - FRAME_WIDTH - FRAME_WIDTH;
				g.drawString(contentText, getSize().width/2-width/2, y - (y - height + 18)/2);
			}
		}
		
		private static final long serialVersionUID = -3632983399419752995L;
	}
	
	public String toString() {
		return SudokuPosition.SudokuPositionToString(column, row) + ": " + contentText;
	}
	
	private static final long serialVersionUID = 1888085627555632460L;
}
