/*
 * Calls the owner's showProgress with false on each selection; SetFlagOnAdapter does the same with
 * true.
 */
package app.orders;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SetFlagOffAdapter extends SelectionAdapter {
	private OrderForm owner;
	SetFlagOffAdapter(OrderForm owner) {
		super();
		this.owner = owner; 
	}

	public final void widgetSelected(SelectionEvent event) {
        owner.showProgress(false);
	}
}
