/*
 * Selecting the widget calls the window's showProgress with true, the counterpart of the listener
 * that passes false.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshAllListener extends SelectionAdapter {
	RefreshAllListener(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		table.showProgress(true);
	}

	private DataEntryWindow table;
}
