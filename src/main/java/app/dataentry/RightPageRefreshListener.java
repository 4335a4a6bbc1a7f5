/*
 * Fills detail table rows from editor.detailRows starting at the event's index. It covers at most
 * editor.defaultFontSize rows and never goes past the item count.
 */
package app.dataentry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RightPageRefreshListener implements Listener {
	private DataEntryWindow editor;
	
	RightPageRefreshListener(DataEntryWindow parent) {
		editor = parent; 
	}
	
	// 更新明細窗格目前畫面
	public final void handleEvent(Event e) {
		int start = e.index;
		int end = Math.min(start+editor.defaultFontSize, editor.detailTable.getItemCount());
		// Nothing is written while detailRows is empty.
		if (editor.detailRows.size() > 0) {
			for (int i = start; i < end; i++) {
				TableItem item = editor.detailTable.getItem(i);
				item.setText((String[])editor.detailRows.get(i));
			}
		}
	}
}
