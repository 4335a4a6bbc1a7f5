/*
 * A thread that hands the whole data load to the UI thread. run wraps the bar, shell, connection,
 * SQL, row definitions and filter into a ProgressRunnable and runs it with Display.syncExec. This
 * thread waits until the load and the dialog close have finished.
 */
package app.form;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 执行加载资料与更新进度条的线程
final class ProgressJob extends Thread { 
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final Connection connection;
    private final String sql;
    private final Vector rows;
    private final String filter;

    // 構造函數
    ProgressJob(Display display0, ProgressBar bar0, Shell shell0, Connection connection0, String sql0, Vector rows0,
            String filter0){
        super();
        this.display = display0;
        this.bar = bar0;
        this.shell = shell0;
        this.connection = connection0;
        this.sql = sql0;
        this.rows = rows0;
        this.filter = filter0;
    }

    @Override
    public final void run(){
        // syncExec is needed because SWT widgets such as the bar can only be used on the display
        // thread.
        display.syncExec(new ProgressRunnable(this, bar, this.shell, connection, sql, rows, filter));
    }

}
