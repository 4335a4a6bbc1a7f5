/*
 * The thread's run hands all work to the display thread with syncExec. There the rows are queried
 * into RecordStore.results while the bar is driven, then the bar is disposed and the progress
 * shell closed.
 */
package app.table2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// Runs RecordStore.queryRows on the UI thread while the progress window is open
final class QueryTask extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection con;
	private final String tableName;
	private final Vector columnDefs;
	private final String condition;

	QueryTask(Display display, ProgressBar bar, Shell shell, Connection con, String tableName,
			Vector columnDefs, String condition) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.con = con;
		this.tableName = tableName;
		this.columnDefs = columnDefs;
		this.condition = condition;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				// If the bar was disposed before the runnable got its turn, the shell is closed,
				// no query runs and RecordStore.results is left unchanged.
				if (bar.isDisposed()) {
					shell.close();
					return;
				}
				bar.setSelection(0);
				RecordStore.results = RecordStore.queryRows(con, tableName, columnDefs, condition, bar);
				bar.setSelection(100);
				bar.dispose();
				shell.close();
			}
		});
	}
}
