/*
 * Draws the bar's percentage as bold red text, centred over the bar, each time it repaints.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/** The loading percentage over the progress bar of RecordDao.runLoadWithProgress. */
final class BarPainter implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    BarPainter(final ProgressBar progressBar, final Display display) {
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(final PaintEvent event) {
        // Selection is divided by the bar's range and multiplied by 100: selection 50 on 0..100
        // gives 0.5 * 100, and the text "50.0%" because the double keeps a decimal.
        final String text = (double) progressBar.getSelection()
                / (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0 + "%";
        final Point size = progressBar.getSize();
        // A new font is made for every paint and disposed at the end, after drawString has used
        // it.
        final Font font = new Font(display, "Courier", 10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        final FontMetrics metrics = event.gc.getFontMetrics();
        final int width = metrics.getAverageCharWidth() * text.length();
        final int height = metrics.getHeight();
        // Halving the spare width and height centres the text; the last argument draws it without
        // filling a background.
        event.gc.drawString(text, (size.x - width) / 2, (size.y - height) / 2, true);
        font.dispose();
    }
}
