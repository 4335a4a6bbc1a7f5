/*
 * When the login shell closes with no station id selected, all database connections are closed and
 * the JVM exits; otherwise the close proceeds normally.
 */
package app.common;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

final class LoginShellCloseListener extends ShellAdapter {
    
    LoginShellCloseListener(final LoginDialog ld) {
    }
    
    @Override
    public final void shellClosed(final ShellEvent event) {
        if (DatabaseManager.config.selectedStationId.length() == 0) {
            DatabaseManager.closeAllConnections();
            System.exit(0);
        }
    }
}
