/*
 * For events whose detail is SWT.SELECTED, clears the detail and sets doit to false; events with
 * any other detail pass through unchanged.
 */
package app.orders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

final class CellClickGuard implements Listener {
	CellClickGuard(OrderForm thisFrm) {
	}

	public final void handleEvent(Event event) {
		switch (event.detail) {
		case SWT.SELECTED:
			event.detail = SWT.NONE;
			event.doit = false;
			break;
		}
	}
}
