/*
 * Flips the check state of every row in the owner's main table. Checked rows become unchecked, and
 * unchecked rows become checked.
 */
package app.form.db;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionAdapter extends SelectionAdapter {

	private OrderEditWindow owner;

	InvertSelectionAdapter(final OrderEditWindow o) {
		super();
		owner = o;
	}

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
			boolean save = owner.mainTable.getItems()[i]
					.getChecked();
			owner.mainTable.getItems()[i]
					.setChecked(!save);
		}
	}

}
