/*
 * Fills a virtual table on demand: from the requested index, it sets the text of up to visibleRows
 * items from the dialog's rows list, stopping at the table's item count.
 */
package app.menu;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class VirtualTableListener implements Listener {
	private MenuComboDialog owner;

	VirtualTableListener(final MenuComboDialog owner) {
		this.owner = owner;
	}

	public final void handleEvent(final Event event) {
		final Widget itemWidget = event.item;
		final int start;
		int i;
		for (i = (start = event.index); i < Math.min(start + owner.visibleRows, owner.table.getItemCount()); i++) {
			// An empty rows list leaves the items blank; otherwise each element is a String array
			// with one entry per column.
			if (owner.rows.size() > 0) {
				final TableItem item = owner.table.getItem(i);
				item.setText((String[])owner.rows.get(i));
			}
		}
	}
}
