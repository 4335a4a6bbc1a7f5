package app.dataentry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.editor3.RecordUtil;
import app.menu.ExtendedConditionInputDialog;
import app.table.RecordTableHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * 進貨單 (d_prd_in / d_prd_in_detl) 的資料存取.
 * The header/detail handling is the one of the purchase return window (app.editor3.RecordUtil,
 * same layout of columns); what depends on the table (the columns of the list, the defaults
 * of a new voucher) is done here with the d_prd_in settings of RecordTableHelper.
 */
public final class RecordStore {

	/**
	 * This is shared by all callers. runWithProgress resets it and fills it from inside the
	 * display runnable.
	 */
	static Vector results = null;

	// 欄位定義
	public static Vector readColumnDefs(Connection connection, String tableName, String[] settings) { return RecordUtil.readColumnDefs(connection, tableName, settings); }

	public static Vector mergeDisplayFlags(Vector columns, Vector overrides) { return RecordUtil.buildEditableRows(columns, overrides); }

	public static String buildRangeFilter(String tableName, Vector rows) { return RecordUtil.buildWhereClause(tableName, rows); }

	public static Vector pickColumns(Vector columns, int[] indexes) { return RecordUtil.selectRows(columns, indexes); }

	public static Vector buildDisplayRows(Vector columns) { return RecordUtil.buildSummaryRows(columns); }

	public static Vector visibleColumns(Vector columns) { return RecordUtil.getVisibleColumns(columns); }

	// 單頭, 單身資料
	public static Vector loadRecordValues(Connection connection, String tableName, Vector columns, Vector keyValues) { return RecordUtil.fetchRowValues(connection, tableName, columns, keyValues); }

	public static Vector loadSequencedRows(Connection connection, String tableName, Vector columns, Vector masterColumns, Vector keyValues) { return RecordUtil.queryRecordsByKeys(connection, tableName, columns, masterColumns, keyValues); }

	public static boolean saveRecord(Connection connection, String tableName, Vector columns, Vector keyValues, Text[][] texts) { return RecordUtil.updateRecord(connection, tableName, columns, keyValues, texts); }

	public static boolean saveItems(Connection connection, String tableName, Vector columns, Vector keyColumns, Vector keyValues, Text[][] texts) { return RecordUtil.saveRecords(connection, tableName, columns, keyColumns, keyValues, texts); }

	public static boolean deleteRecord(Shell shell, Connection connection, String tableName, Vector columns, Table table, String detailTable, int row) { return RecordUtil.deleteRecords(shell, connection, tableName, columns, table, detailTable, row); }

	public static boolean voidRecords(Shell shell, Connection connection, String tableName, Vector columns, Table table) { return RecordUtil.voidRecords(shell, connection, tableName, columns, table); }

	public static Vector queryOrderedRow(Connection connection, String tableName, Vector columns, Vector filters) { return RecordUtil.nextSequenceCodeRows(connection, tableName, columns, filters); }

	// 列表與編輯欄位
	public static Vector rowValuesAt(Vector columns, Vector rows, int row) { return RecordUtil.getRowValues(columns, rows, row); }

	public static Vector tableRowValues(Vector columns, Table table, int row) { return RecordUtil.getTableRowValues(columns, table, row); }

	public static boolean rowMatchesTable(Vector columns, Vector values, Table table, int row) { return RecordUtil.rowMatchesTable(columns, values, table, row); }

	public static String getCellText(Vector columns, String name, Table table, int row) { return RecordUtil.getCellTextByName(columns, name, table, row); }

	public static String lookupValue(Connection connection, String lookup, String key) { return RecordUtil.queryLookupValue(connection, lookup, key); }

	public static boolean checkRequiredFields(Shell shell, String tableName, Vector columns, Table table) { return RecordUtil.validateFieldRequired(shell, tableName, columns, table); }

	public static boolean validateField(Shell shell, String fieldName, String value, boolean editing, boolean required) { return RecordUtil.validateField(shell, fieldName, value, editing, required); }

	/**
	 * 列表欄位 (名稱, 型態), 依 RecordTableHelper 的列表欄位索引
	 */
	public static Vector collectVisibleRows(String tableName, Vector columns) {
		// Names and types are collected for the listed columns, in column order.
		int[] indexes = RecordTableHelper.getDefaultColumnIndexes(tableName);
		Vector rows = new Vector();
		for (int i = 0; i < columns.size(); i++) {
			if (!listed(indexes, i))
				continue;
			String title = ((String[]) columns.get(i))[2].replace("作廢時間", "作廢");
			String type = ((String[]) columns.get(i))[3];
			String join = ((String[]) columns.get(i))[13];
			rows.addElement(new String[] { title, type });
			// A join of 4 or more parts adds its name column. For example, "t,k,n,Name" adds
			// {"|Name|", "c"}.
			if (join.length() > 0) {
				String[] parts = join.replace(",", "@").split("@");
				if (parts.length >= 4)
					rows.addElement(new String[] { "|" + parts[3] + "|", "c" });
			}
		}
		return rows;
	}

	/**
	 * This is a linear search, so an empty index array lists nothing.
	 */
	private static boolean listed(int[] indexes, int i) {
		for (int j = 0; j < indexes.length; j++)
			if (i == indexes[j])
				return true;
		return false;
	}

	/**
	 * 讀取列表資料, 加入進度條顯示
	 */
	public static Vector runWithProgress(final Connection connection, final String tableName,
			final Vector columns, final String condition) {
		// This is reset on every call. Any exception is swallowed, so the caller then gets an
		// empty or partial Vector.
		results = new Vector();
		try {
			final Display display = Display.getDefault();
			final Shell shell = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			// The 500x60 box is centred on the first monitor. The offset is clamped at 0 when the
			// monitor is smaller.
			shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
					monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					Rectangle rect = shell.getClientArea();
					e.gc.setLineWidth(5);
					e.gc.setForeground(new Color(display, new RGB(0, 0, 255)));
					e.gc.drawRectangle(0, 0, rect.width, rect.height);
				}
			});
			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent e) {
					// With the 0..100 range, a selection of 37 shows "37.0%".
					String text = (double) bar.getSelection() / (bar.getMaximum() - bar.getMinimum()) * 100.0D + "%";
					Point size = bar.getSize();
					// The font is created and disposed on each paint.
					Font font = new Font(display, "Courier", 10, SWT.BOLD);
					e.gc.setFont(font);
					e.gc.setForeground(display.getSystemColor(SWT.COLOR_RED));
					FontMetrics fm = e.gc.getFontMetrics();
					e.gc.drawString(text, (size.x - fm.getAverageCharWidth() * text.length()) / 2,
							(size.y - fm.getHeight()) / 2, true);
					font.dispose();
				}
			});
			// The thread only hands the work to syncExec, so queryRows itself runs on the display
			// thread.
			new Thread() {
				public void run() {
					display.syncExec(new Runnable() {
						public void run() {
							// If the bar is already gone, the shell is closed and results stays
							// empty.
							if (bar.isDisposed()) {
								shell.close();
								return;
							}
							bar.setSelection(0);
							results = queryRows(connection, tableName, columns, condition, bar);
							bar.setSelection(100);
							bar.dispose();
							shell.close();
						}
					});
				}
			}.start();
			shell.setActive();
			shell.open();
			// The event loop runs until the runnable closes the shell.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * 讀取列表資料 (列表欄位及其關聯名稱)
	 */
	public static Vector queryRows(Connection connection, String tableName, Vector columns,
			String condition, ProgressBar bar) {
		Vector rows = new Vector();
		Vector keyColumns = visibleColumns(columns);
		int[] indexes = RecordTableHelper.getDefaultColumnIndexes(tableName);
		Statement statement = null;
		try {
			statement = connection.createStatement();
			// An empty condition means no where clause. The count exists only to scale the
			// progress bar.
			String where = (condition.length() == 0) ? " " : " where " + condition;
			ResultSet countSet = statement.executeQuery("SELECT count(*) FROM " + tableName + where);
			int total = 0;
			if (countSet.next())
				total = countSet.getInt(1);
			countSet.close();
			String orderBy = " order by ";
			for (int i = 0; i < keyColumns.size(); i++)
				orderBy += tableName + "." + ((String[]) keyColumns.get(i))[0] + ",";
			if (orderBy.endsWith(","))
				orderBy = orderBy.substring(0, orderBy.length() - 1);
			String fields = "";
			String joins = "";
			// The select list must match the read loop below: each listed column is followed by
			// its joined name field (parts[2] of table parts[0]).
			for (int i = 0; i < columns.size(); i++) {
				if (!listed(indexes, i))
					continue;
				String name = ((String[]) columns.get(i))[1];
				String[] parts = ((String[]) columns.get(i))[13].replace(",", "@").split("@");
				fields += tableName + "." + name + ",";
				if (parts.length >= 4) {
					joins += SqlUtil.buildSingleLeftJoin(tableName, name, parts[0], parts[1]) + " ";
					fields += parts[0] + "." + parts[2] + ",";
				}
			}
			ResultSet set = statement.executeQuery("select " + fields.substring(0, fields.length() - 1)
					+ " from " + tableName + joins + " " + where + orderBy);
			int count = 0;
			while (set.next()) {
				// Progress is rows read * 100 / total, so 3 of 12 gives 25. A zero count leaves
				// the bar untouched.
				if (total > 0)
					bar.setSelection(++count * 100 / total);
				Vector values = new Vector();
				for (int i = 0, col = 1; i < columns.size(); i++) {
					if (!listed(indexes, i))
						continue;
					String value;
					String type = ((String[]) columns.get(i))[3];
					int scale = Integer.valueOf(((String[]) columns.get(i))[5]);
					if (type.contains("float") || type.contains("num"))
						value = DbUtil.formatAmount(Double.valueOf(set.getDouble(col)), scale);
					else if (type.contains("int"))
						value = "" + set.getInt(col);
					else if (((String[]) columns.get(i))[1].equals("void_time"))
						value = set.getString(col).length() > 0 ? "是" : "";
					else
						value = set.getString(col);
					values.addElement(value);
					col++;
					// A column with a join setting takes the next result column as its name.
					if (((String[]) columns.get(i))[13].length() > 0)
						values.addElement(set.getString(col++));
				}
				rows.addElement((String[]) values.toArray(new String[values.size()]));
			}
			set.close();
		} catch (Exception e) {
			// On error the rows read so far are returned.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e2) {
			}
		}
		return rows;
	}

	/**
	 * 新增進貨單單頭, 傳回新單的鍵值
	 */
	public static Vector addRecord(Shell shell, Connection connection, String tableName, Vector columns) {
		Vector keys = new Vector();
		Vector defaults = new Vector();
		// Each default is {column index, flag, value}. Defaults exist only for d_prd_in; any other
		// table gets an empty dialog.
		if (tableName.equals("d_prd_in")) {
			defaults.addElement(new String[] { "0", "true", RecordUtil.nextSequenceCode(connection, tableName,
					"prd_in_id", DatabaseManager.config.getCurrentStationId(), DbUtil.getDate()) });
			defaults.addElement(new String[] { "1", "true", DatabaseManager.config.getCurrentStationId() });
			defaults.addElement(new String[] { "2", "true", DbUtil.getDate() });
			defaults.addElement(new String[] { "3", "true", DatabaseManager.configHolder.getStockId() });
			defaults.addElement(new String[] { "4", "true", DatabaseManager.configHolder.getSupplierId() });
			defaults.addElement(new String[] { "5", "xtrue", "" });
			defaults.addElement(new String[] { "11", "xtrue", DatabaseManager.config.getHealthCardId() });
		}
		Vector records = buildRecordRows(columns, defaults);
		new Thread(new ExtendedConditionInputDialog(shell, tableName, records)).start();
		// If the dialog has not produced input, an empty key Vector is returned and nothing is
		// inserted.
		if (!DatabaseManager.queryState.isExtrasReady())
			return keys;
		Vector input = DatabaseManager.queryState.getExtras();
		// The station typed in dialog row 1 must be one of the configured station ids.
		if (!DatabaseManager.config.getStationIds().contains(((String[]) input.get(1))[9]))
			return keys;
		for (int i = 0; i < input.size(); i++)
			((String[]) records.get(i))[9] = ((String[]) input.get(i))[9];

		// Dialog rows follow column order over indexes 0-5 and 11, so rows 3 and 4 are columns 3
		// and 4.
		String warehouse = ((String[]) records.get(3))[9]; // 倉庫別
		String supplier = ((String[]) records.get(4))[9]; // 廠商編號
		// The value must be a substring of "ABC", e.g. "B".
		if (!"ABC".contains(warehouse)) {
			message(shell, "倉庫別 : " + warehouse + " 不正確!!");
			return keys;
		}
		if (!ReceiptReport.supplyExists(supplier)) {
			message(shell, "廠商編號 : " + supplier + " 不存在!!");
			return keys;
		}
		((String[]) records.get(5))[9] = ReceiptReport.getCurrency(supplier); // 幣別

		boolean inserted = false;
		try {
			// The insert runs only when no row has the same key fields. Empty numeric values are
			// written as 0.
			if (!existsByKeyFields(connection, tableName, records)) {
				PreparedStatement insert = connection.prepareStatement(SqlUtil.buildKeyedInsertSql(records, tableName));
				for (int i = 0; i < records.size(); i++) {
					String value = ((String[]) records.get(i))[9];
					String type = ((String[]) records.get(i))[3];
					int scale = Integer.valueOf(((String[]) records.get(i))[5]);
					if (type.contains("int")) {
						value = (value.length() == 0) ? "0" : value;
						insert.setInt(i + 1, Integer.valueOf(value));
					} else if (type.contains("num") || type.contains("float")) {
						value = (value.length() == 0) ? "0" : value;
						insert.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value).doubleValue(), scale));
					} else
						insert.setString(i + 1, value);
					// The returned keys are the values of the key fields, in column order.
					if (((String[]) records.get(i))[10].length() > 0)
						keys.addElement(value);
				}
				insert.addBatch();
				// Auto-commit is off only around the batch. After a failure it is rolled back and
				// restored below.
				connection.setAutoCommit(false);
				insert.executeBatch();
				connection.setAutoCommit(true);
				insert.close();
				inserted = true;
			}
		} catch (Exception e) {
			keys = new Vector();
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
			try {
				if (!connection.getAutoCommit()) {
					try {
						connection.rollback();
					} finally {
						connection.setAutoCommit(true);
					}
				}
			} catch (Exception e2) {
			}
		}
		// A duplicate key and a failed insert both end here with the same message.
		if (!inserted)
			message(shell, "新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
		return keys;
	}

	private static void message(Shell shell, String text) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText("提示訊息");
		box.setMessage(text);
		box.open();
	}

	// the fields of the new-voucher dialog: the columns named in defaults, in column order
	private static Vector buildRecordRows(Vector columns, Vector defaults) {
		Vector records = new Vector();
		for (int i = 0; i < columns.size(); i++) {
			for (int j = 0; j < defaults.size(); j++) {
				if (Integer.valueOf(((String[]) defaults.get(j))[0]).intValue() != i)
					continue;
				String flag = ((String[]) defaults.get(j))[1];
				String enabled = flag.equals("true") ? "y" : flag.equals("xtrue") ? "x" : "n";
				String[] column = (String[]) columns.get(i);
				records.addElement(new String[] { column[0], column[1], column[2], column[3], column[4], column[5],
						column[6], enabled, ((String[]) defaults.get(j))[2], "", column[7], column[11], "" + i });
				break;
			}
		}
		return records;
	}

	/**
	 * Every key value is bound as a string, with an empty numeric value bound as "0". Any failure
	 * returns false.
	 */
	private static boolean existsByKeyFields(Connection connection, String tableName, Vector records) {
		boolean exists = false;
		PreparedStatement statement = null;
		try {
			String where = " where ";
			Vector params = new Vector();
			for (int i = 0; i < records.size(); i++) {
				String[] record = (String[]) records.get(i);
				if (record[10].length() > 0) {
					boolean number = record[3].contains("int") || record[3].contains("num") || record[3].contains("float");
					where += tableName + "." + record[1] + "=? and ";
					params.addElement(number && record[9].length() == 0 ? "0" : record[9]);
				}
			}
			// This drops the trailing "and " of the last key condition.
			if (where.endsWith("and "))
				where = where.substring(0, where.length() - 4);
			statement = connection.prepareStatement("SELECT * FROM " + tableName + " " + where);
			for (int i = 0; i < params.size(); i++)
				statement.setString(i + 1, (String) params.get(i));
			ResultSet set = statement.executeQuery();
			exists = set.next();
			set.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		return exists;
	}
}
