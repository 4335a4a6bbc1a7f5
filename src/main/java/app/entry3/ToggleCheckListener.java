/*
 * Inverts the check state of every item in the window's record table, so checked items become
 * unchecked and unchecked items become checked.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToggleCheckListener extends SelectionAdapter {
	ToggleCheckListener(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		for (int i = 0; i < table.recordTable
				.getItemCount(); i++)
			table.recordTable.getItems()[i]
					.setChecked(!table.recordTable
							.getItems()[i]
							.getChecked());
	}

	private DataEntryWindow table;
}
