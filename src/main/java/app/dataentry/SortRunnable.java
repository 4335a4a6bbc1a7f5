/*
 * Runs the sort on the UI thread. It picks the new direction, sorts the window's mainRows with
 * SqlUtil.sortRows while passing the progress bar, and sets the header indicator. It then disposes
 * the bar and closes the popup, which ends SortListener's dispatch loop.
 */
package app.dataentry;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortRunnable implements Runnable {
	private SortThread thread;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int column;
		
	SortRunnable(SortThread thread, ProgressBar progressBar, Shell shell, Event event, int column) {
		this.thread = thread;
		this.progressBar = progressBar;
		this.shell = shell;
		this.event = event;
		this.column = column;
	}
		
	public final void run() {
		// With the bar already gone, the popup is just closed and nothing is sorted.
		if (progressBar.isDisposed()) {
			shell.close();
			return;
		}	
		progressBar.setSelection(0);
		TableColumn currentSortColumn = thread.owner.owner.mainTable.getSortColumn(); 
		TableColumn selectedColumn = (TableColumn) event.widget;
		thread.owner.owner.dir = thread.owner.owner.mainTable.getSortDirection();
		// Clicking the current column flips the direction, and anything but SWT.UP becomes SWT.UP.
		// A newly clicked column always starts at SWT.UP.
		if (currentSortColumn == selectedColumn) {
			thread.owner.owner.dir = thread.owner.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
		} else {
			thread.owner.owner.mainTable.setSortColumn(selectedColumn);
			thread.owner.owner.dir = SWT.UP;
		}
		thread.owner.owner.mainRows = SqlUtil.sortRows(thread.owner.owner.mainRows, column, thread.owner.owner.dir, progressBar);
		thread.owner.owner.mainTable.setSortDirection(thread.owner.owner.dir);
		progressBar.setSelection(100);
		progressBar.dispose();
		shell.close();
	}
		
}
