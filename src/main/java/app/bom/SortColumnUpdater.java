/*
 * Runnable that sorts the row panel's cached rows by one column and updates the table's sort
 * indicator. Progress is reported on a bar inside a shell, which it closes when done. Clicking the
 * column that is already sorted flips the direction; any other column becomes the sort column and
 * is sorted upward.
 */
package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortColumnUpdater implements Runnable {
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;
	private SortThread thread;
	
	SortColumnUpdater(SortThread thread, ProgressBar progressBar, Shell shell, Event event, int index) {
		this.thread = thread;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}
	
	public final void run() {
		// If the bar is already disposed, only the shell is closed and no sort takes place.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}
		progressBar.setSelection(0);
		final TableColumn sortColumn = thread.owner.panel.rowTable.getSortColumn();
		final TableColumn currentColumn = (TableColumn) event.widget;
		// The direction is kept on the panel, where SortStatusPainter reads it to label the
		// progress text.
		thread.owner.panel.dir = thread.owner.panel.rowTable.getSortDirection();
		// clicking the sorted column again flips the direction
		if (sortColumn == currentColumn) {
			thread.owner.panel.dir = ((thread.owner.panel.dir == SWT.UP) ? SWT.DOWN : SWT.UP);
		}
		else {
			thread.owner.panel.rowTable.setSortColumn(currentColumn);
			thread.owner.panel.dir = SWT.UP;
		}
		thread.owner.panel.rows = SqlUtil.sortRows(thread.owner.panel.rows, index, thread.owner.panel.dir, progressBar);
		thread.owner.panel.rowTable.setSortDirection(thread.owner.panel.dir);
		progressBar.setSelection(100);
		// The bar is disposed before the shell is closed.
		progressBar.dispose();
		shell.close();
	}
}
