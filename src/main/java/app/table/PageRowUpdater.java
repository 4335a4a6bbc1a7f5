/*
 * Writes list-table rows from the String arrays in window.rows, starting at event.index.
 */
package app.table;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 設置table每列文字
final class PageRowUpdater implements Listener {

	private EntryWindow window;

	PageRowUpdater(EntryWindow window) {
		this.window = window;
	}

	// event.type 事件的型別
	// event.item 事件的條目
	// event.index 事件的List索引
	public final void handleEvent(Event event) {
		TableItem item = (TableItem) event.item;

		int start = event.index;
		// Covers at most visibleRows rows: index 40, visibleRows 15 and 50 items fill rows 40 to
		// 49.
		int end = Math.min(start + window.visibleRows, window.listTable.getItemCount());

		// With no rows loaded nothing is written.
		if (window.rows.size() > 0) {
			for (int i = start; i < end; i++) {
				window.listTable.getItem(i).setText((String[]) window.rows.get(i));
			}
		}
	}
}
