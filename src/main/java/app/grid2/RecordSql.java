/*
 * Builds and runs SQL for a grid-based record editor, driven by column-definition rows: String
 * arrays that loadColumnDefinitions fills from table metadata and per-column spec strings (slot 1
 * column name, 3 type, 5 scale, 7 primary-key name, 13 join spec). Read methods turn definitions
 * into SELECT lists with a LEFT JOIN per join-spec column and format each value by type. Write
 * methods bind grid text to prepared DELETE, UPDATE and INSERT statements, turning empty numbers
 * into 0 and rounding to the scale. visibleColumns picks the key columns and maps them to grid
 * positions, and most row-identifying code goes through it.
 */
package app.grid2;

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
import app.order.RecordDao;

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
 * 記錄 SQL 工具類
 * 
 * 主要功能：
 * - 資料查詢: queryWithProgress(), fetchRows(), fetchByKeys()
 * - 資料更新: updateEditedRows(), insertRecord()
 * - 資料刪除: deleteSelectedRow(), voidSelectedRows()
 * - 資料驗證: validateField(), checkRequiredFields()
 * 
 */
public final class RecordSql {
	/**
	 * Result holder returned by queryWithProgress. That method replaces it with a new empty Vector
	 * on each call, so a reference taken earlier does not see a later query. It is static,
	 * package-visible and not synchronized.
	 */
	static Vector results = null;
	/**
	 * Produces {label, type} pairs for the grid header, one per column whose index is in the array
	 * RecordDao.getColumnIndexes gives for keysIndex, kept in definition order. A column whose
	 * join spec has at least four parts gets a second pair {"|" + fourth part + "|", "c"} right
	 * after it. This matches the extra joined value fetchRows places in each row. Example: indexes
	 * {0,2} and column 2 spec "t,k,v,Name" give pairs for column 0, then column 2, then
	 * {"|Name|","c"}.
	 */
	public static Vector buildReportHeader(String keysIndex, Vector columnsOfTable) {
		Vector header = new Vector();
		int[] keysIndexArr = RecordDao.getColumnIndexes(keysIndex);
		String fieldName = "", fieldValue = "", xfieldName = "";
		for (int i = 0; i < columnsOfTable.size(); i++) {
			boolean matched = false;
			// Linear scan of the index array; a duplicate index does not duplicate the column,
			// because matched is only a flag.
			for (int key : keysIndexArr) {
				if (i == key) {
					matched = true;
					break;
				}
			}
			if (matched) {
				// Slot 2 is the display name; the replace shortens one specific label text before
				// it becomes a header.
				fieldName = ((String[]) columnsOfTable.get(i))[2].replace("作廢時間", "作廢");
				fieldValue = ((String[]) columnsOfTable.get(i))[3];
				xfieldName = ((String[]) columnsOfTable.get(i))[13];
				header.addElement(new String[] { fieldName, fieldValue });
				if (xfieldName.length() > 0) {
					// Commas and @ both work as separators in a join spec, whose parts are join
					// table, key column, value column and header label.
					String[] xfieldNameArr = xfieldName.replace(",", "@").split("@");
					if (xfieldNameArr.length >= 4) {
						header.addElement(new String[] { "|" + xfieldNameArr[3] + "|", "c" });
					}
				}

			}

		}
		return header;
	}

	/**
	 * Produces {display name plus marker, type} pairs for the detail grid, from the column named
	 * seq to the end of the definitions. A seq column is required: otherwise indexOfColumn returns
	 * -1 and get(-1) throws. The marker shows which of slots 0, 11 and 12 is set. They are checked
	 * in that order, so only the first non-empty one counts. A join-spec column adds a "|label※|"
	 * pair with type "c" after it.
	 */
	public static Vector buildMarkedRows(Vector columnsOfTable) {
		int startIndex = RecordSql.indexOfColumn(columnsOfTable, "seq");
		Vector markedRows = new Vector();
		for (int i = startIndex; i < columnsOfTable.size(); i++) {
			String fieldName = ((String[]) columnsOfTable.get(i))[0];
			String fieldDesc = ((String[]) columnsOfTable.get(i))[2];
			String fieldValue = ((String[]) columnsOfTable.get(i))[3];
			String rawCode = ((String[]) columnsOfTable.get(i))[11];
			String materialCode = ((String[]) columnsOfTable.get(i))[12];
			String xfieldName = ((String[]) columnsOfTable.get(i))[13];
			if (fieldName.length() > 0) {// 原現欄位
				fieldDesc += "⊙";
			} else if (rawCode.length() > 0) {
				fieldDesc += "∥";
			} else if (materialCode.length() > 0) {
				fieldDesc += "⊕";
			}
			markedRows.addElement(new String[] { fieldDesc, fieldValue });
			// Same join-spec rule as buildReportHeader: a spec with fewer than four parts adds no
			// extra pair.
			if (xfieldName.length() > 0) {
				String[] xfieldNameArr = xfieldName.replace(",", "@").split("@");
				if (xfieldNameArr.length >= 4) {
					markedRows.addElement(new String[] { "|" + xfieldNameArr[3] + "※|", "c" });
				}
			}
		}
		return markedRows;
	}

	/**
	 * Shows a borderless 500x60 progress shell centred on the first monitor and starts QueryWorker
	 * with the query arguments and the bar. It then runs the SWT event loop until the shell is
	 * disposed, so the caller blocks while the UI keeps repainting. Returns the static results
	 * field. Any exception is swallowed, and whatever results holds at that point is returned.
	 */
	public static Vector queryWithProgress(Connection conn, String keysIndex, Vector columnsOfTable, String condition) {
		// Reset before the worker starts, so rows from an earlier call are never returned.
		results = new Vector();
		try {
			Display mydisplay = Display.getDefault();
			final Shell mysaveParent = new Shell(SWT.BORDER);
			final Monitor[] primary = mydisplay.getMonitors();
			mysaveParent.setSize(500, 60);
			// Centring: x = monitor x + max(0, (width - 500) / 2), which is 710 on a
			// 1920-pixel-wide monitor at x 0. The max keeps the shell on screen when the monitor
			// is narrower than the shell.
			mysaveParent.setBounds(primary[0].getBounds().x + Math.max(0, (primary[0].getBounds().width - 500) / 2),
					primary[0].getBounds().y + Math.max(0, (primary[0].getBounds().height - 60) / 2), 500, 60);
			mysaveParent.setBackground(new Color(mydisplay, new RGB(64, 128, 128)));
			mysaveParent.addPaintListener(new SaveTask(mysaveParent, mydisplay));
			ProgressBar bar = new ProgressBar(mysaveParent, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new BarPaintListener(bar, mydisplay));
			// Started before the shell opens, so the worker may already be running when the event
			// loop below begins.
			Thread mythread = new QueryWorker(mydisplay, bar, mysaveParent, conn, keysIndex, columnsOfTable, condition);
			mythread.start();
			mysaveParent.setActive();
			mysaveParent.open();
			// Dispatches pending events and sleeps when there are none; only disposal of the shell
			// ends the wait.
			while (!mysaveParent.isDisposed()) {
				if (!mydisplay.readAndDispatch()) {
					mydisplay.sleep();// 放线程执行
				}
			}
		} catch (Exception e) {
		}
		return results;
	}

	/**
	 * Loads every row of keysIndex that matches condition, ordered by the key columns, as one
	 * String[] per row. A row holds the selected columns (those whose index is in
	 * RecordDao.getColumnIndexes(keysIndex)) in definition order, each followed by its joined
	 * lookup value when it has a join spec. Moves the progress bar as rows arrive. On any
	 * exception the error is printed with the method name, and the rows read so far are returned.
	 */
	public static Vector fetchRows(Connection conn, String keysIndex, Vector columnsOfTable, String condition, ProgressBar bar) {
		/* 抓取資料並更新進度列 */
		Vector rows = new Vector();
		Vector keyColumns = RecordSql.visibleColumns(columnsOfTable);
		int[] keysIndexArr = RecordDao.getColumnIndexes(keysIndex);
		Statement statement = null;
		int i = 0;
		try {
			statement = conn.createStatement();
			// An empty condition gives no where clause; otherwise condition is inserted verbatim
			// after where.
			String whereClause = condition.length() == 0 ? " " : " where " + condition;

			// Count rows produced by the current query for progress display.
			int nRow = 0;
			// A separate count query with the same where clause gives the denominator for the
			// progress percentage.
			ResultSet result = statement.executeQuery("SELECT count(*) FROM " + keysIndex + whereClause);
			if (result.next()) {
				nRow = result.getInt(1);
			}
			result.close();
			result = null;
			int nCntRow = 0;
			String orderby = " order by ";
			// Key columns come from visibleColumns (definitions with slot 7 set); the trailing
			// comma is trimmed afterwards.
			for (i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				orderby += keysIndex + "." + keyName + ",";
			}
			if (orderby.endsWith(",")) {
				orderby = orderby.substring(0, orderby.length() - 1);
			}
			// 重組查询字串
			String queryFields = "";
			String queryJoins = "";
			// The select list and the read loop below must visit columns in the same order with
			// the same visibility test, because values are read back by position.
			for (i = 0; i < columnsOfTable.size(); i++) {
				boolean visibleFlag = false;
				for (int y = 0; y < keysIndexArr.length; y++) {
					if (i == keysIndexArr[y]) {
						visibleFlag = true;
						break;
					}
				}
				if (visibleFlag) {
					String fieldName = ((String[]) columnsOfTable.get(i))[1];
					String xfieldName = ((String[]) columnsOfTable.get(i))[13];
					String[] xfieldNameArr = xfieldName.replace(",", "@").split("@");
					queryFields += keysIndex + "." + fieldName + ",";
					// The joined value column is selected right after its source column, and the
					// LEFT JOIN keeps rows that have no match in the join table.
					if (xfieldNameArr.length >= 4) {
						String joinTable = xfieldNameArr[0];
						String joinTableKey = xfieldNameArr[1];
						String joinTableVal = xfieldNameArr[2];
						queryJoins += SqlUtil.buildSingleLeftJoin(keysIndex, fieldName, joinTable, joinTableKey) + " ";
						queryFields += joinTable + "." + joinTableVal + ",";
					}
				}
			}
			// Drops the trailing comma. With no selected columns this substring throws, and the
			// load ends in the catch.
			queryFields = queryFields.substring(0, queryFields.length() - 1);
			result = statement.executeQuery("select " + queryFields + " from " + keysIndex + queryJoins + " " + whereClause + orderby);
			while (result.next()) {
				// Progress is an integer percent: row 37 of 200 gives 37*100/200 = 18. A zero
				// count leaves the bar alone, which avoids division by zero.
				if (nRow > 0) {
					nCntRow++;
					bar.setSelection(nCntRow * 100 / nRow);
				}
				Vector row = new Vector();
				// vCol is the 1-based result column. It advances once per selected column and once
				// more for each joined value.
				int vCol = 1;
				for (i = 0; i < columnsOfTable.size(); i++) {
					boolean visibleFlag = false;
					for (int y = 0; y < keysIndexArr.length; y++) {
						if (i == keysIndexArr[y]) {
							visibleFlag = true;
						}
					}
					if (visibleFlag) {
						String fieldType = ((String[]) columnsOfTable.get(i))[3];
						String xfieldName = ((String[]) columnsOfTable.get(i))[13];
						// Slot 5 is the scale that formatAmount applies to float and num types.
						int nType = Integer.valueOf(((String[]) columnsOfTable.get(i))[5]);
						String fieldValue = "";
						// 判斷資料型別
						if (fieldType.contains("float")) {
							fieldValue = DbUtil.formatAmount(result.getDouble(vCol), nType);
						} else if (fieldType.contains("num")) {
							fieldValue = DbUtil.formatAmount(result.getDouble(vCol), nType);
						} else if (fieldType.contains("int")) {
							fieldValue = result.getInt(vCol) + "";
						} else if (((String[]) columnsOfTable.get(i))[1].equals("void_time")) {
							fieldValue = result.getString(vCol).length() > 0 ? "是" : "";
						} else {
							fieldValue = result.getString(vCol);
						}
						row.addElement(fieldValue);
						vCol++;
						// The extra read happens whenever slot 13 is non-empty. Any non-empty join
						// spec must therefore have at least four parts to line up with the extra
						// select column.
						if (xfieldName.length() > 0) {
							String joinValue = result.getString(vCol);
							vCol++;
							row.addElement(joinValue);
						}
					}
				}
				// Converted to String[] so each row has a fixed width that callers index by grid
				// position.
				String[] ss = new String[row.size()];
				for (int n = 0; n < row.size(); n++) {
					ss[n] = (String) row.get(n);
				}
				rows.addElement(ss);
			}
			result.close();
			result = null;
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}

		return rows;
	}

	/* 依現欄位鍵值抓取資料 */
	public static Vector fetchByKeys(Connection conn, String keysIndex, Vector columnsOfTable, Vector prevRow) {
		// Builds a vertical form with one row per column definition: {marker, display name, value,
		// joined value, ""}, where the marker is set when slot 9 is "x". With an empty prevRow the
		// form is returned blank. Otherwise prevRow holds the key values in visibleColumns order,
		// and the first matching record fills slots 2 and 3. Unlike fetchRows, every column is
		// selected, not a subset.
		Vector rows = new Vector();
		Vector keyColumns = RecordSql.visibleColumns(columnsOfTable);
		Statement statement = null;
		int i = 0;
		try {
			statement = conn.createStatement();
			for (i = 0; i < columnsOfTable.size(); i++) {
				String visibleFlag = ((String[]) columnsOfTable.get(i))[9];
				rows.addElement(new String[] { visibleFlag.equals("x") ? "※" : "", ((String[]) columnsOfTable.get(i))[2], "", "", "" });
			}
			if (prevRow.size() > 0) {
				String condition = " where ";
				for (i = 0; i < keyColumns.size(); i++) {
					String fieldName = ((String[]) keyColumns.get(i))[0];
					String fieldType = ((String[]) keyColumns.get(i))[1];
					String fieldValue = (String) prevRow.get(i);
					// Numeric keys are written unquoted, with empty text as 0; other keys are
					// single-quoted. Example: keys id (int) and code (text) with values "" and
					// "A1" give where t.id=0 and t.code='A1'.
					if (fieldType.contains("float") || fieldType.contains("num") || fieldType.contains("int")) {
						fieldValue = fieldValue.length() == 0 ? "0" : fieldValue;
						condition += keysIndex + "." + fieldName + "=" + fieldValue + " and ";
					} else {
						condition += keysIndex + "." + fieldName + "='" + fieldValue + "' and ";
					}
				}
				// Cuts the last four characters, the "and " of the final " and ", leaving a
				// trailing space before the query.
				condition = condition.substring(0, condition.length() - 4);
				String queryFields = "";
				String queryJoins = "";
				for (i = 0; i < columnsOfTable.size(); i++) {
					String fieldName = ((String[]) columnsOfTable.get(i))[1];
					String xfieldName = ((String[]) columnsOfTable.get(i))[13];
					String[] xfieldNameArr = xfieldName.replace(",", "@").split("@");
					queryFields += keysIndex + "." + fieldName + ",";
					if (xfieldNameArr.length >= 4) {
						String joinTable = xfieldNameArr[0];
						String joinTableKey = xfieldNameArr[1];
						String joinTableVal = xfieldNameArr[2];
						queryJoins += SqlUtil.buildSingleLeftJoin(keysIndex, fieldName, joinTable, joinTableKey) + " ";
						queryFields += joinTable + "." + joinTableVal + ",";
					}
				}
				queryFields = queryFields.substring(0, queryFields.length() - 1);
				ResultSet result = statement.executeQuery("select " + queryFields + " from " + keysIndex + queryJoins + " " + condition);
				// Only the first matching record is used; with no match the form keeps its empty
				// values.
				if (result.next()) {
					int vCol = 1;
					for (i = 0; i < columnsOfTable.size(); i++) {
						String fieldValue = ((String[]) rows.get(i))[2];
						String fieldName = ((String[]) rows.get(i))[1];
						String fieldType = ((String[]) columnsOfTable.get(i))[3];
						int nType = Integer.valueOf(((String[]) columnsOfTable.get(i))[5]);
						String xfieldName = ((String[]) columnsOfTable.get(i))[13];
						// 判斷資料型別
						if (fieldType.contains("float")) {
							((String[]) rows.get(i))[2] = DbUtil.formatAmount(result.getDouble(vCol), nType);
						} else if (fieldType.contains("num")) {
							((String[]) rows.get(i))[2] = DbUtil.formatAmount(result.getDouble(vCol), nType);
						} else if (fieldType.contains("int")) {
							((String[]) rows.get(i))[2] = result.getInt(vCol) + "";
						} else {
							fieldValue = result.getString(vCol);
							((String[]) rows.get(i))[2] = fieldValue;
						}
						vCol++;
						// Same column-position rule as fetchRows: the joined value follows its
						// column and goes into slot 3 of that column's form row.
						if (xfieldName.length() > 0) {
							fieldName = result.getString(vCol);
							vCol++;
							((String[]) rows.get(i))[3] = fieldName;
						}
					}
				}
				result.close();
				result = null;
			}
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}
		return rows;
	}

	/* 依鍵值抓取序號明細資料，並補上之後十個空白序號 */
	public static Vector fetchSequenced(Connection conn, String keysIndex, Vector columnsOfTable, Vector prevTitle, Vector prevRow) {
		// Loads the detail rows of one header record ordered by seq, then appends ten blank rows
		// numbered after the highest seq read. Key columns come from the header definitions
		// prevTitle and their values from prevRow. The selected columns run from seq to the end of
		// columnsOfTable, each joined value right after its column.
		Vector rows = new Vector();
		Vector keyColumns = RecordSql.visibleColumns(prevTitle);
		Statement statement = null;
		int i = 0;
		try {
			statement = conn.createStatement();
			// A seq column is required; -1 would start the loops below at an invalid index.
			int nSeq = RecordSql.indexOfColumn(columnsOfTable, "seq");
			String condition = " where ";
			for (i = 0; i < keyColumns.size(); i++) {
				String fieldName = ((String[]) keyColumns.get(i))[0];
				String fieldType = ((String[]) keyColumns.get(i))[1];
				String fieldValue = (String) prevRow.get(i);
				if (fieldType.contains("float") || fieldType.contains("num") || fieldType.contains("int")) {
					fieldValue = fieldValue.length() == 0 ? "0" : fieldValue;
					condition += keysIndex + "." + fieldName + "=" + fieldValue + " and ";
				} else {
					condition += keysIndex + "." + fieldName + "='" + fieldValue + "' and ";
				}
			}
			condition = condition.substring(0, condition.length() - 4);
			String orderby = " order by seq ";
			// 重組查询字串
			String queryFields = "";
			String queryJoins = "";
			// Counts select-list entries, joined values included, so the blank rows have the same
			// width as loaded ones.
			int nCntCol = 0;
			for (i = nSeq; i < columnsOfTable.size(); i++) {
				String fieldName = ((String[]) columnsOfTable.get(i))[1];
				String xfieldName = ((String[]) columnsOfTable.get(i))[13];
				String[] xfieldNameArr = xfieldName.replace(",", "@").split("@");
				queryFields += keysIndex + "." + fieldName + ",";
				nCntCol++;
				if (xfieldNameArr.length >= 4) {
					String joinTable = xfieldNameArr[0];
					String joinTableKey = xfieldNameArr[1];
					String joinTableVal = xfieldNameArr[2];
					queryJoins += SqlUtil.buildSingleLeftJoin(keysIndex, fieldName, joinTable, joinTableKey) + " ";
					queryFields += joinTable + "." + joinTableVal + ",";
					nCntCol++;
				}
			}
			queryFields = queryFields.substring(0, queryFields.length() - 1);
			// condition already starts with " where ", and orderby sorts by seq, which the
			// numbering below relies on.
			ResultSet result = statement.executeQuery("select " + queryFields + " from " + keysIndex + queryJoins + condition + orderby);
			int nOldSeq = 0, nNewSeq = 0;
			while (result.next()) {
				Vector row = new Vector();
				int vCol = 1;
				for (i = nSeq; i < columnsOfTable.size(); i++) {
					String fieldType = ((String[]) columnsOfTable.get(i))[3];
					int nType = Integer.valueOf(((String[]) columnsOfTable.get(i))[5]);
					String fieldValue;
					String xfieldName = ((String[]) columnsOfTable.get(i))[13];
					// 判斷資料型別
					if (fieldType.contains("float")) {
						fieldValue = DbUtil.formatAmount(result.getDouble(vCol), nType);
					} else if (fieldType.contains("num")) {
						fieldValue = DbUtil.formatAmount(result.getDouble(vCol), nType);
					} else if (fieldType.contains("int")) {
						fieldValue = result.getInt(vCol) + "";
					} else {
						fieldValue = result.getString(vCol);
					}
					row.addElement(fieldValue);
					vCol++;
					if (xfieldName.length() > 0) {
						fieldValue = result.getString(vCol);
						vCol++;
						row.addElement(fieldValue);
					}
				}
				String[] ss = new String[row.size()];
				for (int n = 0; n < row.size(); n++) {
					ss[n] = (String) row.get(n);
				}
				rows.addElement(ss);
				// Slot 0 is seq, so after the loop this holds the seq of the last row, which is
				// the highest. seq must read as an integer string, or Integer.valueOf throws into
				// the catch.
				nOldSeq = Integer.valueOf((String) row.get(0));

			}
			result.close();
			result = null;
			// Appends seq nOldSeq+1 to nOldSeq+10 unless a row with that seq text already exists.
			// Example: loaded seq 1, 2 and 5 give blank rows 6 to 15, and no rows at all give 1 to
			// 10. Each blank row has nCntCol entries, and only the first (seq) is non-empty.
			nNewSeq = nOldSeq;
			for (i = nNewSeq + 1; i <= nOldSeq + 10; i++) {
				boolean noSeq = true;
				int nseq = i;
				for (int n = 0; n < rows.size(); n++) {
					if (((String[]) rows.get(n))[0].equals(String.valueOf(nseq))) {
						noSeq = false;
						break;
					}
				}
				if (noSeq) {
					String[] ss = new String[nCntCol];
					for (int n = 0; n < ss.length; n++) {
						ss[n] = n == 0 ? String.valueOf(nseq) : "";
					}
					rows.addElement(ss);
				}
			}
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}

		return rows;
	}

	/* 刪除指定列的資料 */
	public static boolean deleteSelectedRow(Shell parent, Connection conn, String keysIndex, Vector columnsOfTable, Table gridTable, String keysIndexBack, int nRow) {
		// Deletes the record shown in grid row nRow from keysIndex, and the same keys from
		// keysIndexBack. This happens only after the login dialog thread starts, a non-empty
		// authorized user is found and the user confirms. Key values are read from the grid
		// positions visibleColumns assigns. Returns true only when both batches run. On success a
		// log line is written and no message is shown; on failure an error box appears.
		boolean result = false;
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		Vector data = new Vector();
		String data_ = "";
		String[] trueFields = new String[liveFields.size()];
		// data_ ends as the text of grid column 0 of row nRow, used only in the confirmation
		// message; it is the same on every iteration.
		for (int j = 0; j < liveFields.size(); j++) {
			int nCol = Integer.valueOf(((String[]) liveFields.get(j))[4]);
			trueFields[j] = gridTable.getItems()[nRow].getText(nCol);
			data_ = gridTable.getItems()[nRow].getText(0);
		}
		data.addElement(trueFields);
		if (data.size() > 0) {
			Thread threadLoc = new Thread(new LoginDialog(parent, true));
			threadLoc.start();
			// Shared configuration is read right after the dialog thread starts. An empty user
			// means nothing is deleted and false is returned.
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setText("");
				messageBox.setMessage("是否刪除樣品生產編號 " + data_ + "\n\n請注意 : 刪除後不能還原");

				int returnCode = messageBox.open();
				if (returnCode == SWT.YES) {
					try {
						// 建立sql描述
						String digg = "delete from " + keysIndex + " where ";
						for (int i = 0; i < liveFields.size(); i++) {
							String fieldName = ((String[]) liveFields.get(i))[0];
							digg += fieldName + "=? and ";
						}
						if (digg.endsWith("and ")) {
							digg = digg.substring(0, digg.length() - 4);
						}
						PreparedStatement psDigg = conn.prepareStatement(digg);
						// String.replace swaps every occurrence of the keysIndex text, so the
						// second statement targets keysIndexBack with the same placeholders and
						// bindings.
						PreparedStatement psDigg2 = conn.prepareStatement(digg.replace(keysIndex, keysIndexBack));
						for (int i = 0; i < data.size(); i++) {
							for (int j = 0; j < ((String[]) data.get(i)).length; j++) {
								// Slot 1 is the type and slot 2 the scale. int values use
								// Integer.valueOf, num and float go through DbUtil.roundTo, and
								// float with scale 0 is truncated to an int value. Non-numeric
								// grid text in a numeric key throws, and the delete is rolled
								// back.
								String fieldType = ((String[]) liveFields.get(j))[1];
								int nDot = Integer.valueOf(((String[]) liveFields.get(j))[2]);
								// 判斷資料型別
								if (fieldType.contains("int")) {
									psDigg.setInt(j + 1, (Integer.valueOf(((String[]) data.get(i))[j])));
									psDigg2.setInt(j + 1, (Integer.valueOf(((String[]) data.get(i))[j])));
								} else if (fieldType.contains("num")) {
									psDigg.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
									psDigg2.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
								} else if (fieldType.contains("float")) {
									if (nDot == 0) {
										psDigg.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
										psDigg2.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
									} else {
										psDigg.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
										psDigg2.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
									}
								} else {
									psDigg.setString(j + 1, ((String[]) data.get(i))[j]);
									psDigg2.setString(j + 1, ((String[]) data.get(i))[j]);
								}
							}
							psDigg.addBatch();
							psDigg2.addBatch();
						}
						// Auto-commit is off while both batches run. Under JDBC, switching it back
						// on commits both together, and an exception before that point lets the
						// catch roll both back.
						conn.setAutoCommit(false);
						psDigg.executeBatch();
						psDigg2.executeBatch();
						conn.setAutoCommit(true);
						psDigg.close();
						psDigg2.close();
						result = true;
					} catch (Exception dd) {
						try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + dd);
					}
					// 寫入log
					if (result) {
						// Log line: a fixed prefix, then each record's key values separated by
						// spaces, with records separated by |.
						String messsage2 = "刪除|";
						for (int i = 0; i < data.size(); i++) {
							for (int j = 0; j < ((String[]) data.get(i)).length; j++) {
								messsage2 += ((String[]) data.get(i))[j] + " ";
							}
							messsage2 += "|";
						}
						SqlUtil.writeLog(messsage2);
						return result;
					} else {
						MessageBox message2 = new MessageBox(parent, (result ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK));
						message2.setText("");
						message2.setMessage("刪除結果 : " + (result ? "成功" : "失敗"));
						message2.open();
					}
				}
			}
		} else {
			MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("沒有勾選資料!!");
			messageBox.open();
		}
		return result;
	}

	/* 將編輯後的欄位值更新至指定資料表 */
	public static boolean updateEditedRows(Connection conn, String keysIndex, Vector columnsOfTable, Vector prevRow, final Text[][] gridText) {
		// Writes the edited vertical form back to one record. gridText[i][2] holds the new value
		// of column i, and prevRow holds the record's old key values in visibleColumns order,
		// which identify the row to update. If a key changed and a record with the new keys
		// already exists, nothing is written and false is returned. The statement from
		// SqlUtil.buildUpdateSql is bound with all columns in definition order as parameters 1..n,
		// then the old keys as n+1..n+k.
		boolean result = false;
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		Statement statement = null;
		try {
			statement = conn.createStatement();
			// 建立update sql描述
			String unite = SqlUtil.buildUpdateSql(columnsOfTable, keysIndex);
			PreparedStatement psUnit = conn.prepareStatement(unite);
			Vector newrows = new Vector();
			boolean changed = false;
			for (int i = 0; i < liveFields.size(); i++) {
				String vOld = (String) prevRow.get(i);
				// Slot 3 of a liveFields entry is the column's definition index, which is also its
				// row in gridText.
				String vNew = gridText[Integer.valueOf(((String[]) liveFields.get(i))[3])][2].getText();
				newrows.addElement(vNew);
				if (!vOld.equals(vNew)) {
					changed = true;
				}
			}
			boolean exist = false;
			// The existence check runs only when a key changed, because unchanged keys would
			// always find the record itself.
			if (changed) {
				exist = recordExistsWithValues(conn, keysIndex, liveFields, newrows);
			}
			if (exist) {
				// Do nothing
			} else {
				// Empty numeric text becomes 0, and text columns keep the empty string. Example
				// with 5 columns and 2 keys: parameters 1-5 are new values and 6-7 are old keys.
				for (int i = 0; i < columnsOfTable.size(); i++) {
					String data = gridText[i][2].getText();
					String fieldType = ((String[]) columnsOfTable.get(i))[3];
					int nDot = Integer.valueOf(((String[]) columnsOfTable.get(i))[5]);
					// 判斷資料型別
					if (fieldType.contains("int")) {
						psUnit.setInt(i + 1, Integer.valueOf(data.length() == 0 ? "0" : data));
					} else if (fieldType.contains("num")) {
						psUnit.setDouble(i + 1, DbUtil.roundTo((Double.valueOf(data.length() == 0 ? "0" : data)), nDot));
					} else if (fieldType.contains("float")) {
						data = data.length() == 0 ? "0" : data;
						if (nDot == 0) {
							psUnit.setDouble(i + 1, (int) DbUtil.roundTo((Double.valueOf(data)), nDot));
						} else {
							psUnit.setDouble(i + 1, DbUtil.roundTo((Double.valueOf(data)), nDot));
						}

					} else {
						psUnit.setString(i + 1, data);
					}

				}

				// Old key values are bound after all the columns, offset by columnsOfTable.size(),
				// so the where clause matches the record as it was before the edit.
				for (int i = 0; i < liveFields.size(); i++) {
					String vOld = (String) prevRow.get(i);
					String fieldType = ((String[]) liveFields.get(i))[1];
					int nDot = Integer.valueOf(((String[]) liveFields.get(i))[2]);
					// 判斷資料型別
					if (fieldType.contains("int")) {
						vOld = vOld.length() == 0 ? "0" : vOld;
						psUnit.setInt(columnsOfTable.size() + i + 1, Integer.valueOf(vOld));
					} else if (fieldType.contains("num")) {
						vOld = vOld.length() == 0 ? "0" : vOld;
						psUnit.setDouble(columnsOfTable.size() + i + 1, DbUtil.roundTo(Double.valueOf(vOld), nDot));
					} else if (fieldType.contains("float")) {
						vOld = vOld.length() == 0 ? "0" : vOld;
						if (nDot == 0) {
							psUnit.setDouble(columnsOfTable.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(vOld), nDot));
						} else {
							psUnit.setDouble(columnsOfTable.size() + i + 1, DbUtil.roundTo(Double.valueOf(vOld), nDot));
						}
					} else {
						psUnit.setString(columnsOfTable.size() + i + 1, vOld);
					}
				}
				psUnit.addBatch();
				// 執行updateSql
				conn.setAutoCommit(false);
				psUnit.executeBatch();
				conn.setAutoCommit(true);
				psUnit.close();
				result = true;
			}
		} catch (Exception ep) {
			try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ep);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}

		return result;
	}

	/**
	 * Replaces all detail rows of one header record. It deletes every row matching the header
	 * keys, then inserts one row per filled grid line, renumbering seq from 1 in grid order. Both
	 * run in one explicitly committed transaction, so on failure the rollback keeps the old rows
	 * and false is returned. Grid lines whose column 1 is empty are skipped, and their cells are
	 * cleared.
	 */
	public static boolean saveSequencedRows(Connection conn, String keysIndex, Vector columnsOfTable, Vector prevTitle, Vector prevRow, Text[][] gridText) {
		boolean result = false;
		// 先刪除所有對應樣品的資料，再重新新增
		Statement statement = null;
		int nSeq = 0;
		int nSeqienced = 0;
		Vector extraFields = new Vector();
		try {
			statement = conn.createStatement();
			// 建立sql描述
			String insert = SqlUtil.buildInsertSql(columnsOfTable, keysIndex);
			String delete = SqlUtil.buildDeleteSql(prevTitle, keysIndex);
			PreparedStatement psInsert = conn.prepareStatement(insert);
			PreparedStatement psDelete = conn.prepareStatement(delete);
			// Header key values are bound as strings, in the order SqlUtil.buildDeleteSql expects
			// for prevTitle.
			for (int i = 0; i < prevRow.size(); i++) {
				String data = (String) prevRow.get(i);
				psDelete.setString(i + 1, data);
			}
			psDelete.addBatch();
			nSeq = RecordSql.indexOfColumn(columnsOfTable, "seq");
			// Records, as "@position@", the grid positions (counted from seq) of joined display
			// cells, so they are left out of the insert. Example: with columns key, seq, item
			// (with join spec) and qty, and seq at index 1, the counter reaches 3 at item. That
			// gives "@2@", and the counter then skips a slot. Same numbering as
			// buildSequenceListText.
			for (int i = 0; i < columnsOfTable.size(); i++) {
				nSeqienced++;
				String xFields = ((String[]) columnsOfTable.get(i))[13];
				if (xFields.length() > 0) {
					extraFields.addElement("@" + (nSeqienced - nSeq) + "@");
					nSeqienced++;
				}
			}
			Vector rawData = new Vector();
			int seq = 1;
			for (int i = 0; i < gridText.length; i++) {
				// Record width = header keys + grid cells - joined cells, e.g. 1 + 4 - 1 = 4 for
				// key, seq, item and qty: one value per column definition.
				String[] oneRecord = new String[(prevRow.size() + gridText[i].length - extraFields.size())];
				int nCol = 0;
				for (int j = 0; j < prevRow.size(); j++) {
					String data = (String) prevRow.get(j);
					oneRecord[nCol++] = data;
				}
				if (gridText[i][1].getText().length() > 0) {
					// The grid's own seq text is ignored. The counter assigns consecutive numbers,
					// so gaps and empty lines disappear once saved.
					oneRecord[nCol++] = (seq++) + "";
					for (int j = 1; j < gridText[i].length; j++) {
						boolean isSplit = true;
						for (int k = 0; k < extraFields.size(); k++) {
							if (((String) extraFields.get(k)).equals("@" + j + "@")) {
								isSplit = false;
								break;
							}
						}
						if (isSplit) {
							String data = gridText[i][j].getText();
							oneRecord[nCol++] = data;
						}
					}
					rawData.addElement(oneRecord);
				} else {
					// Lines without a value in column 1 are cleared in the grid so the display
					// matches what was saved.
					for (int j = 1; j < gridText[i].length; j++) {
						gridText[i][j].setText("");
					}
				}
			}
			for (int i = 0; i < rawData.size(); i++) {
				// Position j in the record equals definition index j, so type and scale come from
				// columnsOfTable.get(j). int values pass through roundTo with 0 decimals, so "3.0"
				// is stored as 3.
				for (int j = 0; j < ((String[]) rawData.get(i)).length; j++) {
					String data = ((String[]) rawData.get(i))[j];
					String fieldType = ((String[]) columnsOfTable.get(j))[3];
					int nDot = Integer.valueOf(((String[]) columnsOfTable.get(j))[5]);
					if (fieldType.contains("int")) {
						data = data.length() == 0 ? "0" : data;
						psInsert.setInt(j + 1, (int) DbUtil.roundTo((Double.valueOf(data)), 0));
					} else if (fieldType.contains("num")) {
						data = data.length() == 0 ? "0" : data;
						psInsert.setDouble(j + 1, DbUtil.roundTo((Double.valueOf(data)), nDot));
					} else if (fieldType.contains("float")) {
						data = data.length() == 0 ? "0" : data;
						if (nDot == 0) {
							psInsert.setDouble(j + 1, (int) DbUtil.roundTo((Double.valueOf(data)), nDot));
						} else {
							psInsert.setDouble(j + 1, DbUtil.roundTo((Double.valueOf(data)), nDot));
						}
					} else {
						psInsert.setString(j + 1, data);
					}
				}
				psInsert.addBatch();
			}

			// 執行delete/insertSql
			conn.setAutoCommit(false);
			psDelete.executeBatch();
			psInsert.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
			psDelete.close();
			psInsert.close();

			result = true;
		} catch (Exception ep) {
			try {
				conn.rollback();
				conn.setAutoCommit(true);
			} catch (Exception rb) {
			}
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ep);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}

		return result;

	}

	/* 新增資料至指定資料表 */
	public static Vector insertRecord(Shell parent, Connection conn, String keysIndex, Vector columnsOfTable) {
		// Collects a new record through ExtendedConditionInputDialog and inserts it into
		// keysIndex. Returns the values bound for columns whose slot 10 (unique key) is set, in
		// column order. The Vector is empty when input is not ready or is rejected, when the
		// record already exists, or when the insert fails. Errors and rejections show message
		// boxes, except the station check, which returns silently.
		boolean result = false;
		Vector addValues = new Vector();
		String keysIndex_ = keysIndex;
		Connection conn_ = conn;
		Vector initValue = new Vector();
		// For this table the dialog columns and defaults are fixed. Each entry is {definition
		// index, flag, default}, where buildFilterColumns turns "true" into visibility y, "xtrue"
		// into x and anything else into n. The first default is the next serial number from
		// nextSerialNumber.
		if (keysIndex_.equals("d_sample")) {
			initValue.addElement(new String[] { "0", "true",
					RecordSql.nextSerialNumber(conn_, keysIndex_, "sample_id",
							DatabaseManager.config.getCurrentStationId(), DbUtil.getDate()) });
			initValue.addElement(new String[] { "1", "true", DatabaseManager.config.getCurrentStationId() });
			initValue.addElement(new String[] { "2", "true", DbUtil.getDate() });
			initValue.addElement(new String[] { "3", "true", DatabaseManager.configHolder.getCustomerId() });
			initValue.addElement(new String[] { "4", "false", "" });
			initValue.addElement(new String[] { "5", "false", "" });
			initValue.addElement(new String[] { "6", "xtrue", "" });
			initValue.addElement(new String[] { "7", "xtrue", "" });
			initValue.addElement(new String[] { "11", "xtrue", DatabaseManager.config.getHealthCardId() });
		}
		// For other tables initValue stays empty, so buildFilterColumns offers only the key
		// columns.
		Vector liveColumnsOfTable = buildFilterColumns(columnsOfTable, initValue);
		Thread threadLoc = new Thread(new ExtendedConditionInputDialog(parent, keysIndex, liveColumnsOfTable));
		threadLoc.start();
		// Input is used only if DatabaseManager.queryState reports it ready once the dialog thread
		// has been started; otherwise the empty Vector is returned.
		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector inputData = DatabaseManager.queryState.getExtras();
			// Entry 1's value must be one of the configured station ids; otherwise nothing is
			// inserted and no message is shown.
			if (!DatabaseManager.config.getStationIds().contains(((String[]) inputData.get(1))[9])) {
				return addValues;
			}
			for (int i = 0; i < inputData.size(); i++) {
				((String[]) liveColumnsOfTable.get(i))[9] = ((String[]) inputData.get(i))[9];
			}
			// Positions 3, 4, 6 and 7 of the live columns follow the initValue order above, so
			// these lookups depend on that layout.
			String customer_id = ((String[]) liveColumnsOfTable.get(3))[9];
			String customer_name = ((String[]) liveColumnsOfTable.get(4))[9];
			// A non-empty customer id must exist, and if the name was left empty it is then filled
			// from SampleQueries.
			if (customer_id.length() > 0) {
				if (!SampleQueries.customerExists(customer_id)) {
					MessageBox MessageLoc = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
					MessageLoc.setText("提示訊息");
					MessageLoc.setMessage("客戶編號 " + customer_id + " 不存在!!");
					MessageLoc.open();
					return addValues;
				}
				if (customer_name.length() == 0) {
					((String[]) liveColumnsOfTable.get(4))[9] = SampleQueries.getCustomerName(customer_id);
				}
			}
			// The two returned values fill positions 6 and 7 only when the user left them empty;
			// the lookup runs even for an empty id.
			String[] detail = SampleQueries.getCustomerCurrencyAndTax(customer_id);
			if (((String[]) liveColumnsOfTable.get(6))[9].length() == 0) {
				((String[]) liveColumnsOfTable.get(6))[9] = detail[0];
			}
			if (((String[]) liveColumnsOfTable.get(7))[9].length() == 0) {
				((String[]) liveColumnsOfTable.get(7))[9] = detail[1];
			}
			Statement statement = null;
			try {
				statement = conn.createStatement();
				// Existence is tested on the unique-key columns only. A match skips the insert,
				// and the code falls through to the failure message.
				if (recordExists(conn, keysIndex, liveColumnsOfTable)) {
					// Do nothing
				} else {
					// 建立insert sql描述
					String insert = SqlUtil.buildKeyedInsertSql(liveColumnsOfTable, keysIndex);
					PreparedStatement psInsert = conn.prepareStatement(insert);
					for (int i = 0; i < liveColumnsOfTable.size(); i++) {
						String data = ((String[]) liveColumnsOfTable.get(i))[9];
						String fieldType = ((String[]) liveColumnsOfTable.get(i))[3];
						int nDot = Integer.valueOf(((String[]) liveColumnsOfTable.get(i))[5]);
						// 判斷資料型別
						if (fieldType.contains("int")) {
							data = data.length() == 0 ? "0" : data;
							psInsert.setInt(i + 1, Integer.valueOf(data));
						} else if (fieldType.contains("num")) {
							data = data.length() == 0 ? "0" : data;
							psInsert.setDouble(i + 1, DbUtil.roundTo((Double.valueOf(data)), nDot));
						} else if (fieldType.contains("float")) {
							data = data.length() == 0 ? "0" : data;
							if (nDot == 0) {
								psInsert.setDouble(i + 1, (int) DbUtil.roundTo((Double.valueOf(data)), nDot));
							} else {
								psInsert.setDouble(i + 1, DbUtil.roundTo((Double.valueOf(data)), nDot));
							}
						} else {
							psInsert.setString(i + 1, data);
						}
						// Values are recorded after empty numerics became "0", so the caller gets
						// what was bound.
						if (((String[]) liveColumnsOfTable.get(i))[10].length() > 0) {
							addValues.addElement(data);
						}
					}
					// 執行insertSql
					psInsert.addBatch();
					conn.setAutoCommit(false);
					psInsert.executeBatch();
					conn.setAutoCommit(true);
					psInsert.close();
					result = true;
				}
			} catch (Exception dd) {
				try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
				// Cleared so a failed insert reports no key values.
				addValues = new Vector();
				System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + dd);
			} finally {
				try {
					if (statement != null) {
						statement.close();
					}
				} catch (Exception fn) {
				}
			}
			if (!result) {
				MessageBox message2 = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				message2.setText("提示訊息");
				message2.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
				message2.open();
			}
		}
		return addValues;
	}

	/* 作廢所勾選的資料 */
	public static boolean voidSelectedRows(Shell parent, Connection conn, String keysIndex, Vector columnsOfTable, Table gridTable) {
		// Marks each checked grid row whose last column is empty as void by setting void_time to
		// the current date-time, matching on the row's key values. Checked rows that already have
		// a value in the last column are unchecked and left alone. Needs at least one such row, a
		// non-empty authorized user and a yes from the user. Returns true only when the batch
		// runs; it then writes a log line and shows no message.
		boolean result = false;
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		Vector data = new Vector();
		for (int i = 0; i < gridTable.getItemCount(); i++) {
			if (gridTable.getItems()[i].getChecked()) {
				if (gridTable.getItems()[i].getText(gridTable.getColumnCount() - 1).length() <= 0) {
					String[] trueFields = new String[liveFields.size()];
					for (int j = 0; j < liveFields.size(); j++) {
						int nCol = Integer.valueOf(((String[]) liveFields.get(j))[4]);
						trueFields[j] = gridTable.getItems()[i].getText(nCol);
					}
					data.addElement(trueFields);
				} else {
					gridTable.getItems()[i].setChecked(false);
				}
			}
		}
		// With no qualifying row an error box is shown; this includes the case where every checked
		// row was already void.
		if (data.size() > 0) {
			Thread threadLoc = new Thread(new LoginDialog(parent, true));
			threadLoc.start();
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				messageBox.setText("");
				messageBox.setMessage("是否作廢所勾選的資料?\n\n" + " 共 " + data.size() + " 筆" + "\n\n請注意 : 作廢後不能還原");

				int returnCode = messageBox.open();
				if (returnCode == SWT.YES) {
					try {
						// The time is written as a literal from DbUtil.getDateTime, and only the
						// key values are parameters, so every row in the batch gets the same
						// timestamp.
						String digg = "update " + keysIndex + " set void_time='" + DbUtil.getDateTime() + "' where ";
						for (int i = 0; i < liveFields.size(); i++) {
							String fieldName = ((String[]) liveFields.get(i))[0];
							digg += fieldName + "=? and ";
						}
						if (digg.endsWith("and ")) {
							digg = digg.substring(0, digg.length() - 4);
						}
						PreparedStatement psDigg = conn.prepareStatement(digg);
						for (int i = 0; i < data.size(); i++) {
							for (int j = 0; j < ((String[]) data.get(i)).length; j++) {
								String fieldType = ((String[]) liveFields.get(j))[1];
								int nDot = Integer.valueOf(((String[]) liveFields.get(j))[2]);
								// 判斷資料型別
								if (fieldType.contains("int")) {
									psDigg.setInt(j + 1, (Integer.valueOf(((String[]) data.get(i))[j])));
								} else if (fieldType.contains("num")) {
									psDigg.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
								} else if (fieldType.contains("float")) {
									if (nDot == 0) {
										psDigg.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
									} else {
										psDigg.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) data.get(i))[j]), nDot));
									}
								} else {
									psDigg.setString(j + 1, ((String[]) data.get(i))[j]);
								}
							}
							psDigg.addBatch();
						}
						// Re-enabling auto-commit commits the batch, as in deleteSelectedRow.
						conn.setAutoCommit(false);
						psDigg.executeBatch();
						conn.setAutoCommit(true);
						psDigg.close();
						result = true;
					} catch (Exception dd) {
						try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + dd);
					}
					if (result) {
						// 寫入log
						String messsage2 = "作廢|";
						for (int i = 0; i < data.size(); i++) {
							for (int j = 0; j < ((String[]) data.get(i)).length; j++) {
								messsage2 += ((String[]) data.get(i))[j] + " ";
							}
							messsage2 += "|";
						}
						SqlUtil.writeLog(messsage2);
						return result;
					} else {
						MessageBox message2 = new MessageBox(parent, (result ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK));
						message2.setText("");
						message2.setMessage("作廢結果 : " + (result ? "成功" : "失敗"));
						message2.open();
					}
				}
			}
		} else {
			MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("沒有勾選資料!!");
			messageBox.open();
		}
		return result;
	}

	/** 判斷記錄是否存在 */
	private static boolean recordExistsWithValues(Connection conn, String keysIndex, Vector title, Vector data) {

		// Returns true when keysIndex holds a row whose key columns equal data, matched by
		// position against title entries from visibleColumns. Numeric keys are bound as Double
		// with empty text as 0, and other keys as strings. Any exception is printed and yields
		// false, so callers treat a failed check as no match.
		boolean result = false;
		PreparedStatement statement = null;
		Vector params = new Vector();
		try {
			// 建立查詢sql
			String select = " where ";
			for (int i = 0; i < title.size(); i++) {
				String fieldName = ((String[]) title.get(i))[0];
				String fieldType = ((String[]) title.get(i))[1];
				String fieldValue = (String) data.get(i);
				if (fieldType.contains("int") || fieldType.contains("num") || fieldType.contains("float")) {
					fieldValue = fieldValue.length() == 0 ? "0" : fieldValue;
					select += keysIndex + "." + fieldName + "=? and ";
					params.addElement(Double.valueOf(fieldValue));
				} else {
					select += keysIndex + "." + fieldName + "=? and ";
					params.addElement(fieldValue);
				}
			}
			if (select.endsWith("and ")) {
				select = select.substring(0, select.length() - 4);
			}
			statement = conn.prepareStatement("SELECT " + "*" + " FROM " + keysIndex + " " + select);
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			ResultSet rs = statement.executeQuery();
			// Only presence matters, so the first row is enough.
			result = rs.next();
			rs.close();
			rs = null;
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}
		return result;
	}

	/** 判斷記錄是否存在 */
	private static boolean recordExists(Connection conn, String keysIndex, Vector title) {
		// Same check on buildFilterColumns entries, which hold the name in slot 1, type in slot 3
		// and value in slot 9. Only columns whose slot 10 (unique key) is non-empty take part. An
		// exception is printed and yields false.
		boolean result = false;
		PreparedStatement statement = null;
		Vector params = new Vector();
		try {
			// 建立查詢sql
			String select = " where ";
			for (int i = 0; i < title.size(); i++) {
				String fieldName = ((String[]) title.get(i))[1];
				String fieldType = ((String[]) title.get(i))[3];
				String fieldValue = ((String[]) title.get(i))[9];
				String uniqueKey = ((String[]) title.get(i))[10];
				if (uniqueKey.length() > 0) {
					if (fieldType.contains("int") || fieldType.contains("num") || fieldType.contains("float")) {
						fieldValue = fieldValue.length() == 0 ? "0" : fieldValue;
						select += keysIndex + "." + fieldName + "=? and ";
						params.addElement(Double.valueOf(fieldValue));
					} else {
						select += keysIndex + "." + fieldName + "=? and ";
						params.addElement(fieldValue);
					}
				}
			}
			if (select.endsWith("and ")) {
				select = select.substring(0, select.length() - 4);
			}
			statement = conn.prepareStatement("SELECT " + "*" + " FROM " + keysIndex + " " + select);
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			ResultSet rs = statement.executeQuery();
			result = rs.next();
			rs.close();
			rs = null;
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}
		return result;
	}

	/**
	 * Builds 13-slot entries for the input dialog. Slots 0-6 are copied from the definition; 7 is
	 * visibility (y, x or n); 8 is the default input; 9 is the current value, starting empty. Slot
	 * 10 is the key name from definition slot 7, 11 comes from definition slot 11, and 12 is the
	 * definition index. Without initValue every key column is included as y with no default. With
	 * initValue only the listed columns are included, in definition order rather than initValue
	 * order, and the first entry for an index wins.
	 */
	private static Vector buildFilterColumns(Vector columnsOfTable, Vector initValue) {
		Vector liveColumnsOfTable = new Vector();
		if (initValue.size() == 0) {
			for (int i = 0; i < columnsOfTable.size(); i++) {
				if (((String[]) columnsOfTable.get(i))[7].length() > 0) {
					String[] trueFields = new String[13];
					String s1 = "y";
					String s2 = "";
					trueFields[0] = ((String[]) columnsOfTable.get(i))[0];
					trueFields[1] = ((String[]) columnsOfTable.get(i))[1];// 英文名稱
					trueFields[2] = ((String[]) columnsOfTable.get(i))[2];// 中文名稱
					trueFields[3] = ((String[]) columnsOfTable.get(i))[3];// 欄位型別
					trueFields[4] = ((String[]) columnsOfTable.get(i))[4];// 長度
					trueFields[5] = ((String[]) columnsOfTable.get(i))[5];// 小數點
					trueFields[6] = ((String[]) columnsOfTable.get(i))[6];
					trueFields[7] = s1;// 可見
					trueFields[8] = s2;// 輸入
					trueFields[9] = "";// 現值
					trueFields[10] = ((String[]) columnsOfTable.get(i))[7];// 唯一
					trueFields[11] = ((String[]) columnsOfTable.get(i))[11];
					// Stored as text so the entry still identifies its column after filtering.
					trueFields[12] = String.valueOf(i);
					liveColumnsOfTable.addElement(trueFields);
				}
			}
		} else {
			for (int i = 0; i < columnsOfTable.size(); i++) {
				for (int j = 0; j < initValue.size(); j++) {
					int nCol = Integer.valueOf(((String[]) initValue.get(j))[0]);
					if (nCol != i) {
						continue;
					}
					// Flag mapping: "true" gives y, "xtrue" gives x, and anything else gives n.
					String s1 = ((String[]) initValue.get(j))[1].equals("true") ? "y" : ((String[]) initValue.get(j))[1].equals("xtrue") ? "x" : "n";
					String s2 = ((String[]) initValue.get(j))[2];
					String[] trueFields = new String[13];
					trueFields[0] = ((String[]) columnsOfTable.get(i))[0];
					trueFields[1] = ((String[]) columnsOfTable.get(i))[1];// 英文名稱
					trueFields[2] = ((String[]) columnsOfTable.get(i))[2];// 中文名稱
					trueFields[3] = ((String[]) columnsOfTable.get(i))[3];// 欄位型別
					trueFields[4] = ((String[]) columnsOfTable.get(i))[4];// 長度
					trueFields[5] = ((String[]) columnsOfTable.get(i))[5];// 小數點
					trueFields[6] = ((String[]) columnsOfTable.get(i))[6];
					trueFields[7] = s1;// 可見
					trueFields[8] = s2;// 輸入
					trueFields[9] = "";// 現值
					trueFields[10] = ((String[]) columnsOfTable.get(i))[7];// 唯一
					trueFields[11] = ((String[]) columnsOfTable.get(i))[11];
					trueFields[12] = String.valueOf(i);
					liveColumnsOfTable.addElement(trueFields);
					break;
				}
			}
		}
		return liveColumnsOfTable;
	}

	/* 取出可作範圍查詢的欄位，並帶入預設的起訖值 */
	public static Vector buildRangeColumns(Vector columnsOfTable, Vector presetValues) {
		Vector rangeColumns = new Vector();
		for (int i = 0; i < columnsOfTable.size(); i++) {
			if (((String[]) columnsOfTable.get(i))[8].toLowerCase().equals("y")) {
				String selected = "";
				String begin = "";
				String end = "";
				if (presetValues != null) {
					for (int j = 0; j < presetValues.size(); j++) {
						String presetName = ((String[]) presetValues.get(j))[0];
						if (presetName.equals(((String[]) columnsOfTable.get(i))[1])) {
							selected = "y";
							begin = ((String[]) presetValues.get(j))[1];
							end = ((String[]) presetValues.get(j))[2];
						}
					}
				}
				String[] rangeFields = new String[13];
				rangeFields[0] = ((String[]) columnsOfTable.get(i))[0];
				rangeFields[1] = ((String[]) columnsOfTable.get(i))[1];
				rangeFields[2] = ((String[]) columnsOfTable.get(i))[2];
				rangeFields[3] = ((String[]) columnsOfTable.get(i))[3];
				rangeFields[4] = ((String[]) columnsOfTable.get(i))[4];
				rangeFields[5] = ((String[]) columnsOfTable.get(i))[5];
				rangeFields[6] = ((String[]) columnsOfTable.get(i))[6];
				rangeFields[7] = selected;
				rangeFields[8] = begin;
				rangeFields[9] = end;
				rangeFields[10] = selected;
				rangeFields[11] = begin;
				rangeFields[12] = end;
				rangeColumns.addElement(rangeFields);
			}
		}
		return rangeColumns;
	}

	/**
	 * Checks one text value against the rule for fieldType and shows an error box on failure.
	 * Empty text is valid only when haveData is false. Only the exact type names listed here are
	 * checked, so any other type passes. date and date_tw share the same date check.
	 */
	public static boolean validateField(Shell parent, String fieldType, String fieldText, boolean yearIsDate, boolean haveData) {
		if (fieldText.length() == 0) {
			if (!haveData) {
				return true;
			} else {
				return false;
			}
		}

		boolean result = true;
		if (fieldType.equals("uid")) {
			if (!DbUtil.isValidUniformNumber(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("統一編號 " + fieldText + " 檢核碼錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("tran_time") || fieldType.equals("void_time")) {
			if (!DbUtil.isValidDateTime(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期時間 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("month")) {
			if (!DbUtil.isValidYearMonth(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("月份 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("帳款月份 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("date")) {
			if (!DbUtil.isValidDate(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("date_tw")) {
			if (!DbUtil.isValidDate(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("time_short")) {
			// Short times get seconds appended so the full time check applies, e.g. 08:30 is
			// checked as 08:30:00.
			if (!DbUtil.isValidTime(fieldText + ":00")) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("時間 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("time")) {
			if (!DbUtil.isValidTime(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("日期 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("station_id")) {
			if (!DbUtil.isKnownStation(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("公司代碼 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("發票號碼 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		} else if (fieldType.equals("dot")) {
			if (!DbUtil.isValidWeekCode(fieldText)) {
				MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("生產週期 " + fieldText + " 檢查錯誤!!\n");
				messageBox.open();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Guards editing of one field, and only for d_sample, where item row 12 of itemsTable is
	 * checked. A blank value in column 2 passes. Otherwise the value passes only if its type is
	 * int, num or float and it parses to zero; any other value fails with an error box naming the
	 * field and value. Other tables always pass. Non-numeric text in a numeric field throws to the
	 * caller.
	 */
	public static boolean checkRequiredFields(Shell parent, String keyFields, Vector columnsOfTable, Table itemsTable) {
		String PROGRAM_NAME = keyFields;
		Vector arrayList = new Vector();
		if (PROGRAM_NAME.equals("d_sample")) {
			int[] keyArray = new int[] { 12 };
			arrayList.addElement(keyArray);
		}
		if (arrayList.size() == 0) {
			return true;
		}
		boolean result = true;
		String nameText = "";
		String valueText = "";
		// Only the first index array is used, and the loop stops at the first failing row so the
		// message names that row.
		for (int index = 0; index < ((int[]) arrayList.get(0)).length; index++) {
			int nIndex = ((int[]) arrayList.get(0))[index];
			if (itemsTable.getItems()[nIndex].getText(2).trim().length() > 0) {
				nameText = itemsTable.getItems()[nIndex].getText(1);
				valueText = itemsTable.getItems()[nIndex].getText(2);
				boolean result1 = false;
				String fieldType = ((String[]) columnsOfTable.get(nIndex))[3];
				if (fieldType.contains("int")) {
					result1 = Integer.valueOf(valueText) == 0;
				} else if (fieldType.contains("num")) {
					result1 = Double.valueOf(valueText) == 0;
				} else if (fieldType.contains("float")) {
					result1 = Double.valueOf(valueText) == 0;
				}
				if (!result1) {
					result = false;
				}
				if (!result) {
					break;
				}
			}
		}
		if (!result) {
			MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("");
			messageBox.setMessage("限制編輯\n\n欄位名稱 : " + nameText + "\n\n欄位資料 : " + valueText + "\n\n已有資料!!\n\n");
			messageBox.open();
		}

		return result;
	}

	/**
	 * Returns the key values of rows[nRow] in visibleColumns order, using each key's grid position
	 * (slot 4) as the index into the row array. rows must therefore hold every column plus joined
	 * values, in definition order. An empty rows gives one empty string per key, and an
	 * out-of-range nRow throws.
	 */
	public static Vector rowValues(Vector columnsOfTable, Vector rows, int nRow) {
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		Vector result = new Vector();
		for (int i = 0; i < liveFields.size(); i++) {
			result.addElement("");
		}
		if (rows.size() > 0) {
			for (int i = 0; i < liveFields.size(); i++) {
				int nCol = Integer.valueOf(((String[]) liveFields.get(i))[4]);
				result.set(i, ((String[]) rows.get(nRow))[nCol]);
			}
		}
		return result;
	}

	/**
	 * Same key extraction from an SWT table row. An nRow outside the table gives one empty string
	 * per key instead of throwing.
	 */
	public static Vector tableRowValues(Vector columnsOfTable, Table gridTable, int nRow) {
		Vector prevRow = new Vector();
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		for (int i = 0; i < liveFields.size(); i++) {
			if ((nRow >= 0) && (nRow < gridTable.getItemCount())) {
				int nCol = Integer.valueOf(((String[]) liveFields.get(i))[4]);
				prevRow.addElement(gridTable.getItems()[nRow].getText(nCol));
			} else {
				prevRow.addElement("");
			}
		}
		return prevRow;
	}

	/**
	 * Tells whether table row nRow still shows the key values held in rows, a Vector like
	 * tableRowValues returns. A null rows, or one whose size differs from the key count, gives
	 * false. The first differing key stops the comparison, and nRow must be a valid row index.
	 */
	public static boolean rowMatchesTable(Vector columnsOfTable, Vector rows, Table gridTable, int nRow) {
		boolean result = true;
		Vector liveFields = RecordSql.visibleColumns(columnsOfTable);
		if ((rows == null) || (rows.size() != liveFields.size())) {
			result = false;
		} else {
			for (int i = 0; i < liveFields.size(); i++) {
				int nCol = Integer.valueOf(((String[]) liveFields.get(i))[4]);
				if (!gridTable.getItems()[nRow].getText(nCol).equals(rows.get(i))) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Lists the key columns (slot 7 non-empty) as {name, type, scale, definition index, grid
	 * position}. Grid position counts one slot per column, plus one more after each column with a
	 * join spec, where the joined value sits. Example: a (key), b (join spec) and c (key) put a at
	 * position 0 and c at position 3.
	 */
	public static Vector visibleColumns(Vector columnsOfTable) {
		Vector liveFields = new Vector();
		int nCol = 0;
		for (int i = 0; i < columnsOfTable.size(); i++) {
			if (((String[]) columnsOfTable.get(i))[7].length() > 0) {
				liveFields.addElement(
						new String[] { ((String[]) columnsOfTable.get(i))[1], ((String[]) columnsOfTable.get(i))[3],
								((String[]) columnsOfTable.get(i))[5], String.valueOf(i), String.valueOf(nCol) });
			}
			nCol++;
			if (((String[]) columnsOfTable.get(i))[13].length() > 0) {

				nCol++;
			}
		}
		return liveFields;
	}

	/**
	 * Exact, case-sensitive match on slot 1; the first match wins, and -1 means none.
	 */
	public static int indexOfColumn(Vector columnsOfTable, String fieldName) {
		int result = -1;
		for (int i = 0; i < columnsOfTable.size(); i++) {
			if (((String[]) columnsOfTable.get(i))[1].equals(fieldName)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Looks up one value by code, with tableCode given as table, code column and value column,
	 * separated by commas or @. Returns "" for an empty spec, fewer than three parts or an error.
	 * Returns null when no row has that code, so the two outcomes can be told apart.
	 */
	public static String lookupValue(Connection conn, String tableCode, String code) {
		String result = "";
		if (tableCode.length() == 0) {
			return "";
		}
		PreparedStatement statement = null;
		try {
			String[] tableCode_ = tableCode.replace(",", "@").split("@");
			if (tableCode_.length >= 3) {
				tableCode = tableCode_[0];
				String vCode = tableCode_[1];
				String vName = tableCode_[2];
				statement = conn.prepareStatement("select " + vName + " from " + tableCode + " where " + vCode + "=?");
				statement.setString(1, code);
				ResultSet result1 = statement.executeQuery();
				if (result1.next()) {
					result = result1.getString(1);
				} else {
					result = null;
				}
				result1.close();
				result1 = null;
			}
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}
		return result;

	}

	/**
	 * Turns range entries from buildRangeColumns into a where-clause body, using slot 10 as the
	 * selected flag and slots 11 and 12 as bounds. Two bounds give an inclusive range, and one
	 * bound gives equality with it. Values are quoted as text whatever the column type, with
	 * quotes doubled. Example: code with A01 and A09 gives (t.code>='A01' and t.code<='A09') .
	 */
	public static String buildRangeCondition(String keysIndex, Vector columnsOfTable) {
		String valueCondition = "";
		for (int i = 0; i < columnsOfTable.size(); i++) {
			String fieldName = ((String[]) columnsOfTable.get(i))[1];
			String visible = ((String[]) columnsOfTable.get(i))[10];
			String begin = ((String[]) columnsOfTable.get(i))[11];
			String end = ((String[]) columnsOfTable.get(i))[12];
			if (visible.toLowerCase().equals("y")) {
				if ((begin.length() > 0) && (end.length() > 0)) {
					valueCondition += "(" + keysIndex + "." + fieldName + ">='" + escapeLiteral(begin) + "' and " + keysIndex + "." + fieldName + "<='" + escapeLiteral(end) + "') and ";
				} else if ((begin.length() > 0) && (end.length() == 0)) {
					valueCondition += "(" + keysIndex + "." + fieldName + "='" + escapeLiteral(begin) + "') and ";
				} else if ((begin.length() == 0) && (end.length() > 0)) {
					valueCondition += "(" + keysIndex + "." + fieldName + "='" + escapeLiteral(end) + "') and ";
				}
			}
		}
		// Trims the trailing "and "; with nothing selected the result is an empty string.
		if (valueCondition.length() >= 4) {
			valueCondition = valueCondition.substring(0, valueCondition.length() - 4);
		} else {
			valueCondition = "";
		}
		return valueCondition;
	}

	/**
	 * Doubles single quotes for a SQL string literal: a'b becomes a''b.
	 */
	private static String escapeLiteral(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Builds 10-slot filter entries for the given definition indexes: slots 0-6 copied, then
	 * visibility N, operator = and an empty value. fetchFirstMatch ignores an entry until slot 7
	 * becomes y and slot 9 is non-empty. Indexes at or past the end are skipped, and null gives an
	 * empty Vector.
	 */
	public static Vector selectColumns(Vector columnsOfTable, int[] selectKeyFields) {
		Vector columnsOfTable_ = new Vector();
		if (selectKeyFields == null) {
			return columnsOfTable_;
		}
		for (int i = 0; i < selectKeyFields.length; i++) {
			int nCol = selectKeyFields[i];
			if (nCol < columnsOfTable.size()) {
				columnsOfTable_.addElement(
						new String[] { ((String[]) columnsOfTable.get(nCol))[0], ((String[]) columnsOfTable.get(nCol))[1],
								((String[]) columnsOfTable.get(nCol))[2], ((String[]) columnsOfTable.get(nCol))[3],
								((String[]) columnsOfTable.get(nCol))[4], ((String[]) columnsOfTable.get(nCol))[5],
								((String[]) columnsOfTable.get(nCol))[6], "N", "=", "" });
			}
		}
		return columnsOfTable_;
	}

	/**
	 * Returns the next 8-character serial: one letter (A for brand SLI01, B otherwise), four
	 * characters of the date, then a 3-digit counter one above the highest existing serial with
	 * that 5-character prefix. Example: prefix X1234 with highest X1234007 gives X1234008. With no
	 * match the counter starts from 000, giving X1234001. Any error returns "".
	 */
	public static String nextSerialNumber(Connection conn, String keysIndex, String fieldName, String brand, String recordDate) {
		String result = "";
		Statement statement = null;
		try {
			statement = conn.createStatement();
			String brand_ = brand.equals("SLI01") ? "A" : "B";
			// Removes slashes and keeps characters 2-5, so a slash-separated date with a
			// four-digit year yields a two-digit year followed by the month.
			String recordDate_ = recordDate.replace("/", "").substring(2, 6);// 日期
			String key1 = brand_ + recordDate_;
			int nSeq = 0;
			String sEQ = "000";
			// Same-length strings sort the same way as their counters, so descending order with
			// limit 1 returns the highest serial.
			ResultSet result1 = statement.executeQuery("SELECT * FROM " + keysIndex + " where length(" + fieldName + ")="
					+ 8 + " and substr(" + fieldName + ",1,5)='" + key1 + "'" + " order by " + fieldName
					+ " desc limit 1");
			if (result1.next()) {
				sEQ = result1.getString(fieldName).substring(5);
			}
			result1.close();
			result1 = null;
			nSeq = Integer.valueOf(sEQ);
			result = key1 + DbUtil.padIntTo(nSeq + 1, 3);
		} catch (Exception el) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + el);
		} finally {
			try {
				if (statement != null) {
					statement.close();
				}
			} catch (Exception fn) {
			}
		}
		return result;

	}

	/** 單筆查詢：依欄位值找出第一筆符合資料 */
	public static Vector fetchFirstMatch(Connection conn, String keysIndex, Vector columnsOfTable, Vector valuesFilter) {
		// Returns the key values of the first record, ordered by the keys, that matches every
		// active filter in valuesFilter (slot 7 y and slot 9 non-empty). The operator in slot 8
		// maps to a SQL comparison, with % becoming a like match on %value%. Numeric columns
		// compare as Double, except with %, where the column is cast to varchar. With no active
		// filter an empty Vector is returned without querying.
		Vector valuesFilter2 = new Vector();
		String valueCondition = "";
		Vector params = new Vector();
		for (int nCol = 0; nCol < valuesFilter.size(); nCol++) {
			String fieldName = ((String[]) valuesFilter.get(nCol))[1];
			String fieldType = ((String[]) valuesFilter.get(nCol))[3];
			String visible = ((String[]) valuesFilter.get(nCol))[7];
			String conditionType = ((String[]) valuesFilter.get(nCol))[8];
			String fieldValue = ((String[]) valuesFilter.get(nCol))[9];
			if ((visible.toLowerCase().equals("y")) && (fieldValue.length() > 0)) {
				int nLength = valueCondition.length();
				String paramType = "s";
				String paramValue = fieldValue;
				if (fieldType.contains("int") || fieldType.contains("num") || fieldType.contains("float")) {
					paramType = "n";
					if (conditionType.equals("=")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "=?) and ";
					} else if (conditionType.equals("%")) {
						paramType = "s";
						paramValue = "%" + fieldValue + "%";
						valueCondition += "(cast(" + keysIndex + "." + fieldName + " as varchar) like ? ) and ";
					} else if (conditionType.equals("<")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<?) and ";
					} else if (conditionType.equals("≦")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<=?) and ";
					} else if (conditionType.equals(">")) {
						valueCondition += "(" + keysIndex + "." + fieldName + ">?) and ";
					} else if (conditionType.equals("≧")) {
						valueCondition += "(" + keysIndex + "." + fieldName + ">=?) and ";
					} else if (conditionType.equals("≠")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<>?) and ";
					}
				} else {// 字串
					if (conditionType.equals("=")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "=?) and ";
					} else if (conditionType.equals("%")) {
						paramValue = "%" + fieldValue + "%";
						valueCondition += "(" + keysIndex + "." + fieldName + " like ? ) and ";
					} else if (conditionType.equals("<")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<?) and ";
					} else if (conditionType.equals("≦")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<=?) and ";
					} else if (conditionType.equals(">")) {
						valueCondition += "(" + keysIndex + "." + fieldName + ">?) and ";
					} else if (conditionType.equals("≧")) {
						valueCondition += "(" + keysIndex + "." + fieldName + ">=?) and ";
					} else if (conditionType.equals("≠")) {
						valueCondition += "(" + keysIndex + "." + fieldName + "<>?) and ";
					}
				}
				// A parameter is added only when a clause was appended, so an unknown operator
				// adds neither and placeholders stay aligned with parameters.
				if (valueCondition.length() > nLength) {
					params.addElement(new String[] { paramType, paramValue });
				}
			}
		}
		if (valueCondition.length() >= 4) {
			valueCondition = valueCondition.substring(0, valueCondition.length() - 4);
		} else {
			valueCondition = "";
		}
		if (valueCondition.length() == 0) return valuesFilter2;
		PreparedStatement st = null;
		try {
			// 抓取第一筆資料
			Vector keyColumns = RecordSql.visibleColumns(columnsOfTable);
			String orderby = " order by ";
			for (int i = 0; i < keyColumns.size(); i++) {
				String keyName = ((String[]) keyColumns.get(i))[0];
				orderby += keyName + ",";
			}
			if (orderby.endsWith(",")) {
				orderby = orderby.substring(0, orderby.length() - 1);
			}
			st = conn.prepareStatement("select * from " + keysIndex + " where " + valueCondition + orderby + " limit 1");
			for (int i = 0; i < params.size(); i++) {
				String[] param = (String[]) params.get(i);
				if (param[0].equals("n")) {
					st.setDouble(i + 1, Double.valueOf(param[1]));
				} else {
					st.setString(i + 1, param[1]);
				}
			}
			ResultSet result = st.executeQuery();
			if (result.next()) {
				for (int i = 0; i < keyColumns.size(); i++) {
					String fieldType = ((String[]) keyColumns.get(i))[1];
					int nDot = Integer.valueOf(((String[]) keyColumns.get(i))[2]);
					// select * results are read by definition index + 1, so the table's column
					// order must match the definitions.
					int nIndex = Integer.valueOf(((String[]) keyColumns.get(i))[3]);
					String fieldValue = "";
					// 判斷資料型別
					if (fieldType.contains("float")) {
						fieldValue = DbUtil.formatAmount(result.getDouble(nIndex + 1), nDot);
					} else if (fieldType.contains("num")) {
						fieldValue = DbUtil.formatAmount(result.getDouble(nIndex + 1), nDot);
					} else if (fieldType.contains("int")) {
						fieldValue = (result.getInt(nIndex + 1) + "");
					} else {
						fieldValue = result.getString(nIndex + 1);
					}
					valuesFilter2.addElement(fieldValue);
				}
			}
			result.close();
			result = null;
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				if (st != null) {
					st.close();
				}
			} catch (Exception fn) {
			}
		}
		return valuesFilter2;
	}

	/* 取出欄位表格目前的值 */
	public static String getTableValue(Vector columnsOfTable, String fieldName, Table gridTable, int nRow) {
		// Reads the value cell (column 2) of the table row whose index equals fieldName's
		// definition index, as in the vertical form where each column is one row. Returns "" if
		// the name is not found or the table has too few rows.
		String value = "";
		int nCol = -1;
		for (int i = 0; i < columnsOfTable.size(); i++) {
			if (((String[]) columnsOfTable.get(i))[1].equals(fieldName)) {
				nCol = i;
				break;
			}
		}
		if ((nCol >= 0) && (nCol < gridTable.getItemCount())) {
			value = gridTable.getItems()[nCol].getText(2);
		}
		return value;
	}

	/**
	 * Lists the grid positions of joined display cells, counted from seq, as ",p1,p2". The counter
	 * starts at minus the seq index so that seq itself lands on 0. Example: key, seq, item (join
	 * spec) and qty give ",2", the same numbering saveSequencedRows uses for the cells it skips.
	 */
	public static String buildSequenceListText(Vector columnsOfTable) {
		String result = "";
		int nSeq = -RecordSql.indexOfColumn(columnsOfTable, "seq");
		for (int i = 0; i < columnsOfTable.size(); i++) {
			nSeq++;
			String xFieldName = ((String[]) columnsOfTable.get(i))[13];
			if (xFieldName.length() > 0) {
				result += "," + nSeq;
				nSeq++;
			}
		}
		return result;
	}

	/* 依資料表結構與欄位設定字串建立欄位定義 */
	public static Vector loadColumnDefinitions(Connection conn, String keysIndex, String[] fieldSpecs) {
		// Builds one 17-slot definition per column of keysIndex, in select * order, combining
		// metadata with fieldSpecs[i]. fieldSpecs needs at least one entry per column; a shorter
		// array throws, and the definitions built so far are returned.
		Vector columns = new Vector();
		try {
			DatabaseMetaData metaData = conn.getMetaData();
			ResultSet primaryKeys = metaData.getPrimaryKeys(null, null, keysIndex);
			// Key names are stored as @name@, so the contains check matches only whole names.
			String keyNames = "@";
			while (primaryKeys.next()) {
				String keyName = primaryKeys.getString("COLUMN_NAME");
				keyNames += "@" + keyName + "@";
			}
			primaryKeys.close();
			String query = "SELECT * FROM " + keysIndex + " limit 1";
			// Run only for its metadata; limit 1 keeps the result small.
			ResultSet rs = conn.createStatement().executeQuery(query);
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int columnCount = rsMetaData.getColumnCount();
			rs.close();
			for (int i = 0; i < columnCount; i++) {
				String columnName = rsMetaData.getColumnName(i + 1);
				String displayName = "";
				String hashValue = "";
				String pipeValue = "";
				String caretValue = "";
				String joinSpec = "";
				String dollarValue = "";
				String bangValue = "";
				// 設定字串以符號分隔各屬性，取符號後的值
				if (fieldSpecs[i].contains("|")) {
					String[] parts = fieldSpecs[i].replace("|", "@").split("@");
					if (parts.length >= 2) {
						pipeValue = parts[1];
					}
				}
				if (fieldSpecs[i].contains("^")) {
					String[] parts = fieldSpecs[i].replace("^", "@").split("@");
					if (parts.length >= 2) {
						caretValue = parts[1];
					}
				}
				if (fieldSpecs[i].contains("#")) {
					String[] parts = fieldSpecs[i].replace("#", "@").split("@");
					if (parts.length >= 2) {
						hashValue = parts[1];
					}
				}
				// 顯示名稱在 % 之前
				if (fieldSpecs[i].contains("%")) {
					String[] parts = fieldSpecs[i].replace("%", "@").split("@");
					if (parts.length > 0) {
						displayName = parts[0];
					}
				}
				if (fieldSpecs[i].contains("*")) {
					String[] parts = fieldSpecs[i].replace("*", "@").split("@");
					if (parts.length >= 2) {
						joinSpec = parts[1];
					}
				}
				if (fieldSpecs[i].contains("$")) {
					String[] parts = fieldSpecs[i].replace("$", "@").split("@");
					if (parts.length >= 2) {
						dollarValue = parts[1];
					}
				}
				if (fieldSpecs[i].contains("!")) {
					String[] parts = fieldSpecs[i].replace("!", "@").split("@");
					if (parts.length >= 2) {
						bangValue = parts[1];
					}
				}
				String columnTypeName = rsMetaData.getColumnTypeName(i + 1);
				int precision = rsMetaData.getPrecision(i + 1);
				int scale = rsMetaData.getScale(i + 1);
				// A type name containing char becomes varchar. Others keep the database type name,
				// which the rest of the code tests for float, num and int.
				String fieldType = columnTypeName.indexOf("char") >= 0 ? "varchar" : columnTypeName;
				String formatCode = "";
				// Only the first format flag found, in this order, is kept.
				if (fieldSpecs[i].contains("(u)")) {
					formatCode = "u";
				} else if (fieldSpecs[i].contains("(l)")) {
					formatCode = "l";
				} else if (fieldSpecs[i].contains("(i)")) {
					formatCode = "i";
				} else if (fieldSpecs[i].contains("(d)")) {
					formatCode = "d";
				} else if (fieldSpecs[i].contains("(I)")) {
					formatCode = "I";
				} else if (fieldSpecs[i].contains("(D)")) {
					formatCode = "D";
				} else if (fieldSpecs[i].contains("(s)")) {
					formatCode = "s";
				} else if (fieldSpecs[i].contains("(t)")) {
					formatCode = "t";
				} else if (fieldSpecs[i].contains("(T)")) {
					formatCode = "T";
				} else if (fieldSpecs[i].contains("(c)")) {
					formatCode = "c";
				}
				String xFlag = "";
				String rangeFlag = "";
				String mFlag = "";
				String pFlag = "";
				if (fieldSpecs[i].contains("(r)")) {
					rangeFlag = "y";
				}
				if (fieldSpecs[i].contains("(x)")) {
					xFlag = "x";
				}
				if (fieldSpecs[i].contains("(m)")) {
					mFlag = "y";
				}
				if (fieldSpecs[i].contains("(p)")) {
					pFlag = "y";
				}
				// 數值欄位可由設定字串指定小數位數
				if (fieldType.contains("float") || fieldType.contains("num")) {
					if (fieldSpecs[i].contains("(0)")) {
						scale = 0;
					} else if (fieldSpecs[i].contains("(1)")) {
						scale = 1;
					} else if (fieldSpecs[i].contains("(2)")) {
						scale = 2;
					} else if (fieldSpecs[i].contains("(3)")) {
						scale = 3;
					} else if (fieldSpecs[i].contains("(4)")) {
						scale = 4;
					} else if (fieldSpecs[i].contains("(5)")) {
						scale = 5;
					} else if (fieldSpecs[i].contains("(6)")) {
						scale = 6;
					}
				}
				String[] column = new String[17];
				column[0] = hashValue;
				column[1] = columnName;
				column[2] = displayName;
				column[3] = fieldType;
				column[4] = String.valueOf(precision);
				column[5] = scale == 0 ? "0" : String.valueOf(scale);
				column[6] = formatCode;
				// Slot 7 holds the column name for primary-key columns and is empty otherwise;
				// this is the key test used throughout.
				column[7] = keyNames.contains("@" + columnName + "@") ? columnName : "";
				column[8] = rangeFlag;
				column[9] = xFlag;
				column[10] = mFlag;
				column[11] = pipeValue;
				column[12] = caretValue;
				column[13] = joinSpec;
				column[14] = dollarValue;
				column[15] = pFlag;
				column[16] = bangValue;
				columns.addElement(column);
			}
			return columns;
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + keysIndex + " " + e);
		}
		return columns;
	}

}
