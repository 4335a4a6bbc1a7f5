/*
 * Reads and edits rows of one database table through JDBC for an SWT form and table, building most
 * queries from column metadata vectors. readColumnMetadata builds one 17-field String[] per table
 * column: 0 the text between # marks, 1 the column name, 2 the title before %, 3 the type, 4 the
 * precision, 5 the decimal digits, 6 an edit code, 7 the name if it is a primary key, 8 to 10 and
 * 15 flags, 11 to 14 and 16 marker texts. visibleColumns, mergeColumnState, pickColumns,
 * filterEnabledColumns and subsetColumns reshape those rows into smaller layouts, and the query,
 * load, update, insert, delete and void methods read those layouts by fixed position, so a layout
 * change must be matched in every reader. Writes run as JDBC batches with auto-commit off and are
 * rolled back on failure, and deletes and voids first look for an authorized user after starting
 * LoginDialog. The one static field, resultRows, is reset by runWithProgressDialog.
 */
package app.db.form;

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

public class RecordDb {
    /**
     * Holds the rows that runWithProgressDialog returns; that method replaces it with a new empty
     * Vector at the start of every call, so rows from an earlier call never appear in a later
     * result.
     */
    static Vector resultRows;

    /**
     * Turns the metadata rows at the indexes PriceTables.rowSpans gives for the table into display
     * pairs of title and type, in metadata order rather than in the order of those indexes. A
     * column whose foreign key spec has four or more comma parts is followed by an extra pair, the
     * fourth part wrapped in bars with type c, matching the extra joined column that queryRows
     * reads for it.
     */
    public static Vector selectedColumns(String tableName, Vector metaColumns) {
        // Indexes into metaColumns; an index listed twice still selects its column once, because
        // membership is tested once per metadata row.
        int[] selectedIdx = PriceTables.rowSpans(tableName);
        Vector selected = new Vector();
        int idx, sidx;
        boolean isSelected;
        for (idx = 0; idx < metaColumns.size(); idx++) {
            isSelected = false;
            for (sidx = 0; sidx < selectedIdx.length; sidx++) {
                if (idx == selectedIdx[sidx]) {
                    isSelected = true;
                    break;
                }
            }

            if (!isSelected) {
                continue;
            }
            // Index 2 is the title taken before the percent sign, index 3 the database type name
            // and index 13 the foreign key spec, as laid out by readColumnMetadata.
            String colName = ((String[]) metaColumns.get(idx))[2];
            String colType = ((String[]) metaColumns.get(idx))[3];
            String colForeignKey = ((String[]) metaColumns.get(idx))[13];
            selected.addElement(new String[] { colName, colType });
            if (colForeignKey.length() > 0) {
                // For the spec d_supply,supply_id,supply_sname,X the split gives four parts and
                // the extra pair becomes |X| with type c; a spec with fewer parts adds nothing.
                String[] parts = colForeignKey.replace(",", "@").split("@");
                if (parts.length >= 4) {
                    selected.addElement(new String[] { "|" + parts[3] + "|", "c" });
                }
            }
        }
        return selected;
    }

    /**
     * Opens a small centred shell holding a progress bar, starts ProgressLoadThread with the
     * display, bar, shell, connection and query inputs, and runs the SWT event loop on the calling
     * thread until that shell is disposed. The caller must be on the display thread, since it runs
     * readAndDispatch; the method then returns resultRows as it stands.
     */
    public static Vector runWithProgressDialog(Connection con, String tableName,
            Vector metaColumns, String extended_query) {
        final int height = 60;
        resultRows = new Vector();
        try {
            final Display work_display = Display.getDefault();
            final Shell work_shell = new Shell(SWT.BORDER);
            Monitor[] monitors = work_display.getMonitors();
            int width = 500;
            work_shell.setSize(width, height);
            // Centres the 500 by 60 shell on the first monitor: on a 1920 by 1080 monitor at the
            // origin it lands at x 710, y 510; Math.max keeps it at the monitor's left or top edge
            // when the monitor is smaller than the shell.
            work_shell.setBounds(monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - width) / 2),
                    monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - height) / 2), width, height);
            work_shell.setBackground(new Color(work_display, new RGB(64, 128, 128)));
            work_shell.addPaintListener(new BorderPainter(work_shell, work_display));
            final ProgressBar progressBar = new ProgressBar(work_shell, SWT.HORIZONTAL);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            // The bar is inset 6 pixels from the top left and sized 480 by 42 for the 500 by 60
            // shell.
            progressBar.setBounds(6, 6, width - 20, height - 18);
            progressBar.addPaintListener(new ProgressTextPainter(progressBar, work_display));

            // The thread gets the shell and bar, and the loop below ends only when the shell is
            // disposed; the thread starts before the shell opens, so it may already be running
            // when the shell appears.
            ProgressLoadThread thread = new ProgressLoadThread(work_display, progressBar, work_shell, con,
                    tableName, metaColumns, extended_query);
            thread.start();
            work_shell.setActive();
            work_shell.open();
            // Dispatches pending events and sleeps when none are queued, which keeps the shell and
            // progress bar repainting while the load runs.
            while (!work_shell.isDisposed()) {
                if (!work_display.readAndDispatch()) {
                    work_display.sleep();
                }
            }
        } catch (Exception ei) {
        }
        // Any exception while building the shell is swallowed above, so the caller always gets a
        // Vector, empty if nothing filled it.
        return resultRows;
    }

    /**
     * Counts the matching rows, then selects the columns chosen by PriceTables.rowSpans plus one
     * joined column per foreign key, ordered by the key columns, and turns each result row into a
     * String[] in select-list order. Numbers are formatted with the column's decimal digits, and
     * pb.setSelection is called after every row.
     */
    public static Vector queryRows(Connection con, String tableName,
            Vector metaColumns, String extended_query, ProgressBar pb) {
        Vector rows = new Vector();
        Statement stmt = null;
        ResultSet rset = null;
        String sqlWhere = "";
        int idx = 0, offset = 0, count = 0, i = 0;
        double amount = 0;

        Vector alias_metaColumns = visibleColumns(metaColumns);
        int[] talkIdx = PriceTables.rowSpans(tableName);

        try {
            stmt = con.createStatement();

            // extended_query is appended as given after where, and an empty string gives no where
            // part at all; a null extended_query throws at length and ends in the catch with no
            // rows.
            sqlWhere = (extended_query.length() == 0) ? " "
                    : " where " + extended_query;

            // The count only scales the progress bar; it does not limit how many rows are read.
            rset = stmt
                    .executeQuery("SELECT count(*) FROM " + tableName + sqlWhere);
            if (rset.next()) {
                count = rset.getInt(1);
            }
            rset.close();
            offset = 0;
            // Sort keys come from visibleColumns, which keeps only columns with a primary key name
            // at index 7, so rows come back in key order.
            String order_column = " order by ";
            for (idx = 0; idx < alias_metaColumns.size(); idx++) {
                order_column += tableName + "."
                        + ((String[]) alias_metaColumns.get(idx))[0] + ",";
            }
            if (order_column.endsWith(",")) {
                order_column = order_column.substring(0, order_column.length() - 1);
            }
            String columns = "", tables = "";
            // The select list covers only metadata rows whose index is in talkIdx and uses the
            // real column name at index 1, so result positions follow metadata order.
            for (idx = 0; idx < metaColumns.size(); idx++) {
                boolean part = false;
                for (int j = 0; j < talkIdx.length; j++) {
                    if (idx == talkIdx[j]) {
                        part = true;
                        break;
                    }
                }

                if (!part) {
                    continue;
                }
                String column = ((String[]) metaColumns.get(idx))[1];
                String foreignKey = ((String[]) metaColumns.get(idx))[13];
                String[] parts = foreignKey.replace(",", "@").split("@");
                columns += tableName + "." + column + ",";
                // With the spec d_supply,supply_id,supply_sname,X on column supply_id, a left join
                // built by SqlUtil.buildSingleLeftJoin is appended and d_supply.supply_sname
                // follows that column in the select list, so the column takes two result
                // positions.
                if (parts.length >= 4) {
                    String joinTable = parts[0];
                    String joinKey = parts[1];
                    String mappedColumn = parts[2];
                    tables += SqlUtil.buildSingleLeftJoin(tableName, column, joinTable, joinKey) + " ";
                    columns += joinTable + "." + mappedColumn + ",";
                }
            }
            // Drops the trailing comma; if no column was selected the string is empty, substring
            // throws and the catch returns an empty result.
            columns = columns.substring(0, columns.length() - 1);
            rset = stmt.executeQuery("select " + columns + " from " + tableName
                    + tables + " " + sqlWhere + order_column);

            // offset counts the rows read so far; with count 200 the fiftieth row sets the bar to
            // 50*100/200 = 25. The count guard avoids a division by zero when the count query
            // found nothing.
            while (rset.next()) {
                offset++;
                if (count > 0) {
                    pb.setSelection(offset * 100 / count);
                }
                Vector row = new Vector();
                // idx walks the JDBC result columns from 1 while i walks metadata rows, because a
                // foreign key column adds a second result column that has no metadata row of its
                // own.
                idx = 1;
                for (i = 0; i < metaColumns.size(); i++) {
                    boolean part = false;
                    for (int j = 0; j < talkIdx.length; j++) {
                        if (i == talkIdx[j]) {
                            part = true;
                            break;
                        }
                    }

                    if (!part) {
                        continue;
                    }
                    String col_type = ((String[]) metaColumns.get(i))[3];
                    String colForeignKey = ((String[]) metaColumns.get(i))[13];
                    int decimal_digits = Integer
                            .valueOf(((String[]) metaColumns.get(i))[5]).intValue();

                    // The type name is tested by substring, float first, then num, then int, so a
                    // name holding several of these takes the first branch; any other type is read
                    // as a string and may be null.
                    if (col_type.contains("float")) {
                        amount = rset.getDouble(idx);
                        row.addElement(
                                DbUtil.formatAmount(Double.valueOf(amount), decimal_digits));
                    } else if (col_type.contains("num")) {
                        amount = rset.getDouble(idx);
                        row.addElement(
                                DbUtil.formatAmount(Double.valueOf(amount), decimal_digits));
                    } else if (col_type.contains("int")) {
                        row.addElement("" + rset.getInt(idx));
                    } else {
                        row.addElement(rset.getString(idx));
                    }
                    idx++;
                    // Reads the joined column added to the select list for this foreign key and
                    // moves past it, keeping idx in step with the select list.
                    if (colForeignKey.length() > 0) {
                        row.addElement(rset.getString(idx));
                        idx++;
                    }
                }
                // Each row is stored as a String[] in select-list order, the shape rowValuesAt
                // indexes into with its column positions.
                String[] cols = new String[row.size()];
                for (idx = 0; idx < row.size(); idx++) {
                    cols[idx] = (String) row.get(idx);
                }
                rows.addElement(cols);
            }
            rset.close();
        } catch (Exception ei) {
            // Errors are only printed to standard error with the class and method name; rows
            // collected before the failure are still returned.
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + ei);
        } finally {
            try {
                // When createStatement failed, stmt is null and the resulting exception is ignored
                // here.
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return rows;
    }

    /**
     * Returns one five-field row per metadata column: a marker, the title, the formatted value,
     * the joined foreign key value and an empty fifth field. Values are filled only when
     * key_values is non-empty and a record matches those key values; otherwise the value fields
     * stay empty.
     */
    public static Vector loadRecordValues(Connection con, String tableName,
            Vector metaColumns, Vector key_values) {
        Vector tableValues = new Vector();
        Vector alias_metaColumns = visibleColumns(metaColumns);
        Statement stmt = null;
        ResultSet rset = null;
        String sqlWhere = "";
        int i = 0;

        try {
            stmt = con.createStatement();
            String prefix = "", value = "";
            for (i = 0; i < metaColumns.size(); i++) {
                // A metadata row whose index 9 is x, set by the (x) code in its definition, gets
                // the ※ prefix.
                prefix = ((String[]) metaColumns.get(i))[9].equals("x")
                        ? "※"
                        : "";
                tableValues.addElement(new String[] {
                        prefix,
                        ((String[]) metaColumns.get(i))[2],
                        "",
                        "",
                        "" });
            }
            // key_values must follow visibleColumns order and be at least as long as that list;
            // each entry is matched by position against one key column.
            if (key_values.size() > 0) {
                sqlWhere = " where ";
                Vector params = new Vector();
                for (i = 0; i < alias_metaColumns.size(); i++) {
                    String column = ((String[]) alias_metaColumns.get(i))[0];
                    String col_type = ((String[]) alias_metaColumns.get(i))[1];
                    value = (String) key_values.get(i);
                    // Numeric keys are bound as BigDecimal with an empty value read as 0, so text
                    // such as abc throws and the method returns the rows with empty values.
                    if (col_type.contains("num") || col_type.contains("int") || col_type.contains("float")) {
                        value = (value.length() == 0) ? "0" : value;
                        sqlWhere += tableName + "." + column + "=? and ";
                        params.addElement(new BigDecimal(value));
                    } else {
                        sqlWhere += tableName + "." + column + "=? and ";
                        params.addElement(value);
                    }
                }
                // Cutting four characters removes the trailing and plus its space, leaving the
                // last condition followed by one space.
                sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 4);
                String columns = "", tables = "";
                // Unlike queryRows, every metadata column is selected here, each followed by its
                // joined foreign key column when the spec has four or more parts.
                for (i = 0; i < metaColumns.size(); i++) {
                    String column = ((String[]) metaColumns.get(i))[1];
                    String foreignKey = ((String[]) metaColumns.get(i))[13];
                    String[] parts = foreignKey.replace(",", "@").split("@");
                    columns += tableName + "." + column + ",";
                    if (parts.length >= 4) {
                        String joinTable = parts[0];
                        String joinKey = parts[1];
                        String mappedColumn = parts[2];
                        tables += SqlUtil.buildSingleLeftJoin(tableName, column, joinTable, joinKey) + " ";
                        columns += joinTable + "." + mappedColumn + ",";
                    }
                }
                columns = columns.substring(0, columns.length() - 1);
                // The prepared statement takes the place of the plain one, so the finally block
                // closes whichever statement is current.
                PreparedStatement pstmt = con.prepareStatement("select " + columns + " from " + tableName
                        + tables + " " + sqlWhere);
                stmt.close();
                stmt = pstmt;
                bindParams(pstmt, params);
                rset = pstmt.executeQuery();
                // Only the first matching row is read; idx follows the select list, one position
                // per column plus one per foreign key.
                if (rset.next()) {
                    int idx = 1;
                    for (i = 0; i < metaColumns.size(); i++) {
                        String[] row = (String[]) tableValues.get(i);
                        String col_type = ((String[]) metaColumns.get(i))[3];
                        int decimal_digits = Integer.valueOf(((String[]) metaColumns.get(i))[5]).intValue();
                        String colForeignKey = ((String[]) metaColumns.get(i))[13];
                        if (col_type.contains("float")) {
                            double n = rset.getDouble(idx);
                            value = DbUtil.formatAmount(Double.valueOf(n), decimal_digits);
                        } else if (col_type.contains("num")) {
                            double n = rset.getDouble(idx);
                            value = DbUtil.formatAmount(Double.valueOf(n), decimal_digits);
                        } else if (col_type.contains("int")) {
                            value = rset.getInt(idx) + "";
                        } else {
                            value = rset.getString(idx);
                        }
                        row[2] = value;
                        idx++;
                        // The joined value goes to field 3 of the column's row, leaving field 2
                        // for the column's own value.
                        if (colForeignKey.length() > 0) {
                            row[3] = rset.getString(idx);
                            idx++;
                        }
                        tableValues.set(i, row);
                    }
                }
                rset.close();
            }
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + ei);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return tableValues;
    }

    /**
     * Writes every form value in texts_border into the record found by the old key values in
     * menu_values, unless the new key values already belong to another record. Returns true only
     * when the batch ran; a taken key, unparsable number text or a database error writes nothing
     * and returns false.
     */
    public static boolean updateRecordFromForm(Connection con, String tableName,
            Vector metaColumns, Vector menu_values, Text[][] texts_border) {
        boolean done = false;
        Statement stmt = null;
        PreparedStatement pstmt = null;
        String sql = "", value_new = "";
        Vector key_values_new = new Vector();
        Vector alias_metaColumns = visibleColumns(metaColumns);
        int i = 0;
        boolean changed = false;
        String nullValue = "";

        try {
            stmt = con.createStatement();
            // The statement must take one placeholder per metadata column in metadata order, then
            // one per key column in visibleColumns order, because that is the order the two
            // binding loops below fill.
            sql = SqlUtil.buildUpdateSql(metaColumns, tableName);
            pstmt = con.prepareStatement(sql);
            // menu_values holds the old key values in visibleColumns order; any difference from
            // the key fields now on the form marks the key as changed.
            for (i = 0; i < alias_metaColumns.size(); i++) {
                value_new = (String) menu_values.get(i);
                // Index 3 of a visibleColumns row is the metadata index, which is also the form
                // row holding that column, and field 2 of a form row is its value text.
                nullValue = texts_border[Integer.valueOf(((String[]) alias_metaColumns.get(i))[3]).intValue()][2].getText();
                key_values_new.addElement(nullValue);
                if (!value_new.equals(nullValue)) {
                    changed = true;
                }
            }

            // a changed key must not collide with another existing record
            boolean exist = false;
            // When no key field changed the update targets the same record, so the check is
            // skipped; it would otherwise find that record itself and block the update.
            if (changed) {
                exist = recordExistsWithValues(con, tableName, alias_metaColumns, key_values_new);
            }
            // A taken key skips all binding and writing, so done stays false.
            if (!exist) {
                for (i = 0; i < metaColumns.size(); i++) {
                    // texts_border must have one row per metadata column in metadata order;
                    // parameter i+1 receives row i, with empty numeric text written as 0.
                    nullValue = texts_border[i][2].getText();
                    String col_type = ((String[]) metaColumns.get(i))[3];
                    int decimal_digits = Integer.valueOf(((String[]) metaColumns.get(i))[5]).intValue();
                    if (col_type.contains("int")) {
                        pstmt.setInt(i + 1, Integer.valueOf((nullValue.length() == 0) ? "0" : nullValue).intValue());
                    } else if (col_type.contains("num")) {
                        pstmt.setDouble(
                                i + 1,
                                DbUtil.roundTo(Double.valueOf((nullValue.length() == 0) ? "0" : nullValue), decimal_digits));
                    } else if (col_type.contains("float")) {
                        nullValue = (nullValue.length() == 0) ? "0" : nullValue;
                        // For a float column with no decimal digits the rounded value is cast to
                        // int, so any fraction DbUtil.roundTo leaves is dropped before the double
                        // is bound.
                        if (decimal_digits == 0) {
                            pstmt.setDouble(
                                    i + 1,
                                    ((int) DbUtil.roundTo(Double.valueOf(nullValue), decimal_digits)));
                        } else {
                            pstmt.setDouble(
                                    i + 1,
                                    DbUtil.roundTo(Double.valueOf(nullValue), decimal_digits));
                        }
                    } else {
                        pstmt.setString(i + 1, nullValue);
                    }
                }
                // the original key values fill the where part after the set columns
                for (i = 0; i < alias_metaColumns.size(); i++) {
                    String col_type = ((String[]) alias_metaColumns.get(i))[1];
                    int decimal_digits = Integer.valueOf(((String[]) alias_metaColumns.get(i))[2]).intValue();
                    value_new = (String) menu_values.get(i);

                    if (col_type.contains("int")) {
                        value_new = (value_new.length() == 0) ? "0" : value_new;
                        pstmt.setInt(metaColumns.size() + i + 1, Integer.valueOf(value_new).intValue());
                    } else if (col_type.contains("num")) {
                        value_new = (value_new.length() == 0) ? "0" : value_new;
                        pstmt.setDouble(
                                metaColumns.size() + i + 1,
                                DbUtil.roundTo(Double.valueOf(value_new), decimal_digits));
                    } else if (col_type.contains("float")) {
                        value_new = (value_new.length() == 0) ? "0" : value_new;
                        if (decimal_digits == 0) {
                            pstmt.setDouble(
                                    metaColumns.size() + i + 1,
                                    ((int) DbUtil.roundTo(Double.valueOf(value_new), decimal_digits)));
                        } else {
                            pstmt.setDouble(
                                    metaColumns.size() + i + 1,
                                    DbUtil.roundTo(Double.valueOf(value_new), decimal_digits));
                        }
                    } else {
                        pstmt.setString(metaColumns.size() + i + 1, value_new);
                    }
                }
                // The single batch entry runs with auto-commit off so a failure can be rolled back
                // before the exception reaches the outer catch.
                pstmt.addBatch();
                con.setAutoCommit(false);
                try {
                    pstmt.executeBatch();
                } catch (Exception be) {
                    con.rollback();
                    throw be;
                } finally {
                    // Turning auto-commit back on in the finally block commits a successful batch
                    // under standard JDBC rules and returns the connection to auto-commit for
                    // later callers.
                    con.setAutoCommit(true);
                }
                pstmt.close();
                done = true;
            }
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                    + ei);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return done;
    }

    /**
     * Builds key rows from the metadata merged with PriceTables.defaultRows, takes their values
     * from DatabaseManager.queryState, derives the third value from the first two, and inserts the
     * row when no record has the same key. On success the result holds the bound values of rows
     * carrying a key name; it is empty when input was not ready or the insert failed, and a
     * failure also shows an error box.
     */
    public static Vector insertNewRecord(Shell wshell, Connection con,
            String tableName, Vector metaColumns) {
        Statement stmt = null;
        String sql = "";
        String value = "";
        boolean passVerified = false, success = false;
        Vector errorMessages = new Vector();
        // The merged rows use the 13-field layout of mergeColumnState, whose field 9 is the value
        // slot filled below and whose field 10 holds the key column name.
        Vector alias_metaColumns = mergeColumnState(metaColumns,
                PriceTables.defaultRows(tableName));
        // The ready flag is read right after the dialog's thread starts; when it is false the
        // method returns the empty Vector without inserting or showing anything.
        Thread pwdThread = new Thread(new ExtendedConditionInputDialog(wshell,
                tableName, alias_metaColumns));
        pwdThread.start();
        passVerified = DatabaseManager.queryState.isExtrasReady();
        if (passVerified) {
            // Values are paired by position with the merged rows, so alias_metaColumns must have
            // at least as many rows as getExtras returns; only field 9 is copied.
            Vector assigned = DatabaseManager.queryState.getExtras();
            for (int i = 0; i < assigned.size(); i++) {
                ((String[]) alias_metaColumns.get(i))[9] = ((String[]) assigned
                        .get(i))[9];
                alias_metaColumns.set(i, ((String[]) alias_metaColumns.get(i)));
            }
            // The third merged row's value is replaced by DbUtil.getProductId of the first two
            // values, so at least three merged rows are required.
            String station_id = DbUtil.getProductId(
                    ((String[]) alias_metaColumns.get(0))[9], ((String[]) alias_metaColumns.get(1))[9]);
            String[] ss = (String[]) alias_metaColumns.get(2);
            ss[9] = station_id;
            alias_metaColumns.set(2, ss);
            try {
                stmt = con.createStatement();
                PreparedStatement pstmt = null;
                success = false;
                // Checks for an existing record with the same key rows; when one exists nothing is
                // written, success stays false and the error box below appears.
                if (!recordExists(con, tableName, alias_metaColumns)) {
                    // Placeholders are bound one per merged row in row order, so
                    // SqlUtil.buildKeyedInsertSql must list the columns in that same order.
                    sql = SqlUtil.buildKeyedInsertSql(alias_metaColumns, tableName);
                    pstmt = con.prepareStatement(sql);
                    for (int i = 0; i < alias_metaColumns.size(); i++) {
                        String[] subs = ((String[]) alias_metaColumns.get(i));
                        value = subs[9];
                        String col_type = subs[3];
                        int decimal_digits = Integer.valueOf(subs[5]).intValue();
                        if (col_type.contains("int")) {
                            value = (value.length() == 0) ? "0" : value;
                            pstmt.setInt(i + 1, Integer.valueOf(value).intValue());
                        } else if (col_type.contains("num")) {
                            value = (value.length() == 0) ? "0" : value;
                            pstmt.setDouble(
                                    i + 1,
                                    DbUtil.roundTo(Double.valueOf(value), decimal_digits));
                        } else if (col_type.contains("float")) {
                            value = (value.length() == 0) ? "0" : value;
                            if (decimal_digits == 0) {
                                pstmt.setDouble(
                                        i + 1,
                                        ((int) DbUtil.roundTo(Double.valueOf(value), decimal_digits)));
                            } else {
                                pstmt.setDouble(
                                        i + 1,
                                        DbUtil.roundTo(Double.valueOf(value), decimal_digits));
                            }
                        } else {
                            pstmt.setString(i + 1, value);
                        }
                        // Field 10 is non-empty only for key columns, so the returned Vector
                        // collects the key values bound for the insert.
                        if (subs[10].length() > 0) {
                            errorMessages.addElement(value);
                        }
                    }
                    pstmt.addBatch();
                    con.setAutoCommit(false);
                    // Switching auto-commit back on commits the batch; if the batch or the commit
                    // fails, the catch below rolls back and restores auto-commit.
                    pstmt.executeBatch();
                    con.setAutoCommit(true);
                    pstmt.close();
                    success = true;
                }
            } catch (Exception ei) {
                // Clearing the Vector makes a failed insert return no values even if some were
                // collected before the exception.
                try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
                errorMessages = new Vector();
                System.err.println(SqlUtil.getClassName() + "."
                        + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                        + ei);
            } finally {
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            }

            // A duplicate key and a database or number error both end here with the same error
            // box.
            if (!success) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
                mb.open();
            }
        }
        return errorMessages;
    }

    /**
     * Deletes every checked table row, matched by its key column values, after an authorized user
     * is found and the user answers yes to a confirmation showing the row count. Returns true only
     * when the delete batch ran; an empty selection shows an error box instead.
     */
    public static boolean deleteCheckedRows(Shell wshell, Connection con,
            String tableName, Vector metaColumns, Table table) {
        String sql = "";
        boolean passVerified = false, done = false;
        Vector alias_metaColumns = visibleColumns(metaColumns);
        int i = 0, j = 0, tran_idx;
        Vector selItems = new Vector();
        // Key values are read from the table cell at visibleColumns field 4, the column position
        // that counts one extra column after each foreign key column.
        for (i = 0; i < table.getItemCount(); i++) {
            if (table.getItems()[i].getChecked()) {
                String[] values = new String[alias_metaColumns.size()];
                for (j = 0; j < alias_metaColumns.size(); j++) {
                    tran_idx = Integer.valueOf(((String[]) alias_metaColumns.get(j))[4]).intValue();
                    values[j] = table.getItems()[i].getText(tran_idx);
                }
                selItems.addElement(values);
            }
        }

        if (selItems.size() > 0) {
            Thread pwd_thread = new Thread(new LoginDialog(wshell, true));
            pwd_thread.start();
            // DatabaseManager.config.getAuthorizedUser is read right after the LoginDialog thread
            // starts; an empty name ends the method with false and no prompt.
            passVerified=(DatabaseManager.config.getAuthorizedUser().length()>0);
            if (passVerified) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_QUESTION | SWT.YES
                        | SWT.NO);
                mb.setText("");
                mb.setMessage("是否刪除所勾選的資料?\n\n 共 " + selItems.size()
                        + " 筆\n\n請注意 : 刪除後不能還原");
                if (mb.open() == SWT.YES) {
                    try {
                        // For key columns station_id and no the statement becomes delete from t
                        // where station_id=? and no=? once the trailing and is cut.
                        sql = "delete from " + tableName + " where ";
                        for (i = 0; i < alias_metaColumns.size(); i++) {
                            String col = ((String[]) alias_metaColumns.get(i))[0];
                            sql += col + "=? and ";
                        }
                        sql = (sql.endsWith("and ")) ? sql.substring(0, sql.length()
                                - 4)
                                : sql;
                        PreparedStatement pstmt = con.prepareStatement(sql);
                        // Each checked row adds one batch entry with its key values bound in
                        // visibleColumns order.
                        for (i = 0; i < selItems.size(); i++) {
                            for (j = 0; j < ((String[]) selItems.get(i)).length; j++) {
                                String col_type = ((String[]) alias_metaColumns.get(j))[1];
                                int decimal_digits = Integer
                                        .valueOf(((String[]) alias_metaColumns.get(j))[2]).intValue();
                                if (col_type.contains("int")) {
                                    // Numbers are parsed straight from the cell text; text
                                    // Integer.valueOf or Double.valueOf cannot parse throws into
                                    // the catch, which rolls back and leads to the failure box.
                                    pstmt.setInt(j + 1, Integer.valueOf(((String[]) selItems.get(i))[j]).intValue());
                                } else if (col_type.contains("num")) {
                                    pstmt.setDouble(
                                            j + 1,
                                            DbUtil.roundTo(
                                                    Double.valueOf(((String[]) selItems.get(i))[j]),
                                                    decimal_digits));
                                } else if (col_type.contains("float")) {
                                    if (decimal_digits == 0) {
                                        pstmt.setDouble(
                                                j + 1,
                                                (int) DbUtil.roundTo(Double.valueOf(((String[]) selItems.get(i))[j]),
                                                        decimal_digits));
                                    } else {
                                        pstmt.setDouble(
                                                j + 1,
                                                DbUtil.roundTo(Double.valueOf(((String[]) selItems.get(i))[j]),
                                                        decimal_digits));
                                    }
                                } else {
                                    pstmt.setString(j + 1, ((String[]) selItems.get(i))[j]);
                                }
                            }
                            pstmt.addBatch();
                        }
                        // All entries run in one batch with auto-commit off, so a failure is
                        // rolled back as a whole by the catch.
                        con.setAutoCommit(false);
                        pstmt.executeBatch();
                        con.setAutoCommit(true);
                        pstmt.close();
                        done = true;
                    } catch (Exception ei) {
                        try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
                        System.err.println(SqlUtil.getClassName() + "."
                                + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                                + ei);
                    }
                    if (done) {
                        // The log line is the label followed by each key value and a bar: rows
                        // (A1, 1) and (A2, 2) give label|A1|1|A2|2|, with no mark between rows.
                        String log = "刪除|";
                        for (i = 0; i < selItems.size(); i++) {
                            for (j = 0; j < ((String[]) selItems.get(i)).length; j++) {
                                log += ((String[]) selItems.get(i))[j] + "|";
                            }
                        }
                        SqlUtil.writeLog(log);
                    } else {
                        // This box appears only when done is false, so it always carries the error
                        // icon and the failure text.
                        MessageBox mb2 = new MessageBox(wshell, done ? SWT.ICON_INFORMATION
                                : SWT.ICON_ERROR | SWT.OK);
                        mb2.setText("");
                        mb2.setMessage("刪除結果 : " + (done ? "成功" : "失敗"));
                        mb2.open();
                    }
                }
            }
        } else {
            // With no checked row the method shows an error box and returns false without looking
            // for a login.
            MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("");
            mb.setMessage("沒有勾選資料!!");
            mb.open();
            return done;
        }
        return done;
    }

    /**
     * Writes DbUtil.getDateTime into void_time of every checked row whose last table column is
     * empty, matched by key values, after an authorized user is found and the user confirms;
     * returns true when the update batch ran.
     */
    public static boolean voidCheckedRows(Shell wshell, Connection con,
            String tableName, Vector metaColumns, Table table) {
        String sql = "";
        boolean passVerified = false, done = false;
        Vector alias_metaColumns = visibleColumns(metaColumns);
        int i = 0, j = 0, tran_idx;
        Vector selItems = new Vector();
        // rows that are already voided (last column filled) are unchecked and skipped
        for (i = 0; i < table.getItemCount(); i++) {
            if (table.getItems()[i].getChecked()) {
                // Unchecking the skipped rows leaves only the rows to be voided checked, matching
                // the count shown in the confirmation.
                if (table.getItems()[i].getText(table.getColumnCount() - 1).length() <= 0) {
                    String[] values = new String[alias_metaColumns.size()];
                    for (j = 0; j < alias_metaColumns.size(); j++) {
                        tran_idx = Integer.valueOf(((String[]) alias_metaColumns.get(j))[4]).intValue();
                        values[j] = table.getItems()[i].getText(tran_idx);
                    }
                    selItems.addElement(values);
                } else {
                    table.getItems()[i].setChecked(false);
                }
            }
        }

        if (selItems.size() > 0) {
            Thread pwd_thread = new Thread(new LoginDialog(wshell, true));
            pwd_thread.start();
            passVerified=(DatabaseManager.config.getAuthorizedUser().length()>0);
            if (passVerified) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_QUESTION | SWT.YES
                        | SWT.NO);
                mb.setText("");
                mb.setMessage("是否作廢所勾選的資料?\n\n 共 " + selItems.size()
                        + " 筆\n\n請注意 : 作廢後不能還原");
                if (mb.open() == SWT.YES) {
                    try {
                        // The time text is written into the statement itself; only the key values
                        // are placeholders, bound from parameter 1.
                        sql = "update " + tableName + " set void_time='"
                                + DbUtil.getDateTime() + "' where ";
                        for (i = 0; i < alias_metaColumns.size(); i++) {
                            String col = ((String[]) alias_metaColumns.get(i))[0];
                            sql += col + "=? and ";
                        }
                        sql = (sql.endsWith("and ")) ? sql.substring(0, sql.length()
                                - 4)
                                : sql;

                        PreparedStatement pstmt = con.prepareStatement(sql);
                        for (i = 0; i < selItems.size(); i++) {
                            for (j = 0; j < ((String[]) selItems.get(i)).length; j++) {
                                String col_type = ((String[]) alias_metaColumns.get(j))[1];
                                int decimal_digits = Integer
                                        .valueOf(((String[]) alias_metaColumns.get(j))[2]).intValue();
                                if (col_type.contains("int")) {
                                    pstmt.setInt(j + 1, Integer.valueOf(((String[]) selItems.get(i))[j]).intValue());
                                } else if (col_type.contains("num")) {
                                    pstmt.setDouble(
                                            j + 1,
                                            DbUtil.roundTo(
                                                    Double.valueOf(((String[]) selItems.get(i))[j]),
                                                    decimal_digits));
                                } else if (col_type.contains("float")) {
                                    if (decimal_digits == 0) {
                                        pstmt.setDouble(
                                                j + 1,
                                                (int) DbUtil.roundTo(Double.valueOf(((String[]) selItems.get(i))[j]),
                                                        decimal_digits));
                                    } else {
                                        pstmt.setDouble(
                                                j + 1,
                                                DbUtil.roundTo(Double.valueOf(((String[]) selItems.get(i))[j]),
                                                        decimal_digits));
                                    }
                                } else {
                                    pstmt.setString(j + 1, ((String[]) selItems.get(i))[j]);
                                }
                            }
                            pstmt.addBatch();
                        }
                        con.setAutoCommit(false);
                        pstmt.executeBatch();
                        con.setAutoCommit(true);
                        pstmt.close();
                        done = true;
                    } catch (Exception ei) {
                        try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
                        System.err.println(SqlUtil.getClassName() + "."
                                + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                                + ei);
                    }
                    if (done) {
                        // Values of one row are joined by spaces and each row ends in a bar: rows
                        // (A1, 1) and (A2, 2) give label|A1 1 |A2 2 |.
                        String log = "作廢|";
                        for (i = 0; i < selItems.size(); i++) {
                            for (j = 0; j < ((String[]) selItems.get(i)).length; j++) {
                                log += ((String[]) selItems.get(i))[j] + " ";
                            }
                            log += "|";
                        }
                        SqlUtil.writeLog(log);
                    } else {
                        MessageBox mb2 = new MessageBox(wshell, done ? SWT.ICON_INFORMATION
                                : SWT.ICON_ERROR | SWT.OK);
                        mb2.setText("");
                        mb2.setMessage("作廢結果 : " + (done ? "成功" : "失敗"));
                        mb2.open();
                    }
                }
            }
        } else {
            MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
            mb.setText("");
            mb.setMessage("沒有勾選資料!!");
            mb.open();
            return done;
        }
        return done;
    }

    /**
     * Reports whether a record already has the key values held in field 9 of the mergeColumnState
     * rows whose field 10 is set. Any error, including a failed prepare, is logged and reported as
     * false.
     */
    private static boolean recordExists(Connection con, String tableName,
            Vector alias_metaColumns) {
        boolean exists = false;
        Statement stmt = null;
        ResultSet rset2 = null;
        String sqlWhere = "";
        int i = 0;
        String value = "", title = "";
        try {
            stmt = con.createStatement();
            sqlWhere = " where ";
            Vector params = new Vector();
            for (i = 0; i < alias_metaColumns.size(); i++) {
                // Field 1 is the column name and field 3 the type in the 13-field merged layout,
                // both copied from the metadata.
                String column = ((String[]) alias_metaColumns.get(i))[1];
                String col_type = ((String[]) alias_metaColumns.get(i))[3];
                value = ((String[]) alias_metaColumns.get(i))[9];
                title = ((String[]) alias_metaColumns.get(i))[10];
                // Only rows with a key name in field 10 take part; with none the statement ends in
                // a bare where, the prepare throws and false is returned.
                if (title.length() > 0) {
                    if (col_type.contains("num") || col_type.contains("int") || col_type.contains("float")) {
                        value = (value.length() == 0) ? "0" : value;
                        sqlWhere += tableName + "." + column + "=? and ";
                        params.addElement(new BigDecimal(value));
                    } else {
                        sqlWhere += tableName + "." + column + "=? and ";
                        params.addElement(value);
                    }
                }
            }
            if (sqlWhere.endsWith("and ")) {
                sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 4);
            }
            // SELECT * is enough because only the presence of a first row matters.
            PreparedStatement pstmt = con.prepareStatement("SELECT * FROM " + tableName + " " + sqlWhere);
            stmt.close();
            stmt = pstmt;
            bindParams(pstmt, params);
            rset2 = pstmt.executeQuery();
            exists = rset2.next();
            rset2.close();
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                    + ei);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return exists;
    }

    /**
     * Reports whether a record has the values in key_values, paired by position with the
     * visibleColumns rows in alias_metaColumns; updateRecordFromForm uses it to test new key
     * values before writing.
     */
    private static boolean recordExistsWithValues(Connection con,
            String tableName, Vector alias_metaColumns, Vector key_values) {
        boolean exists = false;
        Statement stmt = null;
        ResultSet rset2 = null;
        String sqlWhere = "";
        int i = 0;
        String column = "", col_type = "", value = "";
        try {
            stmt = con.createStatement();
            sqlWhere = " where ";
            Vector params = new Vector();
            for (i = 0; i < alias_metaColumns.size(); i++) {
                column = ((String[]) alias_metaColumns.get(i))[0];
                col_type = ((String[]) alias_metaColumns.get(i))[1];
                // Numeric keys go through BigDecimal with an empty value read as 0, and text keys
                // are bound as given, the same binding loadRecordValues uses.
                value = (String) key_values.get(i);
                if (col_type.contains("num") || col_type.contains("int") || col_type.contains("float")) {
                    value = (value.length() == 0) ? "0" : value;
                    sqlWhere += tableName + "." + column + "=? and ";
                    params.addElement(new BigDecimal(value));
                } else {
                    sqlWhere += tableName + "." + column + "=? and ";
                    params.addElement(value);
                }
            }
            if (sqlWhere.endsWith("and ")) {
                sqlWhere = sqlWhere.substring(0, sqlWhere.length() - 4);
            }
            PreparedStatement pstmt = con.prepareStatement("SELECT * FROM " + tableName + " " + sqlWhere);
            stmt.close();
            stmt = pstmt;
            bindParams(pstmt, params);
            rset2 = pstmt.executeQuery();
            exists = rset2.next();
            rset2.close();
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + " : "
                    + ei);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return exists;
    }

    /**
     * Binds params in order to placeholders 1, 2 and so on with setObject, leaving type conversion
     * to the driver; each caller adds a param exactly when it appends a placeholder.
     */
    private static void bindParams(PreparedStatement pstmt, Vector params) throws Exception {
        for (int p = 0; p < params.size(); p++) {
            pstmt.setObject(p + 1, params.get(p));
        }
    }

    /**
     * Turns metadata rows into 13-field rows: fields 0 to 6 copied, 7 a status, 8 a value taken
     * from exColumns, 9 an empty value slot, 10 the key name from metadata field 7, 11 metadata
     * field 11 and 12 the metadata index as text. Row order follows metadata order.
     */
    private static Vector mergeColumnState(Vector metaColumns, Vector exColumns) {
        int idx = 0, edx = 0;
        Vector cVector = new Vector();
        // With no saved rows only key columns are kept, each with status y and an empty field 8.
        if (exColumns.size() == 0) {
            for (idx = 0; idx < metaColumns.size(); idx++) {
                String s = ((String[]) metaColumns.get(idx))[7];
                if (s.length() > 0) {
                    String status = "y";
                    String tidx = "";
                    cVector.addElement(new String[] {
                            ((String[]) metaColumns.get(idx))[0],
                            ((String[]) metaColumns.get(idx))[1],
                            ((String[]) metaColumns.get(idx))[2],
                            ((String[]) metaColumns.get(idx))[3],
                            ((String[]) metaColumns.get(idx))[4],
                            ((String[]) metaColumns.get(idx))[5],
                            ((String[]) metaColumns.get(idx))[6],
                            status,
                            tidx,
                            "",
                            ((String[]) metaColumns.get(idx))[7],
                            ((String[]) metaColumns.get(idx))[11],
                            "" + idx
                    });
                }
            }
            return cVector;
        }
        // Otherwise a metadata column is kept only when some exColumns row names its index in
        // field 0; columns without one are left out, so the result can be shorter than the
        // metadata.
        for (idx = 0; idx < metaColumns.size(); idx++) {
            String s = "";
            for (edx = 0; edx < exColumns.size(); edx++) {
                // Field 0 must parse as an int; other text throws NumberFormatException, which
                // this method does not catch.
                if (Integer.valueOf(((String[]) exColumns.get(edx))[0]).intValue() != idx) {
                    continue;
                }
                // Field 1 true maps to y, xtrue to x and anything else to n.
                s = (((String[]) exColumns.get(edx))[1].equals("true") ? "y"
                        : ((String[]) exColumns.get(edx))[1].equals("xtrue") ? "x" : "n");
                String tidx = ((String[]) exColumns.get(edx))[2];
                cVector.addElement(new String[] {
                        ((String[]) metaColumns.get(idx))[0],
                        ((String[]) metaColumns.get(idx))[1],
                        ((String[]) metaColumns.get(idx))[2],
                        ((String[]) metaColumns.get(idx))[3],
                        ((String[]) metaColumns.get(idx))[4],
                        ((String[]) metaColumns.get(idx))[5],
                        ((String[]) metaColumns.get(idx))[6],
                        s,
                        tidx,
                        "",
                        ((String[]) metaColumns.get(idx))[7],
                        ((String[]) metaColumns.get(idx))[11],
                        "" + idx
                });
                // The first matching saved row wins; later rows for the same index are ignored.
                break;
            }
        }
        return cVector;
    }

    /**
     * Builds up to four 13-field rows, in the mergeColumnState layout, from the metadata indexes
     * in the first four entries of cidxs. cidxs, text_inputs, cidxs_encode and states must each
     * have at least four entries; an index at or beyond the metadata size is skipped.
     */
    public static Vector pickColumns(Vector metaColumns, int[] cidxs, String[] text_inputs, String[] cidxs_encode, boolean[] states) {
        Vector cVector = new Vector();
        int idx = 0, cidx = 0;
        String status = "", tidx = "";
        for (idx = 0; idx < 4; idx++) {
            cidx = cidxs[idx];
            if (cidx < metaColumns.size()) {
                // Status is y when the paired flag is set and empty otherwise, and field 8 takes
                // the paired cidxs_encode entry.
                status = states[idx] ? "y" : "";
                tidx = cidxs_encode[idx];
                // A non-empty text input replaces the title in field 2, and field 12 holds the
                // loop position 0 to 3 rather than the metadata index.
                cVector.addElement(new String[] {
                        ((String[]) metaColumns.get(cidx))[0],
                        ((String[]) metaColumns.get(cidx))[1],
                        (text_inputs[idx].length() == 0)
                                ? ((String[]) metaColumns.get(cidx))[2]
                                : text_inputs[idx],
                        ((String[]) metaColumns.get(cidx))[3],
                        ((String[]) metaColumns.get(cidx))[4],
                        ((String[]) metaColumns.get(cidx))[5],
                        ((String[]) metaColumns.get(cidx))[6],
                        status,
                        tidx,
                        "",
                        ((String[]) metaColumns.get(cidx))[7],
                        ((String[]) metaColumns.get(cidx))[11],
                        "" + idx
                });
            }
        }
        return cVector;
    }

    /**
     * Keeps the raw rows whose field 8 is y, ignoring case, and marks those also named in
     * enabledColumns. Each result row repeats status and fields 1 and 2 of the enabled entry at
     * fields 7 to 9 and again at 10 to 12, the positions buildWhereClause reads.
     */
    public static Vector filterEnabledColumns(Vector rawColumns, Vector enabledColumns) {
        Vector cVector = new Vector();
        String tidx = "", key = "", status = "";
        for (int idx = 0; idx < rawColumns.size(); idx++) {
            // In readColumnMetadata rows field 8 is y when the definition carries (r).
            if (((String[]) rawColumns.get(idx))[8].toLowerCase().equals("y")) {
                status = "";
                tidx = "";
                key = "";
                if (enabledColumns != null) {
                    // The loop does not stop at a match, so if two enabled entries share a name
                    // the last one supplies the values.
                    for (int edx = 0; edx < enabledColumns.size(); edx++) {
                        String name = ((String[]) enabledColumns.get(edx))[0];
                        if (name.equals(((String[]) rawColumns.get(idx))[1])) {
                            status = "y";
                            tidx = ((String[]) enabledColumns.get(edx))[1];
                            key = ((String[]) enabledColumns.get(edx))[2];
                        }
                    }
                }

                cVector.addElement(new String[] {
                        ((String[]) rawColumns.get(idx))[0],
                        ((String[]) rawColumns.get(idx))[1],
                        ((String[]) rawColumns.get(idx))[2],
                        ((String[]) rawColumns.get(idx))[3],
                        ((String[]) rawColumns.get(idx))[4],
                        ((String[]) rawColumns.get(idx))[5],
                        ((String[]) rawColumns.get(idx))[6],
                        status,
                        tidx,
                        key,
                        status,
                        tidx,
                        key
                });
            }
        }
        return cVector;
    }

    /**
     * Builds a literal where condition from rows in the filterEnabledColumns layout, reading field
     * 1 as the column, 10 as status, 11 as the from value and 12 as the to value; only rows with
     * status y and a from or to value contribute.
     */
    public static String buildWhereClause(String tableName,
            Vector alias_metaColumns) {
        String tSql = "", key = "", val_from = "", val_to = "", status = "";
        String[] strs;
        for (int idx = 0; idx < alias_metaColumns.size(); idx++) {
            strs = (String[]) alias_metaColumns.get(idx);
            key = strs[1];
            status = strs[10];
            // Single quotes are doubled, as SQL string literals require, before the values are
            // placed between quotes.
            val_from = strs[11].replace("'", "''");
            val_to = strs[12].replace("'", "''");
            if (status.toLowerCase().equals("y")) {
                // Both bounds give a range: from 100 and to 200 on column k of t produce
                // (t.k>='100' and t.k<='200'); a single bound becomes an equality on that value.
                if (val_from.length() > 0 && val_to.length() > 0) {
                    tSql += "(" + tableName + "." + key + ">='" + val_from + "' and "
                            + tableName + "." + key + "<='" + val_to + "') and ";
                } else if (val_from.length() > 0 && val_to.length() == 0) {
                    tSql += "(" + tableName + "." + key + "='" + val_from + "') and ";
                } else if (val_from.length() == 0 && val_to.length() > 0) {
                    tSql += "(" + tableName + "." + key + "='" + val_to + "') and ";
                }
            }
        }
        // Removes the final and plus its space, leaving a trailing space; with no condition the
        // result is an empty string.
        return (tSql.length() >= 4) ? tSql.substring(0, tSql.length() - 4) : "";
    }

    /**
     * Copies metadata fields 0 to 6 of the rows at selOffsets into ten-field rows whose status N,
     * operator = and empty value fill fields 7 to 9, the fields fetchFirstMatch reads. A null
     * array gives an empty Vector and offsets past the end are skipped.
     */
    public static Vector subsetColumns(Vector fullColumns, int[] selOffsets) {
        Vector resultColumns = new Vector();
        if (selOffsets == null) {
            return resultColumns;
        }
        for (int idx = 0; idx < selOffsets.length; idx++) {
            int savedIdx = selOffsets[idx];
            if (savedIdx >= fullColumns.size()) {
                continue;
            }
            resultColumns.addElement(new String[] {
                    ((String[]) fullColumns.get(savedIdx))[0],
                    ((String[]) fullColumns.get(savedIdx))[1],
                    ((String[]) fullColumns.get(savedIdx))[2],
                    ((String[]) fullColumns.get(savedIdx))[3],
                    ((String[]) fullColumns.get(savedIdx))[4],
                    ((String[]) fullColumns.get(savedIdx))[5],
                    ((String[]) fullColumns.get(savedIdx))[6],
                    "N",
                    "=", "" });
        }
        return resultColumns;
    }

    /**
     * Builds conditions from rows whose status field 7 is y and whose value field 9 is set, using
     * field 8 as the operator, then returns the key column values of the first matching record in
     * key order. Returns an empty Vector when no condition applies, nothing matches or the query
     * fails.
     */
    public static Vector fetchFirstMatch(Connection con, String tableName,
            Vector metaColumns,
            Vector alias_metaColumns) {
        Vector values = new Vector();
        Vector params = new Vector();
        String sqlWhere = "";
        String key = "", col_type = "", status = "", cname = "", value = "";
        String[] strs;
        for (int idx = 0; idx < alias_metaColumns.size(); idx++) {
            strs = (String[]) alias_metaColumns.get(idx);
            key = strs[1];
            col_type = strs[3];
            status = strs[7];
            cname = strs[8];
            value = strs[9];
            if (status.toLowerCase().equals("y") && value.length() > 0) {
                // Numeric columns put the value straight into the statement for every operator
                // except %, which binds a %value% pattern against the column cast to varchar.
                if (col_type.contains("int") || col_type.contains("num") || col_type.contains("float")) {
                    // Operators =, <, >, ≦, ≧ and ≠ become =, <, >, <=, >= and <>; for example ≧
                    // with value 5 on column k of t adds (t.k>=5). An operator other than these
                    // and % adds no condition.
                    if (cname.equals("=")) {
                        sqlWhere += "(" + tableName + "." + key + "=" + value + ") and ";
                    } else if (cname.equals("%")) {
                        sqlWhere += "(cast(" + tableName + "." + key + " as varchar) like ? ) and ";
                        params.addElement("%" + value + "%");
                    } else if (cname.equals("<")) {
                        sqlWhere += "(" + tableName + "." + key + "<" + value + ") and ";
                    } else if (cname.equals("≦")) {
                        sqlWhere += "(" + tableName + "." + key + "<=" + value + ") and ";
                    } else if (cname.equals(">")) {
                        sqlWhere += "(" + tableName + "." + key + ">" + value + ") and ";
                    } else if (cname.equals("≧")) {
                        sqlWhere += "(" + tableName + "." + key + ">=" + value + ") and ";
                    } else if (cname.equals("≠")) {
                        sqlWhere += "(" + tableName + "." + key + "<>" + value + ") and ";
                    }
                } else {
                    // Text columns always bind the value as a parameter, with % wrapping it in
                    // wildcards for a contains match.
                    if (cname.equals("=")) {
                        sqlWhere += "(" + tableName + "." + key + "=?) and ";
                        params.addElement(value);
                    } else if (cname.equals("%")) {
                        sqlWhere += "(" + tableName + "." + key + " like ? ) and ";
                        params.addElement("%" + value + "%");
                    } else if (cname.equals("<")) {
                        sqlWhere += "(" + tableName + "." + key + "<?) and ";
                        params.addElement(value);
                    } else if (cname.equals("≦")) {
                        sqlWhere += "(" + tableName + "." + key + "<=?) and ";
                        params.addElement(value);
                    } else if (cname.equals(">")) {
                        sqlWhere += "(" + tableName + "." + key + ">?) and ";
                        params.addElement(value);
                    } else if (cname.equals("≧")) {
                        sqlWhere += "(" + tableName + "." + key + ">=?) and ";
                        params.addElement(value);
                    } else if (cname.equals("≠")) {
                        sqlWhere += "(" + tableName + "." + key + "<>?) and ";
                        params.addElement(value);
                    }
                }
            }
        }
        // Cutting four characters drops the last and plus its space.
        sqlWhere = (sqlWhere.length() >= 4) ? sqlWhere.substring(0,
                sqlWhere.length() - 4)
                : "";
        String order_column = "";
        // With no usable condition the method returns at once rather than fetching an arbitrary
        // first row.
        if (sqlWhere.length() == 0) {
            return values;
        }
        Statement stmt = null;
        int idx = 0;
        ResultSet rset = null;
        try {
            stmt = con.createStatement();
            double amount = 0;
            // The parameter is reused to hold the key columns, which now drive both the sort order
            // and the values returned.
            alias_metaColumns = visibleColumns(metaColumns);
            order_column = " order by ";
            for (idx = 0; idx < alias_metaColumns.size(); idx++) {
                String column = ((String[]) alias_metaColumns.get(idx))[0];
                order_column += column + ",";
            }
            if (order_column.endsWith(",")) {
                order_column = order_column.substring(0, order_column.length() - 1);
            }
            // limit 1 with the ascending key sort makes the result the matching record with the
            // lowest key values.
            PreparedStatement pstmt = con.prepareStatement("select * from " + tableName + " where "
                    + sqlWhere + order_column + " limit 1");
            stmt.close();
            stmt = pstmt;
            bindParams(pstmt, params);
            rset = pstmt.executeQuery();
            if (rset.next()) {
                for (int i = 0; i < alias_metaColumns.size(); i++) {
                    strs = (String[]) alias_metaColumns.get(i);
                    col_type = strs[1];
                    int decimal_digits = Integer.valueOf(strs[2]).intValue();
                    // Field 3 of a visibleColumns row is the metadata index, and select * returns
                    // columns in table order, the order readColumnMetadata read them in, so the
                    // index plus one addresses the column.
                    int tidx = Integer.valueOf(strs[3]).intValue();
                    value = "";
                    if (col_type.contains("float")) {
                        amount = rset.getDouble(tidx + 1);
                        value = DbUtil.formatAmount(Double.valueOf(amount), decimal_digits);
                    } else if (col_type.contains("num")) {
                        amount = rset.getDouble(tidx + 1);
                        value = DbUtil.formatAmount(Double.valueOf(amount), decimal_digits);
                    } else if (col_type.contains("int")) {
                        value = "" + rset.getInt(tidx + 1);
                    } else {
                        value = rset.getString(tidx + 1);
                    }
                    values.addElement(value);
                }
            }
            rset.close();
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + ei);
        } finally {
            try {
                stmt.close();
            } catch (Exception ex) {
            }
        }
        return values;
    }

    /**
     * Returns the key column values of row selIndex of cVector, a Vector of String[] rows such as
     * queryRows returns, reading each key at its visibleColumns field 4 position. An empty cVector
     * gives one empty string per key; otherwise selIndex must be a valid row.
     */
    public static Vector rowValuesAt(Vector metaColumns, Vector cVector, int selIndex) {
        Vector alias_metaColumns = visibleColumns(metaColumns);
        Vector cVectorVal = new Vector();
        // The result starts as one empty string per key, so its size always equals the key count.
        for (int idx = 0; idx < alias_metaColumns.size(); idx++) {
            cVectorVal.addElement("");
        }
        if (cVector.size() > 0) {
            int i = 0, tran_idx = 0;
            for (i = 0; i < alias_metaColumns.size(); i++) {
                tran_idx = Integer.valueOf(((String[]) alias_metaColumns.get(i))[4]).intValue();
                cVectorVal.set(i, ((String[]) cVector.get(selIndex))[tran_idx]);
            }
            return cVectorVal;
        }
        return cVectorVal;
    }

    /**
     * Returns the key values of table row selIndex read at each key's column position; an index
     * outside the table yields one empty string per key.
     */
    public static Vector tableRowValues(Vector metaColumns, Table table, int selIndex) {
        Vector cVector = new Vector();
        int i = 0, tran_idx = 0;
        Vector alias_metaColumns = visibleColumns(metaColumns);
        for (i = 0; i < alias_metaColumns.size(); i++) {
            if (selIndex >= 0 && selIndex < table.getItemCount()) {
                tran_idx = Integer.valueOf(((String[]) alias_metaColumns.get(i))[4]).intValue();
                cVector.addElement(table.getItems()[selIndex].getText(tran_idx));
            } else {
                cVector.addElement("");
            }
        }
        return cVector;
    }

    /**
     * Reports whether table row selIndex shows exactly the key values in cVector, in
     * visibleColumns order; a null cVector or one of a different size never matches. selIndex must
     * lie inside the table.
     */
    public static boolean rowMatchesTable(Vector metaColumns, Vector cVector, Table table, int selIndex) {
        boolean check = true;
        int i = 0, tran_idx = 0;
        Vector alias_metaColumns = visibleColumns(metaColumns);
        if (cVector != null && cVector.size() == alias_metaColumns.size()) {
            for (i = 0; i < alias_metaColumns.size(); i++) {
                tran_idx = Integer.valueOf(((String[]) alias_metaColumns.get(i))[4]).intValue();
                if (!table.getItems()[selIndex].getText(tran_idx).equals(cVector.get(i))) {
                    check = false;
                    break;
                }
            }
        } else {
            check = false;
        }
        return check;
    }

    /**
     * Keeps the metadata rows whose field 7 is non-empty, which readColumnMetadata sets only for
     * primary key columns, as five-field rows: name, type, decimal digits, metadata index and
     * column position in the displayed table.
     */
    public static Vector visibleColumns(Vector rawColumns) {
        String status;
        Vector alias_metaColumns = new Vector();
        int tran_idx = 0;
        // tran_idx counts table columns; a foreign key column takes an extra one
        for (int idx = 0; idx < rawColumns.size(); idx++) {
            status = ((String[]) rawColumns.get(idx))[7];
            if (status.length() > 0) {
                alias_metaColumns.addElement(new String[] {
                        ((String[]) rawColumns.get(idx))[1],
                        ((String[]) rawColumns.get(idx))[3],
                        ((String[]) rawColumns.get(idx))[5],
                        "" + idx,
                        "" + tran_idx
                });
            }
            // The position counter moves for every metadata row and once more after a foreign key:
            // for row a, row b with a foreign key and key row c, the positions are 0, 1, then 2
            // for b's joined column, and 3 for c.
            tran_idx++;
            status = ((String[]) rawColumns.get(idx))[13];
            if (status.length() > 0) {
                tran_idx++;
            }
        }

        return alias_metaColumns;
    }

    /**
     * Looks up one value by a spec of table,keycolumn,field, reading field from table where
     * keycolumn equals remoteCondition. An empty spec, one with fewer than three parts or a
     * failing query returns the empty string; a query with no match returns null.
     */
    public static String lookupValue(Connection con, String remoteTable, String remoteCondition) {
        PreparedStatement stmt1 = null;
        ResultSet rset1 = null;
        String value = "";
        if (remoteTable.length() == 0) {
            return "";
        }
        try {
            // For d_supply,supply_id,supply_sname and condition S1 the statement is select
            // supply_sname from d_supply where supply_id=? with S1 bound; a fourth part is
            // ignored.
            String[] strs = remoteTable.replace(",", "@").split("@");
            if (strs.length >= 3) {
                String modno_code = strs[0];
                String type = strs[1];
                String field = strs[2];
                stmt1 = con.prepareStatement("select " + field + " from " + modno_code + " where " + type + "=?");
                stmt1.setString(1, remoteCondition);
                rset1 = stmt1.executeQuery();
                if (rset1.next()) {
                    value = rset1.getString(1);
                } else {
                    value = null;
                }
                rset1.close();
            }
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + ei);
        } finally {
            try {
                stmt1.close();
            } catch (Exception ex) {
            }
        }
        return value;
    }

    /**
     * Finds the metadata index of the column named dboutName and returns the text in column 2 of
     * the table row at that index, so the table must hold one row per metadata column in metadata
     * order. Returns the empty string when no name matches or the index is past the last row.
     */
    public static String tableValueByField(Vector metaColumns, String dboutName, Table table, int selIndex) {
        int value_index = 2;
        String value = "";
        int i = 0, k = -1, tidx = value_index;
        for (i = 0; i < metaColumns.size(); i++) {
            if (((String[]) metaColumns.get(i))[1].equals(dboutName)) {
                k = i;
                break;
            }
        }
        if (k >= 0 && k < table.getItemCount()) {
            value = table.getItems()[k].getText(tidx);
        }
        return value;
    }

    /**
     * Checks value against the rule for the field name and shows an error box when the check
     * fails; returns false on failure and true otherwise, including for field names without a
     * rule.
     */
    public static boolean validateFieldValue(Shell wshell, String field,
            String value,
            boolean talk, boolean ovr) {
        // An empty value passes unless ovr is set, in which case it fails without a message.
        if (value.length() == 0) {
            return (ovr) ? false : true;
        }
        boolean done = true;
        // uid uses DbUtil.isValidUniformNumber; the other names use the date-time, year-month,
        // date, time, station and id number checks, with date and date_tw sharing the same date
        // check.
        if (field.equals("uid")) {
            if (!DbUtil.isValidUniformNumber(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("統一編號 " + value + " 檢核碼錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("tran_time") || field.equals("void_time")) {
            if (!DbUtil.isValidDateTime(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("日期時間 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("月份 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("account_month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("帳款月份 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("date")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("日期 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("date_tw")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("日期 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("time_short")) {
            // A short time gets seconds appended first, so 09:30 is checked as 09:30:00.
            if (!DbUtil.isValidTime(value + ":00")) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("時間 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("time")) {
            if (!DbUtil.isValidTime(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("日期 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("station_id")) {
            if (!DbUtil.isKnownStation(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("公司代碼 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        } else if (field.equals("invoice")) {
            if (!DbUtil.isValidIdNumber(value)) {
                MessageBox mb = new MessageBox(wshell, SWT.ICON_ERROR | SWT.OK);
                mb.setText("提示訊息");
                mb.setMessage("發票號碼 " + value + " 檢查錯誤!!\n");
                mb.open();
                done = false;
            }
        }
        return done;
    }

    /**
     * Checks the table rows listed in the first entry of PriceTables.talkRows; when one already
     * holds text or a non-zero number it asks for confirmation and then looks for an authorized
     * user. Returns true when no such row exists or an authorized user is found, false when the
     * user answers no or none is found.
     */
    public static boolean checkLimitedFields(Shell wshell, String tableName, Vector metaColumns, Table table) {
        int idx = -1;
        Vector talkIdx = PriceTables.talkRows(tableName);
        if (talkIdx.size() == 0) {
            return true;
        }
        String cName = "", value_new = "";
        boolean forbidden = true;
        // a restricted field that already holds a non-zero or text value needs confirmation
        for (int i = 0; i < ((int[]) talkIdx.get(0)).length; i++) {
            idx = ((int[]) talkIdx.get(0))[i];
            // Column 2 of a form row holds the value and column 1 its name; blank cells are
            // skipped.
            if (table.getItems()[idx].getText(2).trim().length() > 0) {
                cName = table.getItems()[idx].getText(1);
                value_new = table.getItems()[idx].getText(2);
                String col_type = ((String[]) metaColumns.get(idx))[3];
                // Numbers are parsed from the cell: 0 or 0.00 lets the loop go on, 5 leads to the
                // prompt; text that does not parse throws out of this method.
                if (col_type.contains("int")) {
                    if (Integer.valueOf(value_new).intValue() != 0) {
                        forbidden = false;
                    }
                } else if (col_type.contains("num")) {
                    if (Double.valueOf(value_new).doubleValue() != 0) {
                        forbidden = false;
                    }
                } else if (col_type.contains("float")) {
                    if (Double.valueOf(value_new).doubleValue() != 0) {
                        forbidden = false;
                    }
                } else {
                    // Any non-empty text in a column that is not numeric leads to the prompt.
                    forbidden = false;
                }
                if (!forbidden) {
                    break;
                }
            }
        }

        if (!forbidden) {
            MessageBox mb = new MessageBox(wshell, SWT.ICON_QUESTION | SWT.YES
                    | SWT.NO);
            mb.setText("");
            mb.setMessage("限制編輯欄位\n\n欄位名稱 : " + cName + "\n\n已有資料 : "
                    + value_new
                    + "\n\n是否確認要修改?");
            // On yes the result becomes whether DatabaseManager.config has an authorized user
            // right after the LoginDialog thread starts; on no, forbidden stays false.
            if (mb.open() == SWT.YES) {
                Thread pwd_thread = new Thread(new LoginDialog(wshell, true));
                pwd_thread.start();
                forbidden=(DatabaseManager.config.getAuthorizedUser().length()>0);
            }
        }
        return forbidden;
    }

    /**
     * Reads the primary key names and the result metadata of table_name and joins each column with
     * its definition string from table_columns, which must hold one entry per table column in
     * table order. Marker characters and bracketed codes in a definition fill the text and flag
     * fields of the 17-field row; a failure is logged with the table name and the rows built so
     * far are returned.
     */
    public static Vector readColumnMetadata(Connection con, String table_name, String[] table_columns) {
        int decimal_digits = 0;
        String col_type = "";
        String colForeignKey = "";
        String write_detail_table_name = "";
        String write_detail_column_name = "";
        String title = "";
        String reverse_title = "";
        String crudOp = "", description = "", gcolumn = "";
        Vector cVector = new Vector();
        try {
            DatabaseMetaData meta = con.getMetaData();
            ResultSet rs1 = meta.getPrimaryKeys(null, null, table_name);

            // Each key name is wrapped in @ marks, so keys id and no give @@id@@no@ and the later
            // contains check matches whole names only.
            String keys = "@";
            while (rs1.next()) {
                String pk = rs1.getString("COLUMN_NAME");
                keys += "@" + pk + "@";
            }
            rs1.close();
            // limit 1 keeps the fetch to at most one row; only the result metadata is used.
            String s = "SELECT * FROM " + table_name + " limit 1";
            Statement stmt = con.createStatement();
            ResultSet rs = stmt.executeQuery(s);
            ResultSetMetaData md = rs.getMetaData();
            int columns = md.getColumnCount();
            rs.close();
            String[] parts;
            for (int i = 0; i < columns; i++) {
                String col_name = md.getColumnName(i + 1);
                colForeignKey = "";
                write_detail_table_name = "";
                write_detail_column_name = "";
                reverse_title = "";
                title = "";
                crudOp = "";
                description = "";
                gcolumn = "";
                // each definition string carries its parts between marker characters
                if (table_columns[i].contains("|")) {
                    // Each marker is swapped for @ and the text split, so parts[1] is the text
                    // between the first and second occurrence of that marker: title%(r)|A,B,C|
                    // yields A,B,C for the bar. The same rule applies to ^, #, *, $ and !.
                    parts = table_columns[i].replace("|", "@").split("@");
                    if (parts.length >= 2) {
                        write_detail_table_name = parts[1];
                    }
                }
                if (table_columns[i].contains("^")) {
                    parts = table_columns[i].replace("^", "@").split("@");
                    if (parts.length >= 2) {
                        write_detail_column_name = parts[1];
                    }
                }
                if (table_columns[i].contains("#")) {
                    parts = table_columns[i].replace("#", "@").split("@");
                    if (parts.length >= 2) {
                        reverse_title = parts[1];
                    }
                }
                // The title is everything before the first percent sign, so title%(x) gives title.
                if (table_columns[i].contains("%")) {
                    parts = table_columns[i].replace("%", "@").split("@");
                    if (parts.length > 0) {
                        title = parts[0];
                    }
                }
                if (table_columns[i].contains("*")) {
                    parts = table_columns[i].replace("*", "@").split("@");
                    if (parts.length >= 2) {
                        colForeignKey = parts[1];
                    }
                }
                if (table_columns[i].contains("$")) {
                    parts = table_columns[i].replace("$", "@").split("@");
                    if (parts.length >= 2) {
                        description = parts[1];
                    }
                }
                if (table_columns[i].contains("!")) {
                    parts = table_columns[i].replace("!", "@").split("@");
                    if (parts.length >= 2) {
                        gcolumn = parts[1];
                    }
                }
                // Precision and scale come from the driver; for float columns the scale is
                // replaced below.
                col_type = md.getColumnTypeName(i + 1);
                int byte_len = md.getPrecision(i + 1);
                decimal_digits = md.getScale(i + 1);

                // Any type name containing char is reported as varchar, so character columns fall
                // into the string branches of the readers.
                col_type = (col_type.indexOf("char") >= 0) ? "varchar" : col_type;
                crudOp = "";
                // Only the first code found in this order is kept, so (u) wins over (i) when a
                // definition holds both.
                if (table_columns[i].contains("(u)")) {
                    crudOp = "u";
                } else if (table_columns[i].contains("(l)")) {
                    crudOp = "l";
                } else if (table_columns[i].contains("(i)")) {
                    crudOp = "i";
                } else if (table_columns[i].contains("(d)")) {
                    crudOp = "d";
                } else if (table_columns[i].contains("(I)")) {
                    crudOp = "I";
                } else if (table_columns[i].contains("(D)")) {
                    crudOp = "D";
                } else if (table_columns[i].contains("(s)")) {
                    crudOp = "s";
                } else if (table_columns[i].contains("(t)")) {
                    crudOp = "t";
                } else if (table_columns[i].contains("(T)")) {
                    crudOp = "T";
                } else if (table_columns[i].contains("(c)")) {
                    crudOp = "c";
                }

                // (r), (x), (m) and (p) set fields 8, 9, 10 and 15 independently of each other.
                String require = "", override = "", trigger = "", allowZero = "";
                if (table_columns[i].contains("(r)")) {
                    require = "y";
                }
                if (table_columns[i].contains("(x)")) {
                    override = "x";
                }
                if (table_columns[i].contains("(m)")) {
                    trigger = "y";
                }
                if (table_columns[i].contains("(p)")) {
                    allowZero = "y";
                }

                // Float columns take their digits from a (d1) to (d7) code instead of the driver
                // scale, defaulting to 0.
                if (col_type.contains("float")) {
                    decimal_digits = 0;
                    if (table_columns[i].contains("(d1)")) {
                        decimal_digits = 1;
                    } else if (table_columns[i].contains("(d2)")) {
                        decimal_digits = 2;
                    } else if (table_columns[i].contains("(d3)")) {
                        decimal_digits = 3;
                    } else if (table_columns[i].contains("(d4)")) {
                        decimal_digits = 4;
                    } else if (table_columns[i].contains("(d5)")) {
                        decimal_digits = 5;
                    } else if (table_columns[i].contains("(d6)")) {
                        decimal_digits = 6;
                    } else if (table_columns[i].contains("(d7)")) {
                        decimal_digits = 7;
                    }
                    if (decimal_digits == 0) {
                        if (crudOp.equals("d")) {
                            crudOp = "i";
                        } else if (crudOp.equals("D")) {
                            crudOp = "I";
                        }
                    }
                    if (decimal_digits > 0) {
                        if (crudOp.equals("i")) {
                            crudOp = "d";
                        } else if (crudOp.equals("I")) {
                            crudOp = "D";
                        }
                    }
                }
                // Field 7 gets the column name only for a primary key; visibleColumns and
                // mergeColumnState treat a non-empty field 7 as marking a key column.
                cVector.addElement(new String[] {
                        reverse_title,
                        col_name,
                        title,
                        col_type,
                        "" + byte_len,
                        (decimal_digits == 0) ? "0" : String.valueOf(decimal_digits),
                        crudOp,
                        (keys.contains("@" + col_name + "@")) ? col_name : "",
                        require,
                        override,
                        trigger,
                        write_detail_table_name,
                        write_detail_column_name,
                        colForeignKey,
                        description,
                        allowZero,
                        gcolumn
                });
            }
        } catch (Exception ei) {
            System.err.println(SqlUtil.getClassName() + "."
                    + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : "
                    + table_name + " " + ei);
        }
        return cVector;
    }

/**
 * Returns the definition strings readColumnMetadata parses, one per column in table order, for the
 * two table names listed and null for any other. The foreign key entry yields the spec
 * d_supply,supply_id,supply_sname plus a label, which queryRows and loadRecordValues turn into a
 * left join on d_supply.
 */
public static String[] columnDefinitions(String tableName) {
    if (tableName.equals("d_prd_inb")) {
        return new String[] { "進退編號%(x)(r)(m)", "公司代碼%(u)(r)(m)(x)#station#",
                "進退日期%(r)(c)(m)(x)#date#", "倉庫%(r)(m)|A,B,C|",
                "廠商編號%(x)(u)(r)(m)#supply_id#*d_supply,supply_id,supply_sname,廠商簡稱*",
                "交易幣別%#currency_id#", "金額合計%(x)(2)", "註記%", 
                "備記1%", "備記2%", "備記3%",
                "建檔員工%(x)#employee_name#", "作廢時間%(x)#date_time#" };
    } else if (tableName.equals("d_prd_inb_detl")) {
        return new String[] { "進退編號%(x)", "序號%(x)",
                "採購單號%#supply_purch_id#", "預進日期%#date#",
                "產品編號%#prd_id#", "摘要%", "單位%(x)", "數量%(D)(2)",
                "單價%(d)", "金額%(d)(2)", "備註%" };
    } 
    return null;
}

    /**
     * Returns a fixed index list for d_prd_inb and null for any other table name.
     */
    public static int[] columnIndexes(String tableName) {
        int[] cidx_r = null;
        if (tableName.equals("d_prd_inb")) {
            cidx_r = new int[] { 0, 2, 3, 4, 5, 6, 12 };
        }
        return cidx_r;
    }

/**
 * Recomputes each detail line's amount from its price and quantity text and writes the sum to the
 * header total. Both arrays must be non-null; null for either returns without any change.
 */
public static void recalcAmounts(Text[][] texts, Text[][] texts_detl) {
    if (texts == null || texts_detl == null) {
        return;
    }

    String currencyId = texts[5][2].getText();
    // The currency code in header row 5 picks the places: TWD uses 0 decimals and any other code
    // 2.
    int decimalPlaces = currencyId.equals("TWD") ? 0 : 2;
    double totalAmount = 0;
    for (int i = 0; i < texts_detl.length; i++) {
            // Only detail rows with text in column 3 are counted; others keep their amount and add
            // nothing to the total.
            if (texts_detl[i][3].getText().length() > 0) {
            double unitPrice = 0;
            double quantity = 0;
            String unitPriceText = texts_detl[i][6].getText();
                    String quantityText = texts_detl[i][7].getText();
                    if (unitPriceText.length() > 0) {
                        // An empty price or quantity counts as 0, so that line's amount becomes 0.
                        unitPrice = DbUtil.roundTo(Double.valueOf(unitPriceText), 2);
                    }
                    if (quantityText.length() > 0) {
                        quantity = DbUtil.roundTo(Double.valueOf(quantityText), 5);
                    }
                    // Each line amount is written back to column 8 formatted to the currency's
                    // places and added into the running total with the same places.
                    double lineAmount = DbUtil.multiplyPrecise(unitPrice, quantity, decimalPlaces);
                    texts_detl[i][8].setText(DbUtil.formatAmount(Double.valueOf(lineAmount), decimalPlaces) + "");
                    totalAmount = DbUtil.addPrecise(totalAmount, lineAmount, decimalPlaces);
        }
    }
    // The total is written to header row 6 column 2 even when no detail row counted, showing a
    // zero total.
    texts[6][2].setText(DbUtil.formatAmount(Double.valueOf(totalAmount), decimalPlaces));
    }
}
