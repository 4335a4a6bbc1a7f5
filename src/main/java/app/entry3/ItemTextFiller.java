/*
 * Fills detail-table items with the matching row arrays, starting at the requested index and
 * covering up to one detail page. With index 10, page size 15 and 20 items, items 10 to 19 are
 * filled.
 */
package app.entry3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ItemTextFiller implements Listener {
	ItemTextFiller(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void handleEvent(Event paramEvent) {
		int i;
		int m = i = paramEvent.index;
		i += table.detailPageSize;
		int k = Math.min(i,
				table.detailTable.getItemCount());
		for (int i1 = m; i1 < k; i1++) {
			table.detailTable.getItem(i1)
					.setText((String[]) table.detailRows
							.get(i1));
		}
	}

	private DataEntryWindow table;
}
