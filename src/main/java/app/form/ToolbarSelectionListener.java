/*
 * Dispatches toolbar clicks by comparing the clicked item's text with fixed labels and runs
 * refresh, row navigation, new record, delete, spreadsheet export or close on the shared
 * ReportWindow. Navigation branches share one sequence: compute a clamped row index, move the
 * main-table selection, read that row's keys, fetch detail rows for those keys and reload the
 * detail table. The new-record branch fills defaults, prepares header fields and a blank detail
 * grid, enables editing and sets form.mode, which the save handler reads.
 */
package app.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

/*
 * 處理工具列按鈕鍵
 */
final class ToolbarSelectionListener extends SelectionAdapter {

	private ReportWindow form;

	/**
	 * Its text, read on each click, chooses which branch runs.
	 */
	private final ToolItem toolItem;

	/**
	 * Passed to the exporter as the sheet title, shortened for warehouse tables.
	 */
	private final String title;

	ToolbarSelectionListener(ReportWindow form, ToolItem toolItem, String title) {
		this.form = form;

		this.toolItem = toolItem;
		this.title = title;
	}

	public final void widgetSelected(SelectionEvent e) {

		// 整理
		if (toolItem.getText().equals("整理")) {
			// Refresh reloads in dependency order: the row list, then the current record by its
			// keys, then detail rows, before redrawing fields and both tables.
			form.rows = DbQueries.loadWithProgress(form.conn, form.tableName, form.columnDefs, form.whereClause);

			form.resultRows = DbQueries.fetchRecordValues(form.conn, form.tableName, form.columnDefs, form.keyValues);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.refreshValueFields();
			form.reloadMainTable();
			form.reloadDetailTable();
		}
		// 往上
		else if (toolItem.getText().equals("往上")) {
			// One row up, clamped at 0; with no selection getSelectionIndex gives -1, so -2 also
			// becomes 0.
			form.selectedRow = form.mainTable.getSelectionIndex() - 1;
			if (form.selectedRow <= 0) {
				form.selectedRow = 0;
			}

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 往下
		else if (toolItem.getText().equals("往下")) {
			// One row down, clamped to the last item; on an empty table this gives -1.
			form.selectedRow = form.mainTable.getSelectionIndex() + 1;
			if (form.selectedRow >= form.mainTable.getItemCount()) {
				form.selectedRow = form.mainTable.getItemCount() - 1;
			}

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 前一頁
		else if (toolItem.getText().equals("上頁")) {
			// Page up by fieldLimit - 1 rows, e.g. index 20 with fieldLimit 10 gives 11; results
			// at or below 0 become 0.
			form.selectedRow = form.mainTable.getSelectionIndex() - form.fieldLimit + 1;
			if (form.selectedRow <= 0) {
				form.selectedRow = 0;
			}

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 下頁
		else if (toolItem.getText().equals("下頁")) {
			// Page down by fieldLimit - 1 rows, e.g. index 20 with fieldLimit 10 gives 29, then
			// clamped to the last item.
			form.selectedRow = form.mainTable.getSelectionIndex() + form.fieldLimit - 1;
			if (form.selectedRow >= form.mainTable.getItemCount()) {
				form.selectedRow = form.mainTable.getItemCount() - 1;
			}

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 前端
		else if (toolItem.getText().equals("前端")) {
			form.selectedRow = 0;

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 末端
		else if (toolItem.getText().equals("末端")) {

			// An empty table keeps row 0 instead of -1.
			if (form.mainTable.getItemCount() - 1 < 0) {
				form.selectedRow = 0;
			} else {
				form.selectedRow = form.mainTable.getItemCount() - 1;
			}

			form.moveToRow(form.selectedRow);
			form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
		}
		// 新增
		else if (toolItem.getText().equals("新增")) {

			String table = form.tableName;
			// Each entry is a {column name, value} pair matched against columnDefs slot 1 below;
			// tables not listed get no defaults.
			Vector defaultData = new Vector();

			// 新增資料
			if (table.equals("d_matr_out")) {
				// New ids come from nextSerialNumber with a per-table prefix letter (N, O or P),
				// the configured stock id and today's date; d_mpd_io stores the stock id under
				// stk_id2.
				defaultData.addElement(new String[] { "matr_out_id", DbQueries.nextSerialNumber(DatabaseManager.getPosConnection(), table, "N", DatabaseManager.configHolder.getStockId(), "matr_out_id", DbUtil.getDate()) });

				defaultData.addElement(new String[] { "date", DbUtil.getDate() });
				defaultData.addElement(new String[] { "stk_id", DatabaseManager.configHolder.getStockId() });

			} else if (table.equals("d_matr_outb")) {

				defaultData.addElement(new String[] { "matr_outb_id", DbQueries.nextSerialNumber(DatabaseManager.getPosConnection(), table, "N", DatabaseManager.configHolder.getStockId(), "matr_outb_id", DbUtil.getDate()) });
				defaultData.addElement(new String[] { "date", DbUtil.getDate() });
				defaultData.addElement(new String[] { "stk_id", DatabaseManager.configHolder.getStockId() });

			} else if (table.startsWith("d_mpd_in")) {

				defaultData.addElement(new String[] { "mpd_in_id", DbQueries.nextSerialNumber(DatabaseManager.getPosConnection(), table, "O", DatabaseManager.configHolder.getStockId(), "mpd_in_id", DbUtil.getDate()) });
				defaultData.addElement(new String[] { "date", DbUtil.getDate() });
				defaultData.addElement(new String[] { "stk_id", DatabaseManager.configHolder.getStockId() });

			} else if (table.startsWith("d_mpd_io")) {

				defaultData.addElement(new String[] { "mpd_io_id", DbQueries.nextSerialNumber(DatabaseManager.getPosConnection(), table, "P", DatabaseManager.configHolder.getStockId(), "mpd_io_id", DbUtil.getDate()) });
				defaultData.addElement(new String[] { "date", DbUtil.getDate() });
				defaultData.addElement(new String[] { "stk_id2", DatabaseManager.configHolder.getStockId() });
			}

			Vector rows = defaultData;

			// 重新描述主檔資料
			for (int i = 0; i < form.columnDefs.size(); i++) {
				String[] resultValues = (String[]) form.resultRows.get(i);
				int fieldLen = (Integer.valueOf(((String[]) form.columnDefs.get(i))[4])).intValue();
				form.valueFields[i].setText("");
				form.valueFields[i].setEnabled(true);

				for (int k = 0; k < rows.size(); k++) {
					String[] fieldNameAndValue = (String[]) rows.get(k);
					String fieldName = ((String[]) form.columnDefs.get(i))[1];
					if (fieldName.equals(fieldNameAndValue[0])) {
						form.valueFields[i].setText(fieldNameAndValue[1]);
						break;
					}
				}

				// Apart from field 0, fields with a non-empty label are locked; the listed indexes
				// in d_mc tables stay enabled but not editable.
				if (i > 0) {
					if (form.fieldLabels[i].getText().length() > 0) {
						form.valueFields[i].setEnabled(false);
						form.lookupButtons[i].setVisible(false);
						if (form.tableName.startsWith("d_mc") && (i == 3 || i == 8 || i == 10)) {
							form.valueFields[i].setEnabled(true);
							form.valueFields[i].setEditable(false);
						} else if (form.tableName.equals("d_mc1") && (i == 7 || i == 9)) {
							form.valueFields[i].setEnabled(true);
							form.valueFields[i].setEditable(false);
						} else if (form.tableName.equals("d_mc2") && (i == 7 || i == 9)) {
							form.valueFields[i].setEnabled(true);
							form.valueFields[i].setEditable(false);
						}
					}
				}

				// 檢查欄位為Y/N的設定值
				if (form.choiceButtons[i][0] != null) {
					form.choiceButtons[i][0].setSelection(true);
					form.choiceButtons[i][1].setSelection(false);
					form.valueFields[i].setTextLimit(1);
				} else {
					form.valueFields[i].setTextLimit(fieldLen);
				}

				// This runs for every column after the lock step, so it sets the final lookup
				// button visibility: shown only for columns without choice buttons whose
				// resultRows entry has a non-empty slot 4.
				if (form.choiceButtons[i][0] == null && resultValues[4].length() > 0) {
					form.lookupButtons[i].setVisible(true);
				} else {
					form.lookupButtons[i].setVisible(false);
				}
			}

			Vector rt_rows = new Vector();

			// Ten blank detail rows, numbered 1 to 10 in column 0 and sized to the detail table's
			// column count.
			for (int i = 0; i < 10; i++) {
				String[] items = new String[form.detailTable.getColumnCount()];
				for (int j = 0; j < form.detailTable.getColumnCount(); j++) {
					items[j] = (j == 0 ? (i + 1) + "" : "");
				}
				rt_rows.addElement(items);
			}

			form.fillDetailTable(rt_rows);

			// After editing is enabled, CellEditorBuilder runs on a new thread; mode "新增" tells
			// the save handler to redraw the main table after saving.
			form.setEditMode(true); // 打開編輯狀態
			form.valueFields[0].setFocus();
			new Thread(new CellEditorBuilder(form)).start();
			form.mode = "新增";
		}
		// 刪除
		else if (toolItem.getText().equals("刪除") && form.mainTable.getItemCount() > 0) {
			if (DbQueries.deleteCheckedRows(form.mainShell, form.conn, form.tableName, form.columnDefs, form.mainTable, form.masterTableName)) {
				form.selectedRow = form.mainTable.getSelectionIndex();
				form.rows = DbQueries.loadWithProgress(form.conn, form.tableName, form.columnDefs, form.whereClause);
				form.keyValues = DbQueries.readTableRow(form.columnDefs, form.mainTable, form.selectedRow);
				form.resultRows = DbQueries.fetchRecordValues(form.conn, form.tableName, form.columnDefs, form.keyValues);
				form.reloadMainTable();
				form.moveToRow(form.selectedRow);
				form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
				form.reloadDetailTable();
			}
		}
		// 轉檔
		else if (toolItem.getText().equals("轉檔")) {
			// For warehouse tables the title becomes the part before the first space plus the
			// stock id, e.g. "A B" becomes "A" followed by the stock id; a title without a space
			// yields the stock id alone.
			if (MessageDialogs.confirm(form.mainShell, "是否要將資料庫檔案轉成excel(.xls)格式  ?")) {
				String title0 = title;
				// 特別倉庫表
				if (form.tableName.startsWith("d_matr") || form.tableName.startsWith("d_mpd_in") || form.tableName.startsWith("d_mpd_io")) {
					String[] used = new String[] { "" };
					if (title.contains(" ")) {
						used = title.replace(" ", "@@").split("@@");
					}
					title0 = used[0] + DatabaseManager.configHolder.getStockId();
				}
				ExcelExporter3.exportTable(form.mainShell, form.conn, form.tableName, form.masterTableName, form.columnDefs, form.masterRows, form.mainTable, title0);
			}
		}
		// 離開
		else if (toolItem.getText().equals("離開")) {
			// Closing the main shell ends the handler.
			form.mainShell.close();
			return;

		}
	}
}
