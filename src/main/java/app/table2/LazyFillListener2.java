/*
 * Fills detail-table items from owner.detailRows in blocks, starting at the event's index and
 * covering up to owner.labelWidth rows.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyFillListener2 implements Listener {
    private DataEntryWindow owner;

    LazyFillListener2(final DataEntryWindow owner2) {
        owner = owner2;
    }

    public final void handleEvent(final Event event) {
        final Widget item = event.item;
        final int from = event.index;
        // The block size comes from owner.labelWidth and is clamped to the item count: starting at
        // 0 with labelWidth 15 and 8 items, rows 0 to 7 are filled.
        final int to = Math.min(from + owner.labelWidth,
                owner.detailTable.getItemCount());
        // Nothing is filled while detailRows is empty; otherwise each table index is looked up
        // directly in detailRows, as a String[] of cell texts.
        if (owner.detailRows.size() > 0) {
            for (int i = from; i < to; i++) {
                final TableItem newItem = owner.detailTable
                        .getItem(i);
                newItem.setText((String[]) owner.detailRows.get(i));
            }
        }
    }
}
