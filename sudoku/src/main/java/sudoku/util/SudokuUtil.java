/*
 * Wraps two shared helpers and estimates how many sudoku grids exist. The estimate multiplies,
 * cell by cell, an upper bound on how many digits that cell could still take.
 */
package sudoku.util;

import arcommon.DateUtil;
import arcommon.MathUtil;

public class SudokuUtil {

    public static String nanoTimeDiffToString(long nanoEnd, boolean useDayName) {
        return DateUtil.nanoTimeDiffToString(nanoEnd, useDayName);
    }

    public static int randomNumber(int maxRndPlus1) {
        return MathUtil.randomNumber(maxRndPlus1);
    }

    public static String calculateNumberOfPossibleSudokus(boolean debug) {
        double totalPossible = 1;
        String debugString = "";
        LargeNumber totalPossibleLargeNumber = new LargeNumber(1);
        /*
            Each cell's count is the smallest number of places still free
            in its row, its column and its block.
         */
        for (int row = 1; row <= 9; row++) {
            if(row>1) {
                debugString += "*\n";
            }
            for (int column = 1; column <= 9; column++) {
                if(column>1){
                    debugString+="*";
                }
                int rows = 9 - row + 1;
                int columns = 9 - column + 1;
                // Subtracts the cell's index inside its 3x3 block (0..8) from 9. For row 5, column
                // 6 the index is 2 + 1*3 = 5, which leaves 4 places.
                int places = 9 - (column - (column - 1) / 3*3-1 + (row - (row - 1) / 3*3-1) * 3);

                int smallest = 9;
                if (smallest > columns) {
                    smallest = columns;
                }
                if (smallest > rows) {
                    smallest = rows;
                }
                if (smallest > places) {
                    smallest = places;
                }
                // The product is kept both as a double, which rounds once it passes 2^53, and
                // exactly as a LargeNumber.
                totalPossible = totalPossible * smallest;
                debugString+=smallest;
                totalPossibleLargeNumber = totalPossibleLargeNumber.multiply(smallest);
            }
        }
        // Debug output shows the grid of factors joined by '*', then the exact product and the
        // double product.
        if(debug) {
            return debugString + "\n=" + totalPossibleLargeNumber.toString() + "\n=" + totalPossible;
        }else {
            return "" + totalPossible;
        }
    }
}
