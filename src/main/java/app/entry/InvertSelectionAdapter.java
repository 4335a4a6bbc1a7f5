/*
 * Button handler that flips the check state of each row in the owner window's top table, so
 * checked rows become unchecked and unchecked rows become checked.
 */
package app.entry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class InvertSelectionAdapter extends SelectionAdapter {
	private ProductEntryWindow owner;

	InvertSelectionAdapter(ProductEntryWindow owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.topTable.getItemCount(); i++) {
			owner.topTable.getItems()[i].setChecked(!owner.topTable.getItems()[i].getChecked());
		}
	}
}
