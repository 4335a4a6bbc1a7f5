/*
 * Runs a data load from a separate thread, but its run only hands a DataLoadRunnable to
 * display.syncExec. The query and every progress-bar update therefore execute on the UI thread,
 * and this thread blocks until they finish.
 */
package app.table;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class DataLoadThread extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String sql;
	private final Vector searchParams;
	private final String dType;
	
	DataLoadThread(final Display display, final ProgressBar bar, final Shell shell
			, final Connection connection, final String sql, final Vector searchParams
			, final String dType) {
		super();
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.searchParams = searchParams;
		this.dType = dType;
	}
	
	@Override
	public final void run() {
		display.syncExec(new DataLoadRunnable(this, bar, shell, connection, sql, searchParams, dType));
	}
}
