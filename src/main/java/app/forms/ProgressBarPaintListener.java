/*
 * On each repaint, writes a fixed label and the bar's percentage in bold red, centred over the
 * bar.
 */
package app.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/** Writes the loading percentage over the progress bar. */
final class ProgressBarPaintListener implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    ProgressBarPaintListener(final ProgressBar progressBar, final Display display) {
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(PaintEvent event) {
        // Both operands are doubles: selection 30 on a 0..100 bar gives 30.0 / 100.0 * 100.0, so
        // the text ends in "30.0%".
        String text = "資料讀取中 " + (double) this.progressBar.getSelection()
                / (double) (this.progressBar.getMaximum() - this.progressBar.getMinimum()) * 100.0 + "%";
        Point size = this.progressBar.getSize();
        // The font is created per paint and disposed after drawString, once the GC no longer needs
        // it.
        Font font = new Font(this.display, "Courier", 10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
        FontMetrics fontMetrics = event.gc.getFontMetrics();
        int stringWidth = fontMetrics.getAverageCharWidth() * text.length();
        int stringHeight = fontMetrics.getHeight();
        // Subtracting the estimated text size from the bar size and halving the rest centres the
        // text; true leaves the bar visible behind it.
        event.gc.drawString(text, (size.x - stringWidth) / 2, (size.y - stringHeight) / 2, true);
        font.dispose();
    }
}
