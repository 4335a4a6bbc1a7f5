/*
 * Removes the check mark from every row of the owner's table when the selection event fires; an
 * empty table is left as it is.
 */
package app.orders;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class UncheckAllAdapter extends SelectionAdapter {
	private OrderForm owner;
	UncheckAllAdapter(OrderForm owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.table.getItemCount(); i++)
			owner.table.getItems()[i].setChecked(false);
	}
}
