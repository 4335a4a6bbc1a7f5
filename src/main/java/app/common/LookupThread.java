/*
 * Background thread that only carries the export arguments and passes them to a LookupTask on the
 * display's UI thread. The fields are copied once in the constructor and never changed.
 */
package app.common;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

final class LookupThread extends Thread{

	private final Display display; // sync
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection; // live connection for sync execution
	private final String sql;
	private final String excelUrl;
	private final Vector titles;
	private final Vector fields;
	private final Table table;
	private final String label; // for '轉檔中'
	
	LookupThread(
		final Display display,
		final ProgressBar progressBar,
		final Shell shell,
		final Connection connection,
		final String sql,
		final String excelUrl,
		final Vector titles,
		final Vector fields,
		final Table table,
		final String label){
		
		this.display = display; // sync
		this.progressBar = progressBar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.excelUrl = excelUrl;
		this.titles = titles;
		this.fields = fields;
		this.table = table;
		this.label = label;
	}

	/**
	 * syncExec blocks this thread until the task returns, and the database query and the workbook
	 * writing both run on the UI thread.
	 */
	@Override
	public final void run() {

		// run the export on the UI thread and wait for it
		display.syncExec(new LookupTask(
			this,
			progressBar,
			shell,
			connection,
			sql,
			excelUrl,
			titles,
			fields,
			table,
			label));
	}
}
