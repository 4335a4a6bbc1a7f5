package app.editor4;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MenuButtonListener implements Listener {
	private RecordEditor panel;
	
	MenuButtonListener(RecordEditor panel) { this.panel = panel; }
	
	// Fills the text of the virtual edit table's items for the requested page
	public final void handleEvent(Event event) {
		TableItem item;
		
		int start = event.index;
		// The end index is clamped to the item count, so the last page may be shorter. For
		// example, start 40, page 20 and 50 items fill 40 to 49.
		int end = Math.min(start + panel.editPageSize, panel.editTable.getItemCount());
		for (int i = start; i < end; i++) {
			item = panel.editTable.getItem(i);
			// editRows must hold a String[] for every index below the item count.
			item.setText((String[]) panel.editRows.get(i));
		}
	}
}
