/*
 * Deselect-all button handler for the check-item picker: clears the checkbox of every table row
 * and leaves the loaded rows unchanged.
 */
package app.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class DeselectAllListener extends SelectionAdapter {
	private CheckItemPicker owner;

	DeselectAllListener(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent se) {
		for (int i = 0; i < owner.table.getItemCount(); i++)
			owner.table.getItems()[i].setChecked(false);
	}
}
