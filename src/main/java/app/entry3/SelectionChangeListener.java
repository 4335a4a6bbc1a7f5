/*
 * When a record-table row is selected, rebuilds the window's selected key values from that row,
 * stores its index, and reloads and redraws the detail table. Key values are collected in the
 * order DataAccess.keyColumns returns the key definitions.
 */
package app.entry3;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SelectionChangeListener implements Listener {
	SelectionChangeListener(DataEntryWindow paramEntryFrame) {
		table = paramEntryFrame;
	}

	public final void handleEvent(Event paramEvent) {
		// Check-box clicks (detail 32) do not change the current record.
		if ((paramEvent.detail == SWT.CHECK))
			return;
		TableItem[] localObject;
		// With no selection, the current record stays as it was.
		if ((localObject = table.recordTable
				.getSelection()).length <= 0)
			return;
		Vector<String[]> columnDefs = DataAccess
				.keyColumns(table.columnDefs);
		table.selectedRows = new Vector();
		for (int i = 0; i < columnDefs.size(); i++) {
			// Index 4 of each key definition is parsed as the list column holding that key; a
			// non-numeric value throws NumberFormatException.
			table.selectedRows
					.add(localObject[0]
							.getText(Integer
									.valueOf(columnDefs
											.get(i)[4])
									.intValue()));
		}
		table.selectedRow = table.recordTable
				.getSelectionIndex();
		table.detailRows = DataAccess.loadRecordValues(table.conn,
				table.tableName, table.columnDefs,
				table.selectedRows);
		table.refreshDetail();
	}

	private DataEntryWindow table;
}
