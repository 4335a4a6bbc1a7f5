/*
 * Fills rows of a virtual table on demand from owner.rows, starting at the requested index and
 * spanning up to pageSize rows within the item count. For example, index 40, pageSize 20 and 50
 * items fill rows 40 to 49. Nothing is filled while owner.rows is empty.
 */
package app.editor;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class VirtualTableListener implements Listener {
	private final QueryWindow owner;

	VirtualTableListener(QueryWindow owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event e) {
		TableItem item = (TableItem) e.item;
		// Calculate the range of rows to display on demand
		int startIndex = e.index;
		int endIndex = Math.min(startIndex + owner.pageSize,
				owner.table.getItemCount());
		if (owner.rows.size() > 0) {
			for (int index = startIndex; index < endIndex; index++) {
				TableItem rowItem = index == startIndex ? item : owner.table.getItem(index);
				rowItem.setText((String[]) owner.rows.get(index));
			}
		}
	}
}
