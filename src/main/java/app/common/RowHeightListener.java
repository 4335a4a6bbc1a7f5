/*
 * Sets the height of every event it receives to 20 pixels. The window argument is unused.
 */
package app.common;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class RowHeightListener implements Listener {
	RowHeightListener(OperatorTableWindow owner) {
	}

	public final void handleEvent(Event event) {
		event.height = 20;
	}
}
