/*
 * The work runs on the UI thread via syncExec while this thread blocks until it ends. The bar
 * starts at 0 and is passed to RecordStore.queryRows, whose rows are kept in the static
 * RecordStore.results. Afterwards the bar is set to 100 and disposed, and the progress shell is
 * closed.
 */
package app.forms;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Loads the table's rows for RecordStore.loadWithProgress on the UI thread, moving the progress bar, then closes the progress shell. */
final class LoadThread extends Thread {
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection conn;
    private final String tableName;
    private final Vector columns;
    private final String condition;

    LoadThread(Display display, ProgressBar progressBar, Shell shell, Connection conn,
               String tableName, Vector columns, String condition) {
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.conn = conn;
        this.tableName = tableName;
        this.columns = columns;
        this.condition = condition;
    }

    @Override
    public final void run() {
        this.display.syncExec(new Runnable() {
            public void run() {
                // If the bar was already disposed the query is skipped, but the shell is still
                // closed so the progress window does not stay open.
                if (progressBar.isDisposed()) {
                    shell.close();
                    return;
                }
                progressBar.setSelection(0);
                RecordStore.results = RecordStore.queryRows(conn, tableName, columns, condition, progressBar);
                progressBar.setSelection(100);
                progressBar.dispose();
                shell.close();
            }
        });
    }
}
