/*
 * On each SetData request, copies entry text from items into the requested row and the
 * rowsPerPage-1 rows after it, stopping at the last row; index 95 with rowsPerPage 10 and 100 rows
 * refills rows 95 to 99.
 */
package app.grid2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class TableScrollRefresher implements Listener {
	private MultiSelectDialog dialog;

	TableScrollRefresher(final MultiSelectDialog dialog) {
		this.dialog = dialog;
	}

	public final void handleEvent(final Event event) {
		Widget item = event.item;
		int start = event.index;
		int end = start + dialog.rowsPerPage;
		int maxRange = Math.min(end, dialog.table.getItemCount());
		for (int i = start; i < maxRange; i++) {
			TableItem tableItem = dialog.table.getItem(i);
			tableItem.setText((String[]) dialog.items.get(i));
		}
	}
}
