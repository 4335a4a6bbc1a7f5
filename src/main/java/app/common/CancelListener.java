/*
 * Cancel-button handler for the license dialog: it closes all application connections and
 * terminates the process.
 */
package app.common;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CancelListener extends SelectionAdapter {
	private LicenseChecker owner; 
	
	// constructor
	CancelListener (LicenseChecker user) {
		super();
		owner = user;
	}
	
	public final void widgetSelected (SelectionEvent se) {
		AppContext.closeAllConnections();
		System.exit(0);
		owner.dialog.close();
	}
}
