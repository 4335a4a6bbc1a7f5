/*
 * Draws a 5-pixel blue frame around the client area of the sort progress shell each time the shell
 * is painted. The owner argument is not kept.
 */
package app.table2;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

final class ShellBorderPainter implements PaintListener
{
  private final Shell shell;
  private final Display display;

  ShellBorderPainter(SortProgressListener owner, Shell shell, Display display)
  {
    this.shell = shell; this.display = display;
  }

  public final void paintControl(PaintEvent e)
  {
    Rectangle rect = this.shell.getClientArea();
    int borderSize = 5;
    e.gc.setLineWidth(borderSize);
    e.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
    // The frame spans from 0,0 to the full client width and height.
    e.gc.drawRectangle(0, 0, rect.width, rect.height);
  }
}
