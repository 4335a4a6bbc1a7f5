/*
 * Runs on the UI thread to sort the owner window's rows by the clicked column. It then stores the
 * direction on the table, fills the bar and closes the progress shell. If the bar is already
 * disposed, it only closes the shell.
 */
package app.common;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortFinisher implements Runnable {
	private SortThread sortThread;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Event event;
	private final int columnIndex;

	SortFinisher(SortThread thread, ProgressBar bar, Shell shell, Event event, int columnIndex) {
		this.sortThread = thread;
		this.progressBar = bar;
		this.shell = shell;
		this.event = event;
		this.columnIndex = columnIndex;
	}

	@Override
	public final void run() {
		if (this.progressBar.isDisposed()) {
			this.shell.close();
			return;
		}
		this.progressBar.setSelection(0);
		TableColumn sortColumn = this.sortThread.owner.owner.table.getSortColumn();
		TableColumn clickedColumn = (TableColumn) this.event.widget;
		this.sortThread.owner.owner.dir = this.sortThread.owner.owner.table.getSortDirection();
		// Clicking the same column again flips 128 (SWT.UP) to 1024 (SWT.DOWN) and turns anything
		// else into 128. A new column becomes the sort column with 128.
		if (sortColumn == clickedColumn) {
			this.sortThread.owner.owner.dir = this.sortThread.owner.owner.dir == 128 ? 1024 : 128;
		} else {
			this.sortThread.owner.owner.table.setSortColumn(clickedColumn);
			this.sortThread.owner.owner.dir = 128;
		}
		// SqlUtil.sortRows receives the bar and returns the list that replaces rows.
		this.sortThread.owner.owner.rows = SqlUtil.sortRows(this.sortThread.owner.owner.rows, this.columnIndex, this.sortThread.owner.owner.dir, this.progressBar);
		this.sortThread.owner.owner.table.setSortDirection(this.sortThread.owner.owner.dir);
		this.progressBar.setSelection(100);
		this.progressBar.dispose();
		this.shell.close();
	}
}
