/*
 * Paint listener that draws a red percentage label, prefixed by the given label, centred over the
 * progress bar each time it repaints. A font is created and disposed on every paint.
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

final class ProgressTextOverlayPainter implements PaintListener{
	
	private final String label;
	private final ProgressBar progressBar;
	private final Display display;
	
	ProgressTextOverlayPainter(final String label, final ProgressBar progressBar, final Display display){
		this.label = label;
		this.progressBar = progressBar;
		this.display = display;
	}
	
	@Override
	public final void paintControl(final PaintEvent event) {
		
		// The selection is not offset by the minimum, and the division is done in doubles. For
		// example, selection 1 on a 0 to 3 bar shows 33.33333333333333%. If the maximum equals the
		// minimum, the result is Infinity or NaN rather than an exception.
		String progressMsg = 
			"轉檔中" + label + "  " + (double) progressBar.getSelection()
				/ (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0 + "%";
		
		Point progressSize = progressBar.getSize();
		
		Font progressFont = new Font(display, "Courier", 10, SWT.BOLD); // arguments: device, face, height, style
		
		event.gc.setFont(progressFont);
		event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		
		FontMetrics fontMetrics = event.gc.getFontMetrics();
		// The width is estimated as the average character width times the length, so text with
		// wide characters is centred only approximately.
		int strWidth = fontMetrics.getAverageCharWidth() * progressMsg.length();
		int strHeight= fontMetrics.getHeight();
		
		// When the text is wider than the bar, startX is negative and the string is clipped at
		// both ends.
		int startX = (progressSize.x - strWidth) / 2;
		int startY = (progressSize.y - strHeight) / 2;
		
		boolean isTransparent = true;
		event.gc.drawString(progressMsg, startX, startY, isTransparent); // progression
		
		progressFont.dispose();
	}
}
