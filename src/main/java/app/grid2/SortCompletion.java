/*
 * Runs the column sort on the display thread. It reaches the window through
 * sortThread.owner.owner, flips or sets the sort direction, and sorts masterRows by the clicked
 * column. The progress bar is reset to 0, driven by SqlUtil.sortRows, set to 100, then disposed
 * before the progress shell closes.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

final class SortCompletion implements Runnable {
	private SortThread sortThread;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final org.eclipse.swt.widgets.Event event;
	private final int columnIndex;

	SortCompletion(SortThread sortThread, ProgressBar progressBar,
			Shell shell, org.eclipse.swt.widgets.Event event, int columnIndex) {
		this.sortThread = sortThread;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.columnIndex = columnIndex;
	}

	@Override
	public final void run() {
		// If the progress bar is already disposed, the shell is closed and no sorting happens.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}
		progressBar.setSelection(0);
		TableColumn tableColumn = sortThread.owner.owner.masterTable
				.getSortColumn();
		TableColumn column = (TableColumn) event.widget;
		sortThread.owner.owner.dir = sortThread.owner.owner.masterTable.getSortDirection();
		// Clicking the current sort column toggles the direction between SWT.UP and SWT.DOWN. A
		// different column becomes the sort column and starts at SWT.UP.
		if (tableColumn == column) {
			sortThread.owner.owner.dir = sortThread.owner.owner.dir == SWT.UP ? SWT.DOWN
					: SWT.UP;
		} else {
			sortThread.owner.owner.masterTable.setSortColumn(column);
			sortThread.owner.owner.dir = SWT.UP;
		}

		// The sorted list replaces masterRows, and the table's sort direction is set only after
		// sorting finishes.
		sortThread.owner.owner.masterRows = SqlUtil
				.sortRows(sortThread.owner.owner.masterRows, columnIndex, sortThread.owner.owner.dir,
						progressBar);
		sortThread.owner.owner.masterTable.setSortDirection(sortThread.owner.owner.dir);

		progressBar.setSelection(100);
		progressBar.dispose();
		shell.close();
	}
}
