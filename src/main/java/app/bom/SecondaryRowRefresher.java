/*
 * Sets summary-table item texts from owner.summaryRows for largeGap items starting at the event's
 * index, capped at the table's item count. Nothing is set while summaryRows is empty.
 */
package app.bom;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class SecondaryRowRefresher implements Listener {
	private RecordEditor owner;
	
	SecondaryRowRefresher(RecordEditor owner) {
		this.owner = owner;
	}
	
	public final void handleEvent(final Event event) {
		final Widget item = event.item;
		final int index = event.index;
		// Example: index 4, largeGap 10 and 9 items fill rows 4 to 8.
		final int index2 = Math.min(index + owner.largeGap, owner.summaryTable.getItemCount());
		if (owner.summaryRows.size() > 0) {
			for (int i = index; i < index2; ++i) {
				final TableItem tableItem = owner.summaryTable.getItem(i);
				tableItem.setText((String[]) owner.summaryRows.get(i));
			}
		}
	}
}
