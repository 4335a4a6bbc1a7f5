/*
 * Handles a click in the detail table by hit-testing the click point against each visible cell;
 * only a hit in column 2 leads to any work. That work runs only when the main table has rows, the
 * dialog allows saving, required fields pass validation and, if checkLogin is set, an authorized
 * user is present. It then starts a GridBuilderThread and an ItemRefreshTask on new threads and
 * leaves editing mode. When dialog.loaded is true or mode is 2, the listener does nothing.
 */
package app.editor3;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CellClickListener implements Listener {

    private RecordEditor dialog;
    private final int mode;
    private final boolean checkLogin;

    CellClickListener(RecordEditor dialog, int mode, boolean checkLogin) {
        this.dialog = dialog;
        this.mode = mode;
        this.checkLogin = checkLogin;
    }

    @Override
    public final void handleEvent(Event event) {
        if (dialog.loaded) {
            return;
        }

        Rectangle clientArea = dialog.detailTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        // Scanning starts at the top visible row and tests each cell of a row. A row with no cell
        // inside the client area ends the scan, since the rows below it are off screen.
        int index = dialog.detailTable.getTopIndex();
        while (index < dialog.detailTable.getItemCount()) {
            boolean visible = false;
            TableItem item = dialog.detailTable.getItem(index);
            for (int i = 0; i < dialog.detailTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    if (mode == 2) {
                        return;
                    }
                    if (i == 2) {
                        if (dialog.mainTable.getItemCount() > 0) {
                            if (!dialog.canSave()) {
                                return;
                            }
                            // check for required field before triggering
                            boolean inputValid = RecordUtil.validateFieldRequired(dialog.shell, dialog.recordType,
                                    dialog.columnDefs, dialog.detailTable);
                            if (inputValid) {

                                // check login if requested
                                if (checkLogin) {
                                    // ask for password
                                    LoginDialog login = new LoginDialog(dialog.shell, true);
                                    // The login dialog is started on its own thread, and the
                                    // authorized user is then read from the shared config. An
                                    // empty name aborts before any task starts.
                                    new Thread(login).start();

                                    // error or cancel before ok
                                    if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                                        return;
                                    }
                                }

                                // GridBuilderThread gets the clicked row and column, while
                                // ItemRefreshTask gets -1, -1.
                                new Thread(new GridBuilderThread(dialog, index, i)).start();

                                new Thread(new ItemRefreshTask(dialog, -1, -1)).start();
                                dialog.setEditing(false);
                            } // end of inputValid
                        } // endif data exists in main table
                    } // endif column 2
                    // A hit in any column stops testing the remaining columns of that row.
                    break;
                } //if contains cell clicked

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
