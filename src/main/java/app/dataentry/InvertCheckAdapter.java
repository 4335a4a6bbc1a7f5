/*
 * Flips the check mark of each row in the window's main table, so checked rows become unchecked
 * and unchecked rows become checked.
 */
package app.dataentry;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 點選勾選,取消勾選 */
final class InvertCheckAdapter extends SelectionAdapter {

	InvertCheckAdapter(DataEntryWindow owner) {
		this.owner = owner;
	}

	private DataEntryWindow owner;

	public final void widgetSelected(SelectionEvent e) {
		int i = 0;
		while (i < owner.mainTable.getItemCount()) {
			owner.mainTable.getItems()[i].setChecked(!owner.mainTable
					.getItems()[i].getChecked());
			i++;
		}
	}
}
