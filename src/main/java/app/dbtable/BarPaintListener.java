/*
 * Paint listener that redraws the progress bar's share as bold red Courier text, centred, each
 * time the bar paints. The bar and the display are set at construction.
 */
package app.dbtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

// the completed percentage in the middle of the progress bar
final class BarPaintListener implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    BarPaintListener(ProgressBar progressBar, Display display) {
        this.progressBar = progressBar;
        this.display = display;
    }

    @Override
    public final void paintControl(PaintEvent event) {
        // Selection over (maximum − minimum) × 100 as a double string: selection 45 of a 0–100 bar
        // gives "45.0%".
        String text = (double) progressBar.getSelection() / (double) (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0D + "%";
        Point size = progressBar.getSize();
        // A new font per paint, disposed after drawing.
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        event.gc.setFont(font);
        event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        FontMetrics metrics = event.gc.getFontMetrics();
        // The width is estimated from the average character width times the character count, so
        // the centring is approximate.
        int width = metrics.getAverageCharWidth() * text.length();
        int height = metrics.getHeight();
        event.gc.drawString(text, (size.x - width) / 2, (size.y - height) / 2, true);
        font.dispose();
    }
}
