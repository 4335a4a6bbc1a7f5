/*
 * Draws the bar's current percentage in bold red, centred over the progress bar, on each paint.
 */
package app.entry3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class PercentPaintListener implements PaintListener
{
	private final ProgressBar bar;
	private final Display display;

	PercentPaintListener(ProgressBar bar, Display display) {
		this.bar = bar;
		this.display = display;
	}

	@Override
	public final void paintControl(PaintEvent paramPaintEvent)
    {
      // The ratio is computed in double, so a selection of 50 on a 0 to 100 bar reads "50.0%"
      // instead of being cut to 0 by integer division.
      String str1 = (double) this.bar.getSelection() / (this.bar.getMaximum() - this.bar.getMinimum()) * 100.0D + "%";
      Point localPoint = this.bar.getSize();
      Font localFont = new Font(this.display, "Courier", 10, SWT.BOLD);
      paramPaintEvent.gc.setFont(localFont);
      paramPaintEvent.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
      FontMetrics localFontMetrics = paramPaintEvent.gc.getFontMetrics();
      // Text width is estimated as average character width times length, so the centring is
      // approximate. The font is created for each paint and disposed after drawing.
      int i = localFontMetrics.getAverageCharWidth() * str1.length();

      int j = localFontMetrics.getHeight();
      paramPaintEvent.gc.drawString(str1, (localPoint.x - i) / 2, (localPoint.y - j) / 2, true);
      localFont.dispose();
    }
}
