/*
 * Paints a red caption centred on a progress bar during a column sort. The caption names the
 * direction from the sort window's dir and the percentage done.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressPaintListener implements PaintListener {
	private ColumnSortListener owner;
	private final ProgressBar progressBar;
	private final Display display;

	ProgressPaintListener(ColumnSortListener listener, ProgressBar bar, Display display) {
		this.owner = listener;
		this.progressBar = bar;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		// A dir of 128 (SWT.UP) gives the first word and any other value gives the second. Percent
		// is selection over max minus min, times 100, printed as a raw double, so a selection of
		// 25 on a 0..100 bar shows 25.0.
		String progressText = new StringBuilder(String.valueOf(owner.owner.dir == 128 ? "順向" : "逆向"))
				.append("排序執行中 ")
				.append(((double) this.progressBar.getSelection() / (this.progressBar.getMaximum() - this.progressBar.getMinimum())) * 100.0)
				.append("%").toString();
		Point barSize = this.progressBar.getSize();
		// A new font is created on each paint and disposed at the end of it.
		Font progressFont = new Font(this.display, "Courier", 10, SWT.BOLD);
		event.gc.setFont(progressFont);
		event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fontMetrics = event.gc.getFontMetrics();
		// Width is estimated as average character width times length, so the centring is
		// approximate.
		int textWidth = fontMetrics.getAverageCharWidth() * progressText.length();
		int textHeight = fontMetrics.getHeight();
		event.gc.drawString(progressText, (barSize.x - textWidth) / 2, (barSize.y - textHeight) / 2, true);
		progressFont.dispose();
	}
}
