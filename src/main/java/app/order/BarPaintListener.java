/*
 * On each repaint, draws the share of the range covered by the selection in red bold Courier,
 * centred using an estimated text width.
 */
package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 進度條文字繪製監聽器：在進度條中央顯示完成百分比。
 */
final class BarPaintListener implements PaintListener {
    private final ProgressBar bar;
    private final Display display;

    BarPaintListener(ProgressBar bar, Display display) {
        this.bar = bar;
        this.display = display;
    }

    public final void paintControl(PaintEvent evt) {
        // Both operands are doubles, so 50 on 0..100 reads 50.0%; if maximum equals minimum, the
        // division yields NaN or Infinity instead of throwing.
        String text = (double) bar.getSelection() / (double) (bar.getMaximum() - bar.getMinimum()) * 100.0D + "%";
        Point size = bar.getSize();
        // A new font is created for each paint and disposed right after drawing.
        Font font = new Font(display, "Courier", 10, SWT.BOLD);
        evt.gc.setFont(font);
        evt.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
        FontMetrics metrics = evt.gc.getFontMetrics();
        int width = metrics.getAverageCharWidth() * text.length();
        int height = metrics.getHeight();
        evt.gc.drawString(text, (size.x - width) / 2, (size.y - height) / 2, true);
        font.dispose();
    }
}
