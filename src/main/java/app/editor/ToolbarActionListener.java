/*
 * Runs the query window's toolbar actions, chosen by the action label. "匯入檔範例" and "匯入檔" go to
 * ExcelTransfer. "快速新增" builds a prefilled input form from ExchangeReport's rate rows for two
 * query names, while "計算安全量" and "複製檔案" collect ranges, ask for confirmation and call
 * ExchangeReport. After the import, and after any of the other three that succeed, owner.rows and
 * owner.results are reloaded and the fields and table are refreshed.
 */
package app.editor;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelTransfer;
import app.common.ReportDispatcher;
import app.menu.ConditionInputDialog;
import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ToolbarActionListener extends SelectionAdapter {
	private final QueryWindow owner;
	private final String action;
	private final String title;

	ToolbarActionListener(QueryWindow owner, String action, String title) {
		this.owner = owner;
		this.action = action;
		this.title = title;
	}

	@Override
	public final void widgetSelected(SelectionEvent e) {
		if (action.equals("匯入檔範例")) {
			ExcelTransfer.exportExcel(owner.shell, owner.conn,
					owner.queryName, owner.columnDefs, owner.table);
		} else if (action.equals("匯入檔")) {
			ExcelTransfer.importExcel(owner.shell, owner.conn,
					owner.queryName, owner.columnDefs);
			// Rows are queried again with the current whereClause, and the selected row's column
			// descriptors are reloaded before refreshTable and refreshFields read them.
			owner.rows = DbUtil.runWithProgress(owner.conn,
					owner.queryName, owner.columnDefs, owner.whereClause);
			owner.results = DbUtil.loadColumnDescriptors(owner.conn,
					owner.queryName, owner.columnDefs, owner.selectedRowData);
			owner.refreshTable();
			owner.refreshFields();
		} else if (action.equals("快速新增")
				&& owner.queryName.equals("d_exchange_month")) {
			// Clearing queryState first makes isRowsReady and getRows below refer only to this
			// dialog's input.
			DatabaseManager.queryState.clearRows();
			Vector fields = new Vector();
			Vector rates = ExchangeReport.loadCurrencyRates();

			// Each form field is a String[] of label, width, allowed characters, picker kind and
			// initial value. This first field uses the "month" picker and is prefilled with
			// currentYear() + currentMonth().
			fields.addElement(new String[] { "西年月份", "6", "0123456789", "month",
					DbUtil.currentYear() + DbUtil.currentMonth() });
			for (int i = 0; i < rates.size(); i++) {
				String[] rate = (String[]) rates.get(i);
				String code = rate[0];
				String value = rate[1];
				// Each row from loadCurrencyRates adds one field, labelled by rate[0], prefilled
				// with rate[1] and limited to 8 digits or dots.
				fields.addElement(new String[] {
						code,
						"8",
						"0123456789.",
						"",
						value
				});
			}

			new Thread(new ConditionInputDialog(owner.shell, "", fields,
					title + " 快速新增")).start();
			if (DatabaseManager.queryState.isRowsReady()) {
				Vector results = DatabaseManager.queryState.getRows();
				// Results come back in form order: index 0 is the month and index i + 1 is the
				// value for rate row i, which overwrites rate[1] in place. For example, two rows
				// give [month, v0, v1].
				String month = (String) results.get(0);
				for (int i = 0; i < rates.size(); i++) {
					String[] rate = (String[]) rates.get(i);
					String code = rate[0];
					String value = (String) results.get(i + 1);
					rate[0] = code;
					rate[1] = value;
					rates.set(i, rate);
				}
				boolean success = ExchangeReport.saveMonthlyRates(month, rates);
				MessageDialogs.showInfo(owner.shell, "快速新增 : "
						+ (success ? "完成" : "失敗"), !success);
				if (success) {
					owner.rows = DbUtil.runWithProgress(owner.conn,
							owner.queryName, owner.columnDefs, owner.whereClause);
					owner.results = DbUtil.loadColumnDescriptors(owner.conn,
							owner.queryName, owner.columnDefs,
							owner.selectedRowData);
					owner.refreshFields();
					owner.refreshTable();
				}
			}
		} else if (action.equals("快速新增")
				&& owner.queryName.equals("d_exchange_paragraph")) {
			DatabaseManager.queryState.clearRows();
			Vector fields = new Vector();
			Vector paragraphs = ExchangeReport.loadParagraphRates();

			fields.addElement(new String[] { "西年月份", "6", "0123456789", "month",
					DbUtil.currentYear() + DbUtil.currentMonth() });
			// This second field takes one character limited to 1, 2 or 3, prefilled with "1".
			fields.addElement(new String[] { "旬(1,2,3)", "1", "123", "", "1" });
			for (int i = 0; i < paragraphs.size(); i++) {
				String[] data = (String[]) paragraphs.get(i);
				String code = data[0];
				String buy = data[1];
				String sale = data[2];
				// Each row adds a buy field and then a sell field, so results run month,
				// paragraph, then pairs that index walks from 2. For example, two rows give
				// [month, paragraph, b0, s0, b1, s1].
				fields.addElement(new String[] {
						code + " 買進", "8", "0123456789.", "", buy
				});
				fields.addElement(new String[] {
						code + " 賣出", "8", "0123456789.", "", sale
				});
			}

			new Thread(new ConditionInputDialog(owner.shell, "", fields,
					title + " 快速新增")).start();
			if (DatabaseManager.queryState.isRowsReady()) {
				Vector results = DatabaseManager.queryState.getRows();
				String month = (String) results.get(0);
				String paragraph = (String) results.get(1);
				int index = 2;
				for (int i = 0; i < paragraphs.size(); i++) {
					String[] data = (String[]) paragraphs.get(i);
					String code = data[0];
					String buy = (String) results.get(index++);
					String sale = (String) results.get(index++);
					data[0] = code;
					data[1] = buy;
					data[2] = sale;
					paragraphs.set(i, data);
				}
				boolean success = ExchangeReport.saveParagraphRates(month, paragraph, paragraphs);
				MessageDialogs.showInfo(owner.shell, "快速新增 : "
						+ (success ? "完成" : "失敗"), !success);
				if (success) {
					owner.rows = DbUtil.runWithProgress(owner.conn,
							owner.queryName, owner.columnDefs, owner.whereClause);
					owner.results = DbUtil.loadColumnDescriptors(owner.conn,
							owner.queryName, owner.columnDefs,
							owner.selectedRowData);
					owner.refreshFields();
					owner.refreshTable();
				}
			}
		} else if (action.equals("計算安全量")) {
			if (owner.table.getItemCount() == 0) {
				MessageDialogs.showInfo(owner.shell, action + " 沒有產品編號", true);
				return;
			}
			// The prefills are the [2] entries of the current record's column descriptors.
			String company = ((String[]) owner.results.get(0))[2];
			String month = ((String[]) owner.results.get(1))[2];
			String startProduct = ((String[]) owner.results.get(2))[2];
			String endProduct = ((String[]) owner.results.get(2))[2];
			String startDemand = ((String[]) owner.results.get(3))[2];
			String endDemand = ((String[]) owner.results.get(4))[2];
			String startUse = ((String[]) owner.results.get(5))[2];
			String endUse = ((String[]) owner.results.get(6))[2];
			DatabaseManager.queryState.clearRows();
			Vector fields = new Vector();
			fields.addElement(new String[] {
					"產品起始編號", "15", "", "", startProduct
				});
			fields.addElement(new String[] {
					"產品結束編號", "15", "", "", endProduct
				});
			fields.addElement(new String[] {
					"需求起始日期", "10", "0123456789/", "date", startDemand
				});
			fields.addElement(new String[] {
					"需求結束日期", "10", "0123456789/", "date", endDemand
				});
			fields.addElement(new String[] {
					"領用起始日期", "10", "0123456789/", "date", startUse
				});
			fields.addElement(new String[] {
					"領用結束日期", "10", "0123456789/", "date", endUse
				});
			new Thread(new ConditionInputDialog(owner.shell, "", fields,
					action)).start();
			if (!DatabaseManager.queryState.isRowsReady()) {
				return;
			}
			Vector results = DatabaseManager.queryState.getRows();
			// Edited values replace the prefills only when all six come back, and otherwise the
			// record's values are used.
			if (results.size() == 6) {
				startProduct = (String) results.get(0);
				endProduct = (String) results.get(1);
				startDemand = (String) results.get(2);
				endDemand = (String) results.get(3);
				startUse = (String) results.get(4);
				endUse = (String) results.get(5);
			}
			// A range counts only when both ends pass isValidDate and the end is not before the
			// start by string comparison. That comparison orders dates correctly only when both
			// use one fixed-width format.
			boolean validDemand = DbUtil.isValidDate(startDemand)
					&& DbUtil.isValidDate(endDemand)
					&& endDemand.compareTo(startDemand) >= 0;
			boolean validUse = DbUtil.isValidDate(startUse)
					&& DbUtil.isValidDate(endUse)
					&& endUse.compareTo(startUse) >= 0;
			String demandRange = validDemand ?
					"需求日期區間 : " + startDemand + " " + endDemand + "\n" : "";
			String useRange = validUse ?
					"領用日期區間 : " + startUse + " " + endUse + "\n" : "";
			// The calculation needs at least one valid range. Because of short-circuit order,
			// runSafeCalcDialog runs only after confirmation and the reload only when it returns
			// true. An invalid range is left out of the message, but its values are still passed
			// on.
			if ((validDemand || validUse)
					&& MessageDialogs.confirm(owner.shell,
						"檔案月份 : " + month
						+ "\n產品編號區間 : " + startProduct + " " + endProduct + "\n"
						+ demandRange + useRange
						+ "是否要計算安全量  ?")
					&& ExchangeReport.runSafeCalcDialog(company, month,
						startProduct, endProduct,
						startDemand, endDemand, startUse, endUse)) {
				owner.rows = DbUtil.runWithProgress(owner.conn,
						owner.queryName, owner.columnDefs, owner.whereClause);
				owner.results = DbUtil.loadColumnDescriptors(owner.conn,
						owner.queryName, owner.columnDefs, owner.selectedRowData);
				owner.refreshFields();
				owner.refreshTable();
				return;
			}
		} else if (action.equals("複製檔案")) {
			// The defaults are the current station as company, the current year-month as source
			// and the following month as target. When the table has rows, the first two column
			// values of the current record replace them.
			String company = DatabaseManager.config.getCurrentStationId();
			String sourceMonth = DbUtil.currentYearMonth();
			String targetMonth = DbUtil.nextMonth(sourceMonth);
			if (owner.table.getItemCount() > 0) {
				company = ((String[]) owner.results.get(0))[2];
				sourceMonth = ((String[]) owner.results.get(1))[2];
				targetMonth = DbUtil.nextMonth(sourceMonth);
			}
			DatabaseManager.queryState.clearRows();
			Vector fields = new Vector();
			fields.addElement(new String[] {
					"來源檔(年月份)", "6", "0123456789/", "month",
					sourceMonth
				});
			fields.addElement(new String[] {
					"目的檔(年月份)", "6", "0123456789/", "month",
					targetMonth
				});
			new Thread(new ConditionInputDialog(owner.shell,
					company, fields, action)).start();
			if (!DatabaseManager.queryState.isRowsReady()) {
				return;
			}
			Vector results = DatabaseManager.queryState.getRows();
			// When both values come back, the copy stops unless both are valid year-months and
			// differ. A result of any other size keeps the defaults.
			if (results.size() == 2) {
				sourceMonth = (String) results.get(0);
				targetMonth = (String) results.get(1);
				if (!(DbUtil.isValidYearMonth(sourceMonth)
						&& DbUtil.isValidYearMonth(targetMonth)
						&& !sourceMonth.equals(targetMonth))) {
					return;
				}
			}
			if (!MessageDialogs.confirm(owner.shell,
					"公司代碼 : " + company + "\n"
					+ "來源檔(年月份) : " + sourceMonth + "\n"
					+ "目的檔(年月份) : " + targetMonth + "\n"
					+ " 注意 : 已有資料將略過\n"
					+ "確認是否要複製  ?")) {
				return;
			}
			if (ExchangeReport.runSafeCopyDialog(company, sourceMonth, targetMonth)) {
				owner.rows = DbUtil.runWithProgress(owner.conn,
						owner.queryName, owner.columnDefs, owner.whereClause);
				owner.results = DbUtil.loadColumnDescriptors(owner.conn,
						owner.queryName, owner.columnDefs, owner.selectedRowData);
				owner.refreshFields();
				owner.refreshTable();
			}
		} else {
			// Any unmatched label, including "快速新增" for other query names, is passed to
			// ReportDispatcher.printReport.
			ReportDispatcher.printReport(owner.shell, "", action);
		}
	}
}
