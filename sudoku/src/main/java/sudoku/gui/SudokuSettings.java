package sudoku.gui;

import arcommon.persistens.AbstractSettingWithFrameDialogAndTableSettings;
import arcommon.persistens.SettingsUtil;

/**
 * This class is used to make the setting object for the Sudoku GUI.
 */
public class SudokuSettings extends AbstractSettingWithFrameDialogAndTableSettings {
  /**
   * Returns the settings object.
   * 
   * @return	the settings object.
   */
  public static SudokuSettings load() {
    // Callers change fields on the returned object and then call save(). This only persists the
    // changes if each call returns the same instance.
    return (SudokuSettings) SettingsUtil.load();
  }
  /**
   * Saves the settings. 
   */
  public static void save() {
    SettingsUtil.saveUsingTempFileIfChanged();
  }

  private static final long serialVersionUID = 7462110071513373615L;

  public String fileName;
  
  /** The mode for the calculation of possible. */
  public int possibleMode = 3;
  
  /** Determine if the Sudoku should be solved. */
  public boolean solveActive;
  
  /** Determine if advanced functions should be shown. */
  public boolean showAdvancedFunctions;
  
  /** The given Sudoku. */
  public String startSudoku;
  
  /** The current Sudoku. */
  public String currentSudoku;
} // class SudokuSettings
