/*
 * Invert button handler for the check-item picker: flips every row's checkbox, so checked rows
 * become unchecked and the rest become checked.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionListener extends SelectionAdapter {
	private CheckItemPicker owner;

	InvertSelectionListener(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent se) {
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			boolean check = owner.table.getItems()[i].getChecked();
			owner.table.getItems()[i].setChecked(!check);
		}
	}
}
