/*
 * Carries out the column sort on the UI thread, then closes the progress shell, which ends the
 * event loop in SortClickListener. It works out the new direction, sorts mainRows through
 * SqlUtil.sortRows with the progress bar for feedback, and records the column and direction on the
 * main table.
 */
package app.form.db;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortCompleteRunnable implements Runnable {
   private SortThread thread;
   private final ProgressBar progressBar;
   private final Shell shell;
   private final Event event;
   private final int columnIndex;

   SortCompleteRunnable(SortThread thread, ProgressBar progressBar, Shell shell, Event event, int columnIndex) {
      this.thread = thread;
      this.progressBar = progressBar;
      this.shell = shell;
      this.event = event;
      this.columnIndex = columnIndex;
   }

   @Override
   public final void run() {
      // If the bar is already gone, only the shell is closed, so the waiting loop still ends.
      if (this.progressBar.isDisposed()) {
         this.shell.close();
      } else {
         this.progressBar.setSelection(0);
         TableColumn sortColumn = this.thread.owner.owner.mainTable.getSortColumn();
         TableColumn clickedColumn = (TableColumn)this.event.widget;
         this.thread.owner.owner.dir = this.thread.owner.owner.mainTable.getSortDirection();
         // clicking the current sort column toggles the direction, another column starts ascending
         if (sortColumn == clickedColumn) {
            // 128 becomes 1024 and any other value becomes 128; for example, a second click on a
            // column sorted with 128 sorts it the other way.
            this.thread.owner.owner.dir = this.thread.owner.owner.dir == 128 ? 1024 : 128;
         } else {
            this.thread.owner.owner.mainTable.setSortColumn(clickedColumn);
            this.thread.owner.owner.dir = 128;
         }

         this.thread.owner.owner.mainRows = SqlUtil.sortRows(this.thread.owner.owner.mainRows, this.columnIndex, this.thread.owner.owner.dir, this.progressBar);

         this.thread.owner.owner.mainTable.setSortDirection(this.thread.owner.owner.dir);
         this.progressBar.setSelection(100);
         this.progressBar.dispose();
         this.shell.close();
      }
   }
}
