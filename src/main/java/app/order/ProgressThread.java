/*
 * Thread whose run hands the report build to the UI thread with syncExec, so buildShipReport can
 * update the progress bar while this thread waits.
 */
package app.order;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * 預定出貨準備表產生執行緒。
 *
 * <p>在使用者介面執行緒中以 {@link OrderReports#buildShipReport} 產生報表並更新進度條，
 * 完成後關閉進度視窗。</p>
 */
final class ProgressThread extends Thread {
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final String fileName;
    private final String station;
    private final String date1;
    private final String date2;

    ProgressThread(Display display, ProgressBar bar, Shell shell, String fileName, String station, String date1, String date2) {
        this.display = display;
        this.bar = bar;
        this.shell = shell;
        this.fileName = fileName;
        this.station = station;
        this.date1 = date1;
        this.date2 = date2;
    }

    @Override
    public final void run() {
        display.syncExec(new Runnable() {
            public void run() {
                // If the bar was disposed before the runnable ran, the shell is closed without
                // building the report.
                if (bar.isDisposed()) {
                    shell.close();
                    return;
                }
                // The bar is reset to 0 before the build, forced to 100 after it, then disposed
                // before the shell closes.
                bar.setSelection(0);
                OrderReports.buildShipReport(fileName, station, date1, date2, bar);
                bar.setSelection(100);
                bar.dispose();
                shell.close();
            }
        });
    }
}
