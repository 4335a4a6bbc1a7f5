/*
 * Sets the check mark on every row of the form's main table when the bound control is selected.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Checks all rows in the main table.
 */
final class SelectAllAdapter extends SelectionAdapter {
	private DataEntryWindow form;

	SelectAllAdapter(DataEntryWindow form) {
		this.form = form;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		for (int i=0; i<form.mainTable.getItemCount(); i++) {
			form.mainTable.getItems()[i].setChecked(true);
		}
	}

}
