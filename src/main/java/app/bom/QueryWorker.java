/*
 * Background thread that hands the whole query to the display thread via syncExec, so queryRows
 * can advance the bar directly. The rows come back through the static SalesRecordStore.results,
 * not a return value, and the window closes once they are stored.
 */
package app.bom;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Runs the query of SalesRecordStore.loadWithProgress on the display thread while
 * its progress window is open, leaves the rows in SalesRecordStore.results and
 * closes the window.
 */
final class QueryWorker extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection con;
	private final String tableName;
	private final Vector fm;
	private final String condition;

	QueryWorker(Display display, ProgressBar progressBar, Shell shell, Connection con, String tableName, Vector fm, String condition) {
		this.display = display;
		this.progressBar = progressBar;
		this.shell = shell;
		this.con = con;
		this.tableName = tableName;
		this.fm = fm;
		this.condition = condition;
	}

	@Override
	public final void run() {
		display.syncExec(new Runnable() {
			public void run() {
				// A bar that is already disposed means the window is gone: the shell is closed and
				// results keeps its old value.
				if (progressBar.isDisposed()) {
					shell.close();
					return;
				}
				progressBar.setSelection(0);
				SalesRecordStore.results = SalesRecordStore.queryRows(con, tableName, fm, condition, progressBar);
				progressBar.setSelection(100);
				progressBar.dispose();
				shell.close();
			}
		});
	}
}
