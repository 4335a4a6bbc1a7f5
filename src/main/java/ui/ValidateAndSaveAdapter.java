/*
 * Validates the edited record field by field against the column definitions, applies extra date
 * and product checks for d_mc forms, checks totals, then saves the header and the grid rows and
 * reloads the window's data. A failed check either returns to editing with focus on the bad field
 * or, if the user declines, clears the save flag so the record is left unsaved.
 */
package ui;

import java.util.Vector;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

import app.editor.DbUtil;
import app.picker.MessageDialogs;

final class ValidateAndSaveAdapter extends SelectionAdapter {
	private DataEntryWindow page;
	ValidateAndSaveAdapter(DataEntryWindow window) {
		super();
		page = window;
	}
	
	public final void widgetSelected(SelectionEvent event) {
		// The save flag stays 1 unless the user stops editing after a failed field. When it is 0,
		// the d_mc checks and the save are skipped, but the totals check and leaving edit mode
		// still happen.
		int n = 1;
		int n1 = 0;
		while (n1 < page.valueTexts.length) {
			// column definition: [1] column name, [2] label, [10] required flag, [13] lookup source
			String defaultColName = ((String[])page.columnDefs.get(n1))[1];
			String text2 = ((String[])page.columnDefs.get(n1))[2];
			String commaStr = ((String[])page.columnDefs.get(n1))[13];
			// A field is required when entry [10] is "y".
			int n2 = ((String[])page.columnDefs.get(n1))[10].equals("y")? 1 : 0;
			Shell parent1 = page.mainShell;
			String value = page.valueTexts[n1].getText();
			boolean valid = true;
			if (value.length() == 0 && n2 != 0) {
				MessageDialogs.showInfo(parent1, text2 + " 必須輸入資料!!", true);
				valid = false;
			}
			else if (defaultColName.equals("void")) {
				// This passes when the value is any substring of "0-1", such as "0" or "1".
				if (!"0-1".contains(value)) {
					MessageDialogs.showInfo(parent1, text2 + " 此欄位值 只能 設定 0 或 1", true);
					valid = false;
				}
			}
			else if (defaultColName.equals("uid")) {
				if (!DbUtil.isValidUniformNumber(value)) {
					MessageDialogs.showInfo(parent1, text2 + " " + value + " 統一編號檢核碼錯誤!!", true);
					valid = false;
				}
			}
			else if (defaultColName.equals("tran_time") || defaultColName.equals("void_time")) {
				if (!DbUtil.isValidDateTime(value)) {
					MessageDialogs.showInfo(parent1, text2 + " " + value + " 日期時間檢查錯誤!!", true);
					valid = false;
				}
			}
			else if (defaultColName.equals("month")) {
				if (!DbUtil.isValidYearMonth(value)) {
					MessageDialogs.showInfo(parent1, text2 + " " + value + " 月份檢查錯誤!!", true);
					valid = false;
				}
			}
			else if (defaultColName.equals("date") && !DbUtil.isValidDate(value)) {
				MessageDialogs.showInfo(parent1, text2 + " " + value + " 日期檢查錯誤!!\n", true);
				valid = false;
			}
			// When the user chooses to keep editing, focus returns to the field and the handler
			// exits with edit mode still on. Otherwise it clears the save flag and stops checking.
			if (!valid) {
				if (MessageDialogs.confirm(page.mainShell, "是否繼續編輯 ?")) {
					page.valueTexts[n1].setFocus();
					return;
				}
				n = 0;
				break;
			}
			
			// A field with a lookup source at [13] must resolve through lookupValue to a non-null
			// result, or the user gets the same keep-editing prompt.
			if (commaStr.length() > 0) {
				if (RecordStore.lookupValue(page.conn, commaStr, page.valueTexts[n1].getText()) != null) {
					n1++;
					continue;
				}
				if (MessageDialogs.confirm(page.mainShell, text2 + " => " + (page.valueTexts[n1].getText()) + "\n\n不正確 ,是否繼續編輯 ?")) {
					page.valueTexts[n1].setFocus();
					return;
				}
				n = 0;
				break;
			}
			
			n1++;
		}
		
		
		if (n != 0 && page.formCode.startsWith("d_mc")) {
			String text3;
			// The date in field 1 must be exactly 10 characters long and a valid date.
			if ((text3 = page.valueTexts[1].getText()).length() != 10 || !DbUtil.isValidDate(text3)) {
				MessageDialogs.showInfo(page.mainShell, "日期 " + text3 + " 格是不正確", true);
				page.valueTexts[1].setFocus();
				return;
			}
			else if (page.formCode.startsWith("d_mc")) {
				int n3;
				// The product code sits in field 3 for "d_mc" and in field 2 for the other d_mc
				// forms, such as d_mc1.
				if (page.formCode.equals("d_mc")) {
					n3 = 3;
				}
				else {
					n3 = 2;
				}
				if ((text3 = page.valueTexts[n3].getText()).length() == 0) {
					MessageDialogs.showInfo(page.mainShell, "產品編號未設定", true);
					page.valueTexts[n3].setFocus();
					return;
				}
				else if (!ReportPrinter.isProduct(text3)) {
					MessageDialogs.showInfo(page.mainShell, "產品編號不存在", true);
					page.valueTexts[n3].setFocus();
					return;
				}
			}
			// For report types ending in "detlp", grid columns 2, 5 and 8 are checked as dates.
			// Otherwise column 2 must be a date and column 3 an existing product. Empty cells are
			// skipped.
			if (page.reportType.endsWith("detlp")) {
				for (int i = 0; i < page.gridTexts.length; i++) {
					String text4 = page.gridTexts[i][2].getText();
					String text5 = page.gridTexts[i][5].getText();
					String text6 = page.gridTexts[i][8].getText();
					if (text4.length() > 0 && !DbUtil.isValidDate(text4)) {
						MessageDialogs.showInfo(page.mainShell, "日期 " + text4 + " 格是不正確", true);
						page.gridTexts[i][2].setFocus();
						return;
					}
					else if (text5.length() > 0 && !DbUtil.isValidDate(text5)) {
						MessageDialogs.showInfo(page.mainShell, "日期 " + text5 + " 格是不正確", true);
						page.gridTexts[i][5].setFocus();
						return;
					}
					else if (text6.length() > 0 && !DbUtil.isValidDate(text6)) {
						MessageDialogs.showInfo(page.mainShell, "日期 " + text6 + " 格是不正確", true);
						page.gridTexts[i][8].setFocus();
						return;
					}
				}
			}
			else {
				for (int i = 0; i < page.gridTexts.length; i++) {
					String text7 = page.gridTexts[i][2].getText();
					String text8 = page.gridTexts[i][3].getText();
					if (text7.length() > 0 && !DbUtil.isValidDate(text7)) {
						MessageDialogs.showInfo(page.mainShell, "日期 " + text7 + " 格是不正確", true);
						page.gridTexts[i][2].setFocus();
						return;
					}
					else if (text8.length() > 0 && !ReportPrinter.isProduct(text8)) {
						MessageDialogs.showInfo(page.mainShell, "產品編號不存在", true);
						page.gridTexts[i][3].setFocus();
						return;
					}
				}
			}
		}
		
		Shell parent2;
		// A totals failure puts focus on grid cell [0][3] and leaves edit mode on.
		if (!RecordStore.validateTotals((parent2 = page.mainShell), page.formCode, page.reportType, page.valueTexts, page.gridTexts, true)) {
			page.gridTexts[0][3].setFocus();
		}
		else {
			page.setEditMode(false);
			if (n != 0) {
				Vector vector;
				// A non-empty result from saving the header replaces selectedRow, so the grid save
				// and the reloads below use the saved record. A grid save failure is reported but
				// does not stop the reload.
				if ((vector = RecordStore.saveDetailRowsHelper(page.mainShell, page.conn, page.formCode, page.columnDefs, page.selectedRow, page.valueTexts, page.mode)).size() > 0) {
					page.mainRows = RecordStore.loadWithProgress(page.conn, page.formCode, page.columnDefs, page.keyValue);
					page.selectedRow = vector;
					boolean b;
					if (!(b = RecordStore.saveRecord(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow, page.gridTexts, page.mode))) {
						MessageDialogs.showInfo(page.mainShell, "明細資料存檔失敗!!", true);
					}
					// The main table is refilled only after an insert.
					if (page.mode.equals("新增")) {
						page.fillMainTable();
					}
				}
				
				// These reloads run even when the header save returned nothing, and then they use
				// the previous selectedRow.
				page.detailRows = RecordStore.fetchRecord(page.conn, page.formCode, page.columnDefs, page.selectedRow);
				page.summaryRows = RecordStore.loadDetailRows(page.conn, page.reportType, page.summaryColumnDefs, page.columnDefs, page.selectedRow);
				page.refreshSummary();
				page.refreshDetailTexts();
			}
			// Every grid text widget is disposed once edit mode ends, and null slots are skipped.
			for (int i = 0; i < page.gridTexts.length; i++) {
				for (int n6 = 0; n6 < page.gridTexts[i].length; n6++) {
					if (page.gridTexts[i][n6] != null) {
						page.gridTexts[i][n6].dispose();
					}
				}
			}
		}
	}
}
