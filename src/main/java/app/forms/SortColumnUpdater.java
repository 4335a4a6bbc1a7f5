/*
 * Performs a column sort on the UI thread. It works out the sort column and direction from the
 * clicked header, then sorts the window's rows with SqlUtil.sortRows, which is also given the
 * progress bar. Finally it disposes the bar and closes the dialog, which ends the wait loop in
 * SortProgressListener.
 */
package app.forms;

import app.common.SqlUtil;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortColumnUpdater implements Runnable
{
    private SortWorkerThread worker;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Event event;
    
    private final int columnIndex;
    
    SortColumnUpdater(final SortWorkerThread worker,
    	   						   final ProgressBar progressBar,
			   					   final Shell shell,
			   					   final Event event,
			   					   final int columnIndex) {
        this.worker = worker;
        this.progressBar = progressBar;
        this.shell = shell;
        this.event = event;
        this.columnIndex = columnIndex;
    }

    @Override
	public final void run() {
        // If the bar is already disposed, the dialog is closed without sorting, so the caller's
        // loop still ends.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.progressBar.setSelection(0);

        TableColumn tc1 = this.worker.owner.panel.table.getSortColumn();
        TableColumn tc2 = (TableColumn)this.event.widget;
        this.worker.owner.panel.dir = this.worker.owner.panel.table.getSortDirection();
        // Clicking the current sort column flips the direction between 128 (SWT.UP) and 1024
        // (SWT.DOWN); any other current value becomes 128. A different column becomes the sort
        // column, starting at 128.
        if (tc1 == tc2) {
            this.worker.owner.panel.dir = this.worker.owner.panel.dir == 128 ? 1024 : 128;
        } else {
            this.worker.owner.panel.table.setSortColumn(tc2);
            this.worker.owner.panel.dir = 128;
        }
        this.worker.owner.panel.rows = SqlUtil.sortRows(
        this.worker.owner.panel.rows,
        this.columnIndex,
        this.worker.owner.panel.dir, 
        this.progressBar);
        // The table's direction indicator is set only after sortRows returns, so it matches the
        // order of the rows now held.
        this.worker.owner.panel.table.setSortDirection(this.worker.owner.panel.dir);
        this.progressBar.setSelection(100);
        this.progressBar.dispose();
        this.shell.close();
    }
}
