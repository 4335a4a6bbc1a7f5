/*
 * Scrolls to and selects the last table row when the last-page button is pressed; an empty table
 * falls back to index 0.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class LastPageListener extends SelectionAdapter {
	private CandidateWindow window;

	LastPageListener (CandidateWindow window) {
		this.window=window;
	}

	public final void widgetSelected(SelectionEvent e) {
		window.table.setTopIndex(window.table.getItems().length>0?window.table.getItems().length-1:0);
		window.table.setSelection(window.table.getItems().length>0?window.table.getItems().length-1:0);
	}

}
