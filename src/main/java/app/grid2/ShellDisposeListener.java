/*
 * Disposes the shell that holds the event's label when the pointer leaves that label. Other event
 * types fall through the switch with no effect. The event widget must be a Label, or the cast
 * fails.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellDisposeListener implements Listener {
	ShellDisposeListener(OrderEntryWindow owner) {
	}
    public final void handleEvent(Event event) {
        Shell shell = ((Label) event.widget).getShell();
        switch (event.type) {
        case SWT.MouseExit:
        	shell.dispose();
            break;
        }
    }

}
