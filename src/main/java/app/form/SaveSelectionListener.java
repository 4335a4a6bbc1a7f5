/*
 * Validates and saves the header record and its detail rows when the save control is selected.
 * Header fields are checked in column order against their column definitions and name-specific
 * rules, then table-prefix checks run over the detail grid. A failing check shows a message and,
 * except for the BOM check, returns with focus on the field or abandons the save. On success the
 * header is written, rows reloaded, detail rows written against the returned keys, and the form's
 * tables and fields refreshed. Finally the detail cell editors are disposed.
 */
package app.form;

import java.util.Vector;

import app.editor.DbUtil;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/* 儲存資料
 * 
 */
final class SaveSelectionListener extends SelectionAdapter {

	private ReportWindow form;

	SaveSelectionListener(ReportWindow form) {
		this.form = form;
	}

	public final void widgetSelected(SelectionEvent e) {

		// After the loop this is true only when every column was passed; both break paths leave it
		// false, which skips the later checks and the save.
		boolean valid = true;
		// 檢查欄位取值是否合法
		for (int i = 0; i < form.valueFields.length; i++) {

			// Column definition slots used here: 1 column name, 2 label, 10 key flag "y", 13
			// lookup SQL.
			String name = ((String[]) form.columnDefs.get(i))[1];
			String label = ((String[]) form.columnDefs.get(i))[2];
			String lookupSQL = ((String[]) form.columnDefs.get(i))[13];
			boolean keyValue = ((String[]) form.columnDefs.get(i))[10].equals("y");
			String text = form.valueFields[i].getText();

			valid = true;
			// An empty key field fails before any name-specific rule; empty non-key fields still
			// reach those rules.
			if (text.length() == 0 && keyValue) {
				MessageDialogs.showInfo(form.mainShell, label + " 必須輸入資料!!", true);
				valid = false;
			} else if (name.equals("void")) {
				// The text passes when it is a substring of "0-1", so "0" and "1" pass and "2"
				// fails.
				if (!"0-1".contains(text)) {
					MessageDialogs.showInfo(form.mainShell, label + " 此欄位值 只能 設定 0 或 1", true);
					valid = false;
				}
			} else if (name.equals("uid")) {
				if (DbUtil.isValidUniformNumber(text) == false) {
					MessageDialogs.showInfo(form.mainShell, label + " " + text + " 統一編號檢核碼錯誤!!", true);
					valid = false;
				}
			} else if (name.equals("tran_time") || name.equals("void_time")) {
				if (DbUtil.isValidDateTime(text) == false) {
					MessageDialogs.showInfo(form.mainShell, label + " " + text + " 日期時間檢查錯誤!!", true);
					valid = false;
				}
			} else if (name.equals("month")) {
				if (DbUtil.isValidYearMonth(text) == false) {
					MessageDialogs.showInfo(form.mainShell, label + " " + text + " 月份檢查錯誤!!", true);
					valid = false;
				}
			} else if (name.equals("date") && DbUtil.isValidDate(text) == false) {
				MessageDialogs.showInfo(form.mainShell, label + " " + text + " 日期檢查錯誤!!\n", true);
				valid = false;
			}

			// Answering yes to continue editing refocuses the field and leaves without saving;
			// answering no breaks out with valid false.
			if (valid == false) {
				if (MessageDialogs.confirm(form.mainShell, "是否繼續編輯 ?") == false) {
					break;
				}

				form.valueFields[i].setFocus();
				return;
			} else if (lookupSQL.length() > 0) {
				String rows = DbQueries.lookupValue(form.conn, lookupSQL, form.valueFields[i].getText());
				if (rows == null) {
					if (MessageDialogs.confirm(form.mainShell, label + " => " + form.valueFields[i].getText() + "\n\n不正確 ,是否繼續編輯 ?")) {
						form.valueFields[i].setFocus();
						return;
					} else {
						valid = false;
						break;
					}
				}
			}
		}

		// For d_matr tables detail column 1 holds the order or purchase number and column 2 the
		// product; an unknown order stops the save, while a product missing from the BOM only
		// shows a message.
		if (valid && form.tableName.startsWith("d_matr")) { // 量產令採購明細要輸入有效的 訂單製令或採購編號
			for (int i = 0; i < form.detailFields.length; i++) {
				String orderNo = form.detailFields[i][1].getText();
				String prodNo = form.detailFields[i][2].getText();
				if (orderNo.length() > 0) {
					if (StockReport.hasMade(orderNo) == false) {
						MessageDialogs.showInfo(form.mainShell, "訂單製令或採購編號 " + orderNo + " 不正確 ", true);
						form.detailFields[i][1].setFocus();
						return;
					} else if (prodNo.length() > 0) {
						if (StockReport.isMaterialUsed(orderNo, prodNo) == false) {
							MessageDialogs.showInfo(form.mainShell, "訂單製令或採購編號  " + orderNo + " BOM 無 產品編號 " + prodNo, true);
						}
					}
				}
			}
		}

		// For d_mpd_in both the order and that order's product must exist; either failure
		// refocuses the offending cell.
		if (valid && form.tableName.startsWith("d_mpd_in")) { // 生產進貨明細要輸入有效的  訂單製令 產品編號 
			for (int i = 0; i < form.detailFields.length; i++) {
				String orderNo = form.detailFields[i][1].getText();
				String prodNo = form.detailFields[i][2].getText();
				if (orderNo.length() > 0) {
					if (StockReport.hasMade(orderNo) == false) {
						MessageDialogs.showInfo(form.mainShell, "訂單製令 " + orderNo + " 不正確 ", true);
						form.detailFields[i][1].setFocus();
						return;
					} else if (prodNo.length() > 0 && StockReport.hasMadeProduct(orderNo, prodNo) == false) {
						MessageDialogs.showInfo(form.mainShell, "訂單製令 " + orderNo + " 無 產品編號 " + prodNo, true);
						form.detailFields[i][2].setFocus();
						return;
					}
				}
			}
		}

		// Product-only existence check on detail column 2; empty product cells are skipped.
		if (valid && (form.tableName.startsWith("d_matr_out") || form.tableName.startsWith("d_matr_outb"))) { // 要輸入產品編號
			for (int i = 0; i < form.detailFields.length; i++) {
				String prodNo = form.detailFields[i][2].getText();
				if (prodNo.length() > 0 && StockReport.hasProduct(prodNo) == false) {
					MessageDialogs.showInfo(form.mainShell, "產品編號 " + prodNo + " 不存在", true);
					form.detailFields[i][2].setFocus();
					return;
				}
			}
		}

		// Same product check, but d_mpd_io keeps the product in detail column 1.
		if (valid && form.tableName.startsWith("d_mpd_io")) { // 要輸入產品編號
			for (int i = 0; i < form.detailFields.length; i++) {
				String prodNo = form.detailFields[i][1].getText();
				if (prodNo.length() > 0 && StockReport.hasProduct(prodNo) == false) {
					MessageDialogs.showInfo(form.mainShell, "產品編號 " + prodNo + " 不存在", true);
					form.detailFields[i][1].setFocus();
					return;
				}
			}
		}

		if (valid && form.tableName.startsWith("d_mpd_in")) { // 要輸入產品編號
			for (int i = 0; i < form.detailFields.length; i++) {
				String prodNo = form.detailFields[i][2].getText();
				if (prodNo.length() > 0 && StockReport.hasProduct(prodNo) == false) {
					MessageDialogs.showInfo(form.mainShell, "產品編號 " + prodNo + " 不存在", true);
					form.detailFields[i][2].setFocus();
					return;
				}
			}
		}
		// For d_mc tables header field 1 must be exactly ten characters and a valid date; a
		// nine-character value fails on length alone.
		if (valid && form.tableName.startsWith("d_mc")) {
			String tranDate = form.valueFields[1].getText();
			if (tranDate.length() != 10 || DbUtil.isValidDate(tranDate) == false) { // 日期檢查
				MessageDialogs.showInfo(form.mainShell, "日期 " + tranDate + " 格是不正確", true);
				form.valueFields[1].setFocus();
				return;
			}
		}

		// Edit mode is switched off here whether or not validation passed.
		form.setEditMode(false);

		if (valid) {
			// saveRecord returns the saved record's key values; an empty vector counts as a failed
			// save and skips the reload and the detail save.
			Vector keyValues = DbQueries.saveRecord(form.mainShell, form.conn, form.tableName, form.columnDefs, form.keyValues, form.valueFields, form.mode);

			if (keyValues.size() > 0) // 存檔成功
			{
				form.rows = DbQueries.loadWithProgress(form.conn, form.tableName, form.columnDefs, form.whereClause);

				// The keys must be stored before saveDetailRows, which writes the detail grid
				// against form.keyValues.
				form.keyValues = keyValues;
				boolean saved = DbQueries.saveDetailRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues, form.detailFields, form.mode);

				if (!saved) {
					MessageDialogs.showInfo(form.mainShell, "明細資料存檔失敗!!", true);
				}

				// In new-record mode the main table is redrawn so the added row appears.
				if (form.mode.equals("新增")) {
					form.reloadMainTable();
				}
			}

			// 重新讀取資料
			form.resultRows = DbQueries.fetchRecordValues(form.conn, form.tableName, form.columnDefs, form.keyValues);
			// Re-reading runs whenever validation passed, even after a failed save, using the keys
			// the form then holds; summaryRows feed reloadDetailTable.
			form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows, form.columnDefs, form.keyValues);
			form.reloadDetailTable();
			form.refreshValueFields();
		}

		// Reached on success and on an abandoned save; the early returns skip this so the editors
		// stay for further editing.
		for (int i = 0; i < form.detailFields.length; i++) {
			for (int j = 0; j < form.detailFields[i].length; j++) {
				if (form.detailFields[i][j] != null) {
					form.detailFields[i][j].dispose();
				}
			}
		}
	}
}
