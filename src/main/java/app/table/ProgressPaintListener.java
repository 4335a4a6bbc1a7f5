/*
 * Draws the progress bar's percentage as centered red bold text on each paint.
 */
package app.table;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressPaintListener implements PaintListener {
	private final ProgressBar bar;
	private final Display display;
	
	ProgressPaintListener(final ProgressBar bar, final Display display) {
		this.bar = bar;
		this.display = display;
	}
	
	public final void paintControl(final PaintEvent e) {
		// Selection over the range, times 100, as a double, so selection 50 on 0..100 gives
		// "50.0%".
		final String pct = (double)bar.getSelection() / (bar.getMaximum() - bar.getMinimum()) * 100 + "%";
		final Point barSize = bar.getSize();
		// A new font is created for each paint and disposed at the end.
		final Font font = new Font(display, "Courier", 10, SWT.BOLD);
		e.gc.setFont(font);
		e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		final FontMetrics fm = e.gc.getFontMetrics();
		// The width is estimated as average character width times length, so 5 characters at 8
		// pixels on a 200-pixel bar put the text at x = 80.
		final int pctW = fm.getAverageCharWidth() * pct.length();
		final int hgt = fm.getHeight();
		e.gc.drawString(pct, (barSize.x - pctW) / 2, (barSize.y - hgt) / 2, true);
		font.dispose();
	}
}
