/*
 * Clears the check mark on every row of the owner window's main table when the selection event
 * fires.
 */
package app.form.db;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeselectAllAdapter extends SelectionAdapter {

	private OrderEditWindow owner;

	DeselectAllAdapter(final OrderEditWindow o) {
		super();
		owner = o;
	}

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
			owner.mainTable.getItems()[i].setChecked(false);
		}
	}

}
