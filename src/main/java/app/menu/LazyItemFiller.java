/*
 * SetData handler for the picker's virtual table that copies loaded row text into table items.
 */
package app.menu;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyItemFiller implements Listener {
	private CheckItemPicker owner;

	LazyItemFiller(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event event) {
		Widget item = event.item;
		int firstRow = event.index;
		// Fills from the requested row up to visibleRows rows ahead, capped at the item count:
		// index 5, visibleRows 20 and 12 items fill rows 5 to 11.
		int lastRow = Math.min(event.index + owner.visibleRows,
				owner.table.getItemCount());
		if (owner.rows.size() <= 0)
			return;

		for (int i = firstRow; i < lastRow; i++) {
			TableItem row = owner.table.getItem(i);
			row.setText((String[]) owner.rows.get(i));
		}
	}
}
