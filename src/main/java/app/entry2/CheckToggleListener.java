/*
 * Toggles the check mark of the multi-select table row under a mouse press, so a click anywhere in
 * the row flips it, not only a click on the box. Rows are scanned from the top visible one, and
 * each column's bounds are tested against the click point.
 */
package app.entry2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckToggleListener implements Listener {
    private MultiSelectDialog dialog;
    
    CheckToggleListener(final MultiSelectDialog dialog) {
        this.dialog = dialog;
    }

    public final void handleEvent(final Event event) {
        final Rectangle clientArea = dialog.table.getClientArea();
        final Point point = new Point(event.x, event.y);
        int index = dialog.table.getTopIndex();
        while (index < dialog.table.getItemCount()) {
            boolean visible = false;
            final TableItem item = dialog.table.getItem(index);
            for (int i = 0; i < dialog.table.getColumnCount(); ++i) {
                Rectangle rect = item.getBounds(i);
                if (rect.contains(point)) {  // 設定核取狀態
                    dialog.table.getItems()[index].setChecked(!dialog.table.getItems()[index].getChecked());
                    break;
                }
                if (!visible && rect.intersects(clientArea))
                    visible = true;
            }
            // Rows are scanned in display order, so once a row has no column overlapping the
            // client area the rows after it are off-screen too and the scan stops.
            if (!visible)
                return;
            ++index;
        }
    }
}
