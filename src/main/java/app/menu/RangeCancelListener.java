package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RangeCancelListener extends SelectionAdapter {
	private DataLoadTask panel;

	RangeCancelListener(DataLoadTask panel) {
		this.panel = panel;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		// itemsReady false tells the caller to ignore the items; items itself is left untouched.
		DatabaseManager.queryState.itemsReady = false;
		panel.shell.close();
	}
}
