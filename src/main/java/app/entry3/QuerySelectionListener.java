/*
 * Handles the Query button: it starts a SearchDialog on a new thread, then checks
 * DatabaseManager.queryState for a confirmed search. When confirmed, the selected columns become
 * the window's visible columns, matching key rows are queried, and the list and detail views are
 * filled from them; when no rows match, an error message box appears. All data moves through
 * fields of the DataEntryWindow passed in.
 */
package app.entry3;

import java.util.Vector;

import app.common.DatabaseManager;

import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * 按下[查詢]按鍵時的處理
 * 
 */
final class QuerySelectionListener extends SelectionAdapter {

	/**
	 * Constructor
	 * 
	 * @param aDataEntryWindow 類別物件
	 */
	QuerySelectionListener(final DataEntryWindow aDataEntryWindow) {
		// The window whose connection, table and column fields are read and whose rows and views
		// are updated.
		this.window = aDataEntryWindow;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		// 函式執行緒
		new Thread(new SearchDialog(this.window.window, this.window.tableName, this.window.visibleColumns)).start();
		// Checked right after start() without waiting for the dialog thread, so it reads whatever
		// confirmation state queryState holds at this moment.
		if (DatabaseManager.queryState.isConfirmed()) {

			/* 取得查詢結果 */
			this.window.visibleColumns = DatabaseManager.queryState.getSelected();

			Vector keyRows = null;
			// 資料庫作業,data access object
			if ((keyRows = DataAccess.queryRows(this.window.conn, this.window.tableName, this.window.columnDefs, this.window.visibleColumns))
					.size() > 0) {
				// selectedRows must be set first, because the matching keys are passed to
				// loadRecordValues to load the detail rows.
				this.window.selectedRows = keyRows;

				// 顯示資料列表
				this.window.refreshList();

				// 取得明細資料
				this.window.detailRows = DataAccess.loadRecordValues(this.window.conn, this.window.tableName, this.window.columnDefs, this.window.selectedRows);

				// 顯示明細資料
				this.window.refreshDetail();

			}
			else {
				// 產生提示訊息方塊以及其內容
				MessageBox box = new MessageBox(this.window.window, SWT.OK | SWT.ICON_ERROR);
				box.setText("提示訊息");
				box.setMessage("查無符合資料!!" + "\n");
				// Shown only when the query returns no rows; the window's existing rows and views
				// are left as they were.
				box.open();

			}
		}
	}

	/** 類別參考 */
	private DataEntryWindow window;
}	// end final class QuerySelectionListener
