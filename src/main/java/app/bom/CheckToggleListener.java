/*
 * Toggles a row's check box when a mouse press lands anywhere inside one of its cells.
 */
package app.bom;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CheckToggleListener
        implements Listener
{
    private MultiSelectDialog dialog;

    CheckToggleListener(MultiSelectDialog dialog0)
    {
        dialog = dialog0;
    }

    public final void handleEvent(Event event) {
        Rectangle clientArea = dialog.table.getClientArea();
        Point pt = new Point(event.x, event.y);

        // Scans from the top visible row and stops at the first row with no cell inside the client
        // area. The break after a toggle skips that row's visibility test, so with the dialog's
        // single column the scan ends right after toggling.
        for (int i = dialog.table.getTopIndex(); i < dialog.table.getItemCount(); i++) {
            boolean visible = false;
            TableItem item = dialog.table.getItem(i);
            for (int j = 0; j < dialog.table.getColumnCount(); j++) {
                Rectangle rect = item.getBounds(j);
                if (rect.contains(pt)) {
                    dialog.table.getItems()[i].setChecked(!dialog.table.getItems()[i].getChecked());
                    break;
                }
                if ((!visible) && (rect.intersects(clientArea))) {
                    visible = true;
                }
            }
            if (!visible) return;
        }
    }
}
