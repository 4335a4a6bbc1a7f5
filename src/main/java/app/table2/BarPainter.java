/*
 * Writes the bar's progress as red bold text centred over the bar on every repaint.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

// Draws the percentage over the query progress bar
final class BarPainter implements PaintListener {
	private final ProgressBar bar;
	private final Display display;

	BarPainter(ProgressBar bar, Display display) {
		this.bar = bar;
		this.display = display;
	}

	public final void paintControl(PaintEvent e) {
		// The value is the selection over the bar's range, times 100 and unformatted, so 50 on a 0
		// to 100 bar gives 50.0%.
		String text = (double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum()) * 100.0D + "%";
		Point p = bar.getSize();
		Font font = new Font(display, "Courier", 10, SWT.BOLD);
		e.gc.setFont(font);
		e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fm = e.gc.getFontMetrics();
		// The width is estimated as the average character width times the length, then the text is
		// centred on both axes within the bar's size.
		int length = fm.getAverageCharWidth() * text.length();
		int height = fm.getHeight();
		e.gc.drawString(text, (p.x - length) / 2, (p.y - height) / 2, true);
		font.dispose();
	}
}
