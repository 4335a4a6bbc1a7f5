/*
 * Fills virtual main-table rows on demand from form.rows. When SWT asks for one item, the
 * requested item and up to fieldLimit - 1 following items are filled in one pass.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableRowLoader implements Listener {
    private ReportWindow form;

    TableRowLoader(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void handleEvent(Event event) {
        TableItem tableItem = (TableItem) event.item;
        int begIndex = event.index;
        // Capped at the item count; for example index 10, fieldLimit 5 and 12 items fill rows 10
        // and 11. rows must hold that many entries.
        int endIndex = Math.min(begIndex + this.form.fieldLimit, this.form.mainTable.getItemCount());
        if (this.form.rows.size() > 0) {
            for (int i = begIndex; i < endIndex; i++) {
                TableItem rowItem = (i == begIndex) ? tableItem : this.form.mainTable.getItem(i);
                rowItem.setText((String[]) this.form.rows.get(i));
            }
        }
    }
}
