/*
 * Vetoes Escape traversal on the dialog shell by clearing the detail and doit, so that key leaves
 * the dialog open; other traversal details pass through untouched.
 */
package app.grid2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class DetailVetoListener implements Listener {
	DetailVetoListener(final MultiSelectDialog dialog) {
	}

	public final void handleEvent(final Event event) {
		switch (event.detail) {
		case SWT.TRAVERSE_ESCAPE:
			event.detail = SWT.NONE;
			event.doit = false;
			break;
		}
	}
}
