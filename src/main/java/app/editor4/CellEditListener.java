/*
 * Flips the check state of every item in the owner's main table when the control is selected; an
 * empty table is left as it is.
 */
package app.editor4;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 反向選: inverts the checks of the main table
final class CellEditListener extends SelectionAdapter {
	private RecordEditor owner;

	CellEditListener(RecordEditor owner) { this.owner = owner; }

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++)
			owner.mainTable.getItems()[i].setChecked(!owner.mainTable.getItems()[i].getChecked());
	}
}
