/*
 * Paints the progress bar's percentage in bold red Courier, centered inside the bar, on every
 * paint event.
 */
package app.editor2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

// Paint listener to show percentage inside ProgressBar
final class ProgressTextPainter implements PaintListener {
    private final ProgressBar progressBar;
    private final Display display;

    ProgressTextPainter(ProgressBar progressBar, Display display) {
        this.progressBar = progressBar;
        this.display = display;
    }

    public final void paintControl(PaintEvent e) {
        ProgressBar pb = progressBar;
        Display dp = display;
        // The ratio is worked out in double, so 50 of a 0 to 100 range gives "50.0%", not "50%".
        String percentText = (double) pb.getSelection() / (pb.getMaximum() - pb.getMinimum()) * 100 + "%";
        Point pbSize = pb.getSize();
        Font font = new Font(dp, "Courier", 10, SWT.BOLD);
        e.gc.setFont(font);
        e.gc.setForeground(dp.getSystemColor(SWT.COLOR_RED));
        FontMetrics fmetrics = e.gc.getFontMetrics();
        // Width is estimated as the average character width times the text length, and the font
        // height is used with it to center the string.
        int fw = fmetrics.getAverageCharWidth() * percentText.length();
        int fh = fmetrics.getHeight();
        e.gc.drawString(percentText, (pbSize.x - fw) / 2, (pbSize.y - fh) / 2, true);
        // A new font is made for each paint and disposed when drawing ends.
        font.dispose();
    }
}
