/*
 * Thread that holds the refresh export arguments and runs a RefreshTask on the display's UI
 * thread. The constructor only stores its arguments.
 */
package app.common;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

final class RefreshThread extends Thread{

	private final Display display; // sync
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection; // live connection for sync execution
	private final String sql;
	private final Vector items;
	private final Table table;
	private final String label; // for '轉檔中'
	
	RefreshThread(
		final Display display,
		final ProgressBar progressBar,
		final Shell shell,
		final Connection connection,
		final String sql,
		final Vector items,
		final Table table,
		final String label){
		
		this.display = display; // sync
		this.progressBar = progressBar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.items = items;
		this.table = table;
		this.label = label;
	}

	/**
	 * syncExec makes this thread wait until RefreshTask has finished on the UI thread.
	 */
	@Override
	public final void run() {

		// run the export on the UI thread and wait for it
		display.syncExec(new RefreshTask(
			this,
			progressBar,
			shell,
			connection,
			sql,
			items,
			table,
			label));
	}
}
