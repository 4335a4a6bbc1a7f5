/*
 * Loads column definitions for a database table from JDBC metadata and a per-column setting
 * string, then uses them to read, filter, update, insert and delete rows shown in an SWT table and
 * its edit fields. Most methods work on the 17-slot String[] built by loadColumnDefinitions, or on
 * narrower vectors derived from it: key-only entries from indexVisibleColumns, insert entries from
 * buildEditableColumns, and filter entries from filterVisibleColumns and selectColumnsByIndex. A
 * column with a lookup setting fills two table columns, itself and a joined display column, so
 * table positions and definition positions differ; indexVisibleColumns, buildIndexList and
 * getScaleAt convert between them. Writes run as a JDBC batch with auto-commit off around it and a
 * rollback on failure. Caught errors go to standard error, and the method returns what it has
 * built so far or false.
 */
package app.orders;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.common.SqlUtil;
import app.editor.DbUtil;

import app.menu.ExtendedConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Has only static methods and one static field, so the class is used without creating instances.
 */
public class TableDataHelper {

	/**
	 * Shared by every call of runWithProgress, which replaces it with a new empty vector and
	 * returns it once the progress box is gone. Because it is static, overlapping runs would share
	 * one vector. queryRows uses its own local vector of the same name and never writes here.
	 */
	static Vector resultRows;

	// 組建多層次表頭欄位名及型態
	public static Vector buildHeaderRows(Vector columns) {

		// Builds one {title, type} row per definition. The title is the display name from slot 2,
		// with ※ appended when slot 9 holds the required flag x. A lookup setting in slot 13 that
		// splits into at least four parts adds a second row, typed c, for the joined display
		// column, so the header list lines up with the table columns that queryRows fills.
		Vector headerRows = new Vector();
		for (int index0 = 0; index0 < columns.size(); index0++) {

			String primaryName = ((String[]) columns.get(index0))[2];
			String columnType = ((String[]) columns.get(index0))[3];
			String requiredFlag = ((String[]) columns.get(index0))[9];
			String lookUpValue = ((String[]) columns.get(index0))[13];

			headerRows.addElement(new String[] { primaryName + (requiredFlag.equals("x") ? "※" : "") , columnType });

			if (lookUpValue.length() <= 0)
				continue; // 沒有取得欄位名設定
			// Commas and @ both act as separators, so t,id,name,Title and t@id@name@Title both
			// give four parts. The extra header is then |Title※|. A setting with three or fewer
			// parts adds no header row.
			String lookupFields[] = lookUpValue.replace(",", "@").split("@");
			if (lookupFields.length >= 4)
				headerRows.addElement(new String[] { "|" + lookupFields[3] + "※|", "c" });
		}

		return headerRows;
	}

	// 產生執行狀態
	public static Vector runWithProgress(final Connection connect, final String tableName, final Vector columns,
			final String whereCondition) {

		// A new vector is set before the worker starts, so rows from an earlier run are not
		// carried into this one.
		resultRows = new Vector();

		try {
			// Get the default display
			final Display display = Display.getDefault();
			int iWidth = 500;
			int iHeight = 60;

			// Create a new bordered shell without a close button
			final Shell progressBox = new Shell(SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			progressBox.setSize(iWidth, iHeight);
			// Centres the box on the first monitor. With a 1920-pixel-wide monitor and a 500-pixel
			// box, x is the monitor's x plus (1920-500)/2 = 710. Math.max keeps the offset at 0
			// when the monitor is smaller than the box.
			progressBox.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - iWidth) / 2),
					monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - iHeight) / 2), iWidth,
					iHeight);
			Color shellBackColor = new Color(display, new RGB(64, 128, 128));
			progressBox.setBackground(shellBackColor);

			progressBox.addPaintListener(new ShellPaintListener(progressBox, display));

			// Create a progress bar and add it to the previous composite
			final ProgressBar progressBar = new ProgressBar(progressBox, SWT.HORIZONTAL);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			// Insets the bar 6 pixels from the shell's top-left corner, making it 480 by 42 inside
			// the 500 by 60 shell.
			progressBar.setBounds(6, 6, iWidth - 20, 42);

			progressBar.addPaintListener(new BarPaintListener(progressBar, display));

			// Create a thread to update the progress bar
			ProgressWorker progressWorker = new ProgressWorker(display, progressBar, progressBox, connect, tableName,
					columns, whereCondition);
			// The worker gets the display, bar, shell, connection, table, definitions and
			// condition. It starts before the shell opens, so it may already be running when the
			// box first paints.
			progressWorker.start();

			// Open the progress box
			progressBox.setActive();
			progressBox.open();

			// Handle events
			while (!progressBox.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ignore) {
		}
		// Any exception during setup is swallowed, so the caller still gets the vector set at the
		// start, which may be empty.
		return resultRows;
	}

	// 依查詢條件抓取資料
	public static Vector queryRows(Connection connect, String tableName, Vector columns, String whereCondition,
			ProgressBar progressBar) {

		// Local result that shadows the static field; rows built here are only returned.
		Vector resultRows = new Vector();

		// Key-only entries of {name, type, scale, definition index, table index}; here they supply
		// only the ORDER BY columns.
		Vector newColumns = indexVisibleColumns(columns); // 填充欄位名稱索引,output
															// {欄位名稱、型態、扡位數、欄位順序、表格索引}

		Statement statement = null;

		try {
			statement = connect.createStatement();

			// An empty condition adds only a blank; otherwise a where clause is added, so callers
			// pass the condition without the keyword.
			String whereClause = whereCondition.length() == 0 ? " " : (" where " + whereCondition);

			// 取得符合查詢條件資料筆數
			int iUtilValue, iTotalBytes = 0, iProcessedBytes = 0;
			// The matching row count is the denominator of the progress percentage. It stays 0
			// when the count query returns no row, and then the bar is never moved.
			ResultSet resultSet = statement.executeQuery("SELECT count(*) FROM " + tableName + whereClause);
			if (resultSet.next()) { // data resultSet
				iTotalBytes = resultSet.getInt(1);
			}
			resultSet.close();

			// 排序sql指令
			String orderSpec = " order by ";
			// Orders by each key column qualified with the table name. Keys id and seq on table t
			// give " order by t.id,t.seq", with the trailing comma cut below.
			for (int index0 = 0; index0 < newColumns.size(); index0++) {
				String columnName = ((String[]) newColumns.get(index0))[0];
				orderSpec += tableName + "." + columnName + ",";
			}
			if (orderSpec.endsWith(","))
				orderSpec = orderSpec.substring(0, orderSpec.length() - 1);

			//組建查詢語法及左連結子查詢
			String queryColumn = "", joinExpression = "";
			// Selects every defined column in definition order. For each lookup setting with four
			// or more parts, it also selects the fourth-part column of the foreign table, right
			// after its own column. For example, a cust column with lookup c,cid,cname,X adds a
			// left join from SqlUtil and selects t.cust,c.cname.
			for (int index0 = 0; index0 < columns.size(); index0++) {
				String columnName = ((String[]) columns.get(index0))[1];
				String lookUpValue = ((String[]) columns.get(index0))[13];
		
				String[] lookupFields = lookUpValue.replace(",", "@").split("@");
				queryColumn += tableName + "." + columnName + ",";
				if (lookupFields.length >= 4) {
					String foreignTable = lookupFields[0];
					String foreignColumn = lookupFields[1];
					String referenceColumn = lookupFields[2];
	
					joinExpression += SqlUtil.buildSingleLeftJoin(tableName, columnName, foreignTable, foreignColumn) + " ";
	
					queryColumn += foreignTable + "." + referenceColumn + ","; // 查詢欄位名
				}
			}

			// Drops the trailing comma from the select list.
			queryColumn = queryColumn.substring(0, queryColumn.length() - 1);
			
			//欄位合計
			int[] iColumnTotal = new int[columns.size() << 1];

			ResultSet dataSet = statement
					.executeQuery("select " + queryColumn + " from " + tableName + joinExpression + " " + whereClause
							+ orderSpec);
			// Each result row becomes a String[] holding one value per column, plus one per lookup
			// display column.
			while (dataSet.next()) { // data resultSet

				// 計算執行進度百分比
				if (iTotalBytes > 0) {
					iProcessedBytes++;
					// Integer percentage of rows read so far. With 250 matching rows, the 50th row
					// sets the bar to 50*100/250 = 20 and the last row sets it to 100.
					iUtilValue = (iProcessedBytes * 100) / iTotalBytes;
					progressBar.setSelection(iUtilValue);
				}

				Vector rowValues = new Vector();
				// 將欄位數據放入資料列
				for (int index2 = 1, index3 = 0; index3 < columns.size(); index3++) {

					String columnType = ((String[]) columns.get(index3))[3];
					String lookUpValue = ((String[]) columns.get(index3))[13];
					// The scale in slot 5 must be an integer string; a non-numeric value throws,
					// which ends the read in the catch below.
					int iScale = Integer.valueOf(((String[]) columns.get(index3))[5]);

					String stringTemp;
					// Float and numeric values are formatted to the column's scale. Int values are
					// also added to the column total. All other types are read as strings, so SQL
					// NULL arrives as null.
					if (columnType.contains("float")) {
						Double douTemp = dataSet.getDouble(index2);
						stringTemp = DbUtil.formatAmount(douTemp, iScale);
					} else if (columnType.contains("num")) {
						Double doubleValue = dataSet.getDouble(index2);
						stringTemp = DbUtil.formatAmount(doubleValue, iScale);
					} else if (columnType.contains("int")) {
						stringTemp = String.valueOf(dataSet.getInt(index2));
						iColumnTotal[index2 - 1] += dataSet.getInt(index2);
					} else
						stringTemp = dataSet.getString(index2);

					rowValues.addElement(stringTemp);
					index2++;
					// A column with any non-empty lookup setting is read as two result columns.
					// Its setting therefore needs the four parts that put the joined display
					// column into the select list.
					if (lookUpValue.length() > 0) {
						rowValues.addElement(dataSet.getString(index2));
						index2++;
					}
				}
				// 轉換成字串陣列
				String recordValues[] = new String[rowValues.size()];
				for (int index2 = 0; index2 < rowValues.size(); index2++)
					recordValues[index2] = (String) rowValues.get(index2);

				resultRows.addElement(recordValues);
			}
			dataSet.close();

			// 最後一行 顯示欄位合計
			if(tableName.equals("d_accept_month") || tableName.equals("d_payment_month"))
				resultRows.addElement(new String[] { "合計", "", "", "", String.valueOf(iColumnTotal[4]), String.valueOf(iColumnTotal[5]),   
						String.valueOf(iColumnTotal[6]), String.valueOf(iColumnTotal[7]), String.valueOf(iColumnTotal[8]), String.valueOf(iColumnTotal[9]), String.valueOf(iColumnTotal[10]) });

		} catch (Exception e) {
			// Stack trace element 1 is this method, so the message names it. Rows read before the
			// failure are still returned.
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				// statement is null if createStatement failed; the resulting NullPointerException
				// is swallowed by the empty catch.
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}

		return resultRows;
	}

	// 更新/儲存資料
	public static boolean saveEditedRow(Connection connect, String tableName, Vector columns, Vector oldValues,
			Text fieldValues[]) {

		boolean isUpdated = false;

		// Key-only entries; slot 4 gives each key's text-field index, and slots 1 and 2 give the
		// type and scale used to bind the WHERE values.
		Vector newColumns = indexVisibleColumns(columns); // 填充欄位名稱索引,output
															// {欄位名稱、型態、扡位數、欄位順序、表格索引}
		Statement statement = null;
		try {
			statement = connect.createStatement();

			// The binding below assumes buildUpdateSql lists one parameter per definition, in
			// definition order, and then one per key column for the WHERE clause.
			PreparedStatement preparedStatement = connect
					.prepareStatement(SqlUtil.buildUpdateSql(columns, tableName));

			// 檢查是否有資料異動
			Vector newValues = new Vector();
			boolean bHasChanged = false;
			// Compares each key's original value with its current text. Old A01 and new A02 marks
			// the key as changed; if no key text changed, the update targets the same row and no
			// duplicate check is needed.
			for (int index0 = 0; index0 < newColumns.size(); index0++) {
				String columnValue = (String) oldValues.get(index0);
				String newValue = fieldValues[Integer.valueOf(((String[]) newColumns.get(index0))[4])].getText();
				newValues.addElement(newValue);

				if (!columnValue.equals(newValue))
					bHasChanged = true;
			}

			boolean isExist = false;
			// When a key changed, a row already holding the new key values blocks the update and
			// the method returns false without writing.
			if (bHasChanged)
				isExist = rowExistsFor(connect, tableName, newColumns, newValues);

			if (!isExist) { // 是否存在於資料庫中
				String columnType;
				String columnData;

				// index1 walks the text fields, which include an extra field after each lookup
				// column. With definitions A, B (lookup) and C, index1 takes the values 0, 1 and
				// 3, skipping B's display field at 2.
				for (int index0 = 0, index1 = 0; index0 < columns.size(); index0++) {
					columnData = fieldValues[index1].getText();
					columnType = ((String[]) columns.get(index0))[3];
					int iScale = Integer.valueOf(((String[]) columns.get(index0))[5]);

					String lookUpValue = ((String[]) columns.get(index0))[13];

					// Empty numeric text is bound as 0; other non-numeric text throws and rolls
					// back through the catch.
					if (columnType.contains("int"))
						preparedStatement.setInt(index0 + 1, Integer.valueOf((columnData.length() == 0 ? "0" : columnData)));
					else if (columnType.contains("num"))
						preparedStatement.setDouble(index0 + 1, DbUtil.roundTo(
								Double.valueOf((columnData.length() == 0 ? "0" : columnData)), iScale));
					else if (columnType.contains("float")) {
						// A float with scale 0 is rounded and then cut to an int before binding,
						// so stored values carry no fraction.
						if (iScale == 0)
							preparedStatement.setDouble(index0 + 1, (int) DbUtil.roundTo(
									Double.valueOf((columnData.length() == 0) ? "0" : columnData), iScale));
						else
							preparedStatement
									.setDouble(index0 + 1,
											DbUtil.roundTo(
													Double.valueOf((columnData.length() == 0 ? "0" : columnData)),
													iScale));
					} else
						preparedStatement.setString(index0 + 1, columnData);

					// 連帶refs欄位
					index1++;
					if (lookUpValue.length() > 0)
						index1++;
				}

				// 設定表格主鍵欄位原值為查詢條件
				for (int index0 = 0; index0 < newColumns.size(); index0++) {

					// WHERE parameters follow all definition parameters. With 5 definitions and 2
					// keys, the old key values bind at positions 6 and 7.
					columnType = ((String[]) newColumns.get(index0))[1];
					int iScale = Integer.valueOf(((String[]) newColumns.get(index0))[2]);

					String oldValue = (String) oldValues.get(index0);

					if (columnType.contains("int"))
						preparedStatement.setInt(columns.size() + index0 + 1,
								Integer.valueOf((oldValue.length() == 0 ? "0" : oldValue)));
					else if (columnType.contains("num"))
						preparedStatement.setDouble(columns.size() + index0 + 1, DbUtil.roundTo(
								Double.valueOf((oldValue.length() == 0 ? "0" : oldValue)), iScale));
					else if (columnType.contains("float")) {
						if (iScale == 0)
							preparedStatement.setDouble(columns.size() + index0 + 1, (int) DbUtil.roundTo(
									Double.valueOf((oldValue.length() == 0) ? "0" : oldValue), iScale));
						else
							preparedStatement.setDouble(columns.size() + index0 + 1, DbUtil.roundTo(
									Double.valueOf((oldValue.length() == 0 ? "0" : oldValue)), iScale));
					} else
						preparedStatement.setString(columns.size() + index0 + 1, oldValue);
				}

				// A single-row batch; auto-commit is turned off only around its execution and
				// turned back on right after it succeeds.
				preparedStatement.addBatch();

				connect.setAutoCommit(false);
				preparedStatement.executeBatch();
				connect.setAutoCommit(true);
				preparedStatement.close();

				isUpdated = true;
			}
		} catch (Exception e) {
			// On any failure, the batch is rolled back and auto-commit restored before logging;
			// the method then returns false.
			try { connect.rollback(); connect.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}
		// True only when the batch ran; false when nothing changed because the new key already
		// exists, or when any step failed.
		return isUpdated;
	}

	// 新增資料
	public static Vector insertRows(Shell parentWindow, Connection connect, String tableName, Vector allColumns) {

		boolean isInserted = false;
		
		Vector insertedValues = new Vector();

		Vector inputValues = new Vector();
		if (inputValues.size() == 0)
			return insertedValues; // 取消功能

		// The input vector is used as the template for buildEditableColumns.
		Vector templateColumns = inputValues;

		// With an empty template, this yields one entry per key column, with an empty value in
		// slot 9 and the key name in slot 10.
		Vector newColumns = buildEditableColumns(allColumns, templateColumns);

		// The input dialog runs on its own thread, and its result is read from
		// DatabaseManager.queryState.
		Thread inputThread = new Thread(new ExtendedConditionInputDialog(parentWindow, tableName, newColumns));
		inputThread.start();

		// Values are copied by position from each extras entry's slot 9. The extras must therefore
		// be in the same order as newColumns and no longer than it, or the copy throws.
		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector credentials = DatabaseManager.queryState.getExtras();
			for (int index0 = 0; index0 < credentials.size(); index0++) {
				((String[]) newColumns.get(index0))[9] = ((String[]) credentials.get(index0))[9];
			}
		} else
			return insertedValues;
		
		
		Statement statement = null;

		try {
			statement = connect.createStatement();

			// 檢查是否存在於資料庫中
			if (!rowExists(connect, tableName, newColumns)) {
				// Parameters are bound in newColumns order, which buildKeyedInsertSql must follow.
				PreparedStatement preparedStatement = connect.prepareStatement(SqlUtil.buildKeyedInsertSql(newColumns, tableName));

				for (int index0 = 0; index0 < newColumns.size(); index0++) {

					String newValue = ((String[]) newColumns.get(index0))[9];
					String columnType = ((String[]) newColumns.get(index0))[3];
					int iScale = Integer.valueOf(((String[]) newColumns.get(index0))[5]);
		
					// Empty numeric values become 0 before binding, and that 0 is also what the
					// key list returns. Float with scale 0 is cut to an int as in saveEditedRow.
					if (columnType.contains("int")) {
						newValue = (newValue.length() == 0 ? "0" : newValue);
						preparedStatement.setInt(index0 + 1, Integer.valueOf(newValue));
					} else if (columnType.contains("num")) {
						newValue = (newValue.length() == 0 ? "0" : newValue);
						preparedStatement.setDouble(index0 + 1, DbUtil.roundTo(Double.valueOf(newValue), iScale));
					} else if (columnType.contains("float")) {
						newValue = (newValue.length() == 0 ? "0" : newValue);
						if (iScale == 0)
							preparedStatement.setDouble(index0 + 1, (int) DbUtil.roundTo(Double.valueOf(newValue), iScale));
						else
							preparedStatement.setDouble(index0 + 1, DbUtil.roundTo(Double.valueOf(newValue), iScale));
					} else
						preparedStatement.setString(index0 + 1, newValue);
					
					// Slot 10 holds the key name, so the returned vector collects the bound value
					// of each key column in order.
					String lookUpValue = ((String[]) newColumns.get(index0))[10];
					if (lookUpValue.length() > 0)
						insertedValues.addElement(newValue);
				}

				// 加入連線動作佇列
				preparedStatement.addBatch();

				// 執行連線動作
				connect.setAutoCommit(false);
				preparedStatement.executeBatch();
				connect.setAutoCommit(true);
				preparedStatement.close();

				isInserted = true;
			}
		} catch (Exception e) {
			try { connect.rollback(); connect.setAutoCommit(true); } catch (Exception e2) {}
			// Emptied on failure so the caller gets no key values for a row that was not written.
			insertedValues = new Vector(); //保持結構完整
			
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}

		// 顯示異動結果
		if (!isInserted) {
			MessageBox messageDialog = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
			messageDialog.setText("提示訊息");
			messageDialog.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			messageDialog.open();

		} 
	
		return insertedValues;
	}

	// 刪除勾選的資料
	public static boolean deleteCheckedRows(Shell parentWindow, Connection connect, String tableName, Vector columns,
			Table table) {

		boolean isDeleted = false;
		int iOption;
		// Key-only entries; slot 4 is the table column that holds each key value.
		Vector newColumns = indexVisibleColumns(columns); // 填充欄位名稱索引,output
															// {欄位名稱、型態、扡位數、欄位順序、表格索引}

		Vector selectedRows = new Vector();

		// 取得多行選擇資料
		for (int index0 = 0; index0 < table.getItemCount(); index0++) {
			// Each checked table row gives one String[] of its key values, in key order.
			if (table.getItems()[index0].getChecked()) {
				String[] selectedRow = new String[newColumns.size()];
				for (int index1 = 0; index1 < newColumns.size(); index1++) {
					int columnIndex = Integer.valueOf(((String[]) newColumns.get(index1))[4]);
					selectedRow[index1] = table.getItems()[index0].getText(columnIndex);
				}
				selectedRows.addElement(selectedRow);
			}
		}

		if (selectedRows.size() > 0) {
			// The login dialog runs on its own thread. Deletion stops with false unless
			// DatabaseManager.config then reports an authorized user.
			Thread inputThread = new Thread(new LoginDialog(parentWindow, true));
			inputThread.start();

			if (DatabaseManager.config.getAuthorizedUser().length() <= 0)
				return isDeleted;

			// The user must answer Yes after seeing the row count; any other answer returns false
			// without touching the database.
			MessageBox messageBox = new MessageBox(parentWindow, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			messageBox.setText("");
			messageBox.setMessage("是否刪除所勾選的資料?\n\n 共 " + selectedRows.size() + " 筆\n\n請注意 : 刪除後不能還原");

			iOption = messageBox.open();
			if (iOption != SWT.YES)
				return isDeleted; // 取消刪除資料

			try {
				// 組裝刪除SQL指令
				String deleteSql = "delete from " + tableName + " where ";
				for (int index0 = 0; index0 < newColumns.size(); index0++) {
					String columnName = ((String[]) newColumns.get(index0))[0];
					deleteSql += (columnName + "=? and ");
				}
				if (deleteSql.endsWith("and "))
					deleteSql = deleteSql.substring(0, deleteSql.length() - 4);

				PreparedStatement preparedStatement = connect.prepareStatement(deleteSql);
				// Each selected row binds its key values and is added to the batch, so all rows
				// are deleted in one batch. Empty or non-numeric numeric keys throw, and the whole
				// batch is rolled back.
				for (int index0 = 0; index0 < selectedRows.size(); index0++) {
					for (int index1 = 0; index1 < ((String[]) selectedRows.get(index0)).length; index1++) {

						String columnType = ((String[]) newColumns.get(index1))[1];
						int iScale = Integer.valueOf(((String[]) newColumns.get(index1))[2]);

						if (columnType.contains("int"))
							preparedStatement.setInt(index1 + 1,
									Integer.valueOf(((String[]) selectedRows.get(index0))[index1]));
						else if (columnType.contains("num"))
							preparedStatement.setDouble(index1 + 1, DbUtil.roundTo(Double.valueOf(
									((String[]) selectedRows.get(index0))[index1]), iScale));
						else if (columnType.contains("float")) {
							if (iScale == 0)
								preparedStatement.setDouble(index1 + 1,
										(int) DbUtil.roundTo(
												Double.valueOf((((String[]) selectedRows.get(index0))[index1])),
												iScale));
							else
								preparedStatement.setDouble(index1 + 1, DbUtil.roundTo(
										Double.valueOf((((String[]) selectedRows.get(index0))[index1])), iScale));
						} else
							preparedStatement.setString(index1 + 1, ((String[]) selectedRows.get(index0))[index1]);
					}

					// 加入連線動作佇列
					preparedStatement.addBatch();
				}

				// 執行連線動作
				connect.setAutoCommit(false);
				// Auto-commit is off only while the batch runs, so its rows are deleted together.
				preparedStatement.executeBatch();
				connect.setAutoCommit(true);
				preparedStatement.close();

				isDeleted = true;
			} catch (Exception e) {
				try { connect.rollback(); connect.setAutoCommit(true); } catch (Exception e2) {}
				System.err.println(SqlUtil.getClassName() + "."
						+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
			}

			if (isDeleted) {
				// Only a successful delete is logged, as 刪除| followed by every key value and a
				// bar. Two rows with keys A01,1 and A02,2 log 刪除|A01|1|A02|2|.
				String logMessage = "刪除|";
				for (int index0 = 0; index0 < selectedRows.size(); index0++) {
					for (int index1 = 0; index1 < ((String[]) selectedRows.get(index0)).length; index1++)
						logMessage += (((String[]) selectedRows.get(index0))[index1] + "|");
				}
				SqlUtil.writeLog(logMessage);
			} else {
				// 顯示異動結果
				messageBox = new MessageBox(parentWindow, (isDeleted) ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("");
				messageBox.setMessage("刪除結果 : " + ((isDeleted) ? "成功" : "失敗"));
				messageBox.open();
			}

		} else {
			MessageBox infoDialog = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
			infoDialog.setText("");
			infoDialog.setMessage("沒有勾選資料!!");
			infoDialog.open();
		}
		return isDeleted;

	}
	
	// 確認資料是否存於資料庫
	private static boolean rowExists(Connection connect, String tableName, Vector columns) {

		// Works on entries from buildEditableColumns: slot 1 name, slot 3 type, slot 9 value, slot
		// 10 key name.
		boolean isExist = false;
		Statement statement = null;

		try {
			statement = connect.createStatement();

			// 將主鍵欄位的資料當查詢條件
			String queryClause = " where ";
			for (int index0 = 0; index0 < columns.size(); index0++) {
				String columnName = ((String[]) columns.get(index0))[1];
				String columnType = ((String[]) columns.get(index0))[3];
				String columnValue = ((String[]) columns.get(index0))[9];
				
				String lookUpValue = ((String[]) columns.get(index0))[10];
				// Only entries with a key name in slot 10 take part in the test.
				if (lookUpValue.length() <= 0)
					continue; // 非主鍵欄位

				// Numeric values go into the SQL unquoted after Double.valueOf accepts them; a
				// non-numeric value throws, and the method returns false. An empty numeric value
				// compares against 0.
				if (columnType.contains("int") || columnType.contains("num") || columnType.contains("float")) {
					String stringValue = (columnValue.length() == 0 ? "0" : columnValue);
					Double.valueOf(stringValue); // 數值條件只接受數字
					queryClause += (tableName + "." + columnName + "=" + stringValue + " and ");
				} else
					queryClause += (tableName + "." + columnName + "='" + String.valueOf(columnValue).replace("'", "''")
							+ "' and ");
			}
			if (queryClause.endsWith("and "))
				queryClause = queryClause.substring(0, queryClause.length() - 4);

			ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName + " " + queryClause);
			// True when at least one matching row exists; any error also yields false.
			isExist = resultSet.next();
			resultSet.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}
		return isExist;
	}

	// 確認資料是否存於資料庫
	private static boolean rowExistsFor(Connection connect, String tableName, Vector columns, Vector columnValues) {

		// Works on key-only entries from indexVisibleColumns (slot 0 name, slot 1 type), with
		// columnValues giving the value for each entry at the same index.
		boolean isExist = false;
		Statement statement = null;

		try {
			statement = connect.createStatement();

			// 將所有欄位的資料當查詢條件
			String queryClause = " where ";
			// Builds the same equality clause as rowExists, numeric unquoted and text quoted, over
			// every entry passed in.
			for (int index0 = 0; index0 < columns.size(); index0++) {
				String columnName = ((String[]) columns.get(index0))[0];
				String columnType = ((String[]) columns.get(index0))[1];
				String columnValue = (String) columnValues.get(index0);

				if (columnType.contains("int") || columnType.contains("num") || columnType.contains("float")) {
					String stringValue = (columnValue.length() == 0 ? "0" : columnValue);
					Double.valueOf(stringValue); // 數值條件只接受數字
					queryClause += (tableName + "." + columnName + "=" + stringValue + " and ");
				} else
					queryClause += (tableName + "." + columnName + "='" + String.valueOf(columnValue).replace("'", "''")
							+ "' and ");
			}
			if (queryClause.endsWith("and "))
				queryClause = queryClause.substring(0, queryClause.length() - 4);

			ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName + " " + queryClause);
			isExist = resultSet.next();
			resultSet.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}
		return isExist;
	}

	// 組建新增資料用的欄位設定
	private static Vector buildEditableColumns(Vector columns, Vector templateColumns) {

		// Builds 13-slot entries: slots 0 to 6 copied from the definition, 7 the selection flag, 8
		// the selection value, 9 the value to insert, 10 the key name, 11 the definition's slot
		// 11, and 12 the definition index.
		Vector newColumns = new Vector();

		// With no template, only key columns are included, each with flag y and an empty selection
		// value.
		if (templateColumns.size() == 0) {
			for (int index0 = 0; index0 < columns.size(); index0++) {
				// 主鍵欄位
				String newColumnBackEdit = ((String[]) columns.get(index0))[7];
				if (newColumnBackEdit.length() <= 0)
					continue; // 非主鍵欄位

				String selectionSpec = "y", selectionValue = "";
				newColumns.addElement(new String[] { ((String[]) columns.get(index0))[0],
						((String[]) columns.get(index0))[1], // 欄位名稱
						((String[]) columns.get(index0))[2], // 顯示名稱
						((String[]) columns.get(index0))[3], // 欄位型態
						((String[]) columns.get(index0))[4], // 欄位長度
						((String[]) columns.get(index0))[5],// 小數位數
						((String[]) columns.get(index0))[6],// 輸入格式
						selectionSpec,
						selectionValue,
						"", // 設定值
						((String[]) columns.get(index0))[7],// 主鍵欄位名稱
						((String[]) columns.get(index0))[11],
						String.valueOf(index0) // 原始欄位索引
				});
			}
		} else {
			for (int index0 = 0; index0 < columns.size(); index0++) {
				for (int index1 = 0; index1 < templateColumns.size(); index1++) {
					// Template slot 0 must be an integer string naming a definition index; at most
					// one template entry is used per definition, because of the break below.
					int columnSequence = Integer.valueOf(((String[]) templateColumns.get(index1))[0]);
					if (columnSequence != index0)
						continue;

					// Template flag true maps to y, xtrue to x, and anything else to n.
					String selectionSpec = (((String[]) templateColumns.get(index1))[1].equals("true") ? "y"
							: (((String[]) templateColumns.get(index1))[1].equals("xtrue") ? "x" : "n"));
					String selectionValue = ((String[]) templateColumns.get(index1))[2];
					newColumns.addElement(new String[] { ((String[]) columns.get(index0))[0],
							((String[]) columns.get(index0))[1], // 欄位名稱
							((String[]) columns.get(index0))[2], // 顯示名稱
							((String[]) columns.get(index0))[3], // 欄位型態
							((String[]) columns.get(index0))[4], // 欄位長度
							((String[]) columns.get(index0))[5],// 小數位數
							((String[]) columns.get(index0))[6],// 輸入格式
							selectionSpec,
							selectionValue,
							"", // 設定值
							((String[]) columns.get(index0))[7],// 主鍵欄位名稱
							((String[]) columns.get(index0))[11],
							String.valueOf(index0) // 原始欄位索引
					});
					break;
				}
			}
		}

		return newColumns;
	}

	// 以範本過濾可視欄位
	public static Vector filterVisibleColumns(Vector columns, Vector templateColumns) {

		Vector newColumns = new Vector();

		// Only definitions whose slot 8 is y, in any case, are kept; the rest are dropped.
		for (int index0 = 0; index0 < columns.size(); index0++) {
			// 是否在欄位表格中展示
			String showInTable = ((String[]) columns.get(index0))[8];
			if (!showInTable.toLowerCase().equals("y"))
				continue; // 非可視欄位

			String isChecked = "", fieldValue = "", selectionSpec = "";
			if (templateColumns != null) {
				for (int index1 = 0; index1 < templateColumns.size(); index1++) {
					String columnName = ((String[]) templateColumns.get(index1))[0];
					// The template is matched by column name. If several entries share a name, the
					// last one wins because the loop does not stop.
					if (columnName.equals(((String[]) columns.get(index0))[1])) {
						isChecked = "y";
						selectionSpec = ((String[]) templateColumns.get(index1))[1];
						fieldValue = ((String[]) templateColumns.get(index1))[2];
					}
				}
			}

			String showEditable = isChecked, notNullable = selectionSpec;
			// Builds 13-slot entries. Slots 7 and 10 hold y when the column is in the template;
			// slots 8 and 11 hold the template's slot 1; slots 9 and 12 hold its slot 2. Columns
			// not in the template get empty strings there.
			newColumns.addElement(new String[] { ((String[]) columns.get(index0))[0],
					((String[]) columns.get(index0))[1], // 欄位名稱
					((String[]) columns.get(index0))[2], // 顯示名稱
					((String[]) columns.get(index0))[3], // 欄位型態
					((String[]) columns.get(index0))[4], // 欄位長度
					((String[]) columns.get(index0))[5],// 小數位數
					((String[]) columns.get(index0))[6],// 輸入格式
					isChecked, // 是否在範本中
					selectionSpec, // 範圍下限
					fieldValue, // 範圍上限

					showEditable, // 是否在範本中
					notNullable, // 範圍下限
					fieldValue // 範圍上限
			});
		}

		return newColumns;
	}

	// 產生查詢範圍條件
	public static String buildRangeFilter(String tableName, Vector columns) {

		// Reads entries shaped like filterVisibleColumns output: slot 10 flag, slot 11 lower
		// bound, slot 12 upper bound.
		String sqlSpec = ""; // 查詢條件字串
		for (int index0 = 0; index0 < columns.size(); index0++) {
			String[] rowValues = (String[]) columns.get(index0);

			String columnName = rowValues[1];
			String isEdited = rowValues[10];
			String lowerValue = rowValues[11];
			String upperValue = rowValues[12];

			if (isEdited.toLowerCase().equals("y")) {
				// Both bounds give an inclusive string range; one bound alone gives equality.
				// Column c with bounds A and M on table t adds "(t.c>='A' and t.c<='M') and ".
				// With no bounds, nothing is added.
				if (lowerValue.length() > 0 && upperValue.length() > 0)
					sqlSpec += "(" + tableName + "." + columnName + ">='" + lowerValue.replace("'", "''") + "' and "
							+ tableName + "." + columnName + "<='" + upperValue.replace("'", "''") + "') and ";
				else if (lowerValue.length() > 0 && upperValue.length() == 0)
					sqlSpec += "(" + tableName + "." + columnName + "='" + lowerValue.replace("'", "''") + "') and ";
				else if (lowerValue.length() == 0 && upperValue.length() > 0)
					sqlSpec += "(" + tableName + "." + columnName + "='" + upperValue.replace("'", "''") + "') and ";
			}
		}
		// Every added term ends in "and ", so cutting four characters removes the last one; an
		// empty result stays empty.
		if (sqlSpec.length() >= 4)
			sqlSpec = sqlSpec.substring(0, sqlSpec.length() - 4);

		return sqlSpec;

	}

	/**
	 * Copies the definitions at the given indexes into 10-slot filter entries. The defaults N, =
	 * and empty fill the flag, operator and value slots that buildIndexListFilter reads.
	 */
	public static Vector selectColumnsByIndex(Vector columns, int[] selectedIndices) {
		Vector newColumns = new Vector();

		if (selectedIndices == null)
			return newColumns;

		for (int index0 = 0; index0 < selectedIndices.length; index0++) {
			int columnIndex = selectedIndices[index0];
			// Indexes at or past the definition count are skipped.
			if (columnIndex < columns.size())
				newColumns.addElement(new String[] { ((String[]) columns.get(columnIndex))[0],
						((String[]) columns.get(columnIndex))[1], // 欄位名稱
						((String[]) columns.get(columnIndex))[2], // 顯示名稱
						((String[]) columns.get(columnIndex))[3], // 欄位型態
						((String[]) columns.get(columnIndex))[4], // 欄位長度
						((String[]) columns.get(columnIndex))[5],// 小數位數
						((String[]) columns.get(columnIndex))[6],// 輸入格式
						"N", "=", "" });
		}
		return newColumns;
	}

	// 依查詢條件抓取資料
	public static Vector buildIndexListFilter(Connection connect, String tableName, Vector tableColumns,
			Vector fieldFilters) {

		// Reads filter entries: slot 1 name, slot 3 type, slot 7 flag, slot 8 operator, slot 9
		// value. Only entries flagged y with a non-empty value add a condition.
		Vector resultRows = new Vector();
		String whereClause = "";

		for (int index0 = 0; index0 < fieldFilters.size(); index0++) {
			String[] ruleValue = (String[]) fieldFilters.get(index0);

			String columnName = ruleValue[1];
			String columnType = ruleValue[3];
			String isEdited = ruleValue[7];
			String operatorSign = ruleValue[8];
			String editValue = ruleValue[9];
			if (isEdited.toLowerCase().equals("y")) {
				if (editValue.length() > 0) {
					String columnValue = editValue.replace("'", "''");
					// A numeric filter value that Double.valueOf rejects ends the method with an
					// empty result. Accepted values go into the SQL unquoted.
					if (columnType.contains("int") || columnType.contains("num") || columnType.contains("float")) {
						try {
							Double.valueOf(columnValue);
						} catch (NumberFormatException e) {
							return resultRows; // 數值條件只接受數字
						}
						// Operators =, <, ≦, >, ≧ and ≠ map to =, <, <=, >, >= and <>. Operator %
						// becomes a contains match, casting numeric columns to varchar first. Any
						// other operator adds nothing.
						if (operatorSign.equals("="))
							whereClause += ("(" + tableName + "." + columnName + "=" + columnValue + ") and ");
						else if (operatorSign.equals("%"))
							whereClause += ("(cast(" + tableName + "." + columnName + " as varchar) like '%" + columnValue + "%' ) and ");
						else if (operatorSign.equals("<"))
							whereClause += ("(" + tableName + "." + columnName + "<" + columnValue + ") and ");
						else if (operatorSign.equals("≦"))
							whereClause += ("(" + tableName + "." + columnName + "<=" + columnValue + ") and ");
						else if (operatorSign.equals(">"))
							whereClause += ("(" + tableName + "." + columnName + ">" + columnValue + ") and ");
						else if (operatorSign.equals("≧"))
							whereClause += ("(" + tableName + "." + columnName + ">=" + columnValue + ") and ");
						else if (operatorSign.equals("≠"))
							whereClause += ("(" + tableName + "." + columnName + "<>" + columnValue + ") and ");
					} else {
						if (operatorSign.equals("="))
							whereClause += ("(" + tableName + "." + columnName + "='" + columnValue + "') and ");
						else if (operatorSign.equals("%"))
							whereClause += ("(" + tableName + "." + columnName + " like '%" + columnValue + "%' ) and ");
						else if (operatorSign.equals("<"))
							whereClause += ("(" + tableName + "." + columnName + "<'" + columnValue + "') and ");
						else if (operatorSign.equals("≦"))
							whereClause += ("(" + tableName + "." + columnName + "<='" + columnValue + "') and ");
						else if (operatorSign.equals(">"))
							whereClause += ("(" + tableName + "." + columnName + ">'" + columnValue + "') and ");
						else if (operatorSign.equals("≧"))
							whereClause += ("(" + tableName + "." + columnName + ">='" + columnValue + "') and ");
						else if (operatorSign.equals("≠"))
							whereClause += ("(" + tableName + "." + columnName + "<>'" + columnValue + "') and ");
					}
				}
			}
		}

		// Cuts the final "and "; when no condition was built, the method returns empty without
		// querying.
		if (whereClause.length() >= 4)
			whereClause = whereClause.substring(0, whereClause.length() - 4);
		else
			return resultRows;

		Statement statement = null;

		try {
			statement = connect.createStatement();

			// 排序sql指令
			Vector newColumns = indexVisibleColumns(tableColumns); // 填充欄位名稱索引,output
																	// {欄位名稱、型態、扡位數、欄位順序、表格索引}
			String orderSpec = " order by ";
			// Sort columns are the key names without a table prefix, so the first returned row is
			// the lowest key that matches.
			for (int index0 = 0; index0 < newColumns.size(); index0++) {
				String columnName = ((String[]) newColumns.get(index0))[0];
				orderSpec += (columnName + ",");
			}

			if (orderSpec.endsWith(","))
				orderSpec = orderSpec.substring(0, orderSpec.length() - 1);

			ResultSet dataSet = statement
					.executeQuery("select * from " + tableName + " where " + whereClause + orderSpec);
			// Only the first matching row is read, and the result is that row's key values in key
			// order.
			if (dataSet.next()) { // 只取第一筆資料

				// 取出各鍵值欄位資料
				for (int index0 = 0; index0 < newColumns.size(); index0++) {

					String columnType = ((String[]) newColumns.get(index0))[1];
					int iScale = Integer.valueOf(((String[]) newColumns.get(index0))[2]);
					// Slot 3 is the definition index. Because select * returns columns in table
					// order, which matches the definition order read by loadColumnDefinitions,
					// result position = index + 1.
					int resultIndex = Integer.valueOf(((String[]) newColumns.get(index0))[3]);

					String stringTemp;
					if (columnType.contains("float")) {
						Double douTemp = dataSet.getDouble(resultIndex + 1);
						stringTemp = DbUtil.formatAmount(douTemp, iScale);
					} else if (columnType.contains("num")) {
						Double douTemp = dataSet.getDouble(resultIndex + 1);
						stringTemp = DbUtil.formatAmount(douTemp, iScale);
					} else if (columnType.contains("int"))
						stringTemp = String.valueOf(dataSet.getInt(resultIndex + 1));
					else
						stringTemp = dataSet.getString(resultIndex + 1);

					resultRows.addElement(stringTemp);
				}
			}
			dataSet.close();
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}
		return resultRows;
	}

	// 取得指定行欄位資料
	public static Vector readRowValues(Vector columns, Table table, int rowNumber) {

		Vector rowValues = new Vector();

		Vector newColumns = indexVisibleColumns(columns); // 填充欄位名稱索引,output
															// {欄位名稱、型態、扡位數、欄位順序、表格索引}

		for (int index0 = 0; index0 < newColumns.size(); index0++) {
			// A row number outside the table gives an empty string for every key, so the vector
			// always has one value per key column.
			if (rowNumber >= 0 && rowNumber < table.getItemCount()) {
				int columnIndex = Integer.valueOf(((String[]) newColumns.get(index0))[4]);
				rowValues.addElement(table.getItems()[rowNumber].getText(columnIndex));
			} else
				rowValues.addElement("");
		}
		return rowValues;
	}

	// 比較欄位資料是否一致
	public static boolean rowMatchesTable(Vector columns, Vector fieldValues, Table table, int rowIndex) {

		boolean matchesTable = true;

		Vector newColumns = indexVisibleColumns(columns); // 填充欄位名稱索引,output
															// {欄位名稱、型態、扡位數、欄位順序、表格索引}
		if (fieldValues == null || fieldValues.size() != newColumns.size())
			return false;

		// Compares each key column's table text with the value at the same index; any difference
		// returns false.
		for (int index0 = 0; index0 < newColumns.size(); index0++) {
			int columnIndex = Integer.valueOf(((String[]) newColumns.get(index0))[4]);
			if (!table.getItems()[rowIndex].getText(columnIndex).equals(fieldValues.get(index0)))
				return false;
		}
		return matchesTable;
	}

	/**
	 * Returns one {name, type, scale, definition index, table index} entry per key column, where
	 * key columns are those with a key name in slot 7.
	 */
	private static Vector indexVisibleColumns(Vector columns) {

		Vector newColumns = new Vector();

		// index2 tracks table position and moves one extra step after each lookup column. With A
		// (lookup) then key B, A is at 0, its display at 1, and B's table index is 2.
		for (int index0 = 0, index2 = 0; index0 < columns.size(); index0++, index2++) {
			// 主鍵欄位
			String newColumnBackEdit = ((String[]) columns.get(index0))[7];
			if (newColumnBackEdit.length() > 0)
				newColumns.addElement(new String[] { ((String[]) columns.get(index0))[1], // 欄位名稱
						((String[]) columns.get(index0))[3], // 欄位型態
						((String[]) columns.get(index0))[5],// 小數位數
						String.valueOf(index0), // 欄位索引序
						String.valueOf(index2) // 可視欄位索引順序
				});
			String lookUpValue = ((String[]) columns.get(index0))[13];
			if (lookUpValue.length() > 0) {
				index2++;
			}
		}

		return newColumns;
	}

	// 查詢其它表格的特定欄位值
	public static String queryLookupValue(Connection connect, String searchSpec, String indexValue) {

		String columnValue = "";
		// An empty spec returns an empty string; a spec with fewer than three parts also returns
		// empty without querying.
		if (searchSpec.length() == 0)
			return (columnValue);

		Statement statement = null;

		try {
			statement = connect.createStatement();

			// 取出狀態欄位值
			String[] lookupFields = searchSpec.replace(",", "@").split("@");
			// Parts are foreign table, foreign column and reference column. The method returns the
			// reference column of the first row whose foreign column equals the quoted indexValue.
			if (lookupFields.length >= 3) {
				String foreignTable = lookupFields[0];
				String foreignColumn = lookupFields[1];
				String referenceColumn = lookupFields[2];

				ResultSet dataSet = statement.executeQuery("select " + referenceColumn + " from " + foreignTable
						+ " where " + foreignColumn + "='" + String.valueOf(indexValue).replace("'", "''") + "'");
				// No matching row returns null, unlike the empty string for an empty or short
				// spec.
				if (dataSet.next())
					columnValue = dataSet.getString(1);
				else
					columnValue = null;
				dataSet.close();
			}
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception ignoreIt) {
			}
		}

		return (columnValue);
	}

	// 產生參照欄位所在的表格欄位索引清單
	public static String buildIndexList(Vector columns) {

		String indexList = "";

		// Appends the table index of each lookup column's display column, that column's own
		// position plus one. With A (lookup), B and C (lookup), this gives ",1,4", always with a
		// leading comma.
		for (int index0 = 0, index2 = 0; index0 < columns.size(); index0++, index2++) {
			String lookUpValue = ((String[]) columns.get(index0))[13];
			if (lookUpValue.length() > 0) {
				indexList += ("," + (index2 + 1));
				index2++;
			}
		}

		return indexList;
	}

	// 確認是否允許修改已有資料的限制欄位
	public static boolean confirmRestrictedEdit(Shell parentWindow, String tableName, Vector columns, Table table,
			int rowIndex) {

		Vector restrictedFields = new Vector();
		if (tableName.equals("xxxx"))
			restrictedFields.addElement(new int[] { 4 });

		// With no restricted columns for this table, editing is allowed at once.
		if (restrictedFields.size() == 0)
			return true;

		boolean canEdit = true;
		String columnTitle = "", existingValue = "";
		// Only the first entry's column list is checked, and each value in it is a table column
		// position.
		for (int index0 = 0; index0 < ((int[]) restrictedFields.get(0)).length; index0++) {
			int columnIndex = ((int[]) restrictedFields.get(0))[index0];
			if (table.getItems()[rowIndex].getText(columnIndex).trim().length() > 0) {
				columnTitle = table.getColumn(columnIndex).getText();
				existingValue = table.getItems()[rowIndex].getText(columnIndex);

				// 數值欄位為0視為尚無資料
				String columnType = ((String[]) columns.get(columnIndex))[3];
				// An int or numeric cell counts as filled only when it is non-zero, so 0 leaves it
				// editable and 12 locks it. Any non-blank cell of a non-numeric type locks it.
				if (columnType.contains("int") ? Integer.valueOf(existingValue).intValue() != 0
						: columnType.contains("num") ? Double.valueOf(existingValue).doubleValue() != 0.0
						: !columnType.contains("float") || Double.valueOf(existingValue).doubleValue() != 0.0)
					canEdit = false;

				if (!canEdit)
					break;
			}
		}

		if (!canEdit) {
			MessageBox messageBox = new MessageBox(parentWindow, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			messageBox.setText("");
			messageBox.setMessage("限制編輯欄位\n\n欄位名稱 : " + columnTitle + "\n\n已有資料 : " + existingValue
					+ "\n\n是否確認要修改?");
			// Editing a locked column needs a Yes and then a login. The login dialog runs on its
			// own thread, and editing is allowed if DatabaseManager.config then reports an
			// authorized user.
			if (messageBox.open() == SWT.YES) {
				Thread inputThread = new Thread(new LoginDialog(parentWindow, true));
				inputThread.start();

				if (DatabaseManager.config.getAuthorizedUser().length() > 0)
					canEdit = true;
			}
		}
		return canEdit;
	}

	// 讀取表格欄位定義並解析欄位設定字串
	public static Vector loadColumnDefinitions(Connection connect, String tableName, String[] columnSettings) {

		Vector columns = new Vector();

		try {
			// 取得主鍵欄位
			DatabaseMetaData metaData = connect.getMetaData();
			// Key names are wrapped in @ markers, so keys id and seq give "@@id@@seq@". Testing
			// for "@seq@" then matches only the whole name, not part of one.
			ResultSet primaryKeys = metaData.getPrimaryKeys(null, null, tableName);
			String primaryKeyList = "@";
			while (primaryKeys.next()) {
				String keyName = primaryKeys.getString("COLUMN_NAME");
				primaryKeyList += "@" + keyName + "@";
			}
			primaryKeys.close();

			// The one-row query is used only for its metadata: the column count, names, types,
			// precision and scale.
			String querySql = "SELECT * FROM " + tableName + " limit 1";
			ResultSet resultSet = connect.createStatement().executeQuery(querySql);
			ResultSetMetaData resultMetaData = resultSet.getMetaData();
			int columnCount = resultMetaData.getColumnCount();
			resultSet.close();

			for (int index0 = 0; index0 < columnCount; index0++) {
				String columnName = resultMetaData.getColumnName(index0 + 1);

				String displayName = "";
				String hashSetting = "";
				String pipeSetting = "";
				String caretSetting = "";
				String lookupSetting = "";
				String dollarSetting = "";
				String bangSetting = "";

				// columnSettings must have an entry for every table column, in result-set order; a
				// short array throws, and the columns parsed so far are returned.
				String setting = columnSettings[index0];
				String[] settingParts;
				// Each marker is replaced with @ and the setting split, taking the text after the
				// first marker. For the setting Name%*t,c,r*, the * rule gives lookup t,c,r and
				// the % rule takes the text before the first %, Name. Any @ already in the setting
				// also splits it.
				if (setting.contains("|") && (settingParts = setting.replace("|", "@").split("@")).length >= 2)
					pipeSetting = settingParts[1];
				if (setting.contains("^") && (settingParts = setting.replace("^", "@").split("@")).length >= 2)
					caretSetting = settingParts[1];
				if (setting.contains("#") && (settingParts = setting.replace("#", "@").split("@")).length >= 2)
					hashSetting = settingParts[1];
				if (setting.contains("%") && (settingParts = setting.replace("%", "@").split("@")).length > 0)
					displayName = settingParts[0];
				if (setting.contains("*") && (settingParts = setting.replace("*", "@").split("@")).length >= 2)
					lookupSetting = settingParts[1];
				if (setting.contains("$") && (settingParts = setting.replace("$", "@").split("@")).length >= 2)
					dollarSetting = settingParts[1];
				if (setting.contains("!") && (settingParts = setting.replace("!", "@").split("@")).length >= 2)
					bangSetting = settingParts[1];

				String columnTypeName = resultMetaData.getColumnTypeName(index0 + 1);
				int precision = resultMetaData.getPrecision(index0 + 1);
				int scale = resultMetaData.getScale(index0 + 1);
				// Any type name containing char is stored as varchar; the other type names are
				// kept as the driver reports them.
				String columnType = columnTypeName.indexOf("char") >= 0 ? "varchar" : columnTypeName;

				// 輸入格式
				String inputFormat = "";
				// The first format code found wins, in the listed order, so a setting with both
				// (i) and (d) gets i. The checks are case-sensitive, so (d) and (D) are different
				// codes.
				if (setting.contains("(u)"))
					inputFormat = "u";
				else if (setting.contains("(l)"))
					inputFormat = "l";
				else if (setting.contains("(i)"))
					inputFormat = "i";
				else if (setting.contains("(d)"))
					inputFormat = "d";
				else if (setting.contains("(I)"))
					inputFormat = "I";
				else if (setting.contains("(D)"))
					inputFormat = "D";
				else if (setting.contains("(s)"))
					inputFormat = "s";
				else if (setting.contains("(t)"))
					inputFormat = "t";
				else if (setting.contains("(T)"))
					inputFormat = "T";
				else if (setting.contains("(c)"))
					inputFormat = "c";

				String requiredFlag = "";
				String showInTable = "";
				String flagM = "";
				String flagP = "";
				if (setting.contains("(r)"))
					showInTable = "y";
				if (setting.contains("(x)"))
					requiredFlag = "x";
				if (setting.contains("(m)"))
					flagM = "y";
				if (setting.contains("(p)"))
					flagP = "y";

				// float 欄位的小數位數由設定字串指定
				if (columnType.contains("float")) {
					// Float scale comes from the setting, not the metadata, and defaults to 0;
					// (d1) through (d7) set 1 to 7.
					scale = 0;
					if (setting.contains("(d1)"))
						scale = 1;
					else if (setting.contains("(d2)"))
						scale = 2;
					else if (setting.contains("(d3)"))
						scale = 3;
					else if (setting.contains("(d4)"))
						scale = 4;
					else if (setting.contains("(d5)"))
						scale = 5;
					else if (setting.contains("(d6)"))
						scale = 6;
					else if (setting.contains("(d7)"))
						scale = 7;

					if (scale == 0) {
						if (inputFormat.equals("d"))
							inputFormat = "i";
						else if (inputFormat.equals("D"))
							inputFormat = "I";
					}
					if (scale > 0) {
						if (inputFormat.equals("i"))
							inputFormat = "d";
						else if (inputFormat.equals("I"))
							inputFormat = "D";
					}
				}

				// Slot layout read across the class: 1 name, 2 display name, 3 type, 4 precision,
				// 5 scale, 6 input format, 7 key name or empty, 8 show flag, 9 required flag, 13
				// lookup setting, and the other slots the remaining parsed markers and flags.
				String[] columnDefinition = new String[17];
				columnDefinition[0] = hashSetting;
				columnDefinition[1] = columnName;
				columnDefinition[2] = displayName;
				columnDefinition[3] = columnType;
				columnDefinition[4] = String.valueOf(precision);
				columnDefinition[5] = scale == 0 ? "0" : String.valueOf(scale);
				columnDefinition[6] = inputFormat;
				columnDefinition[7] = primaryKeyList.contains("@" + columnName + "@") ? columnName : "";
				columnDefinition[8] = showInTable;
				columnDefinition[9] = requiredFlag;
				columnDefinition[10] = flagM;
				columnDefinition[11] = pipeSetting;
				columnDefinition[12] = caretSetting;
				columnDefinition[13] = lookupSetting;
				columnDefinition[14] = dollarSetting;
				columnDefinition[15] = flagP;
				columnDefinition[16] = bangSetting;
				columns.addElement(columnDefinition);
			}
			return columns;
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "."
					+ Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + tableName + " " + e);
		}
		return columns;
	}

	// 驗證輸入欄位名稱的資料格式
	public static boolean validateInputValue(Shell parentWindow, String columnName, String inputValue,
			boolean isIdColumn, boolean isInsert) {

		// Empty input is rejected on insert and accepted on update, before any type check.
		if (inputValue.length() == 0)
			return (isInsert ? false : true); // 新增不允許鍵值為空白

		MessageBox messageBox;
		boolean isValid = true;

		// The check is chosen by column name. Columns not listed here are accepted, and each
		// failed check shows its own error box before returning false.
		if (columnName.equals("uid")) { // 統一編號
			if (!DbUtil.isValidUniformNumber(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("統一編號 " + inputValue + " 檢核碼錯誤!!\n");
				messageBox.open();
				isValid = false;
			}

		} else if (columnName.equals("tran_time") || columnName.equals("void_time")) {
			if (!DbUtil.isValidDateTime(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期時間 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("month")) {
			if (!DbUtil.isValidYearMonth(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("月份 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("帳款月份 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("date")) {
			if (!DbUtil.isValidDate(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("date_tw")) {
			if (!DbUtil.isValidDate(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("time_short")) {
			// Short times are checked with :00 appended, so 09:30 is validated as 09:30:00.
			if (!DbUtil.isValidTime(inputValue + ":00")) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("時間 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("time")) {
			if (!DbUtil.isValidTime(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("時間 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("station_id")) {
			if (!DbUtil.isKnownStation(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("公司代碼 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("發票號碼 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		} else if (columnName.equals("dot")) {
			if (!DbUtil.isValidWeekCode(inputValue)) {
				messageBox = new MessageBox(parentWindow, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("生產週期 " + inputValue + " 檢查錯誤!!\n");
				messageBox.open();
				isValid = false;
			}
		}
		return isValid;
	}

	// 取得指定索引欄位小位數, input 表格索引
	public static int getScaleAt(Vector columns, int tableIndex) {

		int newColumnNumber = 0;
		for (int index0 = 0; index0 < tableIndex; index0++) {
			String lookUpValue = ((String[]) columns.get(index0))[13];
			if (lookUpValue.length() > 0)
				newColumnNumber++;
		}
		// Subtracts the lookup columns among the first tableIndex definitions to turn a table
		// position into a definition index. With A (lookup) then B, table index 2 maps to B, and
		// index 1, A's display column, maps to A.
		int iColumnTableNumber = tableIndex - newColumnNumber;
		if (iColumnTableNumber < 0)
			return 0;
		else
			return Integer.valueOf(((String[]) columns.get(iColumnTableNumber))[5]);
	}

	// 重算運算欄位
	public static void recalcFormulaFields(String tableName, Vector columns, Text[] fieldTexts) {

		// A null field array does nothing; otherwise each formula reads and writes the given text
		// fields.
		if (fieldTexts == null)
			return;

		// 公式設計
		Vector formulas = new Vector();

		if (tableName.equals("xxxxxxxxxx"))
			formulas.addElement(new String[] { "5", "3", "*", "4" });

		Vector vatFormulas = formulas;

		String constantSign = "d_xxxxxxx";
		int[] vatFields = { -1, -1 };
		if(tableName.equals(constantSign))
			vatFields = new int[]{-2,-3};	
		
		// 依設定逐一執行
		for (int index0 = 0; index0 < vatFormulas.size(); index0++) {
			String[] ruleSettings = (String[]) vatFormulas.get(index0);
			// Each formula is {target, operand 1, operator, operand 2}, with fields given as
			// text-field indexes. The entry 5,3,*,4 sets field 5 to field 3 times field 4.
			int iChangeField = Integer.valueOf(ruleSettings[0]);

			int iOperandField1 = Integer.valueOf(ruleSettings[1]);
			String StringService = ruleSettings[2];
			int iOperandField2 = Integer.valueOf(ruleSettings[3]);

			// 取得指定索引欄位小位數
			int columnDecimal = getScaleAt(columns, iChangeField);
			// Scales are looked up through getScaleAt, which treats these text-field indexes as
			// table positions.
			int columnDecimal1 = getScaleAt(columns, iOperandField1);
			int columnDecimal2 = getScaleAt(columns, iOperandField2);

			// 操作元1為0且操作元2大於0時, 將操作元2設為操作元1的值
			if(vatFields[0] >= 0 && vatFields[1] >= 0) {
				double dbOperandField1 = 0.00, dbOperandField2 = 0.00;
				String stringVat = fieldTexts[vatFields[0]].getText();
				String stringAmount = fieldTexts[vatFields[1]].getText();
				if (stringVat.length() > 0){
					dbOperandField1 = Double.valueOf(stringVat);
					dbOperandField1 = DbUtil.roundTo(dbOperandField1, columnDecimal1);
				}
				if (stringAmount.length() > 0){ 
					dbOperandField2 = Double.valueOf(stringAmount);
					dbOperandField2 = DbUtil.roundTo(dbOperandField2, columnDecimal2);
				}		
	
				if(dbOperandField1 == 0 && dbOperandField2>0)
					fieldTexts[vatFields[1]].setText(String.valueOf(dbOperandField1));
				

			}
			
			// 重算輸出數值
			double dbRevisedValue = 0.00, dbOperandField1 = 0.00, dbOperandField2 = 0.00;
			// Empty operand text counts as 0, and non-numeric text throws out of the method. Each
			// operand is rounded to its own column's scale and then combined at the target's scale
			// with +, -, * or /; an unknown operator gives 0. The result is formatted to the
			// target's scale, so 3 times 4 gives 12 at that scale.
			String stringOperandField1 = fieldTexts[iOperandField1].getText();
			String stringOperandField2 = fieldTexts[iOperandField2].getText();

			// 修尾數
			if (stringOperandField1.length() > 0) {
				dbOperandField1 = Double.valueOf(stringOperandField1);
				dbOperandField1 = DbUtil.roundTo(dbOperandField1, columnDecimal1);
			}
			if (stringOperandField2.length() > 0) {
				dbOperandField2 = Double.valueOf(stringOperandField2);
				dbOperandField2 = DbUtil.roundTo(dbOperandField2, columnDecimal2);
			}
			
			// 運算字串
			if (StringService.equals("+"))
				dbRevisedValue = DbUtil.addPrecise(dbOperandField1, dbOperandField2, columnDecimal);
			else if (StringService.equals("-"))
				dbRevisedValue = DbUtil.subtractPrecise(dbOperandField1, dbOperandField2, columnDecimal);
			else if (StringService.equals("*"))
				dbRevisedValue = DbUtil.multiplyPrecise(dbOperandField1, dbOperandField2, columnDecimal);
			else if (StringService.equals("/"))
				dbRevisedValue = DbUtil.dividePrecise(dbOperandField1, dbOperandField2, columnDecimal);

			// 修尾數值
			fieldTexts[iChangeField].setText(
					"" + DbUtil.formatAmount(Double.valueOf(dbRevisedValue), columnDecimal));
		}

	}
}
