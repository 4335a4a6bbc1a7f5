/*
 * Fills items from event.index onward, up to visibleRows of them and capped at the table's item
 * count; each item gets the String array at the same index in owner.rows.
 */
package app.ui.dataform;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// SWT.SetData: fills the requested items (a page of visibleRows) from the loaded rows
final class TableMouseListener implements Listener {
    private DataFormWindow owner;

    TableMouseListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event event) {
        int start = event.index;
        // For example, index 40 with 20 visible rows and 50 items fills rows 40 to 49.
        int end = Math.min(start + this.owner.visibleRows, this.owner.table.getItemCount());
        // While no rows are loaded, the requested items are left blank.
        if (this.owner.rows.size() > 0) {
            for (int i = start; i < end; i++) {
                TableItem item = this.owner.table.getItem(i);
                item.setText((String[]) this.owner.rows.get(i));
            }
        }
    }
}
