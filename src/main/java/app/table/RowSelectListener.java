/*
 * Loads the clicked row of the list table into the edit view. Check-box toggles are ignored;
 * otherwise the first selected row's visible column values are used to fetch that record's fields.
 */
package app.table;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 資料表列選取處理器
final class RowSelectListener implements Listener {

	private EntryWindow owner; // 所屬視窗

	// 初始化所屬視窗
	RowSelectListener(EntryWindow owner) {
		this.owner = owner;
	}

	// 處理事件
	public final void handleEvent(Event evt) {
		// 勾選方塊事件不處理
		if (evt.detail == SWT.CHECK)
			return;

		// 取得選擇列資料
		TableItem selectRow[] = owner.listTable.getSelection();
		// Index 4 of each visible column description is that column's position in the list table;
		// with positions "0" and "2", matchRows holds the texts of columns 0 and 2.
		if (selectRow.length > 0) {
			// 取得欄位基本資料
			Vector fields = RecordTableHelper.visibleColumns(owner.columnDefs);

			// 取得選擇列之欄位資料
			owner.matchRows = new Vector();

			// 設定資料值
			for (int column = 0; column < fields.size(); column++)
				owner.matchRows.add(selectRow[0].getText(Integer
						.valueOf(((String[]) fields.get(column))[4]).intValue()));

			// 取得選擇列號
			owner.selectedIndex = owner.listTable.getSelectionIndex();

			// 載入欄位資料
			owner.editRows =
				RecordTableHelper.loadRecordFields(owner.conn, owner.tableName,
						owner.columnDefs, owner.matchRows);

			// 重新整理編輯表格顯示內容
			owner.refreshEditRows();
		}
	}

}
