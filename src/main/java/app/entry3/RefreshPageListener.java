/*
 * Selecting the widget calls the window's showProgress with false, the counterpart of the listener
 * that passes true.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshPageListener extends SelectionAdapter {
	RefreshPageListener(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		table.showProgress(false);
	}

	private DataEntryWindow table;
}
