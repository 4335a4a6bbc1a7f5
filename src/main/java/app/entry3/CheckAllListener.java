/*
 * Checks every item of the window's record table when its selection event fires; items that are
 * already checked stay checked.
 */
package app.entry3;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CheckAllListener extends SelectionAdapter {
	CheckAllListener(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		// The item count and item array are read afresh on each pass, so an empty table skips the
		// loop.
		for (int i = 0; i < table.recordTable
				.getItemCount(); i++)
			table.recordTable.getItems()[i]
					.setChecked(true);
	}

	private DataEntryWindow table;
}
