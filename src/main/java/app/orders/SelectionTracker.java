/*
 * On each event, stores the index of the table's selected row in the owner, ignoring check-box
 * events and any event that arrives while the form is closing.
 */
package app.orders;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SelectionTracker implements Listener {
	private OrderForm owner;
	SelectionTracker(OrderForm owner) {
		this.owner = owner;
	}
	
	public final void handleEvent(Event event) {
		if (owner.closing) {
            return;
        }    		

		if (event.detail != SWT.CHECK) {
			TableItem[] selection =
				owner.table.getSelection();
			// With nothing selected, selectedIndex keeps its previous value.
			if (selection.length > 0) {
				owner.selectedIndex = 
					owner.table.getSelectionIndex();
            } 
        }
    } 
}
