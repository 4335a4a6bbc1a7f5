/*
 * Scrolls the candidate table back to its first row and selects that row when the first-page
 * button is pressed.
 */
package app.picker;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class FirstPageListener extends SelectionAdapter {
	private CandidateWindow window;

	FirstPageListener (CandidateWindow window) {
		this.window=window;
	}

	public final void widgetSelected(SelectionEvent e) {
		window.table.setTopIndex(0);
		window.table.setSelection(0);
	}

}
