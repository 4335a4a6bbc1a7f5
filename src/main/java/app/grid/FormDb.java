/*
 * Reads a table's column metadata into column-definition arrays, then uses them to load, search,
 * insert, update, void and delete rows of a form's table, and to recompute linked amount fields in
 * SWT text grids. readColumnDefs builds one String[] per column from JDBC metadata and a header
 * spec string. visibleColumns picks the primary-key entries and maps each one to its table column
 * position, and most queries and updates build their where clause from that key list. A field
 * whose slot 13 holds a joined name takes an extra column next to it in results and table rows, so
 * positions are counted with that slot in mind. Methods that change data ask for authorization and
 * confirmation through dialogs, run a batch with auto-commit off, and log the key values they
 * touched.
 */
package app.grid;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.entry2.RecordDao;
import app.menu.ExtendedConditionInputDialog;
import app.ui.dataform.TableDataHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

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

public class FormDb {
 /**
  * Builds the short column list for a form. For each definition whose position appears in
  * TableDataHelper.defaultColumnIndexes, it adds {slot 2, slot 3}. When slot 13 splits on commas
  * or '@' into at least four parts, it adds a second entry {"|" + fourth part + "|", "c"} right
  * after it. For example, slot 13 "t,id,name,Caption" yields {"|Caption|", "c"}. Definitions
  * outside the index list are skipped, and the output keeps definition order, not index-list
  * order.
  */
 public static Vector selectedColumnDefs(String formName, Vector columnDefs){
	  int[] colIndex = TableDataHelper.defaultColumnIndexes(formName); 
	  Vector singleColumnDefs = new Vector(); 
	  for (int i=0; i<columnDefs.size() ;i++) {
	   boolean inIndex = false;
	   // A linear membership scan of the index list; queryRows repeats the same pattern.
	   for (int j=0; j<colIndex.length ; j++) {
	    if (i == colIndex[j]) {
	     inIndex = true; 
	     break;
	    }
	   }
	   if (inIndex) {
	    String columnName = ((String[]) columnDefs.get(i))[2];
	    String columnChname = ((String[]) columnDefs.get(i))[3];
	    String columnRelation = ((String[]) columnDefs.get(i))[13]; 
	    singleColumnDefs.addElement(new String[] {columnName, columnChname});
	    if (columnRelation.length()>0) {
	     // Commas are first turned into '@' so that one split handles both separators.
	     String[] rel = columnRelation.replace(",", "@").split("@");
	     if (rel.length>=4) {
	      singleColumnDefs.addElement(new String[] {"|"+rel[3]+"|", "c"});
	     }
	    }
	   }
	  }
	  return singleColumnDefs;
	 }
	 /**
	  * Holds the rows returned by loadWithProgress. It is static, so every caller shares it, and
	  * each call replaces it at the start.
	  */
	 static Vector loadedRows; 
	 /**
	  * Shows a small progress window and starts a LoadThread with the connection, form,
	  * definitions and filter. It then pumps the SWT event loop on the calling thread until the
	  * shell is disposed. The call blocks until then and returns whatever loadedRows holds at that
	  * moment. An exception during setup is swallowed, and the current loadedRows is returned.
	  */
	 public static Vector loadWithProgress(Connection conn, String xxxForm, Vector colDef, String sWhere) {
	  loadedRows = new Vector();
	  try {
	   Display pd01DeleteDsiplay = Display.getDefault();
	   Shell shell = new Shell(SWT.BORDER); 
	   Monitor[] mm = pd01DeleteDsiplay.getMonitors();
	   shell.setSize(500, 60);
	   // Centres the 500 x 60 shell on the first monitor. On a 1920 x 1080 monitor at origin 0,0
	   // it lands at x = (1920 - 500) / 2 = 710 and y = (1080 - 60) / 2 = 510. Math.max keeps each
	   // offset at zero when the monitor is smaller than the shell.
	   shell.setBounds(mm[0].getBounds().x + Math.max(0,(mm[0].getBounds().width - 500)/2), 
			           mm[0].getBounds().y + Math.max(0,(mm[0].getBounds().height - 60)/2), 
			           500, 60);
	   shell.setBackground(new Color(pd01DeleteDsiplay, new RGB(64, 128, 128)));
	   shell.addPaintListener(new BorderPainter(shell, pd01DeleteDsiplay)); 
	   // The bar runs from 0 to 100, so it is set as a percentage.
	   ProgressBar pgb = new ProgressBar(shell, SWT.HORIZONTAL);
	   pgb.setMinimum(0);
	   pgb.setMaximum(100); 
	   pgb.setSelection(0); 
	   pgb.setBounds(6,6,480,42);
	   pgb.addPaintListener(new ProgressLabelPainter(pgb, pd01DeleteDsiplay)); 
	   Thread t = new LoadThread(pd01DeleteDsiplay, pgb, shell, conn, xxxForm, colDef, sWhere);
	   t.start();
	   shell.setActive();
	   shell.open();
	   // The usual SWT loop: dispatch pending events, sleep when idle, and stop once the shell is
	   // disposed.
	   while (!shell.isDisposed()) {
	    if (!pd01DeleteDsiplay.readAndDispatch()) {
	     pd01DeleteDsiplay.sleep();
	    }
	   }
	  } catch (Exception e){
	   
	  }
	  return loadedRows;
	 }
	 /**
	  * Loads every row matching sWhere and returns one String[] per row, limited to the columns
	  * named by TableDataHelper.defaultColumnIndexes. Each selected column gives its formatted
	  * value. If its slot 13 relation has at least four parts, the joined display name follows.
	  * Rows are ordered by the key columns from visibleColumns. The progress bar advances as rows
	  * are read. Errors are logged to stderr, and the rows read so far are returned.
	  */
	 public static Vector queryRows(Connection conn, String xxxForm, Vector colDef, String sWhere, ProgressBar pgb) {
	  Vector xxxRows = new Vector();
	  Vector showColumns = visibleColumns(colDef);
	  int[] colIndex = TableDataHelper.defaultColumnIndexes(xxxForm); 
	  Statement stat = null;
	  try {
	   stat = conn.createStatement();
	   String sOrderBy = " order by ";
	   ResultSet rs;
	   // An empty filter becomes a single space; any other filter text is prefixed with " where "
	   // exactly as given.
	   if (sWhere.length() == 0) sWhere = " ";
	   else sWhere = " where " + sWhere;
	   int rowCount = 0;
	   // Counts the matching rows first so that the progress bar can show a percentage while the
	   // rows are read.
	   rs = stat.executeQuery("SELECT count(*) FROM " + xxxForm + sWhere);
	   if (rs.next()) {
	    rowCount = rs.getInt(1);
	   }
	   rs.close();
	   int count = 0;
	   for (int i = 0; i < showColumns.size(); i++) {
	    String name = ((String[]) showColumns.get(i))[0];
	    // Each key column is qualified with the main table name, so the ordering stays unambiguous
	    // after the left joins.
	    sOrderBy += xxxForm + "." + name + ",";
	   }
	   // Drops the trailing comma left by the loop.
	   if (sOrderBy.endsWith(",")) sOrderBy = sOrderBy.substring(0,sOrderBy.length()-1);
	   String sQuery = ""; 
	   String sJoinTableXXX = ""; 
	   for (int i = 0; i < colDef.size(); i++) {
	    boolean inIndex = false;
	    for (int j=0; j<colIndex.length ; j++) {
	     if (i == colIndex[j]) {
	      inIndex = true; 
	      break;
	     }
	    }
	    if (inIndex) {
	     String columnName = ((String[]) colDef.get(i))[1];
	     String reverseName = ((String[]) colDef.get(i))[13];
	     // Slot 13 is read as link table, link field and name field, plus a fourth caption part,
	     // separated by commas or '@'.
	     String[] relation = reverseName.replace(",", "@").split("@"); 
	     sQuery += xxxForm + "." + columnName + ",";
	     // Only a relation with four or more parts adds a join and a name column. For example,
	     // "d_cust,cust_id,cust_sname,Name" joins d_cust on cust_id and selects d_cust.cust_sname.
	     if (relation.length>=4) {
	      String sLinkTable = relation[0];  
	      String sLinkField = relation[1];  
	      String sLinkName = relation[2];  
	      // SqlUtil.buildSingleLeftJoin supplies the join clause; the trailing space lets several
	      // joins concatenate.
	      sJoinTableXXX += SqlUtil.buildSingleLeftJoin(xxxForm, columnName, sLinkTable, sLinkField) + " "; 
	      sQuery += sLinkTable + "." + sLinkName + ","; 
	     }
	    }
	   }
	   // Removes the trailing comma, so at least one column must have been selected.
	   sQuery = sQuery.substring(0,sQuery.length()-1); 
	   rs = stat.executeQuery("select " + sQuery + " from " + xxxForm + sJoinTableXXX + " " + sWhere + sOrderBy ); 
	   while(rs.next()){
	    if (rowCount > 0) {
	     count++;
	     // Integer percentage: after 3 of 8 rows the bar shows 3 * 100 / 8 = 37.
	     pgb.setSelection(count*100 / rowCount);
	    }
	    Vector xxxRow = new Vector(); 
	    // Result columns are consumed in the order they were appended to the select list, so this
	    // cursor must advance exactly as that list was built.
	    int currentColumnRs = 1;
	    for (int i = 0; i < colDef.size(); i++) {
	     boolean inIndex = false;
	     for (int j=0; j<colIndex.length ; j++) {
	      if (i == colIndex[j]) {
	       inIndex = true;  
	       break;
	      }
	     }
	     if (inIndex) {
	      String columnType = ((String[]) colDef.get(i))[3];
	      String reverseName = ((String[]) colDef.get(i))[13]; 
	      int dot = Integer.valueOf(((String[]) colDef.get(i))[5]);
	      String cellText = "";
	      // Type names are matched by substring in this order. A type containing float or num is
	      // formatted with the definition's scale from slot 5, a type containing int is read as an
	      // integer, and anything else is read as a string.
	      if (columnType.contains("float")) {
	       cellText = DbUtil.formatAmount(Double.valueOf(rs.getDouble(currentColumnRs)), dot);
	      } else if (columnType.contains("num")) {
	       cellText = DbUtil.formatAmount(Double.valueOf(rs.getDouble(currentColumnRs)), dot);
	      } else if (columnType.contains("int")) {
	       cellText = "" + rs.getInt(currentColumnRs);
	      } else {
	       cellText = rs.getString(currentColumnRs);
	      }
	      xxxRow.addElement(cellText);
	      currentColumnRs++;
	      // A non-empty slot 13 means the next result column holds the joined name.
	      if (reverseName.length()>0) {
	       xxxRow.addElement(rs.getString(currentColumnRs));
	       currentColumnRs++;
	      }
	     }
	    }
	    // Copied into a String[] so that callers can index cells by position.
	    String[] strRow = new String[xxxRow.size()]; 
	    for (int i=0; i<xxxRow.size(); i++) {
	     strRow[i] = (String) xxxRow.get(i);
	    }
	    xxxRows.addElement(strRow);
	   }
	   rs.close();
	  }catch(Exception ex){
	   // Logs the class and method name; stack-trace entry 1 is normally the enclosing method.
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return xxxRows;
	 }
 /**
  * Builds a one-field-per-row view of a single record. The result holds one String[] {mark, slot
  * 2, value, joined name, ""} per definition, where mark is "※" when slot 9 is "x". When filter is
  * non-empty, its values are matched in order against the key columns from visibleColumns, and the
  * first matching record fills the value and joined-name cells. With an empty filter, or no match,
  * those cells stay empty.
  */
 public static Vector queryFilteredValues(Connection conn, String xxxForm, Vector mDef, Vector filter) {
	  Vector xxxRows = new Vector(); 
	  String text = ""; 
	  Vector showColumns = visibleColumns(mDef); 
	  Statement stat = null;
	  PreparedStatement ps = null;
	  try {
	   stat = conn.createStatement();
	   for (int i = 0; i < mDef.size(); i++) {
	    String edited = ((String[]) mDef.get(i))[9];
	    if (edited.equals("x")) {
	     text = "※";
	    } else {
	     text = "";
	    }
	    xxxRows.addElement(new String[] {text, ((String[]) mDef.get(i))[2], "", "", ""});
	   }
	   ResultSet rs;
	   // filter must hold one string per key column, in visibleColumns order.
	   if (filter.size()>0) {
	    String sWhere = " where ";  
	    Vector values = new Vector();
	    Vector numeric = new Vector();
	    for (int i = 0; i < showColumns.size(); i++) {
	     String name = ((String[]) showColumns.get(i))[0];
	     String type = ((String[]) showColumns.get(i))[1];
	     String value = (String) filter.get(i);
	     if (type.contains("num") || type.contains("int") || type.contains("float")) {
	      // An empty numeric filter becomes 0 so that bindValues can build a BigDecimal from it.
	      if (value.length() == 0) value = "0"; 
	      sWhere += xxxForm + "." + name + "=? and ";
	      numeric.addElement(Boolean.TRUE);
	     } else {
	      sWhere += xxxForm + "." + name + "=? and ";
	      numeric.addElement(Boolean.FALSE);
	     }
	     values.addElement(value);
	    }
	    // Cuts the final "and " and keeps the space before it.
	    sWhere = sWhere.substring(0,sWhere.length()-4);
	    String sCondition = ""; 
	    String sJoinTableXXX = ""; 
	    // Unlike queryRows, this selects every definition, so the result columns follow the rows
	    // built above, each plus its joined name.
	    for (int i = 0; i < mDef.size(); i++) {
	     String columnName = ((String[]) mDef.get(i))[1];
	     String reverseName = ((String[]) mDef.get(i))[13];
	     String[] relation = reverseName.replace(",", "@").split("@"); 
	     sCondition += xxxForm + "." + columnName + ",";
	     if (relation.length>=4) {
	      String sLinkTable = relation[0];  
	      String sLinkField = relation[1];  
	      String sLinkName = relation[2];  
	      sJoinTableXXX += SqlUtil.buildSingleLeftJoin(xxxForm, columnName, sLinkTable, sLinkField) + " "; 
	      sCondition += sLinkTable + "." + sLinkName + ",";
	     }
	    }
	    sCondition = sCondition.substring(0,sCondition.length()-1);
	    ps = conn.prepareStatement("select " + sCondition + " from " + xxxForm + sJoinTableXXX + " " + sWhere);
	    bindValues(ps, values, numeric);
	    rs = ps.executeQuery(); 
	    int currentColumnRs = 1;
	    // Only the first matching record is read.
	    if (rs.next()) {
	     for (int i = 0; i < mDef.size(); i++) {
	      String[] rowData = (String[]) xxxRows.get(i);
	      String columnType = ((String[]) mDef.get(i))[3];
	      int dot = Integer.valueOf(((String[]) mDef.get(i))[5]);
	      String reverseName = ((String[]) mDef.get(i))[13]; 
	      if (columnType.contains("float")) {
	       rowData[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(currentColumnRs)), dot);
	      } else if (columnType.contains("num")) {
	       rowData[2] = DbUtil.formatAmount(Double.valueOf(rs.getDouble(currentColumnRs)), dot);
	      } else if (columnType.contains("int")) {
	       rowData[2] = "" + rs.getInt(currentColumnRs);
	      } else {
	       rowData[2] = rs.getString(currentColumnRs);
	      }
	      currentColumnRs++;
	      // When slot 13 is non-empty, the next column goes into cell 3 as the joined name.
	      if (reverseName.length()>0) {
	       rowData[3] = rs.getString(currentColumnRs);
	       currentColumnRs++;
	      }
	      xxxRows.set(i, rowData); 
	     }
	    }
	    rs.close();
	   }
	  }catch(Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
	  }finally{
	   try{if(ps!=null)ps.close();}catch(Exception e){}
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return xxxRows;
	 }
	 /**
	  * Writes an edited record back with an UPDATE from SqlUtil.buildUpdateSql. The new values
	  * come from cellText[definition][2], and the original key values in iniRow locate the record.
	  * If any key value changed, the update is skipped when another record already has the new
	  * key. Returns true only after the batch executes; a failure is logged and returns false.
	  */
	 public static boolean saveEditedRows(Connection conn, String xxxForm, Vector mDef, Vector iniRow, Text[][] cellText) {
	  boolean committed = false;
	  int i, j;
	  Vector showColumns = visibleColumns(mDef);
	  Statement stat = null;
	  try {
	   stat = conn.createStatement(); 
	   PreparedStatement ps = conn.prepareStatement(SqlUtil.buildUpdateSql(mDef, xxxForm));
	   Vector newRowData = new Vector();
	   boolean changed = false;
	   for (i = 0 ; i < showColumns.size(); i++) { 
	    String oriValue = (String) iniRow.get(i);
	    // Slot 3 of a visibleColumns entry is the definition index, so this reads the edited text
	    // of that key field; iniRow must list the keys in the same order.
	    String newValue = cellText[Integer.valueOf(((String[]) showColumns.get(i))[3])][2].getText();
	    newRowData.addElement(newValue);
	    if (!oriValue.equals(newValue)) {
	     changed = true;
	    }
	   }
	   boolean exists = false;
	   // The duplicate check runs only when a key changed, so an edit with unchanged keys always
	   // goes on to the update.
	   if (changed) {
	    exists = recordExistsWith(conn, xxxForm, showColumns, newRowData);
	   }
	   // Parameters 1 to n carry the new value of every definition, in definition order.
	   if (!exists) {
	    for (i=0; i<mDef.size() ; i++) { 
	     String mainValue = cellText[i][2].getText(); 
	     String dataType = ((String[]) mDef.get(i))[3];
	     int dot = Integer.valueOf(((String[]) mDef.get(i))[5]);   
	     if (dataType.contains("int")) { 
	      // Empty numeric input is bound as zero instead of failing to parse.
	      if (mainValue.length() == 0) mainValue = "0";
	      ps.setInt(i+1, Integer.valueOf(mainValue));
	     } else if (dataType.contains("num")) {
	      if (mainValue.length() == 0) mainValue = "0";
	      ps.setDouble(i+1, DbUtil.roundTo(Double.valueOf(mainValue), dot));
	     } else if (dataType.contains("float")) {
	      if (mainValue.length() == 0) mainValue = "0";
	      // With scale 0 the rounded value is cast to int, dropping any fraction before it is
	      // bound.
	      if (dot == 0) {
	       ps.setDouble(i+1, (int)DbUtil.roundTo(Double.valueOf(mainValue), dot)); 
	      } else {
	       ps.setDouble(i+1, DbUtil.roundTo(Double.valueOf(mainValue), dot)); 
	      }
	     } else {
	      ps.setString(i+1, mainValue);
	     }
	    }
	    // After the loop above, i equals mDef.size(), so the key parameters continue from there.
	    // With 5 definitions and 2 keys, the original keys bind to parameters 6 and 7.
	    for (j = 0 ; j < showColumns.size(); j++) { 
	     String dataType = ((String[]) showColumns.get(j))[1];
	     int dot = Integer.valueOf(((String[]) showColumns.get(j))[2]);   
	     String cellValue = (String) iniRow.get(j);
	     if (dataType.contains("int")) { 
	      if (cellValue.length() == 0) cellValue = "0"; 
	      ps.setInt(i+j+1, Integer.valueOf(cellValue));
	     } else if (dataType.contains("num")) {
	      if (cellValue.length() == 0) cellValue = "0";
	      ps.setDouble(i+j+1, DbUtil.roundTo(Double.valueOf(cellValue), dot));
	     } else if (dataType.contains("float")) {
	      if (cellValue.length() == 0) cellValue = "0";
	      if (dot == 0) {
	       ps.setDouble(i+j+1, (int)DbUtil.roundTo(Double.valueOf(cellValue), dot)); 
	      } else {
	       ps.setDouble(i+j+1, DbUtil.roundTo(Double.valueOf(cellValue), dot)); 
	      }
	     } else {
	      ps.setString(i+j+1, cellValue);
	     }
	    }
	    ps.addBatch();
	    // Auto-commit is off around the batch so that a failure can be rolled back. Under JDBC,
	    // restoring auto-commit in the finally block also commits the work on success.
	    conn.setAutoCommit(false);
	    try {
	     ps.executeBatch();
	    } catch (SQLException be) {
	     conn.rollback();
	     throw be;
	    } finally {
	     conn.setAutoCommit(true);
	    }
	    ps.close();
	    committed = true;
	   } 
	  }catch(Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return committed;
	 }
	 /**
	  * Asks the user for a new record's values and inserts it. resetField chooses, per table,
	  * which definitions are offered, as {definition index, flag, preset}: flag "true" makes the
	  * field editable, "xtrue" marks it "x", and anything else makes it read-only. The dialog runs
	  * on its own thread, and its values are read back from DatabaseManager.queryState; if none
	  * are ready, an empty vector is returned at once. Otherwise the key-field values are
	  * returned. If the insert fails or the key already exists, an error box is shown and the
	  * returned vector is empty.
	  */
	 public static Vector insertRecord(Shell shell, Connection conn, String xxxForm, Vector mDef) {
	  boolean committed = false;
	  int i;
	  Vector unique = new Vector();
	  String mainTable = xxxForm;
	  Vector resetField = new Vector();
	  // Tables not listed here get an empty resetField, so buildEditRows offers only the key
	  // columns, all editable.
	  if (mainTable.equals("d_cust")){
	   resetField.addElement(new String[] {"0","true",DatabaseManager.configHolder.getCustomerId()});
	   resetField.addElement(new String[] {"1","false",""});
	   resetField.addElement(new String[] {"2","true",""});
	  } else if (mainTable.equals("d_supply")){
	   resetField.addElement(new String[] {"0","true",""});
	   resetField.addElement(new String[] {"1","false",""});
	   resetField.addElement(new String[] {"2","true",""});
	   resetField.addElement(new String[] {"27","xtrue",DatabaseManager.configHolder.getStationId()});
	  } else if (mainTable.equals("d_cust_out")) {
	   resetField.addElement(new String[] {"0","true",""});
	   resetField.addElement(new String[] {"1","false",""});
	  } else if (mainTable.equals("d_cust_transport")) {
	   resetField.addElement(new String[] {"0","true",""});
	   resetField.addElement(new String[] {"1","true",""});
	  }
	  Vector inputDef = buildEditRows(mDef, resetField);
	  new Thread(new ExtendedConditionInputDialog(shell, mainTable, inputDef)).start();
	  // The state is checked right after the dialog thread starts. The extras' slot 9 values are
	  // copied into inputDef by position, so both lists must have the same length and order.
	  if (DatabaseManager.queryState.isExtrasReady()) { 
	   Vector dToInsert = DatabaseManager.queryState.getExtras();
	   for (i = 0; i<dToInsert.size(); i++) { 
	    String[] onedata = (String[]) inputDef.get(i);
	    onedata[9] = ((String[]) dToInsert.get(i))[9]; 
	    inputDef.set(i, onedata);
	   }
	  } else { 
	   return unique; 
	  } 
	  Statement stat = null;
	  try {
	   stat = conn.createStatement(); 
	   // Skips the insert when a row with the same key values already exists; committed then stays
	   // false, and the error box below appears.
	   if (!recordExists(conn, mainTable, inputDef)) { 
	    // There is one parameter per inputDef row, in the same order.
	    PreparedStatement ps = conn.prepareStatement(SqlUtil.buildKeyedInsertSql(inputDef, mainTable));
	    for (i=0; i<inputDef.size(); i++) {
	     String mainText = ((String[]) inputDef.get(i))[9];
	     String columnType = ((String[]) inputDef.get(i))[3];
	     int dot = Integer.valueOf(((String[]) inputDef.get(i))[5]);
	     if (columnType.contains("int")) {
	      if (mainText.length() == 0) mainText = "0"; 
	      ps.setInt(i+1, Integer.valueOf(mainText));
	     } else if (columnType.contains("num")) {
	      if (mainText.length() == 0) mainText = "0"; 
	      ps.setDouble(i+1, DbUtil.roundTo(Double.valueOf(mainText), dot));
	     } else if (columnType.contains("float")) {
	      if (mainText.length() == 0) mainText = "0";
	      if (dot == 0) {
	       ps.setDouble(i+1, (int)DbUtil.roundTo(Double.valueOf(mainText), dot)); 
	      } else {
	       ps.setDouble(i+1, DbUtil.roundTo(Double.valueOf(mainText), dot)); 
	      }
	     } else {
	      ps.setString(i+1, mainText);
	     }
	     // A field whose slot 10 (the key name) is set adds its value to the returned key list.
	     if (((String[]) inputDef.get(i))[10].length()>0) {
	      unique.addElement(mainText);
	     }
	    }
	    ps.addBatch();
	    conn.setAutoCommit(false);
	    ps.executeBatch();
	    conn.setAutoCommit(true);
	    ps.close();
	    committed = true;
	   } 
	  }catch(Exception ex){
	   // On failure the transaction is rolled back, auto-commit is restored, and the key list is
	   // cleared, so the caller receives an empty vector.
	   try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
	   unique = new Vector();
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  if (!committed) {
	   MessageBox mbx = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	   mbx.setText("提示訊息");
	   mbx.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
	   mbx.open();
	  }
	  return unique; 
	 }
	 /**
	  * Deletes every checked table row, matched by the text of its key columns. It first runs a
	  * LoginDialog and continues only when DatabaseManager.config reports an authorized user. It
	  * then asks for Yes/No confirmation, showing the row count. All deletes run as one batch that
	  * is rolled back on failure. On success the deleted key values are logged; on failure an
	  * error box is shown. Returns true only when the batch executed.
	  */
	 public static boolean deleteCheckedRows(Shell shell, Connection conn, String xxxForm, Vector mDef, Table table) {
	  boolean deleted = false;
	  Vector showColumns = visibleColumns(mDef);
	  Vector deleteRows = new Vector();
	  for (int i=0; i<table.getItemCount(); i++) {
	   if (table.getItems()[i].getChecked()) {
	    String[] strArray = new String[showColumns.size()];
	    for (int j=0; j<showColumns.size(); j++) {
	     // Slot 4 of a visibleColumns entry is the table column index, which already skips
	     // joined-name columns.
	     int index = Integer.valueOf(((String[]) showColumns.get(j))[4]);
	     strArray[j] = table.getItems()[i].getText(index);
	    }
	    deleteRows.addElement(strArray);
	   }
	  }
	  if (deleteRows.size()>0) {
	   Thread t1 = new Thread(new LoginDialog(shell, true));
	   t1.start();
	   // The login dialog runs on its own thread, and the authorization check follows straight
	   // after the thread starts.
	   if(DatabaseManager.config.getAuthorizedUser().length()>0) {
	    MessageBox mbs = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
	    mbs.setText("");
	    mbs.setMessage("是否刪除所勾選的資料?\n\n 共 " + deleteRows.size() + " 筆\n\n請注意 : 刪除後不能還原");
	    int ms1 = mbs.open();
	    if(ms1 == SWT.YES) {
	     try {
	      // One statement, "delete from t where k1=? and k2=?", is reused for every row with that
	      // row's parameters.
	      String whereSql = "delete from " + xxxForm + " where ";
	      for (int i = 0; i < showColumns.size(); i++) {
	       String columnName = ((String[]) showColumns.get(i))[0];
	       whereSql += columnName + "=? and ";
	      } 
	      if (whereSql.endsWith("and ")) {
	       whereSql = whereSql.substring(0,whereSql.length()-4);
	      }
	      PreparedStatement ps = conn.prepareStatement(whereSql);
	      for (int i = 0; i < deleteRows.size(); i++) {
	       for (int j = 0; j < ((String[]) deleteRows.get(i)).length; j++) {
	        String dataType = ((String[]) showColumns.get(j))[1];
	        int dot = Integer.valueOf(((String[]) showColumns.get(j))[2]);
	        // Numeric keys get no empty-to-zero default here. An empty or non-numeric key text
	        // throws before the batch runs, and the method reports failure.
	        if (dataType.contains("int")) {
	         ps.setInt(j+1, Integer.valueOf(((String[]) deleteRows.get(i))[j]));
	        } else if (dataType.contains("num")) {
	         ps.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[]) deleteRows.get(i))[j]), dot));
	        } else if (dataType.contains("float")) {
	         if (dot == 0) {
	          ps.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(((String[]) deleteRows.get(i))[j]), dot)); 
	         } else {
	          ps.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[]) deleteRows.get(i))[j]), dot)); 
	         }
	        } else {
	         ps.setString(j+1, ((String[]) deleteRows.get(i))[j]);
	        }
	       }
	       ps.addBatch();
	      }
	      conn.setAutoCommit(false);
	      try {
	       ps.executeBatch();
	      } catch (SQLException be) {
	       conn.rollback();
	       throw be;
	      } finally {
	       conn.setAutoCommit(true);
	      }
	      ps.close();
	      deleted = true;
	     } catch (Exception e) {
	      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
	     }
	     if (deleted) {
	      String logData = "刪除|";
	      // The log line is the fixed prefix followed by every key value, each ending in '|', with
	      // no extra separator between rows.
	      for (int i = 0; i < deleteRows.size(); i++) {
	       for (int j = 0; j < ((String[]) deleteRows.get(i)).length; j++) {
	        logData += ((String[]) deleteRows.get(i))[j] + "|";
	       }
	      }
	      SqlUtil.writeLog(logData); 
	     } else {
	      MessageBox mb1 = new MessageBox(shell, (deleted)?SWT.ICON_INFORMATION:SWT.ICON_ERROR | SWT.OK); 
	      mb1.setText(""); 
	      mb1.setMessage("刪除結果 : " + ((deleted)?"成功":"失敗")); 
	      mb1.open(); 
	     }
	    } 
	   } 
	  } else {
	   MessageBox mbx = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	   mbx.setText("");
	   mbx.setMessage("沒有勾選資料!!");
	   mbx.open();
	  }
	  return deleted;
	 }
	 /**
	  * Marks checked rows as voided by setting void_time to DbUtil.getDateTime() instead of
	  * deleting them. A checked row whose last table column already has text is unchecked and left
	  * alone. Authorization, confirmation, batching and logging follow deleteCheckedRows. The log
	  * separates values with spaces and rows with '|'.
	  */
	 public static boolean voidCheckedRows(Shell shell, Connection conn, String mainTable, Vector colDef, Table table) {
	  boolean voided = false;
	  Vector showColumns = visibleColumns(colDef);
	  Vector voidRows = new Vector();
	  for (int i=0; i<table.getItemCount(); i++) {
	   if (table.getItems()[i].getChecked()) {
	    // A non-empty last column is taken to mean the row is already voided.
	    if (table.getItems()[i].getText(table.getColumnCount()-1).length() > 0) {
	     table.getItems()[i].setChecked(false);
	    } else {
	     String[] strArray = new String[showColumns.size()];
	     for (int j=0; j<showColumns.size(); j++) {
	      int index = Integer.valueOf(((String[]) showColumns.get(j))[4]);
	      strArray[j] = table.getItems()[i].getText(index);
	     }
	     voidRows.addElement(strArray);
	    }
	   }
	  }
	  if (voidRows.size()>0) {
	   Thread t1 = new Thread(new LoginDialog(shell, true));
	   t1.start();
	   if(DatabaseManager.config.getAuthorizedUser().length()>0) {
	    MessageBox mbs = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
	    mbs.setText("");
	    mbs.setMessage("是否作廢所勾選的資料?\n\n 共 " + voidRows.size() + " 筆\n\n請注意 : 作廢後不能還原");
	    int ms1 = mbs.open();
	    if(ms1 == SWT.YES) {
	     try {
	      // The timestamp is written into the SQL text once, so every row in the batch gets the
	      // same void_time.
	      String whereSql = "update " + mainTable + " set void_time='" + DbUtil.getDateTime() + "' where ";
	      for (int i = 0; i < showColumns.size(); i++) {
	       String columnName = ((String[]) showColumns.get(i))[0];
	       whereSql += columnName + "=? and ";
	      } 
	      if (whereSql.endsWith("and ")) {
	       whereSql = whereSql.substring(0,whereSql.length()-4);
	      }
	      PreparedStatement ps = conn.prepareStatement(whereSql);
	      for (int i = 0; i < voidRows.size(); i++) {
	       for (int j = 0; j < ((String[]) voidRows.get(i)).length; j++) {
	        String dataType = ((String[]) showColumns.get(j))[1];
	        int dot = Integer.valueOf(((String[]) showColumns.get(j))[2]);
	        if (dataType.contains("int")) {
	         ps.setInt(j+1, Integer.valueOf(((String[]) voidRows.get(i))[j]));
	        } else if (dataType.contains("num")) {
	         ps.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[]) voidRows.get(i))[j]), dot));
	        } else if (dataType.contains("float")) {
	         if (dot == 0) {
	          ps.setDouble(j+1, (int)DbUtil.roundTo(Double.valueOf(((String[]) voidRows.get(i))[j]), dot)); 
	         } else {
	          ps.setDouble(j+1, DbUtil.roundTo(Double.valueOf(((String[]) voidRows.get(i))[j]), dot)); 
	         }
	        } else {
	         ps.setString(j+1, ((String[]) voidRows.get(i))[j]);
	        }
	       }
	       ps.addBatch();
	      }
	      // Auto-commit is off only for the batch; on an exception, the catch below rolls back and
	      // restores it.
	      conn.setAutoCommit(false);
	      ps.executeBatch();
	      conn.setAutoCommit(true);
	      ps.close();
	      voided = true;
	     } catch (Exception e) {
	      try { conn.rollback(); conn.setAutoCommit(true); } catch (Exception e2) {}
	      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
	     }
	     if (voided) {
	      String logData = "作廢|";
	      for (int i = 0; i < voidRows.size(); i++) {
	       for (int j = 0; j < ((String[]) voidRows.get(i)).length; j++) {
	        logData += ((String[]) voidRows.get(i))[j] + " ";
	       }
	       logData += "|";
	      }
	      SqlUtil.writeLog(logData); 
	     } else {
	      MessageBox mb1 = new MessageBox(shell, (voided)?SWT.ICON_INFORMATION:SWT.ICON_ERROR | SWT.OK); 
	      mb1.setText(""); 
	      mb1.setMessage("作廢結果 : " + ((voided)?"成功":"失敗")); 
	      mb1.open(); 
	     }
	    } 
	   } 
	  } else {
	   MessageBox mbx = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	   mbx.setText("");
	   mbx.setMessage("沒有勾選資料!!");
	   mbx.open();
	  }
	  return voided;
	 }
	 // Binds collected where values; numeric ones as exact decimals.
	 private static void bindValues(PreparedStatement ps, Vector values, Vector numeric) throws SQLException {
	  for (int i = 0; i < values.size(); i++) {
	   String value = (String) values.get(i);
	   if (((Boolean) numeric.get(i)).booleanValue()) {
	    ps.setBigDecimal(i+1, new BigDecimal(value.trim()));
	   } else {
	    ps.setString(i+1, value);
	   }
	  }
	 }
	 /**
	  * Checks whether a row already has the key values of an edit-row vector. Slot 10 marks key
	  * fields, slot 1 names the column, slot 3 gives the type and slot 9 the value. Numeric keys
	  * are bound as BigDecimal, with empty input taken as 0. Any error is logged and reported as
	  * false.
	  */
	 private static boolean recordExists(Connection conn, String xxxForm, Vector mDef) {
	  boolean exists = false;
	  PreparedStatement stat = null;
	  try {
	   String whereSql = " where ";  
	   Vector values = new Vector();
	   Vector numeric = new Vector();
	   for (int i = 0; i < mDef.size(); i++) {
	    String name = ((String[]) mDef.get(i))[1];
	    String type = ((String[]) mDef.get(i))[3];
	    String value = ((String[]) mDef.get(i))[9];
	    String key = ((String[]) mDef.get(i))[10];
	    if (key.length()>0) {
	     if (type.contains("int") || type.contains("num") || type.contains("float")) {
	      if (value.length() == 0) value = "0"; 
	      whereSql += xxxForm + "." + name + "=? and ";
	      numeric.addElement(Boolean.TRUE);
	     } else {
	      whereSql += xxxForm + "." + name + "=? and ";
	      numeric.addElement(Boolean.FALSE);
	     }
	     values.addElement(value);
	    }
	   }
	   if (whereSql.endsWith("and ")) {
	    whereSql = whereSql.substring(0,whereSql.length()-4);
	   }
	   stat = conn.prepareStatement("SELECT * FROM " + xxxForm + " " + whereSql);
	   bindValues(stat, values, numeric);
	   ResultSet rs = stat.executeQuery(); 
	   exists = rs.next();
	   rs.close();
	  }catch(Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return exists;
	 }
	 /**
	  * The same check as recordExists, but the columns come from a visibleColumns list (name in
	  * slot 0, type in slot 1) and the values from oneRow in that order. Every listed column is
	  * part of the where clause.
	  */
	 private static boolean recordExistsWith(Connection conn, String xxxForm, Vector mDef, Vector oneRow) {
	  boolean exists = false;
	  PreparedStatement stat = null;
	  try {
	   String whereSql = " where "; 
	   Vector values = new Vector();
	   Vector numeric = new Vector();
	   for (int i = 0; i < mDef.size(); i++) {
	    String name = ((String[]) mDef.get(i))[0];
	    String type = ((String[]) mDef.get(i))[1];
	    String value = (String) oneRow.get(i);
	    if (type.contains("int") || type.contains("num") || type.contains("float")) {
	     if (value.length() == 0) value = "0"; 
	     whereSql += xxxForm + "." + name + "=? and ";
	     numeric.addElement(Boolean.TRUE);
	    } else {
	     whereSql += xxxForm + "." + name + "=? and ";
	     numeric.addElement(Boolean.FALSE);
	    }
	    values.addElement(value);
	   }
	   if (whereSql.endsWith("and ")) {
	    whereSql = whereSql.substring(0,whereSql.length()-4);
	   }
	   stat = conn.prepareStatement("SELECT * FROM " + xxxForm + " " + whereSql);
	   bindValues(stat, values, numeric);
	   ResultSet rs = stat.executeQuery(); 
	   exists = rs.next();
	   rs.close();
	  }catch(Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return exists;
	 }
	 /**
	  * Turns definitions into the 13-slot rows used by the insert dialog. Slots 0–6 are copied
	  * from the definition; 7 is the editable flag, 8 the preset, 9 an empty value, 10 the
	  * definition's slot 7 (key name), 11 its slot 11, and 12 the definition index. With an empty
	  * resetField, only definitions with a key name are included, all marked "y". Otherwise
	  * exactly the definitions named in resetField are included, marked "y", "x" or "n" from the
	  * flag. Output keeps definition order.
	  */
	 private static Vector buildEditRows(Vector mDef, Vector resetField){
	  Vector mUpdate = new Vector();
	  int i, j;
	  for (i=0; i<mDef.size();i++) {
	   boolean inIndex = false; 
	   for (j=0; j<resetField.size() ;j++) {
	    int index = Integer.valueOf(((String[]) resetField.get(j))[0]);
	    if (index == i) {
	     inIndex = true; 
	     break;
	    }
	   }
	   if (!inIndex) { 
	    // This branch runs only for definitions not named in resetField, so a non-empty resetField
	    // drops them.
	    if (resetField.size() == 0) {
	     if (((String[]) mDef.get(i))[7].length()>0) { 
	      String editable = "y";
	      String reverseName = "";
	      String[] onedata = new String[] {((String[]) mDef.get(i))[0], 
	                                       ((String[]) mDef.get(i))[1], 
	                                       ((String[]) mDef.get(i))[2], 
	                                       ((String[]) mDef.get(i))[3], 
	                                       ((String[]) mDef.get(i))[4], 
	                                       ((String[]) mDef.get(i))[5], 
	                                       ((String[]) mDef.get(i))[6], 
	                                       editable, 
	                                       reverseName, 
	                                       "",
	                                       ((String[]) mDef.get(i))[7],  
	                                       ((String[]) mDef.get(i))[11],
	                                       String.valueOf(i)};
	      mUpdate.addElement(onedata);
	     }
	    }
	   } else {
	    for (j=0; j<resetField.size() ;j++) {
	     int index = Integer.valueOf(((String[]) resetField.get(j))[0]);
	     if (index == i) {
	      String editable; 
	      if (((String[]) resetField.get(j))[1].equals("true")) {
	       editable = "y";
	      } else if (((String[]) resetField.get(j))[1].equals("xtrue")) {
	       editable = "x";
	      } else {
	       editable = "n";
	      }
	      String reverseName = ((String[]) resetField.get(j))[2];
	      String[] onedata = new String[] {((String[]) mDef.get(i))[0], 
	                                       ((String[]) mDef.get(i))[1], 
	                                       ((String[]) mDef.get(i))[2], 
	                                       ((String[]) mDef.get(i))[3], 
	                                       ((String[]) mDef.get(i))[4], 
	                                       ((String[]) mDef.get(i))[5], 
	                                       ((String[]) mDef.get(i))[6], 
	                                       editable, 
	                                       reverseName, 
	                                       "",
	                                       ((String[]) mDef.get(i))[7],
	                                       ((String[]) mDef.get(i))[11],
	                                       String.valueOf(i)};
	      mUpdate.addElement(onedata);
	      break;
	     }
	    }
	   }
	  }
	  return mUpdate;
	 }
	 /**
	  * Builds up to two rows in the buildEditRows layout from the first two entries of index,
	  * skipping any index past the end of mDef. A non-empty value[i] replaces the definition's
	  * slot 2, and relName[i] goes to slot 8. Slot 7 is "y" when relDisabled[i] is true and empty
	  * otherwise. Slot 12 holds the loop position, 0 or 1, not the definition index. All four
	  * arrays need at least two entries.
	  */
	 public static Vector buildRowsFromIndexes(Vector mDef, int[] index, String[] value, String[] relName, boolean[] relDisabled) {
	  Vector mUpdate = new Vector(); 
	  for (int i=0; i<2 ;i++) {
	   if (index[i]<mDef.size()) { 
	    String reverseName = relName[i]; 
	    String editable = (relDisabled[i])?"y":"";
	    String[] onedata = new String[] {((String[]) mDef.get(index[i]))[0], 
			                             ((String[]) mDef.get(index[i]))[1], 
			                             (value[i].length()==0)?((String[]) mDef.get(index[i]))[2]:value[i], 
			                             ((String[]) mDef.get(index[i]))[3], 
			                             ((String[]) mDef.get(index[i]))[4], 
			                             ((String[]) mDef.get(index[i]))[5], 
			                             ((String[]) mDef.get(index[i]))[6], 
			                             editable, 
			                             reverseName, 
			                             "",
			                             ((String[]) mDef.get(index[i]))[7],  
			                             ((String[]) mDef.get(index[i]))[11],
			                             String.valueOf(i)};
	    mUpdate.addElement(onedata);
	   }
	  }
	  return mUpdate;
	 }
	 /**
	  * Builds search rows for definitions whose slot 8 is "y", in any case. Each row copies slots
	  * 0–6, then stores enabled plus slots 1 and 2 of the matching selectedField entry, twice: in
	  * slots 7–9 and again in 10–12. An entry matches when its slot 0 equals the definition's
	  * column name. A later match overwrites an earlier one; with a null selectedField, or no
	  * match, those six slots stay empty.
	  */
	 public static Vector buildSearchRows(Vector mDef, Vector selectedField) {
	  Vector mUpdate = new Vector(); 
	  for (int i=0; i<mDef.size() ;i++) {
	   String searchOn = ((String[]) mDef.get(i))[8].toLowerCase();
	   if (searchOn.equals("y")) {
	    String enabled = "";
	    String reverseName = "";
	    String editable = ""; 
	    if (selectedField != null) {
	     for (int j=0; j<selectedField.size() ; j++) {
	      String onefield = ((String[]) selectedField.get(j))[0];
	      if (onefield.equals(((String[]) mDef.get(i))[1])) {
	       enabled = "y";
	       reverseName = ((String[]) selectedField.get(j))[1];
	       editable = ((String[]) selectedField.get(j))[2];
	      }
	     }
	    }
	    String[] onedata = new String[] {((String[]) mDef.get(i))[0], 
            ((String[]) mDef.get(i))[1], 
            ((String[]) mDef.get(i))[2], 
            ((String[]) mDef.get(i))[3], 
            ((String[]) mDef.get(i))[4], 
            ((String[]) mDef.get(i))[5], 
            ((String[]) mDef.get(i))[6], 
            enabled, 
            reverseName, 
            editable,
            enabled, 
            reverseName, 
            editable,
            };
	    mUpdate.addElement(onedata);
	   }
	  }
	  return mUpdate;
	 }
	 /**
	  * Builds a literal where clause from rows in the buildSearchRows layout. For each row whose
	  * slot 10 is "y", slots 11 and 12 act as from/to bounds on the column named in slot 1. Two
	  * bounds give an inclusive range, such as "(t.c>='A01' and t.c<='A09')"; a single bound gives
	  * an equality test on that value. Single quotes in the values are doubled before they are
	  * embedded.
	  */
	 public static String buildWhereClause(String xxxForm, Vector mUpdate) {
	  String sWhere = "";
	  for (int i=0; i<mUpdate.size(); i++) {
	   String columnName = ((String[]) mUpdate.get(i))[1];
	   String enabled = ((String[]) mUpdate.get(i))[10]; 
	   String inputValue = ((String[]) mUpdate.get(i))[11].replace("'", "''");
	   String inputValue2 = ((String[]) mUpdate.get(i))[12].replace("'", "''");
	   if (enabled.toLowerCase().equals("y")) {
	    if (inputValue.length()>0 && inputValue2.length()>0) {
	     sWhere += "(" + xxxForm + "." + columnName + ">='" + inputValue + "' and " + xxxForm + "." + columnName + "<='" + inputValue2 + "') and ";
	    } else if (inputValue.length()>0 && inputValue2.length()==0) {
	     sWhere += "(" + xxxForm + "." + columnName + "='" + inputValue + "') and ";
	    } else if (inputValue.length()==0 && inputValue2.length()>0) {
	     sWhere += "(" + xxxForm + "." + columnName + "='" + inputValue2 + "') and ";
	    }
	   }
	  }
	  // Trims the final "and " and leaves its leading space; if no condition was added, the string
	  // is empty and "" is returned.
	  if (sWhere.length()>=4) {
	   return sWhere.substring(0,sWhere.length()-4);
	  } else {
	   return "";
	  }
	 }
	 /**
	  * Builds search rows for the given definition indexes: slots 0–6 from the definition, then
	  * "N" (not enabled), "=" as the condition, and an empty value. queryBySearch reads these from
	  * slots 7–9. Out-of-range indexes are skipped, and a null array gives an empty vector.
	  */
	 public static Vector selectColumns(Vector mDef, int[] colIndex) {
	  Vector selected = new Vector(); 
	  int i, index;
	  if (colIndex == null) return selected;
	  for (i=0; i<colIndex.length ;i++) {
	   index = colIndex[i]; 
	   if (index<mDef.size()) { 
	    String[] onedata = new String[] {((String[]) mDef.get(index))[0], 
	                                     ((String[]) mDef.get(index))[1], 
	                                     ((String[]) mDef.get(index))[2], 
	                                     ((String[]) mDef.get(index))[3], 
	                                     ((String[]) mDef.get(index))[4], 
	                                     ((String[]) mDef.get(index))[5], 
	                                     ((String[]) mDef.get(index))[6], 
	                                     "N",         
	                                     "=",         
	                                     ""          
	    };
	    selected.addElement(onedata);
	   }
	  }
	  return selected;
	 }
	 /**
	  * Finds the first row that matches the enabled search conditions and returns its key-column
	  * values, formatted, in visibleColumns order. A search row counts only when slot 7 is "y" (in
	  * any case) and slot 9 is non-empty. Slot 8 picks the operator from =, %, <, ≦, >, ≧ and ≠.
	  * With no usable condition, it returns an empty vector without querying. Errors are logged
	  * and yield an empty vector.
	  */
	 public static Vector queryBySearch(Connection conn, String xxxForm, Vector mDef, Vector mSearch) {
	  Vector findRow = new Vector();
	  String sWhere = "";  
	  Vector values = new Vector();
	  Vector numeric = new Vector();
	  for (int i=0; i<mSearch.size() ;i++) {
	   String columnName = ((String[]) mSearch.get(i))[1];
	   String columnType = ((String[]) mSearch.get(i))[3];
	   String enabled = ((String[]) mSearch.get(i))[7];
	   String condition = ((String[]) mSearch.get(i))[8];
	   String inputValue = ((String[]) mSearch.get(i))[9];
	   if (enabled.toLowerCase().equals("y") && inputValue.length()>0) {
	    int whereLength = sWhere.length();
	    boolean isNumber = columnType.contains("int") || columnType.contains("num") || columnType.contains("float");
	    if (isNumber) {
	     if (condition.equals("=")) {
	      sWhere += "(" + xxxForm + "." + columnName + "=?) and ";
	     } else if (condition.equals("%")) {
	      // For numeric columns, a % match compares the column's text form by casting it to
	      // varchar.
	      sWhere += "(cast(" + xxxForm + "." + columnName + " as varchar) like ? ) and ";
	     } else if (condition.equals("<")) {
	      sWhere += "(" + xxxForm + "." + columnName + "<?) and ";
	     } else if (condition.equals("≦")) { 
	      sWhere += "(" + xxxForm + "." + columnName + "<=?) and ";
	     } else if (condition.equals(">")) {
	      sWhere += "(" + xxxForm + "." + columnName + ">?) and ";
	     } else if (condition.equals("≧")) { 
	      sWhere += "(" + xxxForm + "." + columnName + ">=?) and ";
	     } else if (condition.equals("≠")) {
	      sWhere += "(" + xxxForm + "." + columnName + "<>?) and ";
	     }
	    } else {
	     if (condition.equals("=")) {
	      sWhere += "(" + xxxForm + "." + columnName + "=?) and ";
	     } else if (condition.equals("%")) {
	      sWhere += "(" + xxxForm + "." + columnName + " like ? ) and ";
	     } else if (condition.equals("<")) {
	      sWhere += "(" + xxxForm + "." + columnName + "<?) and ";
	     } else if (condition.equals("≦")) { 
	      sWhere += "(" + xxxForm + "." + columnName + "<=?) and ";
	     } else if (condition.equals(">")) {
	      sWhere += "(" + xxxForm + "." + columnName + ">?) and ";
	     } else if (condition.equals("≧")) { 
	      sWhere += "(" + xxxForm + "." + columnName + ">=?) and ";
	     } else if (condition.equals("≠")) {
	      sWhere += "(" + xxxForm + "." + columnName + "<>?) and ";
	     }
	    }
	    // a known condition added one placeholder for this value
	    if (sWhere.length() > whereLength) {
	     // A % condition wraps the input for a contains match ("12" becomes "%12%") and binds it
	     // as a string, even for numeric columns. Other numeric conditions bind as BigDecimal.
	     values.addElement(condition.equals("%") ? "%" + inputValue + "%" : inputValue);
	     numeric.addElement(Boolean.valueOf(isNumber && !condition.equals("%")));
	    }
	   }
	  }
	  if (sWhere.length()>=4) {
	   sWhere = sWhere.substring(0,sWhere.length()-4);
	  } else {
	   return findRow;
	  }
	  PreparedStatement stat = null;
	  ResultSet rs;
	  try {
	   Vector showColumns = visibleColumns(mDef);
	   String sOrderBy = " order by ";
	   for (int i = 0; i < showColumns.size(); i++) {
	    String name = ((String[]) showColumns.get(i))[0];
	    sOrderBy += name + ",";
	   }
	   if (sOrderBy.endsWith(",")) sOrderBy = sOrderBy.substring(0,sOrderBy.length()-1);
	   // Results are ordered by the key columns and limited to one row, so the first match in key
	   // order is returned.
	   stat = conn.prepareStatement("select * from " + xxxForm + " where " + sWhere + sOrderBy + " limit 1");
	   bindValues(stat, values, numeric);
	   rs = stat.executeQuery(); 
	   if(rs.next()){
	    for (int i = 0; i < showColumns.size(); i++) {
	     // select * returns columns in definition order, so definition index + 1 is the result
	     // column.
	     int start_col = Integer.valueOf(((String[]) showColumns.get(i))[3]);
	     int dot = Integer.valueOf(((String[]) showColumns.get(i))[2]);
	     String columnType = ((String[]) showColumns.get(i))[1];
	     String cellText = "";
	     if (columnType.contains("float")) {
	      cellText = DbUtil.formatAmount(Double.valueOf(rs.getDouble(start_col+1)), dot);
	     } else if (columnType.contains("num")) {
	      cellText = DbUtil.formatAmount(Double.valueOf(rs.getDouble(start_col+1)), dot);
	     } else if (columnType.contains("int")) {
	      cellText = "" + rs.getInt(start_col+1);
	     } else {
	      cellText = rs.getString(start_col+1);
	     }
	     findRow.addElement(cellText);
	    }
	   }
	   rs.close();
	  }catch(Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
	  }finally{
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return findRow;
	 }
	 /**
	  * Extracts the key-column values from row rowIndex of findRow, whose entries are String[]
	  * indexed by table column, using slot 4 of each visibleColumns entry. With an empty findRow
	  * it returns one empty string per key column; otherwise rowIndex must be a valid row.
	  */
	 public static Vector rowValuesAt(Vector mDef, Vector findRow, int rowIndex) {
	  Vector showColumns = visibleColumns(mDef);
	  Vector xxxRow = new Vector(); 
	  int i, index;
	  for (i=0; i<showColumns.size() ;i++) {
	   xxxRow.addElement("");
	  }
	  if (findRow.size()>0) {
	   for (i=0; i<showColumns.size() ;i++) {
	    index = Integer.valueOf(((String[]) showColumns.get(i))[4]); 
	    xxxRow.set(i, ((String[]) findRow.get(rowIndex))[index]);
	   }
	   return xxxRow;
	  } else {
	   return xxxRow;
	  }
	 }
 /**
  * Reads the key-column texts of one table row, using the table column index in slot 4. An
  * out-of-range tableRow yields one empty string per key column, so the result size always equals
  * the number of keys.
  */
 public static Vector tableRowValues(Vector mDef, Table table, int tableRow) {
	  Vector xxxRow = new Vector(); 
	  int i, index;
	  Vector showColumns = visibleColumns(mDef);
	  for (i=0; i<showColumns.size() ;i++) {
	   if (tableRow>=0 && tableRow<table.getItemCount()) {
	    index = Integer.valueOf(((String[]) showColumns.get(i))[4]); 
	    xxxRow.addElement(table.getItems()[tableRow].getText(index));
	   } else {
	    xxxRow.addElement("");
	   }
	  }
	  return xxxRow;
	 }
	 /**
	  * Tells whether xxxRow holds exactly the key texts shown in table row tableRow. A null
	  * vector, or one whose size differs from the key list, gives false. tableRow must be a valid
	  * row because it is not range-checked.
	  */
	 public static boolean rowMatchesTable(Vector mDef, Vector xxxRow, Table table, int tableRow) {
	  boolean sameRow = true;
	  int i, index;
	  Vector showColumns = visibleColumns(mDef);
	  if (xxxRow == null || xxxRow.size() != showColumns.size()) {
	   return false;
	  }
	  for (i=0; i<showColumns.size() ;i++) {
	   index = Integer.valueOf(((String[]) showColumns.get(i))[4]); 
	   if (!table.getItems()[tableRow].getText(index).equals(xxxRow.get(i))) {
	    sameRow = false;
	    break;
	   }
	  }
	  return sameRow;
	 }
	 // Key columns as {name, type, scale, definition index, table column index}.
	 public static Vector visibleColumns(Vector mDef) {
	  Vector showColumns = new Vector(); 
	  // k tracks each definition's table column: every definition takes one column, and a
	  // non-empty slot 13 adds one more for its joined name. With definitions A (key), B (joined
	  // name) and C (key), C's table index is 3: A=0, B=1, B's name=2, C=3.
	  int k = 0, i;
	  for (i=0; i<mDef.size() ;i++) { 
	   // Only definitions with a non-empty slot 7, the key name set by readColumnDefs, are listed;
	   // k still advances for every definition.
	   if (((String[]) mDef.get(i))[7].length()>0) {
	    String[] onedata = new String[] {((String[]) mDef.get(i))[1],  
	                                     ((String[]) mDef.get(i))[3],  
	                                     ((String[]) mDef.get(i))[5],  
	                                     String.valueOf(i),            
	                                     String.valueOf(k)             
	    };
	    showColumns.addElement(onedata);
	   }
	   k++;
	   if (((String[]) mDef.get(i))[13].length()>0) {
	    k++;
	   }
	  }
	  return showColumns;
	 }
	 /**
	  * Looks up a display name through a relation string "table,field,name[,...]". It selects the
	  * name column from the link table where the link field equals selectValue, bound as a string.
	  * Returns "" for an empty or short relation or on error. Returns null when no row matches,
	  * which is distinct from the "" cases.
	  */
	 public static String queryColumnValue(Connection conn, String columnRelation, String selectValue) {
	  String name = "";
	  PreparedStatement stat = null;
	  if (columnRelation.length()==0) return name;
	  try {
	   String[] relation = columnRelation.replace(",", "@").split("@");
	   if (relation.length>=3) {
	    String sLinkTable = relation[0];  
	    String sLinkField = relation[1];  
	    String sLinkName = relation[2];  
	    ResultSet rs;
	    stat = conn.prepareStatement("select " + sLinkName + " from " + sLinkTable + " where " + sLinkField + "=?");
	    stat.setString(1, selectValue);
	    rs = stat.executeQuery();
	    if(rs.next()){
	     name = rs.getString(1);
	    } else {
	     name = null;
	    }
	    rs.close();
	   }
	  } catch (Exception ex){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
	  } finally {
	   try{if(stat!=null)stat.close();}catch(Exception e){}
	  }
	  return name; 
	 }
	 /**
	  * Returns column 2 of the table item whose position equals the definition index of fieldName.
	  * The table must therefore hold one row per definition, laid out like the rows from
	  * queryFilteredValues. An unknown field, or an index past the last item, gives "".
	  */
	 public static String tableCellValue(Vector mDef, String fieldName, Table table, int rowIndex){
	  String s = ""; 
	  String[] d;
	  int index = -1;
	  for (int i=0; i<mDef.size(); i++) {
	   d = (String[]) mDef.get(i);
	   if (d[1].equals(fieldName)) {
	    index = i; 
	    break;
	   }
	  }
	  // The definition position is used directly as a table row index.
	  if (index>=0 && index<table.getItemCount()) {
	   s = table.getItems()[index].getText(2);
	  }
	  return s;
	 }
	 /**
	  * Guards edits of fields that already hold data. Only the form d_xxxtalk has a guarded field,
	  * table row 5; any other form returns true immediately. The user is asked to confirm when
	  * that row's value cell is non-blank and either holds a non-zero number or belongs to a
	  * non-numeric field. Editing continues only on Yes and when the LoginDialog leaves an
	  * authorized user.
	  */
	 public static boolean checkEditableFields(Shell shell, String xxxForm, Vector mDef, Table table) {
	  boolean editContinue = true;
	  Vector warningFields = new Vector();
	  int j, indexF;
	  String bgfForm = xxxForm;
	  if (bgfForm.equals("d_xxxtalk")) {
	   warningFields.addElement(new int[]{5});
	  }
	  indexF = 0; 
	  if (warningFields.size() == 0) return true;  
	  String fieldName = "";
	  String fieldValue = "";
	  // Only the first guard list is examined.
	  for (j=0; j<((int[]) warningFields.get(indexF)).length; j++) {
	   int fieldIndex = ((int[]) warningFields.get(indexF))[j];
	   // The value comes from table column 2 and the field caption from column 1 of the same row.
	   if (table.getItems()[fieldIndex].getText(2).trim().length()>0) {
	    fieldName = table.getItems()[fieldIndex].getText(1);
	    fieldValue = table.getItems()[fieldIndex].getText(2);
	    String columnType = ((String[]) mDef.get(fieldIndex))[3];
	    if (columnType.contains("int")) {
	     if (Integer.valueOf(fieldValue) != 0) {
	      editContinue = false;
	     }
	    } else if (columnType.contains("num")) {
	     if (Double.valueOf(fieldValue) != 0) {
	      editContinue = false;
	     }
	    } else if (columnType.contains("float")) {
	     if (Double.valueOf(fieldValue) != 0) {
	      editContinue = false;
	     }
	    } else {
	     editContinue = false;
	    }
	    if (!editContinue) {
	     break;
	    }
	   }
	  }
	  // Authorization is read right after the login thread starts, as in the delete and void
	  // methods.
	  if (!editContinue) {
	   MessageBox mbx = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
	   mbx.setText("");
	   mbx.setMessage("限制編輯欄位\n\n欄位名稱 : " + fieldName + "\n\n已有資料 : " + fieldValue + "\n\n是否確認要修改?");
	   int open = mbx.open();
	   if (open == SWT.YES) {
	    Thread t = new Thread(new LoginDialog(shell, true));
	    t.start();
	    if(DatabaseManager.config.getAuthorizedUser().length()>0) {
	     editContinue = true;
	    }
	   }
	  }
	  return editContinue;
	 }
	 /**
	  * Describes each column of table xxxForm as a 17-slot String[]. Slots: 0 remark, 1 name, 2
	  * label, 3 type, 4 precision, 5 scale, 6 input kind, 7 name if primary key, 8 "y" for (r), 9
	  * "x" for (x), 10 "y" for (m), 11 link table, 12 link field, 13 text between '*', 14 text
	  * between '$', 15 "y" for (p), 16 text between '!'. Types come from a one-row query's
	  * metadata. Labels and flags come from aChineseName, which needs one spec string per result
	  * column, in table order. Errors are logged with the table name, and the definitions built so
	  * far are returned.
	  */
	 public static Vector readColumnDefs(Connection conn, String xxxForm, String[] aChineseName) {
	  Vector columnDefs = new Vector(); 
	  try {
	   DatabaseMetaData meta = conn.getMetaData();
	   ResultSet rs = meta.getPrimaryKeys(null, null, xxxForm);  
	   // Key names are stored as text like "@@id@@seq@", so contains("@" + name + "@") matches
	   // whole names only. With keys id and seq, "@seq@" matches and "@se@" does not.
	   String sKey = "@";
	   while(rs.next()){ 
	    String tableCatalog = rs.getString("COLUMN_NAME");
	    sKey += "@"+ tableCatalog + "@";
	   }
	   rs.close();
	   // Only this query's metadata is used; the row itself is never read.
	   String sql = "SELECT * FROM " + xxxForm + " limit 1";
	   Statement stat = conn.createStatement();
	   rs = stat.executeQuery(sql); 
	   ResultSetMetaData data=rs.getMetaData();
	   int iSize = data.getColumnCount();  
	   rs.close();
	   String columnName = ""; 
	   String columnLabel = ""; 
	   String columnRemark = "";
	   String columnLinkTable = "";
	   String columnLinkField = "";
	   String columnReverseName = "";
	   String columnReverseName1 = "";
	   String columnReverseName2 = "";
	   for(int iLoop=0; iLoop<iSize; iLoop++) {
	    columnName = data.getColumnName(iLoop+1);
	    columnLabel = "";
	    columnRemark = "";
	    columnLinkTable = "";
	    columnLinkField = "";
	    columnReverseName2 = "";
	    columnReverseName1 = "";
	    columnReverseName = "";
	    String[] onerow;
	    // Each marker is turned into '@', and the piece after the first marker is taken. With
	    // "Code%(x)#id#*a,b,c,d*", '#' gives "id" and '*' gives "a,b,c,d".
	    if (aChineseName[iLoop].contains("|")){
	     onerow = aChineseName[iLoop].replace("|", "@").split("@");
	     if (onerow.length>=2) {
	      columnLinkTable = onerow[1];
	     }
	    }
	    if (aChineseName[iLoop].contains("^")){
	     onerow = aChineseName[iLoop].replace("^", "@").split("@");
	     if (onerow.length>=2) {
	      columnLinkField = onerow[1];
	     }
	    }
	    if (aChineseName[iLoop].contains("#")){
	     onerow = aChineseName[iLoop].replace("#", "@").split("@");
	     if (onerow.length>=2) {
	      columnRemark = onerow[1];
	     }
	    }
	    // The label is the text before the first '%'; a spec without '%' gets an empty label.
	    if (aChineseName[iLoop].contains("%")){
	     onerow = aChineseName[iLoop].replace("%", "@").split("@");
	     if (onerow.length>0) {
	      columnLabel = onerow[0];
	     }
	    }
	    if (aChineseName[iLoop].contains("*")){
	     onerow = aChineseName[iLoop].replace("*", "@").split("@");
	     if (onerow.length>=2) {
	      columnReverseName = onerow[1]; 
	     }
	    }
	    if (aChineseName[iLoop].contains("$")){
	     onerow = aChineseName[iLoop].replace("$", "@").split("@");
	     if (onerow.length>=2) {
	      columnReverseName1 = onerow[1]; 
	     }
	    }
	    if (aChineseName[iLoop].contains("!")){
	     onerow = aChineseName[iLoop].replace("!", "@").split("@");
	     if (onerow.length>=2) {
	      columnReverseName2 = onerow[1]; 
	     }
	    }
	    String columnType = data.getColumnTypeName(iLoop+1); 
	    int columnSize = data.getPrecision(iLoop+1); 
	    int columnDecimalDigits = data.getScale(iLoop+1); 
	    String[] onedata;
	    // Any type name containing "char" is normalised to varchar.
	    if (columnType.indexOf("char")>=0) columnType = "varchar";
	    String defType = "";
	    // Only the first matching input-kind tag is kept, checked in the order listed.
	    if (aChineseName[iLoop].contains("(u)")) {
	     defType = "u"; 
	    } else if (aChineseName[iLoop].contains("(l)")) {
	     defType = "l"; 
	    } else if (aChineseName[iLoop].contains("(i)")) {
	     defType = "i"; 
	    } else if (aChineseName[iLoop].contains("(d)")) {
	     defType = "d"; 
	    } else if (aChineseName[iLoop].contains("(I)")) {
	     defType = "I";
	    } else if (aChineseName[iLoop].contains("(D)")) {
	     defType = "D";
	    } else if (aChineseName[iLoop].contains("(s)")) {
	     defType = "s"; 
	    } else if (aChineseName[iLoop].contains("(t)")) {
	     defType = "t"; 
	    } else if (aChineseName[iLoop].contains("(T)")) {
	     defType = "T"; 
	    } else if (aChineseName[iLoop].contains("(c)")) {
	     defType = "c";
	    }
	    String isAccount = "";
	    String isDisabled = "";
	    String useOnWarning = "";
	    String accountValue = "";
	    if (aChineseName[iLoop].contains("(r)")) {
	     useOnWarning = "y";
	    }
	    if (aChineseName[iLoop].contains("(x)")) {
	     isDisabled = "x";  
	    }
	    if (aChineseName[iLoop].contains("(m)")) {
	     accountValue = "y";
	    }
	    if (aChineseName[iLoop].contains("(p)")) {
	     isAccount = "y";
	    }
	    // For float columns the scale comes from a (d1)–(d7) tag instead of the metadata,
	    // defaulting to 0. The d/i and D/I kinds are then adjusted to match: scale 0 turns d into
	    // i, and a positive scale turns i into d.
	    if (columnType.contains("float")) {
	     columnDecimalDigits = 0;
	     if (aChineseName[iLoop].contains("(d1)")) {
	      columnDecimalDigits = 1; 
	     } else if (aChineseName[iLoop].contains("(d2)")) {
	      columnDecimalDigits = 2;
	     } else if (aChineseName[iLoop].contains("(d3)")) {
	      columnDecimalDigits = 3;
	     } else if (aChineseName[iLoop].contains("(d4)")) {
	      columnDecimalDigits = 4;
	     } else if (aChineseName[iLoop].contains("(d5)")) {
	      columnDecimalDigits = 5;
	     } else if (aChineseName[iLoop].contains("(d6)")) {
	      columnDecimalDigits = 6;
	     } else if (aChineseName[iLoop].contains("(d7)")) {
	      columnDecimalDigits = 7;
	     }
	     if (columnDecimalDigits == 0) {  
	      if (defType.equals("d")) {
	       defType = "i";
	      } else if (defType.equals("D")) {
	       defType = "I";
	      }
	     }
	     if (columnDecimalDigits>0) {
	      if (defType.equals("i")) {
	       defType = "d";
	      } else if (defType.equals("I")) {
	       defType = "D";
	      }
	     }
	    }
	    onedata = new String[] {columnRemark,columnName,columnLabel,columnType,
	                            String.valueOf(columnSize),(columnDecimalDigits==0)?"0":String.valueOf(columnDecimalDigits),defType,
	                            (sKey.contains("@"+columnName+"@"))?columnName:"",  
	                            useOnWarning,                     
	                            isDisabled,                       
	                            accountValue,                     
	                            columnLinkTable,                  
	                            columnLinkField,                  
	                            columnReverseName,                
	                            columnReverseName1,               
	                            isAccount,                        
	                            columnReverseName2                
	    };
	    columnDefs.addElement(onedata);
	   }
	  } catch (Exception e){
	   System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + xxxForm + " " + e);
	  }
	  return columnDefs;
	 }
 /**
  * Validates a value according to its column name, using the DbUtil checks. When a check fails, it
  * shows an error box and returns false; column names not listed pass. An empty value skips the
  * checks and returns the inverse of xxxAllowInputEmpty: false when empty input is allowed, true
  * otherwise.
  */
 public static boolean checkFieldValue(Shell shell, String columnName, String strDate, boolean autoDelete, boolean xxxAllowInputEmpty) {
	  boolean bRes = true;
	  if(strDate.length()==0){
	   if (xxxAllowInputEmpty) {
	    return false;
	   } else {
	    return true;
	   }
	  }
	  if (columnName.equals("uid")) {
	   if (!DbUtil.isValidUniformNumber(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("統一編號 " + strDate + " 檢核碼錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("tran_time") || columnName.equals("void_time")) {
	   if (!DbUtil.isValidDateTime(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("日期時間 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("month")) {
	   if (!DbUtil.isValidYearMonth(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("月份 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("account_month")) {
	   if (!DbUtil.isValidYearMonth(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("帳款月份 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("date")) {
	   if (!DbUtil.isValidDate(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("日期 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("date_tw")) {
	   if (!DbUtil.isValidDate(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("日期 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("time_short")) {
	   // A short time gets ":00" appended before the check, so "08:30" is validated as "08:30:00".
	   if (!DbUtil.isValidTime(strDate + ":00")) {
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("時間 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   } 
	  } else if (columnName.equals("time")) {
	   if (!DbUtil.isValidTime(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("日期 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("station_id")) {
	   if (!DbUtil.isKnownStation(strDate)){
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("公司代碼 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  } else if (columnName.equals("invoice")) {
	   if (!DbUtil.isValidIdNumber(strDate)) { 
	    MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
	    msg.setText("提示訊息");
	    msg.setMessage("發票號碼 " + strDate + " 檢查錯誤!!\n");
	    msg.open();
	    bRes = false;
	   }
	  }
	  return bRes;
	 }
	 /**
	  * Returns the header spec strings that readColumnDefs parses, one per column, for four
	  * address forms; other forms get null. In the first entry, the '*' part holds a four-part
	  * relation. queryRows joins on its first three parts, and selectedColumnDefs uses the fourth
	  * as a caption.
	  */
	 public static String[] formHeaders(String xxxForm) {
	  String[] s = null;
	  if (xxxForm.equals("d_cust_addr")) {
	   s = new String[]{"客戶編號%(x)(u)(r)(m)#cust_id#*d_cust,cust_id,cust_sname,客戶簡稱*","型式%(r)(m)(x)|發票,通訊,送貨|","註記%"};
	  } else if (xxxForm.equals("d_cust_addr_detl")) {
	   s = new String[]{"客戶編號%(x)","型式%(x)","序%(x)","統一編號%","名稱%","電話%","傳真%","負責人%","聯絡人%","地址%","郵遞區號%","城市%","國家%"}; 
	  } else if (xxxForm.equals("d_supply_addr")) {
	   s = new String[]{"廠商編號%(x)(u)(r)(m)#supply_id#*d_supply,supply_id,supply_sname,廠商簡稱*","型式%(r)(m)(x)|發票,通訊|","註記%"};
	  } else if (xxxForm.equals("d_supply_addr_detl")) {
	   s = new String[]{"廠商編號%(x)","型式%(x)","序%(x)","統一編號%","名稱%","電話%","傳真%","聯絡人/負責人%","地址%","郵遞區號%","城市%","國家%"}; 
	  }
	  return s;
	 }
	 /**
	  * Column index lists for two forms; other forms get null, which selectColumns treats as an
	  * empty list.
	  */
	 public static int[] formIndexes(String xxxForm) {
	  int[] s = null;
	  if (xxxForm.equals("d_cust_addr")) {
	   s = new int[]{0,1,2};
	  } else if (xxxForm.equals("d_supply_addr")) {
	   s = new int[]{0,1,2};
	  }
	  return s;
	 }
	 /**
	  * Returns calculation rules as {destination, source, operator, operand}, where every part
	  * except the operator is a field index. In recalcTotals' main-form pass, an operand such as
	  * "6|7|8" lists several fields to sum: for d_xxxxxx, field 9 becomes field 5 minus the sum of
	  * fields 6, 7 and 8. Unknown forms get an empty list, so no rule runs for them.
	  */
	 public static Vector formLinkRules(String xxxForm) {
	  Vector columnsLinking = new Vector();
	  if (xxxForm.equals("d_xxxxxx_detl")) {
	   columnsLinking.addElement(new String[] {"6","3", "*", "5"});
	  } else if (xxxForm.equals("d_xxxxxx")) {
	   columnsLinking.addElement(new String[] {"9","5", "-", "6|7|8"});
	  } 
	  return columnsLinking;
	 }
	 // Scale of a grid column, skipping the extra columns added by joined names.
	 public static int rowScale(Vector mDef, int row) {
	  // Maps a grid column to its definition: add the position RecordDao reports for "seq", then
	  // subtract the joined-name columns before it. Row 6 with seq at 1 and two joined names
	  // before it gives definition 5. A negative result gives scale 0.
	  int seq = RecordDao.indexOfColumn(mDef, "seq");
	  int ijoin = 0;
	  String[] od;
	  for (int i=0;i<row;i++) {
	   od = (String[]) mDef.get(i);
	   if (od[13].length()>0) ijoin++;
	  }
	  int rr = row + seq - ijoin;
	  if (rr<0) {
	   return 0;
	  } else {
	   return Integer.valueOf(((String[]) mDef.get(rr))[5]).intValue();  
	  }
	 }
	 /**
	  * The scale from slot 5 of the definition at col, with no index adjustment.
	  */
	 public static int columnScale(Vector mDef, int col){
	  int i = Integer.valueOf(((String[]) mDef.get(col))[5]).intValue();  
	  return i;
	 }
	 /**
	  * Recomputes derived amounts in two passes. First, each rule from formLinkRules(g2) writes
	  * source op operand into the destination column of every detail row in cellText, using scales
	  * from rowScale on xxxRow. Second, each rule for the main form updates a field in column 2 of
	  * mainEditText: either a tax figure, or the source combined with the sum of the operand
	  * fields. The main pass takes its scales from columnScale on mDef. Returns at once if either
	  * text grid is null.
	  */
	 public static void recalcTotals(String xxxForm, String g2, Vector mDef, Vector xxxRow, Text[][] mainEditText, Text[][] cellText) {
	  if (mainEditText==null||cellText==null) return;
	  Vector columnsLinking2 = formLinkRules(g2);
	  String bgfForm2 = g2;
	  // {-1,-1} turns off the line-total sum. Only d_xxxxxxxx_detl sets it, to sum column 6 of
	  // every row into main field 2.
	  int[] g3Col1 = new int[] {-1, -1};
	  if (bgfForm2.equals("d_xxxxxxxx_detl")) {
	   g3Col1 = new int[] {6,2};
	  }
	  int[] itomShort = g3Col1;
	  bgfForm2 = g2;
	  // Likewise, only d_xxxxxxxx turns on the amount/quantity pair at columns 6 and 7.
	  int[] g3Col2 = new int[] {-1, -1};
	  if (bgfForm2.equals("d_xxxxxxxx")) {
	   g3Col2 = new int[] {6,7};
	  }
	  int[] itomLong = g3Col2;
	  double itomTotal = 0;
	  for (int k=0; k<columnsLinking2.size(); k++) {
	   String[] onerow = (String[]) columnsLinking2.get(k);
	   int idJoin = Integer.valueOf(onerow[0]);   
	   int idSource = Integer.valueOf(onerow[1]);
	   String operator = onerow[2];
	   int idColumn = Integer.valueOf(onerow[3]);
	   int scaleJoin = rowScale(xxxRow, idJoin);
	   int scaleSource = rowScale(xxxRow, idSource);  
	   int scaleColumn = rowScale(xxxRow, idColumn);
	   // Rules run in list order, each across all detail rows, so a later rule can read a column
	   // an earlier rule wrote.
	   for (int j=0; j<cellText.length; j++) {
	    if (itomLong[0]>=0 && itomLong[1]>=0) {
	     double itemAmount = 0;    
	     double itemQty = 0;    
	     String sAmount = cellText[j][itomLong[0]].getText();  
	     String sQty = cellText[j][itomLong[1]].getText(); 
	     if (sAmount.length()>0) {
	      itemAmount = DbUtil.roundTo(Double.valueOf(sAmount), scaleSource);
	     }
	     if (sQty.length()>0) {
	      itemQty = DbUtil.roundTo(Double.valueOf(sQty), scaleColumn);
	     }
	     // A row with a quantity but an empty or zero amount gets String.valueOf(0.0), which is
	     // "0.0", written to its amount cell.
	     if (itemAmount==0&&itemQty>0) {
	      cellText[j][itomLong[0]].setText(String.valueOf(itemAmount));
	     }
	    }
	    double cellResult = 0;  
	    double itemPrice = 0;   
	    double itemQty = 0;
	    String sPrice = cellText[j][idSource].getText(); 
	    String sQty = cellText[j][idColumn].getText(); 
	    if (sPrice.length()>0) {
	     itemPrice = DbUtil.roundTo(Double.valueOf(sPrice), scaleSource);
	    }
	    if (sQty.length()>0) {
	     itemQty = DbUtil.roundTo(Double.valueOf(sQty), scaleColumn);
	    }
	    // An unknown operator leaves the result at 0, which is still written to the destination
	    // cell.
	    if (operator.equals("+")) {
	     cellResult = DbUtil.addPrecise(itemPrice, itemQty, scaleJoin);
	    } else if (operator.equals("-")) {
	     cellResult = DbUtil.subtractPrecise(itemPrice, itemQty, scaleJoin);
	    } else if (operator.equals("*")) {
	     cellResult = DbUtil.multiplyPrecise(itemPrice, itemQty, scaleJoin);
	    } else if (operator.equals("/")) {
	     cellResult = DbUtil.dividePrecise(itemPrice, itemQty, scaleJoin);
	    }
	    cellText[j][idJoin].setText(""+DbUtil.formatAmount(Double.valueOf(cellResult), scaleJoin));
	    // The running total is added inside the rule loop, so each row counts once per rule.
	    if (itomShort[0]>0) {
	     String itomString = cellText[j][itomShort[0]].getText(); 
	     if (itomString.length()>0) {
	      // Each row's value is rounded to a whole number before it is added.
	      itomTotal = DbUtil.addPrecise(itomTotal, DbUtil.roundTo(Double.valueOf(itomString), 0), 0);
	     }
	    }
	   }
	  }
	  if (itomShort[1]>0) {
	   mainEditText[itomShort[1]][2].setText(""+DbUtil.formatAmount(Double.valueOf(itomTotal), 0));
	  }
	  // The same tax rate from DatabaseManager.config serves every tax rule.
	  double taxRate = DatabaseManager.config.getTaxRate(); 
	  columnsLinking2 = formLinkRules(xxxForm);
	  for (int k=0; k<columnsLinking2.size(); k++) {
	   String[] onerow = (String[]) columnsLinking2.get(k);
	   // An operand of the form "tax_fg" + n makes this a tax rule, which reads its flag from main
	   // field n.
	   if (onerow[3].startsWith("tax_fg")) {
	    int indexFG = Integer.valueOf(onerow[3].replace("tax_fg", ""));
	    String taxFG = mainEditText[indexFG][2].getText(); 
	    int idDest = Integer.valueOf(onerow[0]);   
	    int idSource = Integer.valueOf(onerow[1]);
	    double taxMain = 0;    
	    double taxSource = 0;   
	    int scaleDest = columnScale(mDef, idDest);
	    int scaleSource = columnScale(mDef, idSource);
	    String sSourceValue = mainEditText[idSource][2].getText();
	    if (sSourceValue.length()>0) {
	     taxSource = DbUtil.roundTo(Double.valueOf(sSourceValue), scaleSource); 
	    }
	    // Tax is charged only when the flag text equals "未稅"; any other flag writes 0. With source
	    // 1000 and a rate of 0.05, 1000 * 0.05 = 50, which Math.round keeps as 50.
	    if (taxFG.equals("未稅")) { 
	     taxMain = Math.round(DbUtil.multiplyPrecise(taxSource, taxRate, scaleDest));
	    }
	    mainEditText[idDest][2].setText(DbUtil.formatAmount(Double.valueOf(taxMain), scaleDest));
	   } else {
	    int idDest = Integer.valueOf(onerow[0]);     
	    int idSource = Integer.valueOf(onerow[1]);   
	    String operator = onerow[2];               
	    double cellResult = 0;   
	    double sourceResult = 0; 
	    double sumResults = 0;   
	    int scaleDest = columnScale(mDef, idDest);
	    int scaleSource = columnScale(mDef, idSource);
	    String sSourceValue = mainEditText[idSource][2].getText();
	    if (sSourceValue.length()>0) {
	     sourceResult = DbUtil.roundTo(Double.valueOf(sSourceValue), scaleSource); 
	    }
	    Vector sumValues = new Vector();
	    // Operands separated by '|' are summed. For example, with source 1000, fields 6, 7 and 8
	    // holding 100, 50 and empty, and operator '-', the result is 1000 - 150 = 850.
	    if (onerow[3].contains("|")) {
	     String[] arr = onerow[3].replace("|", "@").split("@");
	     int[] iarr = new int[arr.length];
	     for (int i=0; i<iarr.length; i++) {
	      iarr[i] = Integer.valueOf(arr[i]);
	     }
	     sumValues.addElement(iarr);
	    } else {
	     sumValues.addElement(new int[]{Integer.valueOf(onerow[3])});
	    }
	    if (sumValues.size()>0) {
	     for (int i=0; i<((int[]) sumValues.get(0)).length; i++) {
	      String sValue = mainEditText[((int[]) sumValues.get(0))[i]][2].getText();
	      int scaleI = columnScale(mDef, ((int[]) sumValues.get(0))[i]);     
	      if (sValue.length()>0) {
	       // Each operand is rounded to its own scale before it is summed; empty cells add
	       // nothing.
	       sumResults += DbUtil.roundTo(Double.valueOf(sValue), scaleI);
	      }
	     }
	    }
	    if (operator.equals("+")) {
	     cellResult = DbUtil.addPrecise(sourceResult, sumResults, scaleDest);
	    } else if (operator.equals("-")) {
	     cellResult = DbUtil.subtractPrecise(sourceResult, sumResults, scaleDest);
	    } else if (operator.equals("*")) {
	     cellResult = DbUtil.multiplyPrecise(sourceResult, sumResults, scaleDest);
	    } else if (operator.equals("/")) {
	     cellResult = DbUtil.dividePrecise(sourceResult, sumResults, scaleDest);
	    }
	    mainEditText[idDest][2].setText(DbUtil.formatAmount(Double.valueOf(cellResult), scaleDest));
	   }
	  }
	 }
	}
