package app.entry3;

import java.sql.Connection;
import java.util.Vector;

import app.table.RecordTableHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * 資料維護視窗的資料庫作業 (data access object)。
 * 清單載入以本套件的進度視窗執行 (LoadThread → LoadTask)，
 * 其餘作業與 app.table 的同型視窗共用 RecordTableHelper。
 */
final class DataAccess {

	// LoadTask 載入的清單資料
	static Vector result;

	// 資料庫讀取 - 顯示進度
	static Vector runWithProgress(Connection conn, String tableName, Vector columnDefs, String where) {
		// Reset before the window opens. The catch below swallows any exception, so a failure in
		// setup returns an empty list rather than the rows of an earlier load.
		result = new Vector();
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			// Centres the 500x60 window on the first monitor. For example, a 1920-pixel-wide
			// monitor gives x + 710. Math.max pins the window to the monitor's left or top edge
			// when the monitor is smaller than the window.
			shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
					monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new BorderPaintListener(shell, display));
			ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new PercentPaintListener(bar, display));
			// The loader starts before the shell opens. The loop below ends only when the shell is
			// disposed, so the caller gets whatever LoadTask stored in result by then.
			new LoadThread(display, bar, shell, conn, tableName, columnDefs, where).start();
			shell.setActive();
			shell.open();
			// This blocks the caller but keeps dispatching events, so the progress bar still
			// repaints while the load runs.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		} catch (Exception e) {
		}
		return result;
	}

	// 資料庫讀取 & 建立清單資料 (由 LoadTask 呼叫)
	static Vector load(Connection conn, String tableName, Vector columnDefs, String where, ProgressBar bar) { return RecordTableHelper.fetchRowsWithProgress(conn, tableName, columnDefs, where, bar); }

	/**
	 * These methods only delegate to RecordTableHelper. Their arguments are passed on in the same
	 * order.
	 */
	static Vector readColumnDefs(Connection conn, String tableName, String[] args) { return RecordTableHelper.readColumnSpecs(conn, tableName, args); }

	static Vector mergeDisplayFlags(Vector columnDefs, Vector conditions) { return RecordTableHelper.buildRangeConditionSpecs(columnDefs, conditions); }

	static Vector pickColumns(Vector columnDefs, int[] indexes) { return RecordTableHelper.buildConditionSpecs(columnDefs, indexes); }

	static String buildRangeFilter(String tableName, Vector conditions) { return RecordTableHelper.buildRangeWhere(tableName, conditions); }

	static Vector collectVisibleRows(String tableName, Vector columnDefs) { return RecordTableHelper.selectedColumnPairs(tableName, columnDefs); }

	static Vector<String[]> keyColumns(Vector columnDefs) { return RecordTableHelper.visibleColumns(columnDefs); }

	static Vector rowValuesAt(Vector columnDefs, Vector rows, int index) { return RecordTableHelper.rowValuesForColumns(columnDefs, rows, index); }

	static Vector tableRowValues(Vector columnDefs, Table table, int index) { return RecordTableHelper.tableRowValues(columnDefs, table, index); }

	static boolean rowMatchesTable(Vector columnDefs, Vector values, Table table, int index) { return RecordTableHelper.rowMatchesTable(columnDefs, values, table, index); }

	static Vector loadRecordValues(Connection conn, String tableName, Vector columnDefs, Vector keyValues) { return RecordTableHelper.loadRecordFields(conn, tableName, columnDefs, keyValues); }

	static Vector queryRows(Connection conn, String tableName, Vector columnDefs, Vector queryColumns) { return RecordTableHelper.loadRecordByKey(conn, tableName, columnDefs, queryColumns); }

	static boolean saveRecord(Connection conn, String tableName, Vector columnDefs, Vector keyValues, Text[][] texts) { return RecordTableHelper.saveEditedRecord(conn, tableName, columnDefs, keyValues, texts); }

	static Vector addRecord(Shell shell, Connection conn, String tableName, Vector columnDefs) { return RecordTableHelper.insertRecord(shell, conn, tableName, columnDefs); }

	static boolean deleteRecords(Shell shell, Connection conn, String tableName, Vector columnDefs, Table table) { return RecordTableHelper.deleteCheckedRows(shell, conn, tableName, columnDefs, table); }

	static boolean voidRecords(Shell shell, Connection conn, String tableName, Vector columnDefs, Table table) { return RecordTableHelper.voidCheckedRows(shell, conn, tableName, columnDefs, table); }

	static boolean checkEditable(Shell shell, String tableName, Vector columnDefs, Table table) { return RecordTableHelper.checkLockedFields(shell, tableName, columnDefs, table); }

	static boolean validateField(Shell shell, String field, String value, boolean notEmpty, boolean message) { return RecordTableHelper.validateFieldValue(shell, field, value, notEmpty, message); }

	static String lookupValue(Connection conn, String link, String key) { return RecordTableHelper.lookupValue(conn, link, key); }
}
