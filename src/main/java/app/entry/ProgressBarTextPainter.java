/*
 * Paints the progress bar's completion percentage in red bold Courier, centred over the bar.
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressBarTextPainter implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    ProgressBarTextPainter(ProgressBar bar, Display display) {
        this.progressBar = bar;
        this.display = display;
    }

    public final void paintControl(final PaintEvent event) {
        // Selection divided by the bar's range, times 100, as a double; e.g. selection 25 on a
        // 0–100 bar gives "25.0%".
        final String text = (double)progressBar.getSelection() / (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0 + "%";
        final Point size = progressBar.getSize();
        final Font font = new Font(this.display, "Courier", 10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
        final FontMetrics fontMetrics;
        // Text width is estimated as character count times average character width and used with
        // the font height to centre the string; the font is disposed once drawing is done.
        final int x = text.length() * (fontMetrics = event.gc.getFontMetrics()).getAverageCharWidth();
        final int y = fontMetrics.getHeight();
        event.gc.drawString(text, (size.x - x) / 2, (size.y - y) / 2, true);
        font.dispose();
    }
}
