/*
 * Background thread that only hands a ProgressCompletionTask to the display's UI thread with
 * syncExec. The row load and all widget access therefore happen on the UI thread while this thread
 * waits for them to finish.
 */
package app.entry;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class SyncProgressThread extends Thread {
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connection;
    private final String tableName;
    private final Vector rows;
    private final String keyColumn;

    SyncProgressThread(final Display display, final ProgressBar bar, final Shell shell, final Connection connection, final String tableName, final Vector rows, final String keyColumn) {
        super();
        this.display = display;
        this.progressBar = bar;
        this.shell = shell;
        this.connection = connection;
        this.tableName = tableName;
        this.rows = rows;
        this.keyColumn = keyColumn;
    }

    @Override
    public final void run() {
        // syncExec blocks this thread until the task returns; the thread holds no state beyond the
        // arguments it forwards.
        this.display.syncExec(new ProgressCompletionTask(this, this.progressBar, this.shell, this.connection, this.tableName, this.rows, this.keyColumn));
    }
}
