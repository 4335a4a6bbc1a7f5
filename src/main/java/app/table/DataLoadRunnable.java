/*
 * Loads query rows on the display thread while driving a progress bar, then closes the progress
 * shell.
 */
package app.table;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class DataLoadRunnable implements Runnable {
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String sql;
	private final Vector searchParams;
	private final String dType;
	
	DataLoadRunnable(final DataLoadThread dataLoadThread, final ProgressBar bar, 
			final Shell shell, final Connection connection, final String sql
			, final Vector searchParams, final String dType) {
		this.bar = bar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.searchParams = searchParams;
		this.dType = dType;
	}
	
	@Override
	public final void run() {
		// If the bar is already disposed, the load is skipped and only the shell is closed.
		if(bar.isDisposed()) {
			shell.close();
			return;
		}
		bar.setSelection(0);
		// The result goes into the static field RecordTableHelper.r instead of being returned.
		RecordTableHelper.r = RecordTableHelper.fetchRowsWithProgress(connection, sql, searchParams, dType, bar);
		bar.setSelection(100);
		bar.dispose();
		shell.close();
	}
}
