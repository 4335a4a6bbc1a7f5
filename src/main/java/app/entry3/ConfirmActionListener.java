/*
 * Handles one menu action. For the two employment-status moves it asks for confirmation, moves the
 * selected record through DbUtil, logs the move, and reloads the list and detail views; any other
 * action goes to ReportDispatcher as a report request. The window's selected key values must hold
 * the company code at index 0 and the ID number at index 1.
 */
package app.entry3;

import app.common.ReportDispatcher;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ConfirmActionListener extends SelectionAdapter {
	ConfirmActionListener(DataEntryWindow paramEntryFrame, String paramString) {
		panel = paramEntryFrame;
		action = paramString;
	}

	public final void widgetSelected(SelectionEvent paramSelectionEvent) {
		if ((action.equals("轉離職")) || (action.equals("轉在職"))) {
			String str1 = (String) panel.selectedRows.get(0);
			String str2 = (String) panel.selectedRows.get(1);
			// If either key value is empty, the action stops without any message.
			if ((str1.length() <= 0) || (str2.length() <= 0))
				return;
			MessageBox localMessageBox1;
			(localMessageBox1 = new MessageBox(panel.window,
					SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
			localMessageBox1.setMessage("公司代碼 " + str1
					+ " 身份證字號 " + str2 + "\n\n確認要"
					+ action + " ?\n");
			// 64 is SWT.YES; answering No or closing the box aborts the move.
			if (localMessageBox1.open() != 64)
				return;
			boolean bool = DbUtil.moveEmployeeRecord(
					panel.tableName, str1, str2);
			MessageBox localMessageBox2;
			(localMessageBox2 = new MessageBox(
					panel.window, bool ? 2 : 33)).setText("");
			localMessageBox2.setMessage(action + " 執行"
					+ (bool ? "完成" : "失敗"));
			localMessageBox2.open();
			if (!bool)
				return;
			SqlUtil.writeLog(action + " 公司代碼 " + str1
					+ " 身份證字號 " + str2);
			// Rows are reloaded, key values are re-read from the record table at the same row
			// index, and detail values are loaded from those keys before both views refresh.
			panel.rows = DataAccess.runWithProgress(panel.conn,
					panel.tableName, panel.columnDefs,
					panel.sortKey);
			panel.selectedRows = DataAccess
					.tableRowValues(
							panel.columnDefs,
							panel.recordTable,
							panel.selectedRow);
			panel.detailRows = DataAccess.loadRecordValues(
					panel.conn, panel.tableName,
					panel.columnDefs, panel.selectedRows);
			panel.refreshList();
			panel.refreshDetail();
			return;
		}
		ReportDispatcher.printReport(panel.window, "",
				action);
	}

	private DataEntryWindow panel;
	private final String action;
}
