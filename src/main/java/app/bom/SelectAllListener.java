/*
 * Selection listener that walks owner.rowTable by index and checks each item. Rows already checked
 * stay checked.
 */
package app.bom;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 全選: checks every row of the BOM list (rowTable). */
final class SelectAllListener extends SelectionAdapter {
	private RecordEditor owner;

	SelectAllListener(RecordEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		for (int i = 0; i < owner.rowTable.getItemCount(); ++i) {
			owner.rowTable.getItems()[i].setChecked(true);
		}
	}
}
