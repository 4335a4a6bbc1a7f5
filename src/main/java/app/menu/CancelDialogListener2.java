/*
 * Cancel handler for the combo-selection dialog: it sets the shared detailsReady flag to false, so
 * the query state does not report a confirmed selection, then closes the dialog shell.
 */
package app.menu;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelDialogListener2 extends SelectionAdapter {
	private MenuComboDialog owner;

	CancelDialogListener2(final MenuComboDialog owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(final SelectionEvent e) {
		final QueryState session = DatabaseManager.queryState;
		final boolean detailsReady = false;
		final QueryState queryState = session;
		session.detailsReady = detailsReady;
		owner.shell.close();
	}
}
