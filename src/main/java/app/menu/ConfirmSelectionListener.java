/*
 * Confirm handler for the check-item picker: collects each checked row as a String array,
 * publishes the list through DatabaseManager.queryState, then closes the window.
 */
package app.menu;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ConfirmSelectionListener extends SelectionAdapter {
	private CheckItemPicker owner;

	ConfirmSelectionListener(CheckItemPicker owner) {
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent se) {
		Vector selectedItems = new Vector();
		for (int i = 0; i < owner.table.getItemCount(); i++) {
			if (owner.table.getItems()[i].getChecked()) {
				// The array has one slot per column, but only the columns before the last are
				// copied, so the last slot stays null.
				String[] code = new String[owner.table.getColumnCount()];
				for (int j = 0; j < owner.table.getColumnCount() - 1; j++)
					code[j] = owner.table.getItems()[i].getText(j);
				selectedItems.addElement(code);
			}
		}
		// With nothing checked, the window stays open and the shared state is left unchanged.
		if (selectedItems.size() <= 0)
			return;
		DatabaseManager.queryState.codes = selectedItems;
		DatabaseManager.queryState.codesReady = true;
		owner.shell.close();
	}
}
