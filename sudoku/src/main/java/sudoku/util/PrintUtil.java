/*
 * Prints an array of Swing/AWT components, one per page, each scaled to fit the printable area and
 * centred on it. printComponents sets up the printer job and shows the print dialog. The job then
 * calls doPrint through the anonymous Printable once per page index, until doPrint reports
 * NO_SUCH_PAGE.
 */
package sudoku.util;

import arcommon.ui.other.GUIUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.RepaintManager;

public class PrintUtil {
    public static void printComponents(final Component[] components, String name) {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        printerJob.defaultPage();

        // Danish letters in the job name are spelled out in ASCII before the name is set on the
        // job.
        if (name != null) {
            name = name.replace("æ", "ae");
            name = name.replace("ø", "oe");
            name = name.replace("å", "aa");
            name = name.replace("Æ", "Ae");
            name = name.replace("Ø", "Oe");
            name = name.replace("Å", "Aa");
            printerJob.setJobName(name);
        }

        printerJob.setPrintable(new Printable()
        {
            public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException{
                return doPrint(components, graphics, pageFormat, pageIndex);
            }
        });

        // Printing runs only if the user confirms the dialog; a failure is logged and shown to the
        // user as an error message.
        if(printerJob.printDialog()) {
            try {
                printerJob.print();
            } catch (PrinterException e) {
                e.printStackTrace();
                GUIUtil.showErrorMessage("Printing failed: " + e.getMessage());
            }
        }
    }


    private static int doPrint(Component[] components, Graphics graphics, PageFormat pageFormat, int pageIndex) {
        // An index past the last component ends the job.
        if (pageIndex > components.length-1 || pageIndex < 0) {
            return Printable.NO_SUCH_PAGE;
        }
        Component component = components[pageIndex];

        // Taking the smaller ratio keeps the aspect ratio. A 250x700 component on a 500x700 area
        // gets scale 1, so it is offset (500-250)/2=125 horizontally and 0 vertically.
        double scale = Math.min(
                pageFormat.getImageableWidth() / component.getWidth(),
                pageFormat.getImageableHeight() / component.getHeight());

        int imageableX = (int) (pageFormat.getImageableWidth() - scale * component.getWidth()) / 2;
        int imageableY = (int) (pageFormat.getImageableHeight() - scale * component.getHeight()) / 2;
        int imageableWidth = (int) pageFormat.getImageableWidth() - (imageableX * 2);
        int imageableHeight = (int) pageFormat.getImageableHeight() - (imageableY * 2);

        Graphics2D graphics2D = (Graphics2D)graphics.create((int) pageFormat.getImageableX() + imageableX,
                (int) pageFormat.getImageableY() + imageableY,
                imageableWidth,
                imageableHeight);

        graphics2D.scale(scale, scale);

        RepaintManager repaintManager = RepaintManager.currentManager(component);
        // Double buffering is switched off while printing so the component paints straight into
        // the printer graphics, and it is switched back on afterwards.
        repaintManager.setDoubleBufferingEnabled(false);
        component.printAll(graphics2D);
        repaintManager.setDoubleBufferingEnabled(true);
        graphics2D.dispose();

        return Printable.PAGE_EXISTS;
    }
}
