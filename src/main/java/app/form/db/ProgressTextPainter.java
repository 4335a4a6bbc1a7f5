/*
 * Draws a red caption over the sort progress bar showing the sort direction and the completed
 * percentage. It reads dir from the OrderEditWindow reached through its SortClickListener, which
 * is the same field SortCompleteRunnable sets before sorting.
 */
package app.form.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

final class ProgressTextPainter implements PaintListener {
   private SortClickListener owner;
   private final ProgressBar progressBar;
   private final Display display;

   ProgressTextPainter(SortClickListener owner, ProgressBar progressBar, Display display) {
      this.owner = owner;
      this.progressBar = progressBar;
      this.display = display;
   }

   public final void paintControl(PaintEvent event) {
      // A direction of 128 picks the first label; any other value picks the second.
      String direction = this.owner.owner.dir == 128 ? "順向" : "逆向";
      // The percentage is an unrounded double; for example, selection 50 on the 0 to 100 range set
      // by SortClickListener gives 50.0.
      String text = direction + "排序執行中 " + (double)this.progressBar.getSelection() / (double)(this.progressBar.getMaximum() - this.progressBar.getMinimum()) * 100.0D + "%";
      Point size = this.progressBar.getSize();
      Font font = new Font(this.display, "Courier", 10, SWT.BOLD);
      event.gc.setFont(font);
      event.gc.setForeground(this.display.getSystemColor(SWT.COLOR_RED));
      FontMetrics fontMetrics = event.gc.getFontMetrics();
      // The width is estimated as average character width times character count, so the centring
      // is approximate.
      int textWidth = fontMetrics.getAverageCharWidth() * text.length();
      int textHeight = fontMetrics.getHeight();
      event.gc.drawString(text, (size.x - textWidth) / 2, (size.y - textHeight) / 2, true);
      font.dispose();
   }
}
