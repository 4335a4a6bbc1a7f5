/*
 * Runs one edit-area button, chosen by the action text given at construction, using values read
 * from column 2 of the edit table. "編號複製" copies records and refreshes both grids, "顯示圖案" opens a
 * file, and any other text is passed to ReportDispatcher as a report name.
 */
package app.table;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.FileOpener;
import app.common.ReportDispatcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 編輯區按鈕作用
final class ButtonSelectionHandler extends SelectionAdapter {

	private EntryWindow window;
	private final String action;

	ButtonSelectionHandler(EntryWindow window, String action) {
		super();
		this.window = window;
		this.action = action;
	}

	public final void widgetSelected(SelectionEvent event) {
		if (action.equals("編號複製")) {
			Vector rows;

			// 取得現在欲複製的案號
			String custId = RecordTableHelper.tableColumnValue(window.columnDefs, "cust_id",
					window.editTable, 2);
			// 取得舊案號
			String prdCustId = RecordTableHelper.tableColumnValue(window.columnDefs,
					"prd_cust_id", window.editTable, 2);

			// Copies from the old key prd_cust_id to cust_id; an empty result leaves the window
			// untouched.
			rows = CustomerProductCopier.copyProductRecords(window.shell,
					window.conn, window.tableName, window.columnDefs,
					"cust_id", "prd_cust_id", custId, prdCustId);

			if (rows.size() > 0) {
				window.matchRows = rows;
				// The list is re-queried before refreshList, and editRows is loaded only after
				// matchRows holds the returned keys.
				window.rows = RecordTableHelper.queryWithProgress(window.conn,
						window.tableName, window.columnDefs, window.orderClause);
				// 刷新table網格
				window.refreshList();
				// 讀取編輯資料
				window.editRows = RecordTableHelper.loadRecordFields(window.conn,
						window.tableName, window.columnDefs, window.matchRows);
				// 刷新編輯網格
				window.refreshEditRows();
			}
		} else if (action.equals("顯示圖案")) {
			String path = RecordTableHelper.tableColumnValue(window.columnDefs,
					"cust_info", window.editTable, 2);

			if (path.length() > 0) {
				// An empty cust_info value opens nothing; otherwise the file opens on its own
				// thread, so this handler returns at once.
				new Thread(new FileOpener(window.shell, path)).start();
			}
		} else {
			String custId = RecordTableHelper.tableColumnValue(window.columnDefs,
					"prd_id", window.editTable, 2);

			// The prd_id value sits in the shared config only while printReport runs and is reset
			// to an empty string afterwards.
			DatabaseManager.configHolder.setCustomerId(custId);

			ReportDispatcher.printReport(window.shell, "",
					action);

			DatabaseManager.configHolder.setCustomerId("");
		}
	}
}
