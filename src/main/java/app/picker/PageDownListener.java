/*
 * Moves the view down by one page less one row, so the old bottom row stays visible, and selects
 * the new top row.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PageDownListener extends SelectionAdapter {
	private CandidateWindow window;

	PageDownListener (CandidateWindow window) {
		this.window=window;
	}

	public final void widgetSelected(SelectionEvent e) {
		int topIndex=window.table.getTopIndex();
		// With row 5 and top index 0, the new top index is 4.
		topIndex=topIndex+window.row-1;
		// Clamps to the last row when the step runs past the end.
		if (topIndex>=window.table.getItems().length) topIndex=window.table.getItems().length-1;
		window.table.setTopIndex(topIndex);
		window.table.setSelection(topIndex);
	}
}
