/*
 * Copies cached summaryRows entries into summary-table items in one batch that begins at the event
 * index.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Fills summary-table rows from the cached summaryRows list, starting
 * at the event's index.
 */
final class TableItemSetListener implements Listener {
    private DataEntryWindow form;

    TableItemSetListener(DataEntryWindow form) {
        this.form = form;
    }

    public final void handleEvent(Event event) {
        TableItem tiSummary;
        final int idx = event.index;
        int i = idx;
        // The batch stops at summaryRowLimit rows or at the end of the table. For example, index
        // 40, limit 20 and 50 items fill rows 40 to 49, so summaryRows must hold that many
        // entries.
        int bl = java.lang.Math.min(idx + this.form.summaryRowLimit, this.form.summaryTable.getItemCount());
        if (this.form.summaryRows.size() > 0) {
            for (i = idx; i < bl; i++) {
                tiSummary = this.form.summaryTable.getItem(i);
                tiSummary.setText((String[]) this.form.summaryRows.get(i));
            }
        }
    }
}
