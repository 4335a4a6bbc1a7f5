/*
 * The thread's run does no work of its own. syncExec blocks it until the display thread has run
 * the query, stored the result in the static TableDataHelper.results, disposed the bar and closed
 * the shell.
 */
package app.ui.dataform;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// load thread: reads the rows (TableDataHelper.queryRows) on the display thread while the bar advances, then closes the progress window
final class ProgressWorker extends Thread {
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final Connection connect;
    private final String tableName;
    private final Vector columns;
    private final String whereCondition;

    ProgressWorker(Display display, ProgressBar progressBar, Shell shell, Connection connect, String tableName,
            Vector columns, String whereCondition) {
        this.display = display;
        this.progressBar = progressBar;
        this.shell = shell;
        this.connect = connect;
        this.tableName = tableName;
        this.columns = columns;
        this.whereCondition = whereCondition;
    }

    @Override
    public final void run() {
        display.syncExec(new Runnable() {
            public void run() {
                // If the bar was disposed before the runnable runs, the query is skipped, the
                // shell still closes, and TableDataHelper.results keeps its previous value.
                if (progressBar.isDisposed()) {
                    shell.close();
                    return;
                }
                progressBar.setSelection(0);
                // The bar is passed to queryRows; this code sets it only to 0 before the call and
                // to 100 after it.
                TableDataHelper.results = TableDataHelper.queryRows(connect, tableName, columns, whereCondition, progressBar);
                progressBar.setSelection(100);
                progressBar.dispose();
                shell.close();
            }
        });
    }
}
