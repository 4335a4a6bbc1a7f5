/*
 * Draws a red bold percentage of the progress bar's selection, centred on the bar, each time it is
 * painted. It creates the font for each paint and disposes of it afterwards.
 */
package app.grid;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Paints the completed percentage centred over a progress bar.
 */
final class ProgressLabelPainter implements PaintListener {
    private final ProgressBar bar;
    private final Display display;

    ProgressLabelPainter(ProgressBar bar, Display display) {
        this.bar = bar;
        this.display = display;
    }

    @Override
    public final void paintControl(PaintEvent e) {
        // With minimum 0, maximum 100 and selection 50 this gives 0.5, which the next line turns
        // into "50.0%".
        double percent = (double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum());
        String label = percent * 100 + "%";

        Point size = bar.getSize();
        // A new font is made for every paint and disposed of once the string has been drawn.
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        e.gc.setFont(font);
        e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        FontMetrics metrics = e.gc.getFontMetrics();
        // The width is estimated from the average character width, so the centring is only
        // approximate for proportional glyphs.
        int width = metrics.getAverageCharWidth() * label.length();
        int height = metrics.getHeight();
        e.gc.drawString(label, (size.x - width) / 2, (size.y - height) / 2, true);
        font.dispose();
    }
}
