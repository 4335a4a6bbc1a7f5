/*
 * Runs a row fetch for one notice and customer while driving the given progress bar, stores the
 * result in RecordSql.results, then disposes the bar and closes the shell; a bar already disposed
 * means it only closes the shell.
 */
package app.grid2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SampleLoadTask implements Runnable {
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection;
	private final String notice;
	private final Vector rows;
	private final String customerId;

	SampleLoadTask(final QueryWorker worker,
			final ProgressBar progressBar,
			final Shell shell,
			final Connection connection,
			final String notice,
			final Vector rows,
			final String customerId) {
		this.progressBar = progressBar;
		this.shell = shell;
		this.connection = connection;
		this.notice = notice;
		this.rows = rows;
		this.customerId = customerId;
	}

	@Override
	public final void run() {
		if (progressBar.isDisposed()){
			shell.close();
			return;
		}
		progressBar.setSelection(0);
		// fetchRows gets the bar, so it can move it between the 0 and 100 set around this call.
		RecordSql.results=RecordSql.fetchRows(connection,notice, rows, customerId, progressBar);
		progressBar.setSelection(100);
		progressBar.dispose();
		shell.close();
	}
}
