/*
 * Cancels events whose detail is 2 by zeroing detail and clearing doit. Other events pass
 * untouched, and the window argument is unused.
 */
package app.common;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class DetailFilterListener implements Listener {
	DetailFilterListener(OperatorTableWindow owner) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
			case 2: {
				event.detail = 0;
				event.doit = false;
				break;
			}
		}
	}
}
