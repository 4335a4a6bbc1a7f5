/*
 * Draws the bar's completion percentage in bold red text, roughly centered on the progress bar,
 * whenever the bar is painted.
 */
package app.db.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
  private final ProgressBar  bar;
  private final Display display;

  ProgressTextPainter(ProgressBar bar, Display display) {
    this.bar = bar;
    this.display = display;
  }
  
  public final void paintControl(PaintEvent e) {
    int width;
    int height;
    // The double cast avoids integer division: selection 45 on a 0 to 100 bar gives "45.0%". Equal
    // minimum and maximum give "NaN%" or "Infinity%" instead of throwing.
    String string = (double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum()) * 100 + "%";
    Point point = bar.getSize();
    Font font = new Font(display, "Courier", 10, SWT.BOLD);
    e.gc.setFont(font);
    e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
    FontMetrics metrics = e.gc.getFontMetrics();
    // The text width is estimated from the average character width, so the centering is
    // approximate.
    width = metrics.getAverageCharWidth() * string.length();
    height = metrics.getHeight();
    e.gc.drawString(string, (point.x - width) / 2, (point.y - height) / 2, true);
    // A new font is created on every paint, so it is disposed here after drawing.
    font.dispose();
  }
}
