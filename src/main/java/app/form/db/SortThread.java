/*
 * Background thread whose only job is to hand a SortCompleteRunnable to Display.syncExec, so the
 * sort itself runs on the UI thread while this thread waits for it to finish.
 */
package app.form.db;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SortThread extends Thread {
   /**
    * Read by SortCompleteRunnable to reach the owner window.
    */
   SortClickListener owner;
   private final Display display;
   private final ProgressBar progressBar;
   private final Shell shell;
   private final Event event;
   private final int columnIndex;

   SortThread(SortClickListener owner, Display display, ProgressBar progressBar, Shell shell, Event event, int columnIndex) {
      this.owner = owner;
      this.display = display;
      this.progressBar = progressBar;
      this.shell = shell;
      this.event = event;
      this.columnIndex = columnIndex;
   }

   @Override
   public final void run() {
      this.display.syncExec(new SortCompleteRunnable(this, this.progressBar, this.shell, this.event, this.columnIndex));
   }
}
