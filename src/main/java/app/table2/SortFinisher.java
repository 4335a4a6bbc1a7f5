/*
 * Sort step run on the UI thread through Display.syncExec from SortWorkerThread. It decides the
 * new sort direction for the clicked column of DataEntryWindow.mainTable and sorts that window's
 * rows with SqlUtil.sortRows while reporting to the progress bar. It then closes the progress
 * shell, which ends the event loop in SortProgressListener.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortFinisher
  implements Runnable
{
  private SortWorkerThread worker;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final Event event;
  private final int columnIndex;

  SortFinisher(SortWorkerThread worker, ProgressBar progressBar, Shell shell, Event event, int columnIndex)
  {
    this.worker = worker; this.progressBar = progressBar; this.shell = shell; this.event = event; this.columnIndex = columnIndex;
  }

  @Override
  public final void run() {
    // If the bar is already gone, only the shell is closed, so the waiting loop still ends.
    if (this.progressBar.isDisposed()) {
      this.shell.close();
      return;
    }
    this.progressBar.setSelection(0);

    TableColumn column = this.worker.owner.owner.mainTable.getSortColumn();
    // The event's widget must be the clicked TableColumn.
    TableColumn selectedColumn = (TableColumn)this.event.widget;
    this.worker.owner.owner.dir = this.worker.owner.owner.mainTable.getSortDirection();

    // Clicking the current sort column flips the direction; another column starts ascending
    if (column == selectedColumn) {
      // 128 becomes 1024, and any other value, including no direction yet, becomes 128.
      this.worker.owner.owner.dir = (this.worker.owner.owner.dir == 128 ? 1024 : 128);
    }
    else {
      this.worker.owner.owner.mainTable.setSortColumn(selectedColumn);
      this.worker.owner.owner.dir = 128;
    }

    this.worker.owner.owner.rows = SqlUtil.sortRows(this.worker.owner.owner.rows, this.columnIndex, this.worker.owner.owner.dir, this.progressBar);
    this.worker.owner.owner.mainTable.setSortDirection(this.worker.owner.owner.dir);

    this.progressBar.setSelection(100);
    // Disposing the bar and closing the shell lets SortProgressListener re-enable the window and
    // refill the table.
    this.progressBar.dispose();
    this.shell.close();
  }
}
