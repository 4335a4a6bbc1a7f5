/*
 * Reloads the detail and lower tables from the keys of the selected master-table row.
 */
package app.grid2;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableSelectionListener implements Listener {
	private OrderEntryWindow owner;

	TableSelectionListener(OrderEntryWindow window) {
		owner = window;
	}

	@Override
	public final void handleEvent(Event event) {
		// Check-box toggles reach this listener too and are ignored, as is an event with nothing
		// selected.
		if (event.detail == SWT.CHECK) {
			return;
		}

		TableItem[] selection = owner.masterTable.getSelection();
		if (selection.length <= 0) {
			return;
		}

		// Keys come from the first selected item, one per visible master column, with element 4 of
		// each spec giving the table column index. The key vector is replaced before it is filled.
		Vector masters = RecordSql.visibleColumns(owner.masterColumns);
		owner.selectedKeys = new Vector();

		for (int column = 0; column < masters.size(); column++) {
			int columnIndex = Integer.valueOf(((String[]) masters.get(column))[4]);
			String value = selection[0].getText(columnIndex);
			owner.selectedKeys.add(value);
		}

		// The selection index is stored, then detail rows and lower rows are fetched with the new
		// keys, each table filled after its own fetch.
		owner.selectedRow = owner.masterTable.getSelectionIndex();
		owner.detailRows = RecordSql.fetchByKeys(owner.conn, owner.formName, owner.masterColumns, owner.selectedKeys);
		owner.fillDetailTable();
		owner.lowerRows = RecordSql.fetchSequenced(owner.conn, owner.lowerFormName, owner.lowerColumns,
				owner.masterColumns, owner.selectedKeys);
		owner.fillLowerTable();
	}
}
