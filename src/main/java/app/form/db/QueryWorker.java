/*
 * The run body is posted with syncExec, so the query runs on the UI thread while this thread
 * waits. The bar is set to 0 and handed to loadRowsWithProgress, and the rows go to the static
 * FormDbUtil.results. Then the bar is set to 100 and disposed, and the shell is closed.
 */
package app.form.db;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// Runs FormDbUtil.loadRowsWithProgress on the UI thread while the progress window is open
final class QueryWorker extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection con;
	private final String tableName;
	private final Vector columnDefs;
	private final String condition;

	QueryWorker(Display display, ProgressBar bar, Shell shell, Connection con, String tableName,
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
				// A disposed bar skips the query but still closes the shell.
				if (bar.isDisposed()) {
					shell.close();
					return;
				}
				bar.setSelection(0);
				FormDbUtil.results = FormDbUtil.loadRowsWithProgress(con, tableName, columnDefs, condition, bar);
				bar.setSelection(100);
				bar.dispose();
				shell.close();
			}
		});
	}
}
