/*
 * Cancels any event whose detail is SWT.SELECTED by clearing the detail and setting doit to false;
 * other details pass through unchanged.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EventDetailFilter implements Listener {
	EventDetailFilter(OrderEntryWindow form) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
		case SWT.SELECTED:
			event.detail = SWT.NONE;
			event.doit = false;
			break;
		default:
			break;
		}
	}
}
