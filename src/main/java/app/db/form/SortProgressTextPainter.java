/*
 * Draws a red status line, centred over the progress bar on each paint, that names the sort
 * direction from owner.owner.dir and gives the bar's percentage.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class SortProgressTextPainter implements PaintListener {
	private SortProgressListener owner;
	private final ProgressBar bar;
	private final Display display;

	SortProgressTextPainter(SortProgressListener owner, ProgressBar bar, Display display) {
		this.owner = owner;
		this.bar = bar;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		// The percentage is selection divided by the bar's range, times 100, as a double: with
		// range 0..100 and selection 40 it shows "40.0%".
		String text = (owner.owner.dir == SWT.UP ? "順向" : "逆向") + "排序執行中 "
				+ (bar.getSelection() / (double) (bar.getMaximum() - bar.getMinimum()) * 100) + "%";
		Point barSize = bar.getSize();
		FontMetrics fontMetrics;
		Font font = new Font(display, "Courier", 10, SWT.BOLD);
		event.gc.setFont(font);
		event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		fontMetrics = event.gc.getFontMetrics();
		// Text width is estimated as the average character width times the character count, so
		// centring is approximate.
		int stringWidth = fontMetrics.getAverageCharWidth() * text.length();
		int stringHeight = fontMetrics.getHeight();
		event.gc.drawString(text, (barSize.x - stringWidth) / 2, (barSize.y - stringHeight) / 2, true);
		// The font is created on each paint and disposed after drawing.
		font.dispose();
	}
}
