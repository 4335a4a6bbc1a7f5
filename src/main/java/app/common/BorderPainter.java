/*
 * Paints a blue rectangle outline, 5 pixels wide and 500 by 60 pixels from the top-left corner, on
 * each repaint of the control it listens to.
 */
package app.common;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

final class BorderPainter implements PaintListener {

  private final Display display;

  BorderPainter(Display display) {
    this.display = display;
  }

  public final void paintControl(PaintEvent event) {
    event.gc.setLineWidth(5);
    event.gc.setForeground(new Color(this.display, new RGB(0, 0, 255)));
    event.gc.drawRectangle(0, 0, 500, 60);
  }
}
