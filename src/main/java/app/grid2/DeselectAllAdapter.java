/*
 * Clears the check mark on every item of the owner's master table; row selection and loaded data
 * are untouched.
 */
package app.grid2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeselectAllAdapter extends SelectionAdapter {
	private OrderEntryWindow owner;

	DeselectAllAdapter(OrderEntryWindow window) {
		owner = window;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.masterTable.getItemCount(); i++) {
			owner.masterTable.getItems()[i].setChecked(false);
		}
	}
}
