/*
 * Paints the sort direction and percentage over the sort progress bar, centred, in red bold
 * Courier. The direction label is picked from owner.owner.dir, the DataEntryWindow field that
 * SortFinisher sets.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener
{
  private SortProgressListener owner;
  private final ProgressBar progressBar;
  private final Display display;

  ProgressTextPainter(SortProgressListener owner, ProgressBar progressBar, Display display)
  {
    this.owner = owner; this.progressBar = progressBar; this.display = display;
  }

  public final void paintControl(PaintEvent e) { String str = this.owner.owner.dir == 128 ? "順向" : "逆向";
    // The percentage is selection / (maximum - minimum) * 100 as a double, so selection 50 on
    // 0..100 gives "50.0%".
    String val = str + "排序執行中 " + ((double)this.progressBar.getSelection() / (this.progressBar.getMaximum() - this.progressBar.getMinimum())) * 100.0D + "%";
    Point point = this.progressBar.getSize();

    // The font is created for each paint and disposed after drawing.
    Font font = new Font(this.display, "Courier", 10, SWT.BOLD);
    e.gc.setFont(font);
    e.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));

    FontMetrics metrics = e.gc.getFontMetrics();
    // Text width is estimated as average character width times length. With 15 characters at 7
    // pixels each, x = (488 - 105) / 2 = 191 on the 488-wide bar.
    int width = metrics.getAverageCharWidth() * val.length();
    int height = metrics.getHeight();
    e.gc.drawString(val, (point.x - width) / 2, (point.y - height) / 2, true);
    font.dispose(); }

}
