/*
 * Sorts on the UI thread. It picks the direction from the clicked header, sorts the editor's rows
 * while the bar shows progress, records the direction on the table and closes the popup, which
 * ends SortAction's event loop.
 */
package app.editor4;

import app.common.SqlUtil;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortTask implements Runnable {
	private SortThread owner;
	private final ProgressBar bar;
	private final Shell shell;
	private final Event event;
	private final int columnIndex;

	SortTask(SortThread a, ProgressBar bar, Shell shell, Event event,
			int columnIndex) {
		owner = a;
		this.bar = bar;
		this.shell = shell;
		this.event = event;
		this.columnIndex = columnIndex;
	}

	@Override
	public final void run() {
		// If the bar is already gone, the popup is just closed so the waiting loop still ends.
		if (bar.isDisposed()) {
			shell.close();

			return;
		}

		bar.setSelection(0);

		TableColumn column = owner.owner.owner.mainTable.getSortColumn();

		TableColumn currentColumn = (TableColumn) event.widget;

		owner.owner.owner.dir = owner.owner.owner.mainTable.getSortDirection();

		// Clicking the sorted column again flips between 128 (SWT.UP) and 1024 (SWT.DOWN); a new
		// column always starts at 128.
		if (column == currentColumn) {
			owner.owner.owner.dir = owner.owner.owner.dir == 128 ? 1024
					: 128;
		} else {
			owner.owner.owner.mainTable.setSortColumn(currentColumn);

			owner.owner.owner.dir = 128;
		}
                
		owner.owner.owner.rows = SqlUtil.sortRows(
                        owner.owner.owner.rows, columnIndex, owner.owner.owner.dir, bar);

		owner.owner.owner.mainTable
				.setSortDirection(owner.owner.owner.dir);
                bar.setSelection(100);
		bar.dispose();
		// Closing the shell is what ends the wait in SortAction.
		shell.close();
	}
}
