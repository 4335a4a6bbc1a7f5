/*
 * Handles a click on one dashboard menu button. Each click starts a PermissionGroupWindow thread
 * and picks a random index into the menu code and label arrays. Buttons before the last print that
 * report, while the last button dispatches on the picked code to a data-entry window, operator
 * table, permission window, or a yes/no prompt to clear, log out or exit.
 */
import java.sql.Connection;

import app.common.AppSettings;
import app.common.DatabaseManager;
import app.common.OperatorTableWindow;
import app.common.PermissionGroupWindow;
import app.common.PermissionWindow;
import app.common.ReportDispatcher;
import app.forms.DataEntryWindow;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class MenuButtonListener extends SelectionAdapter {
    private DashboardPanel panel;
    private final int      index;

    MenuButtonListener(DashboardPanel dashboard, int index) {
        this.panel = dashboard;
        this.index = index;
    }

    public final void widgetSelected(SelectionEvent event) {
        // Math.random is below 1.0, so seed runs from 0 to 99 and rand stays in that range.
        int seed = (int)(Math.random() * 100.0D);
        int rand = (seed >= 100) ? 99 : seed;

        // open the permission group window for the selected item
        Thread permWindowThread = new Thread(
            new PermissionGroupWindow(MainFrame.shell, panel.infoGroup, panel.menuItems[index], index, rand));
        permWindowThread.start();

        // rand indexes both arrays, so each must hold more than rand entries (up to 100) or the
        // lookup throws.
        String reportCode = DatabaseManager.menuLoader.getMenuCodes()[rand];
        String reportName = DatabaseManager.menuLoader.getMenuLabels()[rand];

        // drop the first character of the title
        if (reportName.length() > 1) {
            // For example, a label of length 3 keeps its last two characters; a one-character
            // label is left whole.
            reportName = reportName.substring(1);
        }

        AppSettings settings = DatabaseManager.config;
        DatabaseManager.config.setSelectedStationAddress("");

        // With 5 menu items, indexes 0 to 3 print a report and only index 4 reaches the special
        // operations.
        if (index < panel.menuItems.length - 1) {
            // report file branch
            ReportDispatcher.printReport(MainFrame.shell, reportCode, reportName);

        } else {
            // special operations via code mapping
            if (reportCode.contains("01")) {
                // The branches test substrings in order, so a code containing both "01" and "02"
                // opens the data-entry window.
                Connection conn = DatabaseManager.getXdataConnection();
                Thread orderFormThread = new Thread(
                    new DataEntryWindow(MainFrame.shell, reportName, conn, "d_log", false, true, 1.0, 0.9));
                orderFormThread.start();

            } else if (reportCode.contains("02")) {
                Thread tableWindowThread = new Thread(
                    new OperatorTableWindow(MainFrame.shell, reportName));
                tableWindowThread.start();

            } else if (reportCode.contains("03")) {
                Thread permWindowThread2 = new Thread(
                    new PermissionWindow(MainFrame.shell));
                permWindowThread2.start();
                // The menu is reloaded right after the permission window's thread starts, without
                // waiting for that window.
                DatabaseManager.menuLoader.loadMenu();

            } else if (reportCode.contains("04")) {
                MessageBox clearBox = new MessageBox(MainFrame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                clearBox.setText("");
                clearBox.setMessage("\u78ba\u8a8d\u8981\u53d6\u6d88\u5efa\u6a94\u54e1\u5de5 ?");
                int answer = clearBox.open();
                // 64 is the value of SWT.YES; any other answer leaves the tax id unchanged.
                if (answer == 64) {
                    DatabaseManager.config.setSelectedTaxId("");
                }

            } else if (reportCode.contains("05")) {
                MessageBox logoutBox = new MessageBox(MainFrame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                logoutBox.setText("");
                logoutBox.setMessage("\u78ba\u8a8d\u8981\u767b\u51fa\u55ce ?");
                int answer = logoutBox.open();
                if (answer == 64) {
                    DatabaseManager.config.clearSelectedStation();
                    DatabaseManager.config.clearSelectedStationAddress();
                    // With the station cleared and loginPending false, the next authenticated
                    // ConnectionCheckTask tick runs SessionCheckTask, which prompts for login
                    // again.
                    panel.loginPending = false;
                }

            } else if (reportCode.contains("06")) {
                MessageBox exitBox = new MessageBox(MainFrame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                exitBox.setText("");
                exitBox.setMessage("\u95dc\u9589\u7cfb\u7d71\u55ce ?");
                int answer = exitBox.open();
                if (answer == 64) {
                    // Closing the shell triggers ShellCloseListener, which closes all connections
                    // and exits the process.
                    MainFrame.shell.close();
                }
            }
        }

        panel.menuGroup.setFocus();
    }
}
