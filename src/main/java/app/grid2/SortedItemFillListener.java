/*
 * Copies String arrays from masterRows into the master table's items, from the event index up to
 * owner.spacing items, capped at the item count. While masterRows is empty, nothing is filled;
 * otherwise each item gets the array at its own index.
 */
package app.grid2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class SortedItemFillListener implements Listener {
	private OrderEntryWindow owner;
	SortedItemFillListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int start = event.index;
        int end = Math.min(start + owner.spacing, owner.masterTable.getItemCount());
        if (owner.masterRows.size() > 0) {
            for (int i = start; i < end; i++) {
                TableItem it2 = owner.masterTable.getItem(i);
                it2.setText((String[]) owner.masterRows.get(i));
            }
        }
    }
}
