package app.editor4;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 範圍: asks for the range of the main table and reloads it
final class CellModifyListener extends SelectionAdapter {
	/**
	 * Nothing is reloaded unless the range dialog state reports items ready; otherwise the tables
	 * keep their old rows and keys.
	 */
	private RecordEditor owner;

	CellModifyListener(RecordEditor owner) { this.owner = owner; }

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new DataLoadTask(owner.shell, owner.formName, owner.keyDefs)).start();
		if (DatabaseManager.queryState.isItemsReady()) {
			owner.keyDefs = DatabaseManager.queryState.getItems();
			owner.rangeWhere = RecordQuery.buildRangeCondition(owner.formName, owner.keyDefs);
			owner.rows = RecordQuery.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.rangeWhere);
			// The first row becomes current, and its key values drive the edit and detail queries
			// below.
			owner.selectedRow = 0;
			owner.selectedKeys = RecordQuery.rowValuesFor(owner.columnDefs, owner.rows, 0);
			owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
			owner.refreshMainTable();
			owner.refreshEditTable();
			owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
			owner.refreshDetailTable();
		}
	}
}
