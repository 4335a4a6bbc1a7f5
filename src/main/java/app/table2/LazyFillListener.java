/*
 * Fills main-table items from owner.rows in blocks, starting at the event's index and covering up
 * to owner.minRowCount rows.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyFillListener implements Listener {
    private DataEntryWindow owner;

    LazyFillListener(final DataEntryWindow owner2) {
        owner = owner2;
    }

    public final void handleEvent(final Event event) {
        final Widget item = event.item;
        final int from = event.index;
        // The end is clamped to the item count: starting at 40 with minRowCount 10 and 45 items,
        // rows 40 to 44 are filled.
        final int to = Math.min(from + owner.minRowCount,
                owner.mainTable.getItemCount());
        // Nothing is filled while rows is empty; otherwise each table index is looked up directly
        // in rows, as a String[] of cell texts.
        if (owner.rows.size() > 0) {
            for (int i = from; i < to; i++) {
                final TableItem newItem = owner.mainTable
                        .getItem(i);
                newItem.setText((String[]) owner.rows.get(i));
            }
        }
    }
}
