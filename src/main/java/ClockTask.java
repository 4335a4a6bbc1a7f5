/*
 * Timer task that DashboardPanel runs every second after a three-second delay; it rebuilds the
 * panel's date text on the timer thread, then runs a refresh synchronously on the UI thread.
 */
import app.editor.DbUtil;

import java.util.TimerTask;

final class ClockTask extends TimerTask {
    private DashboardPanel panel;

    ClockTask(DashboardPanel dashboard) {
        super();
        this.panel = dashboard;
    }

    @Override
    public final void run() {
        panel.dateText = DbUtil.getDateTime()
                         + " \u661f\u671f"
                         + DbUtil.weekdayChinese(DbUtil.getDate());
        DashboardPanel target = panel;
        MainFrame.display.syncExec(new RefreshRunnable(target));
    }
}
