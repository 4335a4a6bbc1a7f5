/*
 * Handles a mouse event on the detail table by finding the clicked cell among the visible rows.
 * Any hit in mode 2 is ignored. Only a hit in column 2 with master rows present goes on, through
 * confirmAndVerify, the required-field check and, if withLogin is set, a login dialog. Modified
 * state ignores the event.
 */
package app.grid2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableMouseDownListener implements Listener {
	private OrderEntryWindow owner;
    private final int mode;
    private final boolean withLogin;

    TableMouseDownListener(OrderEntryWindow owner, int mode, boolean withLogin) {
    	this.owner = owner;
        this.mode = mode;
        this.withLogin = withLogin;
    }

    public final void handleEvent(Event event) {
        if (owner.modified) {
            return;
        }
        Rectangle clientArea = owner.detailTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int index = owner.detailTable.getTopIndex();
        // Scanning starts at the top visible row. The first row with no column in the client area
        // returns, which bounds the loop to what is on screen.
        while (index < owner.detailTable.getItemCount()) {
            boolean visible = false;
            TableItem item = owner.detailTable.getItem(index);
            for (int i = 0; i < owner.detailTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    if (mode == 2) {
                        return;
                    }
                    if (i == 2 && owner.masterTable.getItemCount() > 0) {
                        if (!owner.confirmAndVerify()) {
                            return;
                        }
                        boolean missing = RecordSql.checkRequiredFields(owner.window, owner.formName,
                                owner.masterColumns, owner.detailTable);
                        if (missing) {
                            if (withLogin) {
                            	new Thread(new LoginDialog(owner.window, true)).start();
                                // The authorized user is checked right after the login thread
                                // starts; an empty name stops the action.
                                if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                                    return;
                                }
                            }
                            // The roles are swapped from the lower-table listener. Here
                            // CellBuilder gets the real row and column (for example row 4, column
                            // 2) and RowRefreshTask gets -1, -1.
                            new Thread(new CellBuilder(owner, index, i)).start();
                            new Thread(new RowRefreshTask(owner,-1,-1)).start();
                            owner.setEditMode(false);
                        }
                    }
                    break;
                }
                if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                }
            }
            if (!visible) {
                return;
            }
            index++;
        }
    }
}
