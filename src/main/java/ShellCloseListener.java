import app.common.DatabaseManager;

import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;

/**
 * The frame argument is not used. Sets status 2, closes all connections, then exits, which also
 * stops the clock Timer thread.
 */
final class ShellCloseListener extends ShellAdapter {
    ShellCloseListener(MainFrame frame) {}

    @Override
    public final void shellClosed(ShellEvent event) {
        // set status code 2
        DatabaseManager.config.setStatus(2);

        // close all active connections
        DatabaseManager.closeAllConnections();

        // forcefully terminate application
        System.exit(0);
    }
}
