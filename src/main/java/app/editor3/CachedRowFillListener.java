/*
 * Fills main-table rows from the cached dialog.mainRows when the table asks for row data. It sets
 * the text of a batch of up to pageSize rows, starting at the requested index. While mainRows is
 * empty, no items are touched.
 */
package app.editor3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class CachedRowFillListener implements Listener {

    private RecordEditor dialog;

    CachedRowFillListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int index = event.index;
        // The batch end is capped at the table's item count. For example, index 95, pageSize 10
        // and 100 items fill rows 95 to 99.
        int count = Math.min(event.index + dialog.pageSize, dialog.mainTable.getItemCount());

        // do cell bulk operation only if mainRows exists
        boolean refreshItems = false;
        if (dialog.mainRows.size() > 0) {
            refreshItems = true;
        }
        if (refreshItems) {
            for (int i = index; i < count; i++) {
                TableItem rowTableItem = dialog.mainTable.getItem(i);
                rowTableItem.setText((String[]) dialog.mainRows.get(i));
            }
        }
    }
}
