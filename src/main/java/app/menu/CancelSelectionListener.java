/*
 * Cancel button handler for the check-item picker: clears the shared codesReady flag in
 * DatabaseManager.queryState, then closes the picker's window, which ends its modal loop.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelSelectionListener extends SelectionAdapter {
	private CheckItemPicker owner;

	CancelSelectionListener(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent se) {
		DatabaseManager.queryState.codesReady = false;
		owner.shell.close();
	}
}
