/*
 * Paints a red bold status label, centred over the sort progress bar, on each repaint of the bar.
 * The label gives the editor's sort direction, chosen by whether dir equals SWT.UP, and the bar's
 * progress as a percentage.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
	private SortProgressListener listener;
	private final ProgressBar bar;
	private final Display display;
	
	ProgressTextPainter(SortProgressListener sortProgressListener,ProgressBar pbar, Display pdisplay) {
		listener = sortProgressListener;
		bar = pbar;
		display = pdisplay;
	}

	public final void paintControl(PaintEvent event) {
		// With selection 40 and a range of 0 to 100, this gives 40 / 100 * 100 = 40.0, so the
		// label ends in "40.0%".
		String s = ((listener.editor.dir == SWT.UP) ? "順向" : "逆向") + "排序執行中 " + (((double)bar.getSelection() / (bar.getMaximum() - bar.getMinimum())) * 100) + "%";
		Point point = bar.getSize();
		
		Font font = new Font(display, "Courier", 10, SWT.BOLD);
		event.gc.setFont(font);
		event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fontMetrics = event.gc.getFontMetrics();
		// The text width is estimated as average character width times character count, and the
		// text is centred on that estimate.
		int width = fontMetrics.getAverageCharWidth() * s.length();
		int height = fontMetrics.getHeight();
		event.gc.drawString(s, (point.x - width) / 2, (point.y - height) / 2, true);
		// A new font is created on each paint and disposed once the text is drawn.
		font.dispose();
	}

}
