/*
 * Runs on the UI thread to load rows through RecordManager while driving the given progress bar.
 * It stores the result in RecordManager.loadedRows, then disposes the bar and closes the progress
 * shell.
 */
package app.entry;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ProgressCompletionTask implements Runnable {
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connection;
    private final String tableName;
    private final Vector rows;
    private final String keyColumn;

    ProgressCompletionTask(final SyncProgressThread thread, final ProgressBar bar, final Shell shell, final Connection connection, final String tableName, final Vector rows, final String keyColumn) {
        this.progressBar = bar;
        this.shell = shell;
        this.connection = connection;
        this.tableName = tableName;
        this.rows = rows;
        this.keyColumn = keyColumn;
    }

    @Override
    public final void run() {
        // If the bar is already disposed, the shell is closed without loading anything.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        // The bar is reset to 0 before loading and set to 100 afterwards; fetchRowsWithProgress
        // receives the bar so it can update it in between.
        this.progressBar.setSelection(0);
        RecordManager.loadedRows = RecordManager.fetchRowsWithProgress(this.connection, this.tableName, this.rows, this.keyColumn, this.progressBar);
        this.progressBar.setSelection(100);
        this.progressBar.dispose();
        this.shell.close();
    }
}
