/*
 * Sets row-table item texts from owner.rows for smallGap items starting at the event's index,
 * capped at the table's item count. Nothing is set while rows is empty.
 */
package app.bom;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class PrimaryRowRefresher implements Listener {
	private RecordEditor owner;
	
	PrimaryRowRefresher(RecordEditor owner) {
		this.owner = owner;
	}
	
	public final void handleEvent(final Event event) {
		final Widget item = event.item;
		final int index = event.index;
		// Example: index 0, smallGap 20 and 7 items fill rows 0 to 6.
		final int index2 = Math.min(index + owner.smallGap, owner.rowTable.getItemCount());
		if (owner.rows.size() > 0) {
			for (int i = index; i < index2; ++i) {
				final TableItem tableItem = owner.rowTable.getItem(i);
				tableItem.setText((String[]) owner.rows.get(i));
			}
		}
	}
}
