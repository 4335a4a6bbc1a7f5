/*
 * Paint listener that draws the bar's completed share as text in bold red Courier each time the
 * progress bar repaints. The bar and the display are fixed at construction.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/** Writes the percentage in the middle of the loading progress bar. */
final class BarPainter implements PaintListener {
	private final ProgressBar progressBar;
	private final Display display;

	BarPainter(ProgressBar progressBar, Display display) {
		this.progressBar = progressBar;
		this.display = display;
	}

	public final void paintControl(final PaintEvent event) {
		// The share is selection / (maximum − minimum) × 100, joined as a double, so a selection
		// of 30 on a 0–100 bar gives "30.0%".
		final String s = progressBar.getSelection() / (double) (progressBar.getMaximum() - progressBar.getMinimum()) * 100 + "%";
		final Point pt = progressBar.getSize();
		final Font font = new Font(display, "Courier", 10, SWT.BOLD);
		event.gc.setFont(font);
		event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		final FontMetrics fontMetrics = event.gc.getFontMetrics();
		// The text width is estimated as average character width times length, not measured, so
		// the centring is approximate.
		final int width = fontMetrics.getAverageCharWidth() * s.length();
		final int height = fontMetrics.getHeight();
		event.gc.drawString(s, (pt.x - width) / 2, (pt.y - height) / 2, true);
		// The font is created anew on each paint and disposed once the string is drawn.
		font.dispose();
	}
}
