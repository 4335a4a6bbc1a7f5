/*
 * Although a Thread, run hands all its work to the UI thread with syncExec and waits for it. The
 * bar is reset to 0 and the rows are loaded with the bar passed to the loader. The result is
 * stored in the static RecordDao.results, the bar is set to 100 and disposed, and the shell is
 * closed.
 */
package app.entry2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/** Loads the master rows for RecordDao.runLoadWithProgress on the UI thread, then closes the progress shell. */
final class LoadTask extends Thread {
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connection;
    private final String path;
    private final Vector definition;
    private final String where;

    LoadTask(final Display display, final ProgressBar progressBar, final Shell shell, final Connection connection,
            final String path, final Vector definition, final String where) {
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.connection = connection;
        this.path = path;
        this.definition = definition;
        this.where = where;
    }

    @Override
    public final void run() {
        display.syncExec(new Runnable() {
            public void run() {
                // If the bar is gone, nothing is loaded; the shell is still closed so the progress
                // window does not stay open.
                if (progressBar.isDisposed()) {
                    shell.close();
                    return;
                }
                progressBar.setSelection(0);
                RecordDao.results = RecordDao.loadRowsWithCount(connection, path, definition, where, progressBar);
                progressBar.setSelection(100);
                progressBar.dispose();
                shell.close();
            }
        });
    }
}
