/*
 * Paints a red status line centred on the progress bar: the sort direction of window.owner, then
 * the bar's selection as a percentage of its range. A bold font is created and disposed inside
 * each paint call.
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

final class ProgressPainter implements PaintListener {

	private ProgressDialogListener window;
	private final ProgressBar progressBar;
	private final Display display;

	ProgressPainter(ProgressDialogListener window, ProgressBar progressBar,
			Display display) {
		this.window = window;
		this.progressBar = progressBar;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		// SWT.UP picks the first direction word; the division is done in double, so selection 50
		// on a 0 to 100 bar shows "50.0%".
		String text = (window.owner.dir == SWT.UP ? "順向" : "逆向") + "排序執行中 "
				+ ((double) progressBar.getSelection())
				/ (progressBar.getMaximum() - progressBar.getMinimum()) * 100
				+ "%";

		Point size = progressBar.getSize();

		Font font = new Font(display, "Courier", 10, SWT.BOLD);

		event.gc.setFont(font);

		event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics metrics = event.gc.getFontMetrics();

		// Width is estimated from the average character width: 12 characters at 7 pixels on a
		// 200-pixel bar start at x = 58.
		int fontWidth = metrics.getAverageCharWidth() * text.length();
		int fontHeight = metrics.getHeight();

		int xOffset = (size.x - fontWidth) / 2;
		int yOffset = (size.y - fontHeight) / 2;

		event.gc.drawString(text, xOffset, yOffset, true);

		font.dispose();
	}
}
