/*
 * Handles the Read button: it starts a DataLoadTask on a new thread, then, if
 * DatabaseManager.queryState reports its items ready, reloads the window's data. The chosen
 * columns build the sort key, the sort key drives the row query, the first row becomes the
 * selection, and that selection drives the detail query before both views are refreshed. All state
 * lives in the DataEntryWindow fields it was given.
 */
package app.entry3;

import app.common.DatabaseManager;

import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 按下[讀取]按鍵時的處理
 * 
 */
final class ReadSelectionListener extends SelectionAdapter {

	/**
	 * Constructor
	 * 
	 * @param aDataEntryWindow 類別物件
	 */
	ReadSelectionListener(final DataEntryWindow aDataEntryWindow) {
		// The window whose fields supply the query inputs and receive the loaded rows.
		this.window = aDataEntryWindow;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		// 讀取資料表,取得數值欄位名稱
		new Thread(new DataLoadTask(this.window.window, this.window.tableName, this.window.listColumns)).start();

		// 確認後才重新讀取資料
		if (DatabaseManager.queryState.isItemsReady()) {

			// 取得數值欄位名稱
			this.window.listColumns = DatabaseManager.queryState.getItems();
			// Each step feeds the next: listColumns builds sortKey, sortKey selects rows, row
			// index 0 of rows gives selectedRows, and selectedRows gives detailRows; reordering
			// them would query with stale values.
			this.window.sortKey = DataAccess.buildRangeFilter(this.window.tableName, this.window.listColumns);		
			// 讀取資料
			this.window.rows = DataAccess.runWithProgress(this.window.conn, this.window.tableName, this.window.columnDefs,
					this.window.sortKey);

			// 取得選取的資料列
			this.window.selectedRows = DataAccess.rowValuesAt(this.window.columnDefs, this.window.rows, 0);
			// 讀取明細資料
			this.window.detailRows = DataAccess.loadRecordValues(this.window.conn, this.window.tableName, this.window.columnDefs, this.window.selectedRows);

			// 顯示資料列表
			this.window.refreshList();
			// 顯示明細資料
			this.window.refreshDetail();
		}
	}

	/** 類別參考 */
	private DataEntryWindow window;
}	// end final class ReadSelectionListener
