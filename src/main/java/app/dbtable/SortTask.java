/*
 * Runs on the UI thread to sort the owner's cached rows by one column and record the direction on
 * the table. Clicking the current sort column flips the direction. Clicking a new column makes it
 * the sort column with SWT.UP. The progress bar is passed to SqlUtil.sortRows, then set to 100,
 * disposed, and its shell closed.
 */
package app.dbtable;

import app.common.SqlUtil;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortTask implements Runnable
{
    private final ProgressBar progressBar;

    private final Shell shell;

    private SortThread thread;

    private final Event event;

    private final int columnIndex;

    SortTask(SortThread thread, ProgressBar progressBar, Shell shell, Event event, int columnIndex)
    {
        this.thread = thread;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = columnIndex;
    }

    @Override
    public final void run()
    {
        // A disposed bar means the sort is skipped and only the shell is closed.
        if(progressBar.isDisposed())
        {
            shell.close();
            return;
        }
        progressBar.setSelection(0);
        TableColumn sortColumn = thread.sorter.owner.table.getSortColumn();
        TableColumn currentColumn = (TableColumn)event.widget;
        thread.sorter.owner.dir = thread.sorter.owner.table.getSortDirection();
        if(sortColumn == currentColumn)
            thread.sorter.owner.dir = thread.sorter.owner.dir == 128 ? 1024 : 128;
        else
        {
            thread.sorter.owner.table.setSortColumn(currentColumn);
            thread.sorter.owner.dir = 128;
        }
        // Only owner.rows is reordered here. The table's sort indicator is set on the next line.
        thread.sorter.owner.rows = SqlUtil.sortRows(thread.sorter.owner.rows, columnIndex, thread.sorter.owner.dir, progressBar);
        thread.sorter.owner.table.setSortDirection(thread.sorter.owner.dir);
        progressBar.setSelection(100);
        
        progressBar.dispose();
        shell.close();
    }
}
