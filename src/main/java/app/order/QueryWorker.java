/*
 * Thread that runs RecordDao.queryRows on the UI thread through syncExec. It publishes the result
 * through the static RecordDao.results, for callers to read once the progress shell has closed.
 */
package app.order;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 訂單記錄讀取執行緒。
 *
 * <p>在使用者介面執行緒中以 {@link RecordDao#queryRows} 讀取記錄並更新進度條，
 * 結果存入 {@link RecordDao#results}，完成後關閉進度視窗。</p>
 */
final class QueryWorker extends Thread {
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final Connection con;
    private final String table;
    private final Vector columns;
    private final String extendCondition;

    QueryWorker(Display display, ProgressBar bar, Shell shell, Connection con, String table, Vector columns, String extendCondition) {
        this.display = display;
        this.bar = bar;
        this.shell = shell;
        this.con = con;
        this.table = table;
        this.columns = columns;
        this.extendCondition = extendCondition;
    }

    @Override
    public final void run() {
        display.syncExec(new Runnable() {
            public void run() {
                // A disposed bar skips the query and leaves RecordDao.results untouched, but still
                // closes the shell so anything waiting on it can continue.
                if (bar.isDisposed()) {
                    shell.close();
                    return;
                }
                bar.setSelection(0);
                // The result goes into a static field, so it is shared by all callers and replaced
                // by the next query.
                RecordDao.results = RecordDao.queryRows(con, table, columns, extendCondition, bar);
                bar.setSelection(100);
                bar.dispose();
                shell.close();
            }
        });
    }
}
