/*
 * On the display thread, resets a progress bar, runs a query with progress reporting, stores the
 * rows in the shared DbUtil.results field, then disposes the bar and closes its shell. If the bar
 * is already disposed it only closes the shell.
 */
package app.editor;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SyncWorkerTask implements Runnable {
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String sql;
	private final Vector rows;
	private final String name;

	SyncWorkerTask(SyncWorkerThread thread, ProgressBar bar, Shell shell, Connection connection, String sql,
			Vector rows, String name) {
		this.bar = bar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.rows = rows;
		this.name = name;
	}

	@Override
	public final void run() {
		if (bar.isDisposed()) {
			shell.close();
		} else {
			bar.setSelection(0);
			// The rows go to a static field, so callers read DbUtil.results after this task
			// finishes, and each later run overwrites it.
			DbUtil.results = DbUtil.queryRowsWithProgress(connection, sql, rows, name, bar);
			bar.setSelection(100);
			bar.dispose();
			shell.close();
		} // if
	}
}
