/*
 * Runs the data load on the UI thread once LoadThread hands it over. It stores the result of
 * FormDb.queryRows in FormDb.loadedRows, moving the progress bar from 0 to 100, and then disposes
 * the bar and closes the shell.
 */
package app.grid;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Executed on the UI thread by LoadThread.
 */
final class LoadRunnable implements Runnable {
    private final ProgressBar bar;
    private final Shell shell;
    private final Connection connection;
    private final String source;
    private final Vector rows;
    private final String title;

    LoadRunnable(LoadThread thread, ProgressBar bar, Shell shell, Connection connection,
                 String source, Vector vt, String title) {
        this.bar = bar;
        this.shell = shell;
        this.connection = connection;
        this.source = source;
        this.rows = vt;
        this.title = title;
    }

    @Override
    public final void run() {
        // If the bar is already disposed, no load runs and only the shell is closed.
        if (bar.isDisposed()) {
            shell.close();
        } else {
            bar.setSelection(0);
            // The bar is passed in so the query can report its progress on it.
            FormDb.loadedRows = FormDb.queryRows(connection, source, rows, title, bar);
            bar.setSelection(100);
            bar.dispose();
            shell.close();
        }
    }
}
