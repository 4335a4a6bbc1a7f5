/*
 * Select-all button handler for the check-item picker: checks the checkbox of every table row and
 * leaves the loaded rows unchanged.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SelectAllListener extends SelectionAdapter {
	private CheckItemPicker owner;

	SelectAllListener(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent se) {
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			owner.table.getItems()[i].setChecked(true);
			boolean check = owner.table.getItems()[i].getChecked();
		}
	}
}
