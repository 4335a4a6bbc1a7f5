/*
 * A worker thread whose only job is to pass a LoadRunnable to display.syncExec, so that the load
 * itself runs on the UI thread.
 */
package app.grid;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Background thread that runs the load on the UI thread while updating the progress bar.
 */
final class LoadThread extends Thread {
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final Connection connection;
    private final String source;
    private final Vector rows;
    private final String title;

    LoadThread(Display display, ProgressBar bar, Shell shell, Connection connection,
               String source, Vector vt, String title) {
        this.display = display;
        this.bar = bar;
        this.shell = shell;
        this.connection = connection;
        this.source = source;
        this.rows = vt;
        this.title = title;
    }

    @Override
    public final void run() {
        // syncExec blocks this thread until the runnable has finished on the UI thread, so the
        // thread ends only after the shell has been closed.
        display.syncExec(new LoadRunnable(this, bar, shell, connection, source, rows, title));
    }
}
