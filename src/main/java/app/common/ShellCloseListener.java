/*
 * Exits the whole application when the license dialog is closed before a valid key has set offline
 * mode.
 */
package app.common;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

final class ShellCloseListener extends ShellAdapter {
	
	// constructor
	ShellCloseListener (LicenseChecker user) {}
	
	// shellClosed function
	public final void shellClosed (ShellEvent se) {
		if (!AppContext.config.offline) {
			AppContext.closeAllConnections();
			System.exit(0);
		}
	}
}
