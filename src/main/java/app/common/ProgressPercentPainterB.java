/*
 * Draws the download progress bar's current percentage as red bold text roughly centered on each
 * repaint.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressPercentPainterB implements PaintListener {
	private final ProgressBar progressBar;
	private final Shell shell;

	ProgressPercentPainterB(ProgressBar progressBar, Shell shell) {
		this.progressBar = progressBar;
		this.shell = shell;
	}

	public void paintControl(PaintEvent e){
	      // For example, selection 95 with range 0 to 100 becomes 95.0 and is drawn as "95.0%".
	      String text = ((double)progressBar.getSelection()/(progressBar.getMaximum()-progressBar.getMinimum()) * 100) + "%";
	      Point pointSize = progressBar.getSize();
	      // Font created for this paint only and disposed after drawing to free the native handle.
	      Font font = new Font(shell.getDisplay(), "Courier", 10, SWT.BOLD);
	      e.gc.setFont(font);
	      e.gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_RED));
	      FontMetrics fontMetrics = e.gc.getFontMetrics();
	      int stringWidth = fontMetrics.getAverageCharWidth() * text.length();
	      int stringHeight = fontMetrics.getHeight();
	      // Subtracting half the text size from half the bar size centers it, e.g. a 280-pixel bar
	      // with 50-pixel text starts at x = 115.
	      e.gc.drawString(text, (pointSize.x - stringWidth)/2, (pointSize.y - stringHeight)/2, true);
	      font.dispose();
	  }
}
