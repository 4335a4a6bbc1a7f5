/*
 * Handles the search dialog's cancel button: it clears the shared confirmed flag, so readers of
 * the query state see no confirmation, then closes the dialog's shell.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter {
	private SearchDialog panel;

	CancelListener(SearchDialog searchdialog) {
		panel = searchdialog;
	}

	public final void widgetSelected(SelectionEvent selectionevent) {
		DatabaseManager.queryState.confirmed = false;
		panel.shell.close();
	}
}
