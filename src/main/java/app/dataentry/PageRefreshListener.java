/*
 * Fills main table rows from editor.mainRows, starting at the event's index and covering at most
 * minRowCount rows.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class PageRefreshListener implements Listener {
	private DataEntryWindow editor;
	
	PageRefreshListener(DataEntryWindow parent) { 
		editor = parent;
	}
	
	// 開始更新目前畫面
	public final void handleEvent(Event e) {
		int start = e.index;
		// Clamped to the item count; e.g. start 95, minRowCount 20 and 100 items fill rows 95 to
		// 99.
		int end = Math.min(start+editor.minRowCount, editor.mainTable.getItemCount());
		if (editor.mainRows.size() > 0) {
			for (int i = start; i < end; i++) {
				TableItem item = editor.mainTable.getItem(i);
				item.setText((String[])editor.mainRows.get(i));
			}
		}
	}
}
