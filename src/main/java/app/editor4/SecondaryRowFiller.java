/*
 * Supplies detail-table rows on demand, giving row i the array at detailRows index i. It fills at
 * most detailPageSize rows from event.index, capped at the item count: index 10, page 15 and 20
 * items fill rows 10 to 19. An empty detailRows leaves the items unfilled.
 */
package app.editor4;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SecondaryRowFiller implements Listener {
	private RecordEditor owner;
	
	SecondaryRowFiller(RecordEditor editor) { this.owner = editor; }
	
	// Fills the text of the virtual detail table's items for the requested page
	public final void handleEvent(Event event) {
		TableItem item;
		int start = event.index;
		int end = Math.min(start + owner.detailPageSize, owner.detailTable.getItemCount());
		if (owner.detailRows.size() > 0) {
			for (int i = start; i < end; i++) {
				item = owner.detailTable.getItem(i);
				item.setText((String[]) owner.detailRows.get(i));
			}
			return;
		} 
	}
}
