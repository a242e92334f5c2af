/*
 * Holds a non-negative whole number as a string of decimal digits so it can grow past the range of
 * long; multiply returns a new instance and leaves this one unchanged.
 */
package sudoku.util;

public class LargeNumber {
    private String number;

    public LargeNumber() {
        this.number = "";
    }

    public LargeNumber(long number) {
        this.number = number + "";
    }

    public LargeNumber multiply(int multiplier) {
        String returnNumber = "";
        long remainder = 0;

        // Multiplies digit by digit from the right, carrying as it goes: "25" times 4 writes 0
        // with carry 2, then 2*4+2=10 writes 0 with carry 1.
        for(int digitNo = this.number.length() - 1; digitNo >= 0; digitNo--) {
            int digit = this.number.charAt(digitNo) - 48;
            long newDigitWithRemainder = digit * multiplier + remainder;
            long newDigit = newDigitWithRemainder % 10;
            returnNumber = newDigit + returnNumber;
            remainder = newDigitWithRemainder / 10;
        }
        // The final carry can have several digits and is prepended whole, which turns the example
        // into "100".
        if (remainder > 0) {
            returnNumber = remainder + returnNumber;
        }
        LargeNumber largeNumber = new LargeNumber();
        largeNumber.number = returnNumber;
        return largeNumber;
    }

    public String toString(){
        return number;
    }
}
