/*
 * Handles a pointer event on the lower table by finding the clicked cell among the visible rows. A
 * hit with master rows present is ignored in mode 2. Otherwise, once confirmAndVerify and the
 * required-field check pass, a login dialog may start if withLogin is set. RowRefreshTask then
 * receives the clicked row and column, CellBuilder receives -1, -1, and edit mode is turned off.
 * Modified state ignores the event.
 */
package app.grid2;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableMouseActionListener implements Listener {
	private OrderEntryWindow owner;
    private final int mode;
    private final boolean withLogin;

    TableMouseActionListener(OrderEntryWindow owner, int mode, boolean withLogin) {
    	this.owner = owner;
        this.mode = mode;
        this.withLogin = withLogin;
    }

    public final void handleEvent(Event event) {
        if (owner.modified) {
            return;
        }
        Rectangle clientArea = owner.lowerTable.getClientArea();
        Point pt = new Point(event.x, event.y);
        int index = owner.lowerTable.getTopIndex();
        // Rows are scanned down from the top visible index. A row with no column touching the
        // client area ends the scan, so rows below the visible area are never tested.
        while (index < owner.lowerTable.getItemCount()) {
            boolean visible = false;
            TableItem item = owner.lowerTable.getItem(index);
            for (int i = 0; i < owner.lowerTable.getColumnCount(); i++) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(pt)) {
                    if (owner.masterTable.getItemCount() > 0) {
                        if (mode == 2) {
                            return;
                        }
                        if (!owner.confirmAndVerify()) {
                            return;
                        }
                        boolean missing = RecordSql.checkRequiredFields(owner.window, owner.formName,
                                owner.masterColumns, owner.detailTable);
                        if (missing) {
                            if (withLogin) {
                            	new Thread(new LoginDialog(owner.window, true)).start();
                                // The login dialog runs on its own thread, and the authorized user
                                // is read right after it starts; an empty name stops the action.
                                if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                                    return;
                                }
                            }
                            new Thread(new RowRefreshTask(owner, index, i)).start();
                            new Thread(new CellBuilder(owner,-1,-1)).start();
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
