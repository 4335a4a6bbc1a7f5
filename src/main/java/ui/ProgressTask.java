/*
 * Worker thread whose only job is to hand a ProgressCompletion to display.syncExec, so the query
 * runs on the display thread while this thread waits for it to finish.
 */
package ui;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
     * 開啟進度條視窗並在顯示執行緒中執行查詢；完成後 dispose 進度條。
     */
    final class ProgressTask extends Thread {
		private final Display display;
        private final ProgressBar bar;
        private final Shell shell;
        private final Connection connection;
        private final String sql;
        private final Vector rows;
        private final String key;
		ProgressTask(Display display, ProgressBar bar, Shell shell, Connection connection, String sql,
				Vector rows, String key) {
			super();
			this.display = display;
			this.bar = bar;
			this.shell = shell;
			this.connection = connection;
			this.sql = sql;
			this.rows = rows;
			this.key = key;
		}
		@Override
		public final void run() {
            // syncExec blocks until the runnable completes, and it needs a display thread that is
            // dispatching events to run it.
            display.syncExec(new ProgressCompletion(this, bar, shell, connection, sql, rows, key));
        }
    }
