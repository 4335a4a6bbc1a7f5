/*
 * Reads and writes the rows of database tables for an SWT form and grid editor, using JDBC. Each
 * table is described by a definition: a Vector of String arrays, one per column, with the name in
 * slot 1, the type in slot 3, decimal digits in slot 5, the primary-key name in slot 7 and a
 * lookup format in slot 13. readColumnMetadata builds these arrays from database metadata and
 * per-column option strings such as those from getColumnDefinitions, and getVisibleColumns derives
 * from them the key columns with their table positions. The load, find, insert, update, delete,
 * void and copy methods turn definitions into SQL text, bind values by type, and move data between
 * the database and SWT tables or Text grids. Write methods turn auto-commit off around their
 * batches, turn it back on afterwards, and roll back when an exception is thrown.
 */
package app.entry2;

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

import app.grid.FormDb;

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

public class RecordDao {
    
    /**
     * Shared by every call: runLoadWithProgress replaces it with an empty Vector on entry and
     * returns whatever it refers to once its progress shell has been disposed.
     */
    static Vector results;

    /**
     * Builds {caption, type} pairs for the columns whose definition index appears in
     * FormDb.formIndexes(formName), in definition order; any index not in that array is skipped,
     * whatever the variable name suggests. A column whose slot-13 format has at least four pieces
     * adds a second pair {"|piece 4|", "c"} for its joined display column. Example: the format
     * "d_supply,supply_id,supply_sname,廠商簡稱" adds {"|廠商簡稱|", "c"} right after its column's own
     * pair.
     */
    public static Vector buildSelectedPrintRows(String formName, Vector tableDefinition) {
        int[] hiddenIndex = FormDb.formIndexes(formName);
        Vector results = new Vector();
        for (int i = 0; i < tableDefinition.size(); i++) {
            boolean printable = false;
            for (int j = 0; j < hiddenIndex.length; j++) {
                if (i == hiddenIndex[j]) {
                    printable = true;
                    break;
                }
            }
            if (!printable) {
                continue;
            }
            // The caption text 作廢時間 is shortened to 作廢 wherever it occurs; every other caption
            // passes through unchanged, and the type string from slot 3 is used as the second
            // cell.
            String caption = ((String[]) tableDefinition.get(i))[2].replace("作廢時間", "作廢");
            String value = ((String[]) tableDefinition.get(i))[3];
            String fk = ((String[]) tableDefinition.get(i))[13];
            results.addElement(new String[] { caption, value });
            if (fk.length() > 0) {
                // Commas are turned into @ before the split, so either separator works in the
                // format; the fourth piece (index 3) becomes the caption of the joined column, and
                // shorter formats add no extra pair.
                String[] keyPieces = fk.replace(",", "@").split("@");
                if (keyPieces.length >= 4) {
                    results.addElement(new String[] { "|" + keyPieces[3] + "|", "c" });
                }
            }
        }
        return results;
    }

    /**
     * Builds the same kind of {caption, type} pairs for the detail grid, starting at the
     * definition row named seq and keeping every row after it, so the columns before seq are left
     * out. The definition must contain a seq column: otherwise indexOfColumn returns -1 and
     * get(-1) throws. Joined lookup columns add a pair whose caption ends in ※.
     */
    public static Vector buildDisplayRows(Vector tableDefinition) {
        int seq = indexOfColumn(tableDefinition, "seq");
        Vector results = new Vector();
        for (int i = seq; i < tableDefinition.size(); i++) {
            boolean glued = !((String[]) tableDefinition.get(i))[0].equals("");
            boolean faced = !((String[]) tableDefinition.get(i))[11].equals("");
            boolean subtotaled = !((String[]) tableDefinition.get(i))[12].equals("");
            String fk = ((String[]) tableDefinition.get(i))[13];
            String caption = ((String[]) tableDefinition.get(i))[2];
            String value = ((String[]) tableDefinition.get(i))[3];
            // Only one marker is added, by priority: ⊙ when slot 0 (the #…# value from
            // readColumnMetadata) is set, else ∥ when slot 11 (the |…| option list) is set, else ⊕
            // when slot 12 (the ^…^ key) is set.
            if (glued) {
                caption += "⊙";
            } else {
                if (faced) {
                    caption += "∥";
                } else {
                    if (subtotaled) {
                        caption += "⊕";
                    }
                }
            }
            results.addElement(new String[] {caption, value});
            if (fk.length() > 0) {
                String[] keyPieces = fk.replace(",", "@").split("@");
                if (keyPieces.length >= 4) {
                    results.addElement(new String[] { "|" + keyPieces[3] + "※|", "c" });
                }
            }
        }
        return results;
    }
    
    /**
     * Opens a bordered 500×60 shell holding a progress bar, starts a LoadTask thread with the
     * connection, table path, definition and where clause, and runs the SWT event loop until the
     * shell is disposed, then returns the static results field. It creates widgets and calls
     * readAndDispatch, so it has to run on the thread that owns the default Display. Any exception
     * while setting up the window is swallowed, and the results field, just reset to empty, is
     * returned.
     */
    public static Vector runLoadWithProgress(final Connection connection, final String path, final Vector definition,
            final String where) {
        results = new Vector();
        try {
            Display display = Display.getDefault();
            Shell s = new Shell(SWT.BORDER);
            Monitor[] monitors = display.getMonitors();
            s.setSize(500, 60);
            // Centres the shell on the first monitor: x = monitor x + max(0, (width − 500) / 2).
            // On a 1920×1080 monitor at the origin this gives x 710 and y 510. The max keeps the
            // shell at the monitor's left or top edge when the monitor is smaller than the shell.
            s.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 500) / 2),
                    monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 60) / 2), 500, 60);
            Color bg = new Color(display, new RGB(0x40, 0x80, 0x80));
            s.setBackground(bg);
            s.addPaintListener(new ShellPainter(s, display));
            // 水平 進度條
            final ProgressBar progressbar = new ProgressBar(s, SWT.HORIZONTAL);
            // A 0–100 range matches the percentage that loadRowsWithCount computes with
            // setSelection(now * 100 / count).
            progressbar.setMinimum(0);
            progressbar.setMaximum(100);
            progressbar.setSelection(0);
            // 位置 x,y 長,高
            progressbar.setBounds(6, 6, 480, 42);
            // 自繪 部分
            progressbar.addPaintListener(new BarPainter(progressbar, display));
            // 執行緒運行 
            new LoadTask(display, progressbar, s, connection, path, definition, where).start();
            // 將 s 設為作用中
            s.setActive();
            //打開視窗 主執行緒
            s.open();
            // 進入事件迴圈
            while (!s.isDisposed()) {
                // readAndDispatch returns false when no event is waiting; sleeping then blocks
                // until the next event, so the loop does not spin while the load thread works.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Exception ex) {
        }
        return results;
    }

    /**
     * Loads every row of table path that matches where, for the columns FormDb.formIndexes(path)
     * selects, in two queries: a count(*) used for progress, then the data select with left joins
     * for lookup columns, ordered by all key columns. Each result row becomes a String[] in
     * selection order, with the joined display value placed right after each column whose slot 13
     * is non-empty. Errors are printed to stderr, and the rows read before the error are returned.
     */
    public static Vector loadRowsWithCount(Connection connection, String path, Vector definition, String where,
            ProgressBar progressbar) {
        Vector results = new Vector();
        // listDefinition holds only the primary-key columns, because getVisibleColumns keeps rows
        // with a non-empty slot 7; here it only drives the ORDER BY.
        Vector listDefinition = getVisibleColumns(definition);
        int[] hiddenIndex = FormDb.formIndexes(path);
        Statement select = null;
        try {
            select = connection.createStatement();
            // where is placed verbatim after " where "; an empty string means no filter, and a
            // null where throws inside the try, which gives an empty result.
            String whereStr = " ";
            if (where.length() > 0) {
                whereStr = " where " + where;
            }
            ResultSet r;
            // count(*) uses the same table and filter as the data query, so it gives the
            // denominator for the progress percentage.
            r = select.executeQuery("SELECT count(*) FROM " + path + whereStr);
            int count = 0;
            if (r.next()) {
                count = r.getInt(1);
            }
            r.close();
            int now = 0;
            // Example: key columns id and seq on table t give " order by t.id,t.seq" once the
            // trailing comma is cut.
            String orderStr = " order by ";
            for (int i = 0; i < listDefinition.size(); i++) {
                String key = ((String[]) listDefinition.get(i))[0];
                orderStr += "" + path + "." + key + ",";
            }
            if (orderStr.endsWith(",")) {
                orderStr = orderStr.substring(0, orderStr.length() - 1);
            }
            // Builds the select list and the joins together. Each chosen column adds path.column.
            // A column whose slot-13 format splits into at least four pieces (table, key column,
            // display column, caption) also adds a left join from SqlUtil.buildSingleLeftJoin and
            // the joined table's display column. Example: supply_id with
            // "d_supply,supply_id,supply_sname,廠商簡稱" on table t adds
            // "t.supply_id,d_supply.supply_sname,".
            String listItemKeys = "";
            String joinStr = "";
            for (int i = 0; i < definition.size(); i++) {
                boolean printable = false;
                for (int j = 0; j < hiddenIndex.length; j++) {
                    if (i == hiddenIndex[j]) {
                        printable = true;
                        break;
                    }
                }
                if (!printable) {
                    continue;
                }
                String listItemKey = ((String[]) definition.get(i))[1];
                String fk = ((String[]) definition.get(i))[13];
                String formatStr = fk;
                formatStr = formatStr.replace(",", "@");
                String formatParts[] = formatStr.split("@");
                listItemKeys += path + "." + listItemKey + ",";
                if (formatParts.length >= 4) {
                    String fk_table = formatParts[0];
                    String fk_key = formatParts[1];
                    String fk_column = formatParts[2];
                    joinStr += SqlUtil.buildSingleLeftJoin(path, listItemKey, fk_table, fk_key) + " ";
                    listItemKeys += fk_table + "." + fk_column + ",";
                }
            }
            // Drops the trailing comma. If no column was chosen the list is empty, substring(0,
            // -1) throws, and the catch turns this into an empty result.
            listItemKeys = listItemKeys.substring(0, listItemKeys.length() - 1);
            r = select.executeQuery("select " + listItemKeys + " from " + path + joinStr + " " + whereStr + orderStr);
            while (r.next()) {
                // count > 0 guards the division, and the percentage is an integer, e.g. row 50 of
                // 250 gives 20; with a count of zero the bar is never moved.
                if (count > 0) {
                    now++;
                    progressbar.setSelection(now * 100 / count);
                }
                Vector valueVector = new Vector();
                // p is the 1-based JDBC column cursor. It advances once per chosen column, and
                // once more after a column with a non-empty slot 13. This stays in step with the
                // select list above only if every non-empty format has at least four pieces.
                int p = 1;
                for (int i = 0; i < definition.size(); i++) {
                    boolean printable = false;
                    for (int j = 0; j < hiddenIndex.length; j++) {
                        if (i == hiddenIndex[j]) {
                            printable = true;
                            break;
                        }
                    }
                    if (!printable) {
                        continue;
                    }
                    String type = ((String[]) definition.get(i))[3];
                    String fk = ((String[]) definition.get(i))[13];
                    // Slot 5 must hold an integer for every chosen column, text columns included,
                    // or Integer.valueOf throws and the load stops at this row.
                    int digit = Integer.valueOf(((String[]) definition.get(i))[5]);
                    String value = "";
                    // Types are matched by substring in the order float, num, int, so the first
                    // match decides. Float and num values are formatted by DbUtil.formatAmount to
                    // the slot-5 digits.
                    if (type.contains("float")) {
                        value = DbUtil.formatAmount(r.getDouble(p), digit);
                    } else if (type.contains("num")) {
                        value = DbUtil.formatAmount(r.getDouble(p), digit);
                    } else if (type.contains("int")) {
                        value = "" + r.getInt(p);
                    } else {
                        // The void_time column is shown only as a flag: any non-empty stored text
                        // shows 是, and an empty one shows nothing.
                        if (((String[]) definition.get(i))[1].equals("void_time")) {
                            if (r.getString(p).length() > 0) {
                                value = "是";
                            } else {
                                value = "";
                            }
                        } else {
                            value = r.getString(p);
                        }
                    }
                    valueVector.addElement(value);
                    p++;
                    if (fk.length() > 0) {
                        valueVector.addElement(r.getString(p));
                        p++;
                    }
                }
                String[] row = new String[valueVector.size()];
                for (int i = 0; i < valueVector.size(); i++) {
                    row[i] = (String) valueVector.get(i);
                }
                results.addElement(row);
            }
            r.close();
        } catch (Exception ex) {
            // Element 1 of the current thread's stack trace is the frame of this method, so the
            // message names the method that failed, next to the exception text.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + ex);
        } finally {
            // The close in finally runs even when createStatement failed; the NullPointerException
            // from a null select is swallowed by the inner catch.
            try {
                select.close();
            } catch (Exception e) {
            }
        }
        return results;
    }

    /**
     * Builds the edit-form model for one record: one 5-slot row per definition column, {marker,
     * caption, value, joined value, ""}, where the marker is ※ when slot 9 is "x" (the (x) flag
     * from readColumnMetadata). With an empty key Vector the rows come back with blank values.
     * Otherwise key supplies the primary-key values, in getVisibleColumns order, and the first
     * matching row fills slots 2 and 3.
     */
    public static Vector findRecordValues(Connection connection, String path, Vector definition, Vector key) {
        Vector results = new Vector();
        Vector listDefinition = getVisibleColumns(definition);
        Statement select = null;
        try {
            select = connection.createStatement();
            for (int i = 0; i < definition.size(); i++) {
                String labelType = ((String[]) definition.get(i))[9];
                String listItemLabel = "";
                if (labelType.equals("x")) {
                    listItemLabel = "※";
                }
                results.addElement(new String[] { listItemLabel, ((String[]) definition.get(i))[2], "", "", "" });
            }
            if (key.size() > 0) {
                // Numeric keys are written unquoted, with a blank value read as 0; other keys are
                // quoted. Example: id (int) = "" and code (varchar) = "A1" on table t give " where
                // t.id=0 and t.code='A1' and "; cutting four characters removes the last "and "
                // and leaves its leading space.
                String whereStr = " where ";
                for (int i = 0; i < listDefinition.size(); i++) {
                    String key_column = ((String[]) listDefinition.get(i))[0];
                    String type = ((String[]) listDefinition.get(i))[1];
                    String keyValue = (String) key.get(i);
                    if (type.contains("int") || (type.contains("num")) || (type.contains("float"))) {
                        if (keyValue.length() == 0) {
                            keyValue = "0";
                        }
                        whereStr += "" + path + "." + key_column + "=" + keyValue + " and ";
                    } else {
                        whereStr += "" + path + "." + key_column + "='" + keyValue + "' and ";
                    }
                }
                whereStr = whereStr.substring(0, whereStr.length() - 4);
                String listItemKeys = "";
                String joinStr = "";
                // Unlike loadRowsWithCount, every definition column is selected here, because
                // results has one row per definition column and is filled by position i below.
                for (int i = 0; i < definition.size(); i++) {
                    String listItemKey = ((String[]) definition.get(i))[1];
                    String fk = ((String[]) definition.get(i))[13];
                    String formatStr = fk;
                    formatStr = formatStr.replace(",", "@");
                    String formatParts[] = formatStr.split("@");
                    listItemKeys += path + "." + listItemKey + ",";
                    if (formatParts.length >= 4) {
                        String fk_table = formatParts[0];
                        String fk_key = formatParts[1];
                        String fk_column = formatParts[2];
                        joinStr += SqlUtil.buildSingleLeftJoin(path, listItemKey, fk_table, fk_key) + " ";
                        listItemKeys += fk_table + "." + fk_column + ",";
                    }
                }
                listItemKeys = listItemKeys.substring(0, listItemKeys.length() - 1);
                ResultSet r = select
                        .executeQuery("select " + listItemKeys + " from " + path + joinStr + " " + whereStr);
                // Only the first matching row is used; when none matches, the value slots stay
                // blank. p advances as in loadRowsWithCount, one extra step after each lookup
                // column, whose joined text goes into slot 3.
                if (r.next()) {
                    int p = 1;
                    for (int i = 0; i < definition.size(); i++) {
                        String[] value = (String[]) results.get(i);
                        String type = ((String[]) definition.get(i))[3];
                        String fk = ((String[]) definition.get(i))[13];
                        int digit = Integer.valueOf(((String[]) definition.get(i))[5]);
                        if (type.contains("float")) {
                            value[2] = DbUtil.formatAmount(r.getDouble(p), digit);
                        } else if (type.contains("num")) {
                            value[2] = DbUtil.formatAmount(r.getDouble(p), digit);
                        } else if (type.contains("int")) {
                            value[2] = "" + r.getInt(p);
                        } else {
                            value[2] = r.getString(p);
                        }
                        p++;
                        if (fk.length() > 0) {
                            value[3] = r.getString(p);
                            p++;
                        }
                        results.set(i, value);
                    }
                }
                r.close();
            }
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + ex);
        } finally {
            try {
                select.close();
            } catch (Exception e) {
            }
        }
        return results;
    }

    /**
     * Loads the detail rows of one master key. The where clause comes from keyDefinition's
     * primary-key columns, paired by position with key. The select list covers definition from its
     * seq column onward, plus joined display columns, and rows are ordered by seq. Each row is a
     * String[] laid out like those of loadRowsWithCount. The definition must contain seq;
     * otherwise targetIndex is -1, get(-1) throws, and the result is empty.
     */
    public static Vector queryKeyedRows(Connection connection, String path, Vector definition, Vector keyDefinition,
            Vector key) {
        Vector results = new Vector();
        Vector listDefinition = getVisibleColumns(keyDefinition);
        Statement select = null;
        try {
            select = connection.createStatement();
            int targetIndex = indexOfColumn(definition, "seq");
            String listItemKey = "";
            String listItemKeys = "";
            String type = "";
            String value = "";
            String key_column = "";
            String whereStr = " where ";
            for (int i = 0; i < listDefinition.size(); i++) {
                key_column = ((String[]) listDefinition.get(i))[0];
                type = ((String[]) listDefinition.get(i))[1];
                String keyValue = (String) key.get(i);
                if (type.contains("int") || (type.contains("num")) || (type.contains("float"))) {
                    if (keyValue.length() == 0) {
                        keyValue = "0";
                    }
                    whereStr += "" + path + "." + key_column + "=" + keyValue + " and ";
                } else {
                    whereStr += "" + path + "." + key_column + "='" + keyValue + "' and ";
                }
            }
            whereStr = whereStr.substring(0, whereStr.length() - 4);
            String orderStr = " order by seq ";
            String joinStr = "";
            // columnCount counts result columns: one per definition column from seq on, plus one
            // per joined lookup column. It sets the width of the blank rows appended at the end.
            int columnCount = 0;
            for (int i = targetIndex; i < definition.size(); i++) {
                listItemKey = ((String[]) definition.get(i))[1];
                String fk = ((String[]) definition.get(i))[13];
                String formatStr = fk;
                formatStr = formatStr.replace(",", "@");
                String formatParts[] = formatStr.split("@");
                listItemKeys += path + "." + listItemKey + ",";
                columnCount++;
                if (formatParts.length >= 4) {
                    String fk_table = formatParts[0];
                    String fk_key = formatParts[1];
                    String fk_column = formatParts[2];
                    joinStr += SqlUtil.buildSingleLeftJoin(path, listItemKey, fk_table, fk_key) + " ";
                    listItemKeys += fk_table + "." + fk_column + ",";
                    columnCount++;
                }
            }
            listItemKeys = listItemKeys.substring(0, listItemKeys.length() - 1);
            int seq = 0;
            ResultSet r = select
                    .executeQuery("select " + listItemKeys + " from " + path + joinStr + whereStr + orderStr);
            while (r.next()) {
                Vector keyVector = new Vector();
                int p = 1;
                for (int i = targetIndex; i < definition.size(); i++) {
                    type = ((String[]) definition.get(i))[3];
                    String fk = ((String[]) definition.get(i))[13];
                    int digit = Integer.valueOf(((String[]) definition.get(i))[5]);
                    value = "";
                    if (type.contains("float")) {
                        value = DbUtil.formatAmount(r.getDouble(p), digit);
                    } else if (type.contains("num")) {
                        value = DbUtil.formatAmount(r.getDouble(p), digit);
                    } else if (type.contains("int")) {
                        value = "" + r.getInt(p);
                    } else {
                        value = r.getString(p);
                    }
                    keyVector.addElement(value);
                    p++;
                    if (fk.length() > 0) {
                        keyVector.addElement(r.getString(p));
                        p++;
                    }
                }

                String[] row = new String[keyVector.size()];
                for (int i = 0; i < keyVector.size(); i++) {
                    row[i] = (String) keyVector.get(i);
                }
                results.addElement(row);
                // Cell 0 is the seq column, so after the loop seq holds the last row's sequence
                // number; it must parse as an integer, and with no rows it stays 0.
                seq = Integer.valueOf((String) keyVector.get(0));
            }
            r.close();
            // two empty rows after the last sequence number
            for (int i = (seq + 1); i <= (seq + 2); i++) {
                // A number is skipped if some row already has it in cell 0. Example: rows 1, 2 and
                // 3 get blank rows 4 and 5 appended; an empty result gets rows 1 and 2.
                boolean ok = true;
                for (int j = 0; j < results.size(); j++) {
                    String[] row = (String[]) results.get(j);
                    if (row[0].equals("" + i)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    String[] row = new String[columnCount];
                    for (int j = 0; j < columnCount; j++) {
                        if (j == 0) {
                            row[j] = "" + i;
                        } else {
                            row[j] = "";
                        }
                    }
                    results.addElement(row);
                }
            }
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + ex);
        } finally {
            try {
                select.close();
            } catch (Exception e) {
            }
        }
        return results;
    }

    /**
     * Writes the edit grid back to table path. text[i][2] holds the current value of definition
     * column i, and key holds the record's original primary-key values in getVisibleColumns order.
     * If a key field was edited, the new key combination is checked first, and when a row already
     * has it nothing is written and false is returned. Parameters 1..n take the n definition
     * columns and n+1.. the original key values, so SqlUtil.buildUpdateSql must order its
     * placeholders the same way.
     */
    public static boolean updateRecord(Connection connection, String path, Vector definition, Vector key,
            Text[][] text) {
        boolean ok = false;
        Vector listDefinition = getVisibleColumns(definition);
        Statement update = null;
        try {
            update = connection.createStatement();
            PreparedStatement pstmt = connection.prepareStatement(SqlUtil.buildUpdateSql(definition, path));
            Vector backValues = new Vector();
            boolean changed = false;
            for (int i = 0; i < listDefinition.size(); i++) {
                String originalValue = (String) key.get(i);
                // listDefinition slot 3 is the definition index, which is also the grid row that
                // holds that key's edited value.
                int row = Integer.valueOf(((String[]) listDefinition.get(i))[3]);
                String currentValue = text[row][2].getText();
                backValues.addElement(currentValue);
                if (!originalValue.equals(currentValue)) {
                    changed = true;
                }
            }
            boolean keyDuplicated = false;
            // The existence check runs only when some key value changed, so saving with an
            // unchanged key does not match the record itself.
            if (changed) {
                keyDuplicated = recordExistsWithValues(connection, path, listDefinition, backValues);
            }
            if (!keyDuplicated) {
                for (int i = 0; i < definition.size(); i++) {
                    String value = text[i][2].getText();
                    String type = ((String[]) definition.get(i))[3];
                    int digit = Integer.valueOf(((String[]) definition.get(i))[5]);
                    // Blank numeric inputs are stored as 0. Num and float values are rounded to
                    // the slot-5 digits with DbUtil.roundTo, and a float with 0 digits is also
                    // cast to int. Text that does not parse as a number throws, which leads to the
                    // rollback and a false return.
                    if (type.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        pstmt.setInt(i + 1, Integer.valueOf(value));
                    } else if (type.contains("num")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), digit));
                    } else if (type.contains("float")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        if (digit == 0) {
                            pstmt.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), digit));
                        } else {
                            pstmt.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), digit));
                        }
                    } else {
                        pstmt.setString(i + 1, value);
                    }
                }
                for (int i = 0; i < listDefinition.size(); i++) {
                    String value = (String) key.get(i);
                    String type = ((String[]) listDefinition.get(i))[1];
                    // Key types and digits come from listDefinition slots 1 and 2, which copy
                    // definition slots 3 and 5.
                    int digit = Integer.valueOf(((String[]) listDefinition.get(i))[2]);
                    if (type.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        pstmt.setInt(definition.size() + i + 1, Integer.valueOf(value));
                    } else if (type.contains("num")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        pstmt.setDouble(definition.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), digit));
                    } else if (type.contains("flaot")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        if (digit == 0) {
                            pstmt.setDouble(definition.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(value), digit));
                        } else {
                            pstmt.setDouble(definition.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), digit));
                        }
                    } else {
                        pstmt.setString(definition.size() + i + 1, value);
                    }
                }
                pstmt.addBatch();
                // Auto-commit is off only around executeBatch. Turning it back on commits the open
                // transaction under the JDBC rules, so the update is committed there, and an
                // exception before that is rolled back in the catch.
                connection.setAutoCommit(false);
                pstmt.executeBatch();
                connection.setAutoCommit(true);
                pstmt.close();
                ok = true;
            }
        } catch (Exception ex) {
            try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + ex);
        } finally {
            try {
                update.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Replaces all detail rows of one master in table path. It runs a delete keyed by targetKeys
     * (the statement from SqlUtil.buildDeleteSql over targetDefinition) and one insert per filled
     * grid line, in a single transaction that is committed only after both batches succeed.
     * listItemText[i] is one grid line: cell 0 is the seq cell, and the later cells follow
     * definition from seq on, including joined display cells, which are not stored. Blank lines
     * are cleared in the grid and left out.
     */
    public static boolean saveRecordWithDetails(Connection connection, String path, Vector definition,
            Vector targetDefinition, Vector targetKeys, Text[][] listItemText) {
        boolean ok = false;
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            String insertStr = SqlUtil.buildInsertSql(definition, path);
            String deleteStr = SqlUtil.buildDeleteSql(targetDefinition, path);
            PreparedStatement pstmt_m = connection.prepareStatement(insertStr);
            PreparedStatement pstmt_d = connection.prepareStatement(deleteStr);
            for (int i = 0; i < targetKeys.size(); i++) {
                // Every delete parameter is bound as a string, in targetKeys order.
                pstmt_d.setString((i + 1), (String) targetKeys.get(i));
            }
            pstmt_d.addBatch();
            int target = indexOfColumn(definition, "seq");
            // positions of the joined display columns, which are not stored
            Vector ckeck = new Vector();
            int column = 0;
            // ckeck collects the grid positions of joined display cells as "@n@" tokens, counted
            // from the seq cell. Example: definition id, seq, prd_id (slot 13 set), name with seq
            // at index 1. column becomes 1 and 2, then 3 for prd_id, which adds "@2@" and moves to
            // 4, then 5. So grid cell 2, the cell right after prd_id, is skipped.
            for (int i = 0; i < definition.size(); i++) {
                column++;
                if (((String[]) definition.get(i))[13].length() > 0) {
                    ckeck.addElement("@" + (column - target) + "@");
                    column++;
                }
            }
            int seq = 1;
            Vector results = new Vector();
            for (int i = 0; i < listItemText.length; i++) {
                // Each parameter array holds the key values, then the new seq, then the stored
                // grid cells. Its size is keys + grid width − joined cells, where cell 0 stands
                // for the seq slot. Example: 1 key, 5 grid cells and 1 joined cell give 5
                // parameters.
                String[] paramArray = new String[targetKeys.size() + listItemText[i].length - ckeck.size()];
                int t = 0;
                for (int j = 0; j < targetKeys.size(); j++) {
                    String keyValue = (String) targetKeys.get(j);
                    paramArray[t++] = keyValue;
                }
                boolean notEmpty = false;
                // A line counts as filled if any cell after cell 0 has text; the seq cell on its
                // own does not keep a line.
                for (int j = 1; j < listItemText[i].length; j++) {
                    String value = listItemText[i][j].getText();
                    if (value.length() > 0) {
                        notEmpty = true;
                        break;
                    }
                }
                if (notEmpty) {
                    // seq is renumbered rather than taken from cell 0, so gaps close up: lines
                    // filled, blank and filled are stored with seq 1 and 2.
                    paramArray[t++] = "" + (seq++);
                    for (int j = 1; j < listItemText[i].length; j++) {
                        boolean findFk = false;
                        for (int k = 0; k < ckeck.size(); k++) {
                            if (((String) ckeck.get(k)).equals("@" + j + "@")) {
                                findFk = true;
                                break;
                            }
                        }
                        if (!findFk) {
                            String value = listItemText[i][j].getText();
                            paramArray[t++] = value;
                        }
                    }
                    results.addElement(paramArray);
                } else {
                    for (int j = 1; j < listItemText[i].length; j++) {
                        listItemText[i][j].setText("");
                    }
                }
            }
            for (int i = 0; i < results.size(); i++) {
                String[] param = (String[]) results.get(i);
                for (int j = 0; j < param.length; j++) {
                    String value = param[j];
                    // Parameter j is typed by definition row j, so definition must list the key
                    // columns, then seq, then the stored columns, in the same order the parameter
                    // array is filled. Blank numeric values become 0 here.
                    String type = ((String[]) definition.get(j))[3];
                    int digit = Integer.valueOf(((String[]) definition.get(j))[5]);
                    if (type.contains("int")) {
                        int intValue = Integer.valueOf((value.length() == 0) ? "0" : value);
                        pstmt_m.setInt(j + 1, intValue);
                    } else if (type.contains("num")) {
                        double doubleValue = Double.valueOf((value.length() == 0) ? "0" : value);
                        pstmt_m.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                    } else if (type.contains("float")) {
                        if (digit == 0) {
                            double doubleValue = Double.valueOf((value.length() == 0) ? "0" : value);
                            pstmt_m.setDouble(j + 1, (int) DbUtil.roundTo(doubleValue, digit));
                        } else {
                            double doubleValue = Double.valueOf((value.length() == 0) ? "0" : value);
                            pstmt_m.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                        }
                    } else {
                        pstmt_m.setString(j + 1, value);
                    }
                }
                pstmt_m.addBatch();
            }
            // The delete and insert batches share one transaction; if the insert batch throws, the
            // catch rolls the delete back as well.
            connection.setAutoCommit(false);
            pstmt_d.executeBatch();
            pstmt_d.close();
            pstmt_m.executeBatch();
            connection.commit();
            connection.setAutoCommit(true);
            pstmt_m.close();
            ok = true;
        } catch (Exception ex) {
            try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + ex);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Collects a new record through an ExtendedConditionInputDialog and inserts it. For
     * d_cust_addr and d_supply_addr the input rows are definition columns 0 and 1; for any other
     * table they are the primary-key columns. Values come back through DatabaseManager.queryState.
     * The record is inserted only when no row already has the same key values, and the return
     * holds the inserted key-column values in input order. A duplicate or a failed insert shows an
     * error box and returns an empty Vector.
     */
    public static Vector insertRecord(Shell shell, Connection connection, String path, Vector definition) {
        Vector result = new Vector();
        Vector defaultValues = new Vector();
        String dbPath = path;
        if (dbPath.equals("d_cust_addr")) {
            defaultValues.addElement(new String[] { "0", "true", "" });
            defaultValues.addElement(new String[] { "1", "true", "" });
        } else if (dbPath.equals("d_supply_addr")) {
            defaultValues.addElement(new String[] { "0", "true", "" });
            defaultValues.addElement(new String[] { "1", "true", "" });
        }
        Vector listDefinition = buildUpdateRows(definition, defaultValues);
        Thread thread = new Thread(new ExtendedConditionInputDialog(shell, path, listDefinition));
        thread.start();
        // The insert goes ahead only when queryState reports its extras ready once the dialog
        // thread has been started; otherwise the empty result is returned without a message.
        if (!DatabaseManager.queryState.isExtrasReady()) {
        } else {
            Vector record = DatabaseManager.queryState.getExtras();
            // Copies the entered value from slot 9 of each returned row into the input row at the
            // same position, so record must list its rows in listDefinition order.
            for (int i = 0; i < record.size(); i++) {
                String[] recordArray = (String[]) listDefinition.get(i);
                recordArray[9] = ((String[]) record.get(i))[9];
                listDefinition.set(i, recordArray);
            }
            Statement stmt = null;
            boolean ok = false;
            try {
                stmt = connection.createStatement();
                // recordExists compares only the rows whose slot 10 (the definition's slot-7 key
                // name) is non-empty, using the values just copied.
                boolean duplicated = recordExists(connection, path, listDefinition);
                if (!duplicated) {
                    PreparedStatement pstmt = connection.prepareStatement(SqlUtil.buildKeyedInsertSql(listDefinition, path));
                    for (int i = 0; i < listDefinition.size(); i++) {
                        String[] recordArray = (String[]) listDefinition.get(i);
                        String value = recordArray[9];
                        String type = recordArray[3];
                        int digit = Integer.valueOf(recordArray[5]);
                        if (type.contains("int")) {
                            value = (value.length() == 0) ? "0" : value;
                            int intValue = Integer.valueOf(value);
                            pstmt.setInt(i + 1, intValue);
                        } else if (type.contains("num")) {
                            value = (value.length() == 0) ? "0" : value;
                            double doubleValue = Double.valueOf(value);
                            pstmt.setDouble(i + 1, DbUtil.roundTo(doubleValue, digit));
                        } else if (type.contains("float")) {
                            value = (value.length() == 0) ? "0" : value;
                            if (digit == 0) {
                                double doubleValue = Double.valueOf(value);
                                pstmt.setDouble(i + 1, (int) DbUtil.roundTo(doubleValue, digit));
                            } else {
                                double doubleValue = Double.valueOf(value);
                                pstmt.setDouble(i + 1, DbUtil.roundTo(doubleValue, digit));
                            }
                        } else {
                            pstmt.setString(i + 1, value);
                        }
                        // Slot 10 marks the key columns; each one's bound value, after a blank
                        // number has become 0, is added to the returned Vector.
                        String key = recordArray[10];
                        if (key.length() > 0) {
                            result.addElement(value);
                        }
                    }
                    pstmt.addBatch();
                    connection.setAutoCommit(false);
                    pstmt.executeBatch();
                    connection.setAutoCommit(true);
                    pstmt.close();
                    ok = true;
                }
            } catch (Exception ex) {
                try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                // result is reset so a partly filled key list is never returned after an
                // exception.
                result = new Vector();
                System.err.println(
                        SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                                + " : " + ex);
            } finally {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
            if (!ok) {
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
                errorMessage.open();
            }
        }
        return result;
    }

    /**
     * Deletes every checked row of an SWT table from both path and backupPath, matching on the
     * primary-key values read from each row's cells. It needs a non-empty authorised user in
     * DatabaseManager.config once the LoginDialog thread has started, and a Yes in the
     * confirmation box. Both delete batches share one transaction; on success the keys go to
     * SqlUtil.writeLog, and on failure an error box is shown. With nothing checked it shows an
     * error box and returns false.
     */
    public static boolean deleteCheckedRecords(Shell shell, Connection connection, String path, Vector definition,
            Table table, String backupPath) {
        boolean ok = false;
        Vector listDefinition = getVisibleColumns(definition);
        Vector seleced = new Vector();
        for (int i = 0; i < table.getItemCount(); i++) {
            boolean checked = table.getItems()[i].getChecked();
            if (checked) {
                String[] rowArray = new String[listDefinition.size()];
                for (int j = 0; j < listDefinition.size(); j++) {
                    // The table column of each key comes from listDefinition slot 4, which counts
                    // one extra column after each lookup column, matching rows laid out as
                    // loadRowsWithCount builds them.
                    int column = Integer.valueOf(((String[]) listDefinition.get(j))[4]);
                    String value = table.getItems()[i].getText(column);
                    rowArray[j] = value;
                }
                seleced.addElement(rowArray);
            }
        }
        if (seleced.size() > 0) {
            Thread thread = new Thread(new LoginDialog(shell, true));
            thread.start();
            // An empty authorised user name ends the call with false and no message, before the
            // confirmation box is shown.
            if (DatabaseManager.config.getAuthorizedUser().length() <= 0) {
                return ok;
            }
            int result;
            MessageBox msg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            msg.setText("");
            msg.setMessage("是否刪除所勾選的資料?\n\n" + " 共 " + seleced.size() + " 筆" + "\n\n" + "請注意 : 刪除後不能還原");
            result = msg.open();
            if (result == SWT.YES) {
                try {
                    // Example: keys id and seq on table t give "delete from t where id=? and seq=?
                    // "; cutting four characters drops the last "and ".
                    String where = "delete from " + path + " where ";
                    for (int i = 0; i < listDefinition.size(); i++) {
                        String column = ((String[]) listDefinition.get(i))[0];
                        where += column + "=? and ";
                    }
                    if (where.endsWith("and ")) {
                        where = where.substring(0, where.length() - 4);
                    }
                    PreparedStatement delete = connection.prepareStatement(where);
                    // The backup statement is the same text with path replaced by backupPath, so
                    // both statements take identical bindings for every row.
                    PreparedStatement delete_backup = connection.prepareStatement(where.replace(path, backupPath));
                    for (int i = 0; i < seleced.size(); i++) {
                        String[] row = (String[]) seleced.get(i);
                        for (int j = 0; j < row.length; j++) {
                            String type = ((String[]) listDefinition.get(j))[1];
                            int digit = Integer.valueOf(((String[]) listDefinition.get(j))[2]);
                            // Values are bound straight from the table text. Int, num and float
                            // cells must parse, or the NumberFormatException rolls back both
                            // batches; num and float values are rounded to the slot-2 digits
                            // first.
                            if (type.contains("int")) {
                                delete.setInt(j + 1, Integer.valueOf(row[j]));
                                delete_backup.setInt(j + 1, Integer.valueOf(row[j]));
                            } else if (type.contains("num")) {
                                delete.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                delete_backup.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(row[j]), digit));
                            } else if (type.contains("float")) {
                                if (digit == 0) {
                                    delete.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                    delete_backup.setDouble(j + 1,
                                            (int) DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                } else {
                                    delete.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                    delete_backup.setDouble(j + 1,
                                            DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                }
                            } else {
                                delete.setString(j + 1, row[j]);
                                delete_backup.setString(j + 1, row[j]);
                            }
                        }
                        delete.addBatch();
                        delete_backup.addBatch();
                    }
                    // Both batches are committed together when auto-commit is turned back on.
                    connection.setAutoCommit(false);
                    delete.executeBatch();
                    delete_backup.executeBatch();
                    connection.setAutoCommit(true);
                    delete.close();
                    delete_backup.close();
                    ok = true;
                } catch (Exception ex) {
                    try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                    System.err.println(SqlUtil.getClassName() + "."
                            + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
                }
                if (ok) {
                    // Example log text: two rows with keys 5 A1 and 6 B2 give "刪除|5 A1 |6 B2 |".
                    String deleteStr = "刪除|";
                    for (int i = 0; i < seleced.size(); i++) {
                        String[] row = (String[]) seleced.get(i);
                        for (int j = 0; j < row.length; j++) {
                            deleteStr += row[j] + " ";
                        }
                        deleteStr += "|";
                    }
                    SqlUtil.writeLog(deleteStr);
                } else {
                    // This branch runs only when ok is false, so the box reports failure.
                    msg = new MessageBox(shell, (ok) ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                    msg.setText("");
                    msg.setMessage("刪除結果 : " + ((ok) ? "成功" : "失敗"));
                    msg.open();
                }
            }
        } else {
            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText("");
            msg.setMessage("沒有勾選資料!!");
            msg.open();
        }
        return ok;
    }

    /**
     * Marks checked table rows as void by setting void_time to the text from DbUtil.getDateTime(),
     * instead of deleting them. The last table column is read as the void time, and rows already
     * voided are unchecked and skipped. It follows the same login, confirmation, transaction and
     * logging steps as deleteCheckedRecords, with the log text starting with 作廢.
     */
    public static boolean voidCheckedRecords(Shell shell, Connection connection, String path, Vector definition,
            Table table) {
        boolean ok = false;
        Vector listDefinition = getVisibleColumns(definition);
        Vector seleced = new Vector();
        for (int i = 0; i < table.getItemCount(); i++) {
            boolean checked = table.getItems()[i].getChecked();
            if (checked) {
                String voidTime = table.getItems()[i].getText(table.getColumnCount() - 1);
                // A non-empty last cell means the row was voided before; unchecking it keeps the
                // table in step with what is sent.
                if (voidTime.length() > 0) {
                    table.getItems()[i].setChecked(false);
                } else {
                    String[] rowArray = new String[listDefinition.size()];
                    for (int j = 0; j < listDefinition.size(); j++) {
                        int column = Integer.valueOf(((String[]) listDefinition.get(j))[4]);
                        String value = table.getItems()[i].getText(column);
                        rowArray[j] = value;
                    }
                    seleced.addElement(rowArray);
                }
            }
        }
        if (seleced.size() > 0) {
            Thread thread = new Thread(new LoginDialog(shell, true));
            thread.start();
            if (DatabaseManager.config.getAuthorizedUser().length() <= 0) {
                return ok;
            }
            int result;
            MessageBox msg = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            msg.setText("");
            msg.setMessage("是否作廢所勾選的資料?\n\n" + " 共 " + seleced.size() + " 筆" + "\n\n" + "請注意 : 作廢後不能還原");
            result = msg.open();
            if (result == SWT.YES) {
                try {
                    // The timestamp is put into the SQL text once, so every row of the batch gets
                    // the same void_time.
                    String where = "update " + path + " set void_time='" + DbUtil.getDateTime() + "' where ";
                    for (int i = 0; i < listDefinition.size(); i++) {
                        String column = ((String[]) listDefinition.get(i))[0];
                        where += column + "=? and ";
                    }
                    if (where.endsWith("and ")) {
                        where = where.substring(0, where.length() - 4);
                    }
                    PreparedStatement delete = connection.prepareStatement(where);
                    for (int i = 0; i < seleced.size(); i++) {
                        String[] row = (String[]) seleced.get(i);
                        for (int j = 0; j < row.length; j++) {
                            String type = ((String[]) listDefinition.get(j))[1];
                            int digit = Integer.valueOf(((String[]) listDefinition.get(j))[2]);
                            if (type.contains("int")) {
                                delete.setInt(j + 1, Integer.valueOf(row[j]));
                            } else if (type.contains("num")) {
                                delete.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(row[j]), digit));
                            } else if (type.contains("float")) {
                                if (digit == 0) {
                                    delete.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                } else {
                                    delete.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(row[j]), digit));
                                }
                            } else {
                                delete.setString(j + 1, row[j]);
                            }
                        }
                        delete.addBatch();
                    }
                    connection.setAutoCommit(false);
                    delete.executeBatch();
                    connection.setAutoCommit(true);
                    delete.close();
                    ok = true;
                } catch (Exception ex) {
                    try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                    System.err.println(SqlUtil.getClassName() + "."
                            + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
                }
                if (ok) {
                    String deleteStr = "作廢|";
                    for (int i = 0; i < seleced.size(); i++) {
                        String[] row = (String[]) seleced.get(i);
                        for (int j = 0; j < row.length; j++) {
                            deleteStr += row[j] + " ";
                        }
                        deleteStr += "|";
                    }
                    SqlUtil.writeLog(deleteStr);
                } else {
                    msg = new MessageBox(shell, (ok) ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                    msg.setText("");
                    msg.setMessage("作廢結果 : " + ((ok) ? "成功" : "失敗"));
                    msg.open();
                }
            }
        } else {
            MessageBox msg = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            msg.setText("");
            msg.setMessage("沒有勾選資料!!");
            msg.open();
        }
        return ok;
    }

    /**
     * Tells whether table path already has a row with the slot-9 values of the key rows, which are
     * those with a non-empty slot 10. Numeric keys are compared unquoted with a blank value read
     * as 0, and other keys are quoted. Any SQL error is printed and reported as false.
     */
    private static boolean recordExists(Connection connection, String path, Vector definition) {
        boolean result = false;
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            String whereStr = " where ";
            for (int i = 0; i < definition.size(); i++) {
                String value_column = ((String[]) definition.get(i))[1];
                String type = ((String[]) definition.get(i))[3];
                String optionalKeyValue = ((String[]) definition.get(i))[9];
                String key = ((String[]) definition.get(i))[10];
                if (key.length() > 0) {
                    if (type.contains("int") || (type.contains("num")) || (type.contains("float"))) {
                        if (optionalKeyValue.length() == 0) {
                            optionalKeyValue = "0";
                        }
                        whereStr += "" + path + "." + value_column + "=" + optionalKeyValue + " and ";
                    } else {
                        whereStr += "" + path + "." + value_column + "='" + optionalKeyValue + "' and ";
                    }
                }
            }
            if (whereStr.endsWith("and ")) {
                whereStr = whereStr.substring(0, whereStr.length() - 4);
            }
            ResultSet r;
            r = stmt.executeQuery("SELECT * FROM " + path + " " + whereStr);
            result = r.next();
            r.close();
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + ex);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Runs the same test as recordExists, but over getVisibleColumns entries (column in slot 0,
     * type in slot 1), with values taken by position from backValues. updateRecord uses it to find
     * out whether edited key values are already taken.
     */
    private static boolean recordExistsWithValues(Connection connection, String path, Vector listDefinition,
            Vector backValues) {
        boolean result = false;
        Statement stmt = null;
        try {
            stmt = connection.createStatement();
            String whereStr = " where ";
            for (int i = 0; i < listDefinition.size(); i++) {
                String value_column = ((String[]) listDefinition.get(i))[0];
                String type = ((String[]) listDefinition.get(i))[1];
                String backValue = (String) backValues.get(i);
                if (type.contains("int") || (type.contains("num")) || (type.contains("float"))) {
                    if (backValue.length() == 0) {
                        backValue = "0";
                    }
                    whereStr += "" + path + "." + value_column + "=" + backValue + " and ";
                } else {
                    whereStr += "" + path + "." + value_column + "='" + backValue + "' and ";
                }
            }
            if (whereStr.endsWith("and ")) {
                whereStr = whereStr.substring(0, whereStr.length() - 4);
            }
            ResultSet r;
            r = stmt.executeQuery("SELECT * FROM " + path + " " + whereStr);
            result = r.next();
            r.close();
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + " : " + ex);
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Turns definition rows into 13-slot input rows. Slots 0–6 copy the definition, 7 is the
     * selection flag, 8 a preset value, 9 the entered value (blank here), 10 the definition's
     * slot-7 key name, 11 its slot 11, and 12 the definition index. With no update entries, every
     * key column is included with flag "y". Otherwise only definition indexes named in update are
     * included, in definition order, with update slot 2 as the preset.
     */
    private static Vector buildUpdateRows(Vector definition, Vector update) {
        Vector result = new Vector();
        if (update.size() == 0) {
            for (int i = 0; i < definition.size(); i++) {
                if (((String[]) definition.get(i))[7].length() <= 0) {
                    continue;
                }
                String select = "y";
                String optionalKeyValue = "";
                String[] rawArray = new String[13];
                // definition
                rawArray[0] = ((String[]) definition.get(i))[0];
                rawArray[1] = ((String[]) definition.get(i))[1];
                rawArray[2] = ((String[]) definition.get(i))[2];
                rawArray[3] = ((String[]) definition.get(i))[3];
                rawArray[4] = ((String[]) definition.get(i))[4];
                rawArray[5] = ((String[]) definition.get(i))[5];
                rawArray[6] = ((String[]) definition.get(i))[6];
                // update
                rawArray[7] = select;
                rawArray[8] = optionalKeyValue;
                rawArray[9] = "";
                rawArray[10] = ((String[]) definition.get(i))[7];
                rawArray[11] = ((String[]) definition.get(i))[11];
                rawArray[12] = String.valueOf(i);           // 列定位
                result.addElement(rawArray);
            }
        } else {
            for (int i = 0; i < definition.size(); i++) {
                for (int j = 0; j < update.size(); j++) {
                    // Integer.valueOf gives an Integer, and comparing it with the int i unboxes
                    // it, so this is a numeric test. The break means only the first update entry
                    // for an index is used, flagged "y" for "true", "x" for "xtrue" and "n" for
                    // anything else.
                    if (Integer.valueOf(((String[]) update.get(j))[0]) != i) {
                        continue;
                    }
                    // update
                    String select = (((String[]) update.get(j))[1].equals("true")) ? "y"
                            : ((((String[]) update.get(j))[1].equals("xtrue")) ? "x" : "n");
                    String optionalKeyValue = ((String[]) update.get(j))[2];
                    String[] rawArray = new String[13];
                    // definition
                    rawArray[0] = ((String[]) definition.get(i))[0];
                    rawArray[1] = ((String[]) definition.get(i))[1];
                    rawArray[2] = ((String[]) definition.get(i))[2];
                    rawArray[3] = ((String[]) definition.get(i))[3];
                    rawArray[4] = ((String[]) definition.get(i))[4];
                    rawArray[5] = ((String[]) definition.get(i))[5];
                    rawArray[6] = ((String[]) definition.get(i))[6];
                    rawArray[7] = select;
                    rawArray[8] = optionalKeyValue;
                    rawArray[9] = "";
                    rawArray[10] = ((String[]) definition.get(i))[7];
                    rawArray[11] = ((String[]) definition.get(i))[11];
                    rawArray[12] = String.valueOf(i);
                    result.addElement(rawArray);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Builds at most two 13-slot input rows, for the columns at selectedColums[0] and [1],
     * skipping an index at or past the definition size. Slot 2 is optionalKeyValues[i] when that
     * is non-empty, else the definition caption. Slot 8 is selectedValues[i], and slot 7 is "y"
     * when selected[i] is true. All four arrays need at least two entries.
     */
    public static Vector buildSourceTargetRows(Vector definition, int[] selectedColums, String[] optionalKeyValues,
            String[] selectedValues, boolean[] selected) {
        Vector result = new Vector();
        for (int i = 0; i < 2; i++) {
            int selectedColumn = selectedColums[i];
            if (selectedColumn >= definition.size()) {
                continue;
            }
            String select = (selected[i]) ? "y" : "";
            String optionalKeyValue = selectedValues[i];
            String[] rawArray = new String[13];
            rawArray[0] = ((String[]) definition.get(selectedColumn))[0];
            rawArray[1] = ((String[]) definition.get(selectedColumn))[1];
            String headerName = (optionalKeyValues[i].length() == 0) ? ((String[]) definition.get(selectedColumn))[2]
                    : optionalKeyValues[i];
            rawArray[2] = headerName;
            rawArray[3] = ((String[]) definition.get(selectedColumn))[3];
            rawArray[4] = ((String[]) definition.get(selectedColumn))[4];
            rawArray[5] = ((String[]) definition.get(selectedColumn))[5];
            rawArray[6] = ((String[]) definition.get(selectedColumn))[6];
            rawArray[7] = select;
            rawArray[8] = optionalKeyValue;
            rawArray[9] = "";
            rawArray[10] = ((String[]) definition.get(selectedColumn))[7];
            rawArray[11] = ((String[]) definition.get(selectedColumn))[11];
            rawArray[12] = String.valueOf(i);
            result.addElement(rawArray);
        }
        return result;
    }

    /**
     * Keeps the definition rows whose slot 8 is "y" in any case (the (r) flag from
     * readColumnMetadata) and pairs each with a default from defaults, matched on the column name
     * in slot 1. A matched row gets flag "y", its preset from defaults slot 1 and its value from
     * defaults slot 2; unmatched rows and a null defaults give blanks. Slots 10–12 repeat 7–9,
     * which is the layout buildRangeCondition reads. The loop does not stop at a match, so the
     * last matching default wins.
     */
    public static Vector mergeRowDefaults(Vector definition, Vector defaults) {
        Vector results = new Vector();
        for (int i = 0; i < definition.size(); i++) {
            if (!((String[]) definition.get(i))[8].toLowerCase().equals("y")) {
                continue;
            }
            String select = "";
            String optionalKeyValue = "";
            String selectedValue = "";
            if (defaults != null) {
                for (int j = 0; j < defaults.size(); j++) {
                    String rowKey = ((String[]) defaults.get(j))[0];
                    if (rowKey.equals(((String[]) definition.get(i))[1])) {
                        select = "y";
                        optionalKeyValue = ((String[]) defaults.get(j))[1];
                        selectedValue = ((String[]) defaults.get(j))[2];
                    }
                }
            }
            String[] row = new String[13];
            row[0] = ((String[]) definition.get(i))[0];
            row[1] = ((String[]) definition.get(i))[1];
            row[2] = ((String[]) definition.get(i))[2];
            row[3] = ((String[]) definition.get(i))[3];
            row[4] = ((String[]) definition.get(i))[4];
            row[5] = ((String[]) definition.get(i))[5];
            row[6] = ((String[]) definition.get(i))[6];
            row[7] = select;
            row[8] = optionalKeyValue;
            row[9] = selectedValue;
            row[10] = select;
            row[11] = optionalKeyValue;
            row[12] = selectedValue;
            results.addElement(row);
        }
        return results;
    }

    /**
     * Builds a WHERE fragment, without the word where, from rows flagged "y" in slot 10, with slot
     * 11 as the lower and slot 12 as the upper bound and single quotes doubled. Both bounds give a
     * closed range and one bound gives an equality. Example: table t, column qty, 10 and 20 give
     * "(t.qty>='10' and t.qty<='20') ". Rows with neither bound add nothing.
     */
    public static String buildRangeCondition(String path, Vector definition) {
        String result = "";
        for (int i = 0; i < definition.size(); i++) {
            String[] definitionRow = (String[]) definition.get(i);
            String value_column = definitionRow[1];
            String select = definitionRow[10];
            String valueFrom = definitionRow[11].replace("'", "''");
            String valueTo = definitionRow[12].replace("'", "''");
            if (!select.toLowerCase().equals("y")) {
                continue;
            }
            if (valueFrom.length() > 0 && valueTo.length() > 0) {
                result += "(" + path + "." + value_column + ">='" + valueFrom + "' and " + path + "." + value_column
                        + "<='" + valueTo + "') and ";
            } else if (valueFrom.length() > 0 && valueTo.length() == 0) {
                result += "(" + path + "." + value_column + "='" + valueFrom + "') and ";
            } else if (valueFrom.length() == 0 && valueTo.length() > 0) {
                result += "(" + path + "." + value_column + "='" + valueTo + "') and ";
            }
        }
        // Cutting four characters removes the final "and "; any appended piece is longer than four
        // characters, so shorter text can only be empty.
        if (result.length() >= 4) {
            result = result.substring(0, result.length() - 4);
        } else {
            result = "";
        }
        return result;
    }

    /**
     * Creates 10-slot query rows for the given definition indexes, in the order given, with flag
     * "N", operator "=" and an empty value. Indexes at or past the definition size are skipped,
     * and a null array gives an empty Vector.
     */
    public static Vector selectRowsByIndex(Vector definition, int[] selectedColums) {
        Vector result = new Vector();
        if (selectedColums == null) {
            return result;
        }
        for (int i = 0; i < selectedColums.length; i++) {
            int selectedColumn = selectedColums[i];
            if (selectedColumn >= definition.size()) {
                continue;
            }
            String select = "N";
            String optionalKeyValue = "=";
            String selectedValue = "";
            String[] rawArray = new String[10];
            rawArray[0] = ((String[]) definition.get(selectedColumn))[0];
            rawArray[1] = ((String[]) definition.get(selectedColumn))[1];
            rawArray[2] = ((String[]) definition.get(selectedColumn))[2];
            rawArray[3] = ((String[]) definition.get(selectedColumn))[3];
            rawArray[4] = ((String[]) definition.get(selectedColumn))[4];
            rawArray[5] = ((String[]) definition.get(selectedColumn))[5];
            rawArray[6] = ((String[]) definition.get(selectedColumn))[6];
            rawArray[7] = select;
            rawArray[8] = optionalKeyValue;
            rawArray[9] = selectedValue;
            result.addElement(rawArray);
        }
        return result;
    }

    /**
     * Finds the first row of table path that matches the filters in definition_main and returns
     * its primary-key values as strings, in the getVisibleColumns order of definition. A filter
     * row counts when slot 7 is "y" in any case and slot 9 holds a value, and slot 8 picks the
     * operator. With no usable filter nothing is queried, and both that case and a query with no
     * match give an empty result.
     */
    public static Vector queryFilteredValues(Connection connection, String path, Vector definition,
            Vector definition_main) {
        Vector result = new Vector();
        String condition = "";
        for (int i = 0; i < definition_main.size(); i++) {
            String[] row = (String[]) definition_main.get(i);
            String column = row[1];
            String type = row[3];
            String isQuery = row[7];
            String operator = row[8];
            String value = row[9];
            if (!isQuery.toLowerCase().equals("y")) {
                continue;
            }
            if (value.length() <= 0) {
                continue;
            }
            // Operators map as follows: = stays =, % becomes LIKE '%v%', < and > stay as they are,
            // ≦ becomes <=, ≧ becomes >=, and ≠ becomes <>; any other symbol adds nothing. Numeric
            // columns are compared unquoted and cast to varchar for %. Example: a numeric qty with
            // ≧ and 5 on table t adds "(t.qty>=5) and ".
            if (type.contains("int") || type.contains("num") || type.contains("float")) {
                if (operator.equals("=")) {
                    condition += "(" + path + "." + column + "=" + value + ") and ";
                } else if (operator.equals("%")) {
                    condition += "(cast(" + path + "." + column + " as varchar) like '%" + value + "%' ) and ";
                } else if (operator.equals("<")) {
                    condition += "(" + path + "." + column + "<" + value + ") and ";
                } else if (operator.equals("≦")) {
                    condition += "(" + path + "." + column + "<=" + value + ") and ";
                } else if (operator.equals(">")) {
                    condition += "(" + path + "." + column + ">" + value + ") and ";
                } else if (operator.equals("≧")) {
                    condition += "(" + path + "." + column + ">=" + value + ") and ";
                } else if (operator.equals("≠")) {
                    condition += "(" + path + "." + column + "<>" + value + ") and ";
                }
            } else {
                if (operator.equals("=")) {
                    condition += "(" + path + "." + column + "='" + value + "') and ";
                } else if (operator.equals("%")) {
                    condition += "(" + path + "." + column + " like '%" + value + "%' ) and ";
                } else if (operator.equals("<")) {
                    condition += "(" + path + "." + column + "<'" + value + "') and ";
                } else if (operator.equals("≦")) {
                    condition += "(" + path + "." + column + "<='" + value + "') and ";
                } else if (operator.equals(">")) {
                    condition += "(" + path + "." + column + ">'" + value + "') and ";
                } else if (operator.equals("≧")) {
                    condition += "(" + path + "." + column + ">='" + value + "') and ";
                } else if (operator.equals("≠")) {
                    condition += "(" + path + "." + column + "<>'" + value + "') and ";
                }
            }
        }
        if (condition.length() >= 4) {
            condition = condition.substring(0, condition.length() - 4);
        } else {
            condition = "";
        }
        if (condition.length() == 0) {
            return result;
        }
        Statement stmt = null;
        try {
            stmt = connection.createStatement();

            Vector listDefinition = getVisibleColumns(definition);
            String orderStr = " order by ";
            for (int i = 0; i < listDefinition.size(); i++) {
                String key = ((String[]) listDefinition.get(i))[0];
                orderStr += "" + key + ",";
            }
            if (orderStr.endsWith(",")) {
                orderStr = orderStr.substring(0, orderStr.length() - 1);
            }
            ResultSet r;
            // limit 1 with the key ORDER BY returns the matching row with the lowest keys. Key
            // columns are read from select * at definition index + 1, so definition must list the
            // table's columns in database order.
            r = stmt.executeQuery("select * from " + path
                    + " where " + condition
                    + orderStr
                    + " limit 1");
            if (r.next()) {
                for (int i = 0; i < listDefinition.size(); i++) {
                    String type = ((String[]) listDefinition.get(i))[1];
                    int digit = Integer.valueOf(((String[]) listDefinition.get(i))[2]);
                    int column = Integer.valueOf(((String[]) listDefinition.get(i))[3]);
                    String value = "";
                    if (type.contains("float")) {
                        value = DbUtil.formatAmount(r.getDouble(column + 1), digit);
                    } else if (type.contains("num")) {
                        value = DbUtil.formatAmount(r.getDouble(column + 1), digit);
                    } else if (type.contains("int")) {
                        value = "" + r.getInt(column + 1);
                    } else {
                        value = r.getString(column + 1);
                    }
                    result.addElement(value);
                }
            }
            r.close();
        } 
        catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + ex);
        } 
        finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Returns the key values of row selectedRow in values, a Vector of String[] rows laid out like
     * the table columns; slot 4 of each getVisibleColumns entry gives the column. With an empty
     * values Vector every key is blank; otherwise selectedRow must be a valid index.
     */
    public static Vector getRowValues(Vector definition, Vector values, int selectedRow) {
        Vector listDefinition = getVisibleColumns(definition);
        Vector results = new Vector();
        for (int i = 0; i < listDefinition.size(); i++) {
            results.addElement("");
        }
        if (values.size() > 0) {
            for (int i = 0; i < listDefinition.size(); i++) {
                int tableColumn = Integer.valueOf(((String[]) listDefinition.get(i))[4]);
                String str = "";
                str = ((String[]) values.get(selectedRow))[tableColumn];
                results.setElementAt(str, i);
            }
        }
        return results;
    }

    /**
     * Reads the key cells of one table row. An out-of-range selectedRow, including -1, gives one
     * blank value per key.
     */
    public static Vector readTableRow(Vector definition, Table table, int selectedRow) {
        Vector result = new Vector();
        Vector listDefinition = getVisibleColumns(definition);
        for (int i = 0; i < listDefinition.size(); i++) {
            String value = "";
            if (selectedRow < 0 || selectedRow >= table.getItemCount()) {
                result.addElement(value);
                continue;
            } else {
                int row = Integer.valueOf(((String[]) listDefinition.get(i))[4]) ;
                value = table.getItems()[selectedRow].getText(row);
                result.addElement(value);
            }
        }
        return result;
    }

    /**
     * Returns true only when backupValues holds exactly one value per key column and each one
     * equals the key cell in table row selectedRow. A null or wrongly sized backupValues gives
     * false, and selectedRow must be a valid row index.
     */
    public static boolean rowMatchesTable(Vector definition, Vector backupValues, Table table, int selectedRow) {
        boolean modified = true;
        Vector listDefinition = getVisibleColumns(definition);
        if (backupValues == null) {
            modified = false;
        } else {
            if (backupValues.size() != listDefinition.size()) {
                modified = false;
            } else {
                for (int i = 0; i < listDefinition.size(); i++) {
                    int row = Integer.valueOf(((String[]) listDefinition.get(i))[4]);
                    String text = table.getItems()[selectedRow].getText(row);
                    if (!text.equals(backupValues.get(i))) {
                        modified = false;
                        break;
                    }
                }
            }
        }
        return modified;
    }
    
    /**
     * Builds the key-column list. For each definition row with a non-empty slot 7, which
     * readColumnMetadata fills only for primary-key columns, it adds {column name, type, digits,
     * definition index, table column}. The table column counts one per definition row, plus one
     * more after each row with a lookup format in slot 13, because loaded rows carry the joined
     * value next to it. Example: id, supply_id (lookup), name, code (key) gives code definition
     * index 3 and table column 4.
     */
    public static Vector getVisibleColumns(Vector definition) {
        Vector results = new Vector();
        int tableColumnIndex = 0;
        for (int i = 0; i < definition.size(); i++) {
            if (((String[]) definition.get(i))[7].length() > 0) {
                // i is defenition row.
                results.addElement(new String[] { ((String[]) definition.get(i))[1], ((String[]) definition.get(i))[3],
                        ((String[]) definition.get(i))[5], String.valueOf(i), String.valueOf(tableColumnIndex) });
            }
            tableColumnIndex += 1;
            // fkFormat can be not empty, sql can use table joins.
            String fkFormat = ((String[]) definition.get(i))[13];
            if (fkFormat.length() > 0) {
                tableColumnIndex += 1;
            }
        }
        return results;
    }
    
    /**
     * Returns the first definition index whose slot 1 equals column exactly, or -1 when no row
     * does.
     */
    public static int indexOfColumn(Vector definition, String column) {
        int found = -1;
        for (int i = 0; i < definition.size(); i++) {
            String name = ((String[]) definition.get(i))[1];
            if (name.equals(column)) {
                found = i;
                break;
            }
        }
        return found;
    }
    
    /**
     * Looks up one display value. The format "table,key,column[,…]" (commas or @) gives "select
     * column from table where key=?", with keyValue bound as a string. An empty format, fewer than
     * three pieces or an SQL error give an empty string, and a key with no row gives null.
     * Example: "d_supply,supply_id,supply_sname" returns the supply_sname of the row whose
     * supply_id equals keyValue.
     */
    public static String queryScalar(Connection connection, String fkFormat, String keyValue) {
        String result = "";
        if (fkFormat.length() == 0) {
            return result;
        }
        Statement statement = null;
        try {
            statement = connection.createStatement();
            String formatStr = fkFormat;
            formatStr = formatStr.replace(",", "@");
            String formatParts[] = formatStr.split("@");
            if (formatParts.length >= 3) {
                String fk_table = formatParts[0];
                String fk_key = formatParts[1];
                String fk_column = formatParts[2];
                PreparedStatement query = connection.prepareStatement(
                        "select " + fk_column + " from " + fk_table + " where " + fk_key + "=?");
                query.setString(1, keyValue);
                ResultSet r = query.executeQuery();
                if (r.next()) {
                    result = r.getString(1);
                } else {
                    result = null;
                }
                r.close();
                query.close();
            }
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + ex);
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
        }
        return result;
    }
    
    /**
     * Lists, as ",n" tokens, the grid positions of joined display cells, counted so that they
     * equal the positions saveRecordWithDetails skips. Starting at minus the seq index shifts the
     * count to the seq column. Example: id, seq, prd_id (lookup), name with seq at 1 gives ",2",
     * the cell just after prd_id.
     */
    public static String buildSeqIndexList(Vector definition) {
        String out = "";
        int now = -indexOfColumn(definition, "seq");
        for (int i = 0; i < definition.size(); i++) {
            now += 1;
            String fk = ((String[]) definition.get(i))[13];
            if (fk.length() > 0) {
                out += "," + (now);
                now += 1;
            }
        }
        return out;
    }
    
    /**
     * Builds the definition for table path. Primary keys come from DatabaseMetaData, and names,
     * types, precision and scale from the metadata of a "limit 1" select. Options come from
     * lines[i], matched to database column i by position. Each entry has 17 slots: 0 #value#, 1
     * name, 2 caption before %, 3 type, 4 precision, 5 digits, 6 process letter, 7 the name if
     * primary key else blank, 8 (r), 9 (x), 10 (m), 11 |…|, 12 ^…^, 13 *…*, 14 $…$, 15 (p), 16
     * !…!. On an error, such as lines shorter than the column count, the entries built so far are
     * returned.
     */
    public static Vector readColumnMetadata(Connection connection, String path, String[] lines) {
        Vector set = new Vector();
        try {
            DatabaseMetaData meta = connection.getMetaData();
            ResultSet pkeys = meta.getPrimaryKeys(null, null, path);
            // Keys are wrapped as @name@, so the later contains test matches whole names only:
            // keys id and seq give "@@id@@seq@", which does not match a column named i.
            String formatStr = "@";
            while (pkeys.next()) {
                String strPk = pkeys.getString("COLUMN_NAME");
                formatStr += "@" + strPk + "@";
            }
            pkeys.close();
            // The select is run only to obtain ResultSetMetaData; at most one row is fetched.
            String query = "SELECT * FROM " + path + " limit 1";
            Statement statement = connection.createStatement();
            ResultSet r = statement.executeQuery(query);
            ResultSetMetaData metadata = r.getMetaData();
            int n = metadata.getColumnCount();
            r.close();
            for (int i = 0; i < n; i++) {
                String columnName = metadata.getColumnName(i + 1);
                String containKeys = "";
                // 自訂格式
                String selectedValue = "";
                String fk_o_table  = "";
                String fk_o_key  = "";
                String fk_table  = "";
                String fk_key  = "";
                String fk_column  = "";
                // Each paired marker encloses its value: replacing that marker with @ and
                // splitting puts the enclosed text at index 1. Example: "採購日期%(r)(c)(m)#date#"
                // gives the # value "date", and "…*d_supply,supply_id,supply_sname,廠商簡稱*" gives
                // the whole comma list as the * value in slot 13.
                String[] format;
                // 自訂格式的第一組
                if (lines[i].contains("|")) {
                    format = lines[i].replace("|", "@").split("@");
                    if (format.length >= 2) {
                        fk_table = format[1];
                    }
                }
                if (lines[i].contains("^")) {
                    format = lines[i].replace("^", "@").split("@");
                    if (format.length >= 2) { 
                        fk_key = format[1];
                    }
                }
                // 自訂格式的選定值
                if (lines[i].contains("#")) {
                    format = lines[i].replace("#", "@").split("@");
                    if (format.length >= 2) { 
                        selectedValue = format[1];
                    }
                }
                // % ends the caption: the text before it becomes slot 2, e.g. 營業稅 from the
                // tax-type line, and a line without % keeps an empty caption.
                if (lines[i].contains("%")) {
                    format = lines[i].replace("%", "@").split("@");
                    if (format.length > 0) {
                        containKeys = format[0];
                    }
                }
                if (lines[i].contains("*")) {
                    format = lines[i].replace("*", "@").split("@");
                    if (format.length >= 2) {
                        fk_o_table = format[1];
                    }
                }
                if (lines[i].contains("$")) {
                    format = lines[i].replace("$", "@").split("@");
                    if (format.length >= 2) {
                        fk_o_key = format[1];
                    }
                }
                if (lines[i].contains("!")) {
                    format = lines[i].replace("!", "@").split("@");
                    if (format.length >= 2) {
                        fk_column = format[1];
                    }
                }

                // Any type name containing "char" is reported as varchar, so the later substring
                // tests see a single text type.
                String metaName = metadata.getColumnTypeName(i + 1);
                int length = metadata.getPrecision(i + 1);
                int digit = metadata.getScale(i + 1);
                // mysql char declared string 
                if (metaName.indexOf("char")>=0) {
                    metaName = "varchar";
                }
                String fProcess = "";
                String nonEnableReapt = "";
                String fld = "";
                String fk_inc = "";
                String pFlag = "";
                // Only the first process flag found is kept, checked in the order u, l, i, d, I,
                // D, s, t, T, c. contains is case-sensitive, so (i) and (I) differ. Example:
                // "廠商編號%(x)(u)(r)(m)…" gives u, and "稅額%(i)(x)" gives i.
                if (lines[i].contains("(u)")) {
                    fProcess = "u";
                } else if (lines[i].contains("(l)")) {
                    fProcess = "l";
                } else if (lines[i].contains("(i)")) {
                    fProcess = "i";
                } else if (lines[i].contains("(d)")) {
                    fProcess = "d";
                } else if (lines[i].contains("(I)")) {
                    fProcess = "I";
                } else if (lines[i].contains("(D)")) {
                    fProcess = "D";
                } else if (lines[i].contains("(s)")) {
                    fProcess = "s";
                } else if (lines[i].contains("(t)")) {
                    fProcess = "t";
                } else if (lines[i].contains("(T)")) {
                    fProcess = "T";
                } else if (lines[i].contains("(c)")) {
                    fProcess = "c";
                }
                if (lines[i].contains("(r)")) {
                    nonEnableReapt = "y";
                }
                if (lines[i].contains("(x)")) {
                    fld = "x";
                }
                if (lines[i].contains("(m)")) {
                    fk_inc = "y";
                }
                if (lines[i].contains("(p)")) {
                    pFlag = "y";
                }
                // The digit overrides (0)–(6) apply only to types containing float or num and
                // replace the database scale; they are tested in ascending order, so the lowest
                // one present wins. Example: "銷售額%(x)(2)" on a numeric column gives 2 digits.
                if (metaName.contains("float") || metaName.contains("num")) {     // 浮點數小位數
                    if (lines[i].contains("(0)")) {
                        digit = 0;
                    } else if (lines[i].contains("(1)")) {
                        digit = 1;
                    } else if (lines[i].contains("(2)")) {
                        digit = 2;
                    } else if (lines[i].contains("(3)")) {
                        digit = 3;
                    } else if (lines[i].contains("(4)")) {
                        digit = 4;
                    } else if (lines[i].contains("(5)")) {
                        digit = 5;
                    } else if (lines[i].contains("(6)")) {
                        digit = 6;
                    }
                }
                // formatStr.contains("@name@") is the primary-key test, so slot 7 is non-empty
                // exactly for key columns, which is what getVisibleColumns relies on.
                set.addElement(new String[] {selectedValue, columnName, containKeys, metaName, length + "", 
                    (digit == 0) ? "0" : digit + "", fProcess, 
                    (formatStr.contains("@" + columnName + "@")) ? columnName : "", nonEnableReapt, fld, fk_inc, 
                    fk_table, fk_key, fk_o_table, fk_o_key, pFlag, fk_column});
            }
        } catch (Exception ex) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                    + "  : " + path + " " + ex);
        }
        return set;
    }
    
    /**
     * Finds the definition index of column and reads cell 2 of the table row with that index,
     * which fits a form table with one row per definition column and the value in column 2. An
     * unknown column, or an index past the table's rows, gives an empty string.
     */
    public static String getCellByColumn(Vector definition, String column, Table table, int selectedRow) {
        String value = "";
        int definitionIndex = -1;
        for (int i = 0; i < definition.size(); i++) {
            String columnName = ((String[]) definition.get(i))[1];
            if (columnName.equals(column)) {
                definitionIndex = i;
                break;
            }
        }
        if (definitionIndex >= 0 && definitionIndex < table.getItemCount()) {
            value = table.getItems()[definitionIndex].getText(2);
        }
        return value;
    }

    /**
     * Blocks edits for the table d_xxxxxxx only, where row 4 is checked; every other path returns
     * true at once. The row fails when cell 2 is a non-zero number for int, num or float types, or
     * any non-blank text for other types. A failure shows a box with the field name from cell 1
     * and its value, and returns false. Numeric cells must parse, or the exception propagates to
     * the caller.
     */
    public static boolean validateRequiredFields(Shell shell, String path, Vector definition, Table table) {
        String dbPath = path;
        Vector rules = new Vector();
        if (dbPath.equals("d_xxxxxxx")) {
            rules.addElement(new int[] { 4});
        }
        Vector matchItem = rules;
        if (matchItem.size() == 0)
            return true;
        boolean ok = true;
        String name = "";
        String value = "";
        for (int i = 0; i < ((int[]) matchItem.get(0)).length; i++) {
            int row = ((int[]) matchItem.get(0))[i];
            String tableValue = table.getItems()[row].getText(2);
            if (tableValue.trim().length() > 0) {
                name = table.getItems()[row].getText(1);
                value = table.getItems()[row].getText(2);
                String type = ((String[]) definition.get(row))[3];
                if (type.contains("int")) {
                    int intValue = Integer.valueOf(value);
                    if (intValue != 0) {
                        ok = false;
                    }
                } else if (type.contains("num")) {
                    double doubleValue = Double.valueOf(value);
                    if (doubleValue != 0) {
                        ok = false;
                    }
                } else if (type.contains("float")) {
                    double doubleValue = Double.valueOf(value);
                    if (doubleValue != 0) {
                        ok = false;
                    }
                } else {
                    ok = false;
                }
                if (!ok) {
                    break;
                }
            }
        }
        if (!ok) {
            MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            errorMessage.setText("");
            errorMessage.setMessage("限制編輯\n\n" 
                    + "欄位名稱 : " + name + "\n\n" 
                    + "欄位資料 : " + value + "\n\n" 
                    + "已有資料!!\n\n");
            errorMessage.open();
        }
        return ok;
    }

    /**
     * Checks one value by its field name fld and shows an error box when the check fails. An empty
     * value passes unless c1 is true, in which case it fails with no message. The names uid,
     * tran_time, void_time, month, account_month, date, date_tw, time_short, time, station_id,
     * invoice and dot go to DbUtil checks, and any other name passes. time_short is tested with
     * ":00" appended, so "08:30" is checked as "08:30:00".
     */
    public static boolean validateFieldValue(Shell shell, String fld, String value, boolean fk_inc, boolean c1) {
        boolean ok = true;
        if (value.length() == 0) {
            if (c1) {
                ok = false;
                return ok;
            } else {
                ok = true;
                return ok;
            }
        }
        if (fld.equals("uid")) {             // 驗證統編
            if (!DbUtil.isValidUniformNumber(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("統一編號 " + value + " 檢核碼錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("tran_time") || fld.equals("void_time")) {  // 驗證日期時間
            if (!DbUtil.isValidDateTime(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("日期時間 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("月份 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("account_month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("帳款月份 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("date")) {     // 驗證日期
            if (!DbUtil.isValidDate(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("日期 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("date_tw")) {     // 驗證日期
            if (!DbUtil.isValidDate(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("日期 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("time_short")) {  // 只有時間
            if (!DbUtil.isValidTime(value + ":00")) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("時間 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("time")) {        // 只有時間
            if (!DbUtil.isValidTime(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("日期 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("station_id")) {      // 公司代碼
            if (!DbUtil.isKnownStation(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("公司代碼 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("invoice")) {
            if (!DbUtil.isValidIdNumber(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("發票號碼 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        } else if (fld.equals("dot")) {
            if (!DbUtil.isValidWeekCode(value)) {
                ok = false;
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("生產週期 " + value + " 檢查錯誤!!\n");
                errorMessage.open();
            }
        }
        return ok;
    }

    /**
     * Copies one master record of path, and its detail rows in backupPath, to a new key. The
     * source and target keys come from a two-row ExtendedConditionInputDialog. The copy runs only
     * if the dialog result is ready and has two rows, both keys are non-empty and differ, the
     * source master exists and the target does not. Column 0 of every copied row is replaced by
     * the target key. Returns {target key} on success; if the result was ready but nothing was
     * copied, an error box is shown and the Vector is empty.
     */
    static Vector copyRecordsToTarget(Shell shell, Connection connection, String path, String backupPath,
            Vector definition, Vector backupDefinition, String valueColumn, String fk_column) {
        boolean ok = false;
        Vector results = new Vector();
        // new int[2] is {0, 0}, so both input rows describe definition column 0, with captions
        // replaced by 來源編號 and 目地編號 and fk_column as the source row's preset.
        Vector updates = buildSourceTargetRows(definition, new int[2], new String[] { "來源編號", "目地編號" },
                new String[] { fk_column, "" }, new boolean[] { true, true });
        Thread thread = new Thread(new ExtendedConditionInputDialog(shell, path, updates));
        thread.start();
        if (!DatabaseManager.queryState.isExtrasReady()) {
        } else {
            Vector record = DatabaseManager.queryState.getExtras();
            // With any row count but two nothing is copied, ok stays false and the error box below
            // is shown.
            if (record.size() != 2) {
            } else {
                Statement stmt = null;
                try {
                    stmt = connection.createStatement();
                    String insertStr = SqlUtil.buildInsertSql(definition, path);
                    String insertStr_backup = SqlUtil.buildInsertSql(backupDefinition, backupPath);
                    PreparedStatement pstmt_m = connection.prepareStatement(insertStr);
                    PreparedStatement pstmt_m_backup = connection.prepareStatement(insertStr_backup);
                    String fromCondition = ((String[]) record.get(0))[9];
                    String toCondition = ((String[]) record.get(1))[9];
                    // fromCondition and toCondition are the values entered in slot 9 of the two
                    // rows; equal or empty values skip the copy.
                    if (!fromCondition.equals(toCondition) && fromCondition.length() > 0 && toCondition.length() > 0) {
                        ResultSet r;
                        boolean findMaster = false;

                        Vector vs = new Vector();
                        Vector bvs = new Vector();
                        // source master row
                        PreparedStatement selectMaster = connection
                                .prepareStatement("SELECT * FROM " + path + " where " + valueColumn + "=?");
                        selectMaster.setString(1, fromCondition);
                        r = selectMaster.executeQuery();
                        // The master row is read with select * and typed by definition position,
                        // so definition must list path's columns in database order. Numbers are
                        // formatted with the slot-5 digits here and parsed back with
                        // Double.valueOf or Integer.valueOf when bound.
                        if (r.next()) {
                            findMaster = true;
                            String[] paramArray = new String[definition.size()];
                            for (int i = 0; i < definition.size(); i++) {
                                String type = ((String[]) definition.get(i))[3];
                                int digit = Integer.valueOf(((String[]) definition.get(i))[5]);
                                if (type.contains("float")) {
                                    paramArray[i] = DbUtil.formatAmount(r.getDouble(i + 1), digit);
                                } else if (type.contains("num")) {
                                    paramArray[i] = DbUtil.formatAmount(r.getDouble(i + 1), digit);
                                } else if (type.contains("int")) {
                                    paramArray[i] = "" + r.getInt(i + 1);
                                } else {
                                    paramArray[i] = r.getString(i + 1);
                                }
                            }
                            vs.addElement(paramArray);
                        }
                        r.close();
                        // source detail rows
                        if (findMaster) {
                            PreparedStatement selectDetail = connection.prepareStatement("SELECT * FROM " + backupPath
                                    + " where " + valueColumn + "=?" + " order by seq");
                            selectDetail.setString(1, fromCondition);
                            r = selectDetail.executeQuery();
                            // Detail rows are read in seq order and typed by backupDefinition in
                            // the same way, so that definition must match backupPath's column
                            // order.
                            while (r.next()) {
                                String[] paramArray = new String[backupDefinition.size()];
                                for (int i = 0; i < backupDefinition.size(); i++) {
                                    String type = ((String[]) backupDefinition.get(i))[3];
                                    int digit = Integer.valueOf(((String[]) backupDefinition.get(i))[5]);
                                    if (type.contains("float")) {
                                        paramArray[i] = DbUtil.formatAmount(r.getDouble(i + 1), digit);
                                    } else if (type.contains("num")) {
                                        paramArray[i] = DbUtil.formatAmount(r.getDouble(i + 1), digit);
                                    } else if (type.contains("int")) {
                                        paramArray[i] = "" + r.getInt(i + 1);
                                    } else {
                                        paramArray[i] = r.getString(i + 1);
                                    }
                                }
                                bvs.addElement(paramArray);
                            }
                            r.close();
                            selectDetail.close();
                        }
                        // the target must not exist yet
                        boolean exists = false;
                        // The same prepared select is run again with the target key, to make sure
                        // it is free before anything is written.
                        selectMaster.setString(1, toCondition);
                        r = selectMaster.executeQuery();
                        if (r.next()) {
                            exists = true;
                        }
                        r.close();
                        selectMaster.close();
                        if (findMaster && !exists) {
                            // master
                            for (int i = 0; i < vs.size(); i++) {
                                String[] param = (String[]) vs.get(i);
                                for (int j = 0; j < param.length; j++) {
                                    String value = param[j];
                                    String type = ((String[]) definition.get(j))[3];
                                    int digit = Integer.valueOf(((String[]) definition.get(j))[5]);
                                    // Only the first column is rewritten with the target key.
                                    // Every other value, including detail seq numbers, is copied
                                    // unchanged, so valueColumn must be the first column of both
                                    // tables.
                                    if (j == 0) {
                                        value = toCondition;
                                    }
                                    if (type.contains("float")) {
                                        if (digit == 0) {
                                            double doubleValue = Double.valueOf(value);
                                            pstmt_m.setDouble(j + 1, (int) DbUtil.roundTo(doubleValue, digit));
                                        } else {
                                            double doubleValue = Double.valueOf(value);
                                            pstmt_m.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                                        }
                                    } else if (type.contains("num")) {
                                        double doubleValue = Double.valueOf(value);
                                        pstmt_m.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                                    } else if (type.contains("int")) {
                                        int intValue = Integer.valueOf(value);
                                        pstmt_m.setInt(j + 1, intValue);
                                    } else {
                                        pstmt_m.setString(j + 1, value);
                                    }
                                }
                                pstmt_m.addBatch();
                            }
                            // details
                            for (int i = 0; i < bvs.size(); i++) {
                                String[] param = (String[]) bvs.get(i);
                                for (int j = 0; j < param.length; j++) {
                                    String value = param[j];
                                    String type = ((String[]) backupDefinition.get(j))[3];
                                    int digit = Integer.valueOf(((String[]) backupDefinition.get(j))[5]);
                                    if (j == 0) {
                                        value = toCondition;
                                    }
                                    if (type.contains("float")) {
                                        if (digit == 0) {
                                            double doubleValue = Double.valueOf(value);
                                            pstmt_m_backup.setDouble(j + 1, (int) DbUtil.roundTo(doubleValue, digit));
                                        } else {
                                            double doubleValue = Double.valueOf(value);
                                            pstmt_m_backup.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                                        }
                                    } else if (type.contains("num")) {
                                        double doubleValue = Double.valueOf(value);
                                        pstmt_m_backup.setDouble(j + 1, DbUtil.roundTo(doubleValue, digit));
                                    } else if (type.contains("int")) {
                                        int intValue = Integer.valueOf(value);
                                        pstmt_m_backup.setInt(j + 1, intValue);
                                    } else {
                                        pstmt_m_backup.setString(j + 1, value);
                                    }
                                }
                                pstmt_m_backup.addBatch();
                            }

                            // Master and detail inserts commit together when auto-commit is
                            // switched back on; an exception in either batch rolls both back in
                            // the catch.
                            connection.setAutoCommit(false);
                            pstmt_m.executeBatch();
                            pstmt_m_backup.executeBatch();
                            connection.setAutoCommit(true);
                            pstmt_m.close();
                            pstmt_m_backup.close();

                            results.addElement(toCondition);
                            ok = true;
                        }
                    }
                } catch (Exception ex) {
                    try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName()
                            + " : " + ex);
                } finally {
                    try {
                        stmt.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (!ok) {
                MessageBox errorMessage = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                errorMessage.setText("提示訊息");
                errorMessage.setMessage("複製失敗\n");
                errorMessage.open();
            }
        }
        return results;
    }

    /**
     * Returns the per-column option strings that readColumnMetadata parses, one per database
     * column in table order, for d_purch and d_purch_detl; any other path gives null. Each string
     * is the caption, then %, then flags and paired markers: |…| option list, #…# selected value,
     * *table,key,column,caption* lookup, flags such as (x), (r), (m), (u), (c), (i) and (d), and
     * digit counts such as (2).
     */
    public static String[] getColumnDefinitions(String path) {
        String[] definitions = null;
        // The option list for the tax-type field; 應稅內含 and 應稅外加 are the names recalculateTotals
        // compares against to choose its tax mode.
        String c1List = "| ,免稅,零稅率,應稅內含,應稅外加,不開發票|";
        if (path.equals("d_purch")) {
            definitions = new String[] {
                "採購編號%(x)(r)(m)",
                "公司代碼%(u)(r)(m)(x)|SLI01=台灣,SLI02=菲律賓|",
                "採購日期%(r)(c)(m)#date#" ,
                "廠商編號%(x)(u)(r)(m)#supply_id#*d_supply,supply_id,supply_sname,廠商簡稱*",
                "採購型態%|中文採購單,英文採購單,外加工單|",
                "交易幣別%#currency_id#",
                "營業稅%" + c1List,
                "銷售額%(x)(2)",
                "稅額%(i)(x)"   ,
                "合計%(x)(2)"   ,
                "運費%(d)(2)"   ,
                "總金額%(x)(2)"  ,
                "註記%",
                "備記1%",
                "備記2%",
                "備記3%",
                "建檔員工%(x)#employee_name#",
                "作廢時間%(x)#date_time#"
            };
        } else if (path.equals("d_purch_detl")) {
            // The detail strings use the same syntax; (2) on quantity, amount and received
            // quantity fixes two decimals when the column type is numeric.
            String[] tmpAry = new String[] {
                "採購編號%(x)",
                "序號%(x)",
                "預進日期%#date#",
                "產品編號%(u)#prd_id#",
                "名稱規格%",
                "產品描述1%",
                "產品描述2%",
                "單位%(x)",
                "數量%(d)(2)",
                "單價%(d)",
                "金額%(d)(2)",
                "已進量%(d)(2)",
                "材料需求%#matr#"
            };
            definitions = tmpAry;

        }
        return definitions;
    }

    /**
     * Returns the fixed index list for d_purch, namely 0, 2, 3, 4, 5, 11 and 17, which in
     * getColumnDefinitions order are 採購編號, 採購日期, 廠商編號, 採購型態, 交易幣別, 總金額 and 作廢時間; every other path
     * gives null.
     */
    public static int[] getHiddenColumnIndexes(String path) {
        int[] orders = null;
        if (path.equals("d_purch")) {
            orders = new int[] {0,2,3,4,5,11,17};
        }      
        return orders;
    }

    /**
     * Recomputes the money fields of a purchase form from its detail grid. text rows follow the
     * d_purch layout, with each value in cell 2: 5 currency, 6 tax type, 7 net amount, 8 tax, 9
     * total, 10 freight, 11 grand total. Detail lines use cells 7, 8 and 9 for quantity, price and
     * amount. Amounts use 0 decimals for TWD and 2 for any other currency, and nothing happens
     * when either array is null.
     */
    public static void recalculateTotals(Text[][] text, Text[][] text_detl) {
        if (text == null || text_detl == null) {
            return;
        }
        String currenyId = text[5][2].getText();
        String taxType = text[6][2].getText();
        double taxRate = SqlUtil.getTaxRate(taxType);
        String str = "";
        double preTax = 0;
        int digit = 0;
        if (currenyId.equals("TWD")) {
            digit = 0;
        } else {
            digit = 2;
        }
        // 運費
        str = text[10][2].getText();
        // Freight is rounded to the currency digits, a blank field counts as 0, and the field is
        // written back formatted at the end.
        double delivery = (str.length() == 0) ? 0 : DbUtil.roundTo(Double.valueOf(str), digit);
        // 單一序號項目
        for (int i = 0; i < text_detl.length; i++) {
            // Lines with an empty cell 1 or cell 2 are skipped. For the others, quantity is
            // rounded to 2 decimals and price to 5, and amount = quantity × price at the currency
            // digits; e.g. 3 and 12.5 give 37.5 before that rounding. Each amount is written to
            // cell 9 and added to the net sum.
            if (text_detl[i][1].getText().length() == 0 || text_detl[i][2].getText().length() <= 0) {
                continue;
            }
            double quantity = 0.0;
            double price = 0.0;
            double amount = 0.0;
            str = text_detl[i][7].getText();
            String str1 = text_detl[i][8].getText();
            if (str.length() > 0) {
                quantity = DbUtil.roundTo(Double.valueOf(str), 2);
            }
            if (str1.length() > 0) {
                price = DbUtil.roundTo(Double.valueOf(str1), 5);
            }
            amount = DbUtil.multiplyPrecise(quantity, price, digit);
            text_detl[i][9].setText(DbUtil.formatAmount(amount, digit) + "");
            preTax = DbUtil.addPrecise(preTax, amount, digit);
        }
        // 稅額 合計 總金額
        int tax = 0;
        double total = 0.0;
        double grandTotal = 0.0;
        // The tax rate r comes from SqlUtil.getTaxRate. For 應稅外加, tax = round(net × r) and total =
        // net + tax. For 應稅內含 the line sum already includes tax: tax = round(sum ÷ (1 + r) × r)
        // and net = sum − tax. Any other type has zero tax. Example with r = 0.05: net 1000 gives
        // tax 50 and total 1050 in the first case, and a sum of 1050 gives tax 50 and net 1000 in
        // the second.
        if (taxType.equals("應稅外加")) {             // 應稅外加
            tax = (int) Math.round(DbUtil.multiplyPrecise(preTax, taxRate, 1)); // 小數位 四捨五入
            total = preTax + tax;
        } else if (taxType.equals("應稅內含")) {      // 應稅內含
            total = preTax;
            tax = (int) Math.round(DbUtil.multiplyPrecise((total / (1 + taxRate)), taxRate, 1));// 小數位 四捨五入
            preTax = total - tax;
        } else {
            total = preTax;
        }
        grandTotal = DbUtil.addPrecise(total, delivery, digit);
        text[7][2].setText(DbUtil.formatAmount(preTax, digit) + "");
        // tax is an int, so it is always shown with 0 decimals whatever the currency.
        text[8][2].setText(DbUtil.formatAmount(tax, 0) + "");
        text[9][2].setText(DbUtil.formatAmount(total, digit) + "");
        text[10][2].setText(DbUtil.formatAmount(delivery, digit) + "");
        text[11][2].setText(DbUtil.formatAmount(grandTotal, digit) + "");
    }
}
