/*
 * Reloads the entry window's data. It starts a DataLoadTask on a new thread, and if the shared
 * query state then reports items ready, it rebuilds the key filter, reloads the rows and refreshes
 * both the list and the edit rows.
 */
package app.table;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 資料重新載入函式
final class ReloadDataAction extends SelectionAdapter {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	ReloadDataAction(EntryWindow owner) {
		this.owner = owner;
	}

	// 當元件被按下時
	public final void widgetSelected(SelectionEvent evt) {
		Thread load =
			new Thread(new DataLoadTask(owner.shell, owner.tableName, owner.sortColumns));
		load.start();

		// 詢問索引鍵資訊
		if (DatabaseManager.queryState.isItemsReady()) {
			// 取得索引鍵資料值
			owner.sortColumns = DatabaseManager.queryState.getItems();

			// 產生主鍵項目條件式
			owner.orderClause =
				RecordTableHelper.buildRangeWhere(owner.tableName,
						owner.sortColumns);

			// 載入資料表內容
			owner.rows =
				RecordTableHelper.queryWithProgress(owner.conn, owner.tableName,
						owner.columnDefs, owner.orderClause);

			// 取得選擇列資料
			owner.matchRows =
				RecordTableHelper.rowValuesForColumns(owner.columnDefs,
						owner.rows, 0);

			// 載入欄位資料
			owner.editRows =
				RecordTableHelper.loadRecordFields(owner.conn, owner.tableName,
						owner.columnDefs, owner.matchRows);

			// 重新整理列表資料表格
			owner.refreshList();
			// The edit view shows the record whose values were taken from row 0 of the reloaded
			// rows.
			owner.refreshEditRows();
		}
	}

}
