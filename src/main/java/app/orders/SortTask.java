/*
 * Sorts the form's rows by the clicked column on the UI thread. It works out the new direction,
 * sorts rowData through SqlUtil while driving the progress bar, and records the direction on the
 * table. It then disposes the bar and closes its shell.
 */
package app.orders;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortTask implements Runnable {
	private SortThread thread;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int index;

	SortTask(SortThread thread, ProgressBar progressBar,
			Shell shell, Event event, int index) {
		this.thread = thread;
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

			TableColumn oldColumn = thread.owner.form.table
					.getSortColumn(); // 原排序的欄位
			TableColumn newColumn = (TableColumn) event.widget; // 點到的欄位

			// The table's current direction is read first, so that a repeated click on the sort
			// column can flip it.
			thread.owner.form.dir = thread.owner.form.table.getSortDirection();
			
			// On the same column, SWT.UP becomes SWT.DOWN and any other value becomes SWT.UP; a
			// different column becomes the sort column and starts at SWT.UP.
			if(oldColumn == newColumn) {
				thread.owner.form.dir = (thread.owner.form.dir == SWT.UP ? SWT.DOWN : SWT.UP);
			}
			else {
				thread.owner.form.table.setSortColumn(newColumn); // 變更原排序的欄位
				thread.owner.form.dir = SWT.UP;
			}
			
			// rowData is replaced by the sorted result, keyed on the column number passed in.
			thread.owner.form.rowData = SqlUtil.sortRows(thread.owner.form.rowData, index, 
					thread.owner.form.dir, progressBar);
			thread.owner.form.table.setSortDirection(thread.owner.form.dir);

			progressBar.setSelection(100);

			progressBar.dispose();

			shell.close();
	}
}
