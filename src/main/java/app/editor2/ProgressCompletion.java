/*
 * Runs on the UI thread to fetch rows while it drives a progress bar, then removes the bar and
 * closes its shell. The fetched rows are stored in the static RecordDao.results.
 */
package app.editor2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// dedicated callback to synchronize Progress completion and cleanup on the UI thread
final class ProgressCompletion implements Runnable {
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connection;
    private final String sqlText;
    private final Vector rows;
    private final String taskName;

    ProgressCompletion(ProgressUpdateThread parent, ProgressBar progressBar, Shell shell, Connection connection,
                       String sqlText, Vector rows, String taskName) {
        this.progressBar = progressBar;
        this.shell = shell;
        this.connection = connection;
        this.sqlText = sqlText;
        this.rows = rows;
        this.taskName = taskName;
    }

    @Override
    public final void run() {
        // If the bar is already disposed, the shell is closed without fetching, so no disposed
        // widget is touched.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.progressBar.setSelection(0);
        RecordDao.results = RecordDao.fetchRows(this.connection, this.sqlText, this.rows, this.taskName,
                this.progressBar);
        this.progressBar.setSelection(100);
        // The bar is set to 100, then disposed, and closing the shell ends the progress window.
        this.progressBar.dispose();
        this.shell.close();
    }
}
