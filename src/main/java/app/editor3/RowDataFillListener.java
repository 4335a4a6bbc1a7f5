/*
 * Fills detail-table rows from dialog.detailRows on a data request, in batches of up to
 * minRowCount rows starting at the requested index and capped at the item count. For example,
 * index 4, minRowCount 10 and 8 items fill rows 4 to 7. detailRows needs an entry for each index
 * filled.
 */
package app.editor3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class RowDataFillListener implements Listener {
    private RecordEditor dialog;

    RowDataFillListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int index = event.index;
        int count = Math.min(event.index + dialog.minRowCount, dialog.detailTable.getItemCount());
        for (int i = index; i < count; i++) {
            TableItem rowTableItem = dialog.detailTable.getItem(i);
            rowTableItem.setText((String[]) dialog.detailRows.get(i));
        }
    }
}
