/*
 * Draws a 5-pixel blue frame around the client area of the shell it was built with, on every paint
 * of that shell. Each paint sets the line width and color on the event's graphics context before
 * drawing, so the frame looks the same whatever state the context had.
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
 * 對話框繪製邊框
 */
final class ShellBorderPainter implements PaintListener {
  private final Shell shell;
  private final Display display;

  ShellBorderPainter(Shell dialogShell, Display display) {
    this.shell = dialogShell;
    this.display = display;
  }

  public final void paintControl(PaintEvent event) {
    Rectangle clientArea = this.shell.getClientArea();
    event.gc.setLineWidth(5);
    event.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
    event.gc.drawRectangle(0, 0, clientArea.width, clientArea.height);
  }
}
