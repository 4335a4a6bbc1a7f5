/*
 * Draws a red percentage caption over a progress bar on each repaint, computed from its selection
 * within its minimum-to-maximum range.
 */
package app.common;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressPainter implements PaintListener {

  private final ProgressBar progressBar;
  private final Display display;

  ProgressPainter(ProgressBar progressBar, Display display) {
    this.progressBar = progressBar;
    this.display = display;
  }

  public final void paintControl(PaintEvent event) {
    double selection = this.progressBar.getSelection();
    // Doubles avoid integer division: selection 25 in a range of 0 to 100 gives 25 / 100 * 100.0 =
    // 25.0, so the text ends in "25.0%".
    double range = this.progressBar.getMaximum() - this.progressBar.getMinimum();
    String text = "開啟 pdf 檔案中 " + selection / range * 100.0D + "%";
    Point size = this.progressBar.getSize();
    event.gc.setFont(DatabaseManager.fontRegistry.getFont(12));
    event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
    FontMetrics fontMetrics;
    // Width is estimated as average character width times character count, so the centering is
    // only approximate for mixed-width text.
    int textWidth = (fontMetrics = event.gc.getFontMetrics()).getAverageCharWidth() * text.length();
    int textHeight = fontMetrics.getHeight();
    // Center the percentage text on the bar
    event.gc.drawString(text, (size.x - textWidth) / 2, (size.y - textHeight) / 2, true);
  }
}
