/*
 * Handles a click in the summary table by hit-testing the click point against each visible cell; a
 * hit in any column can lead to work. That work runs only when the main table has rows, mode is
 * not 2, the dialog allows saving, the detail table's required fields pass validation and, if
 * checkLogin is set, an authorized user is present. It then starts an ItemRefreshTask for the
 * clicked row and column and a GridBuilderThread with -1, -1, and leaves editing mode. When
 * dialog.loaded is true, it does nothing.
 */
package app.editor3;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SecondaryCellClickListener implements Listener {
    private RecordEditor dialog;
    private final int mode;
    private final boolean checkLogin;

    SecondaryCellClickListener(RecordEditor dialog, int mode, boolean checkLogin) {
        this.dialog = dialog;
        this.mode = mode;
        this.checkLogin = checkLogin;
    }

    @Override
    public final void handleEvent(Event event) {
        if (dialog.loaded) {
            return;
        }

        Rectangle clientArea = dialog.summaryTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int index = dialog.summaryTable.getTopIndex();
        // Rows are scanned from the top visible one, and a row with no cell inside the client area
        // ends the scan.
        while (index < dialog.summaryTable.getItemCount()) {
            boolean visible = false;
            TableItem item = dialog.summaryTable.getItem(index);
            for (int i = 0; i < dialog.summaryTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    // only when the main table has data
                    if (dialog.mainTable.getItemCount() > 0) {
                        if (mode == 2) {
                            return;
                        }
                        if (!dialog.canSave()) {
                            return;
                        }
                        boolean inputValid = RecordUtil.validateFieldRequired(dialog.shell, dialog.recordType, dialog.columnDefs, dialog.detailTable);

                        if (inputValid) {
                            // check login if requested
                            if (checkLogin) {
                                // ask for password
                                LoginDialog loginDialog = new LoginDialog(dialog.shell, true);
                                new Thread(loginDialog).start();

                                // error or cancel before ok
                                if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                                    return;
                                }
                            }

                            new Thread(new ItemRefreshTask(dialog, index, i)).start();

                            new Thread(new GridBuilderThread(dialog, -1, -1)).start();
                            dialog.setEditing(false);
                        } // end of inputValid
                    } // endif data exists in main table

                    // A hit stops testing the remaining columns of that row, whether or not any
                    // task was started.
                    break;
                } // end if contains

                if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                }
            }
            if (!visible) {
                return;
            }
            index++;
        } // end of while index < count...
    }

}
