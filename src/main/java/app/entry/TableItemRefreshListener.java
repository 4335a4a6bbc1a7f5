/*
 * SetData handler for the virtual table: starting at the requested index, it sets text from rows
 * on up to visibleRowCount items and stops at the item count. E.g. index 95, count 10 and 100
 * items refresh items 95 through 99.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableItemRefreshListener implements Listener {
    private MultiSelectDialog dialog;

    TableItemRefreshListener(final MultiSelectDialog dialog) {
        this.dialog = dialog;
    }

    public final void handleEvent(final Event event) {
        final int index = event.index;
        final int end = Math.min(index + this.dialog.visibleRowCount, this.dialog.table.getItemCount());
        for (int i = index; i < end; ++i) {
            final TableItem tableItem = this.dialog.table.getItem(i);
            tableItem.setText((String[])this.dialog.rows.get(i));
        }
    }
}
