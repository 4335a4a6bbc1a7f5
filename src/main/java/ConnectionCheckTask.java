/*
 * Performs one health and state tick for the dashboard on the UI thread, reached through refresh.
 * It counts consecutive ticks without a connection, warns after 60 and may close the shell, and
 * rewrites all four status labels. It then either drives the login path through AutoLoginTask or,
 * once logged in, asks for a station through SessionCheckTask or enables the menu.
 */
import app.common.DatabaseManager;
import app.common.ImageRegistry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;

final class ConnectionCheckTask implements Runnable {
    private DashboardPanel panel;

    ConnectionCheckTask(DashboardPanel dashboard) {
        this.panel = dashboard;
    }

    @Override
    public final void run() {
        // check connectivity and manage failure flow
        if (DatabaseManager.getXdataConnection() != null) {
            // A tick with a connection resets the streak, so only consecutive failures count; at
            // one tick per second from ClockTask, 60 is about a minute.
            panel.failCount = 0;
        } else {
            ++panel.failCount;
        }

        // show disconnection warning
        if (panel.failCount >= 60) {
            MessageBox warningBox = new MessageBox(MainFrame.shell, SWT.ICON_ERROR | SWT.OK);
            warningBox.setText("\u63d0\u793a\u8a0a\u606f");
            warningBox.setMessage(
                "\u7db2\u8def\u4e3b\u6a5f\u8cc7\u6599\u5eab\u7121\u6cd5\u9023\u7dda\n\n\u8acb\u6309[\u78ba\u5b9a]\u95dc\u9589\u8996\u7a97");
            // open blocks until the box is dismissed, and the connection is checked again
            // afterwards, so the shell stays open if it came back meanwhile.
            warningBox.open();
            if (DatabaseManager.getXdataConnection() == null) {
                MainFrame.shell.close();
            }
        }

        // update all status labels
        for (int i = 0; i < panel.statusLabels.length; i++) {
            // Label 3 shows dateText, so this loop is what makes the clock text written by
            // ClockTask visible.
            panel.updateStatus(i);
        }

        if (!panel.loggedIn) {
            // initial login logic
            panel.menuGroup.setEnabled(false);
            DashboardPanel target = panel;
            MainFrame.display.syncExec(new AutoLoginTask(target));

            // update background image after login
            Group infoGrp = panel.infoGroup;
            ImageRegistry registry = DatabaseManager.imageRegistry;
            // The background is rebuilt at the group's current size on every tick before login, so
            // it follows any resize.
            Image loader = ImageRegistry.loadMountainImage(
                panel.infoGroup.getBounds().width,
                panel.infoGroup.getBounds().height);
            infoGrp.setBackgroundImage(loader);

        } else {
            // authenticated state logic
            if (DatabaseManager.getXdataConnection() != null
                    && !panel.loginPending
                    && DatabaseManager.config.getSelectedStationId().length() == 0) {

                // no station selected yet
                panel.menuGroup.setEnabled(false);
                DashboardPanel target = panel;
                MainFrame.display.syncExec(new SessionCheckTask(target));

            } else {
                // enable interface
                panel.menuGroup.setEnabled(true);
                // The status message is written only while the title is empty, so it is set once.
                if (panel.menuGroup.getText().length() == 0) {
                    panel.menuGroup.setText(DatabaseManager.config.getStatusMessage());
                }
            }
        }
    }
}
