/*
 * Loads, edits, inserts and deletes rows of a database table for SWT form screens, all driven by
 * per-column string-array specs that readColumnMetadata builds from JDBC metadata and a marker
 * string for each column. Display rows, key lists, filter rows and SQL clauses are all derived
 * from those specs. Reading runs on a loader thread behind a small progress window, and the rows
 * come back through the shared static results field. Writes go through prepared statements
 * executed as a batch with auto-commit switched off, then switched back on. Deletes and edits of
 * restricted columns first start a login dialog thread and then check the authorized user in
 * DatabaseManager.config.
 */
package app.forms;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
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
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Column specs from readColumnMetadata hold, by position: 0 lookup table, 1 column name, 2
 * caption, 3 type, 4 precision, 5 scale, 6 format flag, 7 primary-key name or empty, 8 "(r)" flag,
 * 9 "(x)" flag, 10 "(m)" flag, 11-12 extra values, 13 code lookup, 14 extra value, 15 "(p)" flag,
 * 16 second lookup; methods below index into this layout.
 */
public class RecordStore {
	
	// Rows handed back by the loader thread started in loadWithProgress
	static Vector<String[]> results;
	
	/**
	 * Builds {caption, type} pairs for display, one per column, followed by an extra caption row
	 * for each column whose code lookup has at least four comma-separated parts.
	 */
	public static Vector<String[]> toDisplayRows(Vector<String[]> columns) {
		Vector<String[]> resultes = new Vector<String[]>();

		for (int j = 0; j < columns.size(); j++) {
			String colName = columns.get(j)[2];
			String colType = columns.get(j)[3];
			String query = columns.get(j)[9];
			String codeList = columns.get(j)[13];

			// A column flagged "x" at position 9, set by the "(x)" marker, gets the U+203B mark
			// appended to its caption.
			colName += query.equals("x") ? "\u203B" : "";
			resultes.addElement(new String[] { colName, colType });

			if (codeList.length() > 0) {
				String[] strAy = codeList.replace(",", "@").split("@");
				if (strAy.length >= 4) {
					resultes.addElement(new String[] { "|" + strAy[3] + "\u203B|", "c" });
				}
			}
		}

		return resultes;
	}
	
	/**
	 * Shows a 500x60 progress window, starts the loader thread and pumps SWT events on the calling
	 * thread until that window is disposed, then returns what the loader stored in results.
	 */
	public static Vector<String[]> loadWithProgress(Connection dbCon, String tableName, Vector<String[]> columns, String tableCondition) {
        int ww = 500;
        int hh = 60;
        
        // Reset before the thread starts so rows from an earlier call are never returned.
        results = new Vector<String[]>();        
        try {
        	Display display = Display.getDefault();
            int style = SWT.BORDER;
            Shell newShell = new Shell(style);
            Monitor primary = display.getMonitors()[0];
    		newShell.setSize(ww, hh);
            Rectangle bounds = primary.getBounds();            
            // Centers the window on the first monitor; on a 1920x1080 monitor at 0,0 this gives
            // x=710 and y=510, and Math.max keeps it on screen when the monitor is smaller than
            // the window.
            int x = bounds.x+Math.max(0, (bounds.width-ww)/2); 
            int y = bounds.y+Math.max(0, (bounds.height-hh)/2); 
            newShell.setBounds(x, y, ww, hh);
            newShell.setBackground(new Color(display, new RGB(64, 128, 128)));
            newShell.addPaintListener(new ShellPaintListener(newShell, display));
            int pgstyle = SWT.HORIZONTAL;
            ProgressBar pg = new ProgressBar(newShell, pgstyle);
            pg.setMinimum(0);
            pg.setMaximum(100);    
            pg.setSelection(0);
            // The bar fills the window less a margin: 480x42 at offset 6,6.
            pg.setBounds(6, 6, ww-20, hh-18);
            pg.addPaintListener(new ProgressBarPaintListener(pg, display));            
        	
        	// The loader gets the display, bar and shell so it can update progress and close the
        	// window; the loop below only ends once the shell is disposed.
        	Thread launcher = new LoadThread(display, pg, newShell, dbCon, tableName, columns, tableCondition);
        	launcher.start();
                        	
        	newShell.setActive();
        	newShell.open();
    		// Standard SWT loop: dispatch pending events and sleep when none are queued, which
    		// keeps the window painting while the loader runs.
    		while (!newShell.isDisposed()) {
    		    if (!display.readAndDispatch()) {
    		    	display.sleep();
    		    }
    		}          	        	
        } catch(Exception ex) {
        }
        // If setting up the window throws, the exception is dropped and whatever results holds at
        // that point is returned.
        return results;
	}
	
	/**
	 * Returns the table's rows as formatted strings, ordered by the key columns, with one extra
	 * string after each column that has a code lookup, holding the looked-up text from a left
	 * join; the bar tracks progress.
	 */
	public static Vector<String[]> queryRows(Connection dbCon, String tableName, Vector<String[]> columns, String tableCondition, ProgressBar pg) {
		Vector<String[]> rsData = new Vector<String[]>();
		Vector<String[]> validColumns = getVisibleColumns(columns);
		Statement stmt = null;
		ResultSet rs = null;						
		try {			
			stmt = dbCon.createStatement();
			
			String wch = " ";
			// An empty condition leaves a single space, so the same string works in both the count
			// query and the select.
			if (tableCondition.length() > 0) wch = " where "+tableCondition;
			int cc = 0;
			// The row count is used only to scale the progress bar; with a count of 0 the bar is
			// never moved.
			rs = stmt.executeQuery("SELECT count(*) FROM "+tableName+wch);
			if (rs.next()) {
				cc = rs.getInt(1);
			}								
			rs.close();
			int ci = 0;			
			String sortCondition = " order by ";
			// Key columns (position 7 set) give the sort order, e.g. keys a,b on table t give "
			// order by t.a,t.b".
			for (int i=0; i<validColumns.size(); i++) {
				String colName = validColumns.get(i)[0];
				sortCondition += tableName+"."+colName+",";
			}
			if (sortCondition.endsWith(",")) sortCondition = sortCondition.substring(0, sortCondition.length()-1);
			
			String field = "";
			String leftJoin = "";			
			// Each column adds its own table-qualified field; a lookup with at least four parts
			// also adds a left join and the joined display column right after it.
			for (int i=0; i<columns.size(); i++) {
				String colName = columns.get(i)[1];
				String H = columns.get(i)[13].replace(",", "@");
				String[] strAy = H.split("@");
				field += tableName+"."+colName+",";
				if (strAy.length >= 4) {
					String schSn2 = strAy[0];
					String schCol1 = strAy[1];
					String schCol2 = strAy[2]; 
					leftJoin += SqlUtil.buildSingleLeftJoin(tableName, colName, schSn2, schCol1)+" ";
					field += schSn2+"."+schCol2+",";					
				}
			}
			// Drops the trailing comma; the field list holds at least one entry only when columns
			// is not empty.
			field = field.substring(0, field.length()-1);	
			// Sums per result position, sized for two result fields per column so a lookup column
			// never overflows it.
			int[] rsRows = new int[columns.size() << 1];
			rs = stmt.executeQuery("select "+field+" from "+tableName+leftJoin+" "+wch+sortCondition);
			while (rs.next()) {
				int re = ++ci;
				// Percentage done, e.g. row 25 of 200 gives 25*100/200 = 12.
				if (cc>0) pg.setSelection(re*100/cc);
				
				Vector<String> rowData = new Vector<String>(); 
				// Result-set cursor; it runs ahead of kq by one for each lookup column already
				// passed.
				int j=1;
				for (int kq=0; kq<columns.size(); kq++) {
					String colType = columns.get(kq)[3];
					String fID = columns.get(kq)[13];
					int colDecimalDegits = Integer.valueOf(columns.get(kq)[5]);
					String fTx = "";
					// Type tests go float, num, then int; types matching none of them are read as
					// plain strings.
					if (colType.contains("float")) {
						fTx = DbUtil.formatAmount(rs.getDouble(j), colDecimalDegits);
					} else if (colType.contains("num")) {
						fTx = DbUtil.formatAmount(rs.getDouble(j), colDecimalDegits);
					} else if (colType.contains("int")) {
						fTx = String.valueOf(rs.getInt(j));
						// Only int columns add to the sums, indexed by result position rather than
						// column index.
						rsRows[j-1] += rs.getInt(j);
					} else {
						fTx = rs.getString(j);
					}	
					rowData.addElement(fTx);
					j++;
					// A column with a lookup is followed by its joined text, read as a string
					// whatever its type.
					if (fID.length()>0) {
						fTx = rs.getString(j);
						rowData.addElement(fTx);
						j++;
					}									
				}
				String[] rv = new String[rowData.size()];
				for (int k=0; k<rowData.size(); k++) {
					rv[k] = rowData.get(k);
				}
				rsData.addElement(rv);
				
			}
			rs.close();						
			// For these two tables a summary row is appended: a fixed label in the first cell,
			// three empty cells, then the int sums at result positions 4 to 10.
			if (tableName.equals("d_accept_month") || tableName.equals("d_payment_month")) {
				rsData.addElement(new String[] {"合計", "","",
					"",
					rsRows[4]+"",
					rsRows[5]+"",
					rsRows[6]+"",
					rsRows[7]+"",
					rsRows[8]+"",
					rsRows[9]+"",
					rsRows[10]+""
				});
			}									
		} catch(Exception ex) {
			// On any error the method prints the class and method name and returns the rows read
			// so far.
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			// Closing the statement also closes any result set still open on it.
			try { stmt.close(); } catch(Exception e) {}
		}		
		return rsData;		
	}
	
	/**
	 * Writes one edited row back: all column values come from the edit fields and the row is
	 * matched by its original key values; returns true only after the batch ran.
	 */
	public static boolean updateRecord(Connection dbCon, String tableName, Vector<String[]> columns, Vector<String> orgRow, Text[] editFields) {
		boolean updateSuccess = false;
		Vector<String[]> validColumns = getVisibleColumns(columns);
		Statement stmt = null;
		try {
			stmt = dbCon.createStatement();
			PreparedStatement pstmt = dbCon.prepareStatement(SqlUtil.buildUpdateSql(columns, tableName));
			Vector<String> newKeyValues = new Vector<String>();
			boolean keysChanged = false;
			// orgRow holds the original key values in key order; the edit field for each key is
			// found through its field index at spec position 4.
			for (int i=0; i<validColumns.size(); i++) {
				String oValue = orgRow.get(i);
				int colFieldId = Integer.valueOf(validColumns.get(i)[4]);
				String nValue = editFields[colFieldId].getText();
				newKeyValues.addElement(nValue);
				if (!oValue.equals(nValue)) keysChanged = true;
			}
			boolean primaryKeyExists = false;
			// Only a changed key needs the duplicate check; if a row already holds the new keys,
			// nothing is written and false is returned.
			if (keysChanged) {
				primaryKeyExists = hasRowWithKeys(dbCon, tableName, validColumns, newKeyValues);
			}
			if (!primaryKeyExists) {
				int fidx = 0;
				// Parameters 1 to columns.size() take the new value of every column in column
				// order, so the prepared update has to list its set parameters in the same order.
				for (int j = 0; j < columns.size(); j++) {						
					String nValue = editFields[fidx].getText();
					String colType = columns.get(j)[3];
					int colDecimalDegits = Integer.valueOf(columns.get(j)[5]);
					String colQuery = columns.get(j)[13];
					if (colType.contains("int")) {
						// An empty numeric field is written as 0 rather than failing to parse.
						pstmt.setInt(j+1, Integer.valueOf(nValue.length() == 0 ? "0" : nValue));
					} else if (colType.contains("num")) {
						pstmt.setDouble(j+1, DbUtil.roundTo(Double.valueOf(nValue.length() == 0 ? "0" : nValue), colDecimalDegits));
					} else if (colType.contains("float")) {
						nValue = nValue.length() == 0 ? "0" : nValue;
						if (colDecimalDegits == 0) {
							// With scale 0, a float column keeps only the integer part of the
							// rounded value.
							pstmt.setDouble(j+1, (int)(DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits)));
						} else {
							pstmt.setDouble(j+1, DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits));
						}
					} else {
						pstmt.setString(j+1, nValue);
					}									
					fidx++;
					// a column with a code lookup takes an extra edit field for the looked-up text
					if (colQuery.length()>0) fidx++;
				}
				// the key condition uses the row's original key values
				int fieldIdx = 0;
				for (int i=0; i<validColumns.size(); i++) {						
					String nValue = orgRow.get(i);
					String colType = validColumns.get(i)[1];
					int colDecimalDegits = Integer.valueOf(validColumns.get(i)[2]);
					if (colType.contains("int")) {
						// Key parameters come after all column parameters, e.g. with 6 columns and
						// 2 keys they are parameters 7 and 8.
						pstmt.setInt(columns.size()+fieldIdx+1, Integer.valueOf(nValue.length() == 0 ? "0" : nValue));
					} else if (colType.contains("num")) {
						pstmt.setDouble(columns.size()+fieldIdx+1, DbUtil.roundTo(Double.valueOf(nValue.length() == 0 ? "0" : nValue), colDecimalDegits));
					} else if (colType.contains("float")) {
						nValue = nValue.length() == 0 ? "0" : nValue;
						if (colDecimalDegits == 0) {
							pstmt.setDouble(columns.size()+fieldIdx+1, (int)(DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits)));
						} else {
							pstmt.setDouble(columns.size()+fieldIdx+1, DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits));
						}
					} else {
						pstmt.setString(columns.size()+fieldIdx+1, nValue);
					}
					fieldIdx++;	
				}
				pstmt.addBatch();						
				// Auto-commit is off only around the batch; a failed batch is rolled back and
				// rethrown, and switching auto-commit back on in finally commits a successful one.
				dbCon.setAutoCommit(false);
				try {
					pstmt.executeBatch();
				} catch (SQLException e) {
					dbCon.rollback();
					throw e;
				} finally {
					dbCon.setAutoCommit(true);
				}
				pstmt.close();
				updateSuccess = true;
			}					
		} catch(Exception ex) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);			
		} finally {
			try { stmt.close(); } catch(Exception e) {}
		}		
		return updateSuccess;
	}
	
	/**
	 * Inserts a row for the listed tables after collecting values through a condition input
	 * dialog; returns the inserted key values, or an empty vector when nothing was inserted.
	 */
	public static Vector<String> insertRecord(Shell parent, Connection dbCon, String tableName, Vector<String[]> columns) {
		boolean insertSuccess = false;
		Vector<String> retFields = new Vector<String>();
		String sn = tableName;
		Vector<String[]> filterColumns = new Vector<String[]>();
		
		// Each entry is {column index, "true" or "false", sign}; buildRowSpecs turns these into
		// specs for the input dialog.
		if (sn.equals("s_station")) {			
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"1", "true", ""}); 
			filterColumns.addElement(new String[] {"2", "true", ""}); 
			filterColumns.addElement(new String[] {"3", "true", ""});
			filterColumns.addElement(new String[] {"4", "true", ""});
		} else if (sn.equals("d_cate")) {
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"1", "true", ""});
			filterColumns.addElement(new String[] {"2", "false", ""}); 
			filterColumns.addElement(new String[] {"3", "false", ""});
		} else if (sn.equals("d_industry")) { 
			filterColumns.addElement(new String[] {"0", "true", ""}); 
		} else if (sn.equals("d_stk")) {			
			filterColumns.addElement(new String[] {"0", "true", ""}); 
		} else if (sn.equals("d_trade")) {			
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"1", "false", ""});
		} else if (sn.equals("d_form")) {
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"1", "true", ""});
		} else if (sn.equals("d_cust_acc")) {
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"3", "false", ""});
		} else if (sn.equals("d_cust_qc")) {
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"1", "false", ""});
		} else if (sn.equals("d_supply_acc")) {
			filterColumns.addElement(new String[] {"0", "true", ""}); 
			filterColumns.addElement(new String[] {"3", "false", ""});
		} else if (sn.equals("d_prd_package")) {
			filterColumns.addElement(new String[] {"0", "true", ""});
		} else if (sn.equals("d_factory")) {
			filterColumns.addElement(new String[] {"0", "true", ""});
			filterColumns.addElement(new String[] {"1", "false", ""});
		} else if (sn.equals("d_factory_qc")) {
			filterColumns.addElement(new String[] {"0", "true", ""});
			filterColumns.addElement(new String[] {"1", "false", ""});
		} else if (sn.equals("d_bank")) {
			filterColumns.addElement(new String[] {"0", "true", ""});
			filterColumns.addElement(new String[] {"1", "true", ""});
		} else if (sn.equals("d_currency")) {
			filterColumns.addElement(new String[] {"0", "true", ""});
			filterColumns.addElement(new String[] {"1", "true", ""});
		}

		// Table names outside the list leave the filter empty, so no dialog opens and an empty
		// vector is returned.
		if (filterColumns.size() > 0) {
			Vector<String[]> validColumns = buildRowSpecs(columns, filterColumns); 
			
			// The dialog runs on a new thread, and the values are read from
			// DatabaseManager.queryState right after it starts; when no values are marked ready,
			// nothing is inserted and no message is shown.
			Thread launcher = new Thread(new ExtendedConditionInputDialog(parent, sn, validColumns));
			launcher.start();
			
			if (DatabaseManager.queryState.isExtrasReady()) {
				Vector<String[]> newExts = DatabaseManager.queryState.getExtras();
				// Copies each entered value into position 9 of the matching spec; the loop follows
				// the length of the returned values, so validColumns must hold at least that many
				// specs.
				for (int i=0; i<newExts.size(); i++) {
					String[] spec = validColumns.get(i);
					spec[9] = newExts.get(i)[9];
					validColumns.set(i, spec);
				}
				
				Statement stmt = null;
				try {
					stmt = dbCon.createStatement();
					// Rows are compared on the key columns only, and an existing match skips the
					// insert and leads to the failure message below.
					boolean recordExists = hasMatchingRow(dbCon, sn, validColumns); 
					if (!recordExists) {
						PreparedStatement pstmt = dbCon.prepareStatement(SqlUtil.buildKeyedInsertSql(validColumns, sn));
						for (int i=0; i<validColumns.size(); i++) {
							String nValue = validColumns.get(i)[9];
							String colType = validColumns.get(i)[3];
							int colDecimalDegits = Integer.valueOf(validColumns.get(i)[5]);
							if (colType.contains("int")) {
								nValue = nValue.length() == 0 ? "0" : nValue;
								pstmt.setInt(i+1, Integer.valueOf(nValue));
							} else if (colType.contains("num")) {
								nValue = nValue.length() == 0 ? "0" : nValue;
								pstmt.setDouble(i+1, DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits));
							} else if (colType.contains("float")) {
								nValue = nValue.length() == 0 ? "0" : nValue;
								if (colDecimalDegits == 0) {
									pstmt.setDouble(i+1, (int)(DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits)));
								} else {
									pstmt.setDouble(i+1, DbUtil.roundTo(Double.valueOf(nValue), colDecimalDegits));
								}
							} else {
								pstmt.setString(i+1, nValue);
							}
							// Only key columns (position 10 set) add their value to the return
							// vector, after empty numbers have been turned into "0".
							if (validColumns.get(i)[10].length()>0) retFields.addElement(nValue);
						}
						pstmt.addBatch();
						dbCon.setAutoCommit(false);
						pstmt.executeBatch();
						// Switching auto-commit back on commits the batch.
						dbCon.setAutoCommit(true);
						pstmt.close();
						insertSuccess = true;
					}					
				} catch(Exception ex) {
					// Rolls back, restores auto-commit and empties the result, so callers see
					// failure as an empty vector.
					try { dbCon.rollback(); dbCon.setAutoCommit(true); } catch (Exception e2) {}
					retFields = new Vector<String>();
					System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
				} finally {
					try { stmt.close(); } catch(Exception e) {}
				}							
				// Shown both for a duplicate key and for a failed statement.
				if (!insertSuccess) {
					MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
					m.setText("提示訊息");
					m.setMessage("新增失敗\n"+"\n可能唯一鍵值重複!!\n"+"\n或\n"+"\n數值欄位長度或小位數錯誤"+"\n");				
					m.open();
				}
			}					
		}
		return retFields;
	}
	
	/**
	 * Deletes the checked table rows after a login check and a yes/no confirmation, matching each
	 * row on all key columns, and logs the deleted key values.
	 */
	public static boolean deleteCheckedRows(Shell parent, Connection dbCon, String tableName, Vector<String[]> columns, Table resultTb) {
		boolean deleteSuccess = false;
		Vector<String[]> validColumns = getVisibleColumns(columns);
		Vector<String[]> chkColumns = new Vector<String[]>();
		// Collects the key cells of every checked item, each read from the table column at the
		// key's field index.
		for (int i = 0; i < resultTb.getItemCount(); i++) {
			if (resultTb.getItems()[i].getChecked()) {
				String[] fields = new String[validColumns.size()];
				for (int j = 0; j < validColumns.size(); j++) {
					int rcvId = Integer.valueOf(validColumns.get(j)[4]);
					fields[j] = resultTb.getItems()[i].getText(rcvId);
				}
				chkColumns.addElement(fields);					
			}
		}
		if (chkColumns.size() > 0) {			
			// The login dialog runs on its own thread; the check just below reads the authorized
			// user as it stands when the thread has been started.
			new Thread(new LoginDialog(parent, true)).start();	
			if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
				MessageBox m = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				m.setText("");
				m.setMessage("是否刪除所勾選的資料?\n\n "+"共 "+chkColumns.size()+" 筆\n\n"+"請注意 : 刪除後不能還原");
				int confirm = m.open();
				if (confirm == SWT.YES) {
					try {
						String ds1 = "delete from "+tableName+" where ";
						for (int i=0; i<validColumns.size(); i++) {
							String colName = validColumns.get(i)[0];
							ds1 += colName+"=? and ";
						}
						// Keys a and b on table t give "delete from t where a=? and b=? ", since
						// removing the last four characters leaves the space before "and".
						if (ds1.endsWith("and ")) ds1 = ds1.substring(0, ds1.length()-4);
						PreparedStatement pstmt1 = dbCon.prepareStatement(ds1);
						// One batch entry per checked row, bound with the same type rules as the
						// update.
						for (int i=0; i<chkColumns.size(); i++) {
							for (int j=0; j<chkColumns.get(i).length; j++) {
								String colType = validColumns.get(j)[1];
								int colDecimalDegits = Integer.valueOf(validColumns.get(j)[2]);
								if (colType.contains("int")) {
									// An empty cell in an int or numeric key fails to parse; the
									// catch below then rolls back and the delete counts as failed.
									pstmt1.setInt(j+1, Integer.valueOf(chkColumns.get(i)[j]));
								} else if (colType.contains("num")) {
									pstmt1.setDouble(j+1, DbUtil.roundTo(Double.valueOf(chkColumns.get(i)[j]), colDecimalDegits));
								} else if (colType.contains("float")) {
									if (colDecimalDegits == 0) {
										pstmt1.setDouble(j+1, (int)(DbUtil.roundTo(Double.valueOf(chkColumns.get(i)[j]), colDecimalDegits)));
									} else {
										pstmt1.setDouble(j+1, DbUtil.roundTo(Double.valueOf(chkColumns.get(i)[j]), colDecimalDegits));
									}
								} else {
									pstmt1.setString(j+1, chkColumns.get(i)[j]);
								}
							}
							pstmt1.addBatch();
						}
						dbCon.setAutoCommit(false);
						pstmt1.executeBatch();						
						dbCon.setAutoCommit(true);
						pstmt1.close();
						deleteSuccess = true;
					} catch(Exception e) {
						try { dbCon.rollback(); dbCon.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
					}
					if (deleteSuccess) {
						// The log line joins every key value of every deleted row, e.g. two rows
						// with keys 1 and 2 give the prefix followed by "1|2|".
						String tx = "刪除|";
						for (int i=0; i<chkColumns.size(); i++) {
							for (int j=0; j<chkColumns.get(i).length; j++) {
								tx += chkColumns.get(i)[j]+"|";
							}
						}						
						SqlUtil.writeLog(tx);
					} else {
						// Only reached on failure, so the box always shows the error icon and the
						// failure text.
						MessageBox um = new MessageBox(parent, deleteSuccess ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
						um.setText("");
						um.setMessage("刪除結果 : "+(deleteSuccess ? "成功" : "失敗"));
						um.open();						
					}
				}
			}			
		} else {
			// With nothing checked, no login or confirmation is shown and false is returned.
			MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
			m.setText("");
			m.setMessage("沒有勾選資料!!");				
			m.open();
		}
		return deleteSuccess;
	}
	
	/**
	 * Tells whether a row already has the key values held in specs from buildRowSpecs (name at 1,
	 * type at 3, value at 9, key name at 10); returns false on any error.
	 */
	private static boolean hasMatchingRow(Connection dbCon, String tableName, Vector<String[]> data) {
		boolean qSuccess = false;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbCon.createStatement();			
			String str = " where ";
			Vector<String[]> params = new Vector<String[]>();
			for (int i = 0; i < data.size(); i++) {
				String colName = data.get(i)[1];
				String colType = data.get(i)[3];
				String value = data.get(i)[9];
				String queryString = data.get(i)[10];
				// Only key columns take part; the equality test is the same for every type, and
				// only empty numeric values change, to "0".
				if (queryString.length() > 0) {
					if (!colType.contains("int") && !colType.contains("num") && !colType.contains("float")) {
						str += tableName+"."+colName+"=? and ";							
					} else {
						value = value.length() == 0 ? "0" : value;
						str += tableName+"."+colName+"=? and ";
					}
					params.addElement(new String[] {value, colType});
				}
			}
			// Removes the last "and " so the clause ends with a single placeholder.
			if (str.endsWith("and ")) str = str.substring(0, str.length()-4);
			PreparedStatement pstmt = dbCon.prepareStatement("SELECT * FROM "+tableName+" "+str);
			bindValues(pstmt, params);
			rs = pstmt.executeQuery();
			// Any row at all counts as a match.
			qSuccess = rs.next();
			rs.close();
			pstmt.close();
		} catch(Exception ex) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
		} finally {
			try { stmt.close(); } catch(Exception e) {}
		}			
		return qSuccess;
	}
	
	/**
	 * Same test as hasMatchingRow, but for key specs from getVisibleColumns with the candidate
	 * values given by position in data.
	 */
	private static boolean hasRowWithKeys(Connection dbCon, String tableName, Vector<String[]> validColumns, Vector<String> data) {
		boolean qSuccess = false;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbCon.createStatement();			
			String str = " where ";
			Vector<String[]> params = new Vector<String[]>();
			for (int i = 0; i < validColumns.size(); i++) {
				String colName = validColumns.get(i)[0];
				String colType = validColumns.get(i)[1];
				String value = data.get(i);
				if (!colType.contains("int") && !colType.contains("num") && !colType.contains("float")) {
					str += tableName+"."+colName+"=? and ";							
				} else {
					// Empty numeric key values become "0" so bindValues can parse them.
					value = value.length() == 0 ? "0" : value;
					str += tableName+"."+colName+"=? and ";							
				}
				params.addElement(new String[] {value, colType});
			}
			if (str.endsWith("and ")) str = str.substring(0, str.length()-4);
			PreparedStatement pstmt = dbCon.prepareStatement("SELECT * FROM "+tableName+" "+str);
			bindValues(pstmt, params);
			rs = pstmt.executeQuery();
			qSuccess = rs.next();
			rs.close();
			pstmt.close();
		} catch(Exception ex) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+ex);
		} finally {
			try { stmt.close(); } catch(Exception e) {}
		}			
		return qSuccess;
	}
	
	// Binds {value, column type} pairs in order; numeric column types are bound as numbers.
	private static void bindValues(PreparedStatement pstmt, Vector<String[]> params) throws SQLException {
		for (int k=0; k<params.size(); k++) {
			String value = params.get(k)[0];
			String colType = params.get(k)[1];
			if (colType.contains("int") || colType.contains("num") || colType.contains("float")) {
				// A numeric value that is empty or not a number throws here, which is why callers
				// turn empty values into "0" first.
				pstmt.setDouble(k+1, Double.valueOf(value));
			} else {
				pstmt.setString(k+1, value);
			}
		}
	}
	
	/**
	 * Builds input-dialog specs: with no filter, one for each key column marked "y"; otherwise one
	 * for each listed column index, with the flag and sign from the filter entry.
	 */
	private static Vector<String[]> buildRowSpecs(Vector<String[]> columns, Vector<String[]> filterColumns) {
		Vector<String[]> validColumns = new Vector<String[]>();
		if (filterColumns.size() == 0) {
			for (int j=0; j<columns.size(); j++) {
				if (columns.get(j)[7].length() > 0) {
					String fil = "y";
					String sig = "";
					// Spec layout: positions 0 to 6 copied, 7 flag, 8 sign, 9 empty value slot, 10
					// key name, 11 extra value, 12 source column index.
					validColumns.addElement(new String[] {
							columns.get(j)[0],
							columns.get(j)[1],
							columns.get(j)[2],
							columns.get(j)[3],
							columns.get(j)[4],
							columns.get(j)[5],
							columns.get(j)[6],
							fil,
							sig,
							"",
							columns.get(j)[7],
							columns.get(j)[11],
							String.valueOf(j)
					});
				}
			}
		} else {		
			// The outer loop runs over columns, so the specs follow column order, not the order of
			// the filter entries.
			for (int j=0; j<columns.size(); j++) {			
				for (int i=0; i<filterColumns.size(); i++) {
					int re = Integer.valueOf(filterColumns.get(i)[0]);
					if (re == j) {
						// "true" maps to "y", "xtrue" to "x" and anything else, such as "false",
						// to "n".
						String fil = filterColumns.get(i)[1].equals("true") ? "y" : filterColumns.get(i)[1].equals("xtrue") ? "x" : "n";
						String sig = filterColumns.get(i)[2];

						validColumns.addElement(new String[] {
								columns.get(j)[0],
								columns.get(j)[1],
								columns.get(j)[2],
								columns.get(j)[3],
								columns.get(j)[4],
								columns.get(j)[5],
								columns.get(j)[6],
								fil,
								sig,
								"",
								columns.get(j)[7],
								columns.get(j)[11],
								String.valueOf(j)
						});
						// Stops at the first filter entry for this column, so a repeated index
						// adds only one spec.
						break;
					}
				}
			}				
		}
		return validColumns;
	}
	
	/**
	 * Builds specs for the first two indexes in re, skipping any index past the end of columns; a
	 * non-empty caption replaces the column caption.
	 */
	public static Vector<String[]> buildSelectedRows(Vector<String[]> columns, int re[], String[] captions, String[] sig, boolean[] fil) {
		Vector<String[]> selRows = new Vector<String[]>();
		for (int i = 0; i < 2; i++) {
			if (re[i] < columns.size()) {
				String sigin = fil[i] ? "y" : "";
				String vin = sig[i];
				selRows.addElement(new String[] {
						columns.get(re[i])[0],
						columns.get(re[i])[1],
						captions[i].length() == 0 ? columns.get(re[i])[2] : captions[i],
						columns.get(re[i])[3],
						columns.get(re[i])[4],
						columns.get(re[i])[5],
						columns.get(re[i])[6],
						sigin,
						vin,
						"",
						columns.get(re[i])[7],
						columns.get(re[i])[11],
						String.valueOf(i)
				});

			}				
		}
		return selRows;
	}
	
	/**
	 * Builds one row per column flagged "y" at position 8 (case-insensitive), filled from data
	 * entries of the form {column name, sign, value}.
	 */
	public static Vector<String[]> mergeSelections(Vector<String[]> columns, Vector<String[]> data) {
		Vector<String[]> allRows = new Vector<String[]>();
		for (int i = 0; i < columns.size(); i++) {
			String queryValue = columns.get(i)[8];
			if (queryValue.toLowerCase().equals("y")) {
				String fil = "";
				String sig = "";
				String value = "";					
				if (data != null) {										 
					// There is no break, so if a column name appears twice in data, the last entry
					// wins.
					for (int j = 0; j < data.size(); j++) {
						String field = data.get(j)[0];
						if (field.equals(columns.get(i)[1])) {
							fil = "y";
							sig = data.get(j)[1];
							value = data.get(j)[2];								
						}
					}
				}
				// Flag, sign and value appear twice, at 7-9 and again at 10-12, which are the
				// positions buildWhereClause reads.
				allRows.addElement(new String[] {
						columns.get(i)[0],
						columns.get(i)[1],
						columns.get(i)[2],
						columns.get(i)[3],
						columns.get(i)[4],
						columns.get(i)[5],
						columns.get(i)[6],
						fil,
						sig,
						value,
						fil,
						sig,
						value,
				});										
			}				
		}
		return allRows;
	}
	
	/**
	 * Turns rows shaped like mergeSelections output into a literal where clause, with each value
	 * quoted through quoteLiteral and clauses joined by "and".
	 */
	public static String buildWhereClause(String tableName, Vector<String[]> columns) {
		String sql = "";
		for (int i = 0; i < columns.size(); i++) {
			String colName = columns.get(i)[1];
			String query = columns.get(i)[10];
			String value1 = columns.get(i)[11];
			String value2 = columns.get(i)[12];
			if (query.toLowerCase().equals("y")) {
				// When both slots are set they bound a range, e.g. code with "A01" and "A09" gives
				// "(t.code>='A01' and t.code<='A09') and "; with only one set, that value is
				// matched exactly.
				if (value1.length() > 0 && value2.length() > 0) {
					sql += "("+tableName+"."+colName+">='"+quoteLiteral(value1)+"' and "+tableName+"."+colName+"<='"+quoteLiteral(value2)+"') and ";
				} else if (value1.length() > 0 && value2.length() == 0) {
					sql += "("+tableName+"."+colName+"='"+quoteLiteral(value1)+"') and ";
				} else if (value1.length() == 0 && value2.length() > 0) {
					sql += "("+tableName+"."+colName+"='"+quoteLiteral(value2)+"') and ";
				}					
			}				
		}
		// Removes the final "and " leaving a trailing space; with no selected rows the result is
		// an empty string.
		if (sql.length()>=4) sql = sql.substring(0, sql.length()-4);
		return sql;
	}
	
	// Doubles single quotes so a value stays inside its quoted SQL literal
	private static String quoteLiteral(String value) {
		return value.replace("'", "''");
	}
	
	/**
	 * Builds default filter rows for the chosen column indexes: flag "N", operator "=", empty
	 * value; null gives an empty vector and indexes past the end are skipped.
	 */
	public static Vector<String[]> selectRowsByIndex(Vector<String[]> columns, int[] selectRows) {
		Vector<String[]> rowData = new Vector<String[]>();
		if (selectRows == null) return rowData;
		
		for (int i=0; i<selectRows.length; i++) {
			int re = selectRows[i];
			if (re < columns.size()) {
				rowData.addElement(new String[] {
					columns.get(re)[0],
					columns.get(re)[1],
					columns.get(re)[2],
					columns.get(re)[3],
					columns.get(re)[4],
					columns.get(re)[5],
					columns.get(re)[6],
					"N",
					"=",
					"",
				});				
			}
		}
		
		return rowData;
	}
	
	/**
	 * Looks up the first row matching the enabled filter rows and returns its key values as
	 * formatted strings; returns an empty vector when no filter applies, nothing matches or an
	 * error occurs.
	 */
	public static Vector<String> queryByFilters(Connection dbCon, String tableName, Vector<String[]> columns, Vector<String[]> rowData) {
		Vector<String> outData = new Vector<String>(); 
		String whereCondition = "";
		Vector<String[]> params = new Vector<String[]>();
		for (int i=0; i<rowData.size(); i++) {
			String colName = rowData.get(i)[1];
			String colType = rowData.get(i)[3];
			String enable1 = rowData.get(i)[7];
			String enable2 = rowData.get(i)[8];
			String cValue = rowData.get(i)[9];
							
			// A filter counts only when its flag (position 7) is "y" in any case and its value
			// (position 9) is not empty.
			if (enable1.toLowerCase().equals("y") && cValue.length() > 0) {
				
				if (!colType.contains("int") && !colType.contains("num") && !colType.contains("float")) {
					if (enable2.equals("=")) {
						whereCondition += "("+tableName+"."+colName+"=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("%")) {
						whereCondition += "("+tableName+"."+colName+" like ? ) and ";
						params.addElement(new String[] {"%"+cValue+"%", colType});
					} else if (enable2.equals("<")) {
						whereCondition += "("+tableName+"."+colName+"<?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≦")) {
						whereCondition += "("+tableName+"."+colName+"<=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals(">")) {
						whereCondition += "("+tableName+"."+colName+">?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≧")) {
						whereCondition += "("+tableName+"."+colName+">=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≠")) {
						whereCondition += "("+tableName+"."+colName+"<>?) and ";
						params.addElement(new String[] {cValue, colType});
					}
				} else {
					if (enable2.equals("=")) {
						whereCondition += "("+tableName+"."+colName+"=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("%")) {
						// A "%" search on a numeric column casts it to varchar and binds the value
						// as text, e.g. 12 becomes the pattern "%12%".
						whereCondition += "(cast("+tableName+"."+colName+" as varchar) like ? ) and ";
						params.addElement(new String[] {"%"+cValue+"%", "varchar"});
					} else if (enable2.equals("<")) {
						whereCondition += "("+tableName+"."+colName+"<?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≦")) {
						whereCondition += "("+tableName+"."+colName+"<=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals(">")) {
						whereCondition += "("+tableName+"."+colName+">?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≧")) {
						whereCondition += "("+tableName+"."+colName+">=?) and ";
						params.addElement(new String[] {cValue, colType});
					} else if (enable2.equals("≠")) {
						whereCondition += "("+tableName+"."+colName+"<>?) and ";
						params.addElement(new String[] {cValue, colType});
					}
				}
								
			}
		}
		// Trims the final "and "; if no condition is left, the database is not queried at all.
		if (whereCondition.length()>=4) whereCondition = whereCondition.substring(0, whereCondition.length()-4);
		if (whereCondition.length() == 0) return outData;
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = dbCon.createStatement();
			Vector<String[]> validColumns = getVisibleColumns(columns);
			String sortCondition = " order by ";
			for (int i=0; i<validColumns.size(); i++) {
				String colName = validColumns.get(i)[0];
				sortCondition += colName+",";
			}
			if (sortCondition.endsWith(",")) sortCondition = sortCondition.substring(0, sortCondition.length()-1);

			PreparedStatement pstmt = dbCon.prepareStatement("select * from "+tableName+" where "+whereCondition+sortCondition);
			bindValues(pstmt, params);
			rs = pstmt.executeQuery();
			// Only the first row in key order is read.
			if (rs.next()) {											
				for (int j=0; j<validColumns.size(); j++) {
					String colType = validColumns.get(j)[1];
					int colDecimalDegits = Integer.valueOf(validColumns.get(j)[2]);
					// select * returns columns in metadata order, so the column index plus 1 gives
					// the result position.
					int fieldId = Integer.valueOf(validColumns.get(j)[3]);
					String fTx = "";
					if (colType.contains("float")) {
						fTx = DbUtil.formatAmount(rs.getDouble(fieldId+1), colDecimalDegits);
					} else if (colType.contains("num")) {
						fTx = DbUtil.formatAmount(rs.getDouble(fieldId+1), colDecimalDegits);
					} else if (colType.contains("int")) {
						fTx = String.valueOf(rs.getInt(fieldId+1));
					} else {
						fTx = rs.getString(fieldId+1);
					}
					outData.addElement(fTx);
				}
			}
			rs.close();												
			pstmt.close();
		} catch(Exception ex) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try { stmt.close(); } catch(Exception e) {}
		}				
		return outData;
	}	

	/**
	 * Reads the key cells of table item idx through each key's field index; an out-of-range idx
	 * gives one empty string per key column.
	 */
	public static Vector<String> getRowValues(Vector<String[]> columns, Table resultTb, int idx) {
		Vector<String> modelFields = new Vector<String>();
		Vector<String[]> validColumns = getVisibleColumns(columns);
		for (int j = 0; j < validColumns.size(); j++) {
			if (idx >= 0 && idx < resultTb.getItemCount()) {
				int rcvId = Integer.valueOf(validColumns.get(j)[4]);
				modelFields.addElement(resultTb.getItems()[idx].getText(rcvId));
			} else {
				modelFields.addElement("");
			}				
		}
		return modelFields;
	}
	
	/**
	 * True when every key cell of item idx equals the value at the same position in modelFields;
	 * null or a size mismatch gives false, and idx must be a valid item.
	 */
	public static boolean rowMatches(Vector<String[]> columns, Vector<String> modelFields, Table resultTb, int idx) {
		boolean findMatch = true;
		Vector<String[]> validColumns = getVisibleColumns(columns);
		if (modelFields == null || modelFields.size() != validColumns.size()) {
			findMatch = false;
		} else {
			for (int j = 0; j < validColumns.size(); j++) {
				int rcvId = Integer.valueOf(validColumns.get(j)[4]);
				String nm = resultTb.getItems()[idx].getText(rcvId);
				if (!nm.equals(modelFields.get(j))) {
					findMatch = false;
					break;
				}
			}
		}
		return findMatch;
	}
	
	// Key columns as {name, type, scale, column index, table field index}
	private static Vector<String[]> getVisibleColumns(Vector<String[]> columns) {
		Vector<String[]> validColumns = new Vector<String[]>();
		int fieldId = 0;
		for (int i=0; i<columns.size(); i++) {
			if (columns.get(i)[7].length() > 0) {
				validColumns.addElement(new String[] {columns.get(i)[1], columns.get(i)[3], columns.get(i)[5], String.valueOf(i), String.valueOf(fieldId)});
			}
			// Every column takes one field slot and a lookup column one more, e.g. with column 0
			// having a lookup and column 1 a key, the key's field index is 2.
			fieldId++;
			if (columns.get(i)[13].length()>0) fieldId++;
		}
		return validColumns;
	}
	
	/**
	 * Returns the display text for key from a lookup of the form "table,keyColumn,displayColumn";
	 * an empty lookup or one with fewer than three parts gives "", and no matching row gives null.
	 */
	public static String lookupColumnValue(Connection dbCon, String query, String key) {		
		String s = "";
		if (query.length() == 0) return "";
		
		Statement stmt = null;
		ResultSet rs = null;						
		try {		
			stmt = dbCon.createStatement();
			String[] strAy = query.replace(",", "@").split("@");
			if (strAy.length >= 3) {
				String schSns = strAy[0];
				String schCol1 = strAy[1];
				String schCol2 = strAy[2];
				PreparedStatement pstmt = dbCon.prepareStatement("select "+schCol2+" from "+schSns+" where "+schCol1+"=?");
				pstmt.setString(1, key);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					s = rs.getString(1);
				} else {
					s = null;
				}					
				rs.close();
				pstmt.close();
			}						
		} catch(Exception ex) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+ex);
		} finally {
			try { stmt.close(); } catch(Exception e) {}
		}		
		return s;
	}
	
	/**
	 * Lists the 0-based field positions of lookup text fields, each with a leading comma; e.g.
	 * lookups on columns 0 and 2 of three columns give ",1,4".
	 */
	public static String buildColumnIndexList(Vector<String[]> columns) {
		String codeIndex = "";			
		int fieldId = 0;
		for (int i=0; i<columns.size(); i++) {
			fieldId++;
			if (columns.get(i)[13].length()>0) {
				codeIndex += ","+fieldId;
				fieldId++;
			}
		}
		return codeIndex;
	}	
	
	/**
	 * For tables with restricted columns, asks for confirmation and a login before a stored
	 * non-zero value may be edited; returns true when the table has no such columns.
	 */
	public static boolean confirmRestrictedEdit(Shell parent, String tableName, Vector<String[]> columns, Table resultTb, int idx) {
		Vector<int[]> restrictedCols = new Vector<int[]>();
		if (tableName.equals("xxxx")) {
			restrictedCols.addElement(new int[] {4});
		}
		if (restrictedCols.size() == 0) return true;
		
		boolean ok = true;
		String colTitle = "";
		String cur = "";
		// Only the first list is used; each entry is a table column index, which is also used as
		// the index into columns.
		for (int j=0; j<restrictedCols.get(0).length; j++) {
			int colId = restrictedCols.get(0)[j];
			if (resultTb.getItems()[idx].getText(colId).trim().length() > 0) {
				colTitle = resultTb.getColumn(colId).getText();
				cur = resultTb.getItems()[idx].getText(colId);
				String colType = columns.get(colId)[3];
				// a non-zero value already stored in a restricted column needs confirmation
				if (colType.contains("int") ? Integer.valueOf(cur).intValue() != 0
						: colType.contains("num") ? Double.valueOf(cur).doubleValue() != 0.0
						: !colType.contains("float") || Double.valueOf(cur).doubleValue() != 0.0) {
					ok = false;
				}
				if (!ok) break;
			}
		}
		if (!ok) {
			MessageBox m = new MessageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			m.setText("");
			m.setMessage("限制編輯欄位\n\n欄位名稱 : "+colTitle+"\n\n已有資料 : "+cur+"\n\n是否確認要修改?");
			if (m.open() == SWT.YES) {
				// The login dialog runs on its own thread; approval depends on an authorized user
				// being set when the check below runs.
				new Thread(new LoginDialog(parent, true)).start();
				if (DatabaseManager.config.getAuthorizedUser().length() > 0) ok = true;
			}
		}
		return ok;
	}
	
	/**
	 * Builds one column spec per table column from JDBC metadata and the marker string at the same
	 * index in defCols, which therefore needs at least as many entries as the table has columns.
	 */
	public static Vector<String[]> readColumnMetadata(Connection dbCon, String tableName, String[] defCols) {
		Vector<String[]> columns = new Vector<String[]>();
		try {
			DatabaseMetaData dbmd = dbCon.getMetaData();
			ResultSet tmprs = dbmd.getPrimaryKeys(null, null, tableName);
			// Key names are wrapped as "@name@", e.g. keys id and code give "@@id@@code@", so the
			// contains test below cannot match part of a longer name.
			String primaryKey = "@";
			while (tmprs.next()) {
				String s = tmprs.getString("COLUMN_NAME");
				primaryKey += "@"+s+"@";
			}
			tmprs.close();
			
			Statement stmt = dbCon.createStatement();
			// Only the result set metadata is used; the query runs just to obtain column names,
			// types, precision and scale.
			String query = "SELECT * FROM "+tableName+" limit 1";
			ResultSet rs = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			int cols = rsmd.getColumnCount();
			rs.close();
			
			for (int i=0; i<cols; i++) {
				String fieldName = rsmd.getColumnName(i+1);
				String sf = "";
				String jq = "";
				String jq2 = "";
				String defCol = "";
				String defTable = "";
				String defExt = "";
				String defExt2 = "";
				if (defCols[i].contains("|")) {
					// Each marker character takes the text after its first occurrence, up to the
					// next marker of that kind or "@", e.g. "|code|" gives "code".
					String[] ab = defCols[i].replace("|", "@").split("@");
					if (ab.length >= 2) defCol = ab[1];
				}
				if (defCols[i].contains("^")) {
					String[] ab = defCols[i].replace("^", "@").split("@");
					if (ab.length >= 2) defExt = ab[1];
				}
				if (defCols[i].contains("#")) {
					String[] ab = defCols[i].replace("#", "@").split("@");
					if (ab.length >= 2) defTable = ab[1];
				}
				if (defCols[i].contains("%")) {
					// The caption is the text before the first "%", e.g. "Qty%(d2)(i)" gives
					// "Qty".
					String[] ab = defCols[i].replace("%", "@").split("@");
					if (ab.length > 0) sf = ab[0];
				}
				if (defCols[i].contains("*")) {
					String[] ab = defCols[i].replace("*", "@").split("@");
					if (ab.length >= 2) jq = ab[1];
				}
				if (defCols[i].contains("$")) {
					String[] ab = defCols[i].replace("$", "@").split("@");
					if (ab.length >= 2) defExt2 = ab[1];
				}
				if (defCols[i].contains("!")) {
					String[] ab = defCols[i].replace("!", "@").split("@");
					if (ab.length >= 2) jq2 = ab[1];
				}				
				String fieldType = rsmd.getColumnTypeName(i+1);
				int precision = rsmd.getPrecision(i+1);
				int scale = rsmd.getScale(i+1);
				// Any type name containing "char" is stored as "varchar", which the type tests
				// elsewhere treat as text.
				fieldType = fieldType.indexOf("char")>=0 ? "varchar" : fieldType;
				String fex = "";
				// Only the first format marker in this order counts, e.g. "(i)(s)" gives "i".
				if (defCols[i].contains("(u)")) {
					fex = "u";
				} else if (defCols[i].contains("(l)")) {
					fex = "l";
				} else if (defCols[i].contains("(i)")) {
					fex = "i";
				} else if (defCols[i].contains("(d)")) {
					fex = "d";
				} else if (defCols[i].contains("(I)")) { 
					fex = "I";
				} else if (defCols[i].contains("(D)")) { 
					fex = "D";
				} else if (defCols[i].contains("(s)")) {
					fex = "s";
				} else if (defCols[i].contains("(t)")) {
					fex = "t";
				} else if (defCols[i].contains("(T)")) {
					fex = "T";
				} else if (defCols[i].contains("(c)")) {
					fex = "c";
				}
				String req = "";
				String xq = "";
				String rm = "";
				String ro = "";
				if (defCols[i].contains("(r)")) {
					xq = "y";
				}
				if (defCols[i].contains("(x)")) {
					req = "x";
				}
				if (defCols[i].contains("(m)")) {
					rm = "y";
				}
				if (defCols[i].contains("(p)")) {
					ro = "y";
				}
				// Float columns take their scale only from a "(d1)" to "(d7)" marker, and the
				// format flag is made to fit it, e.g. "Qty%(d2)(i)" on a float column ends with
				// scale 2 and flag "d".
				if (fieldType.contains("float")) {
					scale = 0;
					if (defCols[i].contains("(d1)")) { 
						scale = 1;
					} else if (defCols[i].contains("(d2)")) { 
						scale = 2;
					} else if (defCols[i].contains("(d3)")) { 
						scale = 3;
					} else if (defCols[i].contains("(d4)")) { 
						scale = 4;
					} else if (defCols[i].contains("(d5)")) { 
						scale = 5;
					} else if (defCols[i].contains("(d6)")) { 
						scale = 6;
					} else if (defCols[i].contains("(d7)")) { 
						scale = 7;
					}
					if (scale == 0) {
						if (fex.equals("d")) {
							fex = "i";
						} else if (fex.equals("D")) {
							fex = "I";							
						}
					}
					if (scale > 0) {
						if (fex.equals("i")) {
							fex = "d";
						} else if (fex.equals("I")) {
							fex = "D";
						}
					}
				}
								
				// Type, precision and scale come from metadata; the rest of the spec comes from
				// the markers.
				columns.addElement(new String[] {
					defTable.length() == 0 ? "" : defTable,
					fieldName,
					sf.length() == 0 ? "" : sf,
					fieldType,
					precision+"",
					scale == 0 ? "0" : String.valueOf(scale),
					fex,
					primaryKey.contains("@"+fieldName+"@") ? fieldName : "",
					xq,
					req,
					rm,
					defCol.length() == 0 ? "" : defCol,
					defExt.length() == 0 ? "" : defExt,
					jq,
					defExt2.length() == 0 ? "" : defExt2,
					ro,
					jq2
				});
			}
				
		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+tableName+" "+e);
		}
		return columns;
	}
	
	/**
	 * Checks one field value by its column id and shows an error box when it is invalid; ids
	 * without a rule always pass.
	 */
	public static boolean validateField(Shell parent, String id, String cur, boolean isChecking, boolean required) {
		// An empty value passes unless the field is required.
		if (cur.length() == 0) return required ? false : true;
		
		boolean ok = true;
		if (id.equals("uid")) {
			if (!DbUtil.isValidUniformNumber(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("統一編號 "+cur+" 檢核碼錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("tran_time") || id.equals("void_time")) {
			if (!DbUtil.isValidDateTime(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("日期時間 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("month")) {
			if (!DbUtil.isValidYearMonth(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("月份 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("account_month")) {
			if (!DbUtil.isValidYearMonth(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("帳款月份 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("date")) {
			if (!DbUtil.isValidDate(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("日期 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("date_tw")) {
			if (!DbUtil.isValidDate(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("日期 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("time_short")) {
			// Short times get seconds appended before the check, e.g. "09:30" is tested as
			// "09:30:00".
			if (!DbUtil.isValidTime(cur+":00")) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("時間 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("time")) {
			if (!DbUtil.isValidTime(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("日期 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("station_id")) {
			if (!DbUtil.isKnownStation(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("公司代碼 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("invoice")) {
			if (!DbUtil.isValidIdNumber(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("發票號碼 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		} else if (id.equals("dot")) {
			if (!DbUtil.isValidWeekCode(cur)) {
				MessageBox m = new MessageBox(parent, SWT.ICON_ERROR | SWT.OK);
				m.setText("提示訊息");
				m.setMessage("生產週期 "+cur+" 檢查錯誤!!\n");				
				m.open();
				ok = false;
			}
		}
		
		return ok;
	}

	// Maps an edit field index back to its column (skipping lookup text fields) and returns the column's scale
	public static int getDecimalScale(Vector<String[]> columns, int colIdx) {
		int jmp = 0;
		// Counts lookup columns before colIdx, e.g. with only column 0 having a lookup, field 3
		// maps to column 2, since the field layout is col0, its text, col1, col2.
		for (int kk=0; kk<colIdx; kk++) {
			String jq = columns.get(kk)[13];
			if (jq.length()>0) jmp++;
		}
		int mapIdx = colIdx-jmp;
		int ds = mapIdx < 0 ? 0 : Integer.valueOf(columns.get(mapIdx)[5]);				
		return ds;		
	}
	
	/**
	 * Recomputes derived edit fields from formulas listed per table, writing each result formatted
	 * at the target field's scale; a null field array is ignored.
	 */
	public static void recalculateTotals(String tableName, Vector<String[]> columns, Text[] editFields) {
		if (editFields == null) return;
		
		String sn = tableName;
		Vector<String[]> espec = new Vector<String[]>();

		if (sn.equals("xxxxxxxxxx")) {
			// Each formula is {target field, first operand field, operator, second operand field},
			// all given as edit field indexes.
			espec.addElement(new String[] {"5", "3", "*", "4"}); 
		}
		
		// Both indexes must be non-negative for the check step to run, so the default pair of -1
		// values, like the negative pair below, turns it off.
		int[] chkRows = new int[] {-1, -1};
		sn = tableName;
		if (sn.equals("d_xxxxxxx")) {
			chkRows = new int[] {-2, -3};
		}

		for (int uu=0; uu<espec.size(); uu++) {
			int re = Integer.valueOf(espec.get(uu)[0]);
			int col1 = Integer.valueOf(espec.get(uu)[1]);
			String sign = espec.get(uu)[2];
			int col2 = Integer.valueOf(espec.get(uu)[3]);

			int extD = getDecimalScale(columns, re);
			int defD1 = getDecimalScale(columns, col1);
			int defD2 = getDecimalScale(columns, col2);
			
			if (chkRows[0] >= 0 && chkRows[1] >= 0) {								
				double val1 = 0;
				double val2 = 0;
				String s1 = editFields[chkRows[0]].getText();
				String s2 = editFields[chkRows[1]].getText();
				if (s1.length() > 0) {
					val1 = Double.valueOf(s1);
					val1 = DbUtil.roundTo(val1, defD1);
				}
				if (s2.length() > 0) {
					val2 = Double.valueOf(s2);
					val2 = DbUtil.roundTo(val2, defD2);
				}
				// When the first check field rounds to 0 and the second is positive, the second
				// field is set to the first's value, which is "0.0".
				if (val1 == 0 && val2 > 0) {
					editFields[chkRows[1]].setText(String.valueOf(val1));
				}										
			}

			double vt = 0;
			double v1 = 0;
			double v2 = 0;
			String s1 = editFields[col1].getText();
			String s2 = editFields[col2].getText();
			// Empty operands count as 0, and each operand is rounded to its own field's scale
			// before the calculation.
			if (s1.length() > 0) {
				v1 = Double.valueOf(s1);
				v1 = DbUtil.roundTo(v1, defD1);
			}
			if (s2.length() > 0) {
				v2 = Double.valueOf(s2);
				v2 = DbUtil.roundTo(v2, defD2);
			}
			
			// Operators other than + - * / leave the result at 0, e.g. fields "2" and "1.5" with
			// "*" give 3 at the target scale.
			if (sign.equals("+")) {
				vt = DbUtil.addPrecise(v1, v2, extD);
			} else if (sign.equals("-")) {
				vt = DbUtil.subtractPrecise(v1, v2, extD);
			} else if (sign.equals("*")) {
				vt = DbUtil.multiplyPrecise(v1, v2, extD);
			} else if (sign.equals("/")) {
				vt = DbUtil.dividePrecise(v1, v2, extD);
			}
			
			editFields[re].setText(DbUtil.formatAmount(vt, extD)+""); 
		}		
	}
		
}
