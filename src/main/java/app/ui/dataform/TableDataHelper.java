/*
 * Static helpers behind a database table-editing form: they read a table's column metadata into
 * String[] specs, load rows for display, and update, insert or delete records through batched
 * prepared statements. readTableColumns builds the per-column spec arrays that nearly every other
 * method indexes by position. Element 7 is non-empty only for primary-key columns and element 13
 * marks a column that takes an extra joined cell. getVisibleColumns turns these specs into
 * key-column entries with their displayed cell positions, which the row-reading, update, delete
 * and match methods all rely on. loadWithProgress shares the static results vector with the
 * ProgressWorker it starts.
 */
package app.ui.dataform;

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

public class TableDataHelper {
	/**
	 * Replaced with a new empty vector on each loadWithProgress call; whatever it holds when that
	 * call's dialog closes is returned.
	 */
	static Vector results;
	
    /**
     * Produces one {title, type} row per column spec. A column whose element 13 splits into at
     * least four parts also gets a second row, which stands for its joined cell.
     */
    public static Vector buildDisplayRows(Vector tableColumns) {
		Vector rows = new Vector();
		for (int i = 0; i < tableColumns.size(); i++) {
			String title = ((String[]) tableColumns.get(i))[2];
			String nullable = ((String[]) tableColumns.get(i))[3];
			String readonly = ((String[]) tableColumns.get(i))[9];
			String linked = ((String[]) tableColumns.get(i))[13];

			// A column whose element 9 is "x" (the "(x)" marker in readTableColumns) gets "※"
			// appended to its title.
			rows.addElement(new String[] { title + ((readonly.equals("x")) ? "※" : ""), nullable });
			// Both "," and "@" act as separators, so "cust,id,name,Customer" yields four parts and
			// an extra row "|Customer※|" with type "c".
			if ((linked.length() > 0) && ((linked.replace(",", "@").split("@")).length >= 4))
				rows.addElement(new String[] { "|" + linked.replace(",", "@").split("@")[3] + "※|", "c" });
		}
		
		return rows;
	}

    /**
     * Shows a modal-style progress shell and starts a ProgressWorker thread on it. It then runs
     * the SWT event loop on the calling thread, so it returns only after the shell is disposed.
     * Any exception is swallowed, and whatever results holds at that point is returned.
     */
    public static Vector loadWithProgress(Connection connection, String tableName, Vector tableColumns, String whereClause) {
    	results = new Vector();
    	
    	try {
    		Display display = Display.getDefault();
    		Shell shell = new Shell(SWT.BORDER);
    		Monitor[] monitors = display.getMonitors();
    		shell.setSize(500, 60);
    		// Centres the 500x60 shell on the first monitor. On a 1920x1080 monitor at 0,0 that
    		// gives x=710, y=510. Math.max keeps the offset at 0 when the monitor is smaller than
    		// the shell.
    		shell.setBounds(
    			monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width  - 500) / 2),
    			monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height -  60) / 2),
    			500, 60);
    		shell.setBackground(new Color(display, new RGB(64, 128, 128)));
    		shell.addPaintListener(new ShellPainter(shell, display));

    		ProgressBar progress = new ProgressBar(shell, SWT.HORIZONTAL);
    		progress.setMinimum(0);
    		progress.setMaximum(100);
    		progress.setSelection(0);
    		progress.setBounds(6, 6, 480, 42);
    			
    		progress.addPaintListener(new BarPainter(progress, display));

    		// The worker receives the display, bar and shell, plus everything queryRows needs.
    		ProgressWorker worker = new ProgressWorker(display, progress, shell, connection, tableName, tableColumns, whereClause);
    		worker.start();
    		
    		shell.setActive();
    		shell.open();
    		
    		// Standard SWT loop: dispatch pending events and sleep when none are queued, until the
    		// shell is disposed.
    		while (!shell.isDisposed()) {
    			if (!display.readAndDispatch())
    				display.sleep();
    		}
    	} catch (Exception e) {
    	}
    	
    	return results;
    }
    
    /**
     * Runs two queries: a count for the progress bar, then a select that left-joins every linked
     * table. Each result row becomes a String[] whose cells line up with the positions computed by
     * getVisibleColumns. On any exception the error is printed and the rows gathered so far are
     * returned.
     */
    public static Vector queryRows(Connection connection, String tableName, Vector tableColumns, String whereClause, ProgressBar progress) {
		Vector rows          = new Vector();
		Statement statement  = null;
		ResultSet rs         = null;
		Vector listedColumns = getVisibleColumns(tableColumns);

		try {
			statement = connection.createStatement();
			// An empty clause becomes a single space, so the same concatenation works with or
			// without a filter.
			String where = (whereClause.length() == 0) ? " " : " where " + whereClause;
			
			int num = 0;
			// The total is fetched first only to scale the progress bar. If it is 0, the bar is
			// never updated.
			rs = statement.executeQuery("SELECT count(*) FROM " + tableName + where);
			if (rs.next()) {
				num = rs.getInt(1);
			}
			rs.close();

			int look = 0;
			// Rows are ordered by the primary-key columns, qualified with the table name because
			// joined tables may share column names.
			String order = " order by ";
			for (int i = 0; i < listedColumns.size(); i++) {
				String column = ((String[]) listedColumns.get(i))[0];
				order += (tableName + "." + column + ",");
			}
			if (order.endsWith(","))
				order = order.substring(0, order.length() - 1);

			String selector = "";
			String claused = "";
			// Builds the select list in spec order. A link spec with at least four parts adds a
			// left join on that column and appends the joined table's display field right after
			// the column itself.
			for (int i = 0; i < tableColumns.size(); i++) {
				String collate = ((String[]) tableColumns.get(i))[1];
				String links = ((String[]) tableColumns.get(i))[13];

				String[] fields = links.replace(",", "@").split("@");
				selector += (tableName + "." + collate + ",");
				
				if (fields.length >= 4) {
					String foreignTable = fields[0];
					String foreignSource = fields[1];
					String foreignKey = fields[2];
					String foreignClause = SqlUtil.buildSingleLeftJoin(tableName, collate, foreignTable, foreignSource);
					
					claused += (foreignClause + " ");
					selector += (foreignTable + "." + foreignKey + ",");
				}
			}
			String fullSelector = selector.substring(0, selector.length() - 1);
			
			// Each spec can take at most two result columns (its own and a joined one), so twice
			// the column count covers every 1-based result index used below.
			int[] counter = new int[tableColumns.size() * 2]; 
			rs = statement.executeQuery("select " + fullSelector + " from " + tableName + claused + " " + where + order);
			while (rs.next()) {
				// The percentage uses integer arithmetic: row 50 of 200 sets the bar to 25.
				if (num > 0) {
					look++;
					progress.setSelection(look * 100 / num);
				}
				
				Vector<String> texts = new Vector<String>();
					
				// JDBC result columns are 1-based; extra advances past joined columns, so it can
				// run ahead of i.
				int extra = 1;
				for (int i = 0; i < tableColumns.size(); i++) {
					String type    = ((String[]) tableColumns.get(i))[3];
					String links   = ((String[]) tableColumns.get(i))[13];
					int    digital = Integer.valueOf(((String[]) tableColumns.get(i))[5]);
					String text = "";
					if (type.contains("float")) {
						text = DbUtil.formatAmount(rs.getDouble(extra), digital);
					} else if (type.contains("num")) {
						text = DbUtil.formatAmount(rs.getDouble(extra), digital);
					} else if (type.contains("int")) {
						text = "" + rs.getInt(extra);
						// Integer columns are summed per result position, to feed the totals row
						// appended for the two monthly tables.
						counter[extra - 1] += rs.getInt(extra);
					} else {
						text = rs.getString(extra);
					}
					
					texts.addElement(text);
					extra++;
					// A non-empty element 13 means the next result column holds the joined value,
					// read as text into the following cell.
					if (links.length() > 0)
						texts.addElement(rs.getString(extra++));
				}

				String[] record = new String[texts.size()];
				for (int i = 0; i < texts.size(); i++) {
					record[i] = texts.get(i);
				}

				rows.addElement(record);
			}
			rs.close();

			// For these two tables a "合計" row is appended, holding the integer sums of result
			// positions 5 to 11 in cells 4 to 10.
			if (tableName.equals("d_accept_month") || tableName.equals("d_payment_month")) {
				rows.addElement(new String[] { "合計", "", "", "", counter[4] + "", counter[5] + "", counter[6] + "", counter[7] + "", counter[8] + "", counter[9] + "", counter[10] + "" });
			}
			
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		
		return rows;
    }
    
    
	/**
	 * Updates the row whose old key values are in oldValues, using the texts from newValues, which
	 * are indexed by displayed cell position. If any key value changed and a record with the new
	 * keys already exists, nothing is written. Returns true only when the batch ran without an
	 * exception.
	 */
	public static boolean updateRecord(Connection connection, String tableName, Vector tableColumns, Vector oldValues, Text[] newValues) {
		Statement statement         = null;
		Vector listedColumns        = getVisibleColumns(tableColumns);
		boolean modified            = false;
		
		try {
			statement = connection.createStatement();
			PreparedStatement pstmt = connection.prepareStatement(SqlUtil.buildUpdateSql(tableColumns, tableName));
			
			Vector newSpecs = new Vector();
			boolean changed = false;
			// Reads the new key values from the key columns' cell positions and notes whether any
			// differs from the old one.
			for (int i = 0; i < listedColumns.size(); i++) {
				String oldVal  = (String) oldValues.get(i);
				String value = newValues[Integer.valueOf(((String[]) listedColumns.get(i))[4])].getText();
				
				newSpecs.addElement(value);
				if (!oldVal.equals(value)) {
					changed = true;
				}
			}
			
			boolean overwritten = false;
			// The duplicate-key lookup only runs when a key actually changed; otherwise the row
			// would always find itself.
			if (changed)
				overwritten = recordExistsFor(connection, tableName, listedColumns, newSpecs);
			if (!overwritten) {
				int x = 0;
				// x walks the text fields by displayed cell position, skipping the extra cell of
				// each linked column. Parameters 1..n take every column's new value in spec order.
				for (int i = 0; i < tableColumns.size(); i++) {
					String value    = newValues[x++].getText();
					String nullable = ((String[]) tableColumns.get(i))[3];
					int    digital  = Integer.valueOf(((String[]) tableColumns.get(i))[5]);
					String links    = ((String[]) tableColumns.get(i))[13];
						
					if (nullable.contains("int")) {
						// Empty numeric input is stored as 0 rather than failing to parse.
						pstmt.setInt(i + 1, Integer.valueOf((value.length() == 0) ? "0" : value));
					} else if (nullable.contains("num")) {
						pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
					} else if (nullable.contains("float")) {
						// Float columns with scale 0 are rounded and then truncated to a whole
						// number before binding.
						if (digital == 0) {
							pstmt.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
						} else {
							pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
						}
					} else {
						pstmt.setString(i + 1, value);
					}
					
					if (links.length() > 0)
						x++;
				}
				
				// The old key values are bound after all column values, starting at parameter
				// tableColumns.size()+1. For 5 columns and 2 keys these are parameters 6 and 7.
				for (int i = 0; i < listedColumns.size(); i++) {
					String nullable = ((String[]) listedColumns.get(i))[1];
					int    digital  = Integer.valueOf(((String[]) listedColumns.get(i))[2]);
					String value = (String) oldValues.get(i);

					if (nullable.contains("int")) {
						pstmt.setInt(tableColumns.size() + i + 1, Integer.valueOf((value.length() == 0) ? "0" : value));
					} else if (nullable.contains("num")) {
						pstmt.setDouble(tableColumns.size() + i + 1, DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
					} else if (nullable.contains("float")) {
						if (digital == 0) {
							pstmt.setDouble(tableColumns.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
						} else {
							pstmt.setDouble(tableColumns.size() + i + 1, DbUtil.roundTo(Double.valueOf((value.length() == 0) ? "0" : value), digital));
						}
					} else {
						pstmt.setString(tableColumns.size() + i + 1, value);
					}
				}

				pstmt.addBatch();
				// Autocommit is off only around the batch; switching it back on commits the open
				// transaction under JDBC rules.
				connection.setAutoCommit(false);
				pstmt.executeBatch();
				connection.setAutoCommit(true);
				pstmt.close();
				
				modified = true;
			}
			
		} catch (Exception e) {
			// On failure the partial work is rolled back and autocommit is restored so later calls
			// on the shared connection behave normally.
			try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		
		return modified;
	}
	
	   
	/**
	 * Builds condition specs for the key columns and copies values from
	 * DatabaseManager.queryState's extras into their element 9. It inserts a record only if none
	 * exists with those keys, and returns the key values it bound. An error box is shown whenever
	 * no insert happened.
	 */
	public static Vector insertRecord(Shell shell, Connection connection, String tableName, Vector tableColumns) {
		boolean modified = false;
		Vector listedValues = new Vector();
		Vector sync = new Vector();
		if (sync.size() == 0)
			return listedValues;
		
		// Each resulting spec carries the key name in element 10 and the value to insert in
		// element 9.
		Vector listedColumns = buildColumnSpecs(tableColumns, sync);
		
		new Thread(new ExtendedConditionInputDialog(shell, tableName, listedColumns)).start();
		
		// The extras are copied position by position onto the specs. If they are not ready, the
		// method returns the empty vector without touching the database.
		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector values = DatabaseManager.queryState.getExtras();
			for (int i = 0; i < values.size(); i++) {
				((String[]) listedColumns.get(i))[9] = ((String[]) values.get(i))[9];
			}
		} else
			return listedValues;
		
		Statement statement = null;
		
		try {
			statement = connection.createStatement();
			// recordExists matches on the key columns only, so an existing record with the same
			// keys blocks the insert.
			if (!recordExists(connection, tableName, listedColumns)) {
				PreparedStatement pstmt = connection.prepareStatement(SqlUtil.buildKeyedInsertSql(listedColumns, tableName));
				for (int i = 0; i < listedColumns.size(); i++) {
					String value    = ((String[]) listedColumns.get(i))[9];
					String nullable = ((String[]) listedColumns.get(i))[3];
					int    digital  = Integer.valueOf(((String[]) listedColumns.get(i))[5]);

					if (nullable.contains("int")) {
						value = (value.length() == 0) ? "0" : value;
						pstmt.setInt(i + 1, Integer.valueOf(value));
					} else if (nullable.contains("num")) {
						value = (value.length() == 0) ? "0" : value;
						pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), digital));
					} else if (nullable.contains("float")) {
						value = (value.length() == 0) ? "0" : value;
						if (digital == 0) {
							pstmt.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), digital));
						} else {
							pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), digital));
						}
					} else {
						pstmt.setString(i + 1, value);
					}
					
					// Only key columns (non-empty element 10) contribute their bound value, after
					// empty numerics are mapped to "0", to the returned vector.
					if (((String[]) listedColumns.get(i))[10].length() > 0)
						listedValues.addElement(value);
				}
				pstmt.addBatch();
				connection.setAutoCommit(false);
				pstmt.executeBatch();
				connection.setAutoCommit(true);
				pstmt.close();
				
				modified = true;
			}
			
		} catch (Exception e) {
			try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
			listedValues = new Vector();
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		
		// Shown both when the keys already exist and when the insert threw; the message names
		// duplicate keys and numeric length or scale errors as possible causes.
		if (!modified) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			mb.setText("提示訊息");
			mb.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
			mb.open();
		}
		
		return listedValues;
	}
	
	/**
	 * Deletes every checked table row, matched on its primary-key cell values, in one batch. It
	 * requires an authorized login and a YES confirmation first. Returns true only when the batch
	 * succeeded; success is written to the log without a message box.
	 */
	public static boolean deleteCheckedRows(Shell shell, Connection connection, String tableName, Vector tableColumns, Table tableView) {
		boolean modified = false;
		Vector listedColumns = getVisibleColumns(tableColumns);
		Vector selectedRows = new Vector();

		// Key values are taken from each checked item at the key columns' displayed cell
		// positions.
		for (int i = 0; i < tableView.getItemCount(); i++) {
			if (tableView.getItems()[i].getChecked()) {
				String[] values = new String[listedColumns.size()];
				for (int j = 0; j < listedColumns.size(); j++) {
					int column = Integer.valueOf(((String[]) listedColumns.get(j))[4]);
					values[j] = tableView.getItems()[i].getText(column);
				}
				selectedRows.addElement(values);
			}
		}
		
		if (selectedRows.size() > 0) {
			new Thread(new LoginDialog(shell, true)).start();
			// The login dialog runs on a separate thread; the delete is abandoned when config
			// reports no authorized user at this point.
			if (DatabaseManager.config.getAuthorizedUser().length() == 0)
				return modified;
				
			MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setText("");
			mb.setMessage("是否刪除所勾選的資料?\n\n 共 " + selectedRows.size() + " 筆\n\n請注意 : 刪除後不能還原");
			int ans = mb.open();
			
			if (ans == SWT.YES) {
			
				try {
					// Builds "delete from t where k1=? and k2=?", then trims the final "and ".
					String where = "delete from " + tableName + " where ";
					for (int i = 0; i < listedColumns.size(); i++) {
						String column = ((String[]) listedColumns.get(i))[0];
						where += (column + "=? and ");
					}
					if (where.endsWith("and "))
						where = where.substring(0, where.length() - 4);
		
					PreparedStatement pstmt = connection.prepareStatement(where);
					
					for (int i = 0; i < selectedRows.size(); i++) {
						for (int x = 0; x < ((String[]) selectedRows.get(i)).length; x++) {
							String nullable = ((String[]) listedColumns.get(x))[1];
							int    digital  = Integer.valueOf(((String[]) listedColumns.get(x))[2]);
							// Unlike updateRecord, an empty numeric cell is not mapped to 0; the
							// parse error lands in the catch block and the delete fails.
							if (nullable.contains("int")) {
								pstmt.setInt(x + 1, Integer.valueOf(((String[]) selectedRows.get(i))[x]));
							} else if (nullable.contains("num")) {
								pstmt.setDouble(x + 1, DbUtil.roundTo(Double.valueOf(((String[]) selectedRows.get(i))[x]), digital));
							} else if (nullable.contains("float")) {
								if (digital == 0) {
									pstmt.setDouble(x + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) selectedRows.get(i))[x]), digital));
								} else {
									pstmt.setDouble(x + 1, DbUtil.roundTo(Double.valueOf(((String[]) selectedRows.get(i))[x]), digital));
								}
							} else {
								pstmt.setString(x + 1, ((String[]) selectedRows.get(i))[x]);
							}
						}
						pstmt.addBatch();
					}
					
					connection.setAutoCommit(false);
					pstmt.executeBatch();
					connection.setAutoCommit(true);
					pstmt.close();
					
					modified = true;
				} catch (Exception e) {
					try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
					System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
				}
				
				// The log line is "刪除|" followed by every deleted key value, each followed by "|",
				// across all rows in order.
				if (modified) {
					String log = "刪除|";
					for (int i = 0; i < selectedRows.size(); i++) {
						for (int x = 0; x < ((String[]) selectedRows.get(i)).length; x++) {
							log += ((String[]) selectedRows.get(i))[x] + "|";
						}
					}
					SqlUtil.writeLog(log);
					
					return modified;
				}
				
				// Reached only on failure, so the box always reports the failed result.
				mb = new MessageBox(shell, modified ? SWT.ICON_INFORMATION : SWT.OK | SWT.ICON_ERROR);
				mb.setText("");
				mb.setMessage("刪除結果 : " + ((modified) ? "成功" : "失敗"));
				mb.open();
			}
		} else {
			// With no checked rows, nothing is asked or deleted and false is returned.
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			mb.setText("");
			mb.setMessage("沒有勾選資料!!");
			mb.open();
		}

		return modified;
	}
	
	/**
	 * Checks for a row whose key columns equal the values held in element 9 of each spec. Only
	 * specs with a non-empty element 10 take part. Numeric types are compared unquoted with empty
	 * mapped to 0; other types are compared as quoted text. Returns false when the query fails.
	 */
	private static boolean recordExists(Connection connection, String tableName, Vector values) {
		boolean exists = false;
		Statement stmt = null;
		ResultSet rs   = null;
		
		try {
			stmt = connection.createStatement();
			String where = " where ";
			for (int i = 0; i < values.size(); i++) {
				String column   = ((String[]) values.get(i))[1];
				String nullable = ((String[]) values.get(i))[3];
				String value    = ((String[]) values.get(i))[9];
				String itkey    = ((String[]) values.get(i))[10];

				if (itkey.length() > 0) {
					if (nullable.contains("int") || nullable.contains("num") || nullable.contains("float")) {
						where += (tableName + "." + column + "=" + ((value.length() == 0) ? "0" : value) + " and ");
					} else {
						where += (tableName + "." + column + "='" + value + "' and ");
					}
				}
			}
			
			if (where.endsWith("and "))
				where = where.substring(0, where.length() - 4);
			
			rs = stmt.executeQuery("SELECT * FROM " + tableName + " " + where);
			if (rs.next())
				exists = true;
			rs.close();
			
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		
		return exists;
	}
	
	/**
	 * Builds its filter from key-column entries produced by getVisibleColumns, paired by position
	 * with specs. Returns true when any row matches every value, and false when the query fails.
	 */
	private static boolean recordExistsFor(Connection connection, String tableName, Vector value, Vector specs) {
		boolean exists = false;
		Statement stmt = null;
		ResultSet rs   = null;
		
		try {
			stmt = connection.createStatement();
			String where = " where ";
			for (int i = 0; i < value.size(); i++) {
				String column   = ((String[]) value.get(i))[0];
				String nullable = ((String[]) value.get(i))[1];
				String myvalue  = (String) specs.get(i);
				
				// Numeric values go in unquoted (empty becomes 0). Text is quoted with embedded
				// single quotes doubled.
				if (nullable.contains("int") || nullable.contains("num") || nullable.contains("float")) {
					where += (tableName + "." + column + "=" + ((myvalue.length() == 0) ? "0" : myvalue) + " and ");
				} else {
					where += (tableName + "." + column + "='" + myvalue.replace("'", "''") + "' and ");
				}
			}
			if (where.endsWith("and "))
				where = where.substring(0, where.length() - 4);
			
			rs = stmt.executeQuery("SELECT * FROM " + tableName + " " + where);
			if (rs.next())
				exists = true;
			rs.close();
			
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		
		return exists;
	}
	
	/**
	 * Produces 13-element condition specs: elements 0–6 copied, then a condition flag, a range, an
	 * empty value slot, the key name, the sort text and the source column index.
	 */
	private static Vector buildColumnSpecs(Vector tableColumns, Vector marks) {
		Vector columns = new Vector();

		// Without marks, only primary-key columns are included, each with the condition flag "y".
		if (marks.size() == 0) {
			for (int i = 0; i < tableColumns.size(); i++) {
				if (((String[]) tableColumns.get(i))[7].length() == 0)
					continue;
				
				String condate   = "y";
				String condrange = "";
				
				columns.addElement(new String[] {
					((String[]) tableColumns.get(i))[0],
					((String[]) tableColumns.get(i))[1],
					((String[]) tableColumns.get(i))[2],
					((String[]) tableColumns.get(i))[3],
					((String[]) tableColumns.get(i))[4],
					((String[]) tableColumns.get(i))[5],
					((String[]) tableColumns.get(i))[6],
					condate,
					condrange,
					"",
					((String[]) tableColumns.get(i))[7],
					((String[]) tableColumns.get(i))[11],
					String.valueOf(i),
				});

			}
		} else {
			// With marks, output follows table column order rather than mark order. Each mark's
			// element 0 selects a column by index, whether or not it is a key.
			for (int i = 0; i < tableColumns.size(); i++) {
				for (int y = 0; y < marks.size(); y++) {
					int index = Integer.valueOf(((String[]) marks.get(y))[0]);
					if (index != i)
						continue;

					// "true" maps to "y", "xtrue" to "x", and anything else to "n".
					String condate   = (((String[]) marks.get(y))[1].equals("true")) ? "y" : ((((String[]) marks.get(y))[1].equals("xtrue")) ? "x" : "n");
					String condrange = ((String[]) marks.get(y))[2];
					
					columns.addElement(new String[] {
						((String[]) tableColumns.get(i))[0],
						((String[]) tableColumns.get(i))[1],
						((String[]) tableColumns.get(i))[2],
						((String[]) tableColumns.get(i))[3],
						((String[]) tableColumns.get(i))[4],
						((String[]) tableColumns.get(i))[5],
						((String[]) tableColumns.get(i))[6],
						condate,
						condrange,
						"",
						((String[]) tableColumns.get(i))[7],
						((String[]) tableColumns.get(i))[11],
						String.valueOf(i),
					});
					// Only the first mark for a column is used.
					break;
				}
			}
		}

		return columns;
	}
	
	/**
	 * Keeps only specs whose element 8 is "y" in any case, which readTableColumns sets for the
	 * "(r)" marker. Marks are matched to them by column name in element 1. A matched spec gets "y"
	 * plus the mark's range and item, copied both into elements 7–9 and into 10–12 where
	 * buildWhereClause reads them.
	 */
	public static Vector mergeColumnSpecs(Vector specs, Vector marks) {
		Vector columns = new Vector();

		for (int i = 0; i < specs.size(); i++) {
			if (((String[]) specs.get(i))[8].toLowerCase().equals("y")) {
				String condate   = "";
				String condrange = "";
				String conditem  = "";
				
				if (marks != null) {
					// There is no break, so when several marks share a name the last one wins.
					for (int j = 0; j < marks.size(); j++) {
						String tag  = ((String[]) marks.get(j))[0];
						if (tag.equals(((String[]) specs.get(i))[1])) {
							condate   = "y";
							condrange = ((String[]) marks.get(j))[1];
							conditem  = ((String[]) marks.get(j))[2];
						}
					}
				}
				
				columns.addElement(new String[] {
					((String[]) specs.get(i))[0],
					((String[]) specs.get(i))[1],
					((String[]) specs.get(i))[2],
					((String[]) specs.get(i))[3],
					((String[]) specs.get(i))[4],
					((String[]) specs.get(i))[5],
					((String[]) specs.get(i))[6],
					condate,
					condrange,
					conditem,
					condate,			// clause enabled
					condrange,			// start clause range
					conditem,			// end clause range
				});

			}
		}

		return columns;
	}
	
	/**
	 * Turns each spec whose element 10 is "y" into a condition on the column named in element 1. A
	 * spec with both bounds becomes an inclusive range and one with a single bound becomes an
	 * equality; a spec with neither bound is skipped. The conditions are joined with "and" and
	 * returned without the leading "where".
	 */
	public static String buildWhereClause(String tableName, Vector columns) {
		Vector tableColumns = columns;
		
		String where = "";
		for (int i = 0; i < tableColumns.size(); i++) {
			String column   = ((String[]) tableColumns.get(i))[1];
			String enable   = ((String[]) tableColumns.get(i))[10];
			String startclause = ((String[]) tableColumns.get(i))[11].replace("'", "''");
			String endclause = ((String[]) tableColumns.get(i))[12].replace("'", "''");

			if (enable.toLowerCase().equals("y")) {
				// Start "202301" and end "202303" on column month give "(t.month>='202301' and
				// t.month<='202303') and ".
				if (startclause.length() > 0 && endclause.length() > 0) {
					where += ("(" + tableName + "." + column + ">='" + startclause + "' and " + tableName + "." + column + "<='" + endclause + "') and ");
				} else if (startclause.length() > 0 && endclause.length() == 0) {
					where += ("(" + tableName + "." + column + "='" + startclause + "') and ");
				} else if (startclause.length() == 0 && endclause.length() > 0) {
					where += ("(" + tableName + "." + column + "='" + endclause + "') and ");
				}
			}
		}
		
		// Every non-empty result ends in "and ", so dropping four characters removes that last
		// connector; an empty result stays "".
		return (where.length() >= 4) ? where.substring(0, where.length() - 4) : "";
	}
	
	/**
	 * Copies elements 0–6 of the chosen columns, in the order given, into lookup specs. A null
	 * array yields an empty vector.
	 */
	public static Vector selectColumns(Vector tableColumns, int[] selectedColumns) {
		Vector columns = new Vector();
		
		int selection = -1;
		
		if (selectedColumns == null)
			return columns;
		
		for (int i = 0; i < selectedColumns.length; i++) {
			selection = selectedColumns[i];
			// Indexes at or beyond the spec count are skipped silently.
			if (selection < tableColumns.size()) {
				// Each spec starts with lookup off ("N"), compare "=" and an empty value, in the
				// elements 7–9 that queryFilteredValues reads.
				columns.addElement(new String[] {
					((String[]) tableColumns.get(selection))[0],
					((String[]) tableColumns.get(selection))[1],
					((String[]) tableColumns.get(selection))[2],
					((String[]) tableColumns.get(selection))[3],
					((String[]) tableColumns.get(selection))[4],
					((String[]) tableColumns.get(selection))[5],
					((String[]) tableColumns.get(selection))[6],
					"N",
					"=",
					"",
				});
			}
		}
		
		return columns;
	}
	
	/**
	 * Filters the table by the enabled lookup specs and returns the primary-key values of the
	 * first matching row in key order, formatted like the displayed cells. Returns empty when no
	 * condition is active, no row matches or the query fails.
	 */
	public static Vector queryFilteredValues(Connection connection, String tableName, Vector tableColumns, Vector columns) {
		Vector listedColumns       = columns;
		Vector recordbase          = new Vector();

		String where = "";
		for (int i = 0; i < columns.size(); i++) {
			String column   = ((String[]) listedColumns.get(i))[1];
			String nullable = ((String[]) listedColumns.get(i))[3];
			String lookup   = ((String[]) listedColumns.get(i))[7];
			String compare  = ((String[]) listedColumns.get(i))[8];
			String value    = ((String[]) listedColumns.get(i))[9];

			if (lookup.toLowerCase().equals("y")) {
				if (value.length() > 0) {
					// Numeric comparisons insert the value unquoted. "%" casts the column to
					// varchar so LIKE can match digits; "≦", "≧" and "≠" map to <=, >= and <>. An
					// unrecognised operator adds no condition.
					if (nullable.contains("int") || nullable.contains("num") || nullable.contains("float")) {
						if (compare.equals("="))
							where += ("(" + tableName + "." + column + "=" + value + ") and ");
						else if (compare.equals("%"))
							where += ("(cast(" + tableName + "." + column + " as varchar) like '%" + value + "%' ) and ");
						else if (compare.equals("<"))
							where += ("(" + tableName + "." + column + "<" + value + ") and ");
						else if (compare.equals("≦"))
							where += ("(" + tableName + "." + column + "<=" + value + ") and ");
						else if (compare.equals(">"))
							where += ("(" + tableName + "." + column + ">" + value + ") and ");
						else if (compare.equals("≧"))
							where += ("(" + tableName + "." + column + ">=" + value + ") and ");
						else if (compare.equals("≠"))
							where += ("(" + tableName + "." + column + "<>" + value + ") and ");
					} else {
						// Text values are quoted with single quotes doubled before being used with
						// the same operator set.
						value = value.replace("'", "''");
						if (compare.equals("="))
							where += ("(" + tableName + "." + column + "='" + value + "') and ");
						else if (compare.equals("%"))
							where += ("(" + tableName + "." + column + " like '%" + value + "%' ) and ");
						else if (compare.equals("<"))
							where += ("(" + tableName + "." + column + "<'" + value + "') and ");
						else if (compare.equals("≦"))
							where += ("(" + tableName + "." + column + "<='" + value + "') and ");
						else if (compare.equals(">"))
							where += ("(" + tableName + "." + column + ">'" + value + "') and ");
						else if (compare.equals("≧"))
							where += ("(" + tableName + "." + column + ">='" + value + "') and ");
						else if (compare.equals("≠"))
							where += ("(" + tableName + "." + column + "<>'" + value + "') and ");
					}
				}
			}
		}
		// With no active condition, no query is sent, so an empty filter never returns an
		// arbitrary record.
		if (where.length() >= 4)
			where = where.substring(0, where.length() - 4);
		else
			return recordbase;

		
		Statement statement = null;
		ResultSet rs        = null;

		try {
			statement = connection.createStatement();
			Vector listedTableColumns = getVisibleColumns(tableColumns);
			String order = " order by ";
			for (int i = 0; i < listedTableColumns.size(); i++) {
				String column = ((String[]) listedTableColumns.get(i))[0];
				order += (column + ",");
			}
			if (order.endsWith(","))
				order = order.substring(0, order.length() - 1);

			// Only the first row in key order is read.
			rs = statement.executeQuery("select * from " + tableName + " where " + where + order);
			if (rs.next()) {
				for (int i = 0; i < listedTableColumns.size(); i++) {
					String nullable = ((String[]) listedTableColumns.get(i))[1];
					int    digital  = Integer.valueOf(((String[]) listedTableColumns.get(i))[2]);
					// Element 3 is the column's index in the spec list; select * yields the
					// columns in the same order readTableColumns read them, so index+1 addresses
					// the result column.
					int    sequence  = Integer.valueOf(((String[]) listedTableColumns.get(i))[3]);
					String value = "";
					
					if (nullable.contains("float")) {
						value = DbUtil.formatAmount(rs.getDouble(sequence + 1), digital);
					} else if (nullable.contains("num")) {
						value = DbUtil.formatAmount(rs.getDouble(sequence + 1), digital);
					} else if (nullable.contains("int")) {
						value = "" + rs.getInt(sequence + 1);
					} else {
						value = rs.getString(sequence + 1);
					}
					recordbase.addElement(value);
				}
			}
			rs.close();

		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		
		return recordbase;
	}
	
	/**
	 * Returns the selected row's primary-key cell texts in key order. An out-of-range selection
	 * (including -1) yields one "" per key column, so the size always equals the key count.
	 */
	public static Vector readRowValues(Vector tableColumns, Table tableView, int selection) {
		Vector values = new Vector();
		Vector listedColumns = getVisibleColumns(tableColumns);

		for (int i = 0; i < listedColumns.size(); i++) {
			// The range check sits inside the loop, so a table with no key columns returns an
			// empty vector either way.
			if ((selection < 0) || (selection >= tableView.getItemCount())) {
				values.addElement("");
			} else {
				int column = Integer.valueOf(((String[]) listedColumns.get(i))[4]);
				values.addElement(tableView.getItems()[selection].getText(column));
			}
		}
		
		return values;
	}
	

	/**
	 * True only when items holds exactly one value per key column and each equals the cell text at
	 * that key's displayed position in the given row. Null items give false.
	 */
	public static boolean rowMatches(Vector tableColumns, Vector items, Table tableView, int row)
	{
		boolean matched = true;
		Vector listedColumns = getVisibleColumns(tableColumns);
		if (items == null) {
			matched = false;
		} else {
			if (items.size() != listedColumns.size()) {
				matched = false;
			} else {
				for (int i = 0; i < listedColumns.size(); i++) {
					int column = Integer.valueOf(((String[]) listedColumns.get(i))[4]);
					if (!tableView.getItems()[row].getText(column).equals(items.get(i)))
						return false;
				}
			}
		}
		return matched;
	}
	
	
	/**
	 * For each spec with a non-empty element 7 (primary key), emits {name, type, scale, spec
	 * index, cell position}. With A (key), B (linked), C (key), the positions are A=0, B uses 1
	 * and 2, and C=3.
	 */
	private static Vector getVisibleColumns(Vector tableColumns) {
		Vector listedColumns = new Vector();
		
		// position of each column in the displayed row, where linked columns take an extra cell
		int counter = 0;
		for (int i = 0; i < tableColumns.size(); i++) {
			if (((String[]) tableColumns.get(i))[7].length() > 0) {
				listedColumns.addElement(new String[] { ((String[]) tableColumns.get(i))[1], ((String[]) tableColumns.get(i))[3], ((String[]) tableColumns.get(i))[5], String.valueOf(i), String.valueOf(counter) });
			}
			counter++;
			
			if (((String[]) tableColumns.get(i))[13].length() > 0) {
				counter++;
			}
		}
		
		return listedColumns;
	}
	
	
	/**
	 * specs is "table,keyColumn,valueColumn" (a comma or "@" separates), and mark is bound as the
	 * key value. Returns the value column of the first match, or null when none matches. Returns
	 * "" for empty or short specs or on an error.
	 */
	public static String queryScalar(Connection connection, String specs, String mark) {
		String name     = "";
		PreparedStatement statement = null;
		ResultSet rs        = null;

		if (specs.length() == 0)
			return "";
		
		try {
			String[] spec = specs.replace(",", "@").split("@");
			if (spec.length >= 3) {
				String tableName = spec[0];
				String primary = spec[1];
				String column = spec[2];
				
				statement = connection.prepareStatement("select " + column + " from " + tableName + " where " + primary + "=?");
				statement.setString(1, mark);
				rs = statement.executeQuery();
				// Null, not "", signals that no row has this key, letting callers tell a missing
				// key from an empty value.
				if (rs.next())
					name = rs.getString(1);
				else
					name = null;
				rs.close();
			}
			
		} catch (Exception e) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
		}
		
		return name;
	}
	
	/**
	 * Lists, each preceded by a comma, the 1-based cell positions of joined cells. For A, B
	 * (linked), C (linked) the result is ",3,5".
	 */
	public static String buildIndexList(Vector tableColumns) {
		String leading = "";
		int counter = 0;
		for (int i = 0; i < tableColumns.size(); i++) {
			counter++;
			
			if (((String[]) tableColumns.get(i))[13].length() > 0) {
				leading += ("," + counter);
				counter++;
			}
		}

		return leading;
	}
	
	/**
	 * Checks a value by its column name with the matching DbUtil validator; unknown names always
	 * pass. On failure an error box naming the field and value is shown and false is returned.
	 */
	public static boolean validateInput(Shell shell, String name, String value, boolean fkey, boolean strict) {
		// An empty value passes unless strict is set, so optional fields can be left blank.
		if (value.length() == 0)
			return (strict) ? false : true;
		
		String alert      = "";
		boolean verified  = true;
		
		if (name.equals("uid")) {
			if (!DbUtil.isValidUniformNumber(value)) {
				alert = "統一編號 " + value + " 檢核碼錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("tran_time") || name.equals("void_time")) {
			if (!DbUtil.isValidDateTime(value)) {
				alert = "日期時間 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				alert = "月份 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(value)) {
				alert = "帳款月份 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("date")) {
			if (!DbUtil.isValidDate(value)) {
				alert = "日期 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("date_tw")) {
			if (!DbUtil.isValidDate(value)) {
				alert = "日期 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("time_short")) {
			// Short times are completed with ":00", so "08:30" is checked as "08:30:00".
			if (!DbUtil.isValidTime(value + ":00")) {
				alert = "時間 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("time")) {
			if (!DbUtil.isValidTime(value)) {
				alert = "日期 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("station_id")) {
			if (!DbUtil.isKnownStation(value)) {
				alert = "公司代碼 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(value)) {
				alert = "發票號碼 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		} else if (name.equals("dot")) {
			if (!DbUtil.isValidWeekCode(value)) {
				alert = "生產週期 " + value + " 檢查錯誤!!\n";
				verified = false;
			}
		}
						
		if (!verified) {
			MessageBox mb = new MessageBox(shell, SWT.OK | SWT.ICON_ERROR);
			mb.setText("提示訊息");
			mb.setMessage(alert);
			mb.open();
		}
		
		return verified;
	}
	
	/**
	 * Returns the default lookup column indexes for the four listed tables and null for any other,
	 * which selectColumns turns into an empty list.
	 */
	public static int[] defaultColumnIndexes(String tableName) {
		int[] selection = null;
		
		if (tableName.equals("d_cust")) {
			selection = new int[] { 0, 1, 2, 6, 11 };
		} else if (tableName.equals("d_supply")) {
			selection = new int[] { 0, 1, 2, 5, 10, 12 };
		} else if (tableName.equals("d_cust_out")) {
			selection = new int[] { 0, 1, 2 };
		} else if (tableName.equals("d_cust_transport")) {
			selection = new int[] { 0, 1 };
		}
		
		return selection;
	}
	
	public static int getColumnScale(Vector tableColumns, int column) {
		int scale = Integer.valueOf(((String[]) tableColumns.get(column))[5]);
		
		return scale;
	}
	
	/**
	 * Recomputes derived text fields from the other fields of the edit form. fieldText[c][2] holds
	 * the text for column c. fieldText must have at least eight rows, because row 7 supplies the
	 * tax code before any formula is checked.
	 */
	public static void recalculateTotals(String tableName, Vector tableColumns, Text[][] fieldText) {
		if (fieldText == null)
			return;
		
		// Read once and shared by every "tax_fg" formula.
		String taxCode =fieldText[7][2].getText();
		double taxRate = DatabaseManager.config.getTaxRate();
		
		Vector formulas = new Vector();
		if (tableName.equals("xxxxxxx")) {
			// column indexes start from 0
			// result column, source column, operator, operand columns separated by |
			formulas.addElement(new String[] { "6", "4", "-", "5" });
		}

		for (int i = 0; i < formulas.size(); i++) {
			String[] metrics = (String[]) formulas.get(i);
			// A "tax_fg" formula writes the tax on the source column's amount into the result
			// column.
			if (metrics[3].equals("tax_fg")) {
				int result = Integer.valueOf(metrics[0]);
				int tax_fg = Integer.valueOf(metrics[1]);
				double amount = 0;
				double tax = 0;
				int resultScale = getColumnScale(tableColumns, result);
				int taxScale = getColumnScale(tableColumns, tax_fg);
				
				String val = fieldText[tax_fg][2].getText();
				if (val.length() > 0) {
					amount = DbUtil.roundTo(Double.valueOf(val), taxScale);
				}
				
				// Tax is charged only when the code is "未稅"; otherwise the result shows 0 at the
				// result column's scale.
				if (taxCode.equals("未稅")) {
					tax = Math.round(DbUtil.multiplyPrecise(amount, taxRate, resultScale));
				}
				
				fieldText[result][2].setText(DbUtil.formatAmount(tax, resultScale));
			} else {
				int result = Integer.valueOf(metrics[0]);
				int seed = Integer.valueOf(metrics[1]);
				String op = metrics[2];
				int[] plus;
				if (metrics[3].contains("|")) {
					String[] elements = metrics[3].replace("|", "@").split("@");
					plus = new int[elements.length];
					for (int x = 0; x < elements.length; x++) {
						plus[x] = Integer.valueOf(elements[x]);
					}
				} else {
					plus = new int[] { Integer.valueOf(metrics[3]) };
				}
				
				double amount = 0;
				double seedAmount = 0;
				double numerator = 0;
				int resultScale = getColumnScale(tableColumns, result);
				int seedScale = getColumnScale(tableColumns, seed);

				String val = fieldText[seed][2].getText();
				if (val.length() > 0) {
					seedAmount = DbUtil.roundTo(Double.valueOf(val), seedScale);
				}
				
				// Each operand is rounded to its own column's scale before summing; empty operands
				// count as 0.
				for (int y = 0; y < plus.length; y++) {
					val = fieldText[plus[y]][2].getText();
					int scale = getColumnScale(tableColumns, plus[y]);
					if (val.length() > 0) {
						numerator += DbUtil.roundTo(Double.valueOf(val), scale);
					}
				}
				
				// For the sample formula with source 100.50 and operand 20.25, column 6 shows
				// 80.25 at its own scale.
				if (op.equals("+")) {
					amount = DbUtil.addPrecise(seedAmount, numerator, resultScale);
				} else if (op.equals("-")) {
					amount = DbUtil.subtractPrecise(seedAmount, numerator, resultScale);
				} else if (op.equals("*")) {
					amount = DbUtil.multiplyPrecise(seedAmount, numerator, resultScale);
				} else if (op.equals("/")) {
					amount = DbUtil.dividePrecise(seedAmount, numerator, resultScale);
				}
				
				fieldText[result][2].setText(DbUtil.formatAmount(amount, resultScale));
			}
		}
	}
	
	/**
	 * Guards edits to restricted columns, listed per table name. Returns true when the edit may
	 * proceed: no restricted cell holds data, or the user confirms and an authorized login is
	 * present afterwards.
	 */
	public static boolean validateEditedField(Shell shell, String tableName, Vector tableColumns, Table tableView, int selected) {
		Vector vetobleCols = new Vector();
		if (tableName.equals("xxxx")) {
			vetobleCols.addElement(new int[] { 4 });
		}
		
		if (vetobleCols.size() == 0)
			return true;

		String existentValue = "";
		boolean veto = true;
		String columnText = "";

		// Only the first entry of vetobleCols is consulted.
		for (int i = 0; i < ((int[]) vetobleCols.get(0)).length; i++) {
			int column = ((int[]) vetobleCols.get(0))[i];
			String value = tableView.getItems()[selected].getText(column);
			// A non-blank cell counts as existing data unless it is numeric and parses to zero.
			// Numeric cells must parse; a parse failure propagates to the caller.
			if (value.trim().length() > 0) {
				columnText = tableView.getColumn(column).getText();
				existentValue = tableView.getItems()[selected].getText(column);
				String columnType = ((String[]) tableColumns.get(column))[3];
				
				if (columnType.contains("int")) {
					int intValue = Integer.valueOf(existentValue);
					if (intValue != 0) {
						veto = false;
						break;
					}
				} else if (columnType.contains("num")) {
					double numValue = Double.valueOf(existentValue);
					if (numValue != 0) {
						veto = false;
						break;
					}
				} else if (columnType.contains("float")) {
					double numValue = Double.valueOf(existentValue);
					if (numValue != 0) {
						veto = false;
						break;
					}
				} else {
					veto = false;
					break;
				}
			}
		}
		
		// The first restricted cell found with data supplies the column title and value shown in
		// the prompt.
		if (!veto) {
			MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			mb.setText("");
			mb.setMessage("限制編輯欄位\n\n欄位名稱 : " + columnText + "\n\n已有資料 : " + existentValue + "\n\n是否確認要修改?");
			int ans = mb.open();
			if ((ans == SWT.YES)) {
				new Thread(new LoginDialog(shell, true)).start();
				if (DatabaseManager.config.getAuthorizedUser().length() > 0)
					veto = true;
			}
		}
		
		return veto;
	}
	
	/**
	 * Builds one 17-element spec per table column by combining JDBC metadata with markers in the
	 * matching columns[i] string. columns must have at least one entry per table column. On an
	 * error, the specs built so far are returned.
	 */
	public static Vector readTableColumns(Connection connection, String tableName, String[] columns) {
		Vector specs = new Vector();
		String enumerate = "";
		
		try {
			DatabaseMetaData dmd = connection.getMetaData();
			ResultSet keys = dmd.getPrimaryKeys(null, null, tableName);
			while( keys.next() ) {
				String keyName = keys.getString("COLUMN_NAME");
				// Keys are stored as "@name@" so the containment test below matches whole names
				// only: "id" does not match "user_id".
				enumerate += ("@" + keyName + "@");
			}
			keys.close();


			// Fetches at most one row only to read the result set metadata; the rows themselves
			// are not used.
			String myQry = "SELECT * FROM " + tableName + " limit 1";
			Statement statement = connection.createStatement();
			ResultSet rs = statement.executeQuery(myQry);
			ResultSetMetaData meta = rs.getMetaData();
			int numberOfColumns = meta.getColumnCount();
			rs.close();
			
			for (int i = 0; i < numberOfColumns; i++) {
				String index = "";
				String title = "";
				String sort = "";
				String value = "";
				String tax = "";
				String align = "";
				String fill = "";
				
				// Each marker splits the text, and the piece after its first occurrence is taken.
				// Any "@" already in the text also splits. For "Name%|2|#1#", sort is "2", index
				// is "1" and title is "Name".
				if (columns[i].contains("|") && columns[i].replace("|", "@").split("@").length >= 2) {
					sort = columns[i].replace("|", "@").split("@")[1];
				}
				
				if (columns[i].contains("^") && columns[i].replace("^", "@").split("@").length >= 2) {
					value = columns[i].replace("^", "@").split("@")[1];
				}
				
				if (columns[i].contains("#") && columns[i].replace("#", "@").split("@").length >= 2) {
					index = columns[i].replace("#", "@").split("@")[1];
				}
				
				// Title is the text before the first "%" and stays empty when no "%" appears.
				if (columns[i].contains("%") && columns[i].replace("%", "@").split("@").length > 0) {
					title = columns[i].replace("%", "@").split("@")[0];
				}

				if (columns[i].contains("*") && columns[i].replace("*", "@").split("@").length >= 2) {
					fill = columns[i].replace("*", "@").split("@")[1];
				}

				if (columns[i].contains("$") && columns[i].replace("$", "@").split("@").length >= 2) {
					tax = columns[i].replace("$", "@").split("@")[1];
				}

				if (columns[i].contains("!") && columns[i].replace("!", "@").split("@").length >= 2) {
					align = columns[i].replace("!", "@").split("@")[1];
				}

				String name = meta.getColumnName(i + 1);
				String nullableTypeName = meta.getColumnTypeName(i + 1);
				int nullableLength = meta.getPrecision(i + 1);
				int nullableScale = meta.getScale(i + 1);

				// Every char-based type name is normalised to "varchar"; type checks elsewhere use
				// substring tests such as "int", "num" and "float".
				if (nullableTypeName.indexOf("char") >= 0)
					nullableTypeName = "varchar";
				
			    String browse = "";
			    // The first marker found in this fixed order wins. "(d)" needs its closing
			    // parenthesis, so "(d1)" does not match it.
			    if (columns[i].contains("(u)")) {
					browse = "u";
				} else if (columns[i].contains("(l)")) {
					browse = "l";
				} else if (columns[i].contains("(i)")) {
					browse = "i";
				} else if (columns[i].contains("(d)")) {
					browse = "d";
				} else if (columns[i].contains("(I)")) {
					browse = "I";
				} else if (columns[i].contains("(D)")) {
					browse = "D";
				} else if (columns[i].contains("(s)")) {
					browse = "s";
				} else if (columns[i].contains("(t)")) {
					browse = "t";
				} else if (columns[i].contains("(T)")) {
					browse = "T";
				} else if (columns[i].contains("(c)")) {
					browse = "c";
				}
			    
			    String fkey = "";
			    String unlink = "";
			    String intra = "";
			    String itab = "";
			    if (columns[i].contains("(r)")) {
					fkey = "y";
				}
			    if (columns[i].contains("(x)")) {
					unlink = "x";
				}
				if (columns[i].contains("(m)")) {
					intra = "y";
				}
				if (columns[i].contains("(p)")) {
					itab = "y";
				}

			    // For float types the scale comes only from "(d1)"…"(d7)" and defaults to 0,
			    // replacing the metadata scale.
			    if (nullableTypeName.contains("float")) {
					nullableScale = 0;
					if (columns[i].contains("(d1)")) {
						nullableScale = 1;
					} else if (columns[i].contains("(d2)")) {
						nullableScale = 2;
					} else if (columns[i].contains("(d3)")) {
						nullableScale = 3;
					} else if (columns[i].contains("(d4)")) {
						nullableScale = 4;
					} else if (columns[i].contains("(d5)")) {
						nullableScale = 5;
					} else if (columns[i].contains("(d6)")) {
						nullableScale = 6;
					} else if (columns[i].contains("(d7)")) {
						nullableScale = 7;
					}
				
					// The browse code is brought in line with the scale: "d"/"D" become "i"/"I" at
					// scale 0, and the reverse happens when decimals are present.
					if (nullableScale == 0) {
						if (browse.equals("d"))
							browse = "i";
						else if (browse.equals("D"))
							browse = "I";
					}
					if (nullableScale > 0) {
						if (browse.equals("i"))
							browse = "d";
						else if (browse.equals("I"))
							browse = "D";
					}
				}

				// Layout: index, name, title, type, length, scale, browse, key name or "", "(r)",
				// "(x)", "(m)", sort, value, fill (the "*" text other methods read as a link
				// spec), tax, "(p)", align.
				specs.addElement(new String[] { 
						index, 
						name, 
						title, 
						nullableTypeName, 
						nullableLength + "", 
						(nullableScale == 0) ? "0" : nullableScale + "", 
						browse, 
						(enumerate.contains("@" + name + "@")) ? name : "", 
						fkey, 
						unlink, 
						intra, 
						sort, 
						value,
						fill,
						tax,
						itab,
						align
				});
			}
		} catch (Exception e) {	
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + tableName + " " + e);
		}
		
		return specs;
	}
}
