/*
 * Runnable run on the SWT UI thread by RefreshThread that resets the progress bar and builds
 * export rows with ExcelTransfer.buildExportRows. It writes them with ExcelTransfer.writeWorkbook
 * and records that result in the static ExcelTransfer.finished. Then it disposes the bar and
 * closes the progress shell.
 */
package app.common;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

final class RefreshTask implements Runnable{

	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection;
	private final String sqlCommand;
	private final Vector items;
	private final Table table;
	private final String label; // for '轉檔中'
	
	RefreshTask(
		final RefreshThread caller,
		final ProgressBar progressBar,
		final Shell shell,
		final Connection connection,
		final String sqlCommand,
		final Vector items,
		final Table table,
		final String label){
		
		this.progressBar = progressBar;
		this.shell = shell;
		this.connection = connection;
		this.sqlCommand = sqlCommand;
		this.items = items;
		this.table = table;
		this.label = label;
	}

	@Override
	public final void run() {

		// If the bar is already gone, no export runs and finished is left unchanged.
		if (progressBar.isDisposed()) {
			// progress bar already gone: just close the window
			shell.close();
			return;
		}
		
		progressBar.setSelection(0);
		
		Vector matrix = ExcelTransfer.buildExportRows(
							connection,
							sqlCommand, // complete-to-execute SQL
							items,
							table,
							progressBar);
		
		ExcelTransfer.finished = ExcelTransfer.writeWorkbook(label, matrix, progressBar);

		progressBar.setSelection(100);

		// Disposing the bar before closing the shell ends the progress display first.
		progressBar.dispose();
		
		shell.close(); // close the progress window
	}
}
