/*
 * Cancels Escape traversal by setting detail to TRAVERSE_NONE and doit to false; other traversal
 * keys pass through unchanged.
 */
package app.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class EventVetoListener implements Listener {

	EventVetoListener(ReportWindow form) {

	}

	public final void handleEvent(Event e) {

		switch (e.detail) {
		case SWT.TRAVERSE_ESCAPE: {

			e.detail = SWT.TRAVERSE_NONE;
			e.doit = false;
			break;

		}
		}
	}
}
