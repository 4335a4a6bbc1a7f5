/*
 * On selection, clears the check of every item in the owner's main table, whatever its state; with
 * no items the loop does not run.
 */
package app.editor4;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 全不選: unchecks every row of the main table
final class DeselectAllButtonListener extends SelectionAdapter {
	private RecordEditor owner;

	DeselectAllButtonListener(RecordEditor owner) { this.owner = owner; }

	public final void widgetSelected(SelectionEvent event) {
		for (int i = 0; i < owner.mainTable.getItemCount(); i++)
			owner.mainTable.getItems()[i].setChecked(false);
	}
}
