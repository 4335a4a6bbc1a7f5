/*
 * Writes edit-table rows from the String arrays in window.editRows, starting at event.index.
 */
package app.table;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 設置編輯表格每列文字
final class ItemTextUpdater implements Listener {

	private EntryWindow window;

	ItemTextUpdater(EntryWindow window) {
		this.window = window;
	}

	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;

		int start = event.index;
		// At most rowCount rows, never past the last item: index 5, rowCount 10 and 12 items fill
		// rows 5 to 11.
		int end = Math.min(start + window.rowCount, window.editTable.getItemCount());

		for (int i = start; i < end; i++) {
			window.editTable.getItem(i).setText((String[]) window.editRows.get(i));
		}
	}
}
