/*
 * On selection, sets every item of the owner's main table to checked; rows already checked stay
 * checked, and an empty table does nothing.
 */
package app.editor4;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 全選: checks every row of the main table
final class DataUtils extends SelectionAdapter {
	private RecordEditor owner;

	DataUtils(RecordEditor owner) { this.owner = owner; }

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++)
			owner.mainTable.getItems()[i].setChecked(true);
	}
}
