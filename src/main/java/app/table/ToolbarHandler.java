/*
 * Runs a toolbar click chosen by the tool item's text. The moving branches set
 * window.selectedIndex, scroll and select the list table there, take that row's keys into
 * matchRows, load editRows and refresh the edit grid; the branches that change data re-query
 * window.rows first and refresh the list too. The title is used only for the Excel export, and
 * text matching no branch does nothing.
 */
package app.table;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

// 設定工具列圖片按鈕作用
final class ToolbarHandler extends SelectionAdapter {

	private EntryWindow window;
	private final ToolItem toolItem;
	private final String title;

	ToolbarHandler(EntryWindow window, ToolItem toolItem, String title) {
		super();
		this.window = window;
		this.toolItem = toolItem;
		this.title = title;
	}

	public final void widgetSelected(SelectionEvent event) {
		// 整理
		if (toolItem.getText().equals("整理")) {
			// matchRows is taken from the new rows vector rather than the widget, which shows old
			// data until refreshList.
			window.rows = RecordTableHelper.queryWithProgress(window.conn, window.tableName, window.columnDefs,
					window.orderClause);
			window.matchRows = RecordTableHelper.rowValuesForColumns(window.columnDefs, window.rows, window.selectedIndex);
			window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs, window.matchRows);
			// 刷新table網格
			window.refreshList();
			// 刷新編輯網格
			window.refreshEditRows();
		}
		// 上頁
		else if (toolItem.getText().equals("上頁")) {
			// 取得目前選取的列號
			int displayedRow = window.listTable.getTopIndex();
			// 求得往上一頁的列號
			window.selectedIndex = displayedRow - window.visibleRows + 1;
			// 判斷是否小於0
			if (window.selectedIndex <= 0) {
				// One page up keeps one row of overlap: top index 25 with visibleRows 10 gives 16,
				// while top index 5 gives -4, clamped here to 0.
				window.selectedIndex = 0;
			}
			// 設定table上頁
			window.listTable.setTopIndex(window.selectedIndex);
			// 設定table選取列
			window.listTable.select(window.selectedIndex);
			// 設定table唯一選取列
			window.listTable.setSelection(window.selectedIndex);
			// 讀取所有該ID資料的值
			window.matchRows = RecordTableHelper.tableRowValues(window.columnDefs, window.listTable, window.selectedIndex);
			// 讀取編輯資料
			window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
					window.matchRows);
			// 刷新編輯網格
			window.refreshEditRows();
		}
		// 下頁
		else if (toolItem.getText().equals("下頁")) {
			// 取得目前選取的列號
			int displayedRow = window.listTable.getTopIndex();
			// 求得往下一頁的列號
			window.selectedIndex = displayedRow + window.visibleRows - 1;
			// 判斷是否超過最後一列最大值
			if (window.selectedIndex >= window.listTable.getItemCount()) {
				// One page down also overlaps by one row: top index 25 with visibleRows 10 gives
				// 34, clamped to 29 when there are 30 items.
				window.selectedIndex = window.listTable.getItemCount() - 1;
			}
			// 設定table往下頁
			window.listTable.setTopIndex(window.selectedIndex);
			// 設定table選取列
			window.listTable.select(window.selectedIndex);
			// 設定table唯一選取列
			window.listTable.setSelection(window.selectedIndex);
			// 讀取所有該ID資料的值
			window.matchRows = RecordTableHelper.tableRowValues(window.columnDefs, window.listTable, window.selectedIndex);
			// 讀取編輯資料
			window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
					window.matchRows);
			// 刷新編輯網格
			window.refreshEditRows();
		}
		// 前端
		else if (toolItem.getText().equals("前端")) {
			// 設定前端列號為0
			window.selectedIndex = 0;
			// 設定table頂端列
			window.listTable.setTopIndex(window.selectedIndex);
			// 設定table選取列
			window.listTable.select(window.selectedIndex);
			// 設定table唯一選取列
			window.listTable.setSelection(window.selectedIndex);
			// 讀取所有該ID資料的值
			window.matchRows = RecordTableHelper.tableRowValues(window.columnDefs, window.listTable, window.selectedIndex);
			// 讀取編輯資料
			window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
					window.matchRows);
			// 刷新編輯網格
			window.refreshEditRows();
		}
		// 末端
		else if (toolItem.getText().equals("末端")) {
			// 設定末端列號為最後一列
			if (window.listTable.getItemCount() - 1 < 0) {
				// An empty table would give -1, so index 0 is used instead.
				window.selectedIndex = 0;
			} else {
				window.selectedIndex = window.listTable.getItemCount() - 1;
			}
			// 設定table頂端列
			window.listTable.setTopIndex(window.selectedIndex);
			// 設定table選取列
			window.listTable.select(window.selectedIndex);
			// 設定table唯一選取列
			window.listTable.setSelection(window.selectedIndex);
			// 讀取所有該ID資料的值
			window.matchRows = RecordTableHelper.tableRowValues(window.columnDefs, window.listTable, window.selectedIndex);
			// 讀取編輯資料
			window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
					window.matchRows);
			// 刷新編輯網格
			window.refreshEditRows();
		}
		// 新增
		else if (toolItem.getText().equals("新增")) {
			Vector rows;
			// 新增
			rows = RecordTableHelper.insertRecord(window.shell, window.conn, window.tableName, window.columnDefs);

			// An empty result from insertRecord changes nothing.
			if (rows.size() > 0) {
				// 設定修改標籤
				window.modifyLabel = "新增";
				// 重新查詢基本資料
				window.rows = RecordTableHelper.queryWithProgress(window.conn, window.tableName, window.columnDefs,
						window.orderClause);

				// The inserted record's keys become matchRows so the edit grid shows it; the "新增"
				// label set above tells SaveRunnable the session is an insert, and an editor then
				// opens on row 1, column 2.
				window.matchRows = rows;
				// 讀取編輯資料
				window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
						window.matchRows);
				// 刷新table網格
				window.refreshList();
				// 刷新編輯網格
				window.refreshEditRows();
				// 進入編輯程序
				new Thread(new CellEditorSetupThread(window, 1, 2)).start();
				// 設定為編輯模式
				window.setEditMode(false);
			}
		}
		// 作廢
		else if (toolItem.getText().equals("作廢")) {
			// The dialog runs on its own thread; an empty health card id in the shared config
			// right after starting it ends the action.
			new Thread(new HealthCardDialog(window.shell)).start();

			if (DatabaseManager.config.getHealthCardId().length() == 0) {
				return;
			}

			boolean result = RecordTableHelper.voidCheckedRows(window.shell, window.conn, window.tableName,
					window.columnDefs, window.listTable);

			if (result == true) {
				window.rows = RecordTableHelper.queryWithProgress(window.conn, window.tableName, window.columnDefs,
						window.orderClause);
				// matchRows is kept, so the edit grid reloads the same record after the void.
				window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
						window.matchRows);
				// 刷新table網格
				window.refreshList();
				// 刷新編輯網格
				window.refreshEditRows();
			}
		}
		// 刪除
		else if (toolItem.getText().equals("刪除")) {
			// 判斷是否有資料
			if (window.listTable.getItemCount() > 0) {
				boolean result;
				// 刪除
				result = RecordTableHelper.deleteCheckedRows(window.shell, window.conn, window.tableName, window.columnDefs,
						window.listTable);

				if (result == true) {
					// 重新查詢基本資料
					window.rows = RecordTableHelper.queryWithProgress(window.conn, window.tableName, window.columnDefs,
							window.orderClause);
					// matchRows is read from the list widget at the current selectedIndex before
					// refreshList runs.
					window.matchRows = RecordTableHelper.tableRowValues(window.columnDefs, window.listTable,
							window.selectedIndex);
					// 讀取編輯資料
					window.editRows = RecordTableHelper.loadRecordFields(window.conn, window.tableName, window.columnDefs,
							window.matchRows);
					// 刷新table網格
					window.refreshList();
					// 刷新編輯網格
					window.refreshEditRows();
				}
			}
		}
		else if(toolItem.getText().equals("轉檔")) {
			int button;
			MessageBox dialog = new MessageBox(window.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			dialog.setText("");
			dialog.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");

			button = dialog.open();

			// Export runs only on SWT.YES; any other answer leaves everything as is.
			if (button == SWT.YES) {
				ExcelExporter2.exportTable(window.shell, window.conn, window.tableName,
						window.columnDefs, window.listTable, title);
			}
		}
		// 離開
		else if (toolItem.getText().equals("離開")) {
			window.shell.close();
		}
	}
}
