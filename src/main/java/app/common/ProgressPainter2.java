/*
 * Paints the progress bar's percentage in red bold Courier, roughly centered on the bar, on every
 * repaint; the font is created and disposed each time. Width is estimated as average character
 * width times text length. The OperatorTableWindow argument is not stored.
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

final class ProgressPainter2  implements PaintListener {
			
		private final ProgressBar progressBar;
		private final Display display;
		
		ProgressPainter2(OperatorTableWindow operatorTableWindow, ProgressBar progressBar, Display display) {
			this.progressBar = progressBar;
			this.display = display;
		}
		
		public final void paintControl(PaintEvent e) {

			// Example: selection 25 on a 0 to 100 bar gives 25.0 * 100 / 100 as a double, shown as
			// "25.0%".
			String text = (double)progressBar.getSelection()/(double)(progressBar.getMaximum() - progressBar.getMinimum()) * 100 + "%";
			
			Point pt = progressBar.getSize();
			
			Font f = new Font(display, "Courier", 10, SWT.BOLD);
			
			e.gc.setFont(f);
			e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
 
			FontMetrics fm = e.gc.getFontMetrics();
			int length = fm.getAverageCharWidth() * text.length();
			int height = fm.getHeight();
			
			e.gc.drawString(text, ((pt.x - length)/2),((pt.y - height)/2), true);
			
			f.dispose();
		}
		
	}
