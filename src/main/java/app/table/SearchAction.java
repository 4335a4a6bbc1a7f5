/*
 * Searches the table by key. It opens a SearchDialog on a new thread and, when the shared query
 * state reports a confirmed search, loads the records matching the chosen index columns into the
 * list and edit views.
 */
package app.table;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

// 查詢資料函式
final class SearchAction extends SelectionAdapter {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	SearchAction(EntryWindow owner) {
		this.owner = owner;
	}

	// 當元件被按下時
	public final void widgetSelected(SelectionEvent evt) {
		Thread search = new Thread(new SearchDialog(owner.shell, owner.tableName, owner.indexColumns));
		search.start();

		// 詢問查詢條件
		if (DatabaseManager.queryState.isConfirmed()) {
			// 取得查詢條件值
			owner.indexColumns = DatabaseManager.queryState.getSelected();

			// 依查詢條件搜尋符合之記錄
			Vector foundRows =
				RecordTableHelper.loadRecordByKey(owner.conn, owner.tableName,
						owner.columnDefs, owner.indexColumns);

			// 有查到符合資料
			if (foundRows.size() > 0) {
				// Found records replace matchRows before refreshList and loadRecordFields run;
				// when none are found, the current views are left alone and an error box says no
				// matching data was found.
				owner.matchRows = foundRows;

				// 重新整理列表資料表格
				owner.refreshList();

				// 載入欄位資料
				owner.editRows =
					RecordTableHelper.loadRecordFields(owner.conn,
							owner.tableName, owner.columnDefs, owner.matchRows);
				owner.refreshEditRows();
			}
			else {
				MessageBox messageBox =
					new MessageBox(owner.shell, SWT.ICON_ERROR
							| SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("查無符合資料!!\n");
				messageBox.open();
			}
		}
	}

}
