/*
 * Fills summary-table rows from the cached dialog.summaryRows on a data request, in batches whose
 * size is dialog.fontHeight rows, starting at the requested index.
 */
package app.editor3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class SecondaryRowFillListener implements Listener {

    private RecordEditor dialog;

    SecondaryRowFillListener(RecordEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int index = event.index;
        // The batch end is capped at the item count. For example, index 8, fontHeight 16 and 12
        // items fill rows 8 to 11, and an empty cache fills nothing.
        int count = Math.min(event.index + dialog.fontHeight, dialog.summaryTable.getItemCount());

        // do cell bulk operation only if summaryRows exists
        boolean refreshItems = false;
        if (dialog.summaryRows.size() > 0) {
            refreshItems = true;
        }
        if (refreshItems) {
            for (int i = index; i < count; i++) {
                TableItem rowTableItem = dialog.summaryTable.getItem(i);
                rowTableItem.setText((String[]) dialog.summaryRows.get(i));
            }
        }
    }
}
