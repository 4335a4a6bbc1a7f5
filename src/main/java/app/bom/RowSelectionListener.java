package app.bom;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Selecting a row of the BOM list (check box clicks aside) reads its key values
 * and shows that record's fields (editTable) and lines (summaryTable).
 */
final class RowSelectionListener implements Listener {
	private RecordEditor owner;

	RowSelectionListener(RecordEditor owner) {
		this.owner = owner;
	}

	public final void handleEvent(final Event event) {
		if (event.detail == SWT.CHECK) return;
		if (owner.rowTable.getSelectionCount() > 0) {
			owner.selectedRow = owner.rowTable.getSelectionIndex();
			owner.keyIndexes = SalesRecordStore.tableRowValues(owner.columnDefs, owner.rowTable, owner.selectedRow);
			owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
			owner.reloadEditTable();
			owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs, owner.keyIndexes);
			owner.reloadSummaryTable();
		}
	}
}
