/*
 * Runs on a background thread only to hand the progress task to the UI thread, since SWT widgets
 * may be used only there. The shell, bar, connection, query and rows are passed unchanged to a
 * ProgressCompletion.
 */
package app.editor2;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// Thread that hands the progress task over to the UI thread
final class ProgressUpdateThread extends Thread {
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connection;
    private final String sqlText;
    private final Vector rows;
    private final String taskName;

    ProgressUpdateThread(Display display, ProgressBar progressBar, Shell shell, Connection connection, String sqlText,
                         Vector rows, String taskName) {
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.connection = connection;
        this.sqlText = sqlText;
        this.rows = rows;
        this.taskName = taskName;
    }

    @Override
    public final void run() {
        // syncExec blocks this thread until the completion has finished on the UI thread, so the
        // thread ends only after the fetch and the shell closing.
        this.display.syncExec(new ProgressCompletion(this, this.progressBar, this.shell,
                this.connection, this.sqlText, this.rows, this.taskName));
    }
}
