/*
 * On selection, starts a DataLoadTask on a new thread, then, if the shared query state reports its
 * items ready, rebuilds the target window's query from those items. The rebuild takes the new
 * parameters, derives the where clause, reruns the query, loads column descriptors for the first
 * row and refreshes the table and the fields.
 */
package app.editor;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 點選後重新設定查詢參數並重新載入資料。
 */
final class ImportSelectionListener extends SelectionAdapter {
	private QueryWindow target;

	ImportSelectionListener(QueryWindow target) {
		this.target = target;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new DataLoadTask(target.shell, target.queryName, target.params)).start();
		// This check runs right after the thread is started, without waiting for it, so it reads
		// whatever readiness the shared state has at that moment.
		if (DatabaseManager.queryState.isItemsReady()) {
			target.params = DatabaseManager.queryState.getItems();
			target.whereClause = DbUtil.buildWhereClause(target.queryName, target.params);
			target.rows = DbUtil.runWithProgress(target.conn, target.queryName, target.columnDefs, target.whereClause);
			// Index 0 takes the first result row's values as the selected row that the column
			// descriptors are loaded against.
			target.selectedRowData = DbUtil.getRowValues(target.columnDefs, target.rows, 0);
			target.results = DbUtil.loadColumnDescriptors(target.conn, target.queryName, target.columnDefs,
					target.selectedRowData);
			target.refreshTable();
			target.refreshFields();
		}
	}
}
