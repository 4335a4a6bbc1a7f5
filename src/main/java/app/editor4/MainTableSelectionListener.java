/*
 * Loads the record behind the selected main-table row into the owner. The row's key values are
 * read first, since both queries use them. Then come the record fields for the edit table and the
 * sequenced detail rows, and each table is refreshed after its data is set.
 */
package app.editor4;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

// Shows the record of the row picked in the main table
final class MainTableSelectionListener implements Listener {
	private RecordEditor owner;

	MainTableSelectionListener(RecordEditor owner) { this.owner = owner; }

	public final void handleEvent(Event event) {
		// A click on a row's check box, or an empty selection, changes nothing.
		if (event.detail == SWT.CHECK || owner.mainTable.getSelectionCount() == 0)
			return;
		owner.selectedRow = owner.mainTable.getSelectionIndex();
		owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
		owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
		owner.refreshEditTable();
		owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
		owner.refreshDetailTable();
	}
}
