/*
 * Reloads the editor's data. It starts the data-load dialog on a new thread; if the shared query
 * state reports items ready, they become the new key columns, the key clause is rebuilt, all rows
 * are reloaded, and both tables are refreshed.
 */
package app.editor2;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class SyncSelectionAdapter extends SelectionAdapter {
	/**
	 * owning editor.
	 */
	private RecordEditor editor;
	
	SyncSelectionAdapter(RecordEditor editor){
		this.editor = editor;
	}
	
	public final void widgetSelected(SelectionEvent e) {// reload
		new Thread(new DataLoadTask(editor.mainShell, editor.configName, editor.keyColumns)).start();
		if (DatabaseManager.queryState.isItemsReady()) {
			editor.keyColumns = DatabaseManager.queryState.getItems();
			editor.keyClause = RecordDao.buildWhereClause(editor.configName, editor.keyColumns);
			editor.rows = RecordDao.loadWithProgress(editor.conn, editor.configName, editor.columnInfo, editor.keyClause);
			// Keys come from row 0, so after a reload the detail table shows the first loaded row.
			editor.selectedKeys = RecordDao.rowValues(editor.columnInfo, editor.rows, 0);// values of the first row

			editor.detailRows = RecordDao.fetchRecord(editor.conn, editor.configName, editor.columnInfo, editor.selectedKeys);
			editor.fillMainTable();
			editor.fillDetailTable();
		}
	}
}
