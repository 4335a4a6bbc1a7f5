/*
 * Top-table listener that, on a row selection, rebuilds the owner's matched row key from the grid
 * columns and reloads the detail table for that row.
 */
package app.entry;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class SelectionRefreshListener implements Listener {
	private ProductEntryWindow owner;

	SelectionRefreshListener(ProductEntryWindow owner) {
		this.owner = owner;
	}

	public final void handleEvent(Event event) {
		TableItem[] selection;
		// Clicking a row's check box also fires this event; it is ignored so that checking rows
		// never reloads the details.
		if (event.detail == SWT.CHECK) {
			return;
		}
		if ((selection = owner.topTable.getSelection()).length > 0) {
			Vector vector = RecordManager.gridColumns(owner.columnDefs);
			owner.matchedRows = new Vector<Object>();
			for (int i = 0; i < vector.size(); i++) {
				// Field 4 of each grid column definition is the top-table column read from the
				// first selected row.
				owner.matchedRows.add(selection[0].getText(Integer.valueOf(((String[]) vector.get(i))[4]).intValue()));
			}
			owner.selectedRow = owner.topTable.getSelectionIndex();
			owner.detailRows = RecordManager.fetchRecordValues(owner.conn, owner.formKey, owner.columnDefs,
					owner.matchedRows);
			owner.reloadDetailTable();
		}
	}
}
