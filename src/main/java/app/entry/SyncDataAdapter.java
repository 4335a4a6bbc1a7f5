/*
 * Button handler that starts a DataLoadTask thread. When the shared query state reports items
 * ready, it stores the key columns, builds a range condition from them, reloads the top rows and
 * refreshes both tables.
 */
package app.entry;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SyncDataAdapter extends SelectionAdapter {
	private ProductEntryWindow owner;

	SyncDataAdapter(ProductEntryWindow owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new DataLoadTask(owner.shell, owner.formKey, owner.keyColumns)).start();
		if (DatabaseManager.queryState.isItemsReady()) {
			owner.keyColumns = DatabaseManager.queryState.getItems();
			owner.keyClause = RecordManager.buildRangeCondition(owner.formKey, owner.keyColumns);
			owner.topRows = RecordManager.loadWithProgress(owner.conn, owner.formKey, owner.columnDefs, owner.keyClause);
			// Row 0 becomes the current record, so the detail table shows the first loaded row.
			owner.matchedRows = RecordManager.rowValuesAt(owner.columnDefs, owner.topRows, 0);
			owner.detailRows = RecordManager.fetchRecordValues(owner.conn, owner.formKey, owner.columnDefs,
					owner.matchedRows);
			owner.reloadTopTable();
			owner.reloadDetailTable();
		}
	}
}
