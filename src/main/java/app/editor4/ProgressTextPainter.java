/*
 * Draws a centered red status line over the sort progress bar each time the bar repaints. The line
 * holds a direction label taken from the editor's current sort direction, fixed text and the bar's
 * percentage.
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter
  implements PaintListener
{
  private final Display display;
  private SortAction owner;
  private final ProgressBar bar;
  
  ProgressTextPainter(SortAction action, ProgressBar bar, Display display)
  {
    owner = action;
    this.bar = bar;
    this.display = display;
  }
  
  public final void paintControl(PaintEvent e)
  {
    // 128 is SWT.UP, the value SortTask stores for a fresh column, so any other value shows the
    // second label.
    String order = owner.owner.dir == 128 ? "順向" : "逆向";
    
    // For example, selection 40 on a 0 to 100 bar gives 40.0, printed as a double.
    String text = order + "排序執行中 " + (double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum()) * 100.0D + "%";
    
    Point p = bar.getSize();
    
    Font font = new Font(
      display, "Courier", 10, 1);

    e.gc.setFont(font);

    e.gc.setForeground(display
      .getSystemColor(SWT.COLOR_RED));

    FontMetrics fm = e.gc.getFontMetrics();

    // The text width is estimated from the average character width, so the centering is only
    // approximate.
    int length = fm.getAverageCharWidth() * text.length();

    int height = fm.getHeight();

    e.gc.drawString(text, (p.x - length) / 2, 
      (p.y - height) / 2, true);
    
    // A font is created on every paint, so it is disposed here once drawing is done.
    font.dispose();
  }
}
