/*
 * Performs the column sort on the UI thread, then closes the progress popup. If the clicked column
 * is already the sort column, the direction flips; otherwise that column becomes the sort column,
 * ascending. masterRows is then sorted by columnIndex through SqlUtil with the progress bar, and
 * the new direction is stored on the table.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortTask implements Runnable {

    private SortWorker worker;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    private final int columnIndex;

    SortTask(final SortWorker worker, final ProgressBar progressBar, final Shell shell, final Event event, final int k) {
        this.worker = worker;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = k;
    }

    @Override public final void run() {
        // If the bar is already disposed, the task only closes the shell, which still ends
        // SortAction's event loop.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.progressBar.setSelection(0);
        final TableColumn sortColumn = this.worker.action.window.masterTable.getSortColumn();
        final TableColumn currentColumn = (TableColumn) event.widget;
        worker.action.window.dir = this.worker.action.window.masterTable.getSortDirection();
        if (sortColumn == currentColumn) {
            // A second click on a column sorted ascending turns UP into DOWN, and a further click
            // turns it back to UP.
            worker.action.window.dir = worker.action.window.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            this.worker.action.window.masterTable.setSortColumn(currentColumn);
            worker.action.window.dir = SWT.UP;
        }
        this.worker.action.window.masterRows = SqlUtil.sortRows(this.worker.action.window.masterRows, columnIndex, worker.action.window.dir, this.progressBar);
        this.worker.action.window.masterTable.setSortDirection(worker.action.window.dir);
        this.progressBar.setSelection(100);
        this.progressBar.dispose();
        // Closing the shell lets SortAction's loop exit and refill the master table.
        this.shell.close();
    }
}
