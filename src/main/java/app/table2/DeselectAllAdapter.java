/*
 * Clears the check mark on every row of the form's main table when the bound control is selected.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Unchecks all rows in the main table.
 */
final class DeselectAllAdapter extends SelectionAdapter {
	private DataEntryWindow form;

	DeselectAllAdapter(DataEntryWindow form) {
		this.form = form;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		for (int i=0; i<form.mainTable.getItemCount(); i++) {
			form.mainTable.getItems()[i].setChecked(false);
		}
	}

}
