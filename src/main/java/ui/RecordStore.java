/*
 * Loads, edits and deletes rows of database tables that are described by a per-column structure
 * vector, and turns that structure into headings, key lists and SQL. readColumnSpecs builds the
 * structure from database metadata plus spec strings such as those from columnLabelsFor. Nearly
 * every other method reads fixed slots of its arrays: slot 1 is the column name, 3 the type, 5 the
 * scale, 7 the primary key and 13 a comma-separated join definition. visibleColumns reduces the
 * structure to key columns with their positions, which the query, save, delete and row-matching
 * methods use to build WHERE clauses and to find cells. Single records go through queryRows,
 * fetchRecord and saveDetailRowsHelper, while detail rows from the seq column onward go through
 * loadDetailRows and saveRecord.
 */
package ui;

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
import app.picker.MessageDialogs;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class RecordStore {
	
	/**
	 * Rows returned by loadWithProgress. Each call replaces it with a new empty vector, and
	 * loadWithProgress adds nothing to it itself, so whatever it returns is what this static field
	 * holds once the progress window has been disposed.
	 */
	static Vector resultRows;

	/**
	 * Builds the heading list for the listing. Each structure entry whose position appears in
	 * indexesForType gives a {display name, type} pair, plus a {"|label|", "c"} pair when its join
	 * definition has at least four comma parts. indexesForType yields null for names not starting
	 * with "d_mc", so the table name must have that prefix.
	 */
	public static Vector columnsForSelection(String sqlTableName, Vector tableStructure) {
		int[] fields = indexesForType(sqlTableName);
		Vector columns = new Vector();
		for (int i = 0; i < tableStructure.size(); i++) {
			boolean print = false;
			for (int offset = 0; offset < fields.length; offset++) {
				if (i == fields[offset]) {
					print = true;
					break;
				}
			}
			if (!print) continue;
			// Slot 2 holds the display name, slot 3 the type and slot 13 the join definition.
			String columnName = ((String[])tableStructure.get(i))[2];
			String dataType = ((String[])tableStructure.get(i))[3];
			String auxColumnsDefine= ((String[])tableStructure.get(i))[13];
			columns.addElement(new String[] { columnName, dataType });
			if (auxColumnsDefine.length() > 0) {
				// Commas become "@" before the split, so "d_cust,cust_id,cust_sname,簡稱" gives four
				// parts and part 3, the label, is shown between bars; a definition with fewer than
				// four parts adds no extra heading.
				String[] data = auxColumnsDefine.replace(",", "@").split("@");
				if (data.length >= 4)
					columns.addElement(new String[] {"|" + data[3] + "|", "c" });
			}
		}    		
		return columns;
	}

	/**
	 * Opens a 500x60 shell styled only with SWT.BORDER, centred on the first monitor and holding a
	 * progress bar, and starts a ProgressTask with the bar, the shell and the query arguments. It
	 * then runs the SWT event loop on the calling thread until the shell is disposed and returns
	 * resultRows. Any exception is swallowed and whatever resultRows holds at that point is
	 * returned.
	 */
	public static Vector loadWithProgress(final Connection connection, final String sqlTableName, 
			final Vector tableStructure, final String whereClause) {
		resultRows = new Vector();
		try {
			final Display display = Display.getDefault();
			final Shell shell = new Shell (SWT.BORDER);
			Monitor[] monitors = display.getMonitors();
			shell.setSize(500, 60);
			// Centres the window on monitor 0 and clamps it to the monitor's left and top edges:
			// on a 1920x1080 monitor at the origin, x = (1920-500)/2 = 710 and y = (1080-60)/2 =
			// 510, while on a monitor narrower than 500 the offset becomes 0.
			shell.setBounds(monitors[0].getBounds().x+Math.max(0,(monitors[0].getBounds().width-500)/2),
					monitors[0].getBounds().y+Math.max(0,(monitors[0].getBounds().height-60)/2), 500, 60);
			shell.setBackground(new Color(display, new RGB(64,128,128)));
			shell.addPaintListener(new FrameBorderPainter(shell, display));
			final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			bar.setBounds(6, 6, 500-20, 42);
			bar.addPaintListener(new ProgressTextPainter(bar, display));
			// The task starts before the shell opens. The loop below exits only once the shell is
			// disposed, so something must dispose it for this method to return.
			new ProgressTask(display, bar, shell, connection, sqlTableName, tableStructure, whereClause).start();
			shell.setActive();
			shell.open();
			// Event loop
			while (!shell.isDisposed()) {
				// readAndDispatch returns false when no event is waiting, and sleep then blocks
				// until the next event arrives instead of spinning.
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch(Exception e) {
			;
		}
		return resultRows;
	}

	/**
	 * Runs two queries. First a count of rows matching whereClause, used only to scale the
	 * progress bar, then a select of the indexesForType columns with left joins for join-defined
	 * columns, ordered by the key columns. Each result row becomes a String[] holding one
	 * formatted value per selected column, with the joined display value right after each join
	 * column. Errors are printed to standard error and the rows gathered so far are returned.
	 */
	public static Vector queryRows(Connection connection, String sqlTableName, Vector tableStructure, String whereClause, ProgressBar bar) 
	{ 
    	Vector table = new Vector();
    	Vector columns = visibleColumns(tableStructure);
		int[] fields = indexesForType(sqlTableName);
    	
    	Statement stmt = null;
		try { 
			stmt = connection.createStatement();
	    	// 報表資料集欄位
	    	String sql = null; 
    		ResultSet rs;
			int rowCount = 0;
			// An empty clause becomes a single space; otherwise " where " is put in front. Callers
			// therefore pass the condition without the keyword, as buildDateFilter produces it.
			// whereClause must not be null.
			whereClause = (whereClause.length()==0?" ":" where "+whereClause);
			// 計算資料狀顯示總筆數
			sql = "SELECT count(*) FROM "+sqlTableName+whereClause;
			rs = stmt.executeQuery(sql);
			// Extract data from result set
			if (rs.next()) {
			    rowCount = rs.getInt(1);
			}
			rs.close();
			int record = 0;
			// 排序資料順序
			String orderBy = " order by ";
			// Orders by every key column from visibleColumns, each qualified with the table name:
			// keys id and seq give " order by T.id,T.seq" once the trailing comma is cut.
			for (int i=0; i<columns.size(); i++) {
				String dbColumnName = ((String[])columns.get(i))[0]; 
				orderBy += sqlTableName+"."+dbColumnName+",";
			}
			if (orderBy.endsWith(",")) orderBy = orderBy.substring(0, orderBy.length()-1);
	        // 資料庫欄位
	    	String dbColumnNames = "";
	    	String joinedTables = "";
	    	// 產生程式欄位資料
	    	for (int i=0; i<tableStructure.size(); i++) { 
				boolean print = false;
				for (int offset = 0; offset < fields.length; offset++) {
					if (i == fields[offset]) {
						print = true;
						break;
					}
				}
				if (!print) continue;
    			String dbColumnName = ((String[])tableStructure.get(i))[1]; 
    			String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
	    		String[] aux_define_fields = auxColumnsDefine.replace(",", "@").split("@");
    			dbColumnNames += sqlTableName+"."+dbColumnName+",";
				if (aux_define_fields.length >= 4) {
	    			// Passes join parts 0 and 1, together with this table and column, to
	    			// SqlUtil.buildSingleLeftJoin, and selects part 0 qualified with part 2
	    			// directly after the column itself.
	    			joinedTables += SqlUtil.buildSingleLeftJoin(sqlTableName, dbColumnName, aux_define_fields[0], aux_define_fields[1]) + " ";
					dbColumnNames += aux_define_fields[0] + "." + aux_define_fields[2] + ",";
				}
	    	} 
			// Drops the trailing comma of the select list, which assumes at least one column was
			// selected.
			dbColumnNames = dbColumnNames.substring(0, dbColumnNames.length()-1);
	    	sql = "select "+dbColumnNames+" from "+sqlTableName+joinedTables+" "+whereClause+orderBy;
			rs = stmt.executeQuery(sql); 
			while (rs.next()) {
				// The rowCount > 0 guard avoids division by zero. The multiplication happens first
				// in integer arithmetic, so row 3 of 7 gives 300/7 = 42 percent, whereas 3/7*100
				// would give 0.
				if (rowCount > 0) {
					record++;
					bar.setSelection(record * 100/rowCount);
				}
				Vector row = new Vector();
				int index = 1;
		    	// Reads the row back in the order the select list was built. index is the 1-based
		    	// JDBC column and advances twice for a join column.
		    	for (int i=0; i<tableStructure.size(); i++) { 
					boolean print = false;
					for (int offset = 0; offset < fields.length; offset++) {
						if (i == fields[offset]) {
							print = true;
							break;
						}
					}
					if (!print) continue;
		    		String dataType        = ((String[])tableStructure.get(i))[3];
		    		String auxColumnDefine = ((String[])tableStructure.get(i))[13]; 
		    		int decimalPrecision = Integer.valueOf(((String[])tableStructure.get(i))[5]);
		    		String value ="";
					// Type tests run float, then num, then int. Float and num values go through
					// DbUtil.formatAmount with the slot-5 scale, int values become decimal text
					// (an SQL NULL reads as 0 through getInt), and everything else is read as a
					// string.
					if(dataType.contains("float")) {
						value = DbUtil.formatAmount(rs.getDouble(index), decimalPrecision);
					} else if(dataType.contains("num")) {
						value = DbUtil.formatAmount(rs.getDouble(index), decimalPrecision);
					} else if(dataType.contains("int")) {
						value = rs.getInt(index)+"";
					} else {
						value = rs.getString(index);
					}
					row.addElement(value);
					index++;
					// A column with a join definition adds the joined display value as the next
					// element, so a row is wider than the selection by one element per join
					// column.
					if (auxColumnDefine.length() > 0) {
						row.addElement(rs.getString(index));
						index++;
					}
		    	}
				String[] array = new String[row.size()];
				for (int i=0; i<row.size(); i++)
					array[i] = (String)row.get(i);
				table.addElement(array);
			}
    		rs.close(); 
		} catch (Exception ex) { 
			// Logs the class name from SqlUtil, the method name taken from the current stack
			// frame, and the exception.
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
				;
			}
		}		
		return table;
	}

	/**
	 * Returns one six-element String[] per structure entry, {required marker, display name, value,
	 * joined value, source kind, source}, and fills in the values from the first row matching
	 * idValue. idValue holds the key values in visibleColumns order. With an empty idValue no
	 * query runs and every value stays empty.
	 */
	public static Vector fetchRecord(Connection connection, String sqlTableName, Vector tableStructure, Vector idValue) { 
    	Vector rowsData = new Vector();
    	Vector columns = visibleColumns(tableStructure);
    	Statement stmt = null;
		try { 
			stmt = connection.createStatement();
	    	// 報表資料集欄位
	    	String sql = null; 
	        // 資料庫欄位
			String dbColumnNames = "";
			String joinedTables = "";
	    	// 產生程式欄位資料
	    	for (int i=0; i<tableStructure.size(); i++) {
	    		String columnName         = ((String[])tableStructure.get(i))[0]; 
	    		String combo              = ((String[])tableStructure.get(i))[11]; 
	    		String multiCombo         = ((String[])tableStructure.get(i))[12];
	    		// Slot 9 is "x" for specs carrying (x) in readColumnSpecs, and only those columns
	    		// get the "※" marker.
	    		String requiredMarker     = ((String[])tableStructure.get(i))[9].equals("x")?"※":""; 
	    		String dummy1 = "";
	    		String dummy2 = "";
	    		// The source kind comes from the first non-empty slot among 0 ("call_id"), 11
	    		// ("combo") and 12 ("mcombo"); when all three are empty, both kind and source stay
	    		// empty.
	    		if(columnName.length() > 0) {
	    			dummy1 = "call_id";
	    			dummy2 = columnName;
	    		} else if(combo.length() > 0) {
	    			dummy1 = "combo";
	    			dummy2 = combo;
	    		} else if(multiCombo.length() > 0) {
	    			dummy1 = "mcombo";
	    			dummy2 = multiCombo;
	    		}
	    		rowsData.addElement(new String[]{ requiredMarker, ((String[])tableStructure.get(i))[2], "", "", dummy1, dummy2});
			}
			// process idValues fields
			if(idValue.size() > 0) {
				String whereClause = " where ";
		    	for (int i=0; i<columns.size(); i++) {
		    		String dbColumnName     = ((String[])columns.get(i))[0]; 
		    		String dbColumnDataType = ((String[])columns.get(i))[1]; 
		    		String value            = (String)idValue.get(i);
		    		// Numeric keys go into the SQL as typed, with an empty one becoming 0. Text
		    		// keys are quoted with their single quotes doubled, so O'Brien becomes
		    		// 'O''Brien'. For a text id A1 and an empty int seq the clause is " where
		    		// T.id='A1' and T.seq=0 and ".
		    		if(dbColumnDataType.contains("int") || dbColumnDataType.contains("num") || dbColumnDataType.contains("float")) {
		    			value = value.length()==0?"0":value; 
		    			whereClause += sqlTableName+"."+dbColumnName+"="+value+" and ";
		    		} else {
		    			whereClause += sqlTableName+"."+dbColumnName+"='"+value.replace("'", "''")+"' and ";
		    		}
				}
				// Cutting four characters removes the final "and " but keeps the space before it,
				// turning " where T.id='A1' and " into " where T.id='A1' ".
				whereClause = whereClause.substring(0, whereClause.length()-4);
	    		// 產生資料庫欄位名稱
		    	for (int i=0; i<tableStructure.size(); i++) { 
		    		String dbColumnName = ((String[])tableStructure.get(i))[1]; 
		    		String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
		    		String[] fields = auxColumnsDefine.replace(",", "@").split("@");
	    			dbColumnNames += sqlTableName+"."+dbColumnName+",";
					if (fields.length >= 4) {
		    			joinedTables += SqlUtil.buildSingleLeftJoin(sqlTableName, dbColumnName, fields[0], fields[1]) + " ";
						dbColumnNames += fields[0] + "." + fields[2] + ",";
					}
		    	} 
				dbColumnNames = dbColumnNames.substring(0, dbColumnNames.length()-1);
		    	// 產生查詢程式表單第一筆資料 
				sql = "select "+dbColumnNames+" from "+sqlTableName+joinedTables+" "+whereClause;
				ResultSet rs = stmt.executeQuery(sql);
				// Only the first matching row is read; if nothing matches, every value stays
				// empty.
				if(rs.next()) {
					int index = 1;
					for (int i=0; i<tableStructure.size(); i++) {
				    	// row[2] receives the value and row[3] the joined value. The arrays are
				    	// changed in place, and set only stores the same reference back.
				    	String[] row = (String[])rowsData.get(i);
				    	String[] tableItem;
				    	String dataType        = (tableItem=(String[])tableStructure.get(i))[3];
				    	int decimalPrecision = Integer.valueOf(tableItem[5]);
				    	String auxColumnDefine = tableItem[13]; 
						if(dataType.contains("float")) {
							row[2] = DbUtil.formatAmount(rs.getDouble(index), decimalPrecision);
						} else if(dataType.contains("num")) {
							row[2] = DbUtil.formatAmount(rs.getDouble(index), decimalPrecision);
						} else if(dataType.contains("int")) {
							row[2] = rs.getInt(index)+"";
						} else {
							row[2] = rs.getString(index);
						}
						index++;
						if (auxColumnDefine.length() > 0) {
							row[3] = rs.getString(index); 
							index++;
						}
						rowsData.set(i, row);
					}
				}
				rs.close();
			} 
		} catch (Exception ex) { 
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				;
			}
		}		
		return rowsData;
	}
	
	/**
	 * Saves one record from the form cells tableRowCells, which are indexed by structure position.
	 * It inserts when action is "新增" and otherwise updates the record found by the old key values
	 * idValues. On success it returns the new key values in visibleColumns order. On an empty key
	 * cell, a conflicting existing record or any failure it shows a message and returns an empty
	 * vector.
	 */
	public static Vector saveDetailRowsHelper(
			Shell shell, 
			Connection connection, 
			String sqlTableName, 
			Vector tableStructure, 
			Vector idValues, 
			Text[] tableRowCells, 
			String action) {
		Vector result = new Vector();
		boolean executed = false;
	    // 資料庫欄位
		Vector columns = visibleColumns(tableStructure);
    	Statement stmt = null;
		try { 
        	stmt = connection.createStatement();
			String sql;
			// Both statements are prepared up front. Only one receives a batch, and the other is
			// executed as an empty batch.
			PreparedStatement insert = connection.prepareStatement(sql=SqlUtil.buildInsertSql(tableStructure, sqlTableName));
			PreparedStatement update = connection.prepareStatement(sql=SqlUtil.buildUpdateSql(tableStructure, sqlTableName));
			boolean changed = false; 
			// Each key's new value comes from the cell at its structure position (visibleColumns
			// slot 3). A blank key shows a message and ends the save at once.
			for (int i=0; i<columns.size(); i++) {
				String oldValue       = (String)idValues.get(i);
				String newValue       = tableRowCells[Integer.valueOf(((String[])columns.get(i))[3])].getText();
				if(newValue.length() == 0) {
					MessageDialogs.showInfo(shell, "資料"+action+"失敗!!唯一鍵值(編號)沒有設定資料", true);
					return new Vector();
				}
				result.addElement(newValue);
				if(!oldValue.equals(newValue)) {
					changed = true;
				}
			}
			boolean recordExists = false;
			// && binds tighter than ||, so existence is checked for every insert, but for an
			// update only when some key value changed. An update with unchanged keys would
			// otherwise find the very record it is updating.
			if(action.equals("新增") || changed && action.equals("更新")) {
				recordExists = recordExists(connection, sqlTableName, columns, result);
			}
			// If a record with these keys exists, executed stays false and the duplicate-key
			// message below is shown.
			if(!recordExists) {
				// 新增
    			if(action.equals("新增")) {
    				// 更新要修改的欄位
	    			for (int j=0; j<tableStructure.size(); j++) {
			    		// Parameter j+1 receives structure column j, so the insert SQL from
			    		// SqlUtil.buildInsertSql is expected to list its columns in structure
			    		// order.
			    		String columnValue = tableRowCells[j].getText();
			    		String dataType = ((String[])tableStructure.get(j))[3];
			    		int precision = Integer.valueOf(((String[])tableStructure.get(j))[5]);
			    		// Blank numeric cells are bound as 0. Non-numeric text makes
			    		// Integer.valueOf or Double.valueOf throw, which leads to the rollback
			    		// path. num values are rounded to the slot-5 scale by DbUtil.roundTo, and
			    		// a float with scale 0 is bound as an int.
			    		if(dataType.contains("int")) {
			    			insert.setInt(j+1, Integer.valueOf(columnValue.length()==0?"0":columnValue));
			    		} else if(dataType.contains("num")) {
			    			insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue.length()==0?"0":columnValue), precision));
			    		} else if(dataType.contains("float")) {
			    			columnValue = columnValue.length()==0?"0":columnValue; 
			    			if(precision==0)
			    				insert.setInt(j+1, (int)DbUtil.roundTo(Double.valueOf(columnValue), precision));
			    			else
			    				insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue), precision));
			    		} else {
			    			insert.setString(j+1, columnValue);
			    		}
					}
	    			insert.addBatch();
				} else {
	    			// 更新要修改的欄位
	    			for (int j=0; j<tableStructure.size(); j++) {
			    		String columnValue = tableRowCells[j].getText();
			    		String dataType = ((String[])tableStructure.get(j))[3];
			    		int precision = Integer.valueOf(((String[])tableStructure.get(j))[5]);
			    		if(dataType.contains("int")) {
			    			update.setInt(j+1, Integer.valueOf(columnValue.length()==0?"0":columnValue));
			    		} else if(dataType.contains("num")) {
			    			update.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue.length()==0?"0":columnValue), precision));
			    		} else if(dataType.contains("float")) {
			    			columnValue = columnValue.length()==0?"0":columnValue; 
			    			if(precision==0)
			    				update.setInt(j+1, (int)DbUtil.roundTo(Double.valueOf(columnValue), precision));
			    			else
			    				update.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue), precision));
			    		} else {
			    			update.setString(j+1, columnValue);
			    		}
					}
	    			// Populate query parameters
	    			for (int i=0; i<columns.size(); i++) {
	    	    		String dataType = ((String[])columns.get(i))[1]; 
	    	    		int precision = Integer.valueOf(((String[])columns.get(i))[2]);
	    	    		String value  = (String)idValues.get(i);
	    	    		if(dataType.contains("int")) {
	    	    			value = value.length()==0?"0":value; 
	    	    			update.setInt(tableStructure.size()+i+1, Integer.valueOf(value));
	    	    		} else if(dataType.contains("num")) {
	    	    			value = value.length()==0?"0":value; 
	    	    			update.setDouble(tableStructure.size()+i+1, DbUtil.roundTo(Double.valueOf(value), precision));
	    	    		} else if(dataType.contains("float")) {
	    	    			value = value.length()==0?"0":value; 
	    	    			if(precision==0)
	    	    				update.setInt(tableStructure.size()+i+1, (int)DbUtil.roundTo(Double.valueOf(value), precision));
	    	    			else
	    	    				update.setDouble(tableStructure.size()+i+1, DbUtil.roundTo(Double.valueOf(value), precision));
	    	    		} else {
	    	    			update.setString(tableStructure.size()+i+1, value);
	    	    		}
	    			}
	    			update.addBatch();
				}
    			// Disable auto commit mode
    			connection.setAutoCommit(false);
    			// Execute the insert and update batches
    			insert.executeBatch();
    			update.executeBatch();
    			// Under JDBC, turning auto-commit back on during a transaction commits it, so this
    			// call is what commits the batch. An exception before this point is rolled back in
    			// the catch.
    			connection.setAutoCommit(true);
    			insert.close();
    			update.close();
    			executed = true;
			} 
		} catch (Exception ex) { 
			// Rolling back and restoring auto-commit are best-effort, and failures of these two
			// calls are ignored.
			try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				;
			}
		}		
		// executed becomes true only after both batches have run, so an existing key, a bad number
		// and an SQL error all end with this same message and an empty result.
		if (!executed) {
			MessageDialogs.showInfo(shell, "資料"+action+"失敗!!可能唯一鍵值(編號)重覆", true);
			result = new Vector();
		}
		return result;
	}

	/**
	 * Deletes the rows whose check box is ticked in the SWT table and, in the same transaction,
	 * the same keys from the logFileName table. This happens only after the login dialog has been
	 * started, an authorized user is present and the user confirms. It returns true only when both
	 * batches ran, and on success it writes the deleted key values with SqlUtil.writeLog.
	 */
	public static boolean deleteCheckedRows(Shell shell, Connection connection, String sqlTableName, Vector tableStructure, Table table, String logFileName) {
		boolean isDeleted = false;
	    // 資料庫欄位
    	Vector columns = visibleColumns(tableStructure);
		// 取得所勾選的資料
		Vector checkedRemovedRows = new Vector();
		for (int i=0; i<table.getItemCount(); i++) {
			// Each checked item contributes its key values, read from the item text at the display
			// index in visibleColumns slot 4.
			if (table.getItems()[i].getChecked()) {
				String[] selectedData = new String[columns.size()]; 
				for (int j=0; j<columns.size(); j++) {
					int dbRecordColumnIndex = Integer.valueOf(((String[])columns.get(j))[4]);
					selectedData[j] = table.getItems()[i].getText(dbRecordColumnIndex);
				}
				checkedRemovedRows.addElement(selectedData);
			}
		}
		if (checkedRemovedRows.size() > 0) {
			// 執行登入視窗確認密碼
			new Thread(new LoginDialog(shell, true)).start();
			if (DatabaseManager.config.getAuthorizedUser().length()>0) {
				if (MessageDialogs.confirm(shell, "是否刪除所勾選的資料?\n\n 共 "+checkedRemovedRows.size()+" 筆\n\n請注意 : 刪除後不能還原") ) {
					try { 
						// For keys id and seq the SQL becomes "delete from T where id=? and seq=?
						// " once the final "and " is trimmed; the column names are not qualified
						// here.
						String sql = 
								"delete from "+sqlTableName+" where ";
						for (int i=0; i<columns.size(); i++) {
							String dbColumnName = ((String[])columns.get(i))[0]; 
							sql += dbColumnName+"=? and "; 
						}
						sql = sql.endsWith("and ")? sql.substring(0, sql.length()-4) : sql;
						PreparedStatement preparedStatement = connection.prepareStatement(sql);
						// The log-table statement is the same SQL with every occurrence of the
						// table name replaced by logFileName, so it takes the same parameters in
						// the same order.
						PreparedStatement auxPreparedStatement = 
								connection.prepareStatement(sql.replace(sqlTableName, logFileName));
						// Populate query parameters
						for (int i=0; i<checkedRemovedRows.size(); i++) {
							for (int j=0; j<((String[])checkedRemovedRows.get(i)).length; j++) {
					    		String dataType = ((String[])columns.get(j))[1]; 
					    		int precision = Integer.valueOf(((String[])columns.get(j))[2]);
					    		// int keys are parsed with Integer.valueOf, and num and float keys
					    		// are rounded to the scale in visibleColumns slot 2. Empty numeric
					    		// text throws, which ends in the rollback below.
					    		if(dataType.contains("int")) {
					    			preparedStatement.setInt(j+1, Integer.valueOf(((String[])checkedRemovedRows.get(i))[j]));
					    			auxPreparedStatement.setInt(j+1, Integer.valueOf(((String[])checkedRemovedRows.get(i))[j]));
					    		} else if(dataType.contains("num") || dataType.contains("float")) {
					    			preparedStatement.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[])checkedRemovedRows.get(i))[j]), precision));
					    			auxPreparedStatement.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[])checkedRemovedRows.get(i))[j]), precision));
					    		} else {
					    			preparedStatement.setString(j+1, ((String[])checkedRemovedRows.get(i))[j]);
					    			auxPreparedStatement.setString(j+1, ((String[])checkedRemovedRows.get(i))[j]);
					    		}
							}
							preparedStatement.addBatch();
							auxPreparedStatement.addBatch();
				        }
						// Disable auto commit mode
						connection.setAutoCommit(false);
						// Execute the delete batches
						preparedStatement.executeBatch();
						auxPreparedStatement.executeBatch();
						// As in the single-record save, switching auto-commit back on commits both
						// delete batches together.
						connection.setAutoCommit(true);
						preparedStatement.close();
						auxPreparedStatement.close();
						isDeleted = true;
					} catch (Exception ex) { 
						try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
					}
					// Success returns right after logging, with no dialog; the result dialog is
					// shown only on failure.
					if (isDeleted) {
						// Writes "刪除|" followed by every key value of every deleted row, each one
						// followed by "|": the rows (A1,1) and (A2,3) give "刪除|A1|1|A2|3|".
						String deleteData = "刪除|";
						for (int i=0; i<checkedRemovedRows.size(); i++) {
							for (int j=0; j<((String[])checkedRemovedRows.get(i)).length; j++) {
								deleteData += ((String[])checkedRemovedRows.get(i))[j]+"|";
							}
						}
						// 寫入記錄
						SqlUtil.writeLog(deleteData);
						return isDeleted;
					} else {
						MessageDialogs.showInfo(shell, "刪除結果 : "+(isDeleted?"成功":"失敗"), !isDeleted);
					}
				}
			}
		} else {
			MessageDialogs.showInfo(shell, "沒有勾選資料!!", true);
		}
		return isDeleted;
	}
	
	/**
	 * Tells whether any row already has the given key values. valuesToBeInserted holds the
	 * visibleColumns arrays and originValues the values in the same order. Errors are printed and
	 * give false.
	 */
	private static boolean recordExists(Connection connection, String sqlTableName, Vector valuesToBeInserted,Vector originValues) {
		boolean exists = false;
		PreparedStatement stmt = null;
		try { 
			ResultSet rs;
			// Text values are bound as parameters
			Vector parameters = new Vector();
			String whereClause = " where ";
	    	for (int i=0; i<valuesToBeInserted.size(); i++) {
	    		String dbColumnName = ((String[])valuesToBeInserted.get(i))[0]; 
	    		String dbColumnDataType       = ((String[])valuesToBeInserted.get(i))[1]; 
	    		String value = (String)originValues.get(i);
	    		// Numeric keys go into the SQL with a blank value as 0, and text keys become
	    		// parameters in order. Keys id (text, A1) and seq (int, blank) give "SELECT * FROM
	    		// T  where T.id=? and T.seq=0 " with A1 bound to parameter 1.
	    		if(dbColumnDataType.contains("int") || dbColumnDataType.contains("num") || dbColumnDataType.contains("float")) {
	    			value = value.length()==0?"0":value; 
	    			whereClause += sqlTableName+"."+dbColumnName+"="+value+" and ";
	    		} else {
	    			whereClause += sqlTableName+"."+dbColumnName+"=? and ";
	    			parameters.addElement(value);
	    		}
			}
			whereClause = whereClause.endsWith("and ")? whereClause.substring(0, whereClause.length()-4):whereClause;
			String sql = "SELECT * FROM "+sqlTableName+" "+whereClause;
			stmt = connection.prepareStatement(sql);
			for (int i=0; i<parameters.size(); i++) {
				stmt.setString(i+1, (String)parameters.get(i));
			}
			rs = stmt.executeQuery();
			exists = rs.next();
			rs.close(); 
		} catch (Exception ex) { 
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
		} finally {
			try{
				stmt.close();
			} catch(Exception e) {
				;
			}
		}		
		return exists;
	}

	/**
	 * Picks the structure entries whose slot 8 is "y" in any case (the (r) marker in
	 * readColumnSpecs). Each becomes a 13-element array: slots 0–6 of the entry, then flag, ssv
	 * and sv, and then those three again. flag becomes "y", and ssv and sv are filled, when an
	 * array in valuesWithComoboIndex has the entry's column name at position 0. A later match
	 * overwrites an earlier one, and a null vector leaves all three empty.
	 */
	public static Vector buildEditableFields(Vector tableStructure, Vector valuesWithComoboIndex) {
		Vector editDusFields = new Vector();
		for (int i=0; i<tableStructure.size(); i++) {
			if (((String[])tableStructure.get(i))[8].toLowerCase().equals("y")) {
				String flag = "";
				String ssv="", sv="";
				if (valuesWithComoboIndex != null) {
					for (int j=0; j<valuesWithComoboIndex.size(); j++) {
						String columnName = ((String[])valuesWithComoboIndex.get(j))[0];
						if (columnName.equals(((String[])tableStructure.get(i))[1])) {
							flag = "y";
							ssv = ((String[])valuesWithComoboIndex.get(j))[1];
							sv = ((String[])valuesWithComoboIndex.get(j))[2];
						}
					}
				}
				editDusFields.addElement(
						new String[] { 
							((String[])tableStructure.get(i))[0], 
							((String[])tableStructure.get(i))[1], 
							((String[])tableStructure.get(i))[2], 
							((String[])tableStructure.get(i))[3], 
							((String[])tableStructure.get(i))[4], 
							((String[])tableStructure.get(i))[5], 
							((String[])tableStructure.get(i))[6], 
							flag, ssv, sv, flag, ssv, sv });
			}
		}
		return editDusFields;
	}
	
	/**
	 * Builds a condition without "where" from structure entries whose slot 10 is "y" (the (m)
	 * marker), using slots 11 and 12 as lower and upper values with their single quotes doubled.
	 * Both present gives "(T.c>='A' and T.c<='B')", one present gives an equality with that value,
	 * and neither skips the entry. Conditions are joined with "and".
	 */
	public static String buildDateFilter(String tableName, Vector tableStructure) {
		String dateFilter = "";
		for (int i=0; i<tableStructure.size(); i++) {
			String columnName = ((String[])tableStructure.get(i))[1];
			String filterFlag =  ((String[])tableStructure.get(i))[10];
			String fromValue =  ((String[])tableStructure.get(i))[11].replace("'", "''");
			String toValue =  ((String[])tableStructure.get(i))[12].replace("'", "''");
			if(filterFlag.toLowerCase().equals("y")) {
				if(fromValue.length()>0 && toValue.length()>0) {
					dateFilter += "("+tableName+"."+columnName+">='"+fromValue+"' and "+tableName+"."+columnName+"<='"+toValue+"') and ";
				} else if(fromValue.length()>0 && toValue.length()==0) {
					dateFilter += "("+tableName+"."+columnName+"='"+fromValue+"') and ";
				} else if(fromValue.length()==0 && toValue.length()>0) {
					dateFilter += "("+tableName+"."+columnName+"='"+toValue+"') and ";
				}
			}
		}
		// Cutting four characters removes the final "and ". The length test returns "" when no
		// entry matched instead of calling substring on an empty string.
		return dateFilter.length()>=4? dateFilter.substring(0, dateFilter.length()-4):"";
	}
	
	/**
	 * Returns the key values of one row of a loaded vector of String[] rows, in visibleColumns
	 * order, each read at its display index (slot 4). An empty table gives one "" per key;
	 * otherwise selectedTableRowNumber must be a valid row.
	 */
	public static Vector rowValues(Vector tableStructure, Vector table, int selectedTableRowNumber) {
		Vector columns = visibleColumns(tableStructure);
		Vector rowValues = new Vector();
		for (int j=0; j<columns.size(); j++) 
			rowValues.addElement("");
		if (table.size() > 0) {
			for (int offset=0; offset<columns.size(); offset++) {
				int i = Integer.valueOf(((String[])columns.get(offset))[4]);
				rowValues.set(offset, ((String[])table.get(selectedTableRowNumber))[i]);
			}
			return rowValues; 
		}
		return rowValues;
	}
	
	/**
	 * Reads the key values from the texts of an SWT table item. A row number outside 0 to
	 * itemCount-1 gives one "" per key.
	 */
	public static Vector tableRowValues(Vector tableStructure, Table table, int selectedTableRowNumber) {
		Vector tableRowValues = new Vector();
		Vector columns = visibleColumns(tableStructure);
		for (int j=0; j<columns.size(); j++) {
			if (selectedTableRowNumber < 0 || selectedTableRowNumber >= table.getItemCount()) {
				tableRowValues.addElement("");
			} else {
				int i = Integer.valueOf(((String[])columns.get(j))[4]);
				tableRowValues.addElement(table.getItems()[selectedTableRowNumber].getText(i));
			}
		}
		return tableRowValues;
	}

	/**
	 * True when each key text of the SWT row equals the matching entry of tableRowValues. Null or
	 * wrong-length values give false, and a structure with no key columns gives true because the
	 * loop never runs.
	 */
	public static boolean rowMatches(Vector tableStructure, Vector tableRowValues, Table table, int selectedTableRowNumber) {
		boolean result = true;
		Vector columns = visibleColumns(tableStructure);
		if (tableRowValues == null || tableRowValues.size() != columns.size())
			return false;
		for (int j=0; j<columns.size(); j++) {
			int i = Integer.valueOf(((String[])columns.get(j))[4]);
			result = table.getItems()[selectedTableRowNumber].getText(i).equals(tableRowValues.get(j));
			if (!result) break;
		}
		return result;
	}
	
	/**
	 * Returns one array per primary-key entry (slot 7 non-empty): {column name, type, scale,
	 * structure position, display position}. For entries A (key), B (join) and C (key), A gets
	 * structure 0 and display 0, while C gets structure 2 and display 3, because B occupies
	 * displays 1 and 2.
	 */
	public static Vector visibleColumns(Vector tableStructure) {
		Vector columns = new Vector();
		int index = 0;
		for (int i=0; i<tableStructure.size(); i++) {
			if (((String[])tableStructure.get(i))[7].length() > 0) {
				columns.addElement(new String[]{
						((String[])tableStructure.get(i))[1], 
						((String[])tableStructure.get(i))[3], 
						((String[])tableStructure.get(i))[5],
						String.valueOf(i),
						String.valueOf(index) });
			}
			// The counter moves for every entry, key or not, so non-key columns and joined values
			// still shift the display positions after them.
			index++;
			if (((String[])tableStructure.get(i))[13].length() > 0) {
				index++;
			}
		}
		return columns;
	}

	/**
	 * Returns the first structure position whose slot 1 equals columnName, or -1. Callers here
	 * that pass "seq" use the result as a loop start or offset, so their structure must contain a
	 * column named seq.
	 */
	public static int indexOfColumn(Vector tableStructure, String columnName) {
		int index = -1;
		for (int i=0; i<tableStructure.size(); i++) {
	   		String name = ((String[])tableStructure.get(i))[1];
	   		if (name.equals(columnName)) {
	   			index = i;
	   			break;
	   		}
		}
		return index;
	}

	/**
	 * Looks up one display value through a join definition "table,keyColumn,showColumn[,…]" by
	 * selecting showColumn from table where keyColumn equals lookupValue. It returns "" for an
	 * empty definition, fewer than three parts or an error, null when no row matches, and
	 * otherwise the first row's value.
	 */
	public static String lookupValue (Connection connection, String auxColumnsDefine, String lookupValue) {
		String result = "";
		if (auxColumnsDefine.length() == 0) return "";
		PreparedStatement stmt = null;
		try { 
			ResultSet rs;
			String[] fields = auxColumnsDefine.replace(",", "@").split("@");
			if (fields.length >= 3) {
				String auxSqlTableName  = fields[0]; 
				String auxSqlColumnName = fields[1]; 
				String auxSqlShowName   = fields[2];
				String sql = "select "+auxSqlShowName+" from "+auxSqlTableName+" where "+auxSqlColumnName+"=?";
				stmt = connection.prepareStatement(sql);
				stmt.setString(1, lookupValue);
				rs = stmt.executeQuery();
				// Extract data from result set
				if (rs.next()) {
				    result = rs.getString(1);
				} else {
					result = null;
				}
				rs.close();
			}
		} catch (Exception ex) { 
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) {
				;
			}
		}		
		return result;
	}

    /**
     * Builds the structure: one 17-slot String[] for each spec, pairing spec i with column i+1 of
     * the table's SELECT *, so the specs must follow the table's column order. Slots: 0 default
     * (#…#), 1 column name, 2 display name (text before %), 3 type, 4 precision, 5 scale, 6
     * one-letter flag, 7 column name when it is a primary key, 8 "y" for (r), 9 "x" for (x), 10
     * "y" for (m), 11 (|…|), 12 (^…^), 13 join (*…*), 14 ($…$), 15 "y" for (p), 16 (!…!). Errors
     * are printed and the entries built so far are returned.
     */
    public static Vector readColumnSpecs(Connection connection, String sqlTableName, String[] dbFieldsDefine) {
    	Vector tableStructure = new Vector();
        try {
            // 取得資料庫欄位資料
            DatabaseMetaData metaData = connection.getMetaData();
            // 取得主鍵欄位資料
            ResultSet primaryKeysResultSet = metaData.getPrimaryKeys(null, null, sqlTableName);
            // Each key name is stored as "@name@" after the leading "@". The containment test
            // below looks for "@name@", so a key "id" does not match a column "cust_id".
            String primaryKeysColumns = "@";
            while (primaryKeysResultSet.next()) {  
                // 把主鍵欄位設定值寫入主鍵設定陣列
            	String columnName = primaryKeysResultSet.getString("COLUMN_NAME");
    			primaryKeysColumns += "@"+columnName+"@";
            }
            primaryKeysResultSet.close(); 
            // 取得欄位資料型態
            String sql = "SELECT * FROM "+sqlTableName+" limit 1"; 
            // Only the metadata of this one-row query is used, to get the column names, types,
            // precisions and scales by position.
            ResultSet resultSet = connection.createStatement().executeQuery(sql); 
    		// Get result set meta data
    		ResultSetMetaData rsmd = resultSet.getMetaData();
    		resultSet.close();
            for (int i=0; i<dbFieldsDefine.length; i++) {
	    		String dbColumnName = rsmd.getColumnName(i+1);
	    		String displayName = "";
	    		String defaultValue = "";
	    		String auxColumnName = "";
	    		String oneToOneDefine = "";
	    		String oneToManyDefine = "";
	    		String idJoinDefine = "";
	    		String rowJoinDefine = "";
	    		// process auxColumnName
	    		if(dbFieldsDefine[i].contains("|")) {
	    			// Each marker is turned into "@" and the text is split, so part 1 is the text
	    			// between the first two markers. "預交日期%(r)(x)#date#" split on "#" gives
	    			// ["預交日期%(r)(x)", "date"], making the default "date"; split on "%" it gives
	    			// part 0 "預交日期" as the display name.
	    			String[] fields = dbFieldsDefine[i].replace("|", "@").split("@");
	    			if(fields.length >= 2)
	    				auxColumnName = fields[1];
	    		}
	    		// process oneToOneDefine
	    		if(dbFieldsDefine[i].contains("^")) {
	    			String[] fields = dbFieldsDefine[i].replace("^", "@").split("@");
	    			if(fields.length >= 2)
	    				oneToOneDefine = fields[1];
	    		}
	    		// process idDefaultValue
	    		if(dbFieldsDefine[i].contains("#")) {
	    			String[] fields = dbFieldsDefine[i].replace("#", "@").split("@");
	    			if(fields.length >= 2)
	    				defaultValue = fields[1];
	    		}
	    		// process displayName
	    		if(dbFieldsDefine[i].contains("%")) {
	    			String[] fields = dbFieldsDefine[i].replace("%", "@").split("@");
	    			if(fields.length > 0)
	    				displayName = fields[0];
	    		}
	    		// process idJoinDefine
	    		if(dbFieldsDefine[i].contains("*")) {
	    			String[] fields = dbFieldsDefine[i].replace("*", "@").split("@");
	    			if(fields.length >= 2)
	    				idJoinDefine = fields[1];
	    		}
	    		// process oneToManyDefine
	    		if(dbFieldsDefine[i].contains("$")) {
	    			String[] fields = dbFieldsDefine[i].replace("$", "@").split("@");
	    			if(fields.length >= 2)
	    				oneToManyDefine = fields[1];
	    		}
	    		// process rowJoinDefine
	    		if(dbFieldsDefine[i].contains("!")) {
	    			String[] fields = dbFieldsDefine[i].replace("!", "@").split("@");
	    			if(fields.length >= 2)
						rowJoinDefine = fields[1];
	    		}
				String dbColumnType = rsmd.getColumnTypeName(i+1);
				int dbColumnPrecision = rsmd.getPrecision(i+1);
				int dbColumnScale = rsmd.getScale(i+1);
				// Any type name containing "char" is stored as "varchar", which the read and bind
				// code treats as text.
				if (dbColumnType.indexOf("char") >= 0) {
					dbColumnType = "varchar";
				}
				// Only the first flag found, in this fixed order, is kept, so "(u)" wins over any
				// later flag in the same spec.
				String updateYear2File = "";
				if(dbFieldsDefine[i].contains("(u)")) {
					updateYear2File = "u";
				} else if(dbFieldsDefine[i].contains("(l)")) {
					updateYear2File = "l";
				} else if(dbFieldsDefine[i].contains("(i)")) {
					updateYear2File = "i";
				} else if(dbFieldsDefine[i].contains("(d)")) {
					updateYear2File = "d";
				} else if(dbFieldsDefine[i].contains("(I)")) {
					updateYear2File = "I";
				} else if(dbFieldsDefine[i].contains("(D)")) {
					updateYear2File = "D";
				} else if(dbFieldsDefine[i].contains("(s)")) {
					updateYear2File = "s";
				} else if(dbFieldsDefine[i].contains("(t)")) {
					updateYear2File = "t";
				} else if(dbFieldsDefine[i].contains("(T)")) {
					updateYear2File = "T";
				} else if(dbFieldsDefine[i].contains("(c)")) {
					updateYear2File = "c";
				}
				String isRequired = "";
				String pageShow = "";
				String isSum = "";
				String isBigDecimal = "";
				if(dbFieldsDefine[i].contains("(r)")) {
					isRequired = "y";
				}
				if(dbFieldsDefine[i].contains("(x)")) {
					pageShow = "x";
				}
				if(dbFieldsDefine[i].contains("(m)")) {
					isSum = "y";
				}
				if(dbFieldsDefine[i].contains("(p)")) {
					isBigDecimal = "y";
				}
				// Scale markers (0) to (6) apply only to float and num columns. (0) also retypes
				// the column as "int", so later code reads and binds it as an integer.
				// "毛泡排程數量%(D)(2)" on a numeric column gives scale 2 and flag "D".
				if(dbColumnType.contains("float") || dbColumnType.contains("num")) {
					if(dbFieldsDefine[i].contains("(0)")) {
						dbColumnType = "int"; dbColumnScale = 0;
					} else if(dbFieldsDefine[i].contains("(1)")) {
						dbColumnScale = 1;
					} else if(dbFieldsDefine[i].contains("(2)")) {
						dbColumnScale = 2;
					} else if(dbFieldsDefine[i].contains("(3)")) {
						dbColumnScale = 3;
					} else if(dbFieldsDefine[i].contains("(4)")) {
						dbColumnScale = 4;
					} else if(dbFieldsDefine[i].contains("(5)")) {
						dbColumnScale = 5;
					} else if(dbFieldsDefine[i].contains("(6)")) {
						dbColumnScale = 6;
					}
				}
				String dbPrimaryKey = primaryKeysColumns.contains("@"+dbColumnName+"@") ? dbColumnName : "";
				String[] rc = new String[] { 
						defaultValue,
						dbColumnName,
						displayName,
						dbColumnType,
						dbColumnPrecision+"",
						dbColumnScale==0?"0":String.valueOf(dbColumnScale),
						updateYear2File,
						dbPrimaryKey,
						isRequired,
						pageShow,
						isSum,
						auxColumnName,
						oneToOneDefine,
						idJoinDefine,
						oneToManyDefine,
						isBigDecimal,
						rowJoinDefine };
				tableStructure.addElement(rc);
            }
		} catch (Exception ex) { 
        	System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+sqlTableName+" "+ex);
		}
		return tableStructure;
    }

    /**
     * Loads the detail rows of one parent. columns is reduced through visibleColumns to the
     * parent's key columns, and idValue supplies their values. Every structure entry from seq
     * onward is selected, with joins, ordered by seq. Each row is a String[] of formatted values
     * plus joined values, and blank rows are then added for the next ten seq numbers that are not
     * already present.
     */
    public static Vector loadDetailRows(Connection connection, String sqlTableName, Vector tableStructure, Vector columns, Vector idValue) {
    	Vector detailRows = new Vector();
    	columns = visibleColumns(columns);
    	Statement stmt = null;
		try { 
			stmt = connection.createStatement();
	    	// 報表資料集欄位
	    	String sql = null; 
	    	// 取得seq欄位的表單欄位位置索引值 
	    	int seqFieldIndex = indexOfColumn(tableStructure, "seq");
			// process idValues fields
			String condition = " where ";
	    	// The condition is built as in fetchRecord: numeric keys go in raw with blank as 0,
	    	// and text keys are quoted with single quotes doubled.
	    	for (int i=0; i<columns.size(); i++) {
	    		String dbColumnName     = ((String[])columns.get(i))[0]; 
	    		String dbColumnDataType = ((String[])columns.get(i))[1]; 
	    		String value            = (String)idValue.get(i);
	    		if(dbColumnDataType.contains("float") || dbColumnDataType.contains("num")|| dbColumnDataType.contains("int")) {
	    			value = value.length()==0?"0":value; 
	    			condition += sqlTableName+"."+dbColumnName+"="+value+" and ";
	    		} else {
	    			condition += sqlTableName+"."+dbColumnName+"='"+value.replace("'", "''")+"' and ";
	    		}
			}
			condition = condition.substring(0, condition.length()-4);
			String orderBy = " order by seq ";
	        // 資料庫欄位
			String dbColumnNames = "";
			String joinedTables = "";
			// columnNameOffset counts the selected columns including joined values; it sets the
			// width of the blank rows added later.
			int columnNameOffset=0;
			// 產生資料庫欄位名稱
	    	for (int i=seqFieldIndex; i<tableStructure.size(); i++) {
	    		String dbColumnName = ((String[])tableStructure.get(i))[1]; 
	    		String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
	    		String[] fields = auxColumnsDefine.replace(",", "@").split("@");
				dbColumnNames += sqlTableName+"."+dbColumnName+",";
				columnNameOffset++;
				if (fields.length >= 4) {
					joinedTables += SqlUtil.buildSingleLeftJoin(sqlTableName, dbColumnName, fields[0], fields[1]) + " ";
					dbColumnNames += fields[0] + "." + fields[2] + ",";
					columnNameOffset++;
				}
	    	} 
			dbColumnNames = dbColumnNames.substring(0, dbColumnNames.length()-1);
	    	// 產生查詢程式表單第一筆資料 
			sql = "select "+dbColumnNames+" from "+sqlTableName+joinedTables+condition+orderBy;
	    	// 開始讀取數值
	    	int seqValue=0;
	    	ResultSet rs = stmt.executeQuery(sql);
			while(rs.next()) {
				Vector rowsData = new Vector();
				int index = 1;
				for (int i=seqFieldIndex; i<tableStructure.size(); i++) {
			    	String dataType        = ((String[])tableStructure.get(i))[3];
			    	String auxColumnDefine = ((String[])tableStructure.get(i))[13]; 
		    		int decimalPrecision = Integer.valueOf(((String[])tableStructure.get(i))[5]);
		    		String columnValue = "";
					if(dataType.contains("float") || dataType.contains("num")) {
						columnValue = DbUtil.formatAmount(rs.getDouble(index), decimalPrecision);
					} else if(dataType.contains("int")) {
						columnValue = rs.getInt(index)+"";
					} else {
						columnValue = rs.getString(index);
					}
					rowsData.addElement(columnValue);
					index++;
					if (auxColumnDefine.length() > 0) {
						rowsData.addElement(rs.getString(index));
						index++;
					}
				}
				String[] array = new String[rowsData.size()];
				for (int i=0; i<rowsData.size(); i++)
					array[i] = (String)rowsData.get(i);
				detailRows.addElement(array);
				// seq is the first selected column, so the row's first value is parsed as the seq
				// number. Rows arrive ordered by seq, so after the loop this holds the last one.
				seqValue = Integer.valueOf((String)rowsData.get(0));
			}
			rs.close();
			// 交易筆數不足補空資料
			for(int i=seqValue+1; i<=seqValue+10; i++) {
				boolean seqValueExists = false;
				for(int j=0; j<detailRows.size(); j++) {
					if(((String[])detailRows.get(j))[0].equals(String.valueOf(i)))
						seqValueExists = true;
				}
				if(!seqValueExists) {
					String[] rowData = new String[columnNameOffset];
					for(int j=0; j<columnNameOffset; j++) {
						rowData[j] = j==0?String.valueOf(i):"";
					}
					detailRows.addElement(rowData);
				}
			}
		} catch (Exception ex) { 
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				;
			}
		}		
		return detailRows;
	}
	
	/**
	 * Returns {label, type} heading pairs for the detail grid, from seq onward. A label gains "⊙"
	 * when the entry has a default (slot 0), otherwise "∥" when slot 11 is set, otherwise "⊕" when
	 * slot 12 is set; only the first of these applies. A join entry with four parts adds
	 * "|label※|" typed "c".
	 */
	public static Vector buildHeaderLabels(Vector tableStructure) {
    	int seqFieldIndex = indexOfColumn(tableStructure, "seq");
		Vector columns = new Vector();
        // 產生程式欄位資料
    	for (int i=seqFieldIndex; i<tableStructure.size(); i++) { 
    		String defaultValue   = ((String[])tableStructure.get(i))[0]; 
    		String labelName      = ((String[])tableStructure.get(i))[2]; 
    		String labelType      = ((String[])tableStructure.get(i))[3]; 
    		String linkedColumns  = ((String[])tableStructure.get(i))[11]; 
    		String idJoinDefine   = ((String[])tableStructure.get(i))[12];
    		String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
	   		if(defaultValue.length() > 0) 
	   			labelName += "⊙";
	   		else if(linkedColumns.length() > 0) 
	   			labelName += "∥";
	   		else if(idJoinDefine.length() > 0) 
	   			labelName += "⊕"; 
			columns.addElement(new String[] { labelName, labelType });
			if (auxColumnsDefine.length() > 0) {
	    		String[] fields = auxColumnsDefine.replace(",", "@").split("@");
				if (fields.length >= 4)
					columns.addElement(new String[] {"|"+fields[3]+"※|", "c" });
			}
    	}    		
		return columns;
	}

	/**
	 * Returns the positions of join entries, counted from seq, each prefixed by a comma. With seq
	 * at position 1 and [key, seq, a (join), b], the counter starts at -1, reaches 0 and 1 on the
	 * first two entries and 2 on a, which is appended as ",2". It then steps to 3 for a's joined
	 * value, and b gets 4. No join entries give "".
	 */
	public static String groupBreakIndexes(Vector tableStructure) {
	    String result = "";
	    int columnBreakIndex = -indexOfColumn(tableStructure, "seq");
    	for (int i=0; i<tableStructure.size(); i++) { 
    		columnBreakIndex++;
    		String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
	    	if (auxColumnsDefine.length() > 0) {
	    		result += ","+columnBreakIndex;
	    		columnBreakIndex++;
	    	}
	    }
		return result;
	}
	
	/**
	 * Replaces a parent's detail rows in one transaction. Unless action is "新增" it first deletes
	 * by the old key values idValue, then inserts each non-blank grid row with the parent keys in
	 * front and a freshly numbered seq. Returns true once committed; on any failure it rolls back
	 * and returns false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean saveRecord(
			Connection connection, 
			String sqlTableName, 
			Vector tableStructure, 
			Vector keyColumns, 
			Vector idValue, 
			Text[][] rowCells, 
			String action) {
		boolean executed = false;
    	Statement stmt = null;
		try { 
        	stmt = connection.createStatement();
        	String sql;
			PreparedStatement insert = connection.prepareStatement(sql=SqlUtil.buildInsertSql(tableStructure, sqlTableName));
			PreparedStatement delete = connection.prepareStatement(sql=SqlUtil.buildDeleteSql(keyColumns, sqlTableName));
			// Every idValue is bound to the delete as a string, in order. With "新增" the delete
			// gets no batch, so its executeBatch below runs nothing.
			if(!action.equals("新增")) {
				// Populate query parameters
				for(int i=0; i<idValue.size(); i++) {
	    			String oldId = (String)idValue.get(i);
	    			delete.setString(i+1, oldId);
				}
				delete.addBatch();
			}
			int seqFieldIndex = indexOfColumn(tableStructure, "seq");
			Vector removedRows = new Vector();
 			int columnIndex=0;
			// Marks the grid columns that hold joined display values, counted as in
			// groupBreakIndexes. With seq at position 1 and [key, seq, a (join), b], "@2@" marks
			// grid column 2, a's joined value, which is not stored.
			for(int i=0; i<tableStructure.size(); i++) {
				columnIndex++;
				String auxColumnsDefine = ((String[])tableStructure.get(i))[13]; 
		    	if (auxColumnsDefine.length() > 0) {
		    		removedRows.addElement("@"+(columnIndex-seqFieldIndex)+"@");
		    		columnIndex++;
		    	}
			}
			Vector valuesWithoutRemovedRows = new Vector();
	    	int newSeq=1;
			for(int i=0; i<rowCells.length; i++) {
				// The width is parent keys plus grid cells minus joined cells: 1 key and 4 cells
				// minus 1 gives key, seq, a, b.
				String[] valuesWithoutCombo = new String[idValue.size() + rowCells[i].length - removedRows.size()];
				int fieldIndex=0;
        		for(int j=0; j<idValue.size(); j++) {
        			String parentValue = (String)idValue.get(j);
        			valuesWithoutCombo[fieldIndex++] = parentValue;
        		}
				// A row is kept when cell 1 has text, or, for d_mc_detlp, when any of cells 2, 5
				// or 8 holds exactly 10 characters. Rows that are not kept are cleared in the grid
				// from cell 1 onward.
				if (rowCells[i][1].getText().length() > 0 
						|| sqlTableName.equals("d_mc_detlp") && (rowCells[i][2].getText().length()==10
								|| rowCells[i][5].getText().length()==10 || rowCells[i][8].getText().length()==10)) {
	        		// Kept rows get seq values 1, 2, 3 and so on in grid order, replacing cell 0,
	        		// so gaps left by dropped rows close up.
	        		valuesWithoutCombo[fieldIndex++] = (newSeq++)+"";
					// 產生程式欄位資料
	            	for(int j=1; j<rowCells[i].length; j++) {
	                	boolean skip = false;
	                	for (int k=0; k<removedRows.size(); k++) {
	                		String value = (String)removedRows.get(k);
	                		if (value.equals("@"+j+"@")) {
	                			skip = true;
	                			break;
	                		}
	                	}
	                	if (skip) continue;
	            		String userInput = rowCells[i][j].getText();
	            		valuesWithoutCombo[fieldIndex++] = userInput;
	            	} 
		        	valuesWithoutRemovedRows.addElement(valuesWithoutCombo);
				} else {
	            	for(int x=1; x<rowCells[i].length; x++) {
	            		rowCells[i][x].setText("");
					}
				}
	    	}
			for(int i=0; i<valuesWithoutRemovedRows.size(); i++) {
				String[] vArray = (String[])valuesWithoutRemovedRows.get(i);
				// Element j is bound with the type of structure entry j, so the structure must
				// list the parent keys first, then seq and the detail columns in grid order.
				for(int j=0; j<vArray.length; j++) {
					String columnValue = vArray[j];
		    		String dataType = ((String[])tableStructure.get(j))[3];
		    		int precision = Integer.valueOf(((String[])tableStructure.get(j))[5]);
					if(dataType.contains("int")) {
						insert.setInt(j+1, Integer.valueOf(columnValue.length()==0?"0":columnValue));
		    		} else if(dataType.contains("num")) {
		    			insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue.length()==0?"0":columnValue), precision));
		    		} else if(dataType.contains("float")) {
		    			columnValue = columnValue.length()==0?"0":columnValue; 
		    			if(precision==0)
		    				insert.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(columnValue), precision));
		    			else
		    				insert.setDouble(j+1, DbUtil.roundTo(Double.valueOf(columnValue), precision));
		    		} else {
		    			insert.setString(j+1, columnValue);
		    		}
				}
				insert.addBatch();
			}
			// Disable auto commit mode
			connection.setAutoCommit(false);
			// Execute the delete batch
			delete.executeBatch();
			delete.close();
			// Execute the insert batch
			insert.executeBatch();
			connection.commit();
			connection.setAutoCommit(true);
			insert.close();
			executed = true;
		} catch (Exception ex) { 
			try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				;
			}
		}		
		return executed;
	}

	/**
	 * Returns the next id: a prefix made of idValue plus characters 2 to 5 of workingDate with its
	 * "/" removed, followed by a three-digit counter one above the highest existing one. It
	 * searches ids of length 8 whose first five characters equal the prefix, so matches are found
	 * only when the prefix is five characters long. An id ending in 041 gives 42, which is passed
	 * to DbUtil.padIntTo with width 3; with no match the counter starts from "000" and becomes 1.
	 * Errors give "".
	 */
	public static String nextSerialNumber(Connection connection, String sqlTableName, String idValue, String idFieldName, String workingDate) {
		String newId = "";
    	Statement stmt = null;
		try { 
        	stmt = connection.createStatement();
        	String sql;
        	sql = idValue+workingDate.replace("/", "").substring(2, 6);
			ResultSet rs;
        	String lastId = "";
        	String order = "000";
			// Descending order with limit 1 returns the highest id with this prefix, and its
			// characters from position 5 onward are the counter.
			sql = "SELECT * FROM "+sqlTableName+" where length("+idFieldName+")=8 and substr("+idFieldName+",1,5)='"+sql+"' order by "+idFieldName+" desc limit 1";
			rs = stmt.executeQuery(sql);
			if(rs.next()) {
				lastId = rs.getString(idFieldName).substring(5);
				order = lastId;
			}
			rs.close(); 
			int lastIdSeq = Integer.valueOf(order)+1;
			order = DbUtil.padIntTo(lastIdSeq, 3);
			newId = idValue+workingDate.replace("/", "").substring(2, 6)+order;
		} catch (Exception ex) { 
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				;
			}
		}		
		return newId;
	}

	/**
	 * Returns the spec strings that readColumnSpecs parses for each known table, or null for any
	 * other table; position i must describe the table's column i. Text before "%" is the display
	 * name, (r), (x), (i), (d), (D) and (u) are flags, #…# is a default, *…* is a join, and a
	 * digit in parentheses is a scale. "客戶編號%(r)(x)*d_cust,cust_id,cust_sname,簡稱*" gives display
	 * name "客戶編號" and join definition "d_cust,cust_id,cust_sname,簡稱".
	 */
	public static String[] columnLabelsFor(String table) {
		if(table.equals("d_mc")) 
			return new String[] {
				 "訂單製令%(r)(x)", "預交日期%(r)(x)#date#", "客戶編號%(r)(x)*d_cust,cust_id,cust_sname,簡稱*",
				 "產品編號%(r)(x)", "良品率%(x)", "訂單數量%(x)(i)", "庫存數量A%(x)(i)", "入庫數量%(i)", 
				 "半成品1編號%(r)(x)", "半成品1良品率%(x)", "半成品2編號%(r)(x)", "半成品2良品率%(x)",
				 "毛泡排程總數%(x)", "半成品排程總數%(x)", "BASING排程總數%(x)" };
		if (table.equals("d_mc_detl")) 
			return new String[] {"訂單製令%(x)", "序號%(x)", "通知單號%", "預計完成%(r)#date#", "產品編號%#prd_id#", "分單數量%(i)", "備註%", "P2T單價P%(d)(4)", "P2T單價T%(D)(4)"};
		if (table.equals("d_mc1") || table.equals("d_mc2")) 
			return new String[] {"製令編號%(r)", "製令日期%(r)#date#", "產品編號%(r)#prd_id#", "良品率%(x)", "製令數量%(i)", 
					"庫存數量A%(x)(i)", "入庫數量%(i)", "半成品1編號%(r)(x)", "半成品1良品率%(x)", 
					"半成品2編號%(r)(x)", "半成品2良品率%(x)",
					"毛泡排程總數%(x)", "半成品排程總數%(x)", "BASING排程總數%(x)"};
		if (table.equals("d_mc1_detl") || table.equals("d_mc2_detl")) return new String[] {"訂單製令%(x)", "序號%(x)", "通知單號%", "預計完成%(r)#date#", "產品編號%#prd_id#", "分單數量%(i)", "備註%"};
		if (table.equals("d_mc_detlp")) 
			return new String[] {
					"訂單製令%(x)", "序號%(x)", 
					"毛泡廠別%(u)", "毛泡預計完成%(r)#date#", "毛泡排程數量%(D)(2)",
					"半成品廠別%(u)", "半成品預計完成%(r)#date#", "半成品排程數量%(D)(2)", 
					"BASING廠別%(u)", "BASING預計完成%(r)#date#", "BASING排程數量%(D)(2)"};
		return null;
	}

	/**
	 * Returns the structure positions shown in the listing. Names starting with "d_mc" but not
	 * "d_mc1" or "d_mc2", which includes d_mc_detl and d_mc_detlp, get 0 to 5; d_mc1 and d_mc2
	 * names get 0 to 4; any other name gets null.
	 */
	private static int[] indexesForType(String sqlTableName) {
		if (sqlTableName.startsWith("d_mc") && !sqlTableName.startsWith("d_mc1") && !sqlTableName.startsWith("d_mc2")) {
			return new int[] { 0, 1, 2, 3, 4, 5 };
		} else if (sqlTableName.startsWith("d_mc1")) {
			return new int[] { 0, 1, 2, 3, 4 };
		} else if (sqlTableName.startsWith("d_mc2")) {
			return new int[] { 0, 1, 2, 3, 4 };
		} else {
			return null;
		}
	}

	/**
	 * Compares the three schedule totals on the header form with sums taken from the detail grid,
	 * for d_mc_detlp only. A null argument gives false, and any other table gives true without
	 * checking.
	 */
	@SuppressWarnings("unchecked")
	public static boolean validateTotals(
			Shell shell, String sqlTableName, String dbTableName, 
			Text[] tableRowCells, Text[][] rowCells, boolean showInfo) {
		boolean validated = true;
		if (tableRowCells == null || rowCells == null) return false;
		if (!dbTableName.equals("d_mc_detlp")) return true;
		// get table real indexes of grand total
		double groundTotalP = 0.0, groundTotalT = 0.0, groundTotalB = 0.0;
		// The header total cells are at positions 12 to 14 on the d_mc form and 11 to 13
		// otherwise, matching the three "排程總數" entries in the columnLabelsFor lists for d_mc and
		// for d_mc1 and d_mc2.
		int groundTotalPIndex = sqlTableName.equals("d_mc")? 12:  11;
		int groundTotalTIndex = sqlTableName.equals("d_mc")? 13:  12;
		int groundTotalBIndex = sqlTableName.equals("d_mc")? 14:  13;
		if(tableRowCells[groundTotalPIndex].getText().length()>0) groundTotalP += DbUtil.roundTo(Double.valueOf(tableRowCells[groundTotalPIndex].getText()), 2);
		if(tableRowCells[groundTotalTIndex].getText().length()>0) groundTotalT += DbUtil.roundTo(Double.valueOf(tableRowCells[groundTotalTIndex].getText()), 2);
		if(tableRowCells[groundTotalBIndex].getText().length()>0) groundTotalB += DbUtil.roundTo(Double.valueOf(tableRowCells[groundTotalBIndex].getText()), 2);
		// get total of item total cells
		double itemTotalP = 0, itemTotalT = 0, itemTotalB = 0;
		// get real index of item total
		int itemTotalPIndex = 3, itemTotalTIndex = 6, itemTotalBIndex = 9;
		// A detail quantity (cells 3, 6 and 9) counts only when its factory cell (1, 4, 7) has
		// text and its date cell (2, 5, 8) has exactly 10 characters. Each counted quantity is
		// rounded to 2 decimals and added with DbUtil.addPrecise. The cell layout follows the
		// d_mc_detlp specs from seq onward.
		for(int i=0; i<rowCells.length; i++) {
			if (rowCells[i][1].getText().length() > 0 
					&& rowCells[i][2].getText().length() == 10
					&& rowCells[i][itemTotalPIndex].getText().length() > 0)
				itemTotalP = DbUtil.addPrecise(itemTotalP, DbUtil.roundTo(Double.valueOf(rowCells[i][itemTotalPIndex].getText()), 2), 2);
			if (rowCells[i][4].getText().length() > 0
					&& rowCells[i][5].getText().length() == 10
					&& rowCells[i][itemTotalTIndex].getText().length() > 0)
				itemTotalT = DbUtil.addPrecise(itemTotalT, DbUtil.roundTo(Double.valueOf(rowCells[i][itemTotalTIndex].getText()), 2), 2);
			if (rowCells[i][7].getText().length() > 0
					&& rowCells[i][8].getText().length() == 10
					&& rowCells[i][itemTotalBIndex].getText().length() > 0)
				itemTotalB = DbUtil.addPrecise(itemTotalB, DbUtil.roundTo(Double.valueOf(rowCells[i][itemTotalBIndex].getText()), 2), 2);
		}
		// check
		if ((groundTotalP != itemTotalP || groundTotalT != itemTotalT || groundTotalB != itemTotalB) && (itemTotalP+itemTotalT+itemTotalB) != 0) {
			// The message appears when any header total differs from its detail sum and the three
			// detail sums do not add up to zero. Passing showInfo as false suppresses it.
			if (showInfo)
				MessageDialogs.showInfo(shell, 
					"毛泡總排程數量 "+groundTotalP+"不等於 明細加總數量 "+itemTotalP+
					"\n\n半成品總排程數量 "+groundTotalT+"不等於 明細加總數量 "+itemTotalT+
					"\n\n成品總排程數量 "+groundTotalB+"不等於 明細加總數量 "+itemTotalB+
					"\n\n其中一項排程數量異常", true);
			validated = true;
		}
		return validated;
	}

}
