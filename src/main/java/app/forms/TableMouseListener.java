/*
 * Fills table items from the panel's row cache. It starts at the requested index and covers at
 * most pageSize items, stopping at the end of the table or of the cache.
 */
package app.forms;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/** SWT.SetData on the virtual table: fills the requested page of items from the loaded rows. */
final class TableMouseListener implements Listener {
    private DataEntryWindow panel;

    TableMouseListener(final DataEntryWindow panel) {
        this.panel = panel;
    }

    public final void handleEvent(Event event) {
        int start = event.index;
        int end = Math.min(start + this.panel.pageSize, this.panel.table.getItemCount());
        if (this.panel.rows.size() > 0) {
            // For example, index 40, pageSize 20, 50 items and 45 cached rows fill items 40 to 44.
            for (int i = start; i < end && i < this.panel.rows.size(); i++) {
                TableItem item = this.panel.table.getItem(i);
                item.setText((String[]) this.panel.rows.get(i));
            }
        }
    }
}
