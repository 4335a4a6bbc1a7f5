/**
 * Runnable for ClockTask's syncExec; on the UI thread it only calls the panel's refresh.
 */
final class RefreshRunnable implements Runnable {
    private DashboardPanel panel;

    RefreshRunnable(DashboardPanel dashboard) {
        this.panel = dashboard;
    }

    @Override
    public final void run() {
        panel.refresh();
    }
}
