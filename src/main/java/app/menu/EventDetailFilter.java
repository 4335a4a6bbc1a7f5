/*
 * Vetoes any event whose detail is 2, resetting that detail to 0; every other detail passes
 * through unchanged.
 */
package app.menu;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EventDetailFilter implements Listener {
	EventDetailFilter(QuickSelectWindow quickselectwindow) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
		case 2:
			event.detail = 0;
			event.doit = false;
			break;
		case 0:
		case 1:
		case 3:
		default:
			break;
		}
	}
}
