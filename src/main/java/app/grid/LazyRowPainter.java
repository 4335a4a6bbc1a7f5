package app.grid;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * SWT {@link Listener} that fills the event's table item in {@link DataEntryWindow}.
 *
 * <p>For the rows from {@code index} up to {@code index + pageSize} (bounded by the
 * item count of the main table), the item's text is set from the loaded rows,
 * provided any rows are loaded.</p>
 */
final class LazyRowPainter implements Listener {

    private DataEntryWindow owner;

    LazyRowPainter(DataEntryWindow window) {
        owner = window;
    }

    /** {@inheritDoc} */
    public final void handleEvent(Event event) {
        TableItem tableitem = (TableItem) event.item;
        int j;
        int k;
        int l;
        // Fills one page starting at event.index. With index 40, pageSize 20 and 50 items, rows 40
        // to 49 are filled; the end never passes the item count.
        for (l = Math.min((j = event.index) + owner.pageSize,
                owner.mainTable.getItemCount()), k = j; k < l;
                k++) {
            // With no loaded rows the items stay blank; row k takes element k of owner.rows as a
            // String array.
            if (owner.rows.size() > 0) {
                owner.mainTable.getItem(k).setText((String[]) owner.rows.get(k));
            }
        }
    }
}
