/*
 * Draws red status text over the sort progress bar on each repaint: a direction label chosen from
 * the window's current sort direction, then the percent complete, roughly centered in the bar.
 */
package app.dataentry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
	private SortListener owner;
	private final ProgressBar progressBar;
	private final Display display;
	
	ProgressTextPainter(SortListener owner, ProgressBar progressBar, Display display) {
		this.owner = owner;
		this.progressBar = progressBar;
		this.display = display;
	}
	
	public final void paintControl(PaintEvent e){
		String dirString = owner.owner.dir == SWT.UP ? "順向" : "逆向";
		// Selection 40 on a 0 to 100 bar gives 40.0, so the text ends in "40.0%".
		String text = dirString + "排序執行中 " + ((double)progressBar.getSelection() / (progressBar.getMaximum() - progressBar.getMinimum()) * 100) + "%";
		Point point = progressBar.getSize();
		Font font = new Font(display, "Courier", 10, SWT.BOLD);
		e.gc.setFont(font);
		e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
		FontMetrics fontMetrics = e.gc.getFontMetrics();
		// Width is estimated, not measured: 12 chars at a 7 px average is 84 px, so on a 488 px
		// bar x = (488 - 84) / 2 = 202.
		int stringWidth = fontMetrics.getAverageCharWidth() * text.length();
		int stringHeight = fontMetrics.getHeight();
		e.gc.drawString(text, (point.x - stringWidth)/2, (point.y - stringHeight)/2, true);
		font.dispose();
	}
		
}
