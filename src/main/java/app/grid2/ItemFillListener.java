/*
 * Copies String arrays from detailRows into the detail table's items, from the event index up to
 * owner.maxRows items, capped at the table's item count.
 */
package app.grid2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class ItemFillListener implements Listener {
	private OrderEntryWindow owner;
	ItemFillListener(OrderEntryWindow owner) {
		this.owner = owner;
	}
    public final void handleEvent(Event event) {
        Widget item = event.item;
        int start = event.index;
        // There is no empty-list check here, so detailRows must hold an entry for every index in
        // range.
        int end = Math.min(start + owner.maxRows, owner.detailTable.getItemCount());
        for (int i = start; i < end; i++) {
            TableItem it = owner.detailTable.getItem(i);
            it.setText((String[]) owner.detailRows.get(i));
        }
    }
}
