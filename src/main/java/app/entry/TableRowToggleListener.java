/*
 * MouseDown handler that flips the check box of a row when any of its cells is clicked, so a click
 * on the text acts like a click on the box.
 */
package app.entry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableRowToggleListener implements Listener {
    private MultiSelectDialog dialog;

    TableRowToggleListener(final MultiSelectDialog dialog) {
        this.dialog = dialog;
    }

    public final void handleEvent(final Event event) {
        final Rectangle clientArea = this.dialog.table.getClientArea();
        final Point point = new Point(event.x, event.y);
        // Scans from the top visible row downward; the first cell whose bounds contain the click
        // flips that row's check and ends the column scan.
        for (int topIndex = this.dialog.table.getTopIndex(); topIndex < this.dialog.table.getItemCount(); ++topIndex) {
            boolean visible = false;
            final TableItem tableItem = this.dialog.table.getItem(topIndex);
            for (int i = 0; i < this.dialog.table.getColumnCount(); ++i) {
                final Rectangle bounds;
                if ((bounds = tableItem.getBounds(i)).contains(point)) {
                    this.dialog.table.getItems()[topIndex].setChecked(!this.dialog.table.getItems()[topIndex].getChecked());
                    break;
                }
                if (!visible && bounds.intersects(clientArea)) {
                    visible = true;
                }
            }
            // The scan stops at the first row with no cell in view; a hit breaks before visible is
            // set, so in this one-column table a toggle also ends the scan.
            if (!visible) {
                return;
            }
        }
    }
}
