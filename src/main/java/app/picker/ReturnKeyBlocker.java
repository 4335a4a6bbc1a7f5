package app.picker;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class ReturnKeyBlocker implements Listener {
	// Cancels the escape traversal so the keyboard shell stays open
	public final void handleEvent(Event event) {
		// Only detail 2 is cancelled. Every other traversal passes through unchanged.
		switch (event.detail) {
			case 2:
				event.detail = 0;
				event.doit = false;
				break;
		}
	}
}
