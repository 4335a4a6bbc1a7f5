/*
 * Sorts the window's row data by the clicked column on the UI thread, drives a progress bar, and
 * closes the progress shell when done. A repeated click on the current sort column flips the
 * direction, while a click on a new column makes it the sort column and sorts ascending.
 */
package app.entry3;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class ColumnSortTask implements Runnable {
	private SortThread owner;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int columnIndex;

	ColumnSortTask(SortThread worker, ProgressBar bar, Shell p4,
			Event ev, int sortIdx) {
		owner = worker;
		progressBar = bar;
		shell = p4;
		event = ev;
		columnIndex = sortIdx;
	}

	public final void run() {
		// When the bar is already disposed, no sort happens and only the shell is closed.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}
		progressBar.setSelection(0);
		TableColumn collumn1 = owner.owner.owner.recordTable.getSortColumn();
		TableColumn widget1 = (TableColumn) event.widget;
		// The direction is read from the table first so the toggle starts from what is displayed:
		// UP becomes DOWN, and DOWN or no direction becomes UP.
		owner.owner.owner.dir = owner.owner.owner.recordTable.getSortDirection();
		if (collumn1 == widget1) {
			owner.owner.owner.dir = owner.owner.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			owner.owner.owner.recordTable.setSortColumn(widget1);
			owner.owner.owner.dir = SWT.UP;
		}
		owner.owner.owner.rows = SqlUtil.sortRows(owner.owner.owner.rows,
				columnIndex, owner.owner.owner.dir, progressBar);
		// The direction is stored on the table only after sorting, so the header arrow matches the
		// new row order.
		owner.owner.owner.recordTable.setSortDirection(owner.owner.owner.dir);
		progressBar.setSelection(100);
		progressBar.dispose();
		shell.close();
	}
}
