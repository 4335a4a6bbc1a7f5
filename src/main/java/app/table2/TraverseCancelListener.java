/*
 * Cancels traversal events whose detail is 2 by setting detail to 0 and doit to false; events with
 * any other detail pass through unchanged.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class TraverseCancelListener implements Listener {
    TraverseCancelListener(final DataEntryWindow paramDataEntryWindow) {
    }

    public final void handleEvent(final Event e) {
        switch (e.detail) {
        case 2:
            e.detail = 0;
            e.doit = false;
        }
    }
}
