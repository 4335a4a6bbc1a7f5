/*
 * Runs on the UI thread from ConnectionCheckTask while the panel is not logged in. When connected,
 * with no login pending and no station selected, it starts a license-check thread and, in offline
 * mode, marks the panel logged in.
 */
import app.common.DatabaseManager;
import app.common.LicenseChecker;

final class AutoLoginTask implements Runnable {
    private DashboardPanel panel;

    AutoLoginTask(DashboardPanel dashboard) {
        this.panel = dashboard;
    }

    @Override
    public final void run() {
        if (DatabaseManager.getXdataConnection() != null
                && !panel.loginPending
                && DatabaseManager.config.getSelectedStationId().length() == 0) {

            // start the license checker thread
            Thread licenseThread = new Thread(new LicenseChecker(MainFrame.shell));
            licenseThread.start();

            if (DatabaseManager.config.isOffline()) {
                // Setting loggedIn sends later ConnectionCheckTask ticks to their authenticated
                // branch instead of running this task.
                panel.loggedIn = true;
            }
        }
    }
}
