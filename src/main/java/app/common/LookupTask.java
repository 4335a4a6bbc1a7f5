/*
 * Performs one export to a spreadsheet as a Runnable. It resets the progress bar and fetches rows
 * with ExcelExporter3.fetchRows. It then writes them with writeWorkbook and stores the outcome in
 * the shared ExcelExporter3.exportOk flag. Last, it disposes the bar and closes the shell.
 */
package app.common;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

final class LookupTask implements Runnable{

	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection;
	private final String sql;
	private final String excelUrl;
	private final Vector titles;
	private final Vector fields;
	private final Table table;
	private final String label; // for '轉檔中'
	
	LookupTask(
		final LookupThread caller,
		final ProgressBar progressBar,
		final Shell shell,
		final Connection connection,
		final String sql,
		final String excelUrl,
		final Vector titles,
		final Vector fields,
		final Table table,
		final String label){
		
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

	@Override
	public final void run() {

		// If the bar is already disposed, no rows are fetched or written, and exportOk keeps
		// whatever value it had before.
		if (progressBar.isDisposed()) {
			// progress bar already gone: just close the window
			shell.close();
			return;
		}
		
		progressBar.setSelection(0);
		
		Vector sheetData = ExcelExporter3.fetchRows(
							connection,
							sql, // complete-to-execute sql
							excelUrl,
							titles,
							fields,
							table,
							progressBar);
		
		// The && short-circuits, so when fetchRows returns null, writeWorkbook is never called and
		// exportOk becomes false.
		ExcelExporter3.exportOk = sheetData != null && ExcelExporter3.writeWorkbook(label, sheetData, progressBar);

		progressBar.setSelection(100);

		progressBar.dispose();
		
		shell.close(); // close the progress window
	}
}
