/*
 * Draws the progress bar's value as red bold percentage text centered on the bar, and rebuilds
 * that text from the bar's selection and range on every paint.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 進度百分比繪製
 */
final class ProgressBarTextPainter implements PaintListener {
  private final ProgressBar bar;
  private final Display display;

  ProgressBarTextPainter(ProgressBar bar, Display display) {
    this.bar = bar;
    this.display = display;
  }

  public final void paintControl(PaintEvent event) {
    // Divides the selection by the range and multiplies by 100 as a double, so a selection of 50
    // on 0..100 gives "50.0%".
    String text = (double) this.bar.getSelection() / (this.bar.getMaximum() - this.bar.getMinimum()) * 100.0D + "%";
    Point size = this.bar.getSize();
    Font font = new Font(this.display, "Courier", 10, SWT.BOLD);
    event.gc.setFont(font);
    event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
    FontMetrics fontMetrics = event.gc.getFontMetrics();
    // Estimates the width as average character width times length: with 8-pixel characters "50.0%"
    // is 40 wide, so on a 488-wide bar x = (488 - 40) / 2 = 224.
    int textWidth = fontMetrics.getAverageCharWidth() * text.length();
    int textHeight = fontMetrics.getHeight();
    event.gc.drawString(text, (size.x - textWidth) / 2, (size.y - textHeight) / 2, true);
    // Creates the font for each paint and disposes it here, once drawString has used it.
    font.dispose();
  }
}
