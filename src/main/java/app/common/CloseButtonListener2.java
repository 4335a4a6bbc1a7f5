/*
 * Closes the login dialog's shell when the attached button is selected, reaching it through the
 * LoginDialog passed in.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CloseButtonListener2 extends SelectionAdapter {
	private LoginDialog loginDialog;

	CloseButtonListener2(LoginDialog loginDialog) {
		this.loginDialog = loginDialog;
	}

	public final void widgetSelected(SelectionEvent e) {
		loginDialog.dialog.close();
	}
}
