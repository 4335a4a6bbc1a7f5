/*
 * Draws a centred red status line on the progress bar during a sort. The line shows the sort
 * direction and how far the sort has got.
 */
package app.dbtable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class SortStatusPainter implements PaintListener
{	
    private final ProgressBar progressBar;

    private final Display display;

    private ColumnSortListener sorter;

    SortStatusPainter(ColumnSortListener sorter, ProgressBar progressBar, Display display)
    {
        this.sorter = sorter;
        this.progressBar = progressBar;
        this.display = display;
    }

	public final void paintControl(PaintEvent event)
	{
		// A direction of 128 (SWT.UP) picks the first label, and any other value the second. The
		// percentage is selection over the bar's range times 100: selection 30 on 0..100 gives
		// 30.0%.
		String s = (sorter.owner.dir == 128 ? "順向" : "逆向") + "排序執行中 "
					+ ((double)progressBar.getSelection()
					/ ((double)progressBar.getMaximum() - progressBar.getMinimum())) * 100 + "%";
		Point pt = progressBar.getSize();
		// A fresh bold font is made on every paint and disposed after drawing.
		Font fnt = new Font(display, "Courier", 10, SWT.BOLD);
		event.gc.setFont(fnt);
		event.gc.setForeground( display.getSystemColor(SWT.COLOR_RED) );
		FontMetrics fm = event.gc.getFontMetrics();
		// The text width is estimated as average character width times length, so the centring is
		// approximate.
		int w = fm.getAverageCharWidth() * s.length();
		int h = fm.getHeight();
		event.gc.drawString( s, (pt.x - w)/2, (pt.y-h)/2, true);
		fnt.dispose();
	}
}
