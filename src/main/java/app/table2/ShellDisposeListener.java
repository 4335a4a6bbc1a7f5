/*
 * Disposes the shell that holds a label: the event's widget must be a Label, and only event type 7
 * disposes its shell; all other types are ignored.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

final class ShellDisposeListener implements Listener {

    /**
     * The window argument is unused.
     */
    ShellDisposeListener(final DataEntryWindow paramDataEntryWindow) {
    }

    public final void handleEvent(final Event e) {
        final Label label = (Label) e.widget;
        final Shell shell = label.getShell();

        switch (e.type) {
        case 7:
            shell.dispose();
            break;
        }
    }
}
