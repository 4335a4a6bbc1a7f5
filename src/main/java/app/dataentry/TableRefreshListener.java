/*
 * Fills edit table rows from editor.editRows starting at the event's index. It covers at most
 * editor.rowCount rows and never goes past the item count.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableRefreshListener implements Listener {
	private DataEntryWindow editor;
	
	TableRefreshListener(DataEntryWindow parent) {
		editor = parent;
	}
	
	// 開始更新目前畫面
	public final void handleEvent(Event e) {
		int start = e.index;
		int end = Math.min(start+editor.rowCount, editor.editTable.getItemCount());
		// Unlike the other refresh handlers there is no empty check, so editRows must hold an
		// entry for each row in range.
		for (int i = start; i < end; i++) {
			TableItem item = editor.editTable.getItem(i);
			item.setText((String[])editor.editRows.get(i));
		}
	}
}
