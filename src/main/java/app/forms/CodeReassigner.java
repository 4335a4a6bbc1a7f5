/*
 * Renames a category or group code across several tables once an authorized user confirms it. Each
 * method starts a login dialog, then a two-row condition dialog prefilled with the source key. It
 * reads the source and target keys from DatabaseManager.queryState, asks for confirmation, and
 * runs one UPDATE per table inside a single manual transaction. The returned vector is empty when
 * the change is refused, cancelled or fails, and holds only the new key on success;
 * ActionSelectionListener uses that key as the window's new selection.
 */
package app.forms;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.LoginDialog;
import app.common.SqlUtil;
import app.menu.ExtendedConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class CodeReassigner {

      /**
       * Suffix for the product table name d_prd_ plus this value. Both methods read it, so only
       * that one product table is updated.
       */
      private static String year = "2017";

      /**
       * Returns an empty vector on every early exit and on failure. It returns a one-element
       * vector with the new key only after all four updates ran and the log entry was written.
       */
      public static Vector changeCategory(final Shell shell, final Connection conn, final String formName, final Vector fieldDefs, String sourceKey) {
             Vector selectedKeys = new Vector();
             // The login dialog runs on its own thread. The authorized user is read from the
             // shared config right after start(), and an empty name ends the method with nothing
             // changed.
             Thread loginThread = new Thread(new LoginDialog(shell, true));
             loginThread.start();
             if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                    return selectedKeys;
             }
             // Builds two filter rows from the field definitions, labelled source and target, both
             // on field index 0. The source is prefilled with sourceKey and the target is left
             // blank.
             Vector filters = RecordStore.buildSelectedRows(fieldDefs, new int[] { 0, 0 }, new String[] { "來源編號", "目地編號" }, new String[] { sourceKey, "" }, new boolean[] { true, true });
        Thread conditionThread = new Thread(new ExtendedConditionInputDialog(shell, formName, filters));
        conditionThread.start();
             // If the shared query state has no extras ready, the method returns before any
             // confirmation or update.
             if (!DatabaseManager.queryState.isExtrasReady()) {
                    return selectedKeys;
             }
             String oldKey = "";
             String newKey = "";
             Vector result2 = DatabaseManager.queryState.getExtras();
             // Element 9 of the first and second returned rows are taken as the source and target
             // keys. Equal or empty keys stop here (for example A01 to A01, or A01 to an empty
             // string). With any row count other than two, both keys stay empty and the code goes
             // on to the confirmation with them.
             if (result2.size() == 2) {
                    oldKey = ((String[])result2.get(0))[9];
                    newKey = ((String[])result2.get(1))[9];
                    if (oldKey.equals(newKey) || oldKey.length() == 0 || newKey.length() == 0) {
                           return selectedKeys;
                    }
             }
             boolean rc = false;
             try {
                    MessageBox msg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    msg.setText("類別變更");
                    msg.setMessage("來源編號  " + oldKey + " 改成 目地編號 " + newKey + "\n\n" + "更改資料檔如下 :" + "\n\n" + "1. 類別編號" + "\n\n" + "2. 所有年度商品資料" + "\n\n" + "3. 類別分析資料" + "\n\n" + "4. 員工銷售類別分析" + "\n\n" + "是否要確定執行 ?");
                    int rc3 = msg.open();
                    // 128 is SWT.NO; declining returns before any statement is prepared, and no
                    // result box is shown.
                    if (rc3 == 128) {
                           return selectedKeys;
                    }
                    // Updates the category table and the two analysis tables. The fourth
                    // statement, for products, is built below because its table name is computed.
                    String qryString = "update d_cate             set cate_id=? where cate_id=?";
                    String qry2String = "update d_analy_cate_group set cate_id=? where cate_id=?";
                    String qry3String = "update d_analy_employee   set cate_id=? where cate_id=?";
                    PreparedStatement qryStmt = conn.prepareStatement(qryString);
                    PreparedStatement qry2Stmt = conn.prepareStatement(qry2String);
                    PreparedStatement qry3Stmt = conn.prepareStatement(qry3String);
                    qryStmt.setString(1, newKey);
                    qryStmt.setString(2, oldKey);
                    // Each statement holds one batch entry, so each executeBatch call runs a
                    // single UPDATE.
                    qryStmt.addBatch();
                    qry2Stmt.setString(1, newKey);
                    qry2Stmt.setString(2, oldKey);
                    qry2Stmt.addBatch();
                    qry3Stmt.setString(1, newKey);
                    qry3Stmt.setString(2, oldKey);
                    qry3Stmt.addBatch();
                    String prdTableName = "d_prd_" + year;
                    String qry4String = "update " + prdTableName + " set cate_id=? where cate_id=?";
                    PreparedStatement qry4Stmt = conn.prepareStatement(qry4String);
                    qry4Stmt.setString(1, newKey);
                    qry4Stmt.setString(2, oldKey);
                    qry4Stmt.addBatch();
                    // Manual commit mode makes the four updates one transaction. With old A01 and
                    // new B02, every cate_id A01 becomes B02 in all four tables; if one update
                    // throws, the rollback below leaves none of them changed. Turning auto-commit
                    // back on commits the pending work under JDBC rules.
                    conn.setAutoCommit(false);
                    qryStmt.executeBatch();
                    qry2Stmt.executeBatch();
                    qry3Stmt.executeBatch();
                    qry4Stmt.executeBatch();
                    conn.setAutoCommit(true);
                    qryStmt.close();
                    qry2Stmt.close();
                    qry3Stmt.close();
                    qry4Stmt.close();
                    // The key is added only after the commit, so callers see a new key only for a
                    // change that went through.
                    selectedKeys.addElement(newKey);
                    SqlUtil.writeLog("類別編號變更" + " " + oldKey + " => " + newKey);
                    rc = true;
             } catch (Exception ex) {
                    // The rollback runs only if the failure happened while auto-commit was off. An
                    // exception thrown earlier, for example while preparing, leaves nothing to
                    // undo. Errors from the rollback itself are ignored.
                    try { if (!conn.getAutoCommit()) { conn.rollback(); conn.setAutoCommit(true); } } catch (Exception e) { }
                    // Writes to standard error the value from SqlUtil.getClassName(), this
                    // method's name (stack trace element 1) and the exception.
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
             }
             // Style 2 is SWT.ICON_INFORMATION for success; 33 is SWT.ICON_ERROR | SWT.OK for
             // failure, including after an exception.
             MessageBox result = new MessageBox(shell, rc ? 2 : 33);
             result.setText(oldKey + " -> " + newKey);
             result.setMessage("執行變更編號  : " + (rc ? "完成" : "失敗"));
             result.open();
             return selectedKeys;
      }

      /**
       * Same sequence and return rules as changeCategory, but updates three tables keyed on
       * group_id: the group table, the category-group analysis table and the product table.
       */
      public static Vector changeGroup(final Shell shell, final Connection conn, final String formName, final Vector fieldDefs, String sourceKey) {
             Vector selectedKeys = new Vector();
             Thread loginThread = new Thread(new LoginDialog(shell, true));
             loginThread.start();
             if (DatabaseManager.config.getAuthorizedUser().length() == 0) {
                    return selectedKeys;
             }
             Vector filters = RecordStore.buildSelectedRows(fieldDefs, new int[] { 0, 0 }, new String[] { "來源編號", "目地編號" }, new String[] { sourceKey, "" }, new boolean[] { true, true });
        Thread conditionThread = new Thread(new ExtendedConditionInputDialog(shell, formName, filters));
        conditionThread.start();
             if (!DatabaseManager.queryState.isExtrasReady()) {
                    return selectedKeys;
             }
             String oldKey = "";
             String newKey = "";
             Vector result2 = DatabaseManager.queryState.getExtras();
             if (result2.size() == 2) {
                    oldKey = ((String[])result2.get(0))[9];
                    newKey = ((String[])result2.get(1))[9];
                    if (oldKey.equals(newKey) || oldKey.length() == 0 || newKey.length() == 0) {
                           return selectedKeys;
                    }
             }
             boolean rc = false;
             try {
                    MessageBox msg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                    msg.setText("群組變更");
                    msg.setMessage("來源編號  " + oldKey + " 改成 目地編號 " + newKey + "\n\n" + "更改資料檔如下 :" + "\n\n" + "1. 群組編號" + "\n\n" + "2. 所有年度商品資料" + "\n\n" + "3. 群組分析資料" + "\n\n" + "是否要確定執行 ?");
                    int rc3 = msg.open();
                    if (rc3 == 128) {
                           return selectedKeys;
                    }
                    String qryString = "update d_group            set group_id=? where group_id=?";
                    String qry2String = "update d_analy_cate_group set group_id=? where group_id=?";
                    PreparedStatement qryStmt = conn.prepareStatement(qryString);
                    PreparedStatement qry2Stmt = conn.prepareStatement(qry2String);
                    qryStmt.setString(1, newKey);
                    qryStmt.setString(2, oldKey);
                    qryStmt.addBatch();
                    qry2Stmt.setString(1, newKey);
                    qry2Stmt.setString(2, oldKey);
                    qry2Stmt.addBatch();
                    String prdTableName = "d_prd_" + year;
                    String qry3String = "update " + prdTableName + " set group_id=? where group_id=?";
                    PreparedStatement qry3Stmt = conn.prepareStatement(qry3String);
                    qry3Stmt.setString(1, newKey);
                    qry3Stmt.setString(2, oldKey);
                    qry3Stmt.addBatch();
                    // The three updates commit together when auto-commit is turned back on; any
                    // exception rolls them back in the catch block.
                    conn.setAutoCommit(false);
                    qryStmt.executeBatch();
                    qry2Stmt.executeBatch();
                    qry3Stmt.executeBatch();
                    conn.setAutoCommit(true);
                    qryStmt.close();
                    qry2Stmt.close();
                    qry3Stmt.close();
                    selectedKeys.addElement(newKey);
                    SqlUtil.writeLog("群組編號變更" + " " + oldKey + " => " + newKey);
                    rc = true;
             } catch (Exception ex) {
                    try { if (!conn.getAutoCommit()) { conn.rollback(); conn.setAutoCommit(true); } } catch (Exception e) { }
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
             }
             MessageBox result = new MessageBox(shell, rc ? 2 : 33);
             result.setText(oldKey + " -> " + newKey);
             result.setMessage("執行變更編號 : " + (rc ? "完成" : "失敗"));
             result.open();
             return selectedKeys;
      }
}
