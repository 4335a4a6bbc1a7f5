/*
 * The load runs via syncExec on the display thread so loadRows can move the bar itself. The rows
 * are handed back through the static TableDataUtil.resultRows, to be read after the shell closes.
 */
package app.dbtable;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// load thread : loads the rows ( TableDataUtil.loadRows ) on the display thread while the progress bar advances, then closes the progress window
final class LoadThread extends Thread
{
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection conn;
	private final String tableName;
	private final Vector vData;
	private final String filter;

	LoadThread(Display display, ProgressBar bar, Shell shell, Connection conn, String tableName, Vector vData, String filter)
	{
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.conn = conn;
		this.tableName = tableName;
		this.vData = vData;
		this.filter = filter;
	}

	@Override
	public final void run()
	{
		display.syncExec(new Runnable() {
			public void run()
			{
				// A bar that is already disposed only closes the shell, and resultRows keeps its
				// previous value.
				if (bar.isDisposed())
				{
					shell.close();
					return;
				}
				bar.setSelection(0);
				TableDataUtil.resultRows = TableDataUtil.loadRows(conn, tableName, vData, filter, bar);
				bar.setSelection(100);
				bar.dispose();
				shell.close();
			}
		});
	}
}
