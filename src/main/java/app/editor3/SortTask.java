/*
 * Runs on the UI thread through Display.syncExec. It picks the sort direction for the clicked
 * column, sorts editor.mainRows with SqlUtil.sortRows, and updates the table's sort indicator. It
 * then closes the popup, which ends SortProgressListener's event loop.
 */
package app.editor3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

final class SortTask implements Runnable {
	private SortThread thread;
	private final ProgressBar bar;
	private final Shell shell;
	private final Event event;
	private final int columnIndex;

	SortTask(SortThread sortThread, ProgressBar pbar, Shell pshell, Event pevent, int pcolumnIndex) {
		thread = sortThread;
		bar = pbar;
		shell = pshell;
		event = pevent;
		columnIndex = pcolumnIndex;
	}

	@Override
	public final void run() {
		// Closing the shell even here lets the waiting loop end.
		if (bar.isDisposed()) {
			shell.close();
			return;
		}

		bar.setSelection(0);

		TableColumn tc1 = thread.listener.editor.mainTable.getSortColumn();
		TableColumn tc2 = (TableColumn) event.widget;

		// A column that is not yet the sort column always starts with SWT.UP.
		thread.listener.editor.dir = thread.listener.editor.mainTable.getSortDirection();

		// clicking the current sort column again reverses the direction
		if (tc1 == tc2) {

			thread.listener.editor.dir = (thread.listener.editor.dir == SWT.UP) ? SWT.DOWN : SWT.UP;

		} else {

			thread.listener.editor.mainTable.setSortColumn(tc2);

			thread.listener.editor.dir = SWT.UP;

		}

		// The bar is passed to sortRows along with the column and direction.
		thread.listener.editor.mainRows = app.common.SqlUtil.sortRows(thread.listener.editor.mainRows, columnIndex, thread.listener.editor.dir, bar);

		thread.listener.editor.mainTable.setSortDirection(thread.listener.editor.dir);

		bar.setSelection(100);
		bar.dispose();

		shell.close();
	}
}
