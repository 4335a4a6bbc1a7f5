/*
 * Supplies text for rows of the virtual candidate table when SWT requests them, copying each row's
 * string array from the list the window built.
 */
package app.picker;

import java.util.Vector;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyRowFiller implements Listener {
	private CandidateWindow window;
	private final Vector dataList;

	LazyRowFiller(CandidateWindow window,Vector data) {
		this.window=window;
		dataList=data;
	}

	public final void handleEvent(Event event) {
		Widget item = event.item;
		int start=event.index;
		// Fills one page starting at the requested index, capped by the item count; index 3, row 5
		// and 6 items fill rows 3 to 5.
		int end = start+window.row;
		int count=Math.min(end,window.table.getItemCount());
		// An empty list leaves the requested rows blank.
		if (dataList.size()>0)
		for (int i = start; i < count; i++) {
			TableItem node = window.table.getItem(i);
			node.setText((String[])dataList.get(i));
		}

	}

}
