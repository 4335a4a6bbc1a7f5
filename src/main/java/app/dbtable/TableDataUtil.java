/*
 * Loads, filters, inserts, updates and deletes rows of a database table for an SWT grid. Each of
 * these steps works from per-column definition rows that readColumnDefinitions builds from JDBC
 * metadata and from one status markup string per column. Those String[] rows carry the name, type,
 * scale, key name and an optional lookup setting at fixed indexes. filterKeyColumns turns them
 * into key entries that hold both the column's index and its grid position, where each column with
 * a lookup setting takes one extra position. Data moves as Vectors of String arrays: loadRows
 * turns query results into display strings, while updateRow, insertRow and deleteCheckedRows parse
 * text back into typed JDBC parameters using the same int, num and float rules. Methods that need
 * user input show SWT message boxes, or start login and condition dialogs on threads and then read
 * shared state on DatabaseManager.
 */
package app.dbtable;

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
 * Static helpers only; the one piece of mutable state is the resultRows field.
 */
public class TableDataUtil {

    /**
     * Reset at the start of each showProgressAndLoad call and returned when that call's shell is
     * disposed; being static, it is shared by every caller of the class.
     */
    static Vector resultRows;

    /**
     * Builds header entries {text, type} for the grid. In rows laid out as readColumnDefinitions
     * builds them, the text is entry 2, with a marker appended when entry 9 is "x". A column whose
     * lookup setting in entry 13 has at least four comma- or @-separated parts adds a second
     * header right after its own, built from the fourth part and typed "c". Example: setting
     * "cust,id,name,Customer" gives the extra header "|Customer※|". loadRows likewise adds a
     * second value for each column that has a setting.
     */
    public static Vector buildDisplayRows(Vector vData) {
        Vector vRTN = new Vector();
        for (int i = 0; i < vData.size(); i++) {
            String fieldName = ((String[]) vData.get(i))[2];
            String type = ((String[]) vData.get(i))[3];
            String primaryKey = ((String[]) vData.get(i))[9];
            String dispSet = ((String[]) vData.get(i))[13];
            String head = fieldName + (primaryKey.equals("x") ? "※" : "");
            vRTN.addElement(new String[] { head, type });
            if (dispSet.length() > 0) {
                // Commas are turned into @ before splitting, so either character works as the
                // separator.
                String[] tmp = dispSet.replace(",", "@").split("@");
                if (tmp.length >= 4) {
                    String[] disp = new String[] { "|" + tmp[3] + "※|", "c" };
                    vRTN.addElement(disp);
                }
            }
        }
        return vRTN;
    }

    /**
     * Opens a borderless progress window centred on the first monitor and starts a LoadThread with
     * the connection, table, column rows and filter. It then pumps the SWT event loop until that
     * window is disposed, so the call does not return while the window is open, yet UI events keep
     * being processed. Any exception lands in the empty catch, and the caller then gets resultRows
     * as it stands, possibly empty.
     */
    public static Vector showProgressAndLoad(Connection conn, String tableName, Vector vData, String filter) {
        // Reset before the thread starts, so rows from an earlier call are not handed back.
        resultRows = new Vector();
        try {
            LoadThread pThread;
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            Monitor[] monitors = display.getMonitors();

            int nWidth = 500;
            int nHeight = 60;
            shell.setSize(nWidth, nHeight);
            // Centres the 500x60 window on the first monitor; Math.max keeps it at the monitor's
            // origin when the monitor is smaller than the window. Example: a 1920x1080 monitor at
            // (0,0) gives x = (1920-500)/2 = 710 and y = (1080-60)/2 = 510.
            int nX = monitors[0].getBounds().x;
            int nY = monitors[0].getBounds().y;
            nX += Math.max(0, (monitors[0].getBounds().width - nWidth) / 2);
            nY += Math.max(0, (monitors[0].getBounds().height - nHeight) / 2);

            shell.setBounds(nX, nY, nWidth, nHeight);
            shell.setBackground(new Color(display, new RGB(64, 128, 128)));
            shell.addPaintListener(new ShellPaintListener(shell, display));

            ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
            bar.setMinimum(0);
            bar.setMaximum(100);
            bar.setSelection(0);
            bar.setBounds(6, 6, 480, 42);
            bar.addPaintListener(new BarPaintListener(bar, display));
            // LoadThread receives the display, bar and shell together with the query inputs; the
            // loop below exits only once the shell has been disposed.
            pThread = new LoadThread(display, bar, shell, conn, tableName, vData, filter);
            pThread.start();

            shell.setActive();
            shell.open();
            // The usual SWT loop: dispatch pending events and sleep when none are queued. Staying
            // in it until disposal is what makes this method blocking for its caller.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

        } catch (Exception e) {
        }
        // Returns the shared field as it stands after the loop, or straight after a caught
        // exception.
        return resultRows;
    }

    /**
     * Reads every row of tableName that matches filter, ordered by the key columns, and returns
     * one String[] per row. Each definition contributes its own value, plus the joined lookup
     * value when its setting is non-empty, so a row's length is vData.size() plus the number of
     * such columns. A count(*) query runs first to scale the progress bar. On any exception it
     * logs and returns the rows gathered so far.
     */
    public static Vector loadRows(Connection conn, String tableName, Vector vData, String filter, ProgressBar bar) {
        Vector vRTN = new Vector();
        Vector keyFields = filterKeyColumns(vData);
        Statement stm = null;
        try {
            stm = conn.createStatement();
            // An empty filter means no where clause; otherwise filter is pasted in as raw SQL
            // text, such as the string buildWhereClause returns.
            String where = filter.length() == 0 ? " " : " where " + filter;
            String asc = "";
            String sql = "";
            // The count uses the same where clause but no joins; its result is the denominator for
            // the percentage shown below.
            String mSql = "SELECT count(*) FROM " + tableName + where;
            int max = 0;
            int index = 0;
            ResultSet rst = stm.executeQuery(mSql);
            if (rst.next()) {
                max = rst.getInt(1);
            }
            rst.close();

            // Orders by the key columns; example: keys id and no on table t give " order by
            // t.id,t.no" once the trailing comma is cut.
            asc = keyFields.size() == 0 ? "" : " order by ";
            for (int i = 0; i < keyFields.size(); i++) {
                asc += tableName + "." + ((String[]) keyFields.get(i))[0] + ",";
            }
            if (asc.endsWith(",")) {
                asc = asc.substring(0, asc.length() - 1);
            }
            String fields = "";
            String join = "";
            // Selects each table column. When a setting has at least four parts (lookup table, its
            // key, its display field, header), it also left-joins that table through
            // SqlUtil.buildSingleLeftJoin and selects the display field right after the column,
            // which is the order the reading loop expects.
            for (int i = 0; i < vData.size(); i++) {
                String field = ((String[]) vData.get(i))[1];
                String dispSet = ((String[]) vData.get(i))[13];
                String[] tmp = dispSet.replace(",", "@").split("@");
                fields += tableName + "." + field + ",";
                if (tmp.length >= 4) {
                    String dbTable = tmp[0];
                    String dbKey = tmp[1];
                    String dbField = tmp[2];
                    join += SqlUtil.buildSingleLeftJoin(tableName, field, dbTable, dbKey) + " ";
                    fields += dbTable + "." + dbField + ",";
                }
            }
            // Drops the trailing comma; with an empty vData, substring(0, -1) throws and the catch
            // leaves the result empty.
            fields = fields.substring(0, fields.length() - 1);

            sql = "select " + fields + " from " + tableName + join + " " + where + asc;

            // Indexed by result column position, which stays below twice the column count because
            // each definition adds at most two columns.
            int[] sum = new int[vData.size() * 2];

            rst = stm.executeQuery(sql);

            while (rst.next()) {
                // The guard avoids dividing by zero when the count is 0; example: max 250 at the
                // 50th row sets 50*100/250 = 20 percent.
                if (max > 0) {
                    index++;
                    bar.setSelection(index * 100 / max);
                }
                Vector vRow = new Vector();
                // col is the 1-based JDBC column and steps once more past each lookup value, so it
                // runs ahead of k after any column with a setting.
                int col = 1;
                for (int k = 0; k < vData.size(); k++) {
                    // Types are matched by substring in the order float, num, int: "numeric" takes
                    // the num branch and "int4" or "bigint" the int branch. Only the int branch
                    // adds to the sums.
                    String field = ((String[]) vData.get(k))[3];
                    String dispSet = ((String[]) vData.get(k))[13];
                    int scale = Integer.valueOf(((String[]) vData.get(k))[5]);
                    String value = "";
                    if (field.contains("float"))
                        value = DbUtil.formatAmount(rst.getDouble(col), scale);
                    else if (field.contains("num"))
                        value = DbUtil.formatAmount(rst.getDouble(col), scale);
                    else if (field.contains("int")) {
                        value = rst.getInt(col) + "";
                        // sum is indexed by result column (col - 1), not by definition index, so
                        // positions after a lookup column are shifted by one for each such column.
                        sum[col - 1] += rst.getInt(col);
                    } else
                        value = rst.getString(col);

                    vRow.addElement(value);
                    col++;

                    // A column with a non-empty setting fills two slots in the row: its own value,
                    // then the joined lookup value.
                    if (dispSet.length() > 0) {
                        String dispValue = rst.getString(col);
                        vRow.addElement(dispValue);
                        col++;
                    }

                }

                // Copied into a fixed-length String[] so each row can be indexed directly by grid
                // position.
                String[] row = new String[vRow.size()];
                for (int j = 0; j < vRow.size(); j++) {
                    row[j] = (String) vRow.get(j);
                }
                vRTN.addElement(row);
            }
            rst.close();

            // For these two table names only, a summary row is appended: a fixed label, three
            // blanks, then the int sums of result columns 5 to 11 (sum indexes 4 to 10). Non-int
            // columns in that range stay 0.
            if ((tableName.equals("d_accept_month") || tableName.equals("d_payment_month"))) {
                Vector vRow = new Vector();
                vRow.addElement("合計");
                vRow.addElement("");
                vRow.addElement("");
                vRow.addElement("");
                vRow.addElement(sum[4] + "");
                vRow.addElement(sum[5] + "");
                vRow.addElement(sum[6] + "");
                vRow.addElement(sum[7] + "");
                vRow.addElement(sum[8] + "");
                vRow.addElement(sum[9] + "");
                vRow.addElement(sum[10] + "");

                String[] row = new String[vRow.size()];
                for (int j = 0; j < vRow.size(); j++) {
                    row[j] = (String) vRow.get(j);
                }
                vRTN.addElement(row);
            }

        } catch (Exception e) {
            // Logs the class name, the method name taken from the current stack frame and the
            // exception; the caller still receives a Vector.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + e);
        } finally {
            // stm is still null if createStatement failed; the empty catch absorbs the exception
            // that close then throws.
            try {
                stm.close();
            } catch (Exception e) {
            }
        }
        return vRTN;
    }

    /**
     * Writes the text fields back to the row whose original key values are in vSave, and returns
     * true only when the update batch ran. vSave must list the original keys in key order. txt
     * holds one field per grid position, including the extra field for each column with a lookup
     * setting. If the key text was changed and a row with the new key already exists, nothing is
     * written and false is returned.
     */
    public static boolean updateRow(Connection conn, String tableName, Vector vData, Vector vSave, Text[] txt) {
        boolean bRTN = false;
        String uSql = "";
        PreparedStatement pst = null;
        Vector keyFields = filterKeyColumns(vData);
        Statement stm = null;
        try {
            stm = conn.createStatement();
            boolean bChange = false;
            uSql = SqlUtil.buildUpdateSql(vData, tableName);

            pst = conn.prepareStatement(uSql);
            Vector vCheck = new Vector();

            // Key entry 4 is the grid position, which is also the index of that key's text field;
            // example: columns A, then B with a lookup setting, then key C, give C position 3.
            for (int i = 0; i < keyFields.size(); i++) {
                String oriKey = (String) vSave.get(i);
                String curKey = txt[Integer.valueOf(((String[]) keyFields.get(i))[4])].getText();
                vCheck.addElement(curKey);
                if (!oriKey.equals(curKey))
                    bChange = true;
            }

            // From here bChange means "the new key is already taken"; when no row has it, the flag
            // turns false and the update goes ahead.
            if (bChange) {
                bChange = rowExistsWithValues(conn, tableName, keyFields, vCheck);
            }
            if (!bChange) {
                // nText walks the text fields while i walks the columns, because a lookup column
                // takes two fields but only one parameter.
                int nText = 0;
                // Parameters 1 to n take the current text of every column in vData order, so the
                // SQL from SqlUtil.buildUpdateSql must have one placeholder per column ahead of
                // the key placeholders.
                for (int i = 0; i < vData.size(); i++) {
                    String value = txt[nText].getText();
                    String std_type = ((String[]) vData.get(i))[3];
                    String dispSet = ((String[]) vData.get(i))[13];

                    int scale = Integer.valueOf(((String[]) vData.get(i))[5]);
                    if (std_type.contains("int")) {
                        // Empty numeric text is stored as 0; non-numeric text throws in valueOf,
                        // and the method then returns false through the catch.
                        value = value.length() == 0 ? "0" : value;
                        pst.setInt(i + 1, Integer.valueOf(value));
                    } else if (std_type.contains("num")) {
                        value = value.length() == 0 ? "0" : value;
                        pst.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                    } else if (std_type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;

                        // With scale 0, the (int) cast drops any fraction left after rounding
                        // before the value is bound as a double.
                        if (scale == 0) {
                            pst.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), scale));
                        } else {
                            pst.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                        }
                    } else {
                        pst.setString(i + 1, value);
                    }

                    // a column with a display value takes an extra text field
                    nText++;
                    if (dispSet.length() > 0)
                        nText++;
                }

                // Key parameters follow at n+1 onward and use the original key values, so the
                // where clause still finds the row while its key is being changed. Example: 3
                // columns and 1 key bind that key at position 4.
                for (int i = 0; i < keyFields.size(); i++) {
                    String std_type = ((String[]) keyFields.get(i))[1];
                    int scale = Integer.valueOf(((String[]) keyFields.get(i))[2]);
                    String value = (String) vSave.get(i);
                    if (std_type.contains("int")) {
                        value = value.length() == 0 ? "0" : value;
                        pst.setInt(vData.size() + i + 1, Integer.valueOf(value));
                    } else if (std_type.contains("num")) {
                        value = value.length() == 0 ? "0" : value;
                        pst.setDouble(vData.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                    } else if (std_type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;

                        if (scale == 0) {
                            pst.setDouble(vData.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(value), scale));
                        } else {
                            pst.setDouble(vData.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                        }
                    } else {
                        pst.setString(vData.size() + i + 1, value);
                    }

                }

                // A one-statement batch; switching auto-commit off and then back on in finally
                // makes JDBC commit the pending transaction when the mode is restored.
                pst.addBatch();
                conn.setAutoCommit(false);
                try {
                    pst.executeBatch();
                } finally {
                    conn.setAutoCommit(true);
                }
                pst.close();
                bRTN = true;

            }
        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + e);
        } finally {
            try {
                stm.close();
            } catch (Exception e) {
            }
        }

        return bRTN;
    }

    /**
     * Asks for the key values of a new row through an ExtendedConditionInputDialog and inserts a
     * row holding only those key columns. Returns the bound key values, or an empty Vector in four
     * cases: vData is empty, DatabaseManager.queryState does not report extras ready, the key
     * already exists, or a database error occurs. The last two cases also show an error box.
     */
    public static Vector insertRow(Shell shell, Connection conn, String tableName, Vector vData) {
        boolean bRTN = false;
        Vector vRTN = new Vector();
        Vector v = new Vector();
        if (vData.size() == 0)
            return vRTN;
        // With an empty setting vector, buildEditRows keeps only key columns, each a 13-entry row
        // with the key name in entry 10 and an empty value slot in entry 9.
        Vector vInsert = buildEditRows(vData, v);
        ExtendedConditionInputDialog extendedConditionInputDialog = new ExtendedConditionInputDialog(shell, tableName,
                vInsert);
        // The dialog runs as a Runnable on its own thread, and the shared query state is read
        // right after start.
        Thread thread = new Thread(extendedConditionInputDialog);
        thread.start();

        // Entered values come back through DatabaseManager.queryState rather than from the dialog
        // object. Entry 9 of each returned row is copied into the same position of vInsert, so the
        // extras must not outnumber vInsert's rows.
        if (DatabaseManager.queryState.isExtrasReady()) {
            Vector vInherit = DatabaseManager.queryState.getExtras();
            for (int i = 0; i < vInherit.size(); i++) {
                String[] item = (String[]) vInsert.get(i);
                item[9] = ((String[]) vInherit.get(i))[9];
                vInsert.set(i, item);
            }

            Statement stm = null;

            try {
                stm = conn.createStatement();
                // Checking the key first turns a duplicate into a reported failure without
                // attempting the insert.
                boolean bExists = rowExists(conn, tableName, vInsert);
                if (!bExists) {
                    // Parameters follow vInsert order, so the SQL from SqlUtil.buildKeyedInsertSql
                    // must list the key columns in that same order.
                    PreparedStatement pst = conn.prepareStatement(SqlUtil.buildKeyedInsertSql(vInsert, tableName));
                    for (int i = 0; i < vInsert.size(); i++) {
                        String value = ((String[]) vInsert.get(i))[9];
                        String std_type = ((String[]) vInsert.get(i))[3];
                        int scale = Integer.valueOf(((String[]) vInsert.get(i))[5]);

                        if (std_type.contains("int")) {
                            value = value.length() == 0 ? "0" : value;
                            pst.setInt(i + 1, Integer.valueOf(value));
                        } else if (std_type.contains("num")) {
                            value = value.length() == 0 ? "0" : value;
                            pst.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                        } else if (std_type.contains("float")) {
                            value = value.length() == 0 ? "0" : value;

                            if (scale == 0) {
                                pst.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), scale));
                            } else {
                                pst.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), scale));
                            }
                        } else {
                            pst.setString(i + 1, value);
                        }
                        // primary key values are returned to the caller
                        if (((String[]) vInsert.get(i))[10].length() > 0) {
                            // Every row here came from buildEditRows with no settings, so entry 10
                            // is never empty, and each bound value (after the empty-to-0 rewrite)
                            // is collected.
                            vRTN.addElement(value);
                        }
                    }

                    pst.addBatch();
                    conn.setAutoCommit(false);
                    try {
                        pst.executeBatch();
                    } finally {
                        conn.setAutoCommit(true);
                    }
                    pst.close();

                    bRTN = true;
                }
            } catch (Exception e) {
                // Discards values collected before the failure, so the caller never receives keys
                // for a row that was not inserted.
                vRTN = new Vector();
                System.err.println(SqlUtil.getClassName() + "."
                        + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
            } finally {
                try {
                    stm.close();
                } catch (Exception e) {
                }
            }

            // Duplicate keys and database errors both end here with the same message.
            if (!bRTN) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("新增失敗" + "\n\n可能唯一鍵值重複!!" + "\n\n或" + "\n\n數值欄位長度或小位數錯誤" + "\n");
                msg.open();
            }
        }

        return vRTN;
    }

    /**
     * Deletes every checked grid row, identified by its key columns, after a login dialog and a
     * yes/no confirmation. On success the batch runs, a log line is written and true is returned
     * with no result box. A failed batch shows a failure box instead. With no rows checked, it
     * shows an error box and returns false.
     */
    public static boolean deleteCheckedRows(Shell shell, Connection conn, String tableName, Vector vData, Table table) {
        boolean bRTN = false;
        boolean UnAuthorized = true;
        Vector vPrimaryKeys = filterKeyColumns(vData);
        Vector vRows = new Vector();
        // Key values are read from each checked item at the key's grid position (entry 4), giving
        // one String[] per row in key order.
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItems()[i].getChecked()) {
                String[] keys = new String[vPrimaryKeys.size()];
                for (int j = 0; j < vPrimaryKeys.size(); j++) {
                    int k = Integer.valueOf(((String[]) vPrimaryKeys.get(j))[4]);
                    String value = table.getItems()[i].getText(k);
                    keys[j] = value;
                }
                vRows.addElement(keys);
            }
        }
        if (vRows.size() > 0) {

            LoginDialog pdDialog;
            pdDialog = new LoginDialog(shell, true);
            Thread thread = new Thread(pdDialog);
            thread.start();

            // Authorization is read from DatabaseManager.config right after the login dialog's
            // thread starts; an empty authorized user ends the method with false and no message.
            UnAuthorized = DatabaseManager.config.getAuthorizedUser().length() == 0;

            if (!UnAuthorized) {
                MessageBox msg = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
                msg.setText("");
                msg.setMessage("是否刪除所勾選的資料?" + "\n\n 共 " + vRows.size() + " 筆" + "\n\n請注意 : 刪除後不能還原");
                if (msg.open() == SWT.YES) {
                    PreparedStatement pst = null;
                    try {
                        String where = "";
                        where += "delete from " + tableName + " where ";
                        // One placeholder per key; example: keys id and no give "delete from t
                        // where id=? and no=? " once the trailing "and " is cut, which leaves a
                        // space.
                        for (int i = 0; i < vPrimaryKeys.size(); i++) {
                            String key = ((String[]) vPrimaryKeys.get(i))[0];
                            where += key + "=? and ";
                        }
                        if (where.endsWith("and ")) {
                            where = where.substring(0, where.length() - 4);
                        }
                        pst = conn.prepareStatement(where);

                        // One batch entry per checked row, each key bound with its own type and
                        // scale, so all rows go to the database in a single executeBatch call.
                        for (int i = 0; i < vRows.size(); i++) {
                            for (int j = 0; j < ((String[]) vRows.get(i)).length; j++) {
                                String std_type = ((String[]) vPrimaryKeys.get(j))[1];
                                int scale = Integer.valueOf(((String[]) vPrimaryKeys.get(j))[2]);
                                if (std_type.contains("int"))
                                    pst.setInt(j + 1, Integer.valueOf(((String[]) vRows.get(i))[j]));
                                else if (std_type.contains("num")) {
                                    pst.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) vRows.get(i))[j]),
                                            scale));
                                } else if (std_type.contains("float")) {
                                    if (scale == 0) {
                                        pst.setDouble(j + 1, (int) DbUtil.roundTo(
                                                Double.valueOf(((String[]) vRows.get(i))[j]), scale));
                                    } else {
                                        pst.setDouble(j + 1, DbUtil.roundTo(
                                                Double.valueOf(((String[]) vRows.get(i))[j]), scale));
                                    }
                                } else
                                    pst.setString(j + 1, ((String[]) vRows.get(i))[j]);
                            }
                            pst.addBatch();
                        }
                        conn.setAutoCommit(false);
                        try {
                            pst.executeBatch();
                        } finally {
                            conn.setAutoCommit(true);
                        }
                        pst.close();
                        bRTN = true;
                    } catch (Exception e) {
                        System.err.println(SqlUtil.getClassName() + "."
                                + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
                    } finally {
                        try {
                            pst.close();
                        } catch (Exception e) {
                        }
                    }
                    // The log line is a fixed prefix followed by every key value and "|"; example:
                    // rows with keys (1,A) and (2,B) give prefix|1|A|2|B|.
                    if (bRTN) {
                        String content = "刪除|";
                        for (int i = 0; i < vRows.size(); i++) {
                            for (int j = 0; j < ((String[]) vRows.get(i)).length; j++) {
                                content += ((String[]) vRows.get(i))[j] + "|";
                            }
                        }
                        SqlUtil.writeLog(content);
                        return bRTN;
                    }
                    // Reached only after a failed batch, because success returns above, so this
                    // box always shows the failure result.
                    MessageBox msgRe = new MessageBox(shell, bRTN ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                    msgRe.setText("");
                    msgRe.setMessage("刪除結果 : " + (bRTN ? "成功" : "失敗"));
                    msgRe.open();
                }
            }
        } else {
            MessageBox msgRe = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msgRe.setText("");
            msgRe.setMessage("沒有勾選資料!!");
            msgRe.open();
        }
        return bRTN;
    }

    /**
     * Returns true when tableName already holds a row whose key columns (rows with a key name in
     * entry 10) equal the values in entry 9. Numeric keys compare through cast(? as numeric), so
     * every parameter can be bound as a string, with empty numeric values sent as 0. Any exception
     * yields false.
     */
    private static boolean rowExists(Connection conn, String tableName, Vector vData) {
        boolean bRTN = false;
        PreparedStatement stm = null;
        try {
            String where = " where ";
            Vector vParams = new Vector();
            String value = "";
            String std_type = "";
            String fieldName = "";
            String primary = "";
            for (int i = 0; i < vData.size(); i++) {
                fieldName = ((String[]) vData.get(i))[1];
                std_type = ((String[]) vData.get(i))[3];
                value = ((String[]) vData.get(i))[9];
                primary = ((String[]) vData.get(i))[10];
                if (primary.length() > 0) {
                    if (std_type.contains("int") || std_type.contains("num") || std_type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;
                        where += tableName + "." + fieldName + "=cast(? as numeric) and ";
                        vParams.addElement(value);
                    } else {
                        where += tableName + "." + fieldName + "=? and ";
                        vParams.addElement(value);
                    }
                }
            }
            if (where.endsWith("and ")) {
                where = where.substring(0, where.length() - 4);
            }
            stm = conn.prepareStatement("SELECT * FROM " + tableName + " " + where);
            for (int i = 0; i < vParams.size(); i++) {
                stm.setString(i + 1, (String) vParams.get(i));
            }
            ResultSet rst = stm.executeQuery();
            // Only existence matters, so the first fetched row decides the result.
            bRTN = rst.next();
            rst.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + e);
        } finally {
            try {
                stm.close();
            } catch (Exception e) {
            }
        }
        return bRTN;
    }

    // For unique key value only
    private static boolean rowExistsWithValues(Connection conn, String tableName, Vector vFieldsSetting,
            Vector vValues) {
        // Same lookup as rowExists, but names come from key entry 0, types from entry 1 and values
        // from the parallel vValues list; both lists must be in the same order, with at least as
        // many values as key entries.
        boolean bRTN = false;
        PreparedStatement stm = null;
        try {
            String where = " where ";
            Vector vParams = new Vector();
            String value = "";
            String std_type = "";
            String fieldName = "";
            for (int i = 0; i < vFieldsSetting.size(); i++) {
                fieldName = ((String[]) vFieldsSetting.get(i))[0];
                std_type = ((String[]) vFieldsSetting.get(i))[1];
                value = (String) vValues.get(i);

                if (std_type.contains("int") || std_type.contains("num") || std_type.contains("float")) {
                    value = value.length() == 0 ? "0" : value;
                    where += tableName + "." + fieldName + "=cast(? as numeric) and ";
                    vParams.addElement(value);
                } else {
                    where += tableName + "." + fieldName + "=? and ";
                    vParams.addElement(value);
                }
            }
            if (where.endsWith("and ")) {
                where = where.substring(0, where.length() - 4);
            }
            stm = conn.prepareStatement("SELECT * FROM " + tableName + " " + where);
            for (int i = 0; i < vParams.size(); i++) {
                stm.setString(i + 1, (String) vParams.get(i));
            }
            ResultSet rst = stm.executeQuery();
            bRTN = rst.next();
            rst.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + e);
        } finally {
            try {
                stm.close();
            } catch (Exception e) {
            }
        }
        return bRTN;
    }

    /**
     * Builds 13-entry edit rows for the input dialog. Entries 0 to 6 copy the definition; 7 is the
     * required flag, 8 a default value and 9 an empty slot for the entered value. Entry 10 is
     * definition entry 7 (the key name in readColumnDefinitions rows), 11 is definition entry 11,
     * and 12 is the column's index in vData.
     */
    private static Vector buildEditRows(Vector vData, Vector vSetting) {
        Vector vRTN = new Vector();
        // Without settings, only columns with a key name are kept, each marked required "y" with
        // no default.
        if (vSetting.size() == 0) {
            for (int i = 0; i < vData.size(); i++) {
                String[] row;
                if (((String[]) vData.get(i))[7].length() > 0) {

                    String required = "y";
                    String value = "";

                    row = new String[13];
                    row[0] = ((String[]) vData.get(i))[0];
                    row[1] = ((String[]) vData.get(i))[1];
                    row[2] = ((String[]) vData.get(i))[2];
                    row[3] = ((String[]) vData.get(i))[3];
                    row[4] = ((String[]) vData.get(i))[4];
                    row[5] = ((String[]) vData.get(i))[5];
                    row[6] = ((String[]) vData.get(i))[6];
                    row[7] = required;
                    row[8] = value;
                    row[9] = "";
                    row[10] = ((String[]) vData.get(i))[7];
                    row[11] = ((String[]) vData.get(i))[11];
                    row[12] = String.valueOf(i);

                    vRTN.addElement(row);
                }
            }

            return vRTN;
        }
        // With settings, each column keeps at most one row, built from the first setting whose
        // entry 0 is the column's index. Required is "y" for "true", "x" for "xtrue" and "n"
        // otherwise, and the setting's entry 2 becomes the default. Output follows vData order
        // whatever the setting order, and columns without a setting are dropped. Example: settings
        // {"2","true","5"} and {"0","false",""} give column 0 (required "n"), then column 2
        // (required "y", default "5").
        for (int i = 0; i < vData.size(); i++) {
            for (int j = 0; j < vSetting.size(); j++) {
                int idx = Integer.valueOf(((String[]) vSetting.get(j))[0]);
                if (idx != i)
                    continue;
                String[] row;

                String required = ((String[]) vSetting.get(j))[1].equals("true") ? "y"
                        : ((String[]) vSetting.get(j))[1].equals("xtrue") ? "x" : "n";
                String value = ((String[]) vSetting.get(j))[2];

                row = new String[13];
                row[0] = ((String[]) vData.get(i))[0];
                row[1] = ((String[]) vData.get(i))[1];
                row[2] = ((String[]) vData.get(i))[2];
                row[3] = ((String[]) vData.get(i))[3];
                row[4] = ((String[]) vData.get(i))[4];
                row[5] = ((String[]) vData.get(i))[5];
                row[6] = ((String[]) vData.get(i))[6];
                row[7] = required;
                row[8] = value;
                row[9] = "";
                row[10] = ((String[]) vData.get(i))[7];
                row[11] = ((String[]) vData.get(i))[11];
                row[12] = String.valueOf(i);

                vRTN.addElement(row);
                break;
            }
        }
        return vRTN;
    }

    /**
     * Builds filter rows only for columns whose entry 8 is "y" in any case, the "(r)" flag in
     * readColumnDefinitions rows. A setting whose entry 0 equals the column name marks the column
     * required and supplies min and max; with several matches the last one wins. A null vSetting
     * leaves all three empty. Entries 10 to 12 are the copies that buildWhereClause reads.
     */
    public static Vector mergeRowSettings(Vector vData, Vector vSetting) {
        Vector vRTN = new Vector();
        for (int i = 0; i < vData.size(); i++) {
            if (((String[]) vData.get(i))[8].toLowerCase().equals("y")) {
                String required = "";
                String min = "";
                String max = "";
                if (vSetting != null) {
                    for (int j = 0; j < vSetting.size(); j++) {
                        String field_name = ((String[]) vSetting.get(j))[0];

                        if (field_name.equals(((String[]) vData.get(i))[1])) {
                            required = "y";
                            min = ((String[]) vSetting.get(j))[1];
                            max = ((String[]) vSetting.get(j))[2];
                        }
                    }
                }
                String[] row = new String[13];
                row[0] = ((String[]) vData.get(i))[0];
                row[1] = ((String[]) vData.get(i))[1];
                row[2] = ((String[]) vData.get(i))[2];
                row[3] = ((String[]) vData.get(i))[3];
                row[4] = ((String[]) vData.get(i))[4];
                row[5] = ((String[]) vData.get(i))[5];
                row[6] = ((String[]) vData.get(i))[6];
                // 7-9 and 10-12 start with the same values
                row[7] = required;
                row[8] = min;
                row[9] = max;
                row[10] = required;
                row[11] = min;
                row[12] = max;
                vRTN.addElement(row);
            }
        }
        return vRTN;
    }

    /**
     * Builds a raw SQL condition from filter rows whose entry 10 is "y": both bounds give a range,
     * and a single bound gives an equality on that bound. Values are quoted as strings. The
     * trailing "and " is cut, leaving a space; example: min 10 and max 20 on price give
     * "(t.price>='10' and t.price<='20') ". Returns "" when no row contributes, which loadRows
     * treats as no filter.
     */
    public static String buildWhereClause(String tableName, Vector vFiltering) {
        String filter = "";
        for (int i = 0; i < vFiltering.size(); i++) {
            String[] row = (String[]) vFiltering.get(i);
            String field_name = row[1];
            String required = row[10];
            // Doubling single quotes keeps a quote inside a bound from closing the literal early.
            String min = row[11].replace("'", "''");
            String max = row[12].replace("'", "''");
            if (required.toLowerCase().equals("y")) {
                if (min.length() > 0 && max.length() > 0) {
                    filter += "(" + tableName + '.' + field_name + ">='" + min + "' and " + tableName + '.'
                            + field_name + "<='" + max + "')" + " and ";
                } else if (min.length() > 0 && max.length() == 0) {
                    filter += "(" + tableName + '.' + field_name + "='" + min + "') and ";
                } else if (min.length() == 0 && max.length() > 0) {
                    filter += "(" + tableName + '.' + field_name + "='" + max + "') and ";
                }
            }
        }
        if (filter.length() >= 4)
            filter = filter.substring(0, filter.length() - 4);
        else
            filter = "";

        return filter;
    }

    /**
     * Turns chosen column indexes into 10-entry condition rows for queryByFilter: definition
     * entries 0 to 6, then required "N", comparator "=" and an empty value. Indexes at or beyond
     * vFieldsSet.size() are skipped. A null selects, which columnIndexesFor returns for most
     * tables, gives an empty result.
     */
    public static Vector selectColumns(Vector vFieldsSet, int[] selects) {
        Vector vRTN = new Vector();
        if (selects == null)
            return vRTN;
        for (int i = 0; i < selects.length; i++) {
            int index = selects[i];
            if (index < vFieldsSet.size()) {
                String[] row = new String[10];
                row[0] = ((String[]) vFieldsSet.get(index))[0];
                row[1] = ((String[]) vFieldsSet.get(index))[1];
                row[2] = ((String[]) vFieldsSet.get(index))[2];
                row[3] = ((String[]) vFieldsSet.get(index))[3];
                row[4] = ((String[]) vFieldsSet.get(index))[4];
                row[5] = ((String[]) vFieldsSet.get(index))[5];
                row[6] = ((String[]) vFieldsSet.get(index))[6];
                // Lowercased, "N" is not "y", so these rows add nothing to queryByFilter's where
                // clause until their required entry is set to "y".
                row[7] = "N";
                row[8] = "=";
                row[9] = "";
                vRTN.addElement(row);
            }
        }
        return vRTN;
    }

    /**
     * Finds the first row matching the conditions and returns its key values as display strings,
     * with rows ordered by the keys. Only conditions with required "y" and a non-empty value
     * contribute, and an unrecognised comparator adds nothing. If no condition contributes, no
     * query runs and the result is empty; a query with no match is also empty.
     */
    public static Vector queryByFilter(Connection conn, String tableName, Vector vData, Vector vConditions) {
        Vector vRTN = new Vector();

        String wh = "";
        String sql = "";
        Vector vParams = new Vector();

        for (int i = 0; i < vConditions.size(); i++) {
            String[] row = (String[]) vConditions.get(i);
            String field_name = row[1];
            String std_type = row[3];
            String required = row[7];
            String cpr = row[8];
            String value = row[9];

            if (required.toLowerCase().equals("y")) {
                if (value.length() > 0) {
                    // Numeric columns compare against cast(? as numeric) so every parameter can be
                    // bound with setString; the "%" case instead casts the column to varchar so a
                    // substring match is possible.
                    if (std_type.contains("int") || std_type.contains("num") || std_type.contains("float")) {
                        if (cpr.equals("=")) {
                            wh += "(" + tableName + '.' + field_name + "=cast(? as numeric)) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("%")) {
                            wh += "(cast(" + tableName + '.' + field_name + " as varchar) like ? ) and ";
                            // Example: value 12 is bound as "%12%", matching any value whose text
                            // contains 12.
                            vParams.addElement("%" + value + "%");
                        } else if (cpr.equals("<")) {
                            wh += "(" + tableName + '.' + field_name + "<cast(? as numeric)) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≦")) {
                            wh += "(" + tableName + '.' + field_name + "<=cast(? as numeric)) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals(">")) {
                            wh += "(" + tableName + '.' + field_name + ">cast(? as numeric)) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≧")) {
                            wh += "(" + tableName + '.' + field_name + ">=cast(? as numeric)) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≠")) {
                            wh += "(" + tableName + '.' + field_name + "<>cast(? as numeric)) and ";
                            vParams.addElement(value);
                        }
                    } else {
                        if (cpr.equals("=")) {
                            wh += "(" + tableName + '.' + field_name + "=?) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("%")) {
                            wh += "(" + tableName + '.' + field_name + " like ? ) and ";
                            vParams.addElement("%" + value + "%");
                        } else if (cpr.equals("<")) {
                            wh += "(" + tableName + '.' + field_name + "<?) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≦")) {
                            wh += "(" + tableName + '.' + field_name + "<=?) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals(">")) {
                            wh += "(" + tableName + '.' + field_name + ">?) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≧")) {
                            wh += "(" + tableName + '.' + field_name + ">=?) and ";
                            vParams.addElement(value);
                        } else if (cpr.equals("≠")) {
                            wh += "(" + tableName + '.' + field_name + "<>?) and ";
                            vParams.addElement(value);
                        }
                    }
                }
            }
        }
        // A non-empty wh always ends in "and ", so the else branch only covers the empty case.
        if (wh.length() >= 4)
            wh = wh.substring(0, wh.length() - 4);
        else
            wh = "";
        // Returning here avoids running a query with an empty where clause.
        if (wh.length() == 0) {
            return vRTN;
        }

        PreparedStatement stm = null;
        try {
            Vector keyFields = filterKeyColumns(vData);
            String asc = "";
            for (int i = 0; i < keyFields.size(); i++) {
                String key = ((String[]) keyFields.get(i))[0];
                asc += key + ",";
            }
            asc = " order by " + asc;
            if (asc.endsWith(",")) {
                asc = asc.substring(0, asc.length() - 1);
            }
            sql = "select * from " + tableName + " where " + wh + asc;
            stm = conn.prepareStatement(sql);
            for (int i = 0; i < vParams.size(); i++) {
                stm.setString(i + 1, (String) vParams.get(i));
            }
            ResultSet rst = stm.executeQuery();
            if (rst.next()) {
                // Key entry 3 is the column's index in vData, so reading colIndex + 1 relies on
                // select * returning columns in vData's order, as the select * in
                // readColumnDefinitions does. Values are formatted as in loadRows.
                for (int i = 0; i < keyFields.size(); i++) {
                    String std_type = ((String[]) keyFields.get(i))[1];
                    int scale = Integer.valueOf(((String[]) keyFields.get(i))[2]);
                    int colIndex = Integer.valueOf(((String[]) keyFields.get(i))[3]);
                    String value = "";
                    if (std_type.contains("float"))
                        value = DbUtil.formatAmount(rst.getDouble(colIndex + 1), scale);
                    else if (std_type.contains("num"))
                        value = DbUtil.formatAmount(rst.getDouble(colIndex + 1), scale);
                    else if (std_type.contains("int"))
                        value = rst.getInt(colIndex + 1) + "";
                    else
                        value = rst.getString(colIndex + 1);
                    vRTN.addElement(value);
                }
            }
            rst.close();

        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + e);
        } finally {
            try {
                stm.close();
            } catch (Exception e) {
            }
        }
        return vRTN;
    }

    /**
     * Returns one value per key column from grid row rowIndex, read at each key's grid position.
     * An out-of-range rowIndex gives "" for every key, so the result size always equals the key
     * count.
     */
    public static Vector readRowTexts(Vector vData, Table table, int rowIndex) {
        Vector vRTN = new Vector();
        Vector keyFields = filterKeyColumns(vData);
        for (int j = 0; j < keyFields.size(); j++) {

            String value = "";
            if (rowIndex >= 0 && rowIndex < table.getItemCount()) {
                int k = Integer.valueOf(((String[]) keyFields.get(j))[4]);
                value = table.getItems()[rowIndex].getText(k);
            }
            vRTN.addElement(value);
        }
        return vRTN;
    }

    /**
     * True only when vSave holds exactly one value per key and each equals the text at that key's
     * grid position in the given row; rowIndex must be in range whenever the sizes match.
     */
    public static boolean rowMatchesTable(Vector vData, Vector vSave, Table table, int rowIndex) {
        boolean bRTN = true;
        Vector keyFields = filterKeyColumns(vData);
        if (vSave == null)
            return false;
        if (vSave.size() != keyFields.size())
            return false;

        for (int i = 0; i < keyFields.size(); i++) {
            int k = Integer.valueOf(((String[]) keyFields.get(i))[4]);
            String value = table.getItems()[rowIndex].getText(k);
            if (!value.equals(vSave.get(i)))
                return false;
        }
        return bRTN;
    }

    /**
     * Lists key columns (definition entry 7 non-empty) as {name, type, scale, index in vData, grid
     * position}. The grid position counts one slot per column, plus one more after each column
     * with a lookup setting in entry 13, which matches the row layout of loadRows and the text
     * fields updateRow reads. Example: A, B with a setting, then key C give positions A 0, B 1,
     * B's lookup 2, C 3, so C yields {"C", type, scale, "2", "3"}.
     */
    private static Vector filterKeyColumns(Vector vData) {
        Vector vRTN = new Vector();
        int nKeyIdx = 0;
        for (int i = 0; i < vData.size(); i++) {
            if (((String[]) vData.get(i))[7].length() > 0)
                vRTN.addElement(new String[] { ((String[]) vData.get(i))[1], ((String[]) vData.get(i))[3],
                        ((String[]) vData.get(i))[5], String.valueOf(i), String.valueOf(nKeyIdx) });
            // Incremented for every column, key or not, so positions stay aligned with the full
            // grid.
            nKeyIdx++;
            if (((String[]) vData.get(i))[13].length() > 0)
                nKeyIdx++;
        }
        return vRTN;
    }

    /**
     * Looks up one display value. fieldSetting names a lookup table, its key column and its
     * display field, separated by commas or @. Returns "" for an empty or shorter setting, or when
     * an exception occurs before a value is read, and null when no row has that key. Example:
     * "cust,id,name" with key "7" runs select name from cust where id=? with "7" bound.
     */
    public static String lookupValue(Connection conn, String fieldSetting, String key) {
        String value = "";

        if (fieldSetting.length() == 0)
            return "";

        PreparedStatement stm = null;
        try {
            String[] tmp = fieldSetting.replace(",", "@").split("@");
            if (tmp.length >= 3) {
                String dbTable = tmp[0];
                String dbKey = tmp[1];
                String dbField = tmp[2];
                String where = " where " + dbKey + "=?";

                stm = conn.prepareStatement("select " + dbField + " from " + dbTable + where);
                stm.setString(1, key);
                ResultSet rst = stm.executeQuery();
                if (rst.next()) {
                    value = rst.getString(1);
                } else {
                    // null here tells "no such key" apart from the "" returned for a missing
                    // setting.
                    value = null;
                }
                rst.close();
            }

        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + e);
        } finally {
            try {
                stm.close();
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Lists the grid positions of lookup values as a comma-prefixed string. Example: A, then B and
     * C with settings, give A 0, B 1, B's lookup 2, C 3, C's lookup 4, so the result is ",2,4";
     * with no settings it is "".
     */
    public static String joinIndexList(Vector vData) {
        String dispCols = "";
        int nCount = 0;
        for (int i = 0; i < vData.size(); i++) {
            nCount++;
            if (((String[]) vData.get(i))[13].length() > 0) {
                dispCols += "," + nCount;
                nCount++;
            }
        }
        return dispCols;
    }

    /**
     * Decides whether row nRow may be edited. Grid column 4 is locked only for one fixed taboo
     * value; any other value returns true at once. A locked cell that is blank, or numeric and
     * zero, allows editing. Otherwise the user is asked to confirm, and editing is allowed only
     * after a yes, the login dialog and a non-empty authorized user on DatabaseManager.config.
     */
    public static boolean checkRowEditable(Shell shell, String taboo, Vector vData, Table table, int nRow) {
        boolean bRTN = true;
        Vector vLockedColume = new Vector();
        if (taboo.equals("xxxx"))
            vLockedColume.addElement(new int[] { 4 });

        if (vLockedColume.size() == 0)
            return true;

        bRTN = true;
        String title = "";
        String value = "";
        for (int col = 0; col < ((int[]) vLockedColume.get(0)).length; col++) {
            int nCol = ((int[]) vLockedColume.get(0))[col];
            // A blank locked cell is skipped and leaves bRTN true.
            String dbvalue = table.getItems()[nRow].getText(nCol);
            if (dbvalue.trim().length() > 0) {
                title = table.getColumn(nCol).getText();
                value = table.getItems()[nRow].getText(nCol);

                // vData is indexed with the grid column number here, so grid column 4 and
                // definition 4 must describe the same column.
                String std_type = ((String[]) vData.get(nCol))[3];
                if (std_type.contains("int")) {
                    // Only zero counts as empty; example: a num cell holding 0.00 allows editing,
                    // one holding 5 does not.
                    bRTN = Integer.valueOf(value) == 0;
                } else if (std_type.contains("num")) {
                    bRTN = Double.valueOf(value) == 0;
                } else if (std_type.contains("float")) {
                    bRTN = Double.valueOf(value) == 0;
                } else {
                    // Any non-blank text in a non-numeric locked column counts as existing data.
                    bRTN = false;
                }

                if (!bRTN)
                    break;
            }
        }

        if (!bRTN) {
            MessageBox msg = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            msg.setText("");
            msg.setMessage("限制編輯欄位\n\n欄位名稱 : " + title + "\n\n已有資料 : " + value + "\n\n是否確認要修改?");
            // A yes alone is not enough; the login dialog must leave an authorized user behind.
            if (msg.open() == SWT.YES) {
                LoginDialog loginDialog = new LoginDialog(shell, true);
                Thread thread = new Thread(loginDialog);
                thread.start();
                bRTN = DatabaseManager.config.getAuthorizedUser().length() > 0;
            }
        }
        return bRTN;
    }

    /**
     * Builds one 17-entry definition row per result column of tableName. Keys come from JDBC
     * primary-key metadata; name, type name, precision and scale come from a one-row select's
     * metadata; status[i] gives the markup for column i, so status needs an entry for every
     * column. Layout: 0 tab group, 1 name, 2 nickname, 3 type, 4 precision, 5 scale, 6 align, 7
     * key name or "", 8 "(r)", 9 "(x)", 10 "(m)", 11 "|", 12 "^", 13 "*" lookup setting, 14 "$",
     * 15 "(p)", 16 "!". On an exception it logs and returns the rows built so far.
     */
    public static Vector readColumnDefinitions(Connection conn, String tableName, String[] status) {
        Vector vData = new Vector();
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            ResultSet rstK = metaData.getPrimaryKeys(null, null, tableName);
            // Each key is wrapped as @name@ so the contains test below only matches whole names;
            // example: keys id and no give "@@id@@no@", which contains "@no@" but not "@n@".
            String primary = "@";
            while (rstK.next()) {
                String columnName = rstK.getString("COLUMN_NAME");
                primary += "@" + columnName + "@";
            }
            rstK.close();

            Statement stm = conn.createStatement();
            // Only the result metadata is used; no row values are read.
            String sql = "SELECT * FROM " + tableName + " " + "limit 1";

            ResultSet rst = stm.executeQuery(sql);
            ResultSetMetaData resultSetMetaData = rst.getMetaData();
            int columnCount = resultSetMetaData.getColumnCount();
            rst.close();
            for (int i = 0; i < columnCount; i++) {
                String fieldName = resultSetMetaData.getColumnName(i + 1);
                String nickName = "";
                String tabGroup = "";
                String fieldJoin = "";
                String fieldJoinKey = "";
                String dispSet = "";
                String dispJump = "";
                String dispZero = "";
                String[] tmp;
                // Each marker is replaced by @ and the text split on @, so entry 1 is the text
                // after the first marker, up to the next marker or @. Example: status
                // "Name%*cust,id,name,Customer*" gives nickname "Name" (the text before %) and
                // lookup setting "cust,id,name,Customer".
                if (status[i].contains("|")) {
                    tmp = status[i].replace("|", "@").split("@");
                    if (tmp.length >= 2)
                        fieldJoin = tmp[1];
                }
                if (status[i].contains("^")) {
                    tmp = status[i].replace("^", "@").split("@");
                    if (tmp.length >= 2)
                        fieldJoinKey = tmp[1];
                }
                if (status[i].contains("#")) {
                    tmp = status[i].replace("#", "@").split("@");
                    if (tmp.length >= 2)
                        tabGroup = tmp[1];
                }
                if (status[i].contains("%")) {
                    tmp = status[i].replace("%", "@").split("@");
                    if (tmp.length > 0)
                        nickName = tmp[0];
                }
                if (status[i].contains("*")) {
                    tmp = status[i].replace("*", "@").split("@");
                    if (tmp.length >= 2)
                        dispSet = tmp[1];
                }
                if (status[i].contains("$")) {
                    tmp = status[i].replace("$", "@").split("@");
                    if (tmp.length >= 2)
                        dispJump = tmp[1];
                }
                if (status[i].contains("!")) {
                    tmp = status[i].replace("!", "@").split("@");
                    if (tmp.length >= 2)
                        dispZero = tmp[1];
                }

                String type = resultSetMetaData.getColumnTypeName(i + 1);
                int precision = resultSetMetaData.getPrecision(i + 1);

                int scale = resultSetMetaData.getScale(i + 1);
                // Any type name containing "char" becomes "varchar"; other names keep the driver's
                // spelling, which the int, num and float substring tests elsewhere depend on.
                String std_type = !(type.indexOf("char") < 0) ? "varchar" : type;

                // The first matching flag in this order wins.
                String align = "";
                if (status[i].contains("(u)"))
                    align = "u";
                else if (status[i].contains("(l)"))
                    align = "l";
                else if (status[i].contains("(i)"))
                    align = "i";
                else if (status[i].contains("(d)"))
                    align = "d";
                else if (status[i].contains("(I)"))
                    align = "I";
                else if (status[i].contains("(D)"))
                    align = "D";
                else if (status[i].contains("(s)"))
                    align = "s";
                else if (status[i].contains("(t)"))
                    align = "t";
                else if (status[i].contains("(T)"))
                    align = "T";
                else if (status[i].contains("(c)"))
                    align = "c";
                String dispend = "";
                String star = "";
                String primary2 = "";
                String empty = "";
                if (status[i].contains("(r)"))
                    star = "y";
                if (status[i].contains("(x)"))
                    dispend = "x";
                if (status[i].contains("(m)"))
                    primary2 = "y";
                if (status[i].contains("(p)"))
                    empty = "y";

                // Float columns ignore the metadata scale: "(d1)" to "(d7)" choose it, with 0 as
                // the default. The align letter is then switched between its whole-number forms
                // (i, I) and decimal forms (d, D) to agree with that scale. Example: a float with
                // "(d)" and no scale flag ends with scale 0 and align "i".
                if (std_type.contains("float")) {
                    scale = 0;
                    if (status[i].contains("(d1)"))
                        scale = 1;
                    else if (status[i].contains("(d2)"))
                        scale = 2;
                    else if (status[i].contains("(d3)"))
                        scale = 3;
                    else if (status[i].contains("(d4)"))
                        scale = 4;
                    else if (status[i].contains("(d5)"))
                        scale = 5;
                    else if (status[i].contains("(d6)"))
                        scale = 6;
                    else if (status[i].contains("(d7)"))
                        scale = 7;
                    if (scale == 0) {
                        if (align.equals("d"))
                            align = "i";
                        else if (align.equals("D"))
                            align = "I";
                    }

                    if (scale > 0) {
                        if (align.equals("i"))
                            align = "d";
                        else if (align.equals("I"))
                            align = "D";
                    }

                }

                String[] row = new String[17];

                row[0] = tabGroup;
                row[1] = fieldName;
                row[2] = nickName;
                row[3] = std_type;
                row[4] = precision + "";
                row[5] = scale == 0 ? "0" : scale + "";
                row[6] = align;
                row[7] = primary.contains("@" + fieldName + "@") ? fieldName : "";
                row[8] = star;
                row[9] = dispend;
                row[10] = primary2;

                row[11] = fieldJoin;
                row[12] = fieldJoinKey;
                row[13] = dispSet;
                row[14] = dispJump;
                row[15] = empty;
                row[16] = dispZero;

                vData.addElement(row);
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + tableName + " " + e);
        }
        return vData;
    }

    /**
     * Checks value according to the field name and shows an error box naming the problem when the
     * check fails. Empty text returns false when emptyValid is true and true otherwise, with no
     * box shown. Field names without a rule return true.
     */
    public static boolean validateFieldValue(Shell shell, String fieldName, String value, boolean d8uint,
            boolean emptyValid) {
        if (value.length() == 0)
            return emptyValid ? false : true;

        boolean bCorrect = true;

        if (fieldName.equals("uid")) {
            if (!DbUtil.isValidUniformNumber(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("統一編號 " + value + " 檢核碼錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("tran_time") || fieldName.equals("void_time")) {
            if (!DbUtil.isValidDateTime(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("日期時間 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("月份 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("account_month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("帳款月份 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("date")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("date_tw")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("time_short")) {
            // ":00" is appended so the short form passes through the same time validator as full
            // times.
            if (!DbUtil.isValidTime(value + ":00")) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("時間 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("time")) {
            if (!DbUtil.isValidTime(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("日期 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("station_id")) {
            if (!DbUtil.isKnownStation(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("公司代碼 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("invoice")) {
            if (!DbUtil.isValidIdNumber(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("發票號碼 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        } else if (fieldName.equals("dot")) {
            if (!DbUtil.isValidWeekCode(value)) {
                MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                msg.setText("提示訊息");
                msg.setMessage("生產週期 " + value + " 檢查錯誤!!" + "\n");
                msg.open();
                bCorrect = false;
            }
        }

        return bCorrect;
    }

    /**
     * Returns fixed column indexes for table names starting with one prefix, as a 7-entry array
     * whose entry 0 keeps Java's default of 0. Other tables get null, which selectColumns turns
     * into an empty Vector.
     */
    public static int[] columnIndexesFor(String tableName) {
        if (tableName.startsWith("d_prd_2")) {
            int[] selectIndex = new int[7];
            selectIndex[1] = 1;
            selectIndex[2] = 7;
            selectIndex[3] = 36;
            selectIndex[4] = 39;
            selectIndex[5] = 42;
            selectIndex[6] = 45;

            return selectIndex;
        }

        return null;
    }

    /**
     * Parses entry 5 of definition row i; a non-numeric entry throws NumberFormatException.
     */
    public static int getColumnScale(Vector vSet, int i) {
        return Integer.valueOf(((String[]) vSet.get(i))[5]);
    }

    /**
     * Recomputes derived amounts in the text grid p, where p[n][2] holds the value of definition
     * n. Only one fixed taboo value has a rule: {"6","4","-","5"} sets field 6 to field 4 minus
     * field 5. Each operand is rounded to its own column's scale, and the result is formatted with
     * column 6's scale; example: 100 and 30 give 70. Other taboo values change nothing, and a null
     * p returns at once.
     */
    public static void recalculateTotals(String taboo, Vector vSet, Text[][] p) {
        if (p == null)
            return;

        // Read before the rule list is built, so p needs at least eight rows even when no rule
        // applies.
        String taxStatus = p[7][2].getText();
        double taxRate = DatabaseManager.config.getTaxRate();

        Vector vCalculateType = new Vector();
        if(taboo.equals("xxxxxxx"))
         	vCalculateType.addElement(new String[] {"6","4","-","5"});

        for (int i = 0; i < vCalculateType.size(); i++) {
			// A rule whose fourth entry is "tax_fg" sets the target to the source times the
			// configured tax rate, rounded to a whole number. This happens only when the tax
			// status field holds one specific text; otherwise the target is set to 0.
			if(((String[])vCalculateType.get(i))[3].equals("tax_fg")){        		
        		int i2 = Integer.valueOf(((String[])vCalculateType.get(i))[0]);
        		int i3 = Integer.valueOf(((String[])vCalculateType.get(i))[1]);
        		double value = 0;
        		double value2 = 0;
        		String rect2 = "";
        		int scale = getColumnScale(vSet,i2);
        		int scale2 = getColumnScale(vSet,i3);
        		
        		rect2 = p[i3][2].getText();
        		if (rect2.length() > 0) {
        			value2 = DbUtil.roundTo(Double.valueOf(rect2), scale2);
        		}        		

    			if(taxStatus.equals("未稅"))
    				value = Math.round(DbUtil.multiplyPrecise(value2, taxRate, scale));
        		
        		p[i2][2].setText(DbUtil.formatAmount(value, scale));
        	}else{
	        	int i2 = Integer.valueOf(((String[])vCalculateType.get(i))[0]);
	        	int i3 = Integer.valueOf(((String[])vCalculateType.get(i))[1]);
	        	String type = ((String[])vCalculateType.get(i))[2];
	
	        	double value = 0;
	        	double value2 = 0;
	        	String rect2 = "";
	        	int scale = getColumnScale(vSet,i2);
	        	int scale2 = getColumnScale(vSet,i3);
	
	        	// An empty source field counts as 0.
	        	rect2 = p[i3][2].getText();
	        	if (rect2.length() > 0) {
	        		value2 = DbUtil.roundTo(Double.valueOf(rect2), scale2);
	        	}
	
	        	int[] p2;
	        	// The operand entry may list several indexes joined by "|", such as "5|8", and
	        	// their rounded values are summed before the operator applies. Example: field 4 at
	        	// 100 with fields 5 and 8 at 20 and 10 under "-" gives 70.
	        	if (((String[])vCalculateType.get(i))[3].contains("|")) {
	        		String[] tmp = ((String[])vCalculateType.get(i))[3].replace("|","@").split("@");
	        		p2 = new int[tmp.length];
	        		for (int k = 0; k < tmp.length; k++) {
	        			p2[k] = Integer.valueOf(tmp[k]);
	        		}
	        	}else{
	        		p2 = new int[] { Integer.valueOf(((String[])vCalculateType.get(i))[3]) };
	        	}
	        	double value3 = 0;
	
	        	// Blank operand fields are skipped, so they count as 0.
	        	for (int k = 0; k < p2.length; k++) {
	        		rect2 = p[p2[k]][2].getText();
	        		scale2 = getColumnScale(vSet,p2[k]);
	        		if (rect2.length() > 0)
	        			value3 += DbUtil.roundTo(Double.valueOf(rect2), scale2);
	        	}
	        	// An unrecognised operator leaves value at 0, and that 0 is still written to the
	        	// target field.
	        	if (type.equals("+"))
	        		value = DbUtil.addPrecise(value2, value3, scale);
	        	else if (type.equals("-"))
	        		value = DbUtil.subtractPrecise(value2, value3, scale);
	        	else if (type.equals("*"))
	        		value = DbUtil.multiplyPrecise(value2, value3, scale);
	        	else if (type.equals("/"))
	        		value = DbUtil.dividePrecise(value2, value3, scale);
	
	        	p[i2][2].setText(DbUtil.formatAmount(value, scale));
			}        	
        }
    }

}
