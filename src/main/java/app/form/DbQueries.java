/*
 * Static helpers behind generic master/detail record forms built on JDBC and SWT.
 * loadColumnMetadata combines a table's result-set metadata with the per-column definition strings
 * from getFormColumnDefs into String[] metadata rows. Nearly every other method reads those rows
 * by fixed index: 1 is the column name, 3 the type, 5 the scale, 7 the key name and 13 a
 * comma-separated join spec. visibleColumns narrows the rows to key columns, with each one's
 * metadata index and grid position; the load, fetch, save, delete and row-compare methods use this
 * to build WHERE clauses and to find key cells in a Table. Writes run as batches with auto-commit
 * switched off and back on and are rolled back on failure, while most readers log exceptions to
 * stderr and return whatever they had built.
 */
package app.form;

import java.math.BigDecimal;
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
import app.editor2.RecordDao;
import app.menu.ExtendedConditionInputDialog;
import app.picker.MessageDialogs;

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

public class DbQueries {

	/**
	 * Holder returned by loadWithProgress. It is set to a new empty Vector at the start of each
	 * call and returned once the progress shell is disposed. Being static, it is shared by every
	 * caller.
	 */
	static Vector results;
	
	/**
	 * Builds grid header pairs {title, type} for the columns whose metadata index appears in the
	 * list from getSkippedColumnIndexes. A column whose join spec has at least four comma parts
	 * gets a second header "|label|" typed "c", for the lookup value queryRows reads right after
	 * that column.
	 */
	public static Vector selectedColumnHeaders(String tablename, Vector allColumnsMetaData) {
		
		int[] skippedColumns = getSkippedColumnIndexes(tablename);
	
		Vector columnHeaders = new Vector();
		
		for (int i = 0; i < allColumnsMetaData.size(); i++) {
			
			boolean skip = false;
		
			for (int j = 0; j < skippedColumns.length; j++) {
				
				if (i == skippedColumns[j]) {
					
					skip = true;
					break;
				}
			}

			// The listed indexes are the columns kept, not dropped: skip becomes true on a match,
			// and the column is added only then.
			if (skip) {
			
				// Element 2 is the title, taken from the text before the first '%' in the column
				// definition, not the database column name.
				String columnName = ((String[]) allColumnsMetaData.get(i))[2];
				String columnType = ((String[]) allColumnsMetaData.get(i))[3];
				String joinSpec = ((String[]) allColumnsMetaData.get(i))[13];
			
				columnHeaders.addElement(new String[] {columnName, columnType});
			
				if (joinSpec.length() > 0) {
				
					// Commas become '@' before the split. For example "prd,prd_id,prd_name,Name"
					// gives four parts, and the fourth, "Name", becomes the header "|Name|".
					String[] parameters = joinSpec.replace(",", "@").split("@");
					
					if (parameters.length >= 4) {
						
						String lookupField = parameters[3];
					
						columnHeaders.addElement(new String[] {"|" + lookupField + "|", "c"});
					}
				}
			}
		}
		
		return columnHeaders;
	}

	/**
	 * Opens a 500x60 shell with a progress bar, starts a ProgressJob with the query arguments, and
	 * runs the SWT event loop on the calling thread until the shell is disposed. It then returns
	 * the static results vector. Because it calls readAndDispatch, it has to run on the display's
	 * thread.
	 */
	public static Vector loadWithProgress(final Connection connection, final String tablename, final Vector allColumnsMetaData, final String condition) {

		results = new Vector();
		
		try {
			
			final Display disp = Display.getDefault();

			final Shell shell = new Shell(SWT.BORDER);
			
			final Monitor[] monitor = disp.getMonitors();

			shell.setSize(500, 60);
			// Centres the shell on the first monitor. For a 1920x1080 monitor at the origin, x =
			// (1920-500)/2 = 710 and y = (1080-60)/2 = 510. Math.max pins the shell to the
			// monitor's top-left corner when the monitor is smaller than the shell.
			shell.setBounds(monitor[0].getBounds().x + Math.max(0, (monitor[0].getBounds().width - 500) / 2), 
					        monitor[0].getBounds().y + Math.max(0, (monitor[0].getBounds().height - 60) / 2),
					        500, 60);
		
			shell.setBackground(new Color(disp, new RGB(64, 128, 128)));
			shell.addPaintListener(new BorderPainter(shell, disp));
			
			final ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
			progressBar.setMinimum(0);
			progressBar.setMaximum(100);
			progressBar.setSelection(0);
			progressBar.setBounds(6, 6, 480, 42);
			progressBar.addPaintListener(new ProgressTextPainter(progressBar, disp));
		
			// The job receives the display, bar and shell. The loop below ends only when the shell
			// is disposed, so this call blocks until that happens.
			new ProgressJob(disp, progressBar, shell, connection, tablename, allColumnsMetaData, condition).start();
		
			shell.setActive();
			shell.open();
		
			while (!shell.isDisposed()) {
				
				if (!disp.readAndDispatch()) disp.sleep();
			}
			
		} catch (Exception ex) {
		}

		// Exceptions during setup are swallowed, so the caller gets whatever results holds at that
		// point, possibly an empty Vector.
		return results;
	}

	/**
	 * Reads the table's rows for the list grid. It first counts the matching rows to drive the
	 * progress bar. It then selects the kept columns (per getSkippedColumnIndexes), plus the
	 * joined lookup field of each column with a four-part join spec, LEFT JOINed through SqlUtil
	 * and ordered by the key columns. Each row becomes a String[] in grid order; on an exception
	 * it logs and returns the rows read so far.
	 */
	public static Vector queryRows(Connection connection, String tablename, Vector allColumnsMetaData, String condition, ProgressBar progressBar) {

		Vector columnData = new Vector();
		Vector columnMetaData = visibleColumns(allColumnsMetaData);
		
		int[] skippedColumns = getSkippedColumnIndexes(tablename);
		
		Statement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			statement = connection.createStatement();

			int recordCount = 0;
			int count = 0;
			
			// An empty condition becomes a single space so the concatenations below stay well
			// formed; otherwise "a=1" becomes " where a=1".
			condition = (condition.length() == 0)? " " : " where " + condition;

			// Record count
			
			resultSet = statement.executeQuery("SELECT count(*) FROM " + tablename + condition);
			
			// recordCount stays 0 when the count returns no row, which switches off the progress
			// updates below.
			if (resultSet.next()) {
				
				recordCount = resultSet.getInt(1);
			}
			
			resultSet.close();
			
			// 勾選的order by欄位

			String sortSqlString = " order by ";
			
			// Adding sort fields
			
			for (int i = 0; i < columnMetaData.size(); i++) {
				
				String columnName = ((String[]) columnMetaData.get(i))[0];
				
				// Sort columns come from visibleColumns, that is columns with a key name in
				// element 7, in metadata order. For example keys id and seq in table t give "
				// order by t.id,t.seq".
				sortSqlString += tablename + "." + columnName + ",";
			}
			
			if (sortSqlString.endsWith(",")) {
				
				sortSqlString = sortSqlString.substring(0, sortSqlString.length() - 1);
			}

			String selectSqlString = "";
			String formJoinString = "";
			
			for (int i = 0; i < allColumnsMetaData.size(); i++) {
				
				boolean skip = false;
				
				for (int j = 0; j < skippedColumns.length; j++) {
					
					if (i == skippedColumns[j]) {
						
						skip = true;
						break;
					}
				}
				
				if (skip) {
					
					// Element 1 is the database column name, unlike the title in element 2 used
					// for headers.
					String columnName = ((String[]) allColumnsMetaData.get(i))[1];
					String joinSpec = ((String[]) allColumnsMetaData.get(i))[13];
					
					String[] parameters = joinSpec.replace(",", "@").split("@");
	
					selectSqlString += tablename + "." + columnName + ",";
					
					if (parameters.length >= 4) {
						
						String refTable = parameters[0];
						String localField = parameters[1];
						String refField = parameters[2];
						
						// The join uses the first two parts (reference table, local field), and
						// the select list gains refTable.refField, so such a column takes two
						// result columns.
						formJoinString += SqlUtil.buildSingleLeftJoin(tablename, columnName, refTable, localField) + " ";
						
						selectSqlString += refTable + "." + refField + ",";
					}
				}
			}

			selectSqlString = selectSqlString.substring(0, selectSqlString.length() - 1);
			
			// condition already carries its own leading space or " where ", and sortSqlString
			// starts with " order by ".
			ResultSet mainResultSet = statement.executeQuery("select " + selectSqlString + " from " + tablename + formJoinString + " " + condition + sortSqlString);

			while (mainResultSet.next()) {
				
				// Progress
				
				if (recordCount > 0) {
					
					count++;
					// Percentage with integer division: the 37th of 200 rows sets 37*100/200 = 18.
					progressBar.setSelection(count * 100 / recordCount);
				}
				
				// All columns
				
				Vector columnValue = new Vector();
				// JDBC positions start at 1. columnIndex advances once per kept column and once
				// more for its lookup value, so reads stay aligned with the select list.
				int columnIndex = 1;
				
				for (int i = 0; i < allColumnsMetaData.size(); i++) {
					
					boolean skip = false;
					
					for (int j = 0; j < skippedColumns.length; j++) {
						
						if (i == skippedColumns[j]) {
							
							skip = true;
							break;
						}
					}
					
					if (skip) {
						
						String columnType = ((String[]) allColumnsMetaData.get(i))[3];
						String joinSpec = ((String[]) allColumnsMetaData.get(i))[13];
						int numberPrecision = Integer.valueOf(((String[]) allColumnsMetaData.get(i))[5]);

						String columnContent = "";
							
						// Types are dispatched by substring. Types containing "float" or "num" are
						// formatted with the scale in element 5 by DbUtil.formatAmount, "int" is
						// read with getInt (a SQL NULL shows as "0"), and anything else is read as
						// a string.
						if (columnType.contains("float")) {
								
							columnContent = DbUtil.formatAmount(mainResultSet.getDouble(columnIndex), numberPrecision);
							
						} else if (columnType.contains("num")) {
								
							columnContent = DbUtil.formatAmount(mainResultSet.getDouble(columnIndex), numberPrecision);
								
						} else if (columnType.contains("int")) {
								
							columnContent = mainResultSet.getInt(columnIndex) + "";
								
						} else {
								
							columnContent = mainResultSet.getString(columnIndex);
						}

						columnValue.addElement(columnContent);
							
						columnIndex++;
						
						// A non-empty element 13 means a lookup value follows in the result.
						// getString returns null when the LEFT JOIN found no reference row.
						if (joinSpec.length() > 0) {
							
							columnValue.addElement(mainResultSet.getString(columnIndex));
							
							columnIndex++;
						}
					}
				}
				
				String[] hiddenColumnData = new String[columnValue.size()];
				
				for (int i = 0; i < columnValue.size(); i++) {
					
					hiddenColumnData[i] = (String) columnValue.get(i);
				}
				
				columnData.addElement(hiddenColumnData);
			}
				
			mainResultSet.close();
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
			
		} finally {
			
			try {
				
				// If createStatement itself failed, statement is null and the resulting exception
				// is swallowed here.
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return columnData;
	}
	
	/**
	 * Loads one record for the edit dialog. Every metadata column yields a six-element row
	 * {warning mark, title, value, lookup text, lookup kind, lookup key}. When columnValue holds
	 * the key values (one per visible key column, in order), the record is selected by those keys
	 * and the value and lookup slots are filled; otherwise they stay "". The rows are returned
	 * even if the query fails.
	 */
	public static Vector fetchRecordValues(Connection connection, String table, Vector allColumns, Vector columnValue) {
		
		Vector recordValues = new Vector();
		Vector visibleColumns = visibleColumns(allColumns);
		Statement statement = null;
		ResultSet resultSet = null;
		
		try {

			statement = connection.createStatement();
			
			for (int i = 0; i < allColumns.size(); i++) {
				
				String columnName = ((String[]) allColumns.get(i))[0];
				String lookupTable = ((String[]) allColumns.get(i))[11];
				String joinParameters = ((String[]) allColumns.get(i))[12];
				// Element 9 is "x" for definitions carrying "(x)", which puts the "※" mark in
				// front of the title.
				String warningFlag = ((String[]) allColumns.get(i))[9].equals("x")? "※" : "";
				String lookupType = "";
				String joinKey = "";
				
				// The lookup kind comes from the first non-empty of element 0 ("call_id"), element
				// 11 ("combo") or element 12 ("mcombo"), and that element becomes the key. If none
				// is set, both stay empty strings.
				if (columnName.length() > 0) {
					
					lookupType = "call_id";
					joinKey = columnName;
					
				} else if (lookupTable.length() > 0) {
					
					lookupType = "combo";
					joinKey = lookupTable;
					
				} else if (joinParameters.length() > 0) {
					
					lookupType = "mcombo";
					joinKey = joinParameters;
				}
				
				recordValues.addElement(new String[] {warningFlag, 
						                            ((String[]) allColumns.get(i))[2], "", "", lookupType, joinKey});
			}

			if (columnValue.size() > 0) {
				
				String sqlKeyString = " where ";
			
				for (int i = 0; i < visibleColumns.size(); i++) {
				
					String fieldName   = ((String[]) visibleColumns.get(i))[0];
					String fieldType   = ((String[]) visibleColumns.get(i))[1];
					String fieldValue  = (String) columnValue.get(i);

					// Key values are spliced into the SQL text: numeric types go in unquoted, with
					// empty meaning 0, and other types go in single quotes. For example an int key
					// id "5" and a text key code "A" give " where t.id=5 and t.code='A' and ".
					if (fieldType.contains("num") || fieldType.contains("int") || fieldType.contains("float")) {
					
						fieldValue = (fieldValue.length() == 0)? "0" : fieldValue;
					
						sqlKeyString += table + "." + fieldName + "=" + fieldValue + " and ";
					
					} else {
						
						sqlKeyString += table + "." + fieldName + "='" + fieldValue + "' and ";
					}
				}
			
				// Cutting four characters removes the final "and " but keeps the space before it,
				// leaving " where t.id=5 ".
				sqlKeyString = sqlKeyString.substring(0, sqlKeyString.length() - 4);	
			
				String selectSqlString = "";
				String formJoinString = "";
			
				for (int i = 0; i < allColumns.size(); i++) {
				
					String columnName = ((String[]) allColumns.get(i))[1];
					String joinSpec = ((String[]) allColumns.get(i))[13];
					
					String[] parameters = joinSpec.replace(",", "@").split("@");

					selectSqlString += table + "." + columnName + ",";
					
					if (parameters.length >= 4) {
						
						String refTable = parameters[0];
						String localField = parameters[1];
						String refField = parameters[2];
						
						formJoinString += SqlUtil.buildSingleLeftJoin(table, columnName, refTable, localField) + " ";
						
						selectSqlString += refTable + "." + refField + ",";
					}
				}
				
				selectSqlString = selectSqlString.substring(0, selectSqlString.length() - 1);

				resultSet = statement.executeQuery("select " + selectSqlString + " from " + table + formJoinString + " " + sqlKeyString);
	
				// Only the first matching row is used. With no match the value slots keep their
				// "".
				if (resultSet.next()) {
					
					// j is the JDBC column position and advances twice for a column with a join
					// spec, matching the select list built above.
					int j = 1;
				
					for (int i = 0; i < allColumns.size(); i++) {
						
						String columnValues[] = (String[]) recordValues.get(i);
						String fieldType = ((String[]) allColumns.get(i))[3];
						int numberPrecision = Integer.valueOf(((String[]) allColumns.get(i))[5]);
						String joinSpec = ((String[]) allColumns.get(i))[13];

						if (fieldType.contains("float")) {
							
							columnValues[2] = DbUtil.formatAmount(resultSet.getDouble(j), numberPrecision);
							
						} else if (fieldType.contains("num")) {
							
							columnValues[2] = DbUtil.formatAmount(resultSet.getDouble(j), numberPrecision);
							
						} else if (fieldType.contains("int")) {
							
							columnValues[2] = resultSet.getInt(j) + "";
							
						} else {
							
							columnValues[2] = resultSet.getString(j);
						}
						
						j++;
						
						if (joinSpec.length() > 0) {
							
							columnValues[3] = resultSet.getString(j);
							
							j++;
						}
						
						recordValues.set(i, columnValues);
					}
				}
			
				resultSet.close();
			}
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}

		return recordValues;
	}
	
	/**
	 * Inserts or updates one master record from the dialog's Text fields, which are indexed by
	 * metadata position. The new key values are read first and must all be non-empty. For an add,
	 * or an update that changes a key, recordExists then checks for a clash. Returns the new key
	 * values on success, or an empty Vector after showing a failure message.
	 */
	public static Vector saveRecord(Shell shell, Connection connection, String table, Vector allColumns, Vector oldColumnValue, Text[] textValue, String dialogAction) {
		
		boolean saveSuccess = false;
		boolean keyChanged = false;
		boolean formExists = false;
		Vector oriKeyValue = new Vector();
		Vector recordValues = visibleColumns(allColumns);
		Statement statement = null;
		
		try {
			
			statement = connection.createStatement();
			
			String insertRecordSqlString = SqlUtil.buildInsertSql(allColumns, table);
			String updateRecordSqlString = SqlUtil.buildUpdateSql(allColumns, table);
		
			PreparedStatement preparedInsertRecordStatement = connection.prepareStatement(insertRecordSqlString);
			PreparedStatement preparedUpdateRecordStatement = connection.prepareStatement(updateRecordSqlString);

			// 取得新的key值並檢查是否有更改
			
			for (int i = 0; i < recordValues.size(); i++) {
				
				String oldValue = (String) oldColumnValue.get(i);
				// recordValues rows come from visibleColumns, so element 3 is the key column's
				// metadata index, which picks its Text field.
				String newValue = textValue[Integer.valueOf(((String[]) recordValues.get(i))[3])].getText();
				
				if (newValue.length() == 0) {
					
					MessageDialogs.showInfo(shell, "資料" + dialogAction + "失敗!!唯一鍵值(編號)沒有設定資料", true);
					
					return new Vector();
					
				} else {
					
					oriKeyValue.addElement(newValue);
				}
				
				// Any differing key field marks the record as re-keyed, which turns on the
				// duplicate check for an update.
				if (!oldValue.equals(newValue)) {
					
					keyChanged = true;
				}
			}

			// 新增, 或更新時更改了key, 檢查鍵值是否已存在
			
			if (dialogAction.equals("新增") || (keyChanged && dialogAction.equals("更新"))) {

				// Runs only for an add ("新增") or a re-keyed update ("更新"). An unchanged update
				// skips the check, because the record's own row would match.
				formExists = DbQueries.recordExists(connection, table, recordValues, oriKeyValue);	
			}

			// If the key already exists nothing is written; saveSuccess stays false and the
			// message below is shown.
			if (!formExists) {
				
				if (dialogAction.equals("新增")) { // 新增
					
					for (int i = 0; i < allColumns.size(); i++) {
						
						String newValue = textValue[i].getText();
						String columnType = ((String[]) allColumns.get(i))[3];
						int numberPrecision = Integer.valueOf(((String[]) allColumns.get(i))[5]);

						// Parameter i+1 binds the i-th metadata column, so SqlUtil.buildInsertSql
						// has to list every column in metadata order. Empty numeric input is
						// stored as 0. A "float" column with scale 0 is bound as an int: the value
						// goes through DbUtil.roundTo and is then cast.
						if (columnType.contains("int")) {
							
							preparedInsertRecordStatement.setInt((i + 1), Integer.valueOf((newValue.length() == 0)? "0" : newValue));

						} else if (columnType.contains("num")) {							
							
							preparedInsertRecordStatement.setDouble((i + 1), DbUtil.roundTo(Double.valueOf((newValue.length() == 0)? "0" : newValue), numberPrecision));
							
						} else if (columnType.contains("float")) {							
							
							newValue = (newValue.length() == 0)? "0" : newValue;
							
							if (numberPrecision == 0) {
								
								preparedInsertRecordStatement.setInt((i + 1), (int) DbUtil.roundTo(Double.valueOf(newValue), numberPrecision));
								
							} else {
							
								preparedInsertRecordStatement.setDouble((i + 1), DbUtil.roundTo(Double.valueOf(newValue), numberPrecision));
							}
							
						} else {
							
							preparedInsertRecordStatement.setString((i + 1), newValue);
						}	
					}
			
					preparedInsertRecordStatement.addBatch();
					
				} else { // 更新
					
					for (int i = 0; i < allColumns.size(); i++) {
						
						String newValue = textValue[i].getText();
						String columnType = ((String[]) allColumns.get(i))[3];
						int numberPrecision = Integer.valueOf(((String[]) allColumns.get(i))[5]);

						if (columnType.contains("int")) {
							
							preparedUpdateRecordStatement.setInt((i + 1), Integer.valueOf((newValue.length() == 0)? "0" : newValue));

						} else if (columnType.contains("num")) {							
							
							preparedUpdateRecordStatement.setDouble((i + 1), DbUtil.roundTo(Double.valueOf((newValue.length() == 0)? "0" : newValue), numberPrecision));
							
						} else if (columnType.contains("float")) {							
							
							newValue = (newValue.length() == 0)? "0" : newValue;
							
							if (numberPrecision == 0) {
								
								preparedUpdateRecordStatement.setInt((i + 1), (int) DbUtil.roundTo(Double.valueOf(newValue), numberPrecision));
								
							} else {
							
								preparedUpdateRecordStatement.setDouble((i + 1), DbUtil.roundTo(Double.valueOf(newValue), numberPrecision));
							}
							
						} else {
							
							preparedUpdateRecordStatement.setString((i + 1), newValue);
						}
					}
					
					// WHERE placeholders follow the SET ones, numbered from allColumns.size()+1
					// and filled from the old key values, so a record whose key was edited is
					// still found by its previous key. With 6 columns and 2 keys they are
					// parameters 7 and 8. The scale here comes from element 2 of the
					// visibleColumns row.
					for (int i = 0; i < recordValues.size(); i++) {
						
						String fieldType   = ((String[]) recordValues.get(i))[1];
						int numberPrecision = Integer.valueOf(((String[]) recordValues.get(i))[2]);
						String keyfield    = (String) oldColumnValue.get(i);

						if (fieldType.contains("int")) {
							
							keyfield = (keyfield.length() == 0)? "0" : keyfield;
							
							preparedUpdateRecordStatement.setInt((allColumns.size() + i + 1), Integer.valueOf(keyfield));

						} else if (fieldType.contains("num")) {							
							
							keyfield = (keyfield.length() == 0)? "0" : keyfield;
							
							preparedUpdateRecordStatement.setDouble((allColumns.size() + i + 1), DbUtil.roundTo(Double.valueOf(keyfield), numberPrecision));
							
						} else if (fieldType.contains("float")) {							
							
							keyfield = (keyfield.length() == 0)? "0" : keyfield;
							
							if (numberPrecision == 0) {
								
								preparedUpdateRecordStatement.setInt((allColumns.size() + i + 1), (int) DbUtil.roundTo(Double.valueOf(keyfield), numberPrecision));
								
							} else {
							
								preparedUpdateRecordStatement.setDouble((allColumns.size() + i + 1), DbUtil.roundTo(Double.valueOf(keyfield), numberPrecision));
							}
							
						} else {
							
							preparedUpdateRecordStatement.setString((allColumns.size() + i + 1), keyfield);
						}
					}
					
					preparedUpdateRecordStatement.addBatch();
				}

				// Only one of the two statements has a batched row, and the other runs empty.
				// Turning auto-commit back on commits the pending work under JDBC rules.
				connection.setAutoCommit(false);
		
				preparedInsertRecordStatement.executeBatch();
				preparedUpdateRecordStatement.executeBatch();
				
				connection.setAutoCommit(true);
				
				preparedInsertRecordStatement.close();
				preparedUpdateRecordStatement.close();
				
				saveSuccess = true;
			}
		
		} catch (Exception ex) {
			// Rolls back, then restores auto-commit so the connection is not left in manual-commit
			// mode.
			try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
	
		// Also reached after a key clash or an exception, and each of these shows the same
		// message.
		if (!saveSuccess) {
		
			MessageDialogs.showInfo(shell, "資料" + dialogAction + "失敗!!可能唯一鍵值(編號)重覆", true);
			
			oriKeyValue = new Vector();
		}

		return oriKeyValue;
	}
	
	/**
	 * Deletes the checked rows of the grid table2 from table and from backupTableName in one
	 * transaction, after an authorization check and a confirmation. Key values come from each
	 * checked item's cells at the grid positions computed by visibleColumns. A message is shown
	 * when nothing is checked or the delete fails, a log line is written on success, and the
	 * method returns whether it succeeded.
	 */
	public static boolean deleteCheckedRows(Shell shell, Connection connection, String table, Vector allColumns, Table table2, String backupTableName) {

		boolean deleteSuccess = false;
		Vector recordValues = visibleColumns(allColumns);
		Vector checkedRows = new Vector();

		for (int i = 0; i < table2.getItemCount(); i++) {
			
			if ((table2.getItems())[i].getChecked()) {
				
				String[] keyValues = new String[recordValues.size()];
				
				for (int k = 0; k < recordValues.size(); k++) {
					
					int columnIndex = Integer.valueOf(((String[]) recordValues.get(k))[4]);
					keyValues[k] = (table2.getItems())[i].getText(columnIndex);
				}
				
				checkedRows.addElement(keyValues);			
			}
		}
		
		if (checkedRows.size() > 0) {
			
			// The login dialog starts on its own thread and execution moves straight on. It
			// proceeds only if DatabaseManager.config holds a non-empty authorized user.
			new Thread(new LoginDialog(shell, true)).start();
			
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				
				if (MessageDialogs.confirm(shell, "是否刪除所勾選的資料?\n\n 共 " + checkedRows.size() + " 筆\n\n請注意 : 刪除後不能還原")) {

					PreparedStatement preparedDeleteRecordStatement = null;
					PreparedStatement preparedDeleteRecordBackupStatement = null;
					
					try {
					
						// For example keys id and seq give "delete from t where id=? and seq=? "
						// once the last "and " is trimmed.
						String deleteSqlString = "delete from " + table + " where ";
	
						for (int i = 0; i < recordValues.size(); i++) {
	
							String fieldName = ((String[]) recordValues.get(i))[0];
							
							deleteSqlString += fieldName + "=? and ";
						}
		
						if (deleteSqlString.endsWith("and ")) {
							
							deleteSqlString = deleteSqlString.substring(0, deleteSqlString.length() - 4);				
						}
		
						preparedDeleteRecordStatement = connection.prepareStatement(deleteSqlString);
						// The same text, with the table name replaced by backupTableName, removes
						// the matching rows from the backup table in the same transaction.
						preparedDeleteRecordBackupStatement = connection.prepareStatement(deleteSqlString.replace(table, backupTableName));
		
						for (int i = 0; i < checkedRows.size(); i++) {
		
							for (int j = 0; j < ((String[]) checkedRows.get(i)).length; j++) {
		    
								String fieldType = ((String[]) recordValues.get(j))[1];
								int numberPrecision = Integer.valueOf(((String[]) recordValues.get(j))[2]);
		
								// Cell text is parsed by type: Integer.valueOf for "int", a double
								// rounded to the key's scale for "num" or "float", and a plain
								// string otherwise. Text that cannot be parsed throws and rolls
								// back the whole delete.
								if (fieldType.contains("int")) {
									
									preparedDeleteRecordStatement.setInt((j + 1), Integer.valueOf(((String[]) checkedRows.get(i))[j]));
									preparedDeleteRecordBackupStatement.setInt((j + 1), Integer.valueOf(((String[]) checkedRows.get(i))[j]));
									
								} else if (fieldType.contains("num") || fieldType.contains("float")) {
									
									preparedDeleteRecordStatement.setDouble((j + 1), DbUtil.roundTo(Double.valueOf(((String[]) checkedRows.get(i))[j]), numberPrecision));
									preparedDeleteRecordBackupStatement.setDouble((j + 1), DbUtil.roundTo(Double.valueOf(((String[]) checkedRows.get(i))[j]), numberPrecision));
									
								} else {
									
									preparedDeleteRecordStatement.setString((j + 1), ((String[]) checkedRows.get(i))[j]);
									preparedDeleteRecordBackupStatement.setString((j + 1), ((String[]) checkedRows.get(i))[j]);
								}
							}
		    
							preparedDeleteRecordStatement.addBatch();
							preparedDeleteRecordBackupStatement.addBatch();
						}
		
						connection.setAutoCommit(false);
		
						preparedDeleteRecordStatement.executeBatch();
						preparedDeleteRecordBackupStatement.executeBatch();
						
						connection.setAutoCommit(true);
						
						preparedDeleteRecordStatement.close();
						preparedDeleteRecordBackupStatement.close();
						
						deleteSuccess = true;

					} catch (Exception ex) {
						
						System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
						
						try {
							connection.rollback();
						} catch (Exception ex2) {
						}
						
						try {
							connection.setAutoCommit(true);
						} catch (Exception ex2) {
						}
					}
					
					if (deleteSuccess) {

						// The log line lists every deleted key value separated by "|". For example
						// two rows with keys "A1" and "A2" give "刪除|A1|A2|".
						String s = "刪除|";
						
						for (int i = 0; i < checkedRows.size(); i++) {
							
							for (int j = 0; j < ((String[]) checkedRows.get(i)).length; j++) {
								
								s += ((String[]) checkedRows.get(i))[j] + "|";
							}
						}
						
						SqlUtil.writeLog(s);
						
					} else {
						
						// Reached only on failure, so the message always reports failure.
						MessageDialogs.showInfo(shell, "刪除結果 : " + (deleteSuccess? "成功" : "失敗"), !deleteSuccess);
					}
				}
			}
		
		} else {
			
			MessageDialogs.showInfo(shell, "沒有勾選資料!!", true);
		}
		
		return deleteSuccess;
	}
	
	// Binds a key value according to its column type
	private static void setKeyParameter(PreparedStatement statement, int index, String fieldType, String fieldValue) throws Exception {
		
		// Numeric types are bound as BigDecimal so integer and decimal columns share one path.
		// Empty text means 0, and non-numeric text throws NumberFormatException to the caller.
		if (fieldType.contains("int") || fieldType.contains("num") || fieldType.contains("float")) {
			
			statement.setBigDecimal(index, new BigDecimal((fieldValue.length() == 0)? "0" : fieldValue));
			
		} else {
			
			statement.setString(index, fieldValue);
		}
	}
	
	// 檢查鍵值是否已存在
	private static boolean recordExists(Connection connection, String table, Vector recordValues, Vector columnValue) {
		
		boolean recordExists = false;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {

			String sqlString = " where ";

			// Both branches add the same placeholder. The real binding, including empty-to-0,
			// happens later in setKeyParameter.
			for (int i = 0; i < recordValues.size(); i++) {
				
				String fieldName   = ((String[]) recordValues.get(i))[0];
				String fieldType   = ((String[]) recordValues.get(i))[1];
				String fieldValue = (String) columnValue.get(i);
			
				if (fieldType.contains("int") || fieldType.contains("num") || fieldType.contains("float")) {
					
					fieldValue = (fieldValue.length() == 0)? "0" : fieldValue;
					
					sqlString += table + "." + fieldName + "=? and ";
					
				} else {
					
					sqlString += table + "." + fieldName + "=? and ";
				}
			}
		
			if (sqlString.endsWith("and ")) {
				
				sqlString = sqlString.substring(0, sqlString.length() - 4);				
			}
		
			// For example "SELECT * FROM t  where t.id=? and t.code=? ". Any returned row means
			// the key is taken.
			statement = connection.prepareStatement("SELECT * FROM " + table + " " + sqlString);
			
			for (int i = 0; i < recordValues.size(); i++) {
				
				setKeyParameter(statement, i + 1, ((String[]) recordValues.get(i))[1], (String) columnValue.get(i));
			}
			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()) {
				
				recordExists = true;
			}
			
			resultSet.close();
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		// Any exception is logged and reported as "does not exist".
		return recordExists;
	}
	
	/**
	 * Keeps the metadata columns whose element 8 is "y" (set by "(r)" in the definition) and
	 * returns 13-element rows in the layout buildWhereClause reads. Columns named in rangeColumns
	 * ({name, min, max}) come pre-checked with that min and max. The check/min/max triple appears
	 * twice, at elements 7-9 and 10-12. If a name repeats in rangeColumns, the last match wins.
	 */
	public static Vector filterEditableColumns(Vector allColumns, Vector rangeColumns) {
		
		Vector allEditableColumns = new Vector();
		
		for (int i = 0; i < allColumns.size(); i++) {
			
			if (((String[]) allColumns.get(i))[8].toLowerCase().equals("y")) {
				
				String defaultCheckValue = "";
				String defaultMinValue = "";
				String defaultMaxValue = "";
				
				if (rangeColumns != null) {
					
					for (int j = 0; j < rangeColumns.size(); j++) {
						
						String columnName = ((String[]) rangeColumns.get(j))[0];
						
						if (columnName.equals(((String[]) allColumns.get(i))[1])) {
							
							defaultCheckValue = "y";
							defaultMinValue = ((String[]) rangeColumns.get(j))[1];
							defaultMaxValue = ((String[]) rangeColumns.get(j))[2];
						}
					}
				}
			
				allEditableColumns.addElement(new String[] { ((String[]) allColumns.get(i))[0], // lookup id
						         ((String[]) allColumns.get(i))[1], // column name
						         ((String[]) allColumns.get(i))[2], // content name (ex : 名稱)
						         ((String[]) allColumns.get(i))[3], // column type
						         ((String[]) allColumns.get(i))[4], // column length
						         ((String[]) allColumns.get(i))[5],
						         ((String[]) allColumns.get(i))[6],
						         defaultCheckValue,
						         defaultMinValue,
						         defaultMaxValue,
						         defaultCheckValue,
						         defaultMinValue,
						         defaultMaxValue});
			}
		}
		
		return allEditableColumns;
	}
	

	/**
	 * Builds a WHERE body, without the word "where", from rows laid out like the output of
	 * filterEditableColumns; only rows with element 10 "y" count. Both bounds give a range, a
	 * single bound gives an equality on it, and no bound adds nothing. Values are quoted as
	 * strings with single quotes doubled, so key qty with min 5 and max 9 in table t gives
	 * "(t.qty>='5' and t.qty<='9') ".
	 */
	public static String buildWhereClause(String tablename, Vector conditionData) {

		String condition = "";
		
		for (int i = 0; i < conditionData.size(); i++) {

			String key    = ((String[]) conditionData.get(i))[1]; // 欄位代號
			String checked    = ((String[]) conditionData.get(i))[10]; // 是否被選取
			String minValue = ((String[]) conditionData.get(i))[11]; // 最小值
			String maxValue = ((String[]) conditionData.get(i))[12]; // 最大值
			
			if (checked.toLowerCase().equals("y")) {

				minValue = minValue.replace("'", "''");
				maxValue = maxValue.replace("'", "''");

				if (minValue.length() > 0 && maxValue.length() > 0) {
					
					condition += "(" + tablename + "." + key + ">='" + minValue + "' and " + tablename + "." + key + "<='" + maxValue + "') and ";
					
				} else if (minValue.length() > 0 && maxValue.length() == 0) {
					
					condition += "(" + tablename + "." + key + "='" + minValue + "') and ";
					
				} else if (minValue.length() == 0 && maxValue.length() > 0) {
					
					condition += "(" + tablename + "." + key + "='" + maxValue + "') and ";					
				}
			}
		}

		// Cuts the final "and ", leaving a trailing space. A result with no checked rows stays "",
		// which queryRows treats as no filter.
		if (condition.length() >= 4) {
			
			condition = condition.substring(0, condition.length() - 4);
		}
		
		return condition;
	}
	
	/**
	 * Returns the key values of row index in data, whose rows are grid-ordered arrays like those
	 * from queryRows. Each key is read at its grid position (element 4). With empty data it
	 * returns one "" per key column.
	 */
	public static Vector rowValuesAt(Vector allColumns, Vector data, int index) {
		
		Vector recordValues = visibleColumns(allColumns);
		Vector rowValues = new Vector();
		
		for (int i = 0; i < recordValues.size(); i++) {
			
			rowValues.addElement("");
		}
		
		if (data.size() > 0) {
			
			for (int i = 0; i < recordValues.size(); i++) {
				
				int columnIndex = Integer.valueOf(((String[]) recordValues.get(i))[4]);
				rowValues.set(i, ((String[]) data.get(index))[columnIndex]);
			}
			
			return rowValues;
			
		} else {
			
			return rowValues;
		}
	}
	
	/**
	 * Reads the key values of item index straight from the SWT table. An index outside the table,
	 * such as -1 when nothing is selected, gives one "" per key column.
	 */
	public static Vector readTableRow(Vector allColumns, Table table2, int index) {
		
		Vector rowValues = new Vector();
		Vector recordValues = visibleColumns(allColumns);
		
		for (int i = 0; i < recordValues.size(); i++) {

			if (index >= 0 && index < table2.getItemCount()) {
				
				int columnIndex = Integer.valueOf(((String[]) recordValues.get(i))[4]);
				rowValues.addElement((table2.getItems())[index].getText(columnIndex));
			
			} else {
				
				rowValues.addElement("");
			}
		}
		
		return rowValues;
	}
	
	/**
	 * True when rowValues has one entry per key column and each one equals the text at that key's
	 * grid column in item index. A null or wrong-length rowValues gives false. Unlike
	 * readTableRow, index is not range-checked here.
	 */
	public static boolean rowMatchesTable(Vector allColumns, Vector rowValues, Table table2, int index) {
		
		boolean rowMatch = true;
		Vector recordValues = visibleColumns(allColumns);
		
		if (rowValues == null || rowValues.size() != recordValues.size()) {
			
			rowMatch = false;
			
		} else {
			
			for (int i = 0; i < recordValues.size(); i++) {
				
				int columnIndex = Integer.valueOf(((String[]) recordValues.get(i))[4]);
				
				if (!(table2.getItems())[index].getText(columnIndex).equals(rowValues.get(i))) {
					
					rowMatch = false;
					break;
				}
			}
		}
		
		return rowMatch;
	}
	
	/**
	 * Selects key columns, those with a non-empty element 7 (set for primary-key columns by
	 * loadColumnMetadata), and returns {name, type, scale, metadata index, grid column} for each.
	 * The grid column counts every metadata column plus one extra slot after each column with a
	 * non-empty element 13. For example, if column 0 has a join spec, column 1 is grid column 2.
	 */
	public static Vector visibleColumns(Vector metaData) {
		
		Vector recordValues = new Vector();
		int tableColumnIndex = 0;
		
		for (int i = 0; i < metaData.size(); i++) {
		
			if (((String[]) metaData.get(i))[7].length() > 0) {
			
				recordValues.addElement(new String[] {
						   ((String[]) metaData.get(i))[1], // column name
		                   ((String[]) metaData.get(i))[3], // column type
		                   ((String[]) metaData.get(i))[5], // 小數位數
		                   String.valueOf(i),
		                   String.valueOf(tableColumnIndex)});
			}
			
			tableColumnIndex++;
			
			if (((String[]) metaData.get(i))[13].length() > 0) {
				
				tableColumnIndex++;
			}							
		}
		
		return recordValues;
	}
	
	/**
	 * Linear search on element 1; returns the first match, or -1 when no column has that name.
	 */
	public static int indexOfColumn(Vector allColumns, String name) {
		
		int idx = -1;
		
		for (int i = 0; i < allColumns.size(); i++) {
			
			if (((String[]) allColumns.get(i))[1].equals(name)) {
				
				idx = i;
				
				break;
			}
		}
		
		return idx;
	}
	
	/**
	 * Looks up one display value. For joinParams "refTable,localField,refField,..." it runs
	 * "select refField from refTable where localField=?" with field bound. It returns "" for empty
	 * or short params or on error, the value when a row is found, and null when no row matches.
	 */
	public static String lookupValue(Connection connection, String joinParams, String field) {
		
		if (joinParams.length() == 0) return "";
		
		String lookedUpValue = "";
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			String[] parameters = joinParams.replace(",", "@").split("@");
			
			if (parameters.length >= 3) {
				
				String refTable = parameters[0];
				String localField = parameters[1];
				String refField = parameters[2];
				
				statement = connection.prepareStatement("select " + refField + " from " + refTable + " where " + localField + "=?");
				statement.setString(1, field);
				
				resultSet = statement.executeQuery();
				
				if (resultSet.next()) {
					
					lookedUpValue = resultSet.getString(1);
					
				} else {
					
					lookedUpValue = null;
				}
				
				resultSet.close();
			}
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return lookedUpValue;
	}
	
	/**
	 * Builds one 17-element metadata row per entry of columns. The j-th definition string is
	 * paired with the j-th result column, so the definitions must follow the table's column order
	 * and must not outnumber its columns. On failure it logs with the table name and returns the
	 * rows built so far.
	 */
	public static Vector loadColumnMetadata(Connection connection, String table, String[] columns) {
		
		Vector allColumnsMetaData = new Vector();
		
		ResultSet primaryKeyResultSet = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		try {

			DatabaseMetaData databaseMetaData = connection.getMetaData( );
	
			primaryKeyResultSet = databaseMetaData.getPrimaryKeys(null, null, table);
	
			// Key names are collected as "@" followed by "@name@" for each key. The final
			// contains("@"+name+"@") test therefore matches whole names only, so key "id" does not
			// match column "id2".
			String primaryKeyColumns = "@";
			
			while (primaryKeyResultSet.next()) {
				
				String columnName = primaryKeyResultSet.getString("COLUMN_NAME");
	    	
				primaryKeyColumns += "@" + columnName + "@";
			}
	
			primaryKeyResultSet.close();
	
			statement = connection.createStatement();
	
			// Metadata comes from the result set itself, so one row is enough.
			String sqlString = "SELECT * FROM " + table + " limit 1";
	    
			resultSet = statement.executeQuery(sqlString);
	
			ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
	
			resultSet.close();
	
			for (int j = 0; j < columns.length; j++) {
			
				String columnName = resultSetMetaData.getColumnName(j + 1);
				String lookupTable = "";
		        String joinParameters = "";
		        String calendarType = "";
		        String comboTable = "";
		        String comboseqTable = "";
		        String lookupFilter = "";
		        String columnDefaultValue = "";

				// Each marker splits the definition at that character (through '@') and takes the
				// text after the first marker. For example "Date%(r)#date#" becomes
				// "Date%(r)@date@" and yields lookupTable "date". Any '@' already present in a
				// definition also acts as a split point.
				if (columns[j].contains("|")) {

					String[] parameters = columns[j].replace("|", "@").split("@");
					
					if (parameters.length >= 2) {
					
						comboTable = parameters[1];
					}
				}
				
				if (columns[j].contains("^")) {

					String[] parameters = columns[j].replace("^", "@").split("@");
					
					if (parameters.length >= 2) {
					
						comboseqTable = parameters[1];
					}
				}
				
				if (columns[j].contains("#")) {

					String[] parameters = columns[j].replace("#", "@").split("@");
					
					if (parameters.length >= 2) {
					
						lookupTable = parameters[1];
					}
				}

				// '%' takes the text before the first '%', which is the column title: "Qty%(i)"
				// gives "Qty". A definition that begins with '%' gives an empty title.
				if (columns[j].contains("%")) {

					String[] parameters = columns[j].replace("%", "@").split("@");
				
					if (parameters.length > 0) {
					
						columnDefaultValue = parameters[0];
					}
				}
			
				if (columns[j].contains("*")) {

					String[] parameters = columns[j].replace("*", "@").split("@");
					
					if (parameters.length >= 2) {
					
						calendarType = parameters[1];
					}
				}

				if (columns[j].contains("$")) {

					String[] parameters = columns[j].replace("$", "@").split("@");
					
					if (parameters.length >= 2) {
					
						joinParameters = parameters[1];
					}
				}
			
				if (columns[j].contains("!")) {

					String[] parameters = columns[j].replace("!", "@").split("@");
					
					if (parameters.length >= 2) {
					
						lookupFilter = parameters[1];
					}
				}
				
				String columnType = resultSetMetaData.getColumnTypeName(j + 1);
				int columnPrecision = resultSetMetaData.getPrecision(j + 1);
				int columnScale = resultSetMetaData.getScale(j + 1);
				String numberFormat = "";
				String warningFlag = "";
				String joinRedFlag = "";
				String dataType = "";
				String optionalFlag = "";
			
				// Any type name containing "char" is normalised to "varchar", so later tests see a
				// single spelling.
				columnType = (columnType.indexOf("char") >= 0)? "varchar" : columnType;
			
				// Only the first matching format flag is kept, in the order tested. Flags are
				// case-sensitive, so "(i)" and "(I)" are different formats.
				if (columns[j].contains("(u)")) {
				
					numberFormat = "u";
					
				} else if (columns[j].contains("(l)")) {
					
					numberFormat = "l";

				} else if (columns[j].contains("(i)")) {
					
					numberFormat = "i";

				} else if (columns[j].contains("(d)")) {
					
					numberFormat = "d";
					
				} else if (columns[j].contains("(I)")) {
					
					numberFormat = "I";

				} else if (columns[j].contains("(D)")) {
					
					numberFormat = "D";
					
				} else if (columns[j].contains("(s)")) {
					
					numberFormat = "s";					

				} else if (columns[j].contains("(t)")) {
					
					numberFormat = "t";					

				} else if (columns[j].contains("(T)")) {
					
					numberFormat = "T";					

				} else if (columns[j].contains("(c)")) {
					
					numberFormat = "c";					
				}
				
				// (r), (x), (m) and (p) are independent yes/no flags, stored at elements 8, 9, 10
				// and 15.
				if (columns[j].contains("(r)")) {
					
					joinRedFlag = "y";
				}
			
				if (columns[j].contains("(x)")) {
					
					warningFlag = "x";
				}

				if (columns[j].contains("(m)")) {
					
					dataType = "y";
				}

				if (columns[j].contains("(p)")) {
					
					optionalFlag = "y";
				}
			
				// The scale override applies only to types containing "float" or "num". "(0)" also
				// retypes the column as "int", and "(1)" to "(6)" replace the database scale;
				// "Price%(d)(4)" on a numeric column gets scale 4 and format "d".
				if (columnType.contains("float") || columnType.contains("num")) {
					
					if (columns[j].contains("(0)")) {
						
						columnType = "int";
						columnScale = 0;
							
					} else if (columns[j].contains("(1)")) {
							
						columnScale = 1;
							
					} else if (columns[j].contains("(2)")) {
						
						columnScale = 2;
						
					} else if (columns[j].contains("(3)")) {
						
						columnScale = 3;
						
					} else if (columns[j].contains("(4)")) {
						
						columnScale = 4;
						
					} else if (columns[j].contains("(5)")) {
						
						columnScale = 5;	
						
					} else if (columns[j].contains("(6)")) {
						
						columnScale = 6;
					}
				}
			
				boolean isPrimaryKey = primaryKeyColumns.contains("@" + columnName + "@");
				
				// Elements read elsewhere: 0 lookup table, 1 name, 2 title, 3 type, 4 precision, 5
				// scale, 6 format, 7 key name or "", 8 (r), 9 (x), 10 (m), 11 text after '|', 12
				// after '^', 13 after '*', 14 after '$', 15 (p), 16 after '!'.
				allColumnsMetaData.addElement(new String[] {
							lookupTable,
							columnName, // 欄位名稱
			                columnDefaultValue, // 欄位標題
			                columnType, // 欄位類型
			                columnPrecision + "", // 欄位長度
			                (columnScale != 0)? String.valueOf(columnScale) : "0", // 小數位數
			                numberFormat,       // 數值格式
			                isPrimaryKey? columnName : "", // primary key
			                joinRedFlag,
			                warningFlag,
			                dataType,
			                comboTable,
			                comboseqTable,
			                calendarType,
			                joinParameters,
			                optionalFlag,
			                lookupFilter});
			}
			
		} catch (Exception ex) {

			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + table + " " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return allColumnsMetaData;
	}
	
	/**
	 * Loads the detail rows of one master record. The WHERE clause binds keyValue against the key
	 * columns of masterColumns, by name, in this detail table. The select list covers allColumns
	 * from the "seq" column onward plus joined lookup fields, ordered by seq. Returns grid-ordered
	 * String[] rows, followed by up to ten blank rows numbered after the last seq.
	 */
	public static Vector fetchSequencedRows(Connection connection, String table, Vector allColumns, Vector masterColumns, Vector keyValue) {
		
		Vector itemData = new Vector();
		Vector visibleColumns = visibleColumns(masterColumns);
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		try {
		
			int seqIndex = indexOfColumn(allColumns, "seq");
			String sqlKeyString = " where ";

			for (int i = 0; i < visibleColumns.size(); i++) {
				
				String fieldName   = ((String[]) visibleColumns.get(i))[0];
				String fieldType   = ((String[]) visibleColumns.get(i))[1];
				String fieldValue = (String) keyValue.get(i);
			
				if (fieldType.contains("float") || fieldType.contains("num") || fieldType.contains("int")) {
					
					fieldValue = (fieldValue.length() == 0)? "0" : fieldValue;
					
					// Both branches add the same placeholder; setKeyParameter does the typed
					// binding below.
					sqlKeyString += table + "." + fieldName + "=? and ";
					
				} else {
					
					sqlKeyString += table + "." + fieldName + "=? and ";
				}
			}
		
			sqlKeyString = sqlKeyString.substring(0, sqlKeyString.length() - 4);
			
			String sortString = " order by seq ";
			String selectSqlString = "";
			String formJoinString = "";
			int selectedColumnCount = 0;
			
			// Columns before "seq", the copies of the master key, are left out of the select list
			// and of the rows.
			for (int i = seqIndex; i < allColumns.size(); i++) {
				
				String columnName = ((String[]) allColumns.get(i))[1];
				String joinSpec = ((String[]) allColumns.get(i))[13];
				String[] parameters = joinSpec.replace(",", "@").split("@");

				selectSqlString += table + "." + columnName + ",";
				selectedColumnCount++;
				
				if (parameters.length >= 4) {
					
					String refTable = parameters[0];
					String localField = parameters[1];
					String refField = parameters[2];
					
					formJoinString += SqlUtil.buildSingleLeftJoin(table, columnName, refTable, localField) + " ";
					
					selectSqlString += refTable + "." + refField + ",";
					selectedColumnCount++;
				}
			}
			
			selectSqlString = selectSqlString.substring(0, selectSqlString.length() - 1);

			statement = connection.prepareStatement("select " + selectSqlString + " from " + table + formJoinString + sqlKeyString + sortString);
			
			for (int i = 0; i < visibleColumns.size(); i++) {
				
				setKeyParameter(statement, i + 1, ((String[]) visibleColumns.get(i))[1], (String) keyValue.get(i));
			}

			resultSet = statement.executeQuery();

			int seqNo = 0;
			
			while (resultSet.next()) {
			
				Vector idata = new Vector();
				int j = 1;
				
				for (int i = seqIndex; i < allColumns.size(); i++) {
					
					String columnType = ((String[]) allColumns.get(i))[3];
					String joinSpec = ((String[]) allColumns.get(i))[13];
					int numberPrecision = Integer.valueOf(((String[]) allColumns.get(i))[5]);

					String columnValues = "";
					
					if (columnType.contains("float") || columnType.contains("num")) {
						
						columnValues = DbUtil.formatAmount(resultSet.getDouble(j), numberPrecision);
						
					} else if (columnType.contains("int")) {
						
						columnValues = resultSet.getInt(j) + "";
						
					} else {
						
						columnValues = resultSet.getString(j);
					}
					
					idata.addElement(columnValues);
					j ++;
					
					if (joinSpec.length() > 0) {
						
						idata.addElement(resultSet.getString(j));
						
						j ++;
					}
				}
				
				String[] columnData = new String[idata.size()];
				
				for (int k = 0; k < idata.size(); k++) {
					
					columnData[k] = (String) idata.get(k);
				}
				
				itemData.addElement(columnData);
				
				// The first element of each row is its seq. Because of the order by seq, seqNo
				// ends as the last row's value; a seq that cannot be parsed as an int throws and
				// ends in the catch.
				seqNo = Integer.valueOf(((String[]) itemData.lastElement())[0]);
			}
			
			resultSet.close();
			
			// 在最後序號之後補上10筆空白列
			
			for (int i = seqNo + 1; i <= seqNo + 10; i++) {
				
				// Blank rows fill the seq numbers seqNo+1 to seqNo+10 that are not already
				// present. For example a last seq of 7 adds rows 8 to 17, and an empty result adds
				// rows 1 to 10. Each blank row has selectedColumnCount cells, with only the seq
				// filled.
				boolean seqMatches = true;
				
				for (int j = 0; j < itemData.size(); j++) {
					
					if (((String[]) itemData.get(j))[0].equals(i + "")) {
						
						seqMatches = false;
						break;
					}
				}
				
				if (seqMatches) {
				
					String[] columnData = new String[selectedColumnCount];
					
					for (int j = 0; j < columnData.length; j++) {
						
						columnData[j] = (j == 0)? i + "" : "";
					}
					
					itemData.addElement(columnData);
				}
			}
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return itemData;
	}
	
	/**
	 * Headers for the detail grid from the seq column onward. The title gets "⊙" when element 0 is
	 * set, otherwise "∥" for element 11, otherwise "⊕" for element 12. A four-part join spec adds
	 * a "|label※|" header typed "c" right after it.
	 */
	public static Vector buildColumnLabels(Vector recordValues) {
		
		int seqIndex = indexOfColumn(recordValues, "seq");

		Vector allColumnsHeader = new Vector();
		
		for (int i = seqIndex; i < recordValues.size(); i++) {
			
			String keyName = ((String[]) recordValues.get(i))[0];
			String contentName = ((String[]) recordValues.get(i))[2];
			String columnType = ((String[]) recordValues.get(i))[3];
			
			String lookupTableName = ((String[]) recordValues.get(i))[11];
			String comboTableName = ((String[]) recordValues.get(i))[12];
			String joinSpec = ((String[]) recordValues.get(i))[13];
			
			if (keyName.length() > 0) {

				contentName += "⊙"; 
				 
			} else if (lookupTableName.length() > 0) {
				
				contentName += "∥"; 
				
			} else if (comboTableName.length() > 0) {
				
				contentName += "⊕";
			}
			
			allColumnsHeader.addElement(new String[] {contentName, columnType});
			
			if (joinSpec.length() > 0) {
				
				String[] parameters = joinSpec.replace(",", "@").split("@");
				
				if (parameters.length >= 4) {
					
					String lookupField = parameters[3];
				
					allColumnsHeader.addElement(new String[] {"|" + lookupField + "※|", "c"});
				}
			}
		}
		
		return allColumnsHeader;
	}
	
	/**
	 * Lists, as ",p1,p2", the detail-grid positions (with seq at 0) of the extra lookup cells.
	 * With seq at index 1 and a join spec on column 2 only, the count starts at -1, reaches 1 at
	 * seq and 2 at column 2, giving ",2": the cell right after column 2's own cell at position 1.
	 * This holds when no column before seq has a join spec.
	 */
	public static String buildSeqIndexList(Vector recordValues) {
		
		String listString = "";
		int columnIndex = -indexOfColumn(recordValues, "seq"); // 要減
		
		for (int i = 0; i < recordValues.size(); i++) {
			
			columnIndex++;
			
			if (((String[]) recordValues.get(i))[13].length() > 0) {
				
			    listString += "," + columnIndex;
			    columnIndex++;
			}
		}
		
		return listString;
	}
	
	/**
	 * Replaces every detail row of one master record. Unless the action is add ("新增"), a delete by
	 * keyValue is batched first. Each non-blank grid row is then inserted with the master keys, a
	 * renumbered seq and its editable cells. Delete and inserts run in one transaction and are
	 * rolled back together on failure, while blank rows have their cells cleared in the grid.
	 */
	public static boolean saveDetailRows(Connection connection, String table, Vector allColumns, Vector recordValues, Vector keyValue, Text[][] textValue, String dialogAction) {
		
		boolean saveSuccess = false;
		Statement statement = null;
		
		try {
		
			statement = connection.createStatement();
			
			String insertSqlString = SqlUtil.buildInsertSql(allColumns, table);
			String deleteSqlString = SqlUtil.buildDeleteSql(recordValues, table);
		
			PreparedStatement preparedInsertRecordStatement = connection.prepareStatement(insertSqlString);
			PreparedStatement preparedDeleteRecordStatement = connection.prepareStatement(deleteSqlString);

			// 僅更新需要(新增是用不到的)
			
			if (!dialogAction.equals("新增")) {
				
				for (int l = 0; l < keyValue.size(); l++) {
					
					String fieldValue = (String) keyValue.get(l);
					
					// Key values are bound as strings whatever their column type, in the order
					// that SqlUtil.buildDeleteSql places them.
					preparedDeleteRecordStatement.setString((l + 1), fieldValue);
				}
				
				preparedDeleteRecordStatement.addBatch();				
			}
			
			// 取得序號位置
			
			int seqIndex = indexOfColumn(allColumns, "seq");
			
			// 取得連動隱藏欄位
			
			Vector hiddenIndex = new Vector();
			int columnIndex = 0;
			
			// Using the same counting as buildSeqIndexList, records the grid positions of the
			// lookup cells as "@n@" tokens. Those cells are display-only and are left out of the
			// inserted values.
			for (int i = 0; i < allColumns.size(); i++) {
			
				columnIndex++;
				
				if (((String[]) allColumns.get(i))[13].length() > 0) {
					
					hiddenIndex.addElement("@" + (columnIndex - seqIndex) + "@");
					columnIndex++;
				}
			}			
			
			// 存資料
			
			Vector validValues = new Vector();
			int newSeq = 1;
			
			for (int i = 0; i < textValue.length; i++) {
				
				// Size = keys + the row's cells - lookup cells. Cell 0 holds the seq, which is
				// replaced by newSeq, so the layout is keys, seq, then the table columns after
				// seq, matching allColumns order.
				String[] columnValues = new String[keyValue.size() + textValue[i].length - (hiddenIndex.size())];
				columnIndex = 0;
				
				for (int k = 0; k < keyValue.size(); k++) {
					
					String keyField = (String) keyValue.get(k);

					columnValues[columnIndex++] = keyField;
	    		}
				
				// 每一筆明細檔中的2個欄位如果都沒有資料就跳過
				
				if (textValue[i][1].getText().length() > 0 || (table.equals("d_matr_out_detl") && textValue[i][2].getText().length() > 0) 
						|| (table.equals("d_matr_outb_detl") && textValue[i][2].getText().length() > 0) 
						|| (table.equals("d_mpd_in_detl") && textValue[i][2].getText().length() > 0)) {
					
					// A row is kept when cell 1 has text, or cell 2 for the three named tables.
					// Kept rows are renumbered from 1 in grid order, so gaps close up: content in
					// grid rows 0, 2 and 3 is saved as seq 1, 2 and 3.
					columnValues[columnIndex++] = (newSeq++) + "";
					
					for (int i2 = 1; i2 < textValue[i].length; i2++) {
						
						// 檢查是否跳過
						
						boolean skip = true;
						
						for (int j = 0; j < hiddenIndex.size(); j++) {
							
							// A matching token sets skip to false, and the continue after this
							// loop then drops the cell. The continue here only moves to the next
							// token.
							if (((String) hiddenIndex.get(j)).equals("@" + (i2) + "@")) {
								
								skip = false;
								
								continue;
							}
						}

						if (!skip) continue;
						
						String fieldValue = textValue[i][i2].getText();
						
						columnValues[columnIndex++] = fieldValue;
					}

					validValues.addElement(columnValues);
			    
				} else {
					
					// Rows that are not saved have their cells from 1 onward cleared, leaving only
					// the seq.
					for (int i2 = 1; i2 < textValue[i].length; i2++) {
						
						textValue[i][i2].setText("");
					}
				}
			}
			
			for (int i = 0; i < validValues.size(); i++) {
			
				String[] columnValues = (String[]) validValues.get(i);
			
				// Parameter j+1 binds allColumns[j]. A "float" column with scale 0 is bound with
				// setDouble of the value after DbUtil.roundTo and an int cast, which drops any
				// fraction.
				for (int j = 0; j < columnValues.length; j++) {
	    	
					String fieldValue    = columnValues[j];
					String columnType = ((String[]) allColumns.get(j))[3];
					int numberPrecision = Integer.valueOf(((String[]) allColumns.get(j))[5]);
					
					if (columnType.contains("int")) {
						
						preparedInsertRecordStatement.setInt((j + 1), Integer.valueOf((fieldValue.length() == 0)? "0" : fieldValue));

					} else if (columnType.contains("num")) {
						
						preparedInsertRecordStatement.setDouble((j + 1), DbUtil.roundTo(Double.valueOf((fieldValue.length() == 0)? "0" : fieldValue), numberPrecision));
						
					} else if (columnType.contains("float")) {
						
						fieldValue = (fieldValue.length() == 0)? "0" : fieldValue;
						
						if (numberPrecision == 0) {
							
							preparedInsertRecordStatement.setDouble((j + 1), (int) DbUtil.roundTo(Double.valueOf(fieldValue), numberPrecision));
							
						} else {
						
							preparedInsertRecordStatement.setDouble((j + 1), DbUtil.roundTo(Double.valueOf(fieldValue), numberPrecision));
						}
						
					} else {
						
						preparedInsertRecordStatement.setString((j + 1), fieldValue);
					}
				}
				
				preparedInsertRecordStatement.addBatch();
			}

			// The delete runs before the inserts so the renumbered seq values do not collide with
			// the old rows. For an add its batch is empty.
			connection.setAutoCommit(false);
			
			preparedDeleteRecordStatement.executeBatch();
			
			preparedDeleteRecordStatement.close();
			
			preparedInsertRecordStatement.executeBatch();
			
			connection.setAutoCommit(true);
			
			preparedInsertRecordStatement.close();
			
			saveSuccess = true;
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			
			try {
				connection.rollback();
			} catch (Exception ex2) {
			}
			
			try {
				connection.setAutoCommit(true);
			} catch (Exception ex2) {
			}
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return saveSuccess;
	}
	
	/**
	 * Builds the next nine-character serial: a prefix from prefixYear, prefixType and characters
	 * 2-5 of dateString with slashes removed, followed by a three-digit counter. The query
	 * compares the first six characters, so prefixYear and prefixType together need two
	 * characters. The highest existing id of length 9 with that prefix is found and its counter is
	 * incremented. Returns "" on error.
	 */
	public static String nextSerialNumber(Connection connection, String table, String prefixYear, String prefixType, String idField, String dateString) {
		
		String nextNumber = "";
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			String offsetPrefix = prefixYear + prefixType + dateString.replace("/", "").substring(2, 6);
			String lastNumber = "000";

			statement = connection.prepareStatement("SELECT * FROM " + table + 
					                           " where length(" + idField + ")=9 and substr(" + idField + ",1,6)=?" + 
					                           " order by " + idField + " desc limit 1");
			statement.setString(1, offsetPrefix);
			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()) {
				
				// substring(6) is the counter: a highest id of "AB1234007" gives "007" and a
				// result of "AB1234008". With no match the counter stays "000" and the result ends
				// in "001".
				lastNumber = resultSet.getString(idField).substring(6);
			}
			
			resultSet.close();
			
			nextNumber =  offsetPrefix + DbUtil.padIntTo(Integer.valueOf(lastNumber) + 1, 3);
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return nextNumber;
	}
	
	/**
	 * Returns the definition strings of each form table, one per column in table order, which
	 * loadColumnMetadata parses. Text before the first '%' is the title, parenthesised flags set
	 * format and options, and values between '#', '|', '*', '$', '!' or '^' markers carry lookup,
	 * combo and other settings. Unknown names return null.
	 */
	public static String[] getFormColumnDefs(String tableName) {
		
		if (tableName.equals("d_matr_out")) {
			
			return new String[] {"領料單號%(x)(u)(r)%", 
                    "日期%(r)#date#",
                    "倉庫%(r)(x)",
                    "型式%(i)(m)| ,X 生產,Y 管銷|",
                    "註記%"
                    };

		} else if (tableName.equals("d_matr_out_detl")) {
			
		    return new String[] {
				    "領料單號%(x)%", 
				    "序號%(x)",
				    "訂單製令%#made_id#",
				    "商品編號%#prd_id#",
                    "名稱規格%",
                    "單位%",
                    "需求數量%(i)",
                    "領料數量%(i)",
                    "備記%"
                    };

		} else if (tableName.equals("d_matr_outb")) {
			
		    return new String[] {"領退單號%(x)(u)(r)%", 
                    "日期%(r)#date#",
                    "倉庫%(r)(x)",
                    "型式%(i)(m)| ,X 生產,Y 管銷|",
                    "註記%"
                    };

		} else if (tableName.equals("d_matr_outb_detl")) {
			
		    return new String[] {
				    "領退單號%(x)%", 
				    "序號%(x)",
				    "訂單製令%#made_id#",
				    "商品編號%#prd_id#",
                    "名稱規格%",
                    "單位%",
                    "退回數量%(i)",
                    "實際數量%(i)",
                    "備記%"
                    };

		} else if (tableName.equals("d_mpd_io")) {
			
		    return new String[] {
				    "調撥單號%(x)(u)(r)%", 
                    "日期%(r)#date#",
                    "入倉庫%(r)|A=台灣倉庫,B=菲律賓倉庫,C=外包倉庫|",
                    "出倉庫%(r)|A=台灣倉庫,B=菲律賓倉庫,C=外包倉庫|",
                    "文件編號%",
                    "註記%"
                    };

		} else if (tableName.equals("d_mpd_io_detl")) {
			
		    return new String[] {
				    "調撥單號%(x)%", 
				    "序號%(x)",
				    "商品編號%#prd_id#",
                    "名稱規格%",
                    "單位%",
                    "調撥數量%(i)",
                    "木箱裝編號%",
                    "紙箱裝編號%",
                    "盒箱裝編號%",
                    "備註1%",
                    "備註2%",
                    "單價%(d)(4)"};

		} else if (tableName.equals("d_mpd_in")) {
			
		    return new String[] {
				    "入庫單號%(x)(u)(r)%", 
                    "日期%(r)#date#",
                    "倉庫%(r)(x)",
                    "型式%(i)| ,X 生產,Y 管銷,P 菲律賓|",
                    "註記%"
                    };

		} else if (tableName.equals("d_mpd_in_detl")) {
			
		    return new String[] {
				    "入庫單號%(x)%", 
				    "序號%(x)",
				    "訂單製令%#made_id#",
				    "商品編號%#prd_id#",
                    "名稱規格%",
                    "單位%",
                    "數量%(i)",
                    "實收數量%(i)",
                    "備記%"
                    };

		} else {
			
			return null;
		}
	}
	
	// 回傳此表單所使用的欄位位置
	private static int[] getSkippedColumnIndexes(String tablename) {

		// Returns the metadata indexes that queryRows and selectedColumnHeaders include. The
		// prefix tests run in order, so any name starting with "d_matr_out", its detail table
		// included, gets the first array. "d_mpd_io" must match exactly, and other names get null.
		if (tablename.startsWith("d_matr_out")) {
		
			return new int[] {0, 1, 2};
			
		} else if (tablename.startsWith("d_matr_outb")) {
			
			return new int[] {0, 1, 2};
			
		} else if (tablename.startsWith("d_mpd_in")) {
			
			return new int[] {0, 1, 2};
			
		} else if (tablename.equals("d_mpd_io")) {
	
			return new int[] {0, 1, 2, 3};
			
		} else {
			
			return null;
		}
	}
	
	/**
	 * Acts only for "d_assem". For each row with cells 1 and 2 filled, cell 5 becomes cell 3 ×
	 * cell 4, each rounded to 0 decimals by DbUtil.roundTo and multiplied by
	 * DbUtil.multiplyPrecise; the sum goes into table3[2], so cells 4 and 250 write 1000 and add
	 * it to the total. Null arrays or other table names do nothing, and non-numeric text throws
	 * NumberFormatException to the caller.
	 */
	public static void computeTotals(String table, Text[] table3, Text[][] table2) {
		
		if (table3 == null || table2 == null) return;

		if (table.equals("d_assem")) {
				
			int totals = 0;
					
			for (int i = 0; i < table2.length; i++) {
						
				if (table2[i][1].getText().length() > 0 && (table2[i][2].getText().length() > 0)) {
							
					double dollars = 0;
					double dues = 0;
						
					String reportDollars = table2[i][3].getText();
					String reportDues = table2[i][4].getText();
							
					if (reportDollars.length() > 0) {
						
						dollars = DbUtil.roundTo(Double.valueOf(reportDollars), 0);
					}
							
					if (reportDues.length() > 0) {
						
						dues = DbUtil.roundTo(Double.valueOf(reportDues), 0);
					}
						
					int amounts = (int) DbUtil.multiplyPrecise(dollars, dues, 0);
							
					table2[i][5].setText(String.valueOf(amounts));
						
					totals += amounts;
				}
			}
	    
			table3[2].setText(String.valueOf(totals));
		}
	}
	
	/**
	 * Copies one record from a source customer/product to a target. RecordDao.pickRows and
	 * ExtendedConditionInputDialog collect four values, read from element 9 of the four rows in
	 * DatabaseManager.queryState: source customer, source customer product, target customer and
	 * target customer product. Product ids come from d_prd_cust; the target product must exist
	 * there, and no record for the target may exist in table. Returns {target customer, target
	 * product, target product id} on success, otherwise an empty Vector.
	 */
	public static Vector copyRecordsToTarget(Shell shell, Connection connection, String table, Vector allColumns, String custIdField, String custProdIdField, String prdIdField, String defaultCustId, String defaultCustProdId) {
        
 		boolean copySuccess = false;
		Vector keyValue = new Vector();			
		int[] selectableColumnsIndexes = new int[4];
		
		selectableColumnsIndexes[1] = 1;
		selectableColumnsIndexes[3] = 1;

		Vector selectedColumnIndexes = RecordDao.pickRows(allColumns, selectableColumnsIndexes, 
				                            new String[] {"來源客戶編號", 
		                                                  "來源客戶產品編號", 
		                                                  "目地客戶編號", 
		                                                  "目地客戶產品編號"},
		                                    new String[] {defaultCustId, 
			                                              defaultCustProdId, 
			                                              defaultCustId, 
			                                              defaultCustProdId},
			                                new boolean[] {true, true, true, true});
		
		// The dialog starts on its own thread and isExtrasReady is checked immediately after. If
		// it is not ready, nothing is copied and no message is shown.
		new Thread(new ExtendedConditionInputDialog(shell, table, selectedColumnIndexes)).start();
		
		if (DatabaseManager.queryState.isExtrasReady()) {
			
			Vector allQueryCondition = DatabaseManager.queryState.getExtras();
			
			if (allQueryCondition.size() == 4) {

				String srcCustKeyValue = ((String[]) allQueryCondition.get(0))[9];
				String srcProdKeyValue = ((String[]) allQueryCondition.get(1))[9];
				String targetCustKeyValue = ((String[]) allQueryCondition.get(2))[9];
				String targetProdKeyValue = ((String[]) allQueryCondition.get(3))[9];
				
				// Returns early, with no message, when source and target are equal as concatenated
				// pairs or when any of the four values is empty.
				if ((srcCustKeyValue + srcProdKeyValue).equals((targetCustKeyValue + targetProdKeyValue))) return keyValue;
				if (srcCustKeyValue.length() == 0 || srcProdKeyValue.length() == 0 
						|| targetCustKeyValue.length() == 0 || targetProdKeyValue.length() == 0) return keyValue;
				
				String srcPrdID = findProductId(srcCustKeyValue, srcProdKeyValue);
				String targetPrdID = findProductId(targetCustKeyValue, targetProdKeyValue);
				
				// checkProductExists shows its own error box when the target product is missing.
				if (!checkProductExists(shell, targetCustKeyValue, targetProdKeyValue, targetPrdID)) return keyValue;
					
				PreparedStatement statement = null;
				ResultSet resultSet = null;
				
				try {
					
					// The same statement runs twice, first with the source values and then with
					// the target values.
					statement = connection.prepareStatement("SELECT * FROM " + table + " where " + custIdField + "=? and " 
							                                                                     + custProdIdField + "=? and " 
							                                                                     + prdIdField + "=?");
					
					PreparedStatement preparedInsertRecordStatement = connection.prepareStatement(SqlUtil.buildInsertSql(allColumns, table));
			
					boolean recordExists = false;
					Vector itemData = new Vector();	
					
					statement.setString(1, srcCustKeyValue);
					statement.setString(2, srcProdKeyValue);
					statement.setString(3, srcPrdID);
					
					resultSet = statement.executeQuery();
					
					if (resultSet.next()) {
						
						// Values are read by position: "num" rounded to its scale, "int" as an
						// int, anything else as a string. The insert below binds them back at the
						// same positions.
						String[] columnValues = new String[allColumns.size()];
					
						for (int j = 0; j < allColumns.size(); j++) {
						
							String columnType = ((String[]) allColumns.get(j))[3];
							int numberPrecision = Integer.valueOf(((String[]) allColumns.get(j))[5]);
						
							if (columnType.contains("num")) {
							
								columnValues[j] = DbUtil.roundTo(resultSet.getDouble(j + 1), numberPrecision) + "";
							
							} else if (columnType.contains("int")) {
							
								columnValues[j] = resultSet.getInt(j + 1) + "";
							
							} else {
							
								columnValues[j] = resultSet.getString(j + 1);
							}
						}
					
						itemData.addElement(columnValues);
						
						recordExists = true;
					}
					
					resultSet.close();
					
					statement.setString(1, targetCustKeyValue);
					statement.setString(2, targetProdKeyValue);
					statement.setString(3, targetPrdID);
					
					resultSet = statement.executeQuery();

					boolean recordExists2 = resultSet.next();
					
					resultSet.close();

					// Copies only when the source exists and the target does not; otherwise
					// copySuccess stays false and the failure box appears.
					if (recordExists && !recordExists2) {
				
						for (int i = 0; i < itemData.size(); i++) {
							
							String[] columnValues = (String[]) itemData.get(i);
							
							for (int j = 0; j < columnValues.length; j++) {
							
								String columnType = ((String[]) allColumns.get(j))[3];
								int numberPrecision = Integer.valueOf(((String[]) allColumns.get(j))[5]);
							
								// The first three columns are replaced by the target keys, so the
								// table must start with the customer, customer-product and
								// product-id columns in that order.
								if (j == 0) {
								
									columnValues[0] = targetCustKeyValue;
									
								} else if (j == 1) {
								
									columnValues[1] = targetProdKeyValue;
									
								} else if (j == 2) {
								
									columnValues[2] = targetPrdID;
								}
								
								if (columnType.contains("num")) {
									
									preparedInsertRecordStatement.setDouble((j + 1), DbUtil.roundTo(Double.valueOf(columnValues[j]), numberPrecision));
									
								} else if (columnType.contains("int")) {
								
									preparedInsertRecordStatement.setInt((j + 1), Integer.valueOf(columnValues[j]));
								
								} else {
								
									preparedInsertRecordStatement.setString((j + 1), columnValues[j]);
								}
							
							}
						
							preparedInsertRecordStatement.addBatch();
						}

						connection.setAutoCommit(false);
				    
						preparedInsertRecordStatement.executeBatch();
				    
						connection.setAutoCommit(true);
						
						preparedInsertRecordStatement.close();
					
						keyValue.addElement(targetCustKeyValue);
						keyValue.addElement(targetProdKeyValue);
						keyValue.addElement(targetPrdID);
					
						copySuccess = true;
					}

				} catch (Exception ex) {
					// Rolls back the batch and restores auto-commit before logging.
					try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
					
					System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
				
				} finally {
					
					try {
						
						statement.close();
						
					} catch (Exception ex) {
					}
				}
			}
		
			// Shown whenever the four values were ready but nothing was copied, including the
			// early checks that returned above it are not reached here since those return
			// directly.
			if (!copySuccess) {

				MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
				messageBox.setText("提示訊息");
				messageBox.setMessage("複製失敗\n");
				messageBox.open();
			}
		}
		
		return keyValue;
	}
	
	/**
	 * Queries through DatabaseManager.getPosConnection() rather than a passed connection. Returns
	 * the first prd_id for the customer and customer product, or "" when there is none or on
	 * error.
	 */
	public static String findProductId(String custKeyValue, String custProdKeyValue) {
		
		String prdID = "";
		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			statement = DatabaseManager.getPosConnection().prepareStatement("SELECT prd_id FROM d_prd_cust where cust_id=? and prd_cust_id=?");
			statement.setString(1, custKeyValue);
			statement.setString(2, custProdKeyValue);
			
			resultSet = statement.executeQuery();
			
			if (resultSet.next()) {
				
				prdID = resultSet.getString(1);
			}
			
			resultSet.close();
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		return prdID;
	}
	
	/**
	 * Reports whether the exact customer, customer-product and product-id triple exists in
	 * d_prd_cust. Errors count as absent, and an absent triple shows an error box listing the
	 * three values.
	 */
	public static boolean checkProductExists(Shell shell, String custKeyValue, String custProdKeyValue, String prdID) {
		
		boolean recordExists = false;
		
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		try {
			
			statement = DatabaseManager.getPosConnection().prepareStatement("SELECT * FROM d_prd_cust where cust_id=? and prd_cust_id=? and prd_id=?");
			statement.setString(1, custKeyValue);
			statement.setString(2, custProdKeyValue);
			statement.setString(3, prdID);
			
			resultSet = statement.executeQuery();
			
			recordExists = resultSet.next();
			
			resultSet.close();
			
		} catch (Exception ex) {
			
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			
		} finally {
			
			try {
				
				statement.close();
				
			} catch (Exception ex) {
			}
		}
		
		if (!recordExists) {

			MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
			messageBox.setText("提示訊息");
			messageBox.setMessage("客戶編號 : " + custKeyValue + "\n\n客戶產品編號 : " + custProdKeyValue + "\n\n產品編號 : " + prdID + "\n\n不存在!!");
			messageBox.open();
		}
	
		return recordExists;
	}

}
