/*
 * Fills rows of the virtual field table on demand, copying owner.fieldRows text into the requested
 * item and up to rowCount rows after it.
 */
package app.db.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CachedRowFiller implements Listener {
	private RecordEditorWindow owner;

	CachedRowFiller(RecordEditorWindow owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;
		int start = event.index;
		// The limit is capped at the item count: with start 8, rowCount 5 and 10 items, only rows
		// 8 and 9 are filled.
		int limit = Math.min(
				start + owner.rowCount,
				owner.fieldTable.getItemCount());
		for (int i = start; i < limit; i++) {
			// The first row reuses the event's own item, and later rows are fetched by index.
			TableItem row = (i == start) ? item : owner.fieldTable.getItem(i);
			row.setText(owner.fieldRows.get(i));
		}
	}
}
