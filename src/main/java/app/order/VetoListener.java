/*
 * Cancels any event whose detail is 2 by zeroing detail and clearing doit; events with other
 * detail values pass through unchanged.
 */
package app.order;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class VetoListener implements Listener {

    VetoListener(final OrderEditWindow orderEditWindow) {
    }

    public final void handleEvent(final Event event) {
        switch (event.detail) {
            case 2: {
                event.detail = 0;
                event.doit = false;
            }
        }
    }
}
