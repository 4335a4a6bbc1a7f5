package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills a main-table row with data from the cached mainRows list,
 * writing into the row instance passed in the event.
 */
final class TableRowPopulateListener implements Listener {
    private DataEntryWindow form;

    TableRowPopulateListener(DataEntryWindow form) {
        this.form = form;
    }

    public final void handleEvent(Event event) {
        final TableItem tiRecord = (TableItem) event.item;
        final int idx = event.index;
        int i = idx;
        // Batch size is defaultLength, capped at the item count. Example: index 0, defaultLength
        // 10, 4 items fills rows 0 to 3. An empty mainRows fills nothing.
        int bl = java.lang.Math.min(idx + this.form.defaultLength, this.form.mainTable.getItemCount());
        if (this.form.mainRows.size() > 0) {
            for (i = idx; i < bl; i++) {
            	this.form.mainTable.getItem(i).setText((String[]) this.form.mainRows.get(i));
            }
        }
    }
}
