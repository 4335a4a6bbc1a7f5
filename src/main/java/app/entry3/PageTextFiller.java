/*
 * Supplies the text of one requested record-table item from the window's row data. The loop runs
 * at most once, for the event's index, and only when that index is below the item count and the
 * page size is positive; with no rows, nothing is set.
 */
package app.entry3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class PageTextFiller implements Listener {
	PageTextFiller(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void handleEvent(Event paramEvent) {
		int i;
		int m = i = paramEvent.index;
		i += table.listPageSize;
		int k = Math.min(i,
				table.recordTable.getItemCount());
		if (table.rows.size() > 0) {
			for (int i1 = m; i1 < k && i1 < m + 1; i1++)
				((TableItem) paramEvent.item)
						.setText((String[]) table.rows
								.get(i1));
		}
	}

	private DataEntryWindow table;
}
