/*
 * A background thread whose only work is to hand a SyncWorkerTask to Display.syncExec, so the
 * query and all widget updates run on the display thread while this thread waits.
 */
package app.editor;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 工作執行緒啟動。
 */
final class SyncWorkerThread extends Thread {
	private final Display display;
	private final ProgressBar bar;
	private final Shell shell;
	private final Connection connection;
	private final String sql;
	private final Vector rows;
	private final String name;

	SyncWorkerThread(Display display, ProgressBar bar, Shell shell, Connection connection, String sql, Vector rows,
			String name) {
		this.display = display;
		this.bar = bar;
		this.shell = shell;
		this.connection = connection;
		this.sql = sql;
		this.rows = rows;
		this.name = name;
	}

	@Override
	public final void run() {
		// syncExec returns only after the task's run has finished, including disposing the bar and
		// closing the shell.
		display.syncExec(new SyncWorkerTask(this, bar, shell, connection, sql, rows, name));
	}
}
