/*
 * Fills table items from the owner's rows when the table requests item data. It sets text for up
 * to pageSize rows from the requested index, capped at the item count, and writes nothing while
 * rows is empty. Row i of rows must match table item i.
 */
package app.common;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyTextListener implements Listener {
	private OperatorTableWindow owner;

	LazyTextListener(OperatorTableWindow window) {
		this.owner = window;
	}

	public final void handleEvent(Event event) {
		Widget item = event.item;
		int startIndex = event.index;
		int endIndex = Math.min(startIndex + this.owner.pageSize, this.owner.table.getItemCount());
		if (this.owner.rows.size() > 0) {
			for (int rowIndex = startIndex; rowIndex < endIndex; rowIndex++) {
				TableItem tableItem = this.owner.table.getItem(rowIndex);
				tableItem.setText((String[]) this.owner.rows.get(rowIndex));
			}
		}
	}
}
