/*
 * Sorts on the UI thread and closes the progress shell. It works out the new direction and sorts
 * owner.rows through SqlUtil.sortRows, passing the bar along. It then records the sort column and
 * direction on the record table. Finally it disposes the bar and closes the shell, which ends the
 * event loop in SortProgressListener.
 */
package app.db.form;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortResultApplier implements Runnable {
    private SortProgressThread thread;
    private final ProgressBar bar;
    private final Shell shell;
    private final Event event;
    private final int column;

    SortResultApplier(SortProgressThread thread, ProgressBar bar, Shell shell, Event event, int column) {
        this.thread = thread;
        this.bar = bar;
        this.shell = shell;
        this.event = event;
        this.column = column;
    }

    @Override
    public final void run() {
        // If the bar is already disposed, only the shell is closed, so the waiting loop still ends
        // and rows are not re-sorted.
        if (bar.isDisposed()) {
            shell.close();
            return;
        }
        bar.setSelection(0);
        TableColumn sortColumn = thread.owner.owner.recordTable.getSortColumn();
        TableColumn currentColumn = (TableColumn) event.widget;
        thread.owner.owner.dir = thread.owner.owner.recordTable.getSortDirection();
        // Clicking the current sort column flips the direction: UP becomes DOWN and anything else
        // becomes UP. A different column always starts at UP.
        if (sortColumn == currentColumn) {
            thread.owner.owner.dir = thread.owner.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            thread.owner.owner.recordTable.setSortColumn(currentColumn);
            thread.owner.owner.dir = SWT.UP;
        }
        thread.owner.owner.rows = SqlUtil.sortRows(thread.owner.owner.rows, column, thread.owner.owner.dir, bar);
        thread.owner.owner.recordTable.setSortDirection(thread.owner.owner.dir);
        bar.setSelection(100);
        bar.dispose();
        shell.close();
    }
}
