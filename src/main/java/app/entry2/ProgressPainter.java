/*
 * Draws a red label centred on the sort progress bar: the direction taken from the editor's dir
 * field, then the bar's completion percentage. The label's width is estimated as the font's
 * average character width times the message length.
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

final class ProgressPainter implements PaintListener {

    private SortAction action;
    private final ProgressBar progressBar;
    private final Display display;

    ProgressPainter(final SortAction sortAction, final ProgressBar progressBar, final Display display) {
        this.action = sortAction;
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(final PaintEvent paintEvent) {
        // The percentage is selection over range, computed as a double, so a selection of 50 on a
        // 0–100 bar prints as "50.0%".
        final String msg = (action.window.dir == SWT.UP ? "順向" : "逆向") + "排序執行中 " + 
            ((double) progressBar.getSelection() / (progressBar.getMaximum() - progressBar.getMinimum())) * 100 + "%"; 
        final Point point = progressBar.getSize();
        // A Courier font is created on each paint and disposed at the end of the same call.
        final Font courFont = new Font(display, "Courier", 10, SWT.BOLD);
        paintEvent.gc.setFont(courFont);
        paintEvent.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        final FontMetrics courMetrics = paintEvent.gc.getFontMetrics();
        final int width = courMetrics.getAverageCharWidth() * msg.length();
        final int height = courMetrics.getHeight();
        paintEvent.gc.drawString(msg, (point.x - width) / 2, (point.y - height) / 2, true);
        courFont.dispose();
    }
}
