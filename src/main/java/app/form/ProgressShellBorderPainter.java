/*
 * Frames the sort progress window with a 5-pixel blue rectangle around its client area on every
 * paint. Only the shell and display passed to the constructor are used for drawing; the line width
 * and color are set afresh on each paint.
 */
package app.form;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shell 繪製
 */
final class ProgressShellBorderPainter implements PaintListener {
  private final Shell shell;
  private final Display display;

  ProgressShellBorderPainter(ColumnSortListener listener, Shell progressShell, Display display) {
    this.shell = progressShell;
    this.display = display;
  }

  public final void paintControl(PaintEvent event) {
    Rectangle clientArea = this.shell.getClientArea();
    event.gc.setLineWidth(5);
    event.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
    event.gc.drawRectangle(0, 0, clientArea.width, clientArea.height);
  }
}
