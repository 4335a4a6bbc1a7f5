/*
 * Dispatches a toolbar click by the tool item's text. Navigation and reload share one sequence:
 * set editor.selectedRow, read that row's key values, reload and refill the edit rows for those
 * keys, then reload and refill the detail rows for the same keys. Add, delete and reload also
 * re-query mainRows and refill the main table. The remaining actions void records, export to a
 * spreadsheet file or close the shell; text matching no action does nothing.
 */
package app.dataentry;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

// 工具列按鈕動作
final class ToolbarListener extends SelectionAdapter {
	private DataEntryWindow editor;
	private final ToolItem item;
	/**
	 * Used as the export file name and, for forms whose id starts with d_prd_in, as the source of
	 * the code prefix.
	 */
	private final String title;

	ToolbarListener(DataEntryWindow parent, ToolItem toolItem, String name) {
		editor = parent;
		item = toolItem;
		title = name;
	}

	// 工具列項目對應動作
	public final void widgetSelected(SelectionEvent e) {
		if (item.getText().equals("整理")) {
			// 更新所有資料
			editor.mainRows = RecordStore.runWithProgress(editor.conn,
					editor.formId, editor.fieldDefs, editor.orderBy);
			// Keys come from the freshly loaded mainRows at selectedRow, read before the table
			// widget is refilled on the next lines.
			editor.keyValues = RecordStore.rowValuesAt(editor.fieldDefs,
					editor.mainRows, editor.selectedRow);
			editor.editRows = RecordStore.loadRecordValues(editor.conn,
					editor.formId, editor.fieldDefs, editor.keyValues);
			editor.loadMainTable();
			editor.loadEditTable();
			// Detail rows depend on keyValues, so they are loaded only after the keys are set.
			editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
					editor.detailFormId, editor.detailDefs, editor.fieldDefs,
					editor.keyValues);
			editor.loadDetailTable();
		} else if (item.getText().equals("上頁")) {
			// 切換至上頁
			int top = editor.mainTable.getTopIndex();
			// Moves back by one page less one row; e.g. top 30 with minRowCount 20 gives 11, while
			// top 5 gives -14 and is clamped to 0.
			editor.selectedRow = top - editor.minRowCount + 1;
			if (editor.selectedRow <= 0)
				editor.selectedRow = 0;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.keyValues = RecordStore.tableRowValues(editor.fieldDefs,
					editor.mainTable, editor.selectedRow);
			editor.editRows = RecordStore.loadRecordValues(editor.conn,
					editor.formId, editor.fieldDefs, editor.keyValues);
			editor.loadEditTable();
			editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
					editor.detailFormId, editor.detailDefs, editor.fieldDefs,
					editor.keyValues);
			editor.loadDetailTable();
		} else if (item.getText().equals("下頁")) {
			// 切換至下頁
			int top = editor.mainTable.getTopIndex();
			// e.g. top 0 with minRowCount 20 gives 19; with 12 items it is clamped to 11, and with
			// none it becomes -1 and then 0.
			editor.selectedRow = top + editor.minRowCount - 1;
			if (editor.selectedRow >= editor.mainTable.getItemCount())
				editor.selectedRow = editor.mainTable.getItemCount() - 1;
			if (editor.selectedRow < 0)
				editor.selectedRow = 0;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.keyValues = RecordStore.tableRowValues(editor.fieldDefs,
					editor.mainTable, editor.selectedRow);
			editor.editRows = RecordStore.loadRecordValues(editor.conn,
					editor.formId, editor.fieldDefs, editor.keyValues);
			editor.loadEditTable();
			editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
					editor.detailFormId, editor.detailDefs, editor.fieldDefs,
					editor.keyValues);
			editor.loadDetailTable();
		} else if (item.getText().equals("前端")) {
			// 切換至啟始頁
			editor.selectedRow = 0;
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.keyValues = RecordStore.tableRowValues(editor.fieldDefs,
					editor.mainTable, editor.selectedRow);
			editor.editRows = RecordStore.loadRecordValues(editor.conn,
					editor.formId, editor.fieldDefs, editor.keyValues);
			editor.loadEditTable();
			editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
					editor.detailFormId, editor.detailDefs, editor.fieldDefs,
					editor.keyValues);
			editor.loadDetailTable();
		} else if (item.getText().equals("末端")) {
			// 切換至結尾頁
			if ((editor.mainTable.getItemCount() - 1) < 0)
				editor.selectedRow = 0;
			else
				editor.selectedRow = editor.mainTable.getItemCount() - 1;
			// An empty table leaves selectedRow at 0; otherwise it is the last index.
			editor.mainTable.setTopIndex(editor.selectedRow);
			editor.mainTable.select(editor.selectedRow);
			editor.mainTable.setSelection(editor.selectedRow);
			editor.keyValues = RecordStore.tableRowValues(editor.fieldDefs,
					editor.mainTable, editor.selectedRow);
			editor.editRows = RecordStore.loadRecordValues(editor.conn,
					editor.formId, editor.fieldDefs, editor.keyValues);
			editor.loadEditTable();
			editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
					editor.detailFormId, editor.detailDefs, editor.fieldDefs,
					editor.keyValues);
			editor.loadDetailTable();
		} else if (item.getText().equals("新增")) {
			(new Thread(new HealthCardDialog(editor.shell))).start();
			// The dialog runs on its own thread, and adding goes on only if the configured health
			// card id is non-empty at this check.
			if (DatabaseManager.config.getHealthCardId().length() == 0) {
				return;
			}
			Vector<String> keys = RecordStore.addRecord(editor.shell, editor.conn,
					editor.formId, editor.fieldDefs);
			// An empty key vector means nothing was added, and the window is left unchanged.
			if (keys.size() > 0) {
				editor.mainRows = RecordStore.runWithProgress(editor.conn,
						editor.formId, editor.fieldDefs, editor.orderBy);
				// The new record's keys are used directly instead of being read from a table row.
				editor.keyValues = keys;
				editor.editRows = RecordStore.loadRecordValues(editor.conn,
						editor.formId, editor.fieldDefs, editor.keyValues);
				editor.loadMainTable();
				editor.loadEditTable();
				editor.detailRows = RecordStore.loadSequencedRows(editor.conn,
						editor.detailFormId, editor.detailDefs,
						editor.fieldDefs, editor.keyValues);
				editor.loadDetailTable();
				// 轉入編輯模式, 從第1列第2欄開始編輯
				Thread t = new Thread(new EditorBuilder(editor, 1, 2));
				t.start();
				(new Thread(new ColumnRefresher(editor, -1, -1))).start();
				editor.setEditMode(false);
			}
		} else if (item.getText().equals("作廢")) {
			// 作廢目前資料
			if (editor.mainTable.getItemCount() > 0) {
				// voidRecords works on the main table itself; on success only the edit rows are
				// reloaded, using the current keys.
				boolean success = RecordStore.voidRecords(editor.shell, editor.conn,
						editor.formId, editor.fieldDefs, editor.mainTable);
				if (success) {
					editor.editRows = RecordStore.loadRecordValues(editor.conn,
							editor.formId, editor.fieldDefs, editor.keyValues);
					editor.loadEditTable();
				}
			}
		} else if (item.getText().equals("刪除")) {
			// 刪除編輯表格及明細表格資料
			if (editor.mainTable.getItemCount() > 0) {
				// 檢查是否有明細資料存在
				int count = 0;
				// Counts detail rows that still hold data. A row counts when the text at column 3
				// or column 5 is non-empty, since the first clause also needs column 3; e.g. a row
				// with only columns 1 and 2 filled is not counted.
				for (int i = 0; i < editor.detailTable.getItemCount(); i++) {
					String v3 = editor.detailTable.getItems()[i].getText(1);
					String v4 = editor.detailTable.getItems()[i].getText(2);
					String v5 = editor.detailTable.getItems()[i].getText(3);
					String v6 = editor.detailTable.getItems()[i].getText(5);
					if (v3.length() > 0 && v4.length() > 0 && v5.length() > 0
							|| v5.length() > 0 || v6.length() > 0)
						count++;
				}
				if (count > 0) {
					MessageBox dialog = new MessageBox(editor.shell,
							SWT.ICON_ERROR | SWT.OK);
					dialog.setText("提示訊息");
					dialog.setMessage("明細資料有"+count+"筆\n\n不可刪除\n\n");
					dialog.open();
				} else {
					// The main table's own selection, not editor.selectedRow, picks the record to
					// delete, and -1 is passed along when nothing is selected.
					int selected = editor.mainTable.getSelectionIndex();
					boolean success = RecordStore.deleteRecord(editor.shell,
							editor.conn, editor.formId, editor.fieldDefs,
							editor.mainTable, editor.detailFormId, selected);
					if (success) {
						editor.mainRows = RecordStore.runWithProgress(
								editor.conn, editor.formId, editor.fieldDefs,
								editor.orderBy);
						// After a delete the selection moves one row up, clamped at 0; e.g. row 0
						// stays at 0.
						editor.selectedRow--;
						if (editor.selectedRow < 0)
							editor.selectedRow = 0;
						// Keys are read from mainTable before loadMainTable refills it from the
						// new mainRows.
						editor.keyValues = RecordStore.tableRowValues(
								editor.fieldDefs, editor.mainTable,
								editor.selectedRow);
						editor.editRows = RecordStore.loadRecordValues(
								editor.conn, editor.formId, editor.fieldDefs,
								editor.keyValues);
						editor.loadMainTable();
						editor.loadEditTable();
						editor.detailRows = RecordStore.loadSequencedRows(
								editor.conn, editor.detailFormId,
								editor.detailDefs, editor.fieldDefs,
								editor.keyValues);
						editor.loadDetailTable();
					}
				}
			}
		} else if (item.getText().equals("轉檔")) {
			// 將對話盒的資料轉換成excel試算表格式
			String filename = title;
			// e.g. the title "AB 12" becomes "AB@@12" and splits to the code "AB", so the file
			// name is AB followed by the stock id; a title without a space gives the stock id
			// alone.
			if (editor.formId.startsWith("d_prd_in")) {
				String code = "";
				if (title.contains(" ")) {
					code = title.replace(" ", "@@").split("@@")[0];
				}
				filename = code+DatabaseManager.configHolder.getStockId();
			}
			MessageBox dialog = new MessageBox(editor.shell,
					SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			dialog.setText("");
			dialog.setMessage(filename+"\n\n是否要將資料庫檔案轉成excel(.xls)格式  ?");
			int style = dialog.open();
			// Export runs only on Yes; any other answer does nothing.
			if (style == SWT.YES)
				ExcelExporter3.exportTable(editor.shell, editor.conn,
						editor.formId, editor.detailFormId, editor.fieldDefs,
						editor.detailDefs, editor.mainTable, filename);
		} else if (item.getText().equals("離開")) {
			// 離開對話盒
			editor.shell.close();
		}
	}
}
