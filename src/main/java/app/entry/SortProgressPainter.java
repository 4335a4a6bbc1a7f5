/*
 * Paints the sort direction and percentage done, in bold red Courier, over a progress bar. The
 * direction comes from the window's dir, reached through the ProgressDialogOpener owner.
 */
package app.entry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class SortProgressPainter
  implements PaintListener
{
  private ProgressDialogOpener owner;
  private final ProgressBar progressBar;
  private final Display display;

  SortProgressPainter(ProgressDialogOpener owner, ProgressBar progressBar, Display display)
  {
    this.owner = owner;
    this.progressBar = progressBar;
    this.display = display;
  }
  
  public final void paintControl(PaintEvent event)
  {
    // sort direction followed by the percentage done, centred on the bar
    String str = new StringBuilder(String.valueOf(this.owner.owner.dir == 128 ? "順向" : "逆向"))
      .append("排序執行中 ")
      .append((double)progressBar.getSelection() / (progressBar.getMaximum() - progressBar.getMinimum()) * 100.0)
      .append("%")
      .toString();
    Point size = progressBar.getSize();
    // A new font is made on every paint and disposed at the end, since SWT fonts hold system
    // resources.
    Font font = new Font(display, "Courier", 10, SWT.BOLD);
    event.gc.setFont(font);
    event.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
    FontMetrics fontMetrics = event.gc.getFontMetrics();
    // Width is estimated as average character width times length, so the centring is approximate.
    int j = fontMetrics.getAverageCharWidth() * str.length();
    int k = fontMetrics.getHeight();
    event.gc.drawString(str, (size.x - j) / 2, (size.y - k) / 2, true);
    font.dispose();
  }
}
