/*
 * Copies String arrays from lowerRows into the lower table's items, so each item gets the entry at
 * its own index.
 */
package app.grid2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class FilteredItemFillListener implements Listener {
	private OrderEntryWindow owner;
	FilteredItemFillListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int start = event.index;
        // At most owner.margin items are filled, capped at the item count. For example, index 95,
        // margin 10 and 100 items fill items 95 to 99. An empty lowerRows fills nothing.
        int end = Math.min(start + owner.margin, owner.lowerTable.getItemCount());
        if (owner.lowerRows.size() > 0) {
            for (int i = start; i < end; i++) {
                TableItem it2 = owner.lowerTable.getItem(i);
                it2.setText((String[]) owner.lowerRows.get(i));
            }
        }
    }
}
