package app.grid;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * SWT {@link Listener} for {@link DataEntryWindow} that cancels every event
 * whose detail is 2 and clears that detail.
 */
final class SuppressDragListener implements Listener {

	SuppressDragListener(DataEntryWindow owner) {}

	/** {@inheritDoc} */
	public final void handleEvent(Event event) {
		switch (event.detail) {
		// Only detail 2 is handled: doit=false vetoes the event and detail is reset to 0; other
		// events pass unchanged.
		case 2:
			event.detail = 0;
			event.doit = false;
			break;
		}
	}
}
