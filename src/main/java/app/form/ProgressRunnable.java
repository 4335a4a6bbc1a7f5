/*
 * Runs a query on the UI thread while showing progress. It resets the bar to 0 and stores the
 * result of DbQueries.queryRows in the shared static DbQueries.results. It then sets the bar to
 * 100, disposes it and closes its shell.
 */
package app.form;

import java.sql.Connection;
import java.util.Vector;

import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// 加载资料並更新进度条
final class ProgressRunnable implements Runnable { 
    private final ProgressBar bar;
    private final Shell shell;
    private final Connection connection;
    private final String sql;
    private final Vector rows;
    private final String filter;

    // 構造函數
    ProgressRunnable(ProgressJob job0, ProgressBar bar0, Shell shell0, Connection connection0, String sql0,
            Vector rows0, String filter0){
        super();
        this.bar = bar0;
        this.shell = shell0;
        this.connection = connection0;
        this.sql = sql0;
        this.rows = rows0;
        this.filter = filter0;
    }

    // 执行逻辑
    @Override
    public final void run(){
        // If the bar is already disposed the shell is closed without querying, so
        // DbQueries.results keeps its earlier value.
        if (bar.isDisposed()){
            shell.close();
            return;
        }

        // 设置开始状态
        bar.setSelection(0);

        // 查询data rows
        DbQueries.results = DbQueries.queryRows(connection, sql, rows, filter, bar);

        // 设置终点状态
        bar.setSelection(100);
        bar.dispose();
        shell.close();
    }

}
