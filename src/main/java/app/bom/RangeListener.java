package app.bom;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 範圍: asks for the key range (DataLoadTask) and reloads the BOM list from its first record. */
final class RangeListener extends SelectionAdapter {
	private RecordEditor owner;

	RangeListener(RecordEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		// The range dialog runs on its own thread; the list reloads only if queryState reports
		// items ready here.
		new Thread(new DataLoadTask(owner.window, owner.formName, owner.keyFields)).start();
		if (DatabaseManager.queryState.isItemsReady()) {
			// The order matters. The key range builds the where clause, which gives rows; row 0
			// supplies keyIndexes, and both the edit rows and the detail rows read those.
			owner.keyFields = DatabaseManager.queryState.getItems();
			owner.keyExpression = SalesRecordStore.buildRangeWhere(owner.formName, owner.keyFields);
			owner.rows = SalesRecordStore.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.keyExpression);
			owner.selectedRow = 0;
			owner.keyIndexes = SalesRecordStore.rowValuesAt(owner.columnDefs, owner.rows, 0);
			owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
			owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs, owner.keyIndexes);
			owner.reloadRowTable();
			owner.reloadEditTable();
			owner.reloadSummaryTable();
		}
	}
}
