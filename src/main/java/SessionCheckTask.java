/*
 * Prompts for login when connected, with no login pending and no station selected: it starts a
 * LoginDialog thread, then closes the shell if the station id is still empty, or else loads the
 * stations.
 */
import app.common.DatabaseManager;
import app.common.LoginDialog;

final class SessionCheckTask implements Runnable {
    private DashboardPanel panel;

    SessionCheckTask(DashboardPanel dashboard) {
        this.panel = dashboard;
    }

    @Override
    public final void run() {
        if (DatabaseManager.getXdataConnection() != null
                && !panel.loginPending
                && DatabaseManager.config.getSelectedStationId().length() == 0) {

            // login prompt
            Thread loginWindowThread = new Thread(new LoginDialog(MainFrame.shell, false));
            loginWindowThread.start();

            // The id is read right after the dialog thread starts, without waiting for that
            // thread.
            if (DatabaseManager.config.getSelectedStationId().length() == 0) {
                MainFrame.shell.close();
                return;
            }

            // load stations
            DatabaseManager.config.loadStations();
        }
    }
}
