/*
 * Runs a query on the display thread through RecordStore.queryRows, stores the rows in the static
 * RecordStore.resultRows, then disposes the bar and closes the progress shell.
 */
package ui;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
     * 在顯示執行緒中執行查詢並更新進度條。
     */
    final class ProgressCompletion implements Runnable {
        private final ProgressBar bar;
        private final Shell shell;
        private final Connection connection;
        private final String sql;
        private final Vector rows;
        private final String key;
		ProgressCompletion(ProgressTask task, ProgressBar bar, Shell shell, Connection connection,
				String sql, Vector rows, String key) {
			this.bar = bar;
			this.shell = shell;
			this.connection = connection;
			this.sql = sql;
			this.rows = rows;
			this.key = key;
		}
		@Override
		public final void run() {
            // A bar that is already disposed means the dialog is gone; the query is skipped and
            // the shell closed.
            if (bar.isDisposed()) {
               shell.close();
               return;
            }
            bar.setSelection(0);
            // bar is passed so that queryRows can move it between 0 and the final 100 set below.
            RecordStore.resultRows = RecordStore.queryRows(connection, sql, rows, key, bar);
            bar.setSelection(100);
            bar.dispose();
            shell.close();
        }
    }
