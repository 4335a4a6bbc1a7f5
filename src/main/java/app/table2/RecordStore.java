/*
 * Static JDBC and SWT helpers for a table-maintenance screen. readColumnMetadata turns table
 * metadata and a per-column template string into String[17] column descriptors, and most other
 * methods build SQL text, bound parameters or row arrays from the slots of those descriptors.
 * Reads return the full list, one record laid out one column per row, or seq-ordered detail rows
 * padded with blanks. Writes update a record, replace detail rows, insert a header record, and
 * delete or void table rows after a login dialog and a confirmation. A descriptor whose slot 13 is
 * non-empty adds a joined lookup value right after its own value in each row array, which shifts
 * every later position.
 */
package app.table2;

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
import app.entry2.RecordDao;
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

public final class RecordStore {

    /**
     * Reset to a new empty Vector at the start of each runWithProgress call and returned once its
     * window closes; being static, it is one instance shared by every caller and thread.
     */
    static Vector results;

    /**
     * Builds {label, slot 3} header pairs for the descriptors whose position appears in the int
     * array returned by RecordDao.getHiddenColumnIndexes; positions not in that array are left
     * out. A descriptor with a joined lookup (slot 13 of four or more parts) adds a second centred
     * header right after its own, so the output can be longer than the number of kept columns and
     * lines up with the row arrays queryRows produces.
     */
    public static Vector buildColumnLabels(String tableName, Vector columns) {
        int[] displayColumns = RecordDao.getHiddenColumnIndexes(tableName);

        Vector labels = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            boolean visible = false;
            // Linear membership test of position i in the array; queryRows repeats the same test,
            // so both methods keep exactly the same columns in the same order.
            for (int c = 0; c < displayColumns.length; c++) {
                if (i == displayColumns[c]) {
                    visible = true;
                    break;
                }
            }
            if (visible) {
                // Slot 2 is the label text taken from the template; the replace shortens one
                // specific label text before it is shown.
                String label = ((String[]) columns.get(i))[2].replace("作廢時間", "作廢");
                String align = ((String[]) columns.get(i))[3];
                String hiddenIds = ((String[]) columns.get(i))[13];

                labels.addElement(new String[] { label, align });
                if (hiddenIds.length() > 0) {
                    // Commas are turned into '@' before the split, so both characters separate
                    // parts. For a slot 13 of "alias,lookup_table,name_col,Name" the fourth part
                    // gives the extra header "|Name|"; fewer than four parts adds nothing.
                    String[] hiddenValues = hiddenIds.replace(",", "@").split("@");
                    if (hiddenValues.length >= 4) {
                        labels.addElement(new String[] { "|" + hiddenValues[3] + "|", "c" });
                    }
                }
            }
        }

        return labels;
    }

    /**
     * Builds {label, slot 3} header pairs for every descriptor from the one named seq to the end,
     * the layout of the detail grid. Expects a seq column: if indexOfColumn returns -1, the first
     * columns.get(-1) throws. Each label gets at most one marker, chosen by the first non-empty of
     * slot 0, slot 11 and slot 12 in that order, and joined lookups add a centred header ending in
     * ※ right after their column.
     */
    public static Vector buildHeaderRows(Vector columns) {
        int startIndex = indexOfColumn(columns, "seq");
        Vector headers = new Vector();

        for (int i = startIndex; i < columns.size(); i++) {
            String key = ((String[]) columns.get(i))[0];
            String label = ((String[]) columns.get(i))[2];
            String align = ((String[]) columns.get(i))[3];
            String keyFlag = ((String[]) columns.get(i))[11];
            String indexFlag = ((String[]) columns.get(i))[12];
            String hiddenIds = ((String[]) columns.get(i))[13];

            // Priority order matters: a descriptor with both slot 0 and slot 11 set shows only the
            // first marker.
            if (key.length() > 0) {
                label = label + "⊙";
            } else if (keyFlag.length() > 0) {
                label = label + "∥";
            } else if (indexFlag.length() > 0) {
                label = label + "⊕";
            }

            headers.addElement(new String[] { label, align });
            if (hiddenIds.length() > 0) {
                String[] hiddenValues = hiddenIds.replace(",", "@").split("@");
                if (hiddenValues.length >= 4) {
                    headers.addElement(new String[] { "|" + hiddenValues[3] + "※|", "c" });
                }
            }
        }

        return headers;
    }

    /**
     * Shows a small bordered window with a progress bar, starts a QueryTask with the display, bar,
     * shell, connection, table, descriptors and where clause, then pumps SWT events on the calling
     * thread until the shell is disposed. The call blocks until then and returns the static
     * results vector; any exception during setup is swallowed, so the caller gets whatever results
     * holds at that point.
     */
    public static Vector runWithProgress(Connection connection, String tableName, Vector columns, String whereClause) {
        results = new Vector();

        try {
            Display display = Display.getDefault();
            Shell shell = new Shell(SWT.BORDER);
            Monitor[] monitors = display.getMonitors();
            shell.setSize(500, 60);
            // Centres the 500x60 window on the first monitor. For a 1920x1080 monitor at 0,0: x =
            // (1920-500)/2 = 710 and y = (1080-60)/2 = 510. Math.max keeps the window at the
            // monitor's origin, instead of a negative offset, when the monitor is smaller than the
            // window.
            shell.setBounds(
                monitors[0].getBounds().x + java.lang.Math.max(0, (monitors[0].getBounds().width - 500) / 2),
                monitors[0].getBounds().y + java.lang.Math.max(0, (monitors[0].getBounds().height - 60) / 2),
                500,
                60);
            shell.setBackground(new Color(display, new RGB(64, 128, 128)));

            // Custom painters for the shell and the bar; both receive the display for their
            // drawing.
            shell.addPaintListener(new ShellPainter(shell, display));

            ProgressBar progressBar = new ProgressBar(shell, SWT.HORIZONTAL);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            progressBar.setBounds(6, 6, 480, 42);
            progressBar.addPaintListener(new BarPainter(progressBar, display));

            // The task gets the shell along with the bar, so it holds what it needs to update
            // progress and close the window; the loop below ends only when the shell is disposed.
            QueryTask task = new QueryTask(
                    display,
                    progressBar,
                    shell,
                    connection,
                    tableName,
                    columns,
                    whereClause);
            task.start();

            shell.setActive();
            shell.open();
            // Standard SWT loop: dispatch pending events and sleep when none are waiting, until
            // disposal.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
        } catch (Exception exception) {}

        return results;
    }

    /**
     * Loads every matching row of the table for the kept columns (the same array test as
     * buildColumnLabels), ordered by the key columns and with joined lookup values inlined, as
     * String[] rows. A non-empty filter is used as the body of a where clause, and the progress
     * bar advances as rows are read. Any SQL or parse failure is printed, and whatever rows were
     * collected so far are returned.
     */
    public static Vector queryRows(Connection connection, String tableName, Vector columns, String filter, ProgressBar progressBar) {
        Vector rows = new Vector();
        Vector keyColumns = keyColumns(columns);
        int[] displayColumns = RecordDao.getHiddenColumnIndexes(tableName);
        Statement statement = null;

        try {
            statement = connection.createStatement();

            // An empty filter leaves a single space, so both statements run without a where
            // clause.
            String whereClause = " ";
            if (filter.length() > 0) {
                whereClause = " where " + filter;
            }

            int total = 0;
            // The row count comes first so the bar can show a percentage; with no rows or a failed
            // count, total stays 0 and the bar is never moved.
            ResultSet countResult = statement.executeQuery(
                    "SELECT count(*) FROM " + tableName + whereClause);
            if (countResult.next()) {
                total = countResult.getInt(1);
            }
            countResult.close();

            int processed = 0;
            // Orders by each key column, table-qualified, in descriptor order; the loop leaves a
            // trailing comma that the next check strips. With keys id and line on table t the
            // clause is " order by t.id,t.line".
            String sortClause = " order by ";
            for (int i = 0; i < keyColumns.size(); i++) {
                String name = ((String[]) keyColumns.get(i))[0];
                sortClause += tableName + "." + name + ",";
            }
            if (sortClause.endsWith(",")) {
                sortClause = sortClause.substring(0, sortClause.length() - 1);
            }

            String columnNames = "";
            String joinList = "";

            for (int i = 0; i < columns.size(); i++) {
                boolean visible = false;
                for (int c = 0; c < displayColumns.length; c++) {
                    if (i == displayColumns[c]) {
                        visible = true;
                        break;
                    }
                }
                // Each kept column contributes its own table-qualified name. A joined lookup also
                // contributes a left join built by SqlUtil and adds alias.column to the select
                // list, directly after the column it belongs to.
                if (visible) {
                    String source = ((String[]) columns.get(i))[1];
                    String hiddenIds = ((String[]) columns.get(i))[13];
                    String[] hiddenValues = hiddenIds.replace(",", "@").split("@");
                    columnNames += tableName + "." + source + ",";
                    if (hiddenValues.length >= 4) {
                        String aliasName = hiddenValues[0];
                        String aliasTable = hiddenValues[1];
                        String aliasColumn = hiddenValues[2];
                        joinList += SqlUtil.buildSingleLeftJoin(tableName, source, aliasName, aliasTable) + " ";
                        columnNames += aliasName + "." + aliasColumn + ",";
                    }
                }
            }
            // Drops the trailing comma; when no column is kept the string is empty, substring(0,
            // -1) throws, and the catch returns an empty list.
            columnNames = columnNames.substring(0, columnNames.length() - 1);

            ResultSet rowResult = statement.executeQuery(
                    "select " + columnNames + " from " + tableName + joinList + " " + whereClause + sortClause);
            while (rowResult.next()) {
                // Integer percentage of rows read: row 37 of 200 gives 3700 / 200 = 18.
                if (total > 0) {
                    processed++;
                    progressBar.setSelection((processed * 100) / total);
                }

                Vector rowValues = new Vector();
                // JDBC columns are 1-based, so reading starts at 1 and advances once per value,
                // plus once more for a joined value.
                int hiddenIndex = 1;
                for (int i = 0; i < columns.size(); i++) {
                    boolean visible = false;
                    for (int c = 0; c < displayColumns.length; c++) {
                        if (i == displayColumns[c]) {
                            visible = true;
                            break;
                        }
                    }
                    if (visible) {
                        String dataType = ((String[]) columns.get(i))[3];
                        String hiddenIds = ((String[]) columns.get(i))[13];
                        int precision = Integer.valueOf(((String[]) columns.get(i))[5]).intValue();
                        String value = "";

                        // Type matching uses contains on slot 3, checked in the order float, num,
                        // int, so the first matching substring decides the branch; numeric values
                        // are formatted by DbUtil.formatAmount with slot 5 as the digits after the
                        // point.
                        if (dataType.contains("float")) {
                            value = DbUtil.formatAmount(Double.valueOf(rowResult.getDouble(hiddenIndex)), precision);
                        } else if (dataType.contains("num")) {
                            value = DbUtil.formatAmount(Double.valueOf(rowResult.getDouble(hiddenIndex)), precision);
                        } else if (dataType.contains("int")) {
                            value = rowResult.getInt(hiddenIndex) + "";
                        } else if (((String[]) columns.get(i))[1].equals("void_time")) {
                            value = (rowResult.getString(hiddenIndex).length() > 0) ? "是" : "";
                        } else {
                            value = rowResult.getString(hiddenIndex);
                        }

                        rowValues.addElement(value);
                        hiddenIndex++;
                        // The extra read happens whenever slot 13 is non-empty, while the select
                        // list gained a joined column only for four or more parts; the two stay in
                        // step as long as every non-empty slot 13 has at least four parts.
                        if (hiddenIds.length() > 0) {
                            rowValues.addElement(rowResult.getString(hiddenIndex));
                            hiddenIndex++;
                        }
                    }
                }

                String[] rowArray = new String[rowValues.size()];
                for (int i = 0; i < rowValues.size(); i++) {
                    rowArray[i] = (String) rowValues.get(i);
                }
                rows.addElement(rowArray);
            }
            rowResult.close();
        } catch (Exception e) {
            // getStackTrace()[1] is the frame of this method, so the log line names the class and
            // method where the failure happened.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                // statement is still null if createStatement failed; the resulting exception is
                // swallowed here like any other close failure.
                statement.close();
            } catch (Exception ignored) {}
        }

        return rows;
    }

    /**
     * Reads a single record as one 5-slot row per descriptor: {※ when slot 9 is "x", label, value,
     * joined value, ""}. values holds the key values in keyColumns order; when it is empty, the
     * rows come back with blank value slots, as a blank form. All columns are selected, not only
     * the kept ones, so row i always describes descriptor i, and a key's descriptor position in
     * keyColumns slot 3 doubles as its editor row.
     */
    public static Vector loadRecord(Connection connection, String tableName, Vector columns, Vector values) {
        Vector rows = new Vector();
        Vector keyColumns = keyColumns(columns);
        Statement statement = null;

        try {
            statement = connection.createStatement();

            for (int i = 0; i < columns.size(); i++) {
                String group = ((String[]) columns.get(i))[9];
                String star = group.equals("x") ? "※" : "";
                rows.addElement(new String[] { star, ((String[]) columns.get(i))[2], "", "", "" });
            }

            // Numeric keys go in as bare literals, with an empty value sent as 0; other keys are
            // quoted with single quotes doubled, so a'b becomes 'a''b'.
            if (values.size() > 0) {
                String filter = " where ";
                for (int i = 0; i < keyColumns.size(); i++) {
                    String name = ((String[]) keyColumns.get(i))[0];
                    String dataType = ((String[]) keyColumns.get(i))[1];
                    String value = (String) values.get(i);
                    if (dataType.contains("float") || dataType.contains("num") || dataType.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        filter += tableName + "." + name + "=" + value + " and ";
                    } else {
                        filter += tableName + "." + name + "='" + value.replace("'", "''") + "' and ";
                    }
                }
                // Cuts the trailing "and " but keeps the space before it: " where t.id=5 and "
                // becomes " where t.id=5 ". values must have at least as many entries as there are
                // key columns.
                String whereClause = filter.substring(0, filter.length() - 4);

                String columnNames = "";
                String joinList = "";

                for (int i = 0; i < columns.size(); i++) {
                    String source = ((String[]) columns.get(i))[1];
                    String hiddenIds = ((String[]) columns.get(i))[13];
                    String[] hiddenValues = hiddenIds.replace(",", "@").split("@");
                    columnNames += tableName + "." + source + ",";
                    if (hiddenValues.length >= 4) {
                        String aliasName = hiddenValues[0];
                        String aliasTable = hiddenValues[1];
                        String aliasColumn = hiddenValues[2];
                        joinList += SqlUtil.buildSingleLeftJoin(tableName, source, aliasName, aliasTable) + " ";
                        columnNames += aliasName + "." + aliasColumn + ",";
                    }
                }
                columnNames = columnNames.substring(0, columnNames.length() - 1);

                ResultSet result;
                // Only the first result row is read; if no row matches, the value slots keep their
                // empty strings.
                if ((result = statement.executeQuery("select " + columnNames + " from " + tableName + joinList + " " + whereClause)).next()) {
                    int index = 1;
                    for (int i = 0; i < columns.size(); i++) {
                        String[] row = (String[]) rows.get(i);

                        String dataType = ((String[]) columns.get(i))[3];
                        int precision = Integer.valueOf(((String[]) columns.get(i))[5]).intValue();
                        String hiddenIds = ((String[]) columns.get(i))[13];
                        if (dataType.contains("float")) {
                            row[2] = DbUtil.formatAmount(Double.valueOf(result.getDouble(index)), precision);
                        } else if (dataType.contains("num")) {
                            row[2] = DbUtil.formatAmount(Double.valueOf(result.getDouble(index)), precision);
                        } else if (dataType.contains("int")) {
                            row[2] = result.getInt(index) + "";
                        } else {
                            row[2] = result.getString(index);
                        }

                        index++;
                        // A joined value, when present, goes into slot 3 of the same row rather
                        // than into a new row.
                        if (hiddenIds.length() > 0) {
                            row[3] = result.getString(index);
                            index++;
                        }

                        rows.set(i, row);
                    }
                }

                result.close();
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return rows;
    }

    /**
     * Loads the detail rows of one parent key, from the seq column to the last descriptor, ordered
     * by seq, then appends blank rows so the grid always offers ten free sequence numbers after
     * the highest one read. The keyColumns argument holds descriptors and is reduced through
     * keyColumns() to those with a primary-key slot, and values gives their values in that order.
     * Every row array has the same width, totalColumns, which counts joined values.
     */
    public static Vector loadSequencedRows(Connection connection, String tableName, Vector columns, Vector keyColumns, Vector values) {
        Vector rows = new Vector();
        Vector normalizedKeys = keyColumns(keyColumns);
        Statement statement = null;

        try {
            statement = connection.createStatement();

            int startIndex = indexOfColumn(columns, "seq");
            String filter = " where ";
            for (int i = 0; i < normalizedKeys.size(); i++) {
                String name = ((String[]) normalizedKeys.get(i))[0];
                String dataType = ((String[]) normalizedKeys.get(i))[1];
                String value = (String) values.get(i);
                if (dataType.contains("float") || dataType.contains("num") || dataType.contains("int")) {
                    if (value.length() == 0) {
                        value = "0";
                    }
                    filter += tableName + "." + name + "=" + value + " and ";
                } else {
                    filter += tableName + "." + name + "='" + value.replace("'", "''") + "' and ";
                }
            }
            String whereClause = filter.substring(0, filter.length() - 4);

            // seq is not table-qualified here, unlike the columns in the key filter.
            String order = " order by seq ";
            String columnNames = "";
            String joinList = "";
            int totalColumns = 0;

            for (int i = startIndex; i < columns.size(); i++) {
                String source = ((String[]) columns.get(i))[1];
                String hiddenIds = ((String[]) columns.get(i))[13];
                String[] hiddenValues = hiddenIds.replace(",", "@").split("@");
                columnNames += tableName + "." + source + ",";
                totalColumns++;

                if (hiddenValues.length >= 4) {
                    String aliasName = hiddenValues[0];
                    String aliasTable = hiddenValues[1];
                    String aliasColumn = hiddenValues[2];
                    joinList += SqlUtil.buildSingleLeftJoin(tableName, source, aliasName, aliasTable) + " ";
                    columnNames += aliasName + "." + aliasColumn + ",";
                    totalColumns++;
                }
            }
            columnNames = columnNames.substring(0, columnNames.length() - 1);

            // Stays 0 when no rows are read, so the blank rows then start at sequence 1.
            int maxSeq = 0;
            ResultSet result = statement.executeQuery("select " + columnNames + " from " + tableName + joinList + whereClause + order);
            while (result.next()) {
                Vector rowValues = new Vector();
                int index = 1;

                for (int i = startIndex; i < columns.size(); i++) {
                    String dataType = ((String[]) columns.get(i))[3];
                    String hiddenIds = ((String[]) columns.get(i))[13];
                    int precision = Integer.valueOf(((String[]) columns.get(i))[5]).intValue();

                    String value = "";
                    if (dataType.contains("float")) {
                        value = DbUtil.formatAmount(Double.valueOf(result.getDouble(index)), precision);
                    } else if (dataType.contains("num")) {
                        value = DbUtil.formatAmount(Double.valueOf(result.getDouble(index)), precision);
                    } else if (dataType.contains("int")) {
                        value = result.getInt(index) + "";
                    } else {
                        value = result.getString(index);
                    }

                    rowValues.addElement(value);
                    index++;

                    if (hiddenIds.length() > 0) {
                        rowValues.addElement(result.getString(index));
                        index++;
                    }
                }

                String[] row = new String[rowValues.size()];
                for (int i = 0; i < rowValues.size(); i++) {
                    row[i] = (String) rowValues.get(i);
                }
                rows.addElement(row);
                // The first value of each row is the seq column because reading starts at
                // startIndex; since rows arrive ordered by seq, the last assignment leaves the
                // highest number. The value must parse as an integer, otherwise the catch ends the
                // method before any blank rows are added.
                maxSeq = Integer.valueOf((String) rowValues.get(0)).intValue();
            }
            result.close();

            // append empty rows for the ten sequence numbers after the last one read
            for (int i = maxSeq + 1; i <= maxSeq + 10; i++) {
                // Skips any number already present among the read rows, comparing the first cell
                // as text. With rows 1, 2 and 3 read, blank rows 4 through 13 are added; with none
                // read, 1 through 10.
                boolean missing = true;
                for (int r = 0; r < rows.size() && missing; r++) {
                    String[] row = (String[]) rows.get(r);
                    if (row[0].equals(String.valueOf(i))) {
                        missing = false;
                    }
                }

                if (missing) {
                    // Blank rows carry only their sequence number in the first cell, with every
                    // other cell empty, and have the same width as the read rows.
                    String[] emptyRow = new String[totalColumns];
                    for (int c = 0; c < totalColumns; c++) {
                        emptyRow[c] = (c == 0) ? String.valueOf(i) : "";
                    }
                    rows.addElement(emptyRow);
                }
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return rows;
    }

    /**
     * Writes the edited values of one record back with the update statement from
     * SqlUtil.buildUpdateSql; the record is shown one column per row, with the value in cell
     * column 2. Parameters 1 to columns.size() take the new value of each descriptor in order, and
     * the parameters after them take the original key values from values, which locate the row to
     * change. Returns true only when the update ran; a key change that would collide with another
     * record returns false without writing.
     */
    public static boolean saveTextEdits(Connection connection, String tableName, Vector columns, Vector values, Text[][] cells) {
        boolean saved = false;
        Vector keyColumns = keyColumns(columns);
        Statement statement = null;

        try {
            statement = connection.createStatement();

            String sql = SqlUtil.buildUpdateSql(columns, tableName);
            PreparedStatement preparedStatement = connection.prepareStatement(sql);

            Vector editedValues = new Vector();
            boolean changedKeys = false;
            // Slot 3 of each key entry is the descriptor position, which is also the editor row
            // holding that column, so the new key value is read from cells[position][2].
            for (int i = 0; i < keyColumns.size(); i++) {
                String originalValue = (String) values.get(i);
                int row = Integer.valueOf(((String[]) keyColumns.get(i))[3]).intValue();
                String newValue = cells[row][2].getText();
                editedValues.addElement(newValue);
                if (!originalValue.equals(newValue)) {
                    changedKeys = true;
                }
            }

            boolean existsNewValues = false;
            // The existence check runs only when at least one key value changed; an unchanged key
            // would always find the record being edited.
            if (changedKeys) {
                existsNewValues = recordExistsWithValues(connection, tableName, keyColumns, editedValues);
            }

            if (!existsNewValues) {
                for (int i = 0; i < columns.size(); i++) {
                    String value = cells[i][2].getText();
                    String dataType = ((String[]) columns.get(i))[3];
                    int precision = Integer.valueOf(((String[]) columns.get(i))[5]).intValue();
                    // Binding follows the type: an empty cell becomes 0 for numeric types, int
                    // text must parse as an Integer, and num and float values go through
                    // DbUtil.roundTo with slot 5. Any parse failure throws into the catch, so
                    // nothing is written.
                    if (dataType.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        preparedStatement.setInt(i + 1, Integer.valueOf(value));
                    } else if (dataType.contains("num")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        preparedStatement.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                    } else if (dataType.contains("float")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        // With zero digits a float value is also cast to int, which drops any
                        // fraction left in roundTo's result before it is bound as a double.
                        if (precision == 0) {
                            preparedStatement.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), precision));
                        } else {
                            preparedStatement.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                        }
                    } else {
                        preparedStatement.setString(i + 1, value);
                    }
                }

                // The original key values, not the edited ones, fill the parameters after the
                // column values; slot 2 of a key entry is its digit count.
                for (int i = 0; i < keyColumns.size(); i++) {
                    String dataType = ((String[]) keyColumns.get(i))[1];
                    int precision = Integer.valueOf(((String[]) keyColumns.get(i))[2]).intValue();
                    String value = (String) values.get(i);
                    if (dataType.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        preparedStatement.setInt(columns.size() + i + 1, Integer.valueOf(value));
                    } else if (dataType.contains("num")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        preparedStatement.setDouble(columns.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                    } else if (dataType.contains("float")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        if (precision == 0) {
                            preparedStatement.setDouble(columns.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(value), precision));
                        } else {
                            preparedStatement.setDouble(columns.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                        }
                    } else {
                        preparedStatement.setString(columns.size() + i + 1, value);
                    }
                }

                preparedStatement.addBatch();

                // The batch runs with auto-commit off; under JDBC rules, switching auto-commit
                // back on commits the open transaction, so the update is committed at the next
                // line.
                connection.setAutoCommit(false);
                preparedStatement.executeBatch();
                connection.setAutoCommit(true);
                preparedStatement.close();

                saved = true;
            }
        } catch (Exception e) {
            // On failure the work is rolled back and auto-commit is restored, so the connection is
            // back in its usual mode for the next call.
            try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return saved;
    }

    /**
     * Replaces all detail rows of one parent: deletes every row matching values through
     * SqlUtil.buildDeleteSql, then inserts one row per grid line whose cells 1 and 2 are both
     * filled, with seq renumbered from 1. Both steps run in one transaction, so a failed insert
     * rolls back the delete too. Each inserted row holds the parent key values, then the new seq,
     * then the grid cells after cell 0 minus the joined lookup cells.
     */
    public static boolean saveGridEdits(Connection connection, String tableName, Vector columns, Vector keyColumns, Vector values, Text[][] cells) {
        boolean saved = false;
        Statement statement = null;

        try {
            statement = connection.createStatement();

            String insertSql = SqlUtil.buildInsertSql(columns, tableName);
            String deleteSql = SqlUtil.buildDeleteSql(keyColumns, tableName);
            PreparedStatement insertStatement = connection.prepareStatement(insertSql);
            PreparedStatement deleteStatement = connection.prepareStatement(deleteSql);

            // Key values are all bound as strings, in the order of values, which must match the
            // parameter order of the delete statement.
            for (int i = 0; i < values.size(); i++) {
                deleteStatement.setString(i + 1, (String) values.get(i));
            }
            deleteStatement.addBatch();

            int startIndex = indexOfColumn(columns, "seq");

            // cell positions holding joined lookup values, which are not written back
            Vector hiddenOffsets = new Vector();
            // offset counts cell positions across all descriptors, joined values included;
            // subtracting the seq position turns it into a grid index. With seq at position 2 and
            // descriptor 4 joined, offset is 5 there and "@3@" is recorded: grid cell 3 is the
            // joined value right after descriptor 4's cell 2. buildColumnIndexList computes the
            // same positions.
            int offset = 0;
            for (int i = 0; i < columns.size(); i++) {
                offset++;
                String hiddenIds = ((String[]) columns.get(i))[13];
                if (hiddenIds.length() > 0) {
                    hiddenOffsets.addElement("@" + (offset - startIndex) + "@");
                    offset++;
                }
            }

            Vector sequences = new Vector();
            int seq = 1;
            for (int row = 0; row < cells.length; row++) {
                // The width is keys plus grid cells minus joined cells: 2 keys and a 6-cell grid
                // with one joined cell give 2 + 6 - 1 = 7. That is 2 keys, the seq, and cells 1,
                // 2, 4 and 5 when cell 3 is the joined one.
                String[] rowValues = new String[values.size() + cells[row].length - hiddenOffsets.size()];

                int index = 0;
                for (int i = 0; i < values.size(); i++) {
                    String value = (String) values.get(i);
                    rowValues[index++] = value;
                }

                // A line counts only when cells 1 and 2 both hold text. Kept lines get consecutive
                // seq numbers, so lines shown as 1, 3 and 4 are stored as 1, 2 and 3, and the text
                // of cell 0 is not used.
                if ((cells[row][1].getText().length() > 0) && (cells[row][2].getText().length() > 0)) {
                    rowValues[index++] = (seq++) + "";
                    for (int i = 1; i < cells[row].length; i++) {
                        boolean visible = true;
                        for (int h = 0; h < hiddenOffsets.size(); h++) {
                            if (((String) hiddenOffsets.get(h)).equals("@" + i + "@")) {
                                visible = false;
                                break;
                            }
                        }
                        if (visible) {
                            String value = cells[row][i].getText();
                            rowValues[index++] = value;
                        }
                    }

                    sequences.addElement(rowValues);
                } else {
                    // Skipped lines are cleared in the grid except for their sequence cell, so the
                    // screen matches what is saved.
                    for (int i = 1; i < cells[row].length; i++) {
                        cells[row][i].setText("");
                    }
                }
            }

            for (int row = 0; row < sequences.size(); row++) {
                String[] rowValues = (String[]) sequences.get(row);
                int index = 0;
                // Position column of the row array is bound using descriptor column, so the layout
                // of keys, then seq, then cells must follow the table's descriptor order. int text
                // is parsed as a double and rounded, so "3.0" is accepted.
                for (int column = 0; column < rowValues.length; column++) {
                    String value = rowValues[index++];
                    String dataType = ((String[]) columns.get(column))[3];
                    int precision = Integer.valueOf(((String[]) columns.get(column))[5]).intValue();
                    if (dataType.contains("int")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        insertStatement.setInt(column + 1, (int) DbUtil.roundTo(Double.valueOf(value), 0));
                    } else if (dataType.contains("num")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        insertStatement.setDouble(column + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                    } else if (dataType.contains("float")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        if (precision == 0) {
                            insertStatement.setDouble(column + 1, (int) DbUtil.roundTo(Double.valueOf(value), precision));
                        } else {
                            insertStatement.setDouble(column + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                        }
                    } else {
                        insertStatement.setString(column + 1, value);
                    }
                }

                insertStatement.addBatch();
            }

            // The delete and insert batches share one transaction and are committed together; the
            // insert batch sees the table after the delete.
            connection.setAutoCommit(false);
            deleteStatement.executeBatch();
            deleteStatement.close();

            insertStatement.executeBatch();
            connection.commit();
            connection.setAutoCommit(true);
            insertStatement.close();

            saved = true;
        } catch (Exception e) {
            try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return saved;
    }

    /**
     * Creates a new header record from an input dialog. For d_purch, default values are prepared
     * for descriptor positions 0 to 5 and 16, and mergeRowValues turns them into 13-slot entries:
     * slot 8 holds the default, slot 9 the value to write and slot 10 the primary-key name. After
     * validation the record is inserted with SqlUtil.buildKeyedInsertSql. The returned vector
     * holds the values written to the key columns in descriptor order, and it is empty when
     * nothing was inserted.
     */
    public static Vector addPurchase(Shell shell, Connection connection, String tableName, Vector columns) {
        boolean success = false;
        Vector result = new Vector();
        String table = tableName;
        Connection activeConnection = connection;
        Vector rows = new Vector();

        // Each default row is {descriptor position, state, value}; mergeRowValues turns "true"
        // into state y and "xtrue" into state x. Any other table leaves rows empty, and
        // mergeRowValues then lists just the key columns with blank values.
        if (table.equals("d_purch")) {
            String[] row0 = new String[3];
            row0[0] = "0";
            row0[1] = "true";
            // Initial purchase code from the configured station id and today's date; the code is
            // generated again below from the values the user enters.
            row0[2] = nextSequenceCode(
                    activeConnection,
                    table,
                    "purch_id",
                    DatabaseManager.configHolder.getStationId(),
                    DbUtil.getDate());
            rows.addElement(row0);

            String[] row1 = new String[3];
            row1[0] = "1";
            row1[1] = "xtrue";
            row1[2] = DatabaseManager.configHolder.getStationId();
            rows.addElement(row1);

            String[] row2 = new String[3];
            row2[0] = "2";
            row2[1] = "true";
            row2[2] = DbUtil.getDate();
            rows.addElement(row2);

            String[] row3 = new String[3];
            row3[0] = "3";
            row3[1] = "true";
            row3[2] = DatabaseManager.configHolder.getSupplierId();
            rows.addElement(row3);

            String[] row4 = new String[3];
            row4[0] = "4";
            row4[1] = "true";
            row4[2] = "中文採購單";
            rows.addElement(row4);

            String[] row5 = new String[3];
            row5[0] = "5";
            row5[1] = "xtrue";
            row5[2] = "";
            rows.addElement(row5);

            String[] row6 = new String[3];
            row6[0] = "16";
            row6[1] = "xtrue";
            row6[2] = DatabaseManager.config.getHealthCardId();
            rows.addElement(row6);
        }

        Vector defaults = mergeRowValues(columns, rows);
        // The dialog runs on its own thread and this method does not wait for it; the ready flag
        // and the entered values are read from DatabaseManager.queryState right after start
        // returns.
        new Thread(new ExtendedConditionInputDialog(shell, tableName, defaults)).start();

        if (DatabaseManager.queryState.isExtrasReady()) {
            Vector passwordValues = DatabaseManager.queryState.getExtras();

            // Continues only if the station entered at position 1 is one of the configured station
            // ids; otherwise the method returns the empty result without a message.
            if (DatabaseManager.config.getStationIds().contains(((String[]) passwordValues.get(1))[9])) {
                // Copies each entered value into slot 9 of the entry at the same index; the extras
                // list must not be longer than defaults.
                for (int x = 0; x < passwordValues.size(); x++) {
                    ((String[]) defaults.get(x))[9] = ((String[]) passwordValues.get(x))[9];
                    defaults.set(x, defaults.get(x));
                }

                String purch1 = ((String[]) defaults.get(1))[9];
                String purch2 = ((String[]) defaults.get(2))[9];
                String suppId = ((String[]) defaults.get(3))[9];
                String purchType = ((String[]) defaults.get(4))[9];

                if (!PurchaseOrderPrinter.supplyExists(suppId)) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("廠商編號 : " + suppId + " 不存在!!");
                    messageBox.open();

                    return result;
                }

                // The purchase type must be non-empty, and it is checked with contains against a
                // comma-joined text of the accepted type names.
                if ((purchType.length() == 0) || !"中文採購單,英文採購單,外加工單".contains(purchType)) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("採購型態不正確");
                    messageBox.open();

                    return result;
                }

                // Uses the entered station and date, at defaults positions 1 and 2, to make the
                // code, so the prefix follows what the user typed.
                String purchaseId = nextSequenceCode(connection, tableName, "purch_id", purch1, purch2);
                defaults.set(0, ((String[]) defaults.get(0)));
                ((String[]) defaults.get(0))[9] = purchaseId;

                // Position 5 gets the supplier's currency from PurchaseOrderPrinter, which
                // replaces anything entered there.
                String currency = PurchaseOrderPrinter.getSupplyCurrency(suppId);
                defaults.set(5, ((String[]) defaults.get(5)));
                ((String[]) defaults.get(5))[9] = currency;

                Statement statement = null;
                try {
                    statement = connection.createStatement();

                    // recordExists matches on every entry whose slot 10 (primary-key name) is set,
                    // using the slot 9 values; an existing record means no insert, and the failure
                    // message below is shown.
                    if (!recordExists(connection, tableName, defaults)) {
                        String sql = SqlUtil.buildKeyedInsertSql(defaults, tableName);
                        PreparedStatement preparedStatement = connection.prepareStatement(sql);

                        for (int i = 0; i < defaults.size(); i++) {
                            String value = ((String[]) defaults.get(i))[9];
                            String dataType = ((String[]) defaults.get(i))[3];
                            int precision = Integer.valueOf(((String[]) defaults.get(i))[5]);
                            if (dataType.contains("int")) {
                                if (value.length() == 0) {
                                    value = "0";
                                }
                                preparedStatement.setInt(i + 1, Integer.valueOf(value));
                            } else if (dataType.contains("num")) {
                                if (value.length() == 0) {
                                    value = "0";
                                }
                                preparedStatement.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                            } else if (dataType.contains("float")) {
                                if (value.length() == 0) {
                                    value = "0";
                                }
                                if (precision == 0) {
                                    preparedStatement.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), precision));
                                } else {
                                    preparedStatement.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), precision));
                                }
                            } else {
                                preparedStatement.setString(i + 1, value);
                            }

                            // Values of key columns are collected in parameter order as they are
                            // bound; a failure below clears this list, so the caller never gets
                            // the keys of a row that was not written.
                            String group = ((String[]) defaults.get(i))[10];
                            if (group.length() > 0) {
                                result.addElement(value);
                            }
                        }

                        preparedStatement.addBatch();

                        // As in saveTextEdits, turning auto-commit back on commits the batch.
                        connection.setAutoCommit(false);
                        preparedStatement.executeBatch();
                        connection.setAutoCommit(true);
                        preparedStatement.close();

                        success = true;
                    }
                } catch (Exception e) {
                    try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                    result = new Vector();
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
                } finally {
                    try {
                        statement.close();
                    } catch (Exception ignored) {}
                }

                // One message covers both a duplicate key and a failed insert, since success stays
                // false in both cases.
                if (!success) {
                    MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
                    messageBox.open();
                }
            }
        }

        return result;
    }

    /**
     * Deletes the record shown at selectedRowIndex from tableName and from archiveTableName, after
     * a login dialog and a yes/no confirmation. Key values come from the item's text at each key's
     * slot 4, the row-array position that accounts for joined columns. On success both deletes are
     * committed together, a log line is written, and true is returned without a message. On
     * failure a result message is shown and false is returned.
     */
    public static boolean deleteRow(Shell shell, Connection connection, String tableName, Vector columns, Table table, String archiveTableName, int selectedRowIndex) {
        boolean success = false;
        Vector keyColumnList = keyColumns(columns);
        Vector rows = new Vector();

        String[] row = new String[keyColumnList.size()];
        String purchasePreview = "";
        for (int i = 0; i < keyColumnList.size(); i++) {
            int thisIndex = Integer.valueOf(((String[]) keyColumnList.get(i))[4]).intValue();
            row[i] = table.getItems()[selectedRowIndex].getText(thisIndex);
            // Column 0 of the selected item is shown in the confirmation text.
            purchasePreview = table.getItems()[selectedRowIndex].getText(0);
        }
        rows.addElement(row);

        if (rows.size() > 0) {
            // The login dialog runs on its own thread, and the authorized-user value in
            // DatabaseManager.config is read immediately after; an empty value ends the method
            // with false and no message.
            new Thread(new LoginDialog(shell, true)).start();

            if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                messageBox.setText("");
                messageBox.setMessage("是否刪除銷貨編號 " + purchasePreview + "\n"
                        + "\n請注意 : 刪除後不能還原");

                if (messageBox.open() == SWT.YES) {
                    try {
                        String sql = "delete from " + tableName + " where ";
                        for (int i = 0; i < keyColumnList.size(); i++) {
                            String name = ((String[]) keyColumnList.get(i))[0];
                            sql += name + "=? and ";
                        }
                        if (sql.endsWith("and ")) {
                            sql = sql.substring(0, sql.length() - 4);
                        }
                        PreparedStatement statement = connection.prepareStatement(sql);
                        // The same text with the table name substituted, bound with the same key
                        // values, so both tables lose the matching row in the same transaction.
                        PreparedStatement archiveStatement = connection.prepareStatement(sql.replace(tableName, archiveTableName));

                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                String dataType = ((String[]) keyColumnList.get(j))[1];
                                int precision = Integer.valueOf(((String[]) keyColumnList.get(j))[2]).intValue();

                                if (dataType.contains("int")) {
                                    // Key values are converted according to the key's type; an int
                                    // key whose text does not parse throws into the catch, and
                                    // nothing is deleted.
                                    statement.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]).intValue());
                                    archiveStatement.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]).intValue());
                                } else if (dataType.contains("num")) {
                                    statement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                    archiveStatement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                } else if (dataType.contains("float")) {
                                    if (precision == 0) {
                                        statement.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                        archiveStatement.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                    } else {
                                        statement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                        archiveStatement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                    }
                                } else {
                                    statement.setString(j + 1, ((String[]) rows.get(i))[j]);
                                    archiveStatement.setString(j + 1, ((String[]) rows.get(i))[j]);
                                }
                            }
                            statement.addBatch();
                            archiveStatement.addBatch();
                        }

                        connection.setAutoCommit(false);
                        statement.executeBatch();
                        archiveStatement.executeBatch();
                        connection.setAutoCommit(true);
                        statement.close();
                        archiveStatement.close();

                        success = true;
                    } catch (Exception e) {
                        try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
                    }

                    if (success) {
                        // The log line is the action prefix, then each row's key values, each
                        // followed by a space, then '|': keys A1 and 3 give prefix|A1 3 |.
                        String log = "刪除|";
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                log = log + ((String[]) rows.get(i))[j] + " ";
                            }
                            log = log + "|";
                        }
                        SqlUtil.writeLog(log);

                        return success;
                    }
                    // Reached only when the work failed, since a successful run returns above.
                    messageBox = new MessageBox(shell, success ? SWT.ICON_INFORMATION : (SWT.ICON_ERROR | SWT.OK));
                    messageBox.setText("");
                    messageBox.setMessage("刪除結果 : " + (success ? "成功" : "失敗"));
                    messageBox.open();
                }
            }
        } else {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("沒有勾選資料!!");
            messageBox.open();
        }

        return success;
    }

    /**
     * Voids every checked table item that is not yet void by setting void_time to
     * DbUtil.getDateTime(), after a login dialog and a confirmation. Items that are already void
     * are unchecked and left out. Returns true only after a committed update; when no item
     * qualifies, an error message is shown and false is returned.
     */
    public static boolean voidCheckedRows(Shell shell, Connection connection, String tableName, Vector columns, Table table) {
        boolean success = false;
        Vector keyColumnList = keyColumns(columns);
        Vector rows = new Vector();

        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItems()[i].getChecked()) {
                // The last table column holds the void time; an item with any text there counts as
                // already void.
                String valueTime = table.getItems()[i].getText(table.getColumnCount() - 1);
                if (valueTime.length() <= 0) {
                    String[] row = new String[keyColumnList.size()];
                    for (int j = 0; j < keyColumnList.size(); j++) {
                        int thisIndex = Integer.valueOf(((String[]) keyColumnList.get(j))[4]).intValue();
                        row[j] = table.getItems()[i].getText(thisIndex);
                    }
                    rows.addElement(row);
                } else {
                    table.getItems()[i].setChecked(false);
                }
            }
        }

        if (rows.size() > 0) {
            new Thread(new LoginDialog(shell, true)).start();

            if (DatabaseManager.config.getAuthorizedUser().length() > 0) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                messageBox.setText("");
                messageBox.setMessage("是否作廢所勾選的資料?\n"
                        + "\n 共 " + rows.size() + " 筆"
                        + "\n\n請注意 : 作廢後不能還原");

                if (messageBox.open() == SWT.YES) {
                    try {
                        // The timestamp is written into the SQL text once, so every row in the
                        // batch gets the same void time; only the key values are parameters.
                        String sql = "update " + tableName + " set void_time='" + DbUtil.getDateTime() + "' where ";
                        for (int i = 0; i < keyColumnList.size(); i++) {
                            String name = ((String[]) keyColumnList.get(i))[0];
                            sql += name + "=? and ";
                        }
                        if (sql.endsWith("and ")) {
                            sql = sql.substring(0, sql.length() - 4);
                        }
                        PreparedStatement statement = connection.prepareStatement(sql);

                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                String dataType = ((String[]) keyColumnList.get(j))[1];
                                int precision = Integer.valueOf(((String[]) keyColumnList.get(j))[2]).intValue();
                                if (dataType.contains("int")) {
                                    statement.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]).intValue());
                                } else if (dataType.contains("num")) {
                                    statement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                } else if (dataType.contains("float")) {
                                    if (precision == 0) {
                                        statement.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                    } else {
                                        statement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), precision));
                                    }
                                } else {
                                    statement.setString(j + 1, ((String[]) rows.get(i))[j]);
                                }
                            }
                            statement.addBatch();
                        }

                        connection.setAutoCommit(false);
                        statement.executeBatch();
                        connection.setAutoCommit(true);
                        statement.close();

                        success = true;
                    } catch (Exception e) {
                        try { connection.rollback(); connection.setAutoCommit(true); } catch (Exception e2) {}
                        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
                    }

                    if (success) {
                        // Same log format as deleteRow with the void prefix: one '|'-terminated
                        // group of key values per row.
                        String log = "作廢|";
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                log = log + ((String[]) rows.get(i))[j] + " ";
                            }
                            log = log + "|";
                        }
                        SqlUtil.writeLog(log);

                        return success;
                    }
                    messageBox = new MessageBox(shell, success ? SWT.ICON_INFORMATION : (SWT.ICON_ERROR | SWT.OK));
                    messageBox.setText("");
                    messageBox.setMessage("作廢結果 : " + (success ? "成功" : "失敗"));
                    messageBox.open();
                }
            }
        } else {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("沒有勾選資料!!");
            messageBox.open();
        }

        return success;
    }

    /**
     * Checks whether a row exists whose key columns equal the slot 9 values of 13-slot entries
     * from mergeRowValues; only entries with a non-empty slot 10 (the primary-key name) take part.
     * Numeric values go in bare, with an empty value as 0, and text is quoted with quotes doubled.
     * Any failure leaves exists false.
     */
    private static boolean recordExists(Connection connection, String tableName, Vector columns) {
        boolean exists = false;
        Statement statement = null;

        try {
            statement = connection.createStatement();

            String filter = " where ";
            for (int i = 0; i < columns.size(); i++) {
                String name = ((String[]) columns.get(i))[1];
                String dataType = ((String[]) columns.get(i))[3];
                String value = ((String[]) columns.get(i))[9];
                String group = ((String[]) columns.get(i))[10];

                if (group.length() > 0) {
                    if (dataType.contains("int") || dataType.contains("num") || dataType.contains("float")) {
                        if (value.length() == 0) {
                            value = "0";
                        }
                        filter += tableName + "." + name + "=" + value + " and ";
                    } else {
                        filter += tableName + "." + name + "='" + value.replace("'", "''") + "' and ";
                    }
                }
            }

            if (filter.endsWith("and ")) {
                filter = filter.substring(0, filter.length() - 4);
            }

            ResultSet result = statement.executeQuery("SELECT * FROM " + tableName + " " + filter);
            exists = result.next();
            result.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return exists;
    }

    /**
     * The same existence check for keyColumns entries and a parallel list of values; saveTextEdits
     * uses it to see whether edited key values already belong to a record.
     */
    private static boolean recordExistsWithValues(Connection connection, String tableName, Vector columns, Vector values) {
        boolean exists = false;
        Statement statement = null;

        try {
            statement = connection.createStatement();

            String filter = " where ";
            for (int i = 0; i < columns.size(); i++) {
                String name = ((String[]) columns.get(i))[0];
                String dataType = ((String[]) columns.get(i))[1];
                String value = (String) values.get(i);

                if (dataType.contains("int") || dataType.contains("num") || dataType.contains("float")) {
                    if (value.length() == 0) {
                        value = "0";
                    }
                    filter += tableName + "." + name + "=" + value + " and ";
                } else {
                    filter += tableName + "." + name + "='" + value.replace("'", "''") + "' and ";
                }
            }

            if (filter.endsWith("and ")) {
                filter = filter.substring(0, filter.length() - 4);
            }

            ResultSet result = statement.executeQuery("SELECT * FROM " + tableName + " " + filter);
            exists = result.next();
            result.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return exists;
    }

    /**
     * Turns descriptors plus {position, state, value} default rows into 13-slot entries. Slots 0
     * to 6 are copied from the descriptor, 7 holds the state, 8 the default value, 9 an empty slot
     * for the entered value, 10 the primary-key name from descriptor slot 7, 11 descriptor slot 11
     * and 12 the position. Output follows descriptor order whatever the order of rows, only
     * positions that appear in rows are included, and the first row for a position wins.
     */
    private static Vector mergeRowValues(Vector columns, Vector rows) {
        Vector mergedRows = new Vector();

        // Without defaults, every primary-key column is listed with state y and no value, so the
        // dialog asks at least for the key.
        if (rows.size() == 0) {
            for (int i = 0; i < columns.size(); i++) {
                String group = ((String[]) columns.get(i))[7];
                if (group.length() > 0) {
                    String state = "y";
                    String value = "";

                    String[] row = new String[13];
                    row[0] = ((String[]) columns.get(i))[0];
                    row[1] = ((String[]) columns.get(i))[1];
                    row[2] = ((String[]) columns.get(i))[2];
                    row[3] = ((String[]) columns.get(i))[3];
                    row[4] = ((String[]) columns.get(i))[4];
                    row[5] = ((String[]) columns.get(i))[5];
                    row[6] = ((String[]) columns.get(i))[6];
                    row[7] = state;
                    row[8] = value;
                    row[9] = "";
                    row[10] = ((String[]) columns.get(i))[7];
                    row[11] = ((String[]) columns.get(i))[11];
                    row[12] = String.valueOf(i);

                    mergedRows.addElement(row);
                }
            }

            return mergedRows;
        }

        for (int i = 0; i < columns.size(); i++) {
            for (int j = 0; j < rows.size(); j++) {
                if (Integer.valueOf(((String[]) rows.get(j))[0]).intValue() == i) {
                    // "true" gives y, "xtrue" gives x, and any other text gives n.
                    String state = "";
                    if (((String[]) rows.get(j))[1].equals("true")) {
                        state = "y";
                    } else if (((String[]) rows.get(j))[1].equals("xtrue")) {
                        state = "x";
                    } else {
                        state = "n";
                    }
                    String value = ((String[]) rows.get(j))[2];

                    String[] row = new String[13];
                    row[0] = ((String[]) columns.get(i))[0];
                    row[1] = ((String[]) columns.get(i))[1];
                    row[2] = ((String[]) columns.get(i))[2];
                    row[3] = ((String[]) columns.get(i))[3];
                    row[4] = ((String[]) columns.get(i))[4];
                    row[5] = ((String[]) columns.get(i))[5];
                    row[6] = ((String[]) columns.get(i))[6];
                    row[7] = state;
                    row[8] = value;
                    row[9] = "";
                    row[10] = ((String[]) columns.get(i))[7];
                    row[11] = ((String[]) columns.get(i))[11];
                    row[12] = String.valueOf(i);

                    mergedRows.addElement(row);

                    break;
                }
            }
        }

        return mergedRows;
    }

    /**
     * Builds 13-slot condition rows for descriptors whose slot 8 is y in any case, filling slots 7
     * to 9 from the saved {name, value, filter} entry with the same column name and copying them
     * into slots 10 to 12. With several matches the last one wins; with none, or with rows null,
     * the state stays empty. Slots 10 to 12 are the ones buildFilterClause reads as enabled flag,
     * start and end.
     */
    public static Vector buildEditRows(Vector columns, Vector rows) {
        Vector visibleRows = new Vector();
        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[8].toLowerCase().equals("y")) {
                String state = "";
                String value = "";
                String filter = "";

                if (rows != null) {
                    for (int j = 0; j < rows.size(); j++) {
                        String name = ((String[]) rows.get(j))[0];
                        if (name.equals(((String[]) columns.get(i))[1])) {
                            state = "y";
                            value = ((String[]) rows.get(j))[1];
                            filter = ((String[]) rows.get(j))[2];
                        }
                    }
                }

                String[] row = new String[13];
                row[0] = ((String[]) columns.get(i))[0];
                row[1] = ((String[]) columns.get(i))[1];
                row[2] = ((String[]) columns.get(i))[2];
                row[3] = ((String[]) columns.get(i))[3];
                row[4] = ((String[]) columns.get(i))[4];
                row[5] = ((String[]) columns.get(i))[5];
                row[6] = ((String[]) columns.get(i))[6];
                row[7] = state;
                row[8] = value;
                row[9] = filter;
                row[10] = state;
                row[11] = value;
                row[12] = filter;

                visibleRows.addElement(row);
            }
        }

        return visibleRows;
    }

    /**
     * Combines the enabled rows (slot 10 y in any case) into an and-joined where body: two bounds
     * give an inclusive range, and one bound gives an equality. Values are always compared as
     * quoted text with quotes doubled. Start A and end M on column code of table t give
     * (t.code>='A' and t.code<='M'). With no enabled bound the result is empty.
     */
    public static String buildFilterClause(String tableName, Vector columns) {
        String filter = "";
        for (int i = 0; i < columns.size(); i++) {
            String column = ((String[]) columns.get(i))[1];
            String enabled = ((String[]) columns.get(i))[10];
            String startValue = ((String[]) columns.get(i))[11].replace("'", "''");
            String endValue = ((String[]) columns.get(i))[12].replace("'", "''");
            if (enabled.toLowerCase().equals("y")) {
                if ((startValue.length() > 0) && (endValue.length() > 0)) {
                    filter += "(" + tableName + "." + column + ">='" + startValue + "' and "
                            + tableName + "." + column + "<='" + endValue + "') and ";
                } else if ((startValue.length() > 0) && (endValue.length() == 0)) {
                    filter += "(" + tableName + "." + column + "='" + startValue + "') and ";
                } else if ((startValue.length() == 0) && (endValue.length() > 0)) {
                    filter += "(" + tableName + "." + column + "='" + endValue + "') and ";
                }
            }
        }

        // Cuts the last "and " but keeps the preceding space, so the text ends in ") "; the length
        // guard avoids a negative substring when nothing was added.
        if (filter.length() >= 4) {
            filter = filter.substring(0, filter.length() - 4);
        }

        return filter;
    }

    /**
     * Copies slots 0 to 6 of the descriptors at the given positions into 10-slot condition rows,
     * which start disabled (N) with operator = and no value, the layout queryByFilter reads.
     * Positions past the end of buttons are skipped, and a null array gives an empty list.
     */
    public static Vector pickRows(Vector buttons, int[] visIndex) {
        Vector visValues = new Vector();
        if (visIndex == null) {
            return visValues;
        }

        for (int i = 0; i < visIndex.length; i++) {
            int button = visIndex[i];
            if (button < buttons.size()) {
                String[] row = new String[10];
                row[0] = ((String[]) buttons.get(button))[0];
                row[1] = ((String[]) buttons.get(button))[1];
                row[2] = ((String[]) buttons.get(button))[2];
                row[3] = ((String[]) buttons.get(button))[3];
                row[4] = ((String[]) buttons.get(button))[4];
                row[5] = ((String[]) buttons.get(button))[5];
                row[6] = ((String[]) buttons.get(button))[6];
                row[7] = "N";
                row[8] = "=";
                row[9] = "";

                visValues.addElement(row);
            }
        }

        return visValues;
    }

    /**
     * Finds the first record, in key order, that matches the enabled conditions and returns its
     * key values in keyColumns order; the result is empty when no condition applies or nothing
     * matches. A condition counts when slot 7 is y in any case and slot 9 is non-empty. Its
     * operator in slot 8 picks the comparison: = for equality, % for contains, and < ≦ > ≧ ≠ for
     * the matching SQL comparison. Unknown operators add nothing.
     */
    public static Vector queryByFilter(Connection connection, String tableName, Vector columns, Vector rows) {
        Vector values = new Vector();
        Statement statement = null;

        String filter = "";
        for (int i = 0; i < rows.size(); i++) {
            String column = ((String[]) rows.get(i))[1];
            String dataType = ((String[]) rows.get(i))[3];
            String enabled = ((String[]) rows.get(i))[7];
            String operator = ((String[]) rows.get(i))[8];
            String value = ((String[]) rows.get(i))[9];
            if (enabled.toLowerCase().equals("y")
                    && (value.length() > 0)) {
                // Numeric values are placed unquoted; for % the column is cast to varchar so that
                // LIKE can match digits, so value 12 finds 3120.
                if (dataType.contains("int") || dataType.contains("num") || dataType.contains("float")) {
                    if (operator.equals("=")) {
                        filter += "(" + tableName + "." + column + "=" + value + ") and ";
                    } else if (operator.equals("%")) {
                        filter += "(cast(" + tableName + "." + column + " as varchar) like '%" + value + "%' ) and ";
                    } else if (operator.equals("<")) {
                        filter += "(" + tableName + "." + column + "<" + value + ") and ";
                    } else if (operator.equals("≦")) {
                        filter += "(" + tableName + "." + column + "<=" + value + ") and ";
                    } else if (operator.equals(">")) {
                        filter += "(" + tableName + "." + column + ">" + value + ") and ";
                    } else if (operator.equals("≧")) {
                        filter += "(" + tableName + "." + column + ">=" + value + ") and ";
                    } else if (operator.equals("≠")) {
                        filter += "(" + tableName + "." + column + "<>" + value + ") and ";
                    }
                } else {
                    value = value.replace("'", "''");
                    if (operator.equals("=")) {
                        filter += "(" + tableName + "." + column + "='" + value + "') and ";
                    } else if (operator.equals("%")) {
                        filter += "(" + tableName + "." + column + " like '%" + value + "%' ) and ";
                    } else if (operator.equals("<")) {
                        filter += "(" + tableName + "." + column + "<'" + value + "') and ";
                    } else if (operator.equals("≦")) {
                        filter += "(" + tableName + "." + column + "<='" + value + "') and ";
                    } else if (operator.equals(">")) {
                        filter += "(" + tableName + "." + column + ">'" + value + "') and ";
                    } else if (operator.equals("≧")) {
                        filter += "(" + tableName + "." + column + ">='" + value + "') and ";
                    } else if (operator.equals("≠")) {
                        filter += "(" + tableName + "." + column + "<>'" + value + "') and ";
                    }
                }
            }
        }

        if (filter.length() >= 4) {
            filter = filter.substring(0, filter.length() - 4);
        }
        // No usable condition means no query at all, instead of returning the first row of the
        // whole table.
        if (filter.length() == 0) {
            return values;
        }

        try {
            statement = connection.createStatement();

            Vector keyColumns = keyColumns(columns);
            String sort = " order by ";
            for (int i = 0; i < keyColumns.size(); i++) {
                String name = ((String[]) keyColumns.get(i))[0];
                sort += name + ",";
            }
            if (sort.endsWith(",")) {
                sort = sort.substring(0, sort.length() - 1);
            }

            ResultSet result;
            // select * returns columns in table order, which is also the descriptor order from
            // readColumnMetadata, so a key's descriptor position plus 1 is its result column.
            if ((result = statement.executeQuery("select * from " + tableName + " where " + filter + sort + " limit 1")).next()) {
                for (int i = 0; i < keyColumns.size(); i++) {
                    String dataType = ((String[]) keyColumns.get(i))[1];
                    int precision = Integer.valueOf(((String[]) keyColumns.get(i))[2]).intValue();
                    int index = Integer.valueOf(((String[]) keyColumns.get(i))[3]).intValue();
                    String value = "";

                    if (dataType.contains("float")) {
                        value = DbUtil.formatAmount(Double.valueOf(result.getDouble(index + 1)), precision);
                    } else if (dataType.contains("num")) {
                        value = DbUtil.formatAmount(Double.valueOf(result.getDouble(index + 1)), precision);
                    } else if (dataType.contains("int")) {
                        value = result.getInt(index + 1) + "";
                    } else {
                        value = result.getString(index + 1);
                    }
                    values.addElement(value);
                }
            }
            result.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return values;
    }

    /**
     * Returns the key values of row valIndex of results, read at each key's slot 4 position. With
     * empty results every key gets an empty string; otherwise valIndex must be a valid row.
     */
    public static Vector rowValues(Vector columns, Vector results, int valIndex) {
        Vector keyColumns = keyColumns(columns);

        Vector values = new Vector();
        for (int i = 0; i < keyColumns.size(); i++) {
            values.addElement("");
        }

        if (results.size() > 0) {
            for (int i = 0; i < keyColumns.size(); i++) {
                int index = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
                values.set(i, ((String[]) results.get(valIndex))[index]);
            }

            return values;
        }

        return values;
    }

    /**
     * Key values of table row row, read from the item text at each key's slot 4 column; an
     * out-of-range row gives one empty string per key instead of throwing.
     */
    public static Vector tableRowValues(Vector columns, Table table, int row) {
        Vector values = new Vector();
        Vector keyColumns = keyColumns(columns);

        for (int i = 0; i < keyColumns.size(); i++) {
            if ((row >= 0) && (row < table.getItemCount())) {
                int index = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
                values.addElement(table.getItems()[row].getText(index));
            } else {
                values.addElement("");
            }
        }

        return values;
    }

    /**
     * True when rowValues has one entry per key and each entry equals the item's text at that
     * key's slot 4 column; null or a size mismatch gives false. row must be a valid item index.
     */
    public static boolean rowMatchesTable(Vector columns, Vector rowValues, Table table, int row) {
        boolean matches = true;
        Vector keyColumns = keyColumns(columns);

        if ((rowValues == null) || (rowValues.size() != keyColumns.size())) {
            matches = false;
        } else {
            for (int i = 0; i < keyColumns.size(); i++) {
                int index = Integer.valueOf(((String[]) keyColumns.get(i))[4]).intValue();
                if (!table.getItems()[row].getText(index).equals(rowValues.get(i))) {
                    matches = false;
                    break;
                }
            }
        }

        return matches;
    }

    /**
     * Extracts one entry per descriptor with a primary-key slot 7: {column name, type, digit
     * count, descriptor position, row-array position}. The last slot counts one cell for every
     * earlier descriptor, kept or not, plus one more for each joined value. With descriptors A, B
     * (joined) and C as a key, C gets descriptor position 2 and row-array position 3.
     */
    public static Vector keyColumns(Vector columns) {
        Vector keys = new Vector();
        // outputIndex is assigned before the current descriptor is counted, so each entry gets the
        // number of cells before it.
        String outputIndex = "0";
        int count = 0;

        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[7].length() > 0) {
                keys.addElement(
                    new String[] {
                        ((String[]) columns.get(i))[1],
                        ((String[]) columns.get(i))[3],
                        ((String[]) columns.get(i))[5],
                        String.valueOf(i),
                        outputIndex
                    });
            }
            count++;
            outputIndex = String.valueOf(count);

            String flag = ((String[]) columns.get(i))[13];
            if (flag.length() > 0) {
                count++;
                outputIndex = String.valueOf(count);
            }
        }

        return keys;
    }

    /**
     * Position of the first descriptor whose column name equals code, or -1 when none does.
     */
    public static int indexOfColumn(Vector columns, String code) {
        int index = -1;

        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[1].equals(code)) {
                index = i;

                break;
            }
        }

        return index;
    }

    /**
     * Looks up one value. source is "table,column,returns" (commas or '@'), and the result is the
     * returns column of the first row where column equals value, which is bound as a string.
     * Returns "" for an empty source or fewer than three parts, null when no row matches, and
     * keeps its initial "" if the query fails.
     */
    public static String lookupValue(Connection connection, String source, String value) {
        String output = "";

        if (source.length() == 0) {
            return "";
        }

        PreparedStatement statement = null;
        try {
            String[] parts = source.replace(",", "@").split("@");
            if (parts.length >= 3) {
                String table = parts[0];
                String column = parts[1];
                String returns = parts[2];

                statement = connection.prepareStatement("select " + returns + " from " + table + " where " + column + "=?");
                statement.setString(1, value);
                ResultSet result;
                if ((result = statement.executeQuery()).next()) {
                    output = result.getString(1);
                } else {
                    output = null;
                }

                result.close();
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return output;
    }

    /**
     * Lists the grid positions of joined lookup cells as text such as ",3,7", counting from the
     * seq column as saveGridEdits does. Counting starts at minus the seq position; each descriptor
     * advances it by one, and a joined one by one more after its position is added. With seq at 2
     * and descriptor 4 joined the result is ",3". Without a seq column the count starts at 1.
     */
    public static String buildColumnIndexList(Vector columns) {
        int index = -indexOfColumn(columns, "seq");
        String indexList = "";

        for (int i = 0; i < columns.size(); i++) {
            index++;
            String group = ((String[]) columns.get(i))[13];
            if (group.length() > 0) {
                indexList += "," + index;
                index++;
            }
        }

        return indexList;
    }

    /**
     * Builds the String[17] descriptors for every column of tableName, in the order select *
     * returns them. Name, type, precision and scale come from the result metadata of a one-row
     * query, the primary-key flag from DatabaseMetaData.getPrimaryKeys, and everything else from
     * template[i], which must have an entry for each column. Slots: 0 #, 1 name, 2 text before %,
     * 3 type, 4 precision, 5 scale, 6 alignment code, 7 name if primary key, 8 (r), 9 (x), 10 (m),
     * 11 |, 12 ^, 13 *, 14 $, 15 (p), 16 !.
     */
    public static Vector readColumnMetadata(Connection connection, String tableName, String[] template) {
        Vector columnMetas = new Vector();

        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();

            ResultSet meta = databaseMetaData.getPrimaryKeys(null, null, tableName);
            // Key names are wrapped as @name@, so the later contains test matches whole names: key
            // id does not match column idx.
            String primaryKeys = "@";
            while (meta.next()) {
                String column = meta.getString("COLUMN_NAME");
                primaryKeys += "@" + column + "@";
            }
            meta.close();

            String sql = "SELECT * FROM " + tableName + " limit 1";
            Statement statement = connection.createStatement();
            ResultSet result = statement.executeQuery(sql);

            ResultSetMetaData metaData = result.getMetaData();
            // Only the metadata is used; the row itself is not read.
            int columns = metaData.getColumnCount();
            result.close();

            for (int i = 0; i < columns; i++) {
                String column = metaData.getColumnName(i + 1);
                String joinTable = "";
                String joinId = "";
                String getValue = "";
                String getTable = "";
                String getAligns = "";
                String groupId = "";
                String joinField = "";

                String[] parts;

                // Each delimited field is the text between the first and second occurrence of its
                // marker, found by turning the marker into '@' and splitting. Template
                // Code%(l)|L|*a,b,c,Name* gives slot 11 L and slot 13 a,b,c,Name. A field whose
                // closing marker is missing runs to the next '@' or to the end.
                if (template[i].contains("|") && (parts = template[i].replace("|", "@").split("@")).length >= 2) {
                    getAligns = parts[1];
                }
                if (template[i].contains("^") && (parts = template[i].replace("^", "@").split("@")).length >= 2) {
                    getTable = parts[1];
                }
                if (template[i].contains("#") && (parts = template[i].replace("#", "@").split("@")).length >= 2) {
                    getValue = parts[1];
                }

                // The % field is the text before the first %, which becomes the label in slot 2.
                if (template[i].contains("%") && (parts = template[i].replace("%", "@").split("@")).length > 0) {
                    joinTable = parts[0];
                }
                if (template[i].contains("*") && (parts = template[i].replace("*", "@").split("@")).length >= 2) {
                    groupId = parts[1];
                }

                if (template[i].contains("$") && (parts = template[i].replace("$", "@").split("@")).length >= 2) {
                    joinId = parts[1];
                }
                if (template[i].contains("!") && (parts = template[i].replace("!", "@").split("@")).length >= 2) {
                    joinField = parts[1];
                }

                String dataType = metaData.getColumnTypeName(i + 1);
                int precision = metaData.getPrecision(i + 1);
                int scale = metaData.getScale(i + 1);

                // Any type name containing char is stored as varchar, so the later contains checks
                // see one text type.
                if (dataType.indexOf("char") >= 0) {
                    dataType = "varchar";
                }

                String align = "";
                // Only the first alignment marker in this order counts; (u) wins over all the
                // others.
                if (template[i].contains("(u)")) {
                    align = "u";
                } else if (template[i].contains("(l)")) {
                    align = "l";
                } else if (template[i].contains("(i)")) {
                    align = "i";
                } else if (template[i].contains("(d)")) {
                    align = "d";
                } else if (template[i].contains("(I)")) {
                    align = "I";
                } else if (template[i].contains("(D)")) {
                    align = "D";
                } else if (template[i].contains("(s)")) {
                    align = "s";
                } else if (template[i].contains("(t)")) {
                    align = "t";
                } else if (template[i].contains("(T)")) {
                    align = "T";
                } else if (template[i].contains("(c)")) {
                    align = "c";
                }

                String state = "";
                String show = "";
                String process = "";
                String enable = "";
                if (template[i].contains("(r)")) {
                    show = "y";
                }
                if (template[i].contains("(x)")) {
                    state = "x";
                }
                if (template[i].contains("(m)")) {
                    process = "y";
                }
                if (template[i].contains("(p)")) {
                    enable = "y";
                }

                // For float and num columns a (0) to (6) marker overrides the driver's scale, with
                // the first match from (0) upward; other types keep the reported scale.
                if (dataType.contains("float") || dataType.contains("num")) {
                    if (template[i].contains("(0)")) {
                        scale = 0;
                    } else if (template[i].contains("(1)")) {
                        scale = 1;
                    } else if (template[i].contains("(2)")) {
                        scale = 2;
                    } else if (template[i].contains("(3)")) {
                        scale = 3;
                    } else if (template[i].contains("(4)")) {
                        scale = 4;
                    } else if (template[i].contains("(5)")) {
                        scale = 5;
                    } else if (template[i].contains("(6)")) {
                        scale = 6;
                    }
                }

                String[] sizeCell = new String[17];
                sizeCell[0] = getValue;
                sizeCell[1] = column;
                sizeCell[2] = joinTable;
                sizeCell[3] = dataType;
                sizeCell[4] = precision + "";
                sizeCell[5] = (scale == 0) ? "0" : String.valueOf(scale);
                sizeCell[6] = align;
                // The column name itself serves as the primary-key marker, so later code tests
                // slot 7 for being non-empty.
                sizeCell[7] = primaryKeys.contains("@" + column + "@") ? column : "";
                sizeCell[8] = show;
                sizeCell[9] = state;
                sizeCell[10] = process;
                sizeCell[11] = getAligns;
                sizeCell[12] = getTable;
                sizeCell[13] = groupId;
                sizeCell[14] = joinId;
                sizeCell[15] = enable;
                sizeCell[16] = joinField;

                columnMetas.addElement(sizeCell);
            }
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + tableName + " " + e);
        }

        return columnMetas;
    }

    /**
     * Returns the value cell (column 2) of the table item whose index equals the position of the
     * named column, which is the one-column-per-item layout of loadRecord. An unknown name, or a
     * position beyond the item count, gives an empty string.
     */
    public static String cellTextByColumn(Vector columns, String column, Table table, int row) {
        String output = "";
        int index = -1;

        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[1].equals(column)) {
                index = i;

                break;
            }
        }

        if ((index >= 0) && (index < table.getItemCount())) {
            output = table.getItems()[index].getText(2);
        }

        return output;
    }

    /**
     * Decides whether a record may still be edited. For d_purch, item 17 of the
     * one-column-per-item table is checked: empty or zero text allows editing, while a non-zero
     * number, or any text in a non-numeric column, blocks it and shows the column label and value.
     * Other tables always return true. Numeric text that does not parse throws
     * NumberFormatException to the caller, since nothing here catches it.
     */
    public static boolean checkEditable(Shell shell, String tableName, Vector columns, Table table) {
        String tableSource = tableName;
        Vector rules = new Vector();

        if (tableSource.equals("d_purch")) {
            rules.addElement(new int[] { 17 });
        }

        Vector conditions = rules;
        if (rules.size() == 0) {
            return true;
        }

        boolean status = true;
        String field = "";
        String fieldValue = "";
        for (int i = 0; i < ((int[]) conditions.get(0)).length; i++) {
            int index = ((int[]) conditions.get(0))[i];
            // Only items with non-blank value text are tested; 0 in an int column or 0.00 in a num
            // column still passes.
            if (table.getItems()[index].getText(2).trim().length() > 0) {
                field = table.getItems()[index].getText(1);
                fieldValue = table.getItems()[index].getText(2);
                String dataType = ((String[]) columns.get(index))[3];

                if (dataType.contains("int")) {
                    if (Integer.valueOf(fieldValue).intValue() != 0) {
                        status = false;
                    }
                } else if (dataType.contains("num")) {
                    if (Double.valueOf(fieldValue).doubleValue() != 0) {
                        status = false;
                    }
                } else if (dataType.contains("float")) {
                    if (Double.valueOf(fieldValue).doubleValue() != 0) {
                        status = false;
                    }
                } else {
                    status = false;
                }

                if (!status) {
                    break;
                }
            }
        }

        if (!status) {
            MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("限制編輯\n"
                    + "\n欄位名稱 : " + field
                    + "\n\n欄位資料 : " + fieldValue
                    + "\n\n已有資料!!\n\n");
            messageBox.open();
        }

        return status;
    }

    /**
     * Validates value with the check named in conditions, showing an error box and returning false
     * when the matching DbUtil check fails. An empty value is valid unless append is true. Names
     * without a check here, and every passing value, return true.
     */
    public static boolean validateField(Shell shell, String conditions, String value, boolean show, boolean append) {
        if (value.length() == 0) {
            return (append ? false : true);
        }

        boolean status = true;

        if (conditions.equals("uid")) {
            if (!DbUtil.isValidUniformNumber(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("統一編號 " + value + " 檢核碼錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("tran_time") || conditions.equals("void_time")) {
            if (!DbUtil.isValidDateTime(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("日期時間 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("月份 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("account_month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("帳款月份 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("date")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("日期 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("date_tw")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("日期 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("time_short")) {
            // time_short values have no seconds, so :00 is appended before the full time check:
            // 09:30 is tested as 09:30:00.
            if (!DbUtil.isValidTime(value + ":00")) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("時間 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("time")) {
            if (!DbUtil.isValidTime(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("日期 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("station_id")) {
            if (!DbUtil.isKnownStation(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("公司代碼 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("invoice")) {
            if (!DbUtil.isValidIdNumber(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("發票號碼 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        } else if (conditions.equals("dot")) {
            if (!DbUtil.isValidWeekCode(value)) {
                MessageBox messageBox = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("生產週期 " + value + " 檢查錯誤!!\n");
                messageBox.open();
                status = false;
            }
        }

        return status;
    }

    /**
     * Generates the next eight-character code: one letter, four characters taken from dateText,
     * and a counter one above the highest existing code with the same five-character prefix.
     * Returns an empty string when anything fails.
     */
    public static String nextSequenceCode(Connection connection, String tableName, String fieldName, String idNumber, String dateText) {
        String idCode = "";
        Statement statement = null;

        try {
            statement = connection.createStatement();

            String d = "B";
            // The prefix letter is A for the literal id SLI01 or an empty id, and B for any other.
            if (idNumber.equals("SLI01") || (idNumber.length() == 0)) {
                d = "A";
            }

            // Slashes are removed and characters 2 to 5 are kept, so eight characters abcdefgh
            // give cdef; the text must have at least six characters left.
            String rocDate = dateText.replace("/", "").substring(2, 6);
            String idList = d + rocDate;

            String maxSeq = "000";
            ResultSet result;
            // Only codes of exactly eight characters with this prefix are considered, highest
            // first as text, which matches numeric order when the counter is zero-padded.
            if ((result = statement.executeQuery("SELECT * FROM " + tableName + " where length(" + fieldName + ")=" + 8
                    + " and substr(" + fieldName + ",1,5)='" + idList + "'"
                    + " order by " + fieldName + " desc limit 1")).next()) {
                maxSeq = result.getString(fieldName).substring(5);
            }
            result.close();

            // The counter plus one goes to DbUtil.padIntTo with 3 as the width argument; given a
            // three-digit result, a highest code of B1234007 leads to B1234008, and no match
            // starts from 000 plus one.
            idCode = idList + DbUtil.padIntTo(Integer.valueOf(maxSeq).intValue() + 1, 3);
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {}
        }

        return idCode;
    }
}
