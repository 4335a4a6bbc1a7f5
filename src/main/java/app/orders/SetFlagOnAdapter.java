/*
 * Calls the owner's showProgress with true on each selection; SetFlagOffAdapter does the same with
 * false.
 */
package app.orders;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SetFlagOnAdapter extends SelectionAdapter {
	private OrderForm owner;
	SetFlagOnAdapter(OrderForm owner) {
		super();
		this.owner = owner; 
	}

	public final void widgetSelected(SelectionEvent event) {
        owner.showProgress(true);
	}
}
