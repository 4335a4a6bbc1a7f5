/*
 * Selection adapter whose handler does nothing, so a selection on a widget that uses it has no
 * effect.
 */
package app.orders;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NoOpSelectionAdapter extends SelectionAdapter {
	NoOpSelectionAdapter(OrderForm app) {
	}

	public final void widgetSelected(SelectionEvent event) {
	}
}
