/*
 * Draws the bar's progress as red percentage text centred on the bar, using a bold 10-point
 * Courier font that is created and disposed on each paint.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
     * 進度條上顯示百分比文字。
     */
    final class ProgressTextPainter implements PaintListener {
        private final ProgressBar bar;
        private final Display display;
		ProgressTextPainter(ProgressBar bar, Display display) {
			this.bar = bar;
			this.display = display;
		}
		@Override
		public final void paintControl(PaintEvent event) {
            // Computed in double: selection 50 on a 0..100 bar gives 50/100*100 = 50.0, shown as
            // '50.0%'; a zero range yields NaN or Infinity rather than an exception.
            String text = (((double)bar.getSelection()/(double)(bar.getMaximum() - bar.getMinimum())) * 100.0) + "%";
            Point size = bar.getSize();
            Font font = new Font(display, "Courier", 10, SWT.BOLD);
            event.gc.setFont(font);
            event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));

            FontMetrics fontMetrics = event.gc.getFontMetrics();
            // The width is estimated from the average character width, which is close enough to
            // centre the short text.
            int fullTextWidth = fontMetrics.getAverageCharWidth() * text.length();
            int textHeight = fontMetrics.getHeight();

            event.gc.drawString(text, (size.x - fullTextWidth)/2, (size.y - textHeight)/2, true);
            font.dispose();
        }
    }
