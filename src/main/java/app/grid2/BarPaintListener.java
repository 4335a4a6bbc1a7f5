/*
 * Paints the completion percentage in red bold text at the centre of a progress bar each time it
 * repaints.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/* 進度條中央顯示完成百分比 */
final class BarPaintListener implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    BarPaintListener(ProgressBar progressBar, Display display) {
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(PaintEvent e) {
        // Percentage of the bar's range as a double, so a selection of 25 on 0..100 reads 25.0%.
        String value = (double) progressBar.getSelection()
                / (progressBar.getMaximum() - progressBar.getMinimum()) * 100
                + "%";

        Point pt = progressBar.getSize();
        // A new font is created for each paint and disposed at the end of this method.
        Font font = new Font(display, "Courier", 10, SWT.BOLD);

        e.gc.setFont(font);
        e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));

        FontMetrics fm = e.gc.getFontMetrics();
        // The text width is estimated as the average character width times the character count,
        // and the string is centred in the bar's size.
        int wid = fm.getAverageCharWidth() * value.length();
        int hgt = fm.getHeight();
        e.gc.drawString(value, (pt.x - wid) / 2, (pt.y - hgt) / 2, true);
        font.dispose();
    }
}
