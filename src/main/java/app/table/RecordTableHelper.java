/*
 * Static helpers that read, insert, update, delete and void rows of a database table described by
 * a column-spec Vector, and that shape those rows for SWT grids and editors. readColumnSpecs
 * builds that Vector from JDBC metadata plus marker strings such as those from getFormLabels, one
 * String[] per column with fixed slots (name at 1, type at 3, decimals at 5, key name at 7, joined
 * lookup spec at 13). visibleColumns reduces it to the key columns, and the lookups by selected
 * row, duplicate checks, updates, deletes and voids build their WHERE clauses from that reduced
 * list, so rows are identified by their key values. Queries join linked tables and read results by
 * position, which ties result-set and grid column order to the spec order. Writes run as a JDBC
 * batch with auto-commit switched off, and database errors caught in the query and write methods
 * are printed to standard error and surface as an empty result, false, or an SWT message box.
 */
package app.table;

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
import app.menu.ExtendedConditionInputDialog;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class RecordTableHelper {
    /**
     * Result slot that queryWithProgress resets and then returns after its progress shell closes;
     * every other method here that builds a result declares its own local r, so none of them reads
     * or writes this field.
     */
    static Vector r;

    /**
     * Builds {label, type} pairs for the chosen columns: for each spec column whose index appears
     * in GridRules.getColumnSpans(columnsToDisplay), it adds {slot 2, slot 3}. When that column's
     * joined lookup spec in slot 13 has at least four comma-separated parts, a second entry
     * {"|title|", "c"} follows it. Example: spans {0,2} over three columns, where column 2 has
     * "d_supply,supply_id,supply_sname,Supplier", yield the pair for column 0, the pair for column
     * 2, then "|Supplier|". Output follows spec order, not span order.
     */
    public static Vector selectedColumnPairs(String columnsToDisplay,Vector columns) {

		// ------------------
		// 建立並回傳選取欄
		// ------------------

		int[] displayColumns = GridRules.getColumnSpans(columnsToDisplay);

		//利用Vector儲存選取欄
		Vector columnsDisplay = new Vector();

		// Linear search of the span array for each column; a duplicated span index still adds the
		// column once, because the scan stops at the first hit.
		for (int i1=0; i1<columns.size(); i1++) {
			boolean bool = false;
			for (int i2=0; i2<displayColumns.length; i2++) {
				if ( i1 == displayColumns[i2] ) {
					bool = true;
					break;
				}
			}

			if ( bool == true ) {
				// Slot 2 is the label and slot 3 the type; the pair uses these, not the column
				// name in slot 1.
				String columnName = ((String[]) columns.get(i1))[2];
				String columnType = ((String[]) columns.get(i1))[3];

				// Slot 13 is the joined lookup spec "table,key,displayColumn,title"; commas are
				// turned into @ before splitting, so either character separates the parts.
				String linkInfo = ((String[]) columns.get(i1))[13];

				columnsDisplay.addElement(new String[]{columnName,columnType});
				if ( linkInfo.length() > 0 ) {
					linkInfo = linkInfo.replace((CharSequence)",", (CharSequence)"@");
					String[] linkInfoArray = linkInfo.split("@");
					// With fewer than four parts there is no title, so no joined-column entry is
					// added even though the spec is non-empty.
					if ( linkInfoArray.length >= 4 ) {
						columnsDisplay.addElement(new String[]{"|"+linkInfoArray[3]+"|","c"});
					}
				}
			}
		}
		return columnsDisplay;

    }

    /**
     * Shows a borderless 500x60 progress shell on the first monitor and starts a DataLoadThread
     * with the display, bar, shell, connection and query inputs. It then runs the SWT event loop
     * on the calling thread until that shell is disposed and returns the static r, which it first
     * replaces with an empty Vector. Any exception during setup is swallowed, and whatever r holds
     * is returned. It creates widgets and pumps the display, which SWT allows only on the UI
     * thread.
     */
    public static Vector queryWithProgress(Connection dbconn, String tableName, Vector columns, String whereStr) {

		// ----------------------
		// 資料庫讀取 - 顯示進度
		// ----------------------

		r = new Vector();

		Shell loadShell;
		try {
			Display display = Display.getDefault();
			loadShell = new Shell(SWT.BORDER);

			Monitor[] m = display.getMonitors();
			loadShell.setSize(500,60);
			// Centres the shell on monitor 0: for a 1920x1080 monitor at the origin, x =
			// (1920-500)/2 = 710 and y = (1080-60)/2 = 510; Math.max keeps each offset at zero
			// when the monitor is smaller than the shell.
			loadShell.setBounds(m[0].getBounds().x+Math.max(0,(m[0].getBounds().width-500)/2), m[0].getBounds().y+Math.max(0,(m[0].getBounds().height-60)/2),500,60);
			loadShell.setBackground( new Color(display,new RGB(64,128,128)));

			loadShell.addPaintListener(new BorderPaintListener(loadShell,display));

			ProgressBar bar = new ProgressBar(loadShell,SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setSelection(0);
			// A range of 0..100 matches the percentage that fetchRowsWithProgress writes into a
			// bar with k*100/count.
			bar.setBounds(6,6,480,42);

			bar.addPaintListener(new ProgressPaintListener(bar,display));

			DataLoadThread dlt = new DataLoadThread(display,bar,loadShell,dbconn,tableName,columns,whereStr);
			dlt.start();

			loadShell.setActive();
			loadShell.open();
			// The call stays in this loop, dispatching UI events and sleeping when idle, until
			// something disposes loadShell.
			while ( !loadShell.isDisposed() ) {
				if ( !display.readAndDispatch() )
					display.sleep();
			}
		} catch (Exception e1) {
		}

		return r;

    }

    /**
     * Loads rows for a grid. It counts the matching rows first, then selects the spec columns
     * whose indexes are in GridRules.getColumnSpans(tableName), each followed by its joined lookup
     * column when slot 13 has four or more parts, left-joined through SqlUtil.buildSingleLeftJoin
     * and ordered by the key columns. Each row becomes a String[] of formatted values, and the bar
     * advances per row. whereStr must be non-null and is pasted into the SQL as given. On any
     * error the message is printed and the rows read so far are returned.
     */
    public static Vector fetchRowsWithProgress(Connection dbconn, String tableName, Vector columns,
            String whereStr, ProgressBar bar) {

		// --------------------------
		// 資料庫讀取 & 建立資料 / 顯示進度
		// --------------------------

		Vector r = new Vector();
		// The key columns from visibleColumns drive the ORDER BY, so rows come back in key order.
		Vector columnMap = visibleColumns(columns);
		int[] displayColumns = GridRules.getColumnSpans(tableName);

		Statement stmt = null;
		try{
			stmt = dbconn.createStatement();

			String where = "";
			// An empty filter becomes a single space, so the later concatenation still separates
			// the table name from the ORDER BY text.
			if ( whereStr.length() == 0 ) {
				where = " ";
			}
			else {
				where = " where "+whereStr;
			}

			// 取得記錄總數
			int count = 0;
			ResultSet rset;
			// The total is used only to scale the progress bar; a count of zero leaves the bar
			// untouched.
			rset = stmt.executeQuery("SELECT count(*) FROM "+tableName+where);
			if (rset.next())  {
				count = rset.getInt(1);
			}
			rset.close();

			// 取得記錄
			int k = 0;	// 執行進度計數器
			// Example: keys id and seq on table t give " order by t.id,t.seq" once the trailing
			// comma is cut below.
			String orderBy = " order by ";
			for (int i=0; i<columnMap.size(); i++) {
				orderBy = orderBy+tableName+"."+((String[])columnMap.get(i))[0]+",";
			}
			if ( orderBy.endsWith(",") ) {
				orderBy = orderBy.substring(0,orderBy.length()-1);
			}

			String columnStr = "";
			String joinStr = "";
			String joinTableStr = "";
			// The select list must match the read loop below column for column: each displayed
			// spec column contributes t.column, and a join-linked one also contributes
			// linkTable.displayColumn right after it.
			for (int i=0; i<columns.size(); i++) {

				boolean bool = false;
				for (int j=0; j<displayColumns.length; j++ ) {
					if ( i == displayColumns[j] ) {
						bool = true;
						break;
					}
				}

				if ( bool == true ) {

					String columnName = ((String[]) columns.get(i))[1];
					String linkInfo = ((String[]) columns.get(i))[13];
					linkInfo = linkInfo.replace((CharSequence)",", (CharSequence)"@");
					String[] linkInfoArray = linkInfo.split("@");
					columnStr = columnStr + tableName+"."+columnName+",";
					if ( linkInfoArray.length >= 4 ) {
						String linkTbl = linkInfoArray[0];
						String linkTblKey = linkInfoArray[1];
						String linkKey = linkInfoArray[2];
						// Each linked column adds its own left join; joinStr is rebuilt for each
						// column and appended to joinTableStr.
						joinStr = SqlUtil.buildSingleLeftJoin(tableName, columnName, linkTbl, linkTblKey);
						joinTableStr = joinTableStr + joinStr + " ";
						columnStr = columnStr + linkTbl+"."+linkKey+",";
					}
				}

			}
			// Drops the trailing comma; with no displayed column the string is empty, substring
			// throws, and the catch returns an empty result.
			columnStr = columnStr.substring(0,columnStr.length()-1);

			// Resulting shape: select t.a,t.b,lnk.name from t <joins> <where> order by t.a.
			String sql = "select "+columnStr+" from "+tableName+joinTableStr+" "+where+orderBy;
			rset = stmt.executeQuery(sql);

			while (rset.next()) {


				// k counts the rows read and the bar shows k*100/count, e.g. row 30 of 120 sets
				// 25. The count check avoids dividing by zero when the table was empty at count
				// time.
				if ( count > 0 ) {
					k++;
					bar.setSelection((k*100)/count);
				}

				Vector row = new Vector();

				// linkOffset is the 1-based result-set column cursor; it advances once per
				// displayed column and once more for its joined value, keeping the reads aligned
				// with the select list.
				int linkOffset = 1;

				for (int i1=0; i1<columns.size(); i1++) {

					boolean bool = false;
					for (int i2=0; i2<displayColumns.length; i2++) {
						if ( i1 == displayColumns[i2] ) {
							bool = true;
							break;
						}
					}

					if ( bool == true ) {

						// columnName here holds the slot-3 type name. The type tests are substring
						// checks in the order float, num, int, so e.g. "numeric" is formatted with
						// the slot-5 decimals and "integer" is read with getInt.
						String columnName = ((String[]) columns.get(i1))[3];

						String strData;
						String linkInfo = ((String[]) columns.get(i1))[13];
						// Slot 5 must parse as an int, or Integer.valueOf throws into the catch
						// and no further rows are read.
						int decimalNum = Integer.valueOf(((String[]) columns.get(i1))[5]);

						if ( columnName.contains("float") ) {
							strData = DbUtil.formatAmount(new Double(rset.getDouble(linkOffset)),decimalNum);
						}
						else if ( columnName.contains("num") ) {
							strData = DbUtil.formatAmount(new Double(rset.getDouble(linkOffset)),decimalNum);
						}
						else if ( columnName.contains("int") ) {
							strData = Integer.toString(rset.getInt(linkOffset));
						}
						else {
							strData = rset.getString(linkOffset);
						}

						row.addElement(strData);
						linkOffset++;

						// A non-empty slot 13 is read as a joined value here, one result column
						// past the base value.
						if ( linkInfo.length() > 0 ) {
							strData = rset.getString(linkOffset);
							row.addElement(strData);
							linkOffset++;
						}

					}

				}

				// Copies into a String[] of fixed width: displayed columns plus their joined
				// columns.
				String[] rowArray = new String[row.size()];
				for (int j=0; j<row.size(); j++) {
					rowArray[j] = (String) row.get(j);
				}
				r.addElement(rowArray);

			}
			rset.close();

		} catch(Exception e) {
			// Logs the class name from SqlUtil and the current method's name; frame 1 of the stack
			// trace is this method, since frame 0 is getStackTrace itself.
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		} finally {
			// stmt is null if createStatement failed; the resulting NullPointerException is
			// swallowed along with any close error.
			try { stmt.close(); } catch(Exception e) { }
		}

		return r;
    }

    /**
     * Builds the field list for a single-record editor: one String[5] per spec column {marker if
     * slot 9 is "x", label from slot 2, value, joined value, ""}. When selectedRow holds key
     * values in visibleColumns order, it selects the matching record with every column plus its
     * joined lookups and fills slots 2 and 3. With an empty selectedRow only the labels are
     * returned, and if no row matches the value slots stay empty.
     */
    public static Vector loadRecordFields(Connection dbconn, String tableName, Vector columns, Vector selectedRow) {


        // ------------------
        // 資料庫讀取 & 建立資料
        // ------------------

		Vector r = new Vector();
		Vector columnMap = visibleColumns(columns);

		Statement stmt = null;
		PreparedStatement pstmt = null;
		try{
			stmt = dbconn.createStatement();

			for (int i=0; i<columns.size(); i++) {
				String visibleStr = ((String[]) columns.get(i))[9];
				// Slot 9 holds the (x) tag from readColumnSpecs; tagged fields get a marker
				// character in the first cell, others an empty string.
				String visibleFlag = visibleStr.equals("x") ? "\u203b" : "";

				r.addElement(new String[]{visibleFlag,((String[]) columns.get(i))[2],"","",""});
			}

			// selectedRow.get(i) is paired with the i-th key column, so selectedRow must follow
			// visibleColumns order and hold at least as many entries.
			if ( selectedRow.size() > 0 ) {
				String where = " where ";
				Vector params = new Vector();
				for (int i=0; i<columnMap.size(); i++) {
					String columnName = ((String[]) columnMap.get(i))[0];
					String fieldName = ((String[]) columnMap.get(i))[1];
					String columnValue = (String) selectedRow.get(i);

					// Numeric key types bind through numericParam, with an empty value becoming 0;
					// text keys bind the raw string.
					if ( fieldName.contains("num") || fieldName.contains("int") || fieldName.contains("float") ) {

						String str = columnValue.length() == 0 ? "0" : columnValue;
						where = where + tableName+"."+columnName+"=? and ";
						params.addElement(numericParam(str));
					}
					else {
						where = where + tableName+"."+columnName+"=? and ";
						params.addElement(columnValue);
					}
				}

				where = where.substring(0,where.length()-4);

				String columnStr = "";
				String joinStr = "";
				String joinTableStr = "";
				// Unlike fetchRowsWithProgress, this selects every spec column, not only the
				// displayed ones, so the result columns line up with the fill loop below, which
				// also walks all columns.
				for (int i=0; i<columns.size(); i++) {

					String columnName = ((String[]) columns.get(i))[1];
					String linkInfo = ((String[]) columns.get(i))[13];
					linkInfo = linkInfo.replace((CharSequence)",", (CharSequence)"@");
					String[] linkInfoArray = linkInfo.split("@");
					columnStr = columnStr + tableName+"."+columnName+",";
					if ( linkInfoArray.length >= 4 ) {
						String linkTbl = linkInfoArray[0];
						String linkTblKey = linkInfoArray[1];
						String linkKey = linkInfoArray[2];
						joinStr = SqlUtil.buildSingleLeftJoin(tableName, columnName, linkTbl, linkTblKey);
						joinTableStr = joinTableStr + joinStr + " ";
						columnStr = columnStr + linkTbl+"."+linkKey+",";
					}

				}
				columnStr = columnStr.substring(0,columnStr.length()-1);

				String sql = "select "+columnStr+" from "+tableName+joinTableStr+" "+where;
				pstmt = dbconn.prepareStatement(sql);
				for (int i=0; i<params.size(); i++) {
					pstmt.setObject(i+1,params.get(i));
				}
				// Only the first matching row is used.
				ResultSet rset = pstmt.executeQuery();

				if (rset.next()) {

					// The 1-based cursor walks each column's base value and then its joined value,
					// in the order columnStr was built above.
					int linkOffset = 1;

					for (int i=0; i<columns.size(); i++) {

						String[] rowTmp = (String[]) r.get(i);

						String columnName = ((String[]) columns.get(i))[3];

						String strData;
						String linkInfo = ((String[]) columns.get(i))[13];
						int decimalNum = Integer.valueOf(((String[]) columns.get(i))[5]);

						if ( columnName.contains("float") ) {
							strData = DbUtil.formatAmount(new Double(rset.getDouble(linkOffset)),decimalNum);
							rowTmp[2] = strData;
						}
						else if ( columnName.contains("num") ) {
							strData = DbUtil.formatAmount(new Double(rset.getDouble(linkOffset)),decimalNum);
							rowTmp[2] = strData;
						}
						else if ( columnName.contains("int") ) {
							strData = Integer.toString(rset.getInt(linkOffset));
							rowTmp[2] = strData;
						}
						else {
							strData = rset.getString(linkOffset);
							rowTmp[2] = strData;
						}

						linkOffset++;

						if ( linkInfo.length() > 0 ) {
							strData = rset.getString(linkOffset);
							rowTmp[3] = strData;
							linkOffset++;
						}

						r.set(i,rowTmp);

					}

				}
				rset.close();
			}

		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		} finally {
			// Both closes are wrapped because either statement may still be null, e.g. pstmt when
			// selectedRow was empty.
			try { stmt.close(); } catch(Exception e) { }
			try { pstmt.close(); } catch(Exception e) { }
		}


		return r;



    }

    /**
     * Writes the editor's values back to one row. originalRow holds the row's old key values in
     * visibleColumns order and locates the row, and tbedRecord[i][2] holds the edited text of spec
     * column i. If any key text changed, recordExistsWithValues checks the new key first, and a
     * clash skips the update. Returns true only after the batch executes; parse or SQL errors roll
     * back and return false.
     */
    public static boolean saveEditedRecord(Connection dbconn, String tableName, Vector columns, Vector originalRow, Text[][] tbedRecord) {


		// -----------------
		// 資料 - 更新
		// -----------------

		boolean bool = false;

		Vector columnMap = visibleColumns(columns);

		Statement stmt = null;
		try{
			stmt = dbconn.createStatement();

			// The binding below assumes one parameter per spec column in the SET part, at
			// positions 1..n, followed by one per key column in the WHERE part, from n+1 onward.
			String sql = SqlUtil.buildUpdateSql(columns, tableName);
			PreparedStatement pstmt = dbconn.prepareStatement(sql);

			// ------------------------------------
			// 編輯資料轉存，並檢查鍵值是否變更
			// ------------------------------------

			Vector editedRow = new Vector();

			boolean diffDetected = false;
			for (int i=0; i<columnMap.size(); i++) {

				String oriText = (String) originalRow.get(i);

				// Slot 3 of a key entry is its spec index, which is also its row in tbedRecord.
				Text edtText = tbedRecord[Integer.valueOf(((String[]) columnMap.get(i))[3]).intValue()][2];
				String edtTextStr = edtText.getText();

				editedRow.addElement(edtTextStr);

				// Only key columns are compared, so edits to non-key fields never trigger the
				// duplicate check.
				if (!oriText.equals(edtTextStr)) {
					diffDetected = true;
				}


			}


			// 鍵值有變更時，檢查新鍵值的資料是否已存在
			boolean repeated = false;
			if (diffDetected) {
				// Example: key id changed from 7 to 8; if a row with id 8 exists, repeated is true
				// and nothing is written.
				repeated = recordExistsWithValues(dbconn,tableName,columnMap,editedRow);
			}

			if (!repeated) {

				// SET
				for (int i=0; i<columns.size(); i++) {

					// Empty numeric text binds as 0; non-numeric text makes Integer.valueOf or
					// Double.valueOf throw, which rolls back and returns false.
					String editVal = tbedRecord[i][2].getText();

					String columnName = ((String[]) columns.get(i))[3];
					int decimalNum = Integer.valueOf(((String[]) columns.get(i))[5]);

					// Type tests here run int, num, float, the reverse of the read path. A float
					// column with 0 decimals is rounded by DbUtil.roundTo, cut to an int by the
					// cast and bound as a double, so no fractional part reaches the database.
					if ( columnName.contains("int") ) {
						pstmt.setInt(i+1,Integer.valueOf((editVal.length() == 0) ? "0" : editVal).intValue());
					}
					else if ( columnName.contains("num") ) {
						pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf((editVal.length() == 0) ? "0" : editVal).doubleValue(),decimalNum));
					}
					else if ( columnName.contains("float") ) {
						String editValDec = editVal.length() == 0 ? "0" : editVal;
						if ( decimalNum == 0 ) {
							int editedValInt = (int) DbUtil.roundTo(Double.valueOf(editValDec).doubleValue(),decimalNum);
							pstmt.setDouble(i+1,editedValInt);
						} else {
							pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(editValDec).doubleValue(),decimalNum));
						}

					}
					else {
						pstmt.setString(i+1,editVal);
					}

				}

				// WHERE
				for (int i=0; i<columnMap.size(); i++) {

					// WHERE binding uses the visibleColumns layout (type in slot 1, decimals in
					// slot 2) and the old key text from originalRow, so the row is found even when
					// its key was edited.
					String fieldName = ((String[]) columnMap.get(i))[1];
					int decimalNum = Integer.valueOf(((String[]) columnMap.get(i))[2]);

					String editVal = (String) originalRow.get(i);

					if ( fieldName.contains("int") ) {
						pstmt.setInt(columns.size()+i+1,Integer.valueOf((editVal.length() == 0) ? "0" : editVal).intValue());
					}
					else if ( fieldName.contains("num") ) {
						pstmt.setDouble(columns.size()+i+1,DbUtil.roundTo(Double.valueOf((editVal.length() == 0) ? "0" : editVal).doubleValue(),decimalNum));
					}
					else if ( fieldName.contains("float") ) {
						String editValDec = editVal.length() == 0 ? "0" : editVal;
						if ( decimalNum == 0 ) {
							int editedValInt = (int) DbUtil.roundTo(Double.valueOf(editValDec).doubleValue(),decimalNum);
							pstmt.setDouble(columns.size()+i+1,editedValInt);
						} else {

							pstmt.setDouble(columns.size()+i+1,DbUtil.roundTo(Double.valueOf(editValDec).doubleValue(),decimalNum));
						}
					}
					else {
						pstmt.setString(columns.size()+i+1,editVal);
					}

				}

				// Auto-commit is off only around executeBatch; switching it back on commits the
				// open transaction under JDBC rules, and the catch rolls back if either step
				// fails.
				pstmt.addBatch();
				dbconn.setAutoCommit(false);
				pstmt.executeBatch();
				dbconn.setAutoCommit(true);
				pstmt.close();

				bool = true;

			}

		} catch(Exception e) {
			// Rollback and restore are best-effort; their own failures are ignored, so the
			// original error is still logged.
			try { dbconn.rollback(); dbconn.setAutoCommit(true); } catch (Exception e2) {}
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}
		return bool;

    }

    /**
     * Adds one row through a dialog. Field specs come from buildRowSpecs with the table's
     * GridRules defaults, and an ExtendedConditionInputDialog runs on a new thread; values are
     * taken from DatabaseManager.queryState extras only if they are ready right after the thread
     * starts. It checks the key for duplicates, binds each entry value, and returns the inserted
     * key values in entry order. An empty Vector means nothing was inserted, and an error box is
     * shown unless the extras were not ready.
     */
    public static Vector insertRecord(Shell shell, Connection dbconn, String tableName, Vector columns) {

		// ------------------------------
		// 資料 - 新增
		// ------------------------------

		boolean bool = false;

		Vector r = new Vector();

		//-----------------------------
		// 建立新增資料的欄位資訊
		//-----------------------------

		Vector columnMap = buildRowSpecs(columns, GridRules.getColumnDefaults(tableName));

		//----------------------
		// 新增對話盒
		//----------------------
		ExtendedConditionInputDialog eci = new ExtendedConditionInputDialog(shell,tableName,columnMap);
		Thread eciThread = new Thread(eci);
		eciThread.start();
		// If the extras are not ready, the method returns the empty Vector at once, without a
		// message.
		if (DatabaseManager.queryState.isExtrasReady()) {
			Vector rowSpec = DatabaseManager.queryState.getExtras();
			// Entered values are copied by position from slot 9 of each extras row into slot 9 of
			// columnMap, so the extras must follow columnMap order and be no longer than it.
			for (int irsi=0; irsi<rowSpec.size(); irsi++) {
				String checkFlag = ((String[]) rowSpec.get(irsi))[9];
				String[] newTmp = ((String[]) columnMap.get(irsi));
				newTmp[9] = checkFlag;
				columnMap.set(irsi,newTmp);
			}
		} else {
			return r;
		}

		//----------------
		// 資料庫新增資料
		//----------------

		Statement stmt = null;
		try{
			stmt = dbconn.createStatement();

			// recordExists looks only at entries whose slot 10, the copied key name, is non-empty.
			boolean repeated = recordExists(dbconn,tableName,columnMap);
			if (!repeated) {

				// Position i+1 is bound to entry i below, so the insert text must list its columns
				// in columnMap order.
				String sql = SqlUtil.buildKeyedInsertSql(columnMap, tableName);
				PreparedStatement pstmt = dbconn.prepareStatement(sql);

				for (int i=0; i<columnMap.size(); i++) {

					// columnMap follows the buildRowSpecs layout: type in 3, decimals in 5,
					// entered value in 9, key name in 10.
					String fieldName = ((String[]) columnMap.get(i))[3];
					String checkFlag = ((String[]) columnMap.get(i))[9];
					String keyFlag = ((String[]) columnMap.get(i))[10];
					int decimalNum = Integer.valueOf(((String[]) columnMap.get(i))[5]);

					if ( fieldName.contains("int") ) {
						// An empty numeric value is replaced by "0" before binding, and that same
						// "0" is what gets returned for a key column.
						checkFlag = checkFlag.length() == 0 ? "0" : checkFlag;
						pstmt.setInt(i+1,Integer.valueOf(checkFlag).intValue());
					}
					else if ( fieldName.contains("num") ) {
						checkFlag = checkFlag.length() == 0 ? "0" : checkFlag;
						pstmt.setDouble(i+1, DbUtil.roundTo(Double.valueOf(checkFlag).doubleValue(),decimalNum));
					}
					else if ( fieldName.contains("float") ) {
						checkFlag = checkFlag.length() == 0 ? "0" : checkFlag;
						if ( decimalNum == 0 ) {
							int strInt = (int) DbUtil.roundTo(Double.valueOf(checkFlag).doubleValue(),decimalNum);
							pstmt.setDouble(i+1,strInt);
						} else {
							pstmt.setDouble(i+1,DbUtil.roundTo(Double.valueOf(checkFlag).doubleValue(),decimalNum));
						}
					}
					else {
						pstmt.setString(i+1,checkFlag);
					}

					// Key values are collected while binding, so the returned Vector lists them in
					// columnMap order, e.g. {"A001", "3"} for a two-part key.
					if ( keyFlag.length() > 0 ) {
						r.addElement(checkFlag);
					}

				}

				pstmt.addBatch();
				dbconn.setAutoCommit(false);
				pstmt.executeBatch();
				dbconn.setAutoCommit(true);
				pstmt.close();

				bool = true;
			}

		} catch(Exception e) {
			try { dbconn.rollback(); dbconn.setAutoCommit(true); } catch (Exception e2) {}
			// A failure after some keys were collected must not return them, so the result is
			// reset to empty.
			r = new Vector();
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}

		// bool stays false for a duplicate key, a binding error or an SQL error, and each case
		// shows the same error box.
		if ( !bool ) {
			MessageBox msg = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
			msg.setText("\u63d0\u793a\u8a0a\u606f");
			msg.setMessage("\u65b0\u589e\u5931\u6557\n\n\u53ef\u80fd\u552f\u4e00\u9375\u503c\u91cd\u8907!!\n\n"+
					"\u6216\n\n\u6578\u503c\u6b04\u4f4d\u9577\u5ea6\u6216\u5c0f\u4f4d\u6578\u932f\u8aa4\n");
			msg.open();
		}


		return r;
    }

    /**
     * Deletes every checked row of tblDataset in one batch. Key values are read from each checked
     * item at the key's grid column; then a login dialog is started and, if DatabaseManager.config
     * reports an authorized user, a yes/no confirmation with the count is shown. On success, a log
     * line of all key values goes to SqlUtil.writeLog; on failure an error box appears. With
     * nothing checked, an error box is shown; no login or a "no" answer returns false without a
     * message.
     */
    public static boolean deleteCheckedRows(Shell shell, Connection dbconn, String tableName, Vector columns, org.eclipse.swt.widgets.Table tblDataset) {


		// ------------
		// 讀取配置
		// ------------

		boolean bool = false;

		Vector columnMap = visibleColumns(columns);

		//----------------------
		// 取得所勾選的資料
		//----------------------

		Vector deleteArray = new Vector();

		for (int i=0; i<tblDataset.getItemCount(); i++) {
			if ( tblDataset.getItems()[i].getChecked() ) {
				String[] deleteStr = new String[columnMap.size()];

				for (int j=0; j<columnMap.size(); j++) {
					// Slot 4 is the grid column, which counts an extra column for each joined
					// lookup, so it can differ from the spec index in slot 3.
					int index = Integer.valueOf(((String[])columnMap.get(j))[4]);
					deleteStr[j] = tblDataset.getItems()[i].getText(index);
				}
				deleteArray.addElement(deleteStr);
			}
		}

		if ( deleteArray.size() > 0 ) {

			//----------------------
			// 登入對話盒
			//----------------------

			LoginDialog ld = new LoginDialog(shell,true);
			Thread ldThread = new Thread(ld);
			ldThread.start();

			// The login dialog runs on its own thread, and the authorized user is read right after
			// starting it; an empty name ends the method with false.
			if ( DatabaseManager.config.getAuthorizedUser().length() > 0 ) {

				MessageBox msg = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				msg.setText("");
				msg.setMessage("\u662f\u5426\u522a\u9664\u6240\u52fe\u9078\u7684\u8cc7\u6599?\n\n \u5171 "+deleteArray.size()+" \u7b46\n\n\u8acb\u6ce8\u610f : \u522a\u9664\u5f8c\u4e0d\u80fd\u9084\u539f");
				int ret = msg.open();

				if ( ret == SWT.YES ) {

					try{

						// Builds "delete from t where k1=? and k2=? " with bare key names; one
						// statement serves all checked rows through addBatch.
						String sql = "delete from "+tableName+" where ";
						for (int i=0; i<columnMap.size(); i++) {
							String keyField = ((String[]) columnMap.get(i))[0];
							sql = sql+keyField+"=?"+" and ";
						}
						if ( sql.endsWith("and ") ) {
							sql = sql.substring(0,sql.length()-4);
						}

						PreparedStatement pstmt = dbconn.prepareStatement(sql);

						for (int i=0; i<deleteArray.size(); i++) {
							// Parameter j binds the row's j-th key. Numeric cells must parse, and
							// an empty one throws here, whereas the insert and update paths
							// substitute 0; the whole batch then rolls back.
							for (int j=0; j<((String[])deleteArray.get(i)).length; j++) {
								String fieldName = ((String[]) columnMap.get(j))[1];
								int decimalNum = Integer.valueOf(((String[]) columnMap.get(j))[2]);

								if ( fieldName.contains("int") ) {
									pstmt.setInt(j+1,Integer.valueOf(((String[])deleteArray.get(i))[j]).intValue());
								}
								else if ( fieldName.contains("num") ) {
									pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])deleteArray.get(i))[j]).doubleValue(),decimalNum));
								}
								else if ( fieldName.contains("float") ) {
									if ( decimalNum == 0 ) {
										int intNum = (int) DbUtil.roundTo(Double.valueOf(((String[])deleteArray.get(i))[j]).doubleValue(),decimalNum);
										pstmt.setDouble(j+1,intNum);
									} else {
										pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])deleteArray.get(i))[j]).doubleValue(),decimalNum));
									}
								}
								else {
									pstmt.setString(j+1,((String[])deleteArray.get(i))[j]);
								}
							}
							pstmt.addBatch();
						}

						// All rows are deleted in one transaction, so a failure in executeBatch
						// rolls back every row.
						dbconn.setAutoCommit(false);
						pstmt.executeBatch();
						dbconn.setAutoCommit(true);
						pstmt.close();

						bool = true;

					} catch(Exception e) {
						try { dbconn.rollback(); dbconn.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
					}

					if ( bool == true ) {

						// ---------------
						// 作業記錄寫入
						// ---------------

						String historyStr = "\u522a\u9664|";
						// The log text is the operation prefix followed by every key value, each
						// ending in "|", e.g. prefix|A001|3|A002|1| for two rows of a two-part
						// key; rows are not otherwise separated.
						for (int i=0; i<deleteArray.size(); i++) {
							for (int j=0; j<((String[])deleteArray.get(i)).length; j++) {
								historyStr = historyStr + ((String[])deleteArray.get(i))[j]+"|";
							}
						}
						SqlUtil.writeLog(historyStr);

					} else {

						//mesgDialog
						MessageBox msg2 = new MessageBox(shell,(bool == true) ? SWT.ICON_INFORMATION : SWT.OK|SWT.ICON_ERROR);
						msg2.setText("");
						msg2.setMessage("\u522a\u9664\u7d50\u679c : "+((bool == true) ? "\u6210\u529f" : "\u5931\u6557"));
						msg2.open();

					}

				}

			}

		} else {

			//mesgDialog
			MessageBox msg3 = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
			msg3.setText("");
			msg3.setMessage("\u6c92\u6709\u52fe\u9078\u8cc7\u6599!!");
			msg3.open();

		}

		return bool;
    }

    /**
     * Marks checked rows as void by setting void_time to DbUtil.getDateTime() in one batch.
     * Checked items whose last grid column already has text are unchecked and skipped, so only
     * rows without a void time are sent. Authorization, confirmation, rollback and the error box
     * work as in deleteCheckedRows; the log separates each row's key values with spaces and ends
     * each row with "|".
     */
    public static boolean voidCheckedRows(Shell shell, Connection dbconn, String tableName, Vector columns, org.eclipse.swt.widgets.Table tblDataset) {


		// ------------
		// 讀取配置
		// ------------

		boolean bool = false;

		Vector columnMap = visibleColumns(columns);

		//----------------------
		// 取得所勾選的資料
		//----------------------

		Vector voidArray = new Vector();

		for (int i=0; i<tblDataset.getItemCount(); i++) {
			if ( tblDataset.getItems()[i].getChecked() ) {

				// The last grid column is read as the existing void time; a non-empty value means
				// the row is already voided.
				String voidDate = tblDataset.getItems()[i].getText(tblDataset.getColumnCount()-1);
				if ( voidDate.length() <= 0 ) {
					String[] voidStr = new String[columnMap.size()];
					for (int j=0; j<columnMap.size(); j++) {
						int index = Integer.valueOf(((String[])columnMap.get(j))[4]);
						voidStr[j] = tblDataset.getItems()[i].getText(index);
					}

					voidArray.addElement(voidStr);
				}
				else {
					tblDataset.getItems()[i].setChecked(false);
				}
			}
		}

		if ( voidArray.size() > 0 ) {

			//----------------------
			// 登入對話盒
			//----------------------

			LoginDialog ld = new LoginDialog(shell,true);
			Thread ldThread = new Thread(ld);
			ldThread.start();

			if ( DatabaseManager.config.getAuthorizedUser().length() > 0 ) {

				MessageBox msg = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				msg.setText("");
				msg.setMessage("\u662f\u5426\u4f5c\u5ee2\u6240\u52fe\u9078\u7684\u8cc7\u6599?\n\n \u5171 "+voidArray.size()+" \u7b46\n\n\u8acb\u6ce8\u610f : \u4f5c\u5ee2\u5f8c\u4e0d\u80fd\u9084\u539f");
				int ret = msg.open();

				if ( ret == SWT.YES ) {

					try{

						// The timestamp is written into the statement text once, so every row in
						// the batch gets the same time; only key values are bound.
						String sql = "update "+tableName+" set void_time='"+DbUtil.getDateTime()+"' where ";
						for (int i=0; i<columnMap.size(); i++) {
							String keyField = ((String[]) columnMap.get(i))[0];
							sql = sql+keyField+"=?"+" and ";
						}
						if ( sql.endsWith("and ") ) {
							sql = sql.substring(0,sql.length()-4);
						}

						PreparedStatement pstmt = dbconn.prepareStatement(sql);

						for (int i=0; i<voidArray.size(); i++) {
							for (int j=0; j<((String[])voidArray.get(i)).length; j++) {

								String fieldName = ((String[]) columnMap.get(j))[1];
								int decimalNum = Integer.valueOf(((String[]) columnMap.get(j))[2]);

								if ( fieldName.contains("int") ) {
									pstmt.setInt(j+1,Integer.valueOf(((String[])voidArray.get(i))[j]).intValue());
								}
								else if ( fieldName.contains("num") ) {
									pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])voidArray.get(i))[j]).doubleValue(),decimalNum));
								}
								else if ( fieldName.contains("float") ) {
									if ( decimalNum == 0 ) {
										int intNum = (int) DbUtil.roundTo(Double.valueOf(((String[])voidArray.get(i))[j]).doubleValue(),decimalNum);
										pstmt.setDouble(j+1,intNum);
									} else {
										pstmt.setDouble(j+1,DbUtil.roundTo(Double.valueOf(((String[])voidArray.get(i))[j]).doubleValue(),decimalNum));
									}
								}
								else {
									pstmt.setString(j+1,((String[])voidArray.get(i))[j]);
								}
							}
							pstmt.addBatch();
						}

						dbconn.setAutoCommit(false);
						pstmt.executeBatch();
						dbconn.setAutoCommit(true);
						pstmt.close();

						bool = true;

					} catch(Exception e) {
						try { dbconn.rollback(); dbconn.setAutoCommit(true); } catch (Exception e2) {}
						System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
					}

					if ( bool == true ) {

						// ---------------
						// 作業記錄寫入
						// ---------------

						String historyStr = "\u4f5c\u5ee2|";
						// Example log for two rows of a two-part key: prefix|A001 3 |A002 1 |.
						for (int i=0; i<voidArray.size(); i++) {
							for (int j=0; j<((String[])voidArray.get(i)).length; j++) {
								historyStr = historyStr + ((String[])voidArray.get(i))[j]+" ";
							}
							historyStr = historyStr + "|";
						}
						SqlUtil.writeLog(historyStr);

					} else {

						//mesgDialog
						MessageBox msg4 = new MessageBox(shell,(bool == true) ? SWT.ICON_INFORMATION : SWT.OK|SWT.ICON_ERROR);
						msg4.setText("");
						msg4.setMessage("\u4f5c\u5ee2\u7d50\u679c : "+((bool == true) ? "\u6210\u529f" : "\u5931\u6557"));
						msg4.open();

					}

				}

			}

		} else {

			//mesgDialog
			MessageBox msg5 = new MessageBox(shell,SWT.OK|SWT.ICON_ERROR);
			msg5.setText("");
			msg5.setMessage("\u6c92\u6709\u52fe\u9078\u8cc7\u6599!!");
			msg5.open();

		}

		return bool;

    }

    /**
     * Checks whether a row with the new record's key already exists, using buildRowSpecs entries.
     * Only entries with a key name in slot 10 contribute, matching column slot 1 against the
     * entered value in slot 9. Returns true if any row matches, and false when none does or the
     * query throws.
     */
    private static boolean recordExists(Connection dbconn, String tableName, Vector columns) {
		boolean bool = false;

		// --------------------
		// 新增資料檢查是否重複
		// --------------------

		PreparedStatement stmt = null;
		try{

			String where = " where ";
			Vector params = new Vector();
			for (int i=0; i<columns.size(); i++) {

				String columnName = ((String[]) columns.get(i))[1];
				String fieldName = ((String[]) columns.get(i))[3];

				String columnValue = ((String[]) columns.get(i))[9];
				String keyFlag = ((String[]) columns.get(i))[10];

				if ( keyFlag.length() > 0 ) {
					// Numeric types bind via numericParam with empty text as 0, so an empty
					// numeric key is looked up as 0, the same value insertRecord stores for it.
					if ( fieldName.contains("int") || fieldName.contains("num") || fieldName.contains("float") ) {
						String str = columnValue.length() == 0 ? "0" : columnValue;
						where = where + tableName+"."+columnName+"=? and ";
						params.addElement(numericParam(str));
					}
					else {
						where = where + tableName+"."+columnName+"=? and ";
						params.addElement(columnValue);
					}
				}

			}

			// Cuts the trailing "and " (four characters) and leaves its leading space: " where
			// t.a=? and t.b=? ".
			if ( where.endsWith("and ") ) {
				where = where.substring(0,where.length()-4);
			}

			stmt = dbconn.prepareStatement("SELECT * FROM "+tableName+" "+where);
			for (int i=0; i<params.size(); i++) {
				stmt.setObject(i+1,params.get(i));
			}
			ResultSet rset;
			rset = stmt.executeQuery();
			bool = rset.next();
			rset.close();

		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}

		return bool;
    }

    /**
     * Same check for an edited key: columns is in the visibleColumns layout (name in 0, type in
     * 1), and values holds the new key texts in that order.
     */
    private static boolean recordExistsWithValues(Connection dbconn, String tableName, Vector columns, Vector values) {
		boolean bool = false;

		// --------------------
		// 編輯資料檢查是否重複
		// --------------------

		PreparedStatement stmt = null;
		try{

			String where = " where ";
			Vector params = new Vector();
			for (int i=0; i<columns.size(); i++) {

				String columnName = ((String[]) columns.get(i))[0];
				String fieldName = ((String[]) columns.get(i))[1];
				String columnValue = (String) values.get(i);

				if ( fieldName.contains("int") || fieldName.contains("num") || fieldName.contains("float") ) {
					String str = columnValue.length() == 0 ? "0" : columnValue;
					where = where + tableName+"."+columnName+"=? and ";
					params.addElement(numericParam(str));
				}
				else {
					where = where + tableName+"."+columnName+"=? and ";
					params.addElement(columnValue);
				}

			}

			if ( where.endsWith("and ") ) {
				where = where.substring(0,where.length()-4);
			}

			stmt = dbconn.prepareStatement("SELECT * FROM "+tableName+" "+where);
			for (int i=0; i<params.size(); i++) {
				stmt.setObject(i+1,params.get(i));
			}
			ResultSet rset;
			rset = stmt.executeQuery();
			bool = rset.next();
			rset.close();

		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}

		return bool;
    }

    /**
     * Binds numeric text as a BigDecimal so the driver sends a number: " 12.50" becomes 12.50
     * after trimming. Text that is not a decimal, such as "12a", is returned unchanged as a String
     * and bound as text.
     */
    private static Object numericParam(String value) {
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			return value;
		}
    }

    /**
     * Wraps a value in single quotes for direct use in SQL, doubling each backslash and each
     * quote: O'Neil\x becomes 'O''Neil\\x'. buildRangeWhere is its only caller.
     */
    private static String quoteLiteral(String value) {
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Builds the entry specs for the insert dialog as String[13]: slots 0-6 copied from the spec,
     * 7 a flag, 8 a preset value, 9 empty for the entered value, 10 the key name from spec slot 7,
     * 11 spec slot 11, 12 the spec index. Without overrides, only key columns are listed, flagged
     * "y" with no preset. With overrides, a column is listed only if an override names its index
     * in slot 0; "true" maps to "y", "xtrue" to "x", anything else to "n", and override slot 2 is
     * the preset.
     */
    private static Vector buildRowSpecs(Vector columns, Vector overrides) {

		// ----------------------------------
		// 建立使用者資料新增時的資料表行資訊
		// ----------------------------------

		Vector r = new Vector();
		int columnCount = columns.size();

		if ( overrides.size() == 0 ) {

			for (int i=0; i<columnCount; i++) {

				// Spec slot 7 is the primary-key name, so only key columns pass this test.
				String linkInfo = ((String[]) columns.get(i))[7];

				if ( linkInfo.length() > 0 ) {
					String checkFlag = "y";
					String checkVal = "";

					String[] rowArray1 = new String[13];
					rowArray1[0] = ((String[]) columns.get(i))[0];
					rowArray1[1] = ((String[]) columns.get(i))[1];
					rowArray1[2] = ((String[]) columns.get(i))[2];
					rowArray1[3] = ((String[]) columns.get(i))[3];
					rowArray1[4] = ((String[]) columns.get(i))[4];
					rowArray1[5] = ((String[]) columns.get(i))[5];
					rowArray1[6] = ((String[]) columns.get(i))[6];
					rowArray1[7] = checkFlag;
					rowArray1[8] = checkVal;
					rowArray1[9] = "";
					rowArray1[10] = ((String[]) columns.get(i))[7];
					rowArray1[11] = ((String[]) columns.get(i))[11];
					rowArray1[12] = String.valueOf(i);

					r.addElement(rowArray1);
				}

			}

		}
		else {

			for (int i=0; i<columnCount; i++) {
				for (int j=0; j<overrides.size(); j++) {

					// Override slot 0 must be a decimal index; other text throws
					// NumberFormatException out of this method and out of insertRecord.
					int index = Integer.valueOf(((String[]) overrides.get(j))[0]).intValue();
					if ( index == i ) {

						String checkFlag = "";
						if ( ((String[]) overrides.get(j))[1].equals("true") ) {
							checkFlag = "y";
						}
						else if ( ((String[]) overrides.get(j))[1].equals("xtrue") ) {
							checkFlag = "x";
						}
						else {
							checkFlag = "n";
						}

						String checkVal = ((String[]) overrides.get(j))[2];

						String[] newRow = new String[13];
						newRow[0] = ((String[]) columns.get(i))[0];
						newRow[1] = ((String[]) columns.get(i))[1];
						newRow[2] = ((String[]) columns.get(i))[2];
						newRow[3] = ((String[]) columns.get(i))[3];
						newRow[4] = ((String[]) columns.get(i))[4];
						newRow[5] = ((String[]) columns.get(i))[5];
						newRow[6] = ((String[]) columns.get(i))[6];
						newRow[7] = checkFlag;
						newRow[8] = checkVal;
						newRow[9] = "";
						newRow[10] = ((String[]) columns.get(i))[7];
						newRow[11] = ((String[]) columns.get(i))[11];
						newRow[12] = String.valueOf(i);

						r.addElement(newRow);

						// Stops at the first matching override, so a later override for the same
						// column is ignored.
						break;

					}

				}
			}

		}

		return r;
    }

    /**
     * Builds up to four entry specs from the first four entries of indexes, labels, values and
     * required, each of which must have at least four elements. An index at or beyond
     * columns.size() is skipped, a non-empty label replaces the spec label, and required sets flag
     * "y", otherwise empty. Slot 12 holds the position 0-3 among the four, not the spec index as
     * in buildRowSpecs.
     */
    public static Vector buildSelectedRowSpecs(Vector columns, int[] indexes, String[] labels, String[] values, boolean[] required) {

		// ----------------------------------
		// 依指定的前四個欄位索引建立資料表行資訊
		// ----------------------------------

		Vector r = new Vector();

		for (int i=0; i<4; i++) {
			int index = indexes[i];
			// Only the upper bound is checked; a negative index makes columns.get throw.
			if ( index < columns.size() ) {
				String checkFlag = required[i] ? "y" : "";
				String checkVal = values[i];

				String[] newRow = new String[13];
				newRow[0] = ((String[]) columns.get(index))[0];
				newRow[1] = ((String[]) columns.get(index))[1];
				newRow[2] = labels[i].length() == 0 ? ((String[]) columns.get(index))[2] : labels[i];
				newRow[3] = ((String[]) columns.get(index))[3];
				newRow[4] = ((String[]) columns.get(index))[4];
				newRow[5] = ((String[]) columns.get(index))[5];
				newRow[6] = ((String[]) columns.get(index))[6];
				newRow[7] = checkFlag;
				newRow[8] = checkVal;
				newRow[9] = "";
				newRow[10] = ((String[]) columns.get(index))[7];
				newRow[11] = ((String[]) columns.get(index))[11];
				newRow[12] = String.valueOf(i);

				r.addElement(newRow);
			}
		}

		return r;
    }

    /**
     * Builds range-filter specs for every column whose spec slot 8, the (r) tag, is "y" in any
     * case. A saved condition {columnName, from, to} whose slot 0 equals the column name sets flag
     * "y" and the bounds; if several match, the last wins, because the scan does not stop. Slots
     * 7-9 and 10-12 get the same flag, from and to, and buildRangeWhere reads 10-12. A null
     * savedConditions leaves every filter unchecked.
     */
    public static Vector buildRangeConditionSpecs(Vector columns, Vector savedConditions) {

		// ----------------------------------
		// 建立區間查詢條件的欄位資訊 (起值、迄值)
		// ----------------------------------

		Vector r = new Vector();

		for (int i=0; i<columns.size(); i++) {
			if ( ((String[]) columns.get(i))[8].toLowerCase().equals("y") ) {
				String checkFlag = "";
				String fromVal = "";
				String toVal = "";

				if ( savedConditions != null ) {
					for (int j=0; j<savedConditions.size(); j++) {
						if ( ((String[]) savedConditions.get(j))[0].equals(((String[]) columns.get(i))[1]) ) {
							checkFlag = "y";
							fromVal = ((String[]) savedConditions.get(j))[1];
							toVal = ((String[]) savedConditions.get(j))[2];
						}
					}
				}

				String[] newRow = new String[13];
				newRow[0] = ((String[]) columns.get(i))[0];
				newRow[1] = ((String[]) columns.get(i))[1];
				newRow[2] = ((String[]) columns.get(i))[2];
				newRow[3] = ((String[]) columns.get(i))[3];
				newRow[4] = ((String[]) columns.get(i))[4];
				newRow[5] = ((String[]) columns.get(i))[5];
				newRow[6] = ((String[]) columns.get(i))[6];
				newRow[7] = checkFlag;
				newRow[8] = fromVal;
				newRow[9] = toVal;
				newRow[10] = checkFlag;
				newRow[11] = fromVal;
				newRow[12] = toVal;

				r.addElement(newRow);
			}
		}

		return r;
    }

    /**
     * Turns checked range specs into a WHERE fragment with quoteLiteral values: two bounds give an
     * inclusive range, a single bound gives equality with that bound, and no bound adds nothing.
     * Example for column qty: from 5 and to 9 give (t.qty>='5' and t.qty<='9'), and from 5 alone
     * gives (t.qty='5'). Clauses are joined with and, and no clause returns "". Values are always
     * quoted, so numeric columns are compared with string literals.
     */
    public static String buildRangeWhere(String tableName, Vector conditions) {

		// ----------------------------------
		// 依區間查詢條件建立 where 字串
		// ----------------------------------

		String where = "";

		for (int i=0; i<conditions.size(); i++) {
			String[] condition = (String[]) conditions.get(i);
			String columnName = condition[1];
			String checkFlag = condition[10];
			String fromVal = condition[11];
			String toVal = condition[12];

			if ( checkFlag.toLowerCase().equals("y") ) {
				if ( fromVal.length() > 0 && toVal.length() > 0 ) {
					where = where + "("+tableName+"."+columnName+">="+quoteLiteral(fromVal)+" and "+tableName+"."+columnName+"<="+quoteLiteral(toVal)+") and ";
				}
				else if ( fromVal.length() > 0 && toVal.length() == 0 ) {
					where = where + "("+tableName+"."+columnName+"="+quoteLiteral(fromVal)+") and ";
				}
				else if ( fromVal.length() == 0 && toVal.length() > 0 ) {
					where = where + "("+tableName+"."+columnName+"="+quoteLiteral(toVal)+") and ";
				}
			}
		}

		// Removes the final "and " and keeps its leading space; every clause is longer than four
		// characters, so the check only separates the empty case.
		if ( where.length() >= 4 ) {
			return where.substring(0,where.length()-4);
		}
		return "";
    }

    /**
     * Builds String[10] condition specs for the listed spec indexes: slots 0-6 copied, slot 7 "N"
     * so loadRecordByKey skips the condition until it is set to "y", slot 8 operator "=", slot 9
     * an empty value. Null indexes give an empty Vector, and indexes at or past columns.size() are
     * skipped.
     */
    public static Vector buildConditionSpecs(Vector columns, int[] indexes) {

		// ----------------------------------
		// 建立查詢條件的欄位資訊 (預設未勾選、條件為 =)
		// ----------------------------------

		Vector r = new Vector();

		if ( indexes == null ) {
			return r;
		}

		for (int i=0; i<indexes.length; i++) {
			int index = indexes[i];
			if ( index < columns.size() ) {
				String[] newRow = new String[10];
				newRow[0] = ((String[]) columns.get(index))[0];
				newRow[1] = ((String[]) columns.get(index))[1];
				newRow[2] = ((String[]) columns.get(index))[2];
				newRow[3] = ((String[]) columns.get(index))[3];
				newRow[4] = ((String[]) columns.get(index))[4];
				newRow[5] = ((String[]) columns.get(index))[5];
				newRow[6] = ((String[]) columns.get(index))[6];
				newRow[7] = "N";
				newRow[8] = "=";
				newRow[9] = "";

				r.addElement(newRow);
			}
		}

		return r;
    }

    /**
     * Finds the first record matching the conditions in recordLinkCols (buildConditionSpecs
     * layout: name 1, type 3, flag 7, operator 8, value 9) and returns its key values, formatted,
     * in visibleColumns order. Only conditions flagged "y" with a non-empty value count; they are
     * joined with and, bound as parameters, ordered by the key columns and limited to one row. No
     * usable condition, no match or an error returns an empty Vector.
     */
    public static Vector loadRecordByKey(Connection dbconn, String tableName, Vector columns, Vector recordLinkCols) {

		// ------------------
		// 資料庫讀取 & 建立資料
		// ------------------

		Vector r = new Vector();

		String where = "";
		Vector params = new Vector();
		for (int i=0; i<recordLinkCols.size(); i++) {
			String columnName = ((String[]) recordLinkCols.get(i))[1];

			String columnType = ((String[]) recordLinkCols.get(i))[3];

			String searchFlag = ((String[]) recordLinkCols.get(i))[7];

			String condition = ((String[]) recordLinkCols.get(i))[8];
			String conditionValue = ((String[]) recordLinkCols.get(i))[9];

			if ( !searchFlag.toLowerCase().equals("y") ) {
				continue;
			}

			if ( conditionValue.length() > 0 ) {

				// Numeric types bind through numericParam and text types bind the raw string. "%"
				// becomes a contains-match, like %value%, in both cases; the three escaped symbol
				// operators map to <=, >= and <>, and any other operator adds no clause.
				if ( columnType.contains("int") || columnType.contains("num") || columnType.contains("float") ) {

					if ( condition.equals("=") ) {
						where = where + "("+tableName+"."+columnName+"=?) and ";
						params.addElement(numericParam(conditionValue));
					}
					else if ( condition.equals("%") ) {
						where = where + "("+tableName+"."+columnName+" like ? ) and ";
						params.addElement("%"+conditionValue+"%");
					}
					else if ( condition.equals("<") ) {
						where = where + "("+tableName+"."+columnName+"<?) and ";
						params.addElement(numericParam(conditionValue));
					}
					else if ( condition.equals("\u2266") ) {
						where = where + "("+tableName+"."+columnName+"<=?) and ";
						params.addElement(numericParam(conditionValue));
					}
					else if ( condition.equals(">") ) {
						where = where + "("+tableName+"."+columnName+">?) and ";
						params.addElement(numericParam(conditionValue));
					}
					else if ( condition.equals("\u2267") ) {
						where = where + "("+tableName+"."+columnName+">=?) and ";
						params.addElement(numericParam(conditionValue));
					}
					else if ( condition.equals("\u2260") ) {
						where = where + "("+tableName+"."+columnName+"<>?) and ";
						params.addElement(numericParam(conditionValue));
					}
				}
				else {
					if ( condition.equals("=") ) {
						where = where + "("+tableName+"."+columnName+"=?) and ";
						params.addElement(conditionValue);
					}
					else if ( condition.equals("%") ) {
						where = where + "("+tableName+"."+columnName+" like ? ) and ";
						params.addElement("%"+conditionValue+"%");
					}
					else if ( condition.equals("<") ) {
						where = where + "("+tableName+"."+columnName+"<?) and ";
						params.addElement(conditionValue);
					}
					else if ( condition.equals("\u2266") ) {
						where = where + "("+tableName+"."+columnName+"<=?) and ";
						params.addElement(conditionValue);
					}
					else if ( condition.equals(">") ) {
						where = where + "("+tableName+"."+columnName+">?) and ";
						params.addElement(conditionValue);
					}
					else if ( condition.equals("\u2267") ) {
						where = where + "("+tableName+"."+columnName+">=?) and ";
						params.addElement(conditionValue);
					}
					else if ( condition.equals("\u2260") ) {
						where = where + "("+tableName+"."+columnName+"<>?) and ";
						params.addElement(conditionValue);
					}
				}

			}

		}

		// Cuts the trailing "and "; shorter text means no condition was added.
		if ( where.length() >= 4 ) {
			where = where.substring(0,where.length()-4);
		} else {
			where = "";
		}

		if ( where.length() == 0 ) {
			return r;
		}

		PreparedStatement stmt = null;
		try{

			Vector columnMap = visibleColumns(columns);

			// 取得記錄
			String orderBy = " order by ";
			// ORDER BY uses bare key names here, unlike the table-qualified names in
			// fetchRowsWithProgress; this query has no joins.
			for (int i=0; i<columnMap.size(); i++) {
				String columnName = ((String[]) columnMap.get(i))[0];
				orderBy = orderBy+columnName+",";
			}
			if ( orderBy.endsWith(",") ) {
				orderBy = orderBy.substring(0,orderBy.length()-1);
			}

			// The reads below take the key's spec index (slot 3) plus one as its result column,
			// which assumes the spec lists columns in the table's order, as readColumnSpecs builds
			// it.
			stmt = dbconn.prepareStatement("select * from "+tableName+" where "+where+orderBy+" limit 1");
			for (int i=0; i<params.size(); i++) {
				stmt.setObject(i+1,params.get(i));
			}
			ResultSet rset;
			rset = stmt.executeQuery();
			if (rset.next()) {
				for (int i=0; i<columnMap.size(); i++) {

					String fieldName = ((String[]) columnMap.get(i))[1];
					int decimalNum = Integer.valueOf(((String[]) columnMap.get(i))[2]);
					int index = Integer.valueOf(((String[]) columnMap.get(i))[3]).intValue();

					String strData = "";

					// Formatting follows fetchRowsWithProgress: float and num use
					// DbUtil.formatAmount with the key's decimals, int uses getInt, and other
					// types use getString.
					if ( fieldName.contains("float") ) {
						strData = DbUtil.formatAmount(new Double(rset.getDouble(index+1)),decimalNum);
					}
					else if ( fieldName.contains("num") ) {
						strData = DbUtil.formatAmount(new Double(rset.getDouble(index+1)),decimalNum);
					}
					else if ( fieldName.contains("int") ) {
						strData = Integer.toString(rset.getInt(index+1));
					}
					else {
						strData = rset.getString(index+1);
					}

					r.addElement(strData);

				}
			}
			rset.close();

		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}
		return r;
    }

    /**
     * Picks the key values of data row rowIndex, taking each key's value from its grid column
     * (slot 4). The result has one entry per key column, all "" when data is empty; rowIndex must
     * be valid when data is not empty.
     */
    public static Vector rowValuesForColumns(Vector columns, Vector data, int rowIndex) {

		// -----------------------------------
		// 依據欄位配置轉存選取列資料
		// -----------------------------------

		Vector columnMap = visibleColumns(columns);

		Vector r = new Vector();

		for (int i=0; i<columnMap.size(); i++) {
			r.addElement("");
		}

		if ( data.size() > 0 ) {

			for (int i=0; i<columnMap.size(); i++) {
				int index = Integer.valueOf(((String[])columnMap.get(i))[4]);
				r.set(i, ((String[]) data.get(rowIndex))[index]);
			}


		}

		return r;

    }

    /**
     * Reads key values from a table item the same way; an out-of-range rowIndex yields "" for each
     * key instead of throwing.
     */
    public static Vector tableRowValues(Vector columns, org.eclipse.swt.widgets.Table tblDataset, int rowIndex) {

		// --------------------
		// 讀取表格中當前列資料
		// --------------------

		Vector r = new Vector();
		Vector columnMap = visibleColumns(columns);

		for (int i=0; i<columnMap.size(); i++) {
			if (rowIndex>=0 && rowIndex<tblDataset.getItemCount()) {
				int index = Integer.valueOf(((String[]) columnMap.get(i))[4]);
				r.addElement(tblDataset.getItems()[rowIndex].getText(index));
			}
			else {
				r.addElement("");
			}
		}
		return r;
    }

    /**
     * True when rowValues holds exactly one value per key column and each equals the text in that
     * key's grid column of item rowIndex. Null or wrong-sized rowValues gives false; rowIndex is
     * not range-checked.
     */
    public static boolean rowMatchesTable(Vector columns, Vector rowValues, org.eclipse.swt.widgets.Table tblDataset, int rowIndex) {

		// ---------
		// 比較資料
		// ---------

		boolean bool = true;

		Vector columnMap = visibleColumns(columns);

		if ( rowValues == null || rowValues.size() != columnMap.size() ) {
			bool = false;
		}
		else {
			for (int i=0; i<columnMap.size(); i++) {

				int index = Integer.valueOf(((String[]) columnMap.get(i))[4]);

				String tableStr = tblDataset.getItems()[rowIndex].getText(index);

				Object rowStrTmp = rowValues.get(i);
				// String.equals(Object) is false for non-String elements, so a Vector of other
				// types never matches.
				if ( !tableStr.equals(rowStrTmp) ) {
					bool = false;
					break;
				}
			}
		}

		return bool;

    }

    /**
     * Lists the key columns, those with a primary-key name in spec slot 7, as String[5]: {name,
     * type, decimals, spec index, grid column}. The grid column counts one extra column after each
     * column with a joined lookup in slot 13. Example: specs A (key), B (joined) and C (key) put A
     * at grid 0 and C at grid 3, since B takes 1 and 2.
     */
    public static Vector visibleColumns(Vector columns) {

		// ----------------------------------------------
		// 取得主鍵欄位資訊 (欄名、型別、小數位數、欄序、表格欄序)
		// ----------------------------------------------

		Vector r = new Vector();

		int index = 0;
		for (int i=0; i<columns.size(); i++) {
			String visible = ((String[]) columns.get(i))[7];
			if ( visible.length() > 0 ) {

				r.addElement(new String[]{((String[]) columns.get(i))[1],((String[]) columns.get(i))[3],((String[]) columns.get(i))[5],
						String.valueOf(i),
						String.valueOf(index)
						});
			}
			// The counter advances for every column, key or not, so it tracks grid positions
			// rather than key positions.
			index++;
			String join = ((String[]) columns.get(i))[13];

			if ( join.length() > 0 ) {
				index++;
			}
		}
		return r;

    }

    /**
     * Looks up the display value for key in the joined table described by linkInfo
     * "table,keyColumn,displayColumn[,...]". It returns "" for an empty spec, fewer than three
     * parts or an error before the read, the first matching value when a row is found, and null
     * when no row matches.
     */
    public static String lookupValue(Connection dbconn, String linkInfo, String key) {

		// -------------------------
		// 從連結表取得對應資料
		// -------------------------

		String lookUp = "";

		if ( linkInfo.length() == 0 ) {
			return lookUp;
		}

		PreparedStatement stmt = null;
		try{

			String[] linkInfoArray;
			linkInfo = linkInfo.replace((CharSequence)",", (CharSequence)"@");
			linkInfoArray = linkInfo.split("@");
			if ( linkInfoArray.length >= 3 ) {
				String linkTbl = linkInfoArray[0];
				String linkTblKey = linkInfoArray[1];
				String linkKey = linkInfoArray[2];
				stmt = dbconn.prepareStatement("select "+linkKey+" from "+linkTbl+" where "+linkTblKey+"=?");
				stmt.setString(1,key);
				ResultSet rset;
				rset = stmt.executeQuery();
				if (rset.next()) {
					lookUp = rset.getString(1);
				}
				else {
					// null tells "no matching row" apart from the "" returned when no lookup ran.
					lookUp = null;
				}
				rset.close();

			}

		} catch(Exception e) {
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+e);
		} finally {
			try { stmt.close(); } catch(Exception e) { }
		}
		return lookUp;

    }

    /**
     * Treats each item of tblDataset as one field in spec order, with its value in text column 2,
     * the layout loadRecordFields produces. Finds the first spec whose name in slot 1 equals
     * columnName and returns that item's value; an unknown name or an index past the item count
     * returns "".
     */
    public static String tableColumnValue(Vector columns, String columnName, org.eclipse.swt.widgets.Table tblDataset, int rowIndex) {

		// ------------------------------
		// 依欄位名稱取得表格中該欄位列的值
		// ------------------------------

		String lookUp = "";

		int columnFetch = -1;

		for (int i=0; i<columns.size(); i++) {
			if ( ((String[]) columns.get(i))[1].equals(columnName) ) {
				columnFetch = i;
				break;
			}
		}

		if ( columnFetch >= 0 && columnFetch < tblDataset.getItemCount() ) {
			lookUp = tblDataset.getItems()[columnFetch].getText(2);
		}

		return lookUp;

    }

    /**
     * Decides whether a record may be edited. The first element of GridRules.getRowKeyIndexes is
     * an int[] of field rows in tblDataset, with one field per item, its title in column 1 and its
     * value in column 2. The first such field with a non-blank value locks editing, unless its
     * type is numeric and its value is zero. When locked, the user confirms with the field title
     * and value, and a yes followed by an authorized login restores editing. No indexes means
     * editable.
     */
    public static boolean checkLockedFields(Shell shell, String tableName, Vector columns, org.eclipse.swt.widgets.Table tblDataset) {
        Vector allLockedIndexes = GridRules.getRowKeyIndexes(tableName);

		if ( allLockedIndexes.size() == 0 ) {
			return true;
		}

		boolean editable = true;
		String title_lock = "";
		String value_lock = "";
		for (int i=0; i<((int[]) allLockedIndexes.get(0)).length; i++) {
			int index = ((int[]) allLockedIndexes.get(0))[i];
			// Blank or whitespace-only values never lock; e.g. an int field holding "0" stays
			// editable while "15" locks.
			if (tblDataset.getItems()[index].getText(2).trim().length() > 0) {
				title_lock = tblDataset.getItems()[index].getText(1);
				value_lock = tblDataset.getItems()[index].getText(2);
				String columnsType = ((String[]) columns.get(index))[3];
				if ( columnsType.contains("int") ) {
					// Non-numeric text in a numeric field throws NumberFormatException out of this
					// method.
					int valeInt = Integer.valueOf(value_lock).intValue();
					if ( valeInt != 0 ) {
						editable = false;
					}
				}
				else if ( columnsType.contains("num") ) {
					double valeInt = Double.valueOf(value_lock).doubleValue();
					if ( valeInt != 0.0 ) {
						editable = false;
					}
				}
				else if ( columnsType.contains("float") ) {
					double valeInt = Double.valueOf(value_lock).doubleValue();
					if ( valeInt != 0.0 ) {
						editable = false;
					}
				}
				else {
					editable = false;
				}
				if (!editable) {
					break;
				}
			}
		}

		if (!editable) {

			MessageBox msg = new MessageBox(shell,SWT.ICON_QUESTION | SWT.YES | SWT.NO);
			msg.setText("");
			msg.setMessage("\u9650\u5236\u7de8\u8f2f\u6b04\u4f4d\n\n\u6b04\u4f4d\u540d\u7a31 : "+title_lock+"\n\n\u5df2\u6709\u8cc7\u6599 : "+value_lock+"\n\n"+"\u662f\u5426\u78ba\u8a8d\u8981\u4fee\u6539?");
			int ret = msg.open();

			if ( ret == SWT.YES ) {
				LoginDialog ld = new LoginDialog(shell,true);
				Thread ldThread = new Thread(ld);
				ldThread.start();

				// As in the delete path, the authorized user is read right after the login thread
				// starts.
				if ( DatabaseManager.config.getAuthorizedUser().length() > 0 ) {
					editable = true;
				}
			}

		}

		return editable;
    }
    
    /**
     * Reads a table's column specs as String[17], one per column in SELECT * order. Names, types,
     * precision and scale come from the metadata of a one-row query, and primary keys from
     * DatabaseMetaData.getPrimaryKeys. flds[i] is the marker string for column i: text before % is
     * the label, the paired markers # | ^ * $ ! carry the named infos, tokens like (u) set the
     * mask, (r) (x) (m) (p) set tags, and (d1)..(d7) set float decimals. On error the columns read
     * so far are returned.
     */
    public static Vector readColumnSpecs(Connection conn, String tableName, String[] flds)
    {
    	Vector r = new Vector();
        try {
        	DatabaseMetaData meta = conn.getMetaData();

        	ResultSet primary_key = meta.getPrimaryKeys(null, null, tableName);
        	// Keys are stored as "@@id@@seq@" and membership is tested with "@name@", so a key
        	// name that is part of another name does not match by accident.
        	String primaryKeys = "@";
        	while (primary_key.next()) {
        		String primaryKey = primary_key.getString("COLUMN_NAME");
        		primaryKeys = primaryKeys + "@" + primaryKey + "@";
        	}
        	primary_key.close();
        	
			// 查詢欄位資訊
			String sql = "SELECT * FROM " + tableName + " limit 1";
        	// Only the metadata of this result is used; its row is never read.
        	Statement selectStmt = conn.createStatement();
        	ResultSet rs = selectStmt.executeQuery(sql);
        	ResultSetMetaData metaData = rs.getMetaData();
        	int columnCount = metaData.getColumnCount();
        	rs.close();

        	// flds is indexed by the same position, so an flds shorter than columnCount throws and
        	// ends the loop with the columns read so far.
        	for (int i = 0; i < columnCount; i++) {
        		//欄位英文名稱
        		String columnName = metaData.getColumnName(i + 1);
        		//欄位中文名稱 (% 之前)
        		String chineseName = "";
        		// # 標記的資訊
        		String sortName = "";
        		// | 標記的資訊
        		String linkInfo = "";
        	    // ^ 標記的資訊
        		String extraInfo = "";
        	    // * 標記的資訊 (連結表,鍵,顯示欄,標題)
        		String sumInfo = "";
        	    // $ 標記的資訊
        		String keyInfo = "";
        	    // ! 標記的資訊
        		String tblJoinInfo = "";
        		
        		String[] columnData_link = null;
        		// Each marker is extracted by replacing it with @ and splitting, then keeping part
        		// 1: "Qty%(d)|A,B|" gives "Qty%(d)" and "A,B", so linkInfo is "A,B". A literal @
        		// in the string also acts as a split point.
        		if (flds[i].contains("|")) {
        			columnData_link = flds[i].replace("|", "@").split("@");
        			if (columnData_link.length >= 2) {
        				linkInfo = columnData_link[1];
            		}
        		}

        		String[] columnData_extra = null;
        		if (flds[i].contains("^")) {
        			columnData_extra = flds[i].replace("^", "@").split("@");
        			if (columnData_extra.length >= 2) {
        				extraInfo = columnData_extra[1];
            		}
        		}

        		String[] columnData_sort = null;
        		if (flds[i].contains("#")) {
        			columnData_sort = flds[i].replace("#", "@").split("@");
        			if (columnData_sort.length >= 2) {
        				sortName = columnData_sort[1];
            		}
        		}

        		String[] columnData_chin = null;
        		// % works the other way round: part 0, the text before the first %, is the label,
        		// so "Qty%(d)" gives "Qty".
        		if (flds[i].contains("%")) {
        			columnData_chin = flds[i].replace("%", "@").split("@");
        			if (columnData_chin.length > 0) {
        				chineseName = columnData_chin[0];
            		}
        		}

        		String[] columnData_sum = null;
        		if (flds[i].contains("*")) {
        			columnData_sum = flds[i].replace("*", "@").split("@");
        			if (columnData_sum.length >= 2) {
        				sumInfo = columnData_sum[1];
            		}
        		}

        		String[] columnData_key = null;
        		if (flds[i].contains("$")) {
        			columnData_key = flds[i].replace("$", "@").split("@");
        			if (columnData_key.length >= 2) {
        				keyInfo = columnData_key[1];
            		}
        		}

        		String[] columnData_tblJoin = null;
        		if (flds[i].contains("!")) {
        			columnData_tblJoin = flds[i].replace("!", "@").split("@");
        			if (columnData_tblJoin.length >= 2) {
        				tblJoinInfo = columnData_tblJoin[1];
            		}
        		}

        		//欄位型別
        		String columnTypeName = metaData.getColumnTypeName(i + 1);
        		
        		//欄位長度
        		int columnLength = metaData.getPrecision(i + 1);
        		
        		//小數點位數
        		int scale = metaData.getScale(i + 1);
        	    
        	    //轉換欄位型別
        		String dataType = columnTypeName.indexOf("char") >= 0 ? "varchar" : columnTypeName;
        		
        		//資料遮罩型態
        		String stareType = "";
        		// The first listed mask token found wins, and tokens are case-sensitive, so (d)
        		// and (D) are distinct.
        		if (flds[i].contains("(u)")) {
        			stareType = "u";
        		} else if (flds[i].contains("(l)")) {
        			stareType = "l";
        		} else if (flds[i].contains("(i)")) {
        			stareType = "i";
        		} else if (flds[i].contains("(d)")) {
        			stareType = "d";
        		} else if (flds[i].contains("(I)")) {
        			stareType = "I";
        		} else if (flds[i].contains("(D)")) {
        			stareType = "D";
        		} else if (flds[i].contains("(s)")) {
        			stareType = "s";
        		} else if (flds[i].contains("(t)")) {
        			stareType = "t";
        		} else if (flds[i].contains("(T)")) {
        			stareType = "T";
        		} else if (flds[i].contains("(c)")) {
        			stareType = "c";
        		}
        		
        		//標記旗標 (x, r, m, p)
        		String tagType1 = "";
        		String tagType2 = "";
        		String tagType3 = "";
        		String tagType4 = "";
        		// Tags are independent, so several can be set at once; (x) stores "x" while the
        		// others store "y".
        		if (flds[i].contains("(r)")) {
        			tagType2 = "y";
        		} 
        		if (flds[i].contains("(x)")) {
        			tagType1 = "x";
        		}
        		if (flds[i].contains("(m)")) {
        			tagType3 = "y";
        		}
        		if (flds[i].contains("(p)")) {
        			tagType4 = "y";
        		}
        	    
        		// float 欄位的小數點位數由標記決定
        	    int decimalNum = 0;
        	    // Float columns take decimals from a (dN) tag, N from 1 to 7, defaulting to 0, and
        	    // the mask is reconciled with them: zero decimals turn d/D into i/I and any
        	    // decimals turn i/I into d/D, e.g. "(d)" without a (dN) becomes "i". Other types
        	    // use the metadata scale.
        	    if (dataType.contains("float")) {
        	    	decimalNum = 0;
        			if (flds[i].contains("(d1)")) {
        				decimalNum = 1;
        			} else if (flds[i].contains("(d2)")) {
        				decimalNum = 2;
        			} else if (flds[i].contains("(d3)")) {
        				decimalNum = 3;
        			} else if (flds[i].contains("(d4)")) {
        				decimalNum = 4;
        			} else if (flds[i].contains("(d5)")) {
        				decimalNum = 5;
        			} else if (flds[i].contains("(d6)")) {
        				decimalNum = 6;
        			} else if (flds[i].contains("(d7)")) {
        				decimalNum = 7;
        			}
        			
        			if (decimalNum == 0) {
        				if (stareType.equals("d")) {
        					stareType = "i";
        				} else if (stareType.equals("D")) {
        					stareType = "I";
        				}
        			} 
        			if (decimalNum > 0) {
        				if (stareType.equals("i")) {
        					stareType = "d";
        				} else if (stareType.equals("I")) {
        					stareType = "D";
        				}
        			} 
        	    } else {
        	    	decimalNum = scale;
        	    }
        		
        		r.addElement(new String[]{ //0.# 資訊 1.英文名稱 2.中文名稱 3.資料型別 4.長度 5.小數點位數 6.資料遮罩型態 7.主鍵 8.(r) 9.(x) 10.(m) 11.| 資訊 12.^ 資訊 13.* 資訊 14.$ 資訊 15.(p) 16.! 資訊
        			sortName, columnName, chineseName, dataType, String.valueOf(columnLength), decimalNum == 0 ? "0" : String.valueOf(decimalNum), stareType, primaryKeys.contains("@" + columnName + "@") ? columnName : "", tagType2, tagType1, tagType3, linkInfo, extraInfo, sumInfo, keyInfo, tagType4, tblJoinInfo
        		});
        	}
            
        } catch(Exception e) {
        	System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+tableName+" "+e);
        }
        return r;
    }
    
    /**
     * Checks one field value by field name and shows an error box when it fails. Empty text is
     * valid unless r is true, and no box is shown for it. Non-empty text goes to the DbUtil
     * validator matched to the field name; names without a validator are valid.
     */
    public static boolean validateFieldValue(Shell shell, String field, String val, boolean notEmpty, boolean r)
    {
		boolean valid = true;

		if ( val.length() == 0 ) {
			if ( r ) {
				valid = false;
			}
			else {
				valid = true;
			}
		}
		else {

			if ( field.equals("uid") ) {
				if (!DbUtil.isValidUniformNumber(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u7d71\u4e00\u7de8\u865f "+val+" \u6aa2\u6838\u78bc\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("tran_time") || field.equals("void_time") ) {
				if (!DbUtil.isValidDateTime(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u65e5\u671f\u6642\u9593 "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("month") ) {
				if (!DbUtil.isValidYearMonth(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u6708\u4efd "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("account_month") ) {
				if (!DbUtil.isValidYearMonth(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u5e33\u6b3e\u6708\u4efd "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("date") ) {
				if (!DbUtil.isValidDate(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u65e5\u671f "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("date_tw") ) {
				// date_tw uses the same isValidDate check as date.
				if (!DbUtil.isValidDate(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u65e5\u671f "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("time_short") ) {
				// ":00" is appended before the full-time check, so "09:30" is checked as
				// "09:30:00".
				if (!DbUtil.isValidTime(val+":00")) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u6642\u9593 "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("time") ) {
				if (!DbUtil.isValidTime(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u65e5\u671f "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("station_id") ) {
				if (!DbUtil.isKnownStation(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u516c\u53f8\u4ee3\u78bc "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
			else if ( field.equals("invoice") ) {
				if (!DbUtil.isValidIdNumber(val)) {
					MessageBox msg = new MessageBox(shell,SWT.OK | SWT.ICON_ERROR);
					msg.setText("\u63d0\u793a\u8a0a\u606f");
					msg.setMessage("\u767c\u7968\u865f\u78bc "+val+" \u6aa2\u67e5\u932f\u8aa4!!\n");
					msg.open();
					valid = false;
				}
			}
		}

		return valid;

	}
    
    /**
     * Returns the marker strings that readColumnSpecs parses, indexed by column position, for the
     * two known tables; any other name gives null. Labels are held as Unicode escapes and are
     * followed by markers such as (x), (r), #...#, |...| and *table,key,column,title*.
     */
    public static String[] getFormLabels(String tableName) {
    	if (tableName.equals("d_prd_in"))
    	{
    		return new String[] {
			"\u9032\u8ca8\u7de8\u865f%(x)(r)(m)",
			"\u516c\u53f8\u4ee3\u78bc%(u)(r)(m)(x)#station#",
			"\u9032\u8ca8\u65e5\u671f%(r)(c)(m)(x)#date#",
			"\u5009\u5eab%(r)(m)|A,B,C|",
			"\u5ee0\u5546\u7de8\u865f%(x)(u)(r)(m)#supply_id#*d_supply,supply_id,supply_sname,\u5ee0\u5546\u7c21\u7a31*",
			"\u4ea4\u6613\u5e63\u5225%#currency_id#",
			"\u91d1\u984d\u5408\u8a08%(x)(2)",
			"\u8a3b\u8a18%",
			"\u5099\u8a181%",
			"\u5099\u8a182%",
			"\u5099\u8a183%",
			"\u5efa\u6a94\u54e1\u5de5%(x)#employee_name#",
			"\u4f5c\u5ee2\u6642\u9593%(x)#date_time#"
			};
			
    	}
    	else if (tableName.equals("d_prd_in_detl"))
    	{
    		return new String[] {
            "\u9032\u8ca8\u7de8\u865f%(x)",
            "\u5e8f\u865f%(x)",
			"\u63a1\u8cfc\u55ae\u865f%#supply_purch_id#",
			"\u9810\u9032\u65e5\u671f%#date#",
			"\u7522\u54c1\u7de8\u865f%#prd_id#",
			"\u6458\u8981%",
			"\u55ae\u4f4d%(x)",
			"\u6578\u91cf%(D)(2)",
			"\u55ae\u50f9%(d)",
			"\u91d1\u984d%(d)(2)",
			"\u5099\u8a3b%"
			};
			
    	} else {
    		return null;
    	}
    }
    
    /**
     * For d_prd_in, returns {0, 2, 3, 4, 5, 6, 12}; slot 0 keeps Java's default 0. Other tables
     * give null.
     */
    public static int[] getDefaultColumnIndexes(String tableName) {
    	if (tableName.equals("d_prd_in"))
    	{
    		int[] result = new int[7];
    		result[1] = 2;
    		result[2] = 3;
    		result[3] = 4;
    		result[4] = 5;
    		result[5] = 6;
    		result[6] = 12;
    		return result;
		} 
    	return null;
    }
    
    /**
     * Recomputes line amounts and the header total in the entry grids. The currency in
     * dataText[5][2] sets the precision: TWD uses 0 decimals, anything else 2. Each item row with
     * text in column 3 multiplies quantity (column 6, rounded to 2 places) by price (column 7,
     * rounded to 5) with DbUtil.multiplyPrecise, writes the amount to column 8, and adds it to the
     * total, which goes to dataText[6][2]. Example in TWD: 2 x 10.5 gives 21 for that row.
     */
    public static void recalculateAmounts(Text[][] dataText, Text[][] itemText)
    {
    	if (dataText == null || itemText == null) return;
    	
    	String currencyId = dataText[5][2].getText();
    	
		double dTotal = 0f;
		
		int decnum = currencyId.equals("TWD") ? 0 : 2;
		
		for (int i=0; i<itemText.length; i++)
		{
			// Rows whose column 3 is empty are skipped and keep their old amount text.
			if (itemText[i][3].getText().length() > 0)
			{
				double quantity = 0f;
				double price = 0f;
				
				String q = itemText[i][6].getText();
				String p = itemText[i][7].getText();
				
				// An empty quantity or price counts as 0; non-numeric text throws
				// NumberFormatException before this row's amount and the total are written.
				if (q.length() > 0)
				{
					quantity = DbUtil.roundTo(Double.valueOf(q).doubleValue(), 2);
				}
				
				if (p.length() > 0)
				{
					price = DbUtil.roundTo(Double.valueOf(p).doubleValue(), 5);
				}
				
				double amount = DbUtil.multiplyPrecise(quantity, price, decnum);
				
				itemText[i][8].setText("" + DbUtil.formatAmount(Double.valueOf(amount),decnum));
				
				// The total accumulates through DbUtil.addPrecise at the line precision rather
				// than through plain double addition.
				dTotal = DbUtil.addPrecise(dTotal, amount, decnum);
			}
		}
		
		dataText[6][2].setText(DbUtil.formatAmount(Double.valueOf(dTotal),decnum));
    }

}
