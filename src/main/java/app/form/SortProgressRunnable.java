/*
 * Sorts the report window's rows on the UI thread for a clicked column header and records the new
 * sort column and direction. It reaches the ReportWindow through SortProgressThread and then
 * ColumnSortListener. When done it closes the progress shell, which ends the event loop in
 * ColumnSortListener.handleEvent.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortProgressRunnable implements Runnable {
  private SortProgressThread owner;
  private final ProgressBar bar;
  private final Shell shell;
  private final Event event;
  private final int columnIndex;

  SortProgressRunnable(SortProgressThread owner, final ProgressBar bar, final Shell shell, final Event event, final int columnIndex) {
    this.owner = owner;
    this.bar = bar;
    this.shell = shell;
    this.event = event;
    this.columnIndex = columnIndex;
  }

  @Override
  public final void run() {
    // A disposed bar means the progress window is gone, so the shell is closed without sorting.
    if (this.bar.isDisposed()) {
      this.shell.close();
      return;
    }
    this.bar.setSelection(0);
    TableColumn sortColumn = this.owner.owner.owner.mainTable.getSortColumn();
    TableColumn clickedColumn = (TableColumn) this.event.widget;
    this.owner.owner.owner.dir = this.owner.owner.owner.mainTable.getSortDirection();
    // Clicking the current sort column flips the direction between 128 and 1024, and any other
    // current value becomes 128; a newly clicked column starts at 128.
    if (sortColumn == clickedColumn) {
      this.owner.owner.owner.dir = (this.owner.owner.owner.dir == 128 ? 1024 : 128);
    } else {
      this.owner.owner.owner.mainTable.setSortColumn(clickedColumn);
      this.owner.owner.owner.dir = 128;
    }
    // Replaces the window's rows with the sorted result; sortRows is also handed the bar.
    this.owner.owner.owner.rows = SqlUtil.sortRows(this.owner.owner.owner.rows, this.columnIndex, this.owner.owner.owner.dir, this.bar);
    this.owner.owner.owner.mainTable.setSortDirection(this.owner.owner.owner.dir);
    this.bar.setSelection(100);
    this.bar.dispose();
    this.shell.close();
  }
}
