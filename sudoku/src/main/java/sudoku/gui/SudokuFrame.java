/*
 * Builds the main Sudoku window: a bottom button bar for loading and saving (plus two export
 * actions in development mode) and a SudokuFrameComponent in the centre that holds the game.
 * Options and puzzles live in SudokuSettings; the constructor reads them to restore the last
 * session and dispose writes them back. The file name used by load and save is kept in those
 * settings, and the window title follows it.
 */
package sudoku.gui;

import abtupdatechecker.AbtUpdateChecker;

import arcommon.ApplicationUtil;
import arcommon.FileUtil;
import arcommon.ui.other.GUIUtil;
import arcommon.ui.window.AbstractSettingsJFrame;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import sudoku.generator.SudokuGeneratorUtil;
import sudoku.logic.Sudoku;
import sudoku.logic.SudokuException;
import sudoku.logic.SudokuVersion;

/**
 * This class implements a frame for the Sudoku game.
 */
public class SudokuFrame extends AbstractSettingsJFrame implements WindowListener {

  private SudokuFrameComponent sudokuFrameJComponent;
  private static final long serialVersionUID = 9199058878980055128L;

  /**
   * Application setup runs first because the settings class is registered there; the frame and the
   * update check are then created on the Swing event thread.
   */
  public static void main(String[] args) {
    ApplicationUtil.initGuiApplication("Sudoku", SudokuVersion.VERSION, SudokuVersion.BUILD, SudokuSettings.class);
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        new SudokuFrame();
        AbtUpdateChecker.checkForUpdatesInGUIApplicationInTheBackground();
      }
    });
  }
  
  public SudokuFrame() {
    super();

    addWindowListener(this);
    setIconImage(new ImageIcon("Images" + File.separatorChar +
                               "Sudoku.gif").getImage());
    setLayout(new BorderLayout());

    Panel panel = new Panel();
    add(panel, BorderLayout.SOUTH);
    panel.setBackground(Color.white);
    GUIUtil.makePanelChangeSizeOnTooManyComponents(panel);

    Button button = new Button("Load...");
    panel.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        load(true);
      }
    });

    button = new Button("Save...");
    panel.add(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
      }
    });

    if(ApplicationUtil.DEVELOPMENT_MODE) {
      button = new Button("To combinator format...");
      panel.add(button);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          toCombinatorFormat();
        }
      });
    }

    if(ApplicationUtil.DEVELOPMENT_MODE) {
      button = new Button("To scratch format...");
      panel.add(button);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          toScratchFormat();
        }
      });
    }

    // The anonymous subclass fills in the abstract setTitle by forwarding to this frame, so a
    // title set by the game component shows as "Sudoku - ..." on the window.
    sudokuFrameJComponent = new SudokuFrameComponent() {
      private static final long serialVersionUID = 2913750434805128519L;
      public void setTitle(String title) {
        SudokuFrame.this.setTitle(title);
      }
    };
    add(sudokuFrameJComponent, BorderLayout.CENTER);

    GUIUtil.packAndCenterOnScreen(this);
    setVisible(true);
    
    // Fields are written through one load() call and read through another throughout this class,
    // so the code expects load() to return one shared settings object.
    sudokuFrameJComponent.setPossibleMode(SudokuSettings.load().possibleMode);
    sudokuFrameJComponent.setSolveActive(SudokuSettings.load().solveActive);
    sudokuFrameJComponent.setShowAdvancedFunctions(SudokuSettings.load().showAdvancedFunctions);
    // A stored puzzle string that fails to parse only shows an error and stays null, and the frame
    // still opens. The current puzzle is loaded only if it parsed, paired with whatever start
    // puzzle parsed, possibly null.
    Sudoku startSudo = null;
    if(SudokuSettings.load().startSudoku != null) {
      try {
        startSudo = new Sudoku(SudokuSettings.load().startSudoku);
      } catch(SudokuException e) {
        sudokuFrameJComponent.showMessage("Error at load of settings: " + e.getMessage(), true);
      }
    }
    Sudoku currentSudo = null;
    if(SudokuSettings.load().currentSudoku != null) {
      try {
        currentSudo = new Sudoku(SudokuSettings.load().currentSudoku);
      } catch(SudokuException e) {
        sudokuFrameJComponent.showMessage("Error at load of settings: " + e.getMessage(), true);
      }
    }
    if(currentSudo != null) {
      sudokuFrameJComponent.loadSudoku(currentSudo, startSudo);
    }
  } // SudokuFrame()

  /**
   * With doFileChooser true, the user picks a file, and a cancel (null) changes nothing. With
   * false, the name already in the settings is reused. A loaded file becomes both the start and
   * the current puzzle.
   */
  private void load(boolean doFileChooser) {
    if(doFileChooser) {
      String fileName = GUIUtil.selectAFile(SudokuSettings.load().fileName, true, "Load", "Load");
      if(fileName == null) {
        return;
      }
      SudokuSettings.load().fileName = fileName;
    }
    
    Sudoku sudoku = SudokuGeneratorUtil.load(SudokuSettings.load().fileName);
    if(sudoku == null) {
      sudokuFrameJComponent.showMessage("Load failed", true);
      return;
    }
    sudokuFrameJComponent.loadSudoku(sudoku, sudoku);
    setTitle(SudokuSettings.load().fileName);
  } // load

  /**
   * Returns true only when a file was chosen and written. The name is stored before writing, so a
   * failed save still changes it, while the title changes only on success. Any exception from the
   * write becomes an error message.
   */
  private boolean save() {
    String fileName = GUIUtil.selectAFile(SudokuSettings.load().fileName, false, "Save", "Save");
    if(fileName == null) {
      return false;
    }
    SudokuSettings.load().fileName = fileName;

    try {
      SudokuGeneratorUtil.save(sudokuFrameJComponent.getSudoku(), SudokuSettings.load().fileName);
      setTitle(SudokuSettings.load().fileName);
      return true;
    } catch(Exception e) {
      sudokuFrameJComponent.showMessage("Save failed\n(" + e.getMessage() + ")", true);
      return false;
    }
  } // save

  /**
   * Prints each filled cell to standard output, row by row. For example, a 7 in row 2, column 5
   * prints "R2C5=7". The cell accessors take the column first, then the row.
   */
  private void toCombinatorFormat() {
    Sudoku sudoku = sudokuFrameJComponent.getSudoku();
    for(int r = 1; r <= 9; r++) {
      for(int c = 1; c <= 9; c++) {
        if(!sudoku.isCellEmpty(c, r)) {
          System.out.println("R" + r + "C" + c + "=" + sudoku.getCell(c, r));
        }
      }
    }
  }
  /**
   * Writes all 81 cell values, row by row, one per line with no trailing newline, to a fixed file
   * path.
   */
  private void toScratchFormat() {
    String fileChar = "";
    Sudoku sudoku = sudokuFrameJComponent.getSudoku();
    for(int r = 1; r <= 9; r++) {
      for(int c = 1; c <= 9; c++) {
        if(fileChar.length() > 0) {
          fileChar += "\n";
        }
        fileChar += sudoku.getCell(c, r);
      }
    }
    FileUtil.writeFile("/home/sampleuser/Mit/Firefox download/Sudoku.txt", fileChar);
  }



  /**
   * A null or empty title gives plain "Sudoku"; otherwise "a.sud" becomes "Sudoku - a.sud".
   */
  public void setTitle(String sTitle) {
    if(sTitle == null || sTitle.length() == 0) {
      super.setTitle("Sudoku");
    } else {
      super.setTitle("Sudoku - " + sTitle);
    }
  }
  
  public void windowOpened(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  /**
   * After closing the window, copies the component's options and puzzles into the settings as load
   * strings and saves them for the next start. A null start or current puzzle leaves the
   * previously stored string in place.
   */
  public void dispose() {
    super.dispose();

    SudokuSettings.load().possibleMode = sudokuFrameJComponent.getPossibleMode();
    SudokuSettings.load().solveActive = sudokuFrameJComponent.getSolveActive();
    SudokuSettings.load().showAdvancedFunctions = sudokuFrameJComponent.getShowAdvancedFunctions();
    if(sudokuFrameJComponent.getSolveModeStartSudoku() != null) {
      SudokuSettings.load().startSudoku = sudokuFrameJComponent.getSolveModeStartSudoku().toLoadString();
    }
    if(sudokuFrameJComponent.getSudoku() != null) {
      SudokuSettings.load().currentSudoku = sudokuFrameJComponent.getSudoku().toLoadString();
    }
    SudokuSettings.save();
  }

  /**
   * dispose must run before System.exit, because dispose is what saves the settings.
   */
  public void windowClosing(WindowEvent e) {
    dispose();
    System.exit(0);
  }

} // class SudokuFrame
