/*
 * Runs on the display thread to sort the list rows of window.owner by column index and store the
 * chosen sort column and direction on the list table.
 */
package app.table;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortRunnable implements Runnable {

	private SortThread task;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;

	SortRunnable(SortThread task, ProgressBar progressBar, Shell shell,
			Event event, int index) {
		this.task = task;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.index = index;
	}

	public final void run() {
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}

		progressBar.setSelection(0);

		TableColumn currentColumn = task.window.owner.listTable.getSortColumn();
		TableColumn newColumn = (TableColumn) event.widget;

		task.window.owner.dir = task.window.owner.listTable.getSortDirection();

		// Clicking the current sort column flips the direction, UP to DOWN and back; a different
		// column becomes the sort column and starts at UP.
		if (currentColumn == newColumn) {
			task.window.owner.dir = task.window.owner.dir == SWT.UP ? SWT.DOWN
					: SWT.UP;
		} else {
			task.window.owner.listTable.setSortColumn(newColumn);
			task.window.owner.dir = SWT.UP;
		}

		// The rows vector is replaced by the sorted result; sortRows also receives the progress
		// bar.
		task.window.owner.rows = SqlUtil.sortRows(task.window.owner.rows, index,
				task.window.owner.dir, progressBar);

		task.window.owner.listTable.setSortDirection(task.window.owner.dir);

		progressBar.setSelection(100);

		progressBar.dispose();
		shell.close();
	}
}
