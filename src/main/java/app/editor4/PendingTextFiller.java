/*
 * Supplies main-table rows from owner.rows on demand. Table row i gets the string array stored at
 * rows index i, so both must stay aligned.
 */
package app.editor4;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class PendingTextFiller implements Listener {
	private RecordEditor owner;
	
	PendingTextFiller(RecordEditor owner) { this.owner = owner; }
	
	// Fills the text of the virtual main table's items for the requested page
	public final void handleEvent(Event event) {
		TableItem item;
		int start = event.index;
		// Fills at most one page, capped at the item count: index 40, page size 20 and 50 items
		// fill rows 40 to 49.
		int end = Math.min(start + owner.mainPageSize, owner.mainTable.getItemCount());
		// An empty rows list leaves the requested items unfilled.
		if (owner.rows.size() > 0) {
			for (int i = start; i < end; i++) {
				item = owner.mainTable.getItem(i);
				item.setText((String[]) owner.rows.get(i));
			}
			return;
		} 
	}
}
