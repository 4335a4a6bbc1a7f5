/*
 * Cancels any event whose detail is 2 by clearing the detail and setting doit to false; other
 * events pass through unchanged.
 */
package ui;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class SelectionSuppressor implements Listener {
	SelectionSuppressor(DataEntryWindow window) {
		super();
	}
	
	public final void handleEvent(Event event) {
		Event event2 = event;
		switch (event.detail) {
			case 2: {
				event2.detail = 0;
				event2.doit = false;
			}
		}
	}
}
