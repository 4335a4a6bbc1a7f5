/*
 * Sets the check mark on every row of the window's main table when its button is selected, leaving
 * the other tables unchanged.
 */
package app.dataentry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 全選調適器 */
final class SelectAllAdapter extends SelectionAdapter {

	SelectAllAdapter(DataEntryWindow owner) {
		this.owner = owner;
	}

	private DataEntryWindow owner;

	public final void widgetSelected(SelectionEvent e) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
			owner.mainTable.getItems()[i].setChecked(true);
		}
	}
}
