/*
 * Sorts the window's cached topRows by one column on the UI thread. It updates the progress bar
 * while sorting, then disposes the bar and closes the progress shell. It reaches the window
 * through SortThread and ProgressDialogOpener and updates the window's dir and the table's sort
 * column and direction.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortTask
  implements Runnable
{
  private SortThread owner;
  private final ProgressBar progressBar;
  private final Shell shell;
  private final Event event;
  private final int index;

  SortTask(SortThread owner, ProgressBar progressBar, Shell shell, Event event, int index)
  {
    this.owner = owner;
    this.progressBar = progressBar;
    this.shell = shell;
    this.event = event;
    this.index = index;
  }
  
  @Override
  public final void run()
  {
    // A bar already disposed means the dialog is gone, so the shell is closed without sorting.
    if (this.progressBar.isDisposed())
    {
      this.shell.close();
      return;
    }
    this.progressBar.setSelection(0);
    TableColumn sortColumn = this.owner.owner.owner.topTable.getSortColumn();
    TableColumn clickedColumn = (TableColumn)this.event.widget;
    this.owner.owner.owner.dir = this.owner.owner.owner.topTable.getSortDirection();
    // clicking the current sort column flips the direction, another column starts ascending
    if (sortColumn == clickedColumn)
    {
      // 128 is SWT.UP and 1024 is SWT.DOWN. A second click on an ascending column sorts
      // descending, and any other direction on it, such as 0, becomes ascending.
      this.owner.owner.owner.dir = (this.owner.owner.owner.dir == 128 ? 1024 : 128);
    }
    else
    {
      this.owner.owner.owner.topTable.setSortColumn(clickedColumn);
      this.owner.owner.owner.dir = 128;
    }
    // SqlUtil.sortRows receives the bar so it can report progress; its result replaces topRows.
    this.owner.owner.owner.topRows = SqlUtil.sortRows(this.owner.owner.owner.topRows, this.index, this.owner.owner.owner.dir, this.progressBar);
    this.owner.owner.owner.topTable.setSortDirection(this.owner.owner.owner.dir);
    this.progressBar.setSelection(100);
    this.progressBar.dispose();
    this.shell.close();
  }
}
