/*
 * Paints the completion percentage of a progress bar as red bold text, roughly centered over the
 * bar, on each paint event.
 */
package app.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 繪製進度百分比文字覆蓋層。
 */
final class ProgressCaptionPainter implements PaintListener {
	private final ProgressBar bar;
	private final Display display;

	ProgressCaptionPainter(ProgressBar bar, Display display) {
		this.bar = bar;
		this.display = display;
	}

	public final void paintControl(PaintEvent event) {
		// Selection divided by the range width, times 100, as a double: selection 10 on a 0 to 100
		// range gives '10.0%'.
		String pct = ((double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum())) * 100.0 + "%";
		GC gc = event.gc;
		Point size = bar.getSize();
		Font font = new Font(display, "Courier", 10, SWT.BOLD);
		gc.setFont(font);
		gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fm = gc.getFontMetrics();
		// Text width is estimated as average char width times length instead of being measured, so
		// the centering is approximate.
		int tw = fm.getAverageCharWidth() * pct.length(), th = fm.getHeight();
		gc.drawString(pct, (size.x - tw) / 2, (size.y - th) / 2, true);
		// The font is created on each paint and disposed here once the text is drawn, so each
		// paint releases its own font.
		font.dispose();
	}
}
