/*
 * Background thread whose run hands a SampleLoadTask to the display with syncExec. The load and
 * its progress bar updates therefore run on the UI thread while this thread waits.
 */
package app.grid2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/* 讀取資料緒 : 於畫面緒中執行 SampleLoadTask (RecordSql.fetchRows) 並更新進度條 */
final class QueryWorker extends Thread {
	private final Display display;
	private final ProgressBar progressBar;
	private final Shell shell;
	private final Connection connection;
	private final String notice;
	private final Vector rows;
	private final String condition;

	QueryWorker(Display display, ProgressBar bar, Shell shell, Connection connection, String notice, Vector rows,
			String condition) {
		this.display = display;
		this.progressBar = bar;
		this.shell = shell;
		this.connection = connection;
		this.notice = notice;
		this.rows = rows;
		this.condition = condition;
	}

	@Override
	public final void run() {
		// syncExec blocks this thread until the task has finished on the UI thread.
		display.syncExec(new SampleLoadTask(this, progressBar, shell, connection, notice, rows, condition));
	}
}
