/*
 * Starts a DataLoadTask on a new thread, then reloads the window's tables if
 * DatabaseManager.queryState reports its items ready.
 */
package app.grid2;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ImportAdapter extends SelectionAdapter {
	private OrderEntryWindow owner;

	ImportAdapter(OrderEntryWindow window) {
		owner = window;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		new Thread(new DataLoadTask(owner.window, owner.formName, owner.masterKeys)).start();

		// The reload runs in a fixed order: new master keys, a range condition from them, the
		// master rows, keys read from those rows, then detail rows for those keys. The master and
		// detail tables are refilled before the lower table is fetched with the same keys and
		// filled. If the items are not ready, nothing on the window changes.
		if (DatabaseManager.queryState.isItemsReady()) {
			owner.masterKeys = DatabaseManager.queryState.getItems();
			owner.sortKey = RecordSql.buildRangeCondition(owner.formName, owner.masterKeys);
			owner.masterRows = RecordSql.queryWithProgress(owner.conn, owner.formName, owner.masterColumns,
					owner.sortKey);
			owner.selectedKeys = RecordSql.rowValues(owner.masterColumns, owner.masterRows, 0);
			owner.detailRows = RecordSql.fetchByKeys(owner.conn, owner.formName, owner.masterColumns,
					owner.selectedKeys);
			owner.fillMasterTable();
			owner.fillDetailTable();
			owner.lowerRows = RecordSql.fetchSequenced(owner.conn, owner.lowerFormName, owner.lowerColumns,
					owner.masterColumns, owner.selectedKeys);
			owner.fillLowerTable();
		}
	}
}
