/*
 * Fills table items with text from the owner's rowData when SWT asks for them, loading a block of
 * up to visibleRows rows that starts at the requested index.
 */
package app.orders;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyItemListener implements Listener {
	private OrderForm owner;
	LazyItemListener(final OrderForm owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event event) {
		Widget item = event.item;
		int startIndex = event.index;
		// The block is clipped to the item count: index 95 with 20 visible rows and 100 items
		// fills rows 95 to 99.
		int endIndex = Math.min(startIndex + owner.visibleRows, owner.table.getItemCount());

		// An empty rowData fills nothing; otherwise the entry at each row's index must be a String
		// array of cell texts.
		if (owner.rowData.size() > 0)
			for (int index = startIndex; index < endIndex; index++) {
				TableItem ti = owner.table.getItem(index);
				ti.setText((String[]) owner.rowData.get(index));
			}
	}
}
