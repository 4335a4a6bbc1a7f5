/*
 * Moves the view up by one page less one row and selects the new top row.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PageUpListener extends SelectionAdapter {
	private CandidateWindow window;

	PageUpListener (CandidateWindow window) {
		this.window=window;
	}

	public final void widgetSelected(SelectionEvent e) {
		int topIndex=window.table.getTopIndex();
		// With row 5, top index 6 becomes 2, and 3 would become -1, which the next line clamps to
		// 0.
		topIndex=topIndex-window.row+1;
		if (topIndex<=0) topIndex=0;
		window.table.setTopIndex(topIndex);
		window.table.setSelection(topIndex);
	}
}
