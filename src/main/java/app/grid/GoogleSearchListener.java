package app.grid;

import app.common.DatabaseManager;
import app.common.LoginDialog;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT.MouseDown on the field table of {@link DataEntryWindow}: a click on a value (column 2)
 * opens the record's fields for editing (see {@link EditorHolder}). With {@code authRequired}
 * the administrator must log in first.
 */
final class GoogleSearchListener implements Listener {

    private DataEntryWindow owner;
    private final boolean authRequired;

    GoogleSearchListener(DataEntryWindow owner, boolean authRequired) {
        this.owner = owner;
        this.authRequired = authRequired;
    }

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        // While the window has unsaved changes, every click is ignored.
        if (owner.dirty) {
            return;
        }
        Rectangle clientArea = owner.fieldTable.getClientArea();
        Point point = new Point(event.x, event.y);
        // Rows are scanned from the first visible one. The scan stops at the first row none of
        // whose missed cells touches the client area, because the rows below it are off-screen.
        for (int i = owner.fieldTable.getTopIndex(); i < owner.fieldTable.getItemCount(); i++) {
            boolean visible = false;
            TableItem item = owner.fieldTable.getItem(i);
            for (int j = 0; j < owner.fieldTable.getColumnCount(); j++) {
                Rectangle bounds = item.getBounds(j);
                if (!bounds.contains(point)) {
                    if (!visible && bounds.intersects(clientArea)) {
                        visible = true;
                    }
                    continue;
                }
                // A click on any cell first needs the editable fields to pass this check; if they
                // fail, nothing opens.
                if (!FormDb.checkEditableFields(owner.mainShell, owner.docType, owner.fieldDefs, owner.fieldTable)) {
                    return;
                }
                if (authRequired) {
                    new Thread(new LoginDialog(owner.mainShell, true)).start();
                    // An empty authorized user after the login dialog means no login, so nothing
                    // opens.
                    if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                        return;
                    }
                }
                // Only a click in column 2, with rows in the main table, opens the editor. Clicks
                // on other columns are consumed with no action.
                if (j == 2 && owner.mainTable.getItemCount() > 0) {
                    new Thread(new EditorHolder(owner, i, j)).start();
                    owner.setEditMode(false);
                }
                return;
            }
            if (!visible) {
                return;
            }
        }
    }
}
