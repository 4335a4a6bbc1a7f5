/*
 * Reads, formats and writes rows of database tables that are described by Vectors of String[]
 * column definitions, moving values between JDBC, SWT tables and Text grids. loadColumnDefs builds
 * those definitions from metadata plus per-column marker strings. visibleColumns picks the
 * primary-key columns that drive where clauses, order by lists and cell lookups elsewhere. A
 * definition with a lookup spec in slot 13 adds a left join and a description column to selects,
 * so result positions shift one place for each such column. Writers bind each value by its type
 * name and run batches with auto-commit off, then back on.
 */
package app.order;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import app.menu.ExtendedConditionInputDialog;

import app.common.LoginDialog;

import app.entry.RecordManager;

import app.editor.DbUtil;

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
 * Every member is static, so callers share no instance. The String[] slots read here by position
 * follow the layouts made by loadColumnDefs, visibleColumns, buildEditableColumns,
 * filterEnabledRows and selectColumns, so a change to one layout must be mirrored in each reader.
 */
public class RecordDao {

    /**
     * Reset by queryWithProgress before its progress window opens and returned once that window is
     * disposed. Being static, it is one slot shared by every caller of that method.
     */
    static Vector results;

    /**
     * Pairs the slot-2 label and the slot-3 entry of each definition whose position RecordManager
     * lists as a key index for the table. A marker row follows any column with a lookup spec.
     * Positions absent from that list are left out, so the result can be shorter than columns.
     */
    public static Vector buildPrintRows(String table, Vector columns) {

        // These positions decide which definitions are printed. They are compared against the loop
        // index i, so they must count from zero in the same order as columns.
        int[] keyIndexes = RecordManager.getKeyColumnIndexes(table);
        String keyColumnPrint;

        Vector rows = new Vector();

        for (int i = 0; i < columns.size(); i++) {

            // Reset for each column; any non-empty value marks a match, and only its length is
            // tested below.
            keyColumnPrint = "";

            for (int j = 0; j < keyIndexes.length; j++) {
                if (i == keyIndexes[j]) {
                    keyColumnPrint = "@a@b";
                    break;
                }
            }

            if (keyColumnPrint.length() > 0) {

                // The label comes from slot 2, with the shown text replaced by its own first two
                // characters.
                String columnName = ((String[]) columns.get(i))[2].replace("作廢時間", "作廢");
                String columnValue = ((String[]) columns.get(i))[3];
                String children = ((String[]) columns.get(i))[13];

                rows.addElement(new String[]{columnName, columnValue});

                if (children.length() > 0) {
                    // Commas and @ both act as separators. Example: a spec
                    // cust,cust_id,cust_name,Customer splits into four parts and adds
                    // {"|Customer|", "c"}; a spec with fewer than four parts adds nothing.
                    String[] param = children.replace(",", "@").split("@");
                    if (param.length >= 4) {
                        rows.addElement(new String[]{"|" + param[3] + "|", "c"});
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Lists every definition from the seq column to the end as {label, slot 3}, tagging the label
     * by the first non-empty of slot 0, slot 11 and slot 12. A column named seq must exist: with
     * none, indexOfColumn gives -1 and columns.get(-1) throws.
     */
    public static Vector buildMarkedRows(Vector columns) {

        Vector rows = new Vector();

        int iSeq = indexOfColumn(columns, "seq");

        for (int i = iSeq; i < columns.size(); i++) {

            String key = ((String[]) columns.get(i))[0];
            String columnName = ((String[]) columns.get(i))[2];
            String value = ((String[]) columns.get(i))[3];
            String refTableName = ((String[]) columns.get(i))[11];
            String refDefaultValue = ((String[]) columns.get(i))[12];
            String children = ((String[]) columns.get(i))[13];

            // Only one tag is added even when several slots are set; slot 0 outranks slot 11,
            // which outranks slot 12.
            if (key.length() > 0) {
                columnName += "⊙";
            } else if (refTableName.length() > 0) {
                columnName += "∥";
            } else if (refDefaultValue.length() > 0) {
                columnName += "⊕";
            }

            rows.addElement(new String[]{columnName, value});

            if (children.length() > 0) {
                String[] param = children.replace(",", "@").split("@");
                if (param.length >= 4) {
                    // Same four-part rule as buildPrintRows, but the marker row's label also
                    // carries ※ inside the bars.
                    rows.addElement(new String[]{"|" + param[3] + "※|", "c"});
                }
            }

        }
        return rows;
    }

    /**
     * Opens a small borderless window with a progress bar, starts QueryWorker with the connection
     * and query arguments, and runs the SWT event loop until that window is disposed. Nothing here
     * disposes it, so the call returns only after other code does, and it returns whatever results
     * then holds. Any exception while building the window is swallowed, and results is returned as
     * reset.
     */
    public static Vector queryWithProgress(Connection con, String table, Vector columns, String extendCondition) {

        // Reset before the worker starts, so a result from an earlier call is never returned.
        results = new Vector();

        try {

            final Display display = Display.getDefault();
            final Shell shell = new Shell(SWT.BORDER);

            Monitor[] monitor = display.getMonitors();

            shell.setSize(500, 60);
            // Centres the 500 by 60 window on the first monitor; Math.max keeps each offset at
            // zero when the monitor is smaller. Example: a 1920 by 1080 monitor at origin gives x
            // = 710 and y = 510.
            shell.setBounds(monitor[0].getBounds().x + Math.max(0, (monitor[0].getBounds().width - 500) / 2),
                    monitor[0].getBounds().y + Math.max(0, (monitor[0].getBounds().height - 60) / 2),
                    500, 60);
            shell.setBackground(new Color(display, new RGB(64, 128, 128)));
            // Custom painting of the shell and of the bar is left to the listener classes.
            shell.addPaintListener(new ShellPaintListener(shell, display));

            final ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);

            // A 0 to 100 range lets callers set the bar directly as a percentage, as queryRows
            // does.
            bar.setMinimum(0);
            bar.setMaximum(100);
            bar.setSelection(0);

            bar.setBounds(6, 6, 480, 42);

            bar.addPaintListener(new BarPaintListener(bar, display));

            // The worker runs on its own thread while this thread keeps dispatching events for the
            // window.
            new QueryWorker(display, bar, shell, con, table, columns, extendCondition).start();

            shell.setActive();
            shell.open();

            // Standard SWT loop: dispatch pending events, sleep when none are queued, and stop
            // when the shell is gone.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

        } catch (Exception e) {

        }

        return results;
    }

    /**
     * Counts matching rows for progress, then selects the key-index columns of the table, plus one
     * joined description per lookup spec, ordered by the primary-key columns. Each row comes back
     * as a String[] of values formatted by type, with any description placed right after the
     * column that owns it. Any SQL or parse error is logged, and the rows read so far are
     * returned.
     */
    public static Vector queryRows(Connection con, String table, Vector columns, String extendCondition, ProgressBar bar) {

        Vector rows = new Vector();

        Vector keyColumns;
        int[] keyIndexes;

        // keyColumns are the primary-key definitions and are used only for the order by;
        // keyIndexes picks which columns are selected.
        keyColumns = visibleColumns(columns);
        keyIndexes = RecordManager.getKeyColumnIndexes(table);

        Statement statement = null;

        try {

            statement = con.createStatement();

            // An empty condition gives a single space so both queries below stay well formed;
            // otherwise the caller's text is appended unchanged after where.
            String cond = extendCondition.length() == 0 ? " " : (" where " + extendCondition);

            int count = 0;

            // The count only scales the progress bar; it does not size the result.
            ResultSet result = statement.executeQuery("SELECT count(*) FROM " + table + cond);
            if (result.next()) {
                count = result.getInt(1);
            }
            result.close();

            String cmp;
            int index = 0;

            // Example: table d_order with primary key order_id appends d_order.order_id, and the
            // trailing comma is cut below.
            cond += " order by ";

            for (int i = 0; i < keyColumns.size(); i++) {
                cond += table + "." + ((String[]) keyColumns.get(i))[0] + ",";
            }
            if (cond.endsWith(",")) {
                cond = cond.substring(0, cond.length() - 1);
            }

            String keyColumn = "";
            String parentTables = "";

            // only the listed columns are selected, each lookup column adds its joined description
            for (int i = 0; i < columns.size(); i++) {

                // Same non-empty marker test as buildPrintRows: only positions in keyIndexes are
                // selected.
                cmp = "";
                for (int j = 0; j < keyIndexes.length; j++) {
                    if (i == keyIndexes[j]) {
                        cmp = "@a@b";
                        break;
                    }
                }

                if (cmp.length() > 0) {
                    String columnName = ((String[]) columns.get(i))[1];
                    // Slot 13 is split on commas and @. With four or more parts, parts 0 and 1 go
                    // to SqlUtil.buildSingleLeftJoin, and part 0 dot part 2 is selected right
                    // after this column.
                    String[] param = ((String[]) columns.get(i))[13].replace(",", "@").split("@");

                    keyColumn += table + "." + columnName + ",";
                    if (param.length >= 4) {
                        parentTables += SqlUtil.buildSingleLeftJoin(table, columnName, param[0], param[1]) + " ";
                        keyColumn += param[0] + "." + param[2] + ",";
                    }
                }

            }
            // Drops the trailing comma. If no position matched, keyColumn is empty and
            // substring(0, -1) throws; the catch logs it and an empty list is returned.
            keyColumn = keyColumn.substring(0, keyColumn.length() - 1);

            result = statement.executeQuery("select " + keyColumn + " from " + table + parentTables + " " + cond);

            while (result.next()) {

                // Example: with count 200, the fiftieth row sets the bar to 25. A zero count skips
                // the update and avoids dividing by zero.
                index++;
                if (count > 0) {
                    bar.setSelection((index * 100 / count));
                }

                Vector row = new Vector();

                // col walks the JDBC result columns from 1. It must step exactly as the select
                // list was built: one per selected column and one more for its description.
                int col = 1;
                for (int i = 0; i < columns.size(); i++) {
                    cmp = "";
                    for (int j = 0; j < keyIndexes.length; j++) {
                        if (i == keyIndexes[j]) {
                            cmp = "@a@b";
                            break;
                        }
                    }
                    if (cmp.length() > 0) {
                        String type = ((String[]) columns.get(i))[3];
                        String children = ((String[]) columns.get(i))[13];
                        // Slot 5 holds the scale. It must parse as an integer, or the whole query
                        // fails into the catch.
                        int decimal = Integer.valueOf(((String[]) columns.get(i))[5]);
                        // The type name is matched by substring in this order, so a name
                        // containing both float and int is formatted as float.
                        if (type.contains("float")) {
                            row.addElement(DbUtil.formatAmount(result.getDouble(col), decimal));
                        } else if (type.contains("num")) {
                            row.addElement(DbUtil.formatAmount(result.getDouble(col), decimal));
                        } else if (type.contains("int")) {
                            row.addElement(result.getInt(col) + "");
                        } else if (((String[]) columns.get(i))[1].equals("void_time")) {
                            row.addElement(result.getString(col).length() > 0 ? "是" : "");
                        } else {
                            row.addElement(result.getString(col));
                        }
                        col += 1;
                        // The description column, when present, is added as an unformatted string
                        // right after its owner.
                        if (children.length() > 0) {
                            row.addElement(result.getString(col));
                            col += 1;
                        }
                    }
                }

                // Copies the Vector into a String[] so each row has exactly the width of the
                // values read.
                String[] rowArray = new String[row.size()];
                for (int i = 0; i < row.size(); i++) {
                    rowArray[i] = (String) row.get(i);
                }

                rows.addElement(rowArray);
            }
            result.close();

        } catch (Exception e) {

            // Logs the class, the method name and the exception, then keeps the partial rows.
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {
            try {
                // statement is null if createStatement failed; the resulting NullPointerException
                // is caught and ignored.
                statement.close();
            } catch (Exception e) {

            }
        }

        return rows;
    }

    /**
     * Returns one String[5] per definition: {※ when slot 9 is x, slot-2 label, value, description,
     * empty}. When values is non-empty, slots 2 and 3 are filled from the single row whose
     * primary-key columns equal values, matched to visibleColumns by position. An empty values
     * list, or no matching row, leaves slots 2 and 3 blank.
     */
    public static Vector queryByCriteria(Connection con, String table, Vector columns, Vector values) {

        Vector rows = new Vector();
        Vector keyColumns;

        keyColumns = visibleColumns(columns);

        Statement statement = null;

        try {

            statement = con.createStatement();

            String cond;

            for (int i = 0; i < columns.size(); i++) {
                // Slot 9 equal to x, which loadColumnDefs sets for the (x) marker, puts ※ in the
                // first cell.
                String type = ((String[]) columns.get(i))[9].equals("x") ? "※" : "";
                rows.addElement(new String[]{type, ((String[]) columns.get(i))[2], "", "", ""});
            }

            if (values.size() > 0) {

                cond = " where ";
                // values.get(i) must hold the key value for the i-th primary-key column in
                // visibleColumns order; fewer values than keys throws, and the error is logged.
                for (int i = 0; i < keyColumns.size(); i++) {
                    String key = ((String[]) keyColumns.get(i))[0];
                    String type = ((String[]) keyColumns.get(i))[1];
                    String value = (String) values.get(i);
                    // Numeric keys are written bare, with an empty value taken as 0. Other keys
                    // are quoted with single quotes doubled. Example: key order_id with value A'1
                    // adds d_order.order_id='A''1' and .
                    if (type.contains("float") || type.contains("num") || type.contains("int")) {
                        value = value.length() == 0 ? "0" : value;
                        cond += table + "." + key + "=" + value + " and ";
                    } else {
                        cond += table + "." + key + "='" + value.replace("'", "''") + "' and ";
                    }
                }
                // Cuts the final and, leaving a trailing space. Example: ' where t.a=1 and '
                // becomes ' where t.a=1 '.
                cond = cond.substring(0, cond.length() - 4);

                String keyColumn = "";
                String parentTables = "";

                // Unlike queryRows, every definition is selected, so result columns line up one
                // for one with the rows built above, plus descriptions.
                for (int i = 0; i < columns.size(); i++) {

                    String columnName = ((String[]) columns.get(i))[1];
                    String[] param = ((String[]) columns.get(i))[13].replace(",", "@").split("@");

                    keyColumn += table + "." + columnName + ",";
                    if (param.length >= 4) {
                        parentTables += SqlUtil.buildSingleLeftJoin(table, columnName, param[0], param[1]) + " ";
                        keyColumn += param[0] + "." + param[2] + ",";
                    }

                }
                keyColumn = keyColumn.substring(0, keyColumn.length() - 1);

                ResultSet result;

                result = statement.executeQuery("select " + keyColumn + " from " + table + parentTables + " " + cond);
                // Only the first matching row is read; the loop walks output rows and result
                // columns together.
                if (result.next()) {
                    int col = 1;
                    for (int i = 0; i < columns.size(); i++) {
                        String[] row = (String[]) rows.get(i);
                        String type = ((String[]) columns.get(i))[3];
                        int decimal = Integer.valueOf(((String[]) columns.get(i))[5]);
                        String children = ((String[]) columns.get(i))[13];
                        if (type.contains("float")) {
                            row[2] = DbUtil.formatAmount(result.getDouble(col), decimal);
                        } else if (type.contains("num")) {
                            row[2] = DbUtil.formatAmount(result.getDouble(col), decimal);
                        } else if (type.contains("int")) {
                            row[2] = result.getInt(col) + "";
                        } else {
                            row[2] = result.getString(col);
                        }
                        col += 1;
                        // The description goes to slot 3 of the same output row, and col skips
                        // past it.
                        if (children.length() > 0) {
                            row[3] = result.getString(col);
                            col += 1;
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
            } catch (Exception e) {

            }
        }

        return rows;
    }

    /**
     * Reads detail rows from the seq column onward whose key columns equal values, ordered by seq,
     * then appends blank rows for the next ten sequence numbers. Each blank row is as wide as the
     * number of selected result columns, so it matches the fetched rows.
     */
    public static Vector querySequencedRows(Connection con, String table, Vector columns, Vector keyColumns, Vector values) {

        Vector rows = new Vector();
        Vector keyColumns2;

        // Key names are taken from the keyColumns definitions and qualified with this table's
        // name.
        keyColumns2 = visibleColumns(keyColumns);

        Statement statement = null;

        Vector row;

        try {

            statement = con.createStatement();

            String cond;

            // Selection and formatting start at the seq column; columns before it are not read. A
            // missing seq column gives -1, and the loop's first get throws.
            int iSeq = indexOfColumn(columns, "seq");

            cond = " where ";
            for (int i = 0; i < keyColumns2.size(); i++) {
                String key = ((String[]) keyColumns2.get(i))[0];
                String type = ((String[]) keyColumns2.get(i))[1];
                String value = (String) values.get(i);
                // Same shape as the where clause in queryByCriteria: numeric keys are bare with
                // empty taken as 0, and text keys are in single quotes.
                if (type.contains("float") || type.contains("num") || type.contains("int")) {
                    value = value.length() == 0 ? "0" : value;
                    cond += table + "." + key + "=" + value + " and ";
                } else {
                    cond += table + "." + key + "='" + value + "' and ";
                }
            }
            cond = cond.substring(0, cond.length() - 4);

            String keyColumn = "";
            String parentTables = "";

            cond += " order by seq ";

            int count = 0;

            for (int i = iSeq; i < columns.size(); i++) {

                String columnName = ((String[]) columns.get(i))[1];
                String[] param = ((String[]) columns.get(i))[13].replace(",", "@").split("@");
                keyColumn += table + "." + columnName + ",";
                // count tracks the width of a fetched row: one per selected column and one per
                // joined description.
                count += 1;
                if (param.length >= 4) {
                    parentTables += SqlUtil.buildSingleLeftJoin(table, columnName, param[0], param[1]) + " ";
                    keyColumn += param[0] + "." + param[2] + ",";
                    count += 1;
                }

            }
            keyColumn = keyColumn.substring(0, keyColumn.length() - 1);

            int seq = 0;
            ResultSet result = statement.executeQuery("select " + keyColumn + " from " + table + parentTables + cond);
            while (result.next()) {
                row = new Vector();
                int col = 1;
                for (int i = iSeq; i < columns.size(); i++) {
                    String type = ((String[]) columns.get(i))[3];
                    String children = ((String[]) columns.get(i))[13];
                    int decimal = Integer.valueOf(((String[]) columns.get(i))[5]);
                    if (type.contains("float")) {
                        row.addElement(DbUtil.formatAmount(result.getDouble(col), decimal));
                    } else if (type.contains("num")) {
                        row.addElement(DbUtil.formatAmount(result.getDouble(col), decimal));
                    } else if (type.contains("int")) {
                        row.addElement(result.getInt(col) + "");
                    } else {
                        row.addElement(result.getString(col));
                    }
                    col += 1;
                    if (children.length() > 0) {
                        row.addElement(result.getString(col));
                        col += 1;
                    }
                }

                String[] rowArray = new String[row.size()];
                for (int i = 0; i < row.size(); i++) {
                    rowArray[i] = (String) row.get(i);
                }

                rows.addElement(rowArray);
                // Slot 0 of each row is the seq value, since the loop starts at iSeq. After the
                // loop, seq holds the last row's number, or 0 when no row matched.
                seq = Integer.valueOf((String) row.get(0));
            }
            result.close();

            boolean atEnd;

            // pad with empty rows for the next ten sequence numbers that have no row yet
            for (int k = seq + 1; k <= seq + 10; k++) {

                // A number gets a row only if no fetched row already starts with it. Example:
                // fetched seq 1, 2 and 3 end with seq 3, so rows 4 to 13 are added with only the
                // first cell filled; no fetched rows gives rows 1 to 10.
                int current = k;
                atEnd = true;
                for (int i = 0; i < rows.size(); i++) {
                    if (((String[]) rows.get(i))[0].equals(String.valueOf(current))) {
                        atEnd = false;
                        break;
                    }
                }
                if (atEnd) {
                    // count cells wide, with the sequence number first and empty strings in the
                    // rest, so these rows have the same shape as fetched ones.
                    String[] rowArray = new String[count];
                    for (int i = 0; i < count; i++) {
                        if (i == 0) {
                            rowArray[i] = String.valueOf(current);
                        } else {
                            rowArray[i] = "";
                        }
                    }
                    rows.addElement(rowArray);
                }
            }

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return rows;
    }

    /**
     * Builds input definitions, with preset values for d_order, and starts
     * ExtendedConditionInputDialog. When DatabaseManager.queryState has entered values ready, it
     * checks the station and customer, fills currency and tax defaults, and inserts one row if no
     * row with the same key exists. Returns the inserted row's key values, or an empty Vector on
     * any rejection or failure.
     */
    public static Vector addRecord(Shell shell,
            final Connection connection,
            final String table,
            final Vector columns) {

        boolean success = false;
        Vector keyColumns2;

        Vector conditions = new Vector();

        Vector prompt = new Vector();

        Connection con = connection;
        String tableName = table;

        Vector values = new Vector();

        // Each preset is {column position, editable flag, default}; buildEditableColumns turns
        // true into y, xtrue into x and anything else into n. Only the listed positions become
        // input rows, so position 7 is left out of keyColumns2.
        if (tableName.equals("d_order")) {
            // The new order id comes from generateSerialNo, which reads the highest stored id; it
            // is generated before the dialog opens.
            values.addElement(new String[]{"0", "true", generateSerialNo(con, tableName, "order_id")});
            values.addElement(new String[]{"1", "true", DatabaseManager.config.getCurrentStationId()});
            values.addElement(new String[]{"2", "true", DbUtil.getDate()});
            values.addElement(new String[]{"3", "true", DatabaseManager.configHolder.getCustomerId()});
            values.addElement(new String[]{"4", "true", ""});
            values.addElement(new String[]{"5", "false", ""});
            values.addElement(new String[]{"6", "false", ""});
            values.addElement(new String[]{"8", "xtrue", DatabaseManager.config.getHealthCardId()});
        }

        keyColumns2 = buildEditableColumns(columns, values);

        // Thread.start returns at once; the code below reads whatever the dialog has stored in
        // DatabaseManager.queryState at that point.
        new Thread(new ExtendedConditionInputDialog(shell, table, keyColumns2)).start();

        String custNo;

        if (DatabaseManager.queryState.isExtrasReady()) {

            Vector keyColumns3 = DatabaseManager.queryState.getExtras();

            // Row 1's entered value in slot 9 must be one of the configured station ids; otherwise
            // the empty Vector is returned without any message.
            if (!DatabaseManager.config.getStationIds().contains(((String[]) keyColumns3.get(1))[9])) {
                return conditions;
            }

            // Copies entered values by position from the dialog's vector into slot 9 of
            // keyColumns2. The two must be in the same order, and keyColumns3 must be no longer
            // than keyColumns2.
            for (int i = 0; i < keyColumns3.size(); i++) {
                ((String[]) keyColumns2.get(i))[9] = ((String[]) keyColumns3.get(i))[9];
            }

            // Row 3's entered value is the customer number checked by OrderReports; an unknown one
            // shows an error box, and nothing is inserted.
            if (!OrderReports.custExists(custNo = ((String[]) keyColumns2.get(3))[9])) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("客戶編號 " + custNo + " 不存在!!");
                box.open();
                return conditions;
            }

            // Blank rows 5 and 6 take the customer's defaults from custParams[0] and
            // custParams[1]; values the user entered are kept.
            String[] custParams = OrderReports.getCustCurrencyTax(custNo);
            if (((String[]) keyColumns2.get(5))[9].length() == 0) {
                ((String[]) keyColumns2.get(5))[9] = custParams[0];
            }
            if (((String[]) keyColumns2.get(6))[9].length() == 0) {
                ((String[]) keyColumns2.get(6))[9] = custParams[1];
            }

            Statement statement = null;

            try {

                statement = con.createStatement();

                // recordExists matches on rows whose slot 10 is non-empty, which are the
                // primary-key columns carried over by buildEditableColumns. A match skips the
                // insert and leaves success false.
                boolean exists = recordExists(con, tableName, keyColumns2);

                if (!exists) {

                    PreparedStatement preparedStatement1 = con.prepareStatement(SqlUtil.buildInsertSql(keyColumns2, tableName));
                    // Parameters are bound in keyColumns2 order, so SqlUtil.buildInsertSql must
                    // list columns in that same order.
                    for (int i = 0; i < keyColumns2.size(); i++) {
                        String value = ((String[]) keyColumns2.get(i))[9];
                        String type = ((String[]) keyColumns2.get(i))[3];
                        int decimal = Integer.valueOf(((String[]) keyColumns2.get(i))[5]);
                        // Empty numeric input is taken as 0. For float with scale 0, the (int)
                        // cast drops any fraction left after DbUtil.roundTo before binding.
                        if (type.contains("int")) {
                            value = value.length() == 0 ? "0" : value;
                            preparedStatement1.setInt(i + 1, Integer.valueOf(value));
                        } else if (type.contains("num")) {
                            value = value.length() == 0 ? "0" : value;
                            preparedStatement1.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                        } else if (type.contains("float")) {
                            value = value.length() == 0 ? "0" : value;
                            if (decimal == 0) {
                                preparedStatement1.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), decimal));
                            } else {
                                preparedStatement1.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                            }
                        } else {
                            preparedStatement1.setString(i + 1, value);
                        }
                        // Key values are collected as bound, after the empty-to-0 change, and
                        // become the return value.
                        if (((String[]) keyColumns2.get(i))[10].length() > 0) {
                            prompt.addElement(value);
                        }
                    }

                    preparedStatement1.addBatch();
                    // Auto-commit is off only while the batch runs; under JDBC, turning it back on
                    // commits the pending work.
                    con.setAutoCommit(false);
                    preparedStatement1.executeBatch();
                    con.setAutoCommit(true);

                    preparedStatement1.close();

                    conditions = prompt;

                    success = true;

                }

            } catch (Exception e) {
                // Undoes the partial write and restores auto-commit; a failure in either is
                // ignored so the error is still logged.
                try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}
                conditions = new Vector();
                System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
            } finally {
                try {
                    statement.close();
                } catch (Exception e) {

                }
            }

            // Shown both when the key already exists and when the insert threw.
            if (!success) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("新增失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
                box.open();
            }

        }
        return conditions;
    }

    /**
     * Voids every checked row of the SWT table that has no void time yet, setting void_time to the
     * current date-time for rows whose primary key matches. Checked rows that are already voided
     * are unchecked and skipped. Needs a login with a non-empty authorised user and a
     * confirmation; returns true only when the batch ran.
     */
    public static boolean voidSelectedRows(Shell shell,
            Connection con,
            String table,
            Vector columns,
            Table data) {

        boolean success = false;

        Vector rows;
        Vector keyColumns2;

        keyColumns2 = visibleColumns(columns);

        rows = new Vector();

        for (int i = 0; i < data.getItemCount(); i++) {
            if (data.getItems()[i].getChecked()) {
                // The last table column holds the void time; a non-empty one means the row is
                // already voided.
                if (data.getItems()[i].getText(data.getColumnCount() - 1).length() <= 0) {
                    String[] row = new String[keyColumns2.size()];
                    for (int j = 0; j < keyColumns2.size(); j++) {
                        // Slot 4 of each key entry is the table column index from visibleColumns,
                        // which already counts joined description columns.
                        int k = Integer.valueOf(((String[]) keyColumns2.get(j))[4]);
                        row[j] = data.getItems()[i].getText(k);
                    }
                    rows.addElement(row);
                } else {
                    data.getItems()[i].setChecked(false);
                }
            }
        }

        boolean confirm;

        if (rows.size() > 0) {

            // As in addRecord, the login dialog's thread is started and the authorised user is
            // read straight after.
            new Thread(new LoginDialog(shell, true)).start();
            if (DatabaseManager.config.getAuthorizedUser().length() > 0) {

                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                box.setText("");
                box.setMessage("是否作廢所勾選的資料?\n\n " + "共 " + rows.size() + " 筆\n\n" + "請注意 : 作廢後不能還原");
                confirm = ((box.open() == SWT.YES));

                if (confirm) {

                    try {

                        String sql;

                        // The timestamp is part of the SQL text, so every row in the batch gets
                        // the same value; only key values are parameters.
                        sql = "update " + table + " set void_time='" + DbUtil.getDateTime() + "' where ";
                        for (int i = 0; i < keyColumns2.size(); i++) {
                            String value = ((String[]) keyColumns2.get(i))[0];
                            sql += value + "=? and ";
                        }
                        // Removes the last and, leaving a trailing space before execution.
                        if (sql.endsWith("and ")) {
                            sql = sql.substring(0, sql.length() - 4);
                        }

                        PreparedStatement preparedStatement1 = con.prepareStatement(sql);
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                // A key value that does not parse for its type throws, which rolls
                                // the whole batch back.
                                String type = ((String[]) keyColumns2.get(j))[1];
                                int decimal = Integer.valueOf(((String[]) keyColumns2.get(j))[2]);
                                if (type.contains("int")) {
                                    preparedStatement1.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]));
                                } else if (type.contains("num")) {
                                    preparedStatement1.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                } else if (type.contains("float")) {
                                    if (decimal == 0) {
                                        preparedStatement1.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                    } else {
                                        preparedStatement1.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                    }
                                } else {
                                    preparedStatement1.setString(j + 1, ((String[]) rows.get(i))[j]);
                                }
                            }
                            // One batch entry per row; all of them run together below.
                            preparedStatement1.addBatch();
                        }
                        con.setAutoCommit(false);
                        preparedStatement1.executeBatch();
                        con.setAutoCommit(true);

                        preparedStatement1.close();

                        success = true;

                    } catch (Exception e) {
                        try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}

                        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);

                    }

                    // On success only a log line is written, listing each voided row's key values
                    // between bars; no box is shown.
                    if (success) {
                        String info = "作廢|";
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                info += ((String[]) rows.get(i))[j] + " ";
                            }
                            info += "|";
                        }
                        SqlUtil.writeLog(info);
                    } else {
                        // Reached only when success is false, so the style is always ICON_ERROR |
                        // OK.
                        box = new MessageBox(shell, success ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                        box.setText("");
                        box.setMessage("作廢結果 : " + (success ? "成功" : "失敗"));
                        box.open();
                    }

                }
            }
        } else {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("沒有勾選資料!!");
            box.open();
        }

        return success;

    }

    /**
     * Returns true for acceptable input and false after showing an error box. Empty input returns
     * false when onlyPrompt is set and true otherwise, without any check. Each known type name
     * picks one DbUtil check, and other type names pass unchanged.
     */
    public static boolean validateInput(Shell shell, String type, String value, boolean notEmpty, boolean onlyPrompt) {

        if (value.length() == 0) {
            if (onlyPrompt) {
                return false;
            } else {
                return true;
            }
        }

        boolean valid = true;

        if (type.equals("uid")) {
            if (!DbUtil.isValidUniformNumber(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("統一編號 " + value + " 檢核碼錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("tran_time") || type.equals("void_time")) {
            if (!DbUtil.isValidDateTime(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("日期時間 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("月份 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("account_month")) {
            if (!DbUtil.isValidYearMonth(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("帳款月份 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("date")) {
            if (!DbUtil.isValidDate(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("日期 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("date_tw")) {
            // date_tw uses the same check as date.
            if (!DbUtil.isValidDate(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("日期 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("time_short")) {
            // Short times get :00 appended, so 09:30 is checked as 09:30:00.
            if (!DbUtil.isValidTime(value + ":00")) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("時間 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("time")) {
            if (!DbUtil.isValidTime(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("日期 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("station_id")) {
            if (!DbUtil.isKnownStation(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("公司代碼 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("invoice")) {
            if (!DbUtil.isValidIdNumber(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("發票號碼 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        } else if (type.equals("dot")) {
            if (!DbUtil.isValidWeekCode(value)) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("生產週期 " + value + " 檢查錯誤!!\n");
                box.open();
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Updates one row from a Text grid whose row i, column 2 holds the new value of definition i.
     * Where-clause parameters come from values, the original key values, so a key can be changed.
     * When it changes, the new key must not already exist, or nothing is written and false is
     * returned.
     */
    public static boolean updateRecord(Connection con,
            String table,
            Vector columns,
            Vector values,
            Text[][] text) {

        boolean success = false;

        Vector keyColumns;
        Vector keyColumns_Origin;

        keyColumns = visibleColumns(columns);
        keyColumns_Origin = new Vector();

        Statement statement = null;

        try {

            statement = con.createStatement();

            // The binding below shows the statement takes one parameter per definition, followed
            // by one per primary-key column.
            PreparedStatement preparedStatement1 = con.prepareStatement(SqlUtil.buildUpdateSql(columns, table));

            boolean changed = false;

            // Slot 3 of a key entry is its position in columns, used to find its Text row.
            // Example: original key A001 edited to A002 sets changed, and an existing A002 then
            // blocks the update.
            for (int i = 0; i < keyColumns.size(); i++) {
                String origin = (String) values.get(i);
                String value = text[Integer.valueOf(((String[]) keyColumns.get(i))[3])][2].getText();
                // Collects the new key values in key order for recordExistsFor.
                keyColumns_Origin.addElement(value);
                if (!origin.equals(value)) {
                    changed = true;
                }
            }

            boolean exists = false;

            if (changed) {
                exists = recordExistsFor(con, table, keyColumns, keyColumns_Origin);
            }

            // When no key changed, exists stays false and the update goes ahead.
            if (!exists) {

                for (int i = 0; i < columns.size(); i++) {
                    String value = text[i][2].getText();
                    String type = ((String[]) columns.get(i))[3];
                    int decimal = Integer.valueOf(((String[]) columns.get(i))[5]);
                    if (type.contains("int")) {
                        // Empty input binds 0 for numeric types; non-numeric text throws, and the
                        // update is rolled back.
                        preparedStatement1.setInt(i + 1, Integer.valueOf(value.length() == 0 ? "0" : value));
                    } else if (type.contains("num")) {
                        preparedStatement1.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value.length() == 0 ? "0" : value), decimal));
                    } else if (type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;
                        if (decimal == 0) {
                            preparedStatement1.setDouble(i + 1, (int) DbUtil.roundTo(Double.valueOf(value), decimal));
                        } else {
                            preparedStatement1.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                        }
                    } else {
                        preparedStatement1.setString(i + 1, value);
                    }
                }
                // the original key values fill the where clause
                for (int i = 0; i < keyColumns.size(); i++) {
                    String value = (String) values.get(i);
                    String type = ((String[]) keyColumns.get(i))[1];
                    // Slot 2 of a key entry is its scale, from visibleColumns.
                    int decimal = Integer.valueOf(((String[]) keyColumns.get(i))[2]);
                    if (type.contains("int")) {
                        value = value.length() == 0 ? "0" : value;
                        // Key parameters follow all column parameters, so the first key is at
                        // columns.size() + 1.
                        preparedStatement1.setInt(columns.size() + i + 1, Integer.valueOf(value));
                    } else if (type.contains("num")) {
                        value = value.length() == 0 ? "0" : value;
                        preparedStatement1.setDouble(columns.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                    } else if (type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;
                        if (decimal == 0) {
                            preparedStatement1.setDouble(columns.size() + i + 1, (int) DbUtil.roundTo(Double.valueOf(value), decimal));
                        } else {
                            preparedStatement1.setDouble(columns.size() + i + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                        }
                    } else {
                        preparedStatement1.setString(columns.size() + i + 1, value);
                    }
                }

                preparedStatement1.addBatch();
                con.setAutoCommit(false);
                preparedStatement1.executeBatch();
                con.setAutoCommit(true);

                preparedStatement1.close();

                success = true;

            }

        } catch (Exception ex) {
            try { con.rollback(); con.setAutoCommit(true); } catch (Exception e2) {}

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return success;
    }

    /**
     * Replaces all detail rows for one header: a delete bound with headerValues, then one insert
     * per grid row whose column 1 is filled. Both run in a single transaction with an explicit
     * commit, and a rollback on failure leaves the old rows in place. Grid rows with a blank
     * column 1 are cleared instead of saved.
     */
    public static boolean saveDetailRecords(Connection con,
            String table,
            Vector columns,
            Vector keyColumns,
            Vector headerValues,
            Text[][] text) {

        boolean success = false;

        Statement statement = null;

        try {

            statement = con.createStatement();

            PreparedStatement preparedStatement1;
            PreparedStatement preparedStatement2;

            String sql90 = SqlUtil.buildInsertSql(columns, table);
            String sql80 = SqlUtil.buildDeleteSql(keyColumns, table);

            preparedStatement1 = con.prepareStatement(sql90);
            preparedStatement2 = con.prepareStatement(sql80);

            // Every header value is bound as a string, whatever the key column type.
            for (int i = 0; i < headerValues.size(); i++) {
                String value = (String) headerValues.get(i);
                preparedStatement2.setString(i + 1, value);
            }

            preparedStatement2.addBatch();

            int seq;

            int indexSeq = indexOfColumn(columns, "seq");

            String columnString;

            // positions of the looked-up description fields, which are not inserted
            Vector seqColumns = new Vector();

            // Example: columns order_id, seq, prod_id with a lookup, and qty, with seq at 1, give
            // the mark @2@. Grid cells 1 and 3 are then saved, and cell 2, the description, is
            // not.
            seq = 0;
            for (int i = 0; i < columns.size(); i++) {
                seq += 1;
                columnString = ((String[]) columns.get(i))[13];
                if (columnString.length() > 0) {
                    seqColumns.addElement("@" + (seq - indexSeq) + "@");
                    seq += 1;
                }
            }

            Vector detailList = new Vector();

            // Sequence numbers restart at 1 and count only saved rows, so gaps left by blank rows
            // close up. Example: grid rows 1 and 3 filled and row 2 blank saves seq 1 and 2.
            seq = 1;

            for (int r = 0; r < text.length; r++) {
                // Width is header values plus grid cells minus description cells. Grid cell 0 is
                // not read; its place is taken by the new sequence number.
                String[] detailValues = new String[headerValues.size() + text[r].length - seqColumns.size()];
                int index = 0;
                for (int i = 0; i < headerValues.size(); i++) {
                    String value = (String) headerValues.get(i);
                    detailValues[index++] = value;
                }
                if (text[r][1].getText().length() > 0) {
                    detailValues[index++] = (seq++) + "";
                    for (int j = 1; j < text[r].length; j++) {
                        boolean include = true;
                        for (int i = 0; i < seqColumns.size(); i++) {
                            if (((String) seqColumns.get(i)).equals("@" + j + "@")) {
                                include = false;
                                break;
                            }
                        }
                        if (include) {
                            String value = text[r][j].getText();
                            detailValues[index++] = value;
                        }
                    }
                    detailList.addElement(detailValues);
                } else {
                    for (int j = 1; j < text[r].length; j++) {
                        text[r][j].setText("");
                    }
                }
            }

            for (int r = 0; r < detailList.size(); r++) {
                String[] detailValues = (String[]) detailList.get(r);
                for (int d = 0; d < detailValues.length; d++) {
                    String value = detailValues[d];
                    // Position d in detailValues is matched to definition d, so header values must
                    // come first and in column order, followed by seq and the detail fields.
                    String type = ((String[]) columns.get(d))[3];
                    int decimal = Integer.valueOf(((String[]) columns.get(d))[5]);
                    if (type.contains("int")) {
                        // Int values go through Double.valueOf, roundTo with scale 0 and a cast,
                        // so text with a fraction parses instead of failing Integer parsing.
                        preparedStatement1.setInt(d + 1, (int) DbUtil.roundTo(Double.valueOf(value.length() == 0 ? "0" : value), 0));
                    } else if (type.contains("num")) {
                        preparedStatement1.setDouble(d + 1, DbUtil.roundTo(Double.valueOf(value.length() == 0 ? "0" : value), decimal));
                    } else if (type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;
                        if (decimal == 0) {
                            preparedStatement1.setDouble(d + 1, (int) DbUtil.roundTo(Double.valueOf(value), decimal));
                        } else {
                            preparedStatement1.setDouble(d + 1, DbUtil.roundTo(Double.valueOf(value), decimal));
                        }
                    } else {
                        preparedStatement1.setString(d + 1, value);
                    }
                }
                preparedStatement1.addBatch();
            }

            // The delete runs before the inserts on the same connection, so the inserts see the
            // old detail rows already gone.
            con.setAutoCommit(false);
            preparedStatement2.executeBatch();
            preparedStatement2.close();

            preparedStatement1.executeBatch();
            // The explicit commit makes the delete and the inserts one unit.
            con.commit();
            con.setAutoCommit(true);
            preparedStatement1.close();

            success = true;

        } catch (Exception ex) {

            try {
                con.rollback();
                con.setAutoCommit(true);
            } catch (Exception e) {

            }

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return success;
    }

    /**
     * Deletes one SWT table row's record from table, and the rows with the same key values from
     * table2, after a login and a confirmation naming the value in table column 0. Returns true
     * only when both batches ran.
     */
    public static boolean deleteRow(Shell shell,
            Connection con,
            String table,
            Vector columns,
            Table data,
            String table2,
            int row) {

        boolean success = false;

        Vector rows;
        Vector keyColumns2;

        keyColumns2 = visibleColumns(columns);

        rows = new Vector();

        String[] row2 = new String[keyColumns2.size()];
        String orderId = "";

        // Key values are read from the table columns given by slot 4; orderId is rewritten on each
        // pass but always from column 0.
        for (int i = 0; i < keyColumns2.size(); i++) {
            int k = Integer.valueOf(((String[]) keyColumns2.get(i))[4]);
            row2[i] = data.getItems()[row].getText(k);
            orderId = data.getItems()[row].getText(0);
        }
        rows.addElement(row2);

        boolean confirm;

        if (rows.size() > 0) {

            new Thread(new LoginDialog(shell, true)).start();
            if (DatabaseManager.config.getAuthorizedUser().length() > 0) {

                MessageBox box = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                box.setText("");
                box.setMessage("是否刪除訂單編號 " + orderId + "\n\n請注意 : 刪除後不能還原");

                confirm = ((box.open() == SWT.YES));

                if (confirm) {

                    try {

                        String sql;

                        sql = "delete from " + table + " where ";
                        for (int i = 0; i < keyColumns2.size(); i++) {
                            String value = ((String[]) keyColumns2.get(i))[0];
                            sql += value + "=? and ";
                        }
                        if (sql.endsWith("and ")) {
                            sql = sql.substring(0, sql.length() - 4);
                        }

                        PreparedStatement preparedStatement1 = con.prepareStatement(sql);
                        // The second statement is the same text with every occurrence of the table
                        // name replaced by table2, so table2 must have key columns with the same
                        // names.
                        PreparedStatement preparedStatement2 = con.prepareStatement(sql.replace(table, table2));
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                String type = ((String[]) keyColumns2.get(j))[1];
                                int decimal = Integer.valueOf(((String[]) keyColumns2.get(j))[2]);
                                if (type.contains("int")) {
                                    preparedStatement1.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]));
                                    preparedStatement2.setInt(j + 1, Integer.valueOf(((String[]) rows.get(i))[j]));
                                } else if (type.contains("num")) {
                                    preparedStatement1.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                    preparedStatement2.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                } else if (type.contains("float")) {
                                    if (decimal == 0) {
                                        preparedStatement1.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                        preparedStatement2.setDouble(j + 1, (int) DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                    } else {
                                        preparedStatement1.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                        preparedStatement2.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(((String[]) rows.get(i))[j]), decimal));
                                    }
                                } else {
                                    preparedStatement1.setString(j + 1, ((String[]) rows.get(i))[j]);
                                    preparedStatement2.setString(j + 1, ((String[]) rows.get(i))[j]);
                                }
                            }
                            preparedStatement1.addBatch();
                            preparedStatement2.addBatch();
                        }
                        // Both deletes run with auto-commit off and are committed together when it
                        // is turned back on; a failure in either rolls both back.
                        con.setAutoCommit(false);
                        preparedStatement1.executeBatch();
                        preparedStatement2.executeBatch();
                        con.setAutoCommit(true);

                        preparedStatement1.close();
                        preparedStatement2.close();

                        success = true;

                    } catch (Exception e) {

                        try {
                            con.rollback();
                            con.setAutoCommit(true);
                        } catch (Exception e2) {

                        }

                        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);

                    }

                    // As in voidSelectedRows, success is logged with the key values between bars,
                    // and only failure shows a box.
                    if (success) {
                        String info = "刪除|";
                        for (int i = 0; i < rows.size(); i++) {
                            for (int j = 0; j < ((String[]) rows.get(i)).length; j++) {
                                info += ((String[]) rows.get(i))[j] + " ";
                            }
                            info += "|";
                        }
                        SqlUtil.writeLog(info);
                    } else {
                        box = new MessageBox(shell, success ? SWT.ICON_INFORMATION : SWT.ICON_ERROR | SWT.OK);
                        box.setText("");
                        box.setMessage("刪除結果 : " + (success ? "成功" : "失敗"));
                        box.open();
                    }

                }
            }
        } else {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("沒有勾選資料!!");
            box.open();
        }

        return success;

    }

    /**
     * Checks for a row whose values in every slot-10-marked entry equal the entered slot-9 values,
     * using the buildEditableColumns layout. Numeric types bind as Double with empty taken as 0;
     * others bind as strings. Any error is logged and reported as no match.
     */
    private static boolean recordExists(Connection con, String table, Vector columns) {

        boolean success = false;

        PreparedStatement statement = null;

        String sql;

        try {

            Vector params = new Vector();

            sql = " where ";
            for (int i = 0; i < columns.size(); i++) {
                String key = ((String[]) columns.get(i))[1];
                String type = ((String[]) columns.get(i))[3];
                String value = ((String[]) columns.get(i))[9];
                String children = ((String[]) columns.get(i))[10];
                if (children.length() > 0) {
                    if (type.contains("int") || type.contains("num") || type.contains("float")) {
                        value = value.length() == 0 ? "0" : value;
                        sql += table + "." + key + "=? and ";
                        params.addElement(Double.valueOf(value));
                    } else {
                        sql += table + "." + key + "=? and ";
                        params.addElement(value);
                    }
                }
            }
            // Cuts the final and; the parameter count equals the number of marked entries.
            if (sql.endsWith("and ")) {
                sql = sql.substring(0, sql.length() - 4);
            }

            statement = con.prepareStatement("SELECT * FROM " + table + " " + sql);
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }

            ResultSet result = statement.executeQuery();
            success = result.next();
            result.close();

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return success;
    }

    /**
     * Same check as recordExists but for the visibleColumns layout: names in slot 0, types in slot
     * 1, and values given separately in key order, as updateRecord supplies them.
     */
    private static boolean recordExistsFor(Connection con, String table, Vector columns, Vector values) {

        boolean success = false;

        PreparedStatement statement = null;

        String sql;

        try {

            Vector params = new Vector();

            sql = " where ";
            for (int i = 0; i < columns.size(); i++) {
                String key = ((String[]) columns.get(i))[0];
                String type = ((String[]) columns.get(i))[1];
                String value = (String) values.get(i);
                if (type.contains("int") || type.contains("num") || type.contains("float")) {
                    value = value.length() == 0 ? "0" : value;
                    sql += table + "." + key + "=? and ";
                    params.addElement(Double.valueOf(value));
                } else {
                    sql += table + "." + key + "=? and ";
                    params.addElement(value);
                }
            }
            if (sql.endsWith("and ")) {
                sql = sql.substring(0, sql.length() - 4);
            }

            statement = con.prepareStatement("SELECT * FROM " + table + " " + sql);
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }

            ResultSet result = statement.executeQuery();
            success = result.next();
            result.close();

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return success;
    }

    /**
     * Produces input definitions in a 13-slot layout: slots 0 to 6 copied, then the editable flag,
     * the preset value, an empty slot for the entered value, source slot 7 (primary-key name),
     * source slot 11, and the source position. Without presets, only primary-key columns are
     * included and all are editable. With presets, only the listed positions are included, in
     * column order.
     */
    private static Vector buildEditableColumns(Vector columns, Vector values) {

        int index;
        String enabled, children;

        Vector keyColumns = new Vector();

        if (values.size() == 0) {
            for (int i = 0; i < columns.size(); i++) {

                if (((String[]) columns.get(i))[7].length() > 0) {

                    enabled = "y";
                    children = "";

                    keyColumns.addElement(new String[]{
                        ((String[]) columns.get(i))[0],
                        ((String[]) columns.get(i))[1],
                        ((String[]) columns.get(i))[2],
                        ((String[]) columns.get(i))[3],
                        ((String[]) columns.get(i))[4],
                        ((String[]) columns.get(i))[5],
                        ((String[]) columns.get(i))[6],
                        enabled,
                        children,
                        "",
                        ((String[]) columns.get(i))[7],
                        ((String[]) columns.get(i))[11],
                        String.valueOf(i)
                    });

                }

            }

        } else {

            for (int i = 0; i < columns.size(); i++) {

                for (int j = 0; j < values.size(); j++) {

                    index = Integer.valueOf(((String[]) values.get(j))[0]);

                    if (index == i) {

                        // true maps to y, xtrue to x, and anything else to n. Because of the
                        // break, the first preset naming a position wins.
                        enabled = ((String[]) values.get(j))[1].equals("true") ? "y" : (((String[]) values.get(j))[1].equals("xtrue") ? "x" : "n");

                        children = ((String[]) values.get(j))[2];

                        keyColumns.addElement(new String[]{
                            ((String[]) columns.get(i))[0],
                            ((String[]) columns.get(i))[1],
                            ((String[]) columns.get(i))[2],
                            ((String[]) columns.get(i))[3],
                            ((String[]) columns.get(i))[4],
                            ((String[]) columns.get(i))[5],
                            ((String[]) columns.get(i))[6],
                            enabled,
                            children,
                            "",
                            ((String[]) columns.get(i))[7],
                            ((String[]) columns.get(i))[11],
                            String.valueOf(i)
                        });

                        break;
                    }
                }

            }

        }

        return keyColumns;

    }

    /**
     * Builds at most one entry, for keyIndexes[0], in the same 13-slot layout as
     * buildEditableColumns; only index 0 of each array is read. A non-empty keyComboValues[0]
     * replaces the label, editables[0] sets y or blank, and slot 12 is always 0. An index past the
     * end of keyColumns yields an empty Vector.
     */
    public static Vector buildSingleRow(Vector keyColumns, int[] keyIndexes, String[] keyComboValues, String[] defaultValues, boolean[] editables) {

        int index;
        String enabled, children;

        Vector retVal = new Vector();

        for (int j = 0; j <= 0; j++) {
            index = keyIndexes[j];
            if (index < keyColumns.size()) {
                enabled = editables[j] ? "y" : "";
                children = defaultValues[j];
                retVal.addElement(new String[]{
                    ((String[]) keyColumns.get(index))[0],
                    ((String[]) keyColumns.get(index))[1],
                    keyComboValues[j].length() == 0 ? ((String[]) keyColumns.get(index))[2] : keyComboValues[j],
                    ((String[]) keyColumns.get(index))[3],
                    ((String[]) keyColumns.get(index))[4],
                    ((String[]) keyColumns.get(index))[5],
                    ((String[]) keyColumns.get(index))[6],
                    enabled,
                    children,
                    "",
                    ((String[]) keyColumns.get(index))[7],
                    ((String[]) keyColumns.get(index))[11],
                    new StringBuilder("0").toString()
                });
            }
        }
        return retVal;
    }

    /**
     * Keeps the definitions whose slot 8 is y in any case (set by the (r) marker in
     * loadColumnDefs) as 13-slot filter rows. An extendParameters entry {column name, first value,
     * second value} whose name matches slot 1 enables the row and supplies both values. A later
     * match overrides an earlier one.
     */
    public static Vector filterEnabledRows(Vector columns, Vector extendParameters) {

        Vector keyColumns = new Vector();

        String enabled, comboValue, editValue;

        for (int i = 0; i < columns.size(); i++) {

            if (((String[]) columns.get(i))[8].toLowerCase().equals("y")) {

                enabled = "";
                comboValue = "";
                editValue = "";

                if (extendParameters != null) {
                    for (int j = 0; j < extendParameters.size(); j++) {
                        if (((String[]) extendParameters.get(j))[0].equals(((String[]) columns.get(i))[1])) {
                            enabled = "y";
                            comboValue = ((String[]) extendParameters.get(j))[1];
                            editValue = ((String[]) extendParameters.get(j))[2];
                        }
                    }
                }

                // The flag and the values are written twice, into slots 7 to 9 and slots 10 to 12;
                // buildFilterClause reads the second copy.
                keyColumns.addElement(new String[]{
                    ((String[]) columns.get(i))[0],
                    ((String[]) columns.get(i))[1],
                    ((String[]) columns.get(i))[2],
                    ((String[]) columns.get(i))[3],
                    ((String[]) columns.get(i))[4],
                    ((String[]) columns.get(i))[5],
                    ((String[]) columns.get(i))[6],
                    enabled,
                    comboValue,
                    editValue,
                    enabled,
                    comboValue,
                    editValue
                });

            }

        }

        return keyColumns;

    }

    /**
     * Turns filter rows into a where-clause body without the where keyword. For each enabled row,
     * both values give an inclusive range, and one value gives equality. Example: key cust_id with
     * A001 and A099 adds (t.cust_id>='A001' and t.cust_id<='A099'). Quotes are doubled, and no
     * enabled row yields an empty string.
     */
    public static String buildFilterClause(String table, Vector columns) {

        String cond = "";

        String key;
        String value, value2;
        String enabled;

        for (int i = 0; i < columns.size(); i++) {
            key = ((String[]) columns.get(i))[1];
            enabled = ((String[]) columns.get(i))[10];
            value = ((String[]) columns.get(i))[11].replace("'", "''");
            value2 = ((String[]) columns.get(i))[12].replace("'", "''");
            if (enabled.toLowerCase().equals("y")) {
                if (value.length() > 0 && value2.length() > 0) {
                    cond += "(" + table + "." + key + ">='" + value + "' and " + table + "." + key + "<='" + value2 + "') and ";
                } else if (value.length() > 0 && value2.length() == 0) {
                    cond += "(" + table + "." + key + "='" + value + "') and ";
                } else if (value.length() == 0 && value2.length() > 0) {
                    cond += "(" + table + "." + key + "='" + value2 + "') and ";
                }
            }
        }

        // Removes the last and, leaving a trailing space; at this point cond is either empty or
        // ends with and.
        if (cond.length() >= 4) {
            cond = cond.substring(0, cond.length() - 4);
        } else {
            cond = "";
        }

        return cond;
    }

    /**
     * Copies slots 0 to 6 of the listed positions and appends N, = and an empty value. This is the
     * slot 7 to 9 layout queryDetailRow reads, so untouched entries add no condition. null gives
     * an empty Vector, and positions past the end are skipped.
     */
    public static Vector selectColumns(Vector columns, int[] keyIndexes) {

        int index;

        Vector retVal = new Vector();

        if (keyIndexes == null) {
            return retVal;
        }

        for (int i = 0; i < keyIndexes.length; i++) {
            index = keyIndexes[i];
            if (index < columns.size()) {
                retVal.addElement(new String[]{
                    ((String[]) columns.get(index))[0],
                    ((String[]) columns.get(index))[1],
                    ((String[]) columns.get(index))[2],
                    ((String[]) columns.get(index))[3],
                    ((String[]) columns.get(index))[4],
                    ((String[]) columns.get(index))[5],
                    ((String[]) columns.get(index))[6],
                    "N",
                    "=",
                    ""
                });
            }
        }

        return retVal;
    }

    /**
     * Finds the first row, in primary-key order, that matches every enabled condition in
     * datetimeColumns, and returns its primary-key values formatted by type. With no usable
     * condition it returns an empty Vector without querying; with no match it also returns an
     * empty one.
     */
    public static Vector queryDetailRow(Connection con, String table, Vector keyColumns, Vector datetimeColumns) {

        Vector values = new Vector();

        String cond;
        String whereClause;
        String key, type;
        String enabled, operator, value;

        cond = "";
        for (int i = 0; i < datetimeColumns.size(); i++) {
            key = ((String[]) datetimeColumns.get(i))[1];
            type = ((String[]) datetimeColumns.get(i))[3];
            enabled = ((String[]) datetimeColumns.get(i))[7];
            operator = ((String[]) datetimeColumns.get(i))[8];
            value = ((String[]) datetimeColumns.get(i))[9];
            // A condition needs slot 7 equal to y in any case and a non-empty value; operators
            // other than the seven listed add nothing.
            if (enabled.toLowerCase().equals("y") && value.length() > 0) {
                // Numeric values go in bare, and % casts the column to varchar so like can match
                // digits. Example: qty with ≧ and 5 adds (t.qty>=5).
                if (type.contains("int") || type.contains("num") || type.contains("float")) {
                    if (operator.equals("=")) {
                        cond += "(" + table + "." + key + "=" + value + ") and ";
                    } else if (operator.equals("%")) {
                        cond += "(cast(" + table + "." + key + " as varchar) like '%" + value + "%' ) and ";
                    } else if (operator.equals("<")) {
                        cond += "(" + table + "." + key + "<" + value + ") and ";
                    } else if (operator.equals("≦")) {
                        cond += "(" + table + "." + key + "<=" + value + ") and ";
                    } else if (operator.equals(">")) {
                        cond += "(" + table + "." + key + ">" + value + ") and ";
                    } else if (operator.equals("≧")) {
                        cond += "(" + table + "." + key + ">=" + value + ") and ";
                    } else if (operator.equals("≠")) {
                        cond += "(" + table + "." + key + "<>" + value + ") and ";
                    }
                } else {
                    // Text values are quoted with single quotes doubled, and % wraps the value for
                    // a contains match.
                    value = value.replace("'", "''");
                    if (operator.equals("=")) {
                        cond += "(" + table + "." + key + "='" + value + "') and ";
                    } else if (operator.equals("%")) {
                        cond += "(" + table + "." + key + " like '%" + value + "%' ) and ";
                    } else if (operator.equals("<")) {
                        cond += "(" + table + "." + key + "<'" + value + "') and ";
                    } else if (operator.equals("≦")) {
                        cond += "(" + table + "." + key + "<='" + value + "') and ";
                    } else if (operator.equals(">")) {
                        cond += "(" + table + "." + key + ">'" + value + "') and ";
                    } else if (operator.equals("≧")) {
                        cond += "(" + table + "." + key + ">='" + value + "') and ";
                    } else if (operator.equals("≠")) {
                        cond += "(" + table + "." + key + "<>'" + value + "') and ";
                    }
                }
            }
        }

        whereClause = "";
        if (cond.length() >= 4) {
            whereClause = cond.substring(0, cond.length() - 4);
        }

        if (whereClause.length() == 0) {
            return values;
        }

        Statement statement = null;

        try {

            statement = con.createStatement();

            String lastRow = "";

            Vector keyColumns2 = visibleColumns(keyColumns);

            lastRow = " order by ";
            for (int i = 0; i < keyColumns2.size(); i++) {
                lastRow += ((String[]) keyColumns2.get(i))[0] + ",";
            }
            if (lastRow.endsWith(",")) {
                lastRow = lastRow.substring(0, lastRow.length() - 1);
            }

            // Uses select *, so result column i+1 is definition i. This holds only when the
            // definitions came from this table's metadata, in the same order.
            ResultSet result = statement.executeQuery("select * from " + table + " where " + whereClause + lastRow + " limit 1");
            if (result.next()) {
                for (int i = 0; i < keyColumns2.size(); i++) {
                    type = ((String[]) keyColumns2.get(i))[1];
                    int decimal = Integer.valueOf(((String[]) keyColumns2.get(i))[2]);
                    // Slot 3 is the definition position from visibleColumns; JDBC columns count
                    // from 1.
                    int index = Integer.valueOf(((String[]) keyColumns2.get(i))[3]);
                    if (type.contains("float")) {
                        values.addElement(DbUtil.formatAmount(result.getDouble(index + 1), decimal));
                    } else if (type.contains("num")) {
                        values.addElement(DbUtil.formatAmount(result.getDouble(index + 1), decimal));
                    } else if (type.contains("int")) {
                        values.addElement(result.getInt(index + 1) + "");
                    } else {
                        values.addElement(result.getString(index + 1));
                    }
                }
            }
            result.close();

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {
            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return values;

    }

    /**
     * Picks the primary-key values of one row of values, a Vector of String[] rows, using each
     * key's table column index from slot 4. An empty values returns one blank per key; a row index
     * out of range throws.
     */
    public static Vector rowValuesAt(Vector columns, Vector values, int row) {

        Vector keyColumns = visibleColumns(columns);

        Vector retVal = new Vector();

        for (int i = 0; i < keyColumns.size(); i++) {
            retVal.addElement("");
        }

        int index;

        if (values.size() > 0) {
            for (int i = 0; i < keyColumns.size(); i++) {
                index = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
                retVal.set(i, ((String[]) values.get(row))[index]);
            }
        } else {
            return retVal;
        }

        return retVal;

    }

    /**
     * Reads the primary-key cells of one SWT table row using slot 4; an out-of-range row gives
     * blanks instead of failing.
     */
    public static Vector readTableRow(Vector columns, Table data, int row) {

        Vector values = new Vector();

        Vector keyColumns = visibleColumns(columns);

        for (int i = 0; i < keyColumns.size(); i++) {
            if (row >= 0 && row < data.getItemCount()) {
                int k = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
                values.addElement(data.getItems()[row].getText(k));
            } else {
                values.addElement("");
            }
        }

        return values;
    }

    /**
     * True when every primary-key cell of the row equals the matching entry of values; null or a
     * count mismatch gives false. row must be a valid index.
     */
    public static boolean rowMatchesTable(Vector columns, Vector values, Table data, int row) {

        boolean success = true;

        Vector keyColumns = visibleColumns(columns);

        if (values == null || values.size() != keyColumns.size()) {
            return false;
        }

        int index;

        for (int i = 0; i < keyColumns.size(); i++) {
            index = Integer.valueOf(((String[]) keyColumns.get(i))[4]);
            if (!data.getItems()[row].getText(index).equals(values.get(i))) {
                return false;
            }
        }

        return success;
    }

    /**
     * Returns one {name, type, scale, definition position, table column position} entry for each
     * primary-key definition, meaning one whose slot 7 is non-empty. Example: order_id as key,
     * cust_id with a lookup, and seq as key give order_id at table column 0, and seq at definition
     * 2 and table column 3.
     */
    public static Vector visibleColumns(Vector columns) {

        Vector keyColumns = new Vector();

        // index counts table columns, a lookup column takes two
        int index = 0;
        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[7].length() > 0) {
                keyColumns.addElement(new String[]{
                    ((String[]) columns.get(i))[1],
                    ((String[]) columns.get(i))[3],
                    ((String[]) columns.get(i))[5],
                    String.valueOf(i),
                    String.valueOf(index)
                });
            }
            index += 1;
            if (((String[]) columns.get(i))[13].length() > 0) {
                index += 1;
            }
        }

        return keyColumns;
    }

    /**
     * Returns the first definition whose slot 1 equals key, or -1 when none does.
     */
    public static int indexOfColumn(Vector columns, String key) {

        int index = -1;

        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[1].equals(key)) {
                index = i;
                break;
            }
        }

        return index;

    }

    /**
     * Looks up the description for value in the lookup spec's table: part 0 is the table, part 1
     * the matched column and part 2 the selected column. Returns an empty string for an empty or
     * short spec or on error, null when no row matches, and otherwise the first row's value.
     */
    public static String lookupValue(Connection con, String children, String value) {

        PreparedStatement statement = null;
        String paramValue = "";

        if (children.length() == 0) {
            return "";
        }

        try {

            String[] param = children.replace(",", "@").split("@");

            if (param.length >= 3) {

                String refTableName = param[0];
                String refColumnName = param[1];
                String refDescName = param[2];

                statement = con.prepareStatement("select " + refDescName + " from " + refTableName
                        + " where " + refColumnName + "=?");
                statement.setString(1, value);

                ResultSet result = statement.executeQuery();
                if (result.next()) {
                    paramValue = result.getString(1);
                } else {
                    paramValue = null;
                }
                result.close();
            }

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {

            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return paramValue;
    }

    /**
     * Returns the comma-led list of description positions, counted relative to the seq column in
     * the same way as saveDetailRecords. Example: seq at 1 and lookups at 2 and 4 give ,2,5. With
     * no seq column the start becomes 1, so the first column counts as 2.
     */
    public static String buildSeqIndexList(Vector columns) {

        String seqColumn = "";
        String children;
        int indexSeq;

        indexSeq = -indexOfColumn(columns, "seq");

        for (int i = 0; i < columns.size(); i++) {

            indexSeq += 1;
            children = ((String[]) columns.get(i))[13];

            if (children.length() > 0) {
                seqColumn += "," + (indexSeq) + "";
                indexSeq += 1;
            }

        }

        return seqColumn;
    }

    /**
     * Builds one 17-slot definition per table column from JDBC metadata and the marker string
     * columnDefs[i] at the same position. Primary-key names come from DatabaseMetaData; type,
     * precision and scale come from the result set metadata of a one-row select; the rest comes
     * from markers. A short or null columnDefs throws, is logged with the table name, and returns
     * the definitions built so far.
     */
    public static Vector loadColumnDefs(Connection con, String table, String[] columnDefs) {

        Vector columns = new Vector();

        String sql;

        try {

            DatabaseMetaData metaData = con.getMetaData();

            ResultSet resultSet;
            resultSet = metaData.getPrimaryKeys(null, null, table);

            String colName;
            // Names are stored as @name@ so the contains check below matches whole names only.
            String primaryKeys = "@";

            while (resultSet.next()) {
                colName = resultSet.getString("COLUMN_NAME");
                primaryKeys += "@" + colName + "@";
            }
            resultSet.close();

            // limit 1 is enough because only the result metadata is read; no row is fetched.
            sql = "SELECT * FROM " + table + " limit 1";

            Statement st = con.createStatement();

            resultSet = st.executeQuery(sql);

            ResultSetMetaData rsMetaData = resultSet.getMetaData();
            int numberOfColumns = rsMetaData.getColumnCount();
            resultSet.close();

            String[] param;
            String fileType, columnName, columnType;
            String columnLabel;

            String refTableName, refWhereColumnName, refValueColumnName, refDescColumnName, refOrderByColumnName;
            String childrenColumns;

            for (int i = 0; i < numberOfColumns; i++) {

                columnName = rsMetaData.getColumnName(i + 1);
                columnLabel = "";

                refTableName = "";
                refWhereColumnName = "";
                refValueColumnName = "";
                refDescColumnName = "";
                refOrderByColumnName = "";

                childrenColumns = "";

                // Each marker character is turned into @, and the part after the first @ is kept.
                // Example: label%(u)#cust_id# yields cust_id for slot 0, and label%| ,FALSE,TRUE|
                // yields ' ,FALSE,TRUE' for slot 11.
                if (columnDefs[i].contains("|")) {
                    param = columnDefs[i].replace("|", "@").split("@");
                    if (param.length >= 2) {
                        refTableName = param[1];
                    }
                }

                if (columnDefs[i].contains("^")) {
                    param = columnDefs[i].replace("^", "@").split("@");
                    if (param.length >= 2) {
                        refWhereColumnName = param[1];
                    }
                }

                if (columnDefs[i].contains("#")) {
                    param = columnDefs[i].replace("#", "@").split("@");
                    if (param.length >= 2) {
                        refValueColumnName = param[1];
                    }
                }

                // The label is everything before the first %. Example: unit% gives unit.
                if (columnDefs[i].contains("%")) {
                    param = columnDefs[i].replace("%", "@").split("@");
                    if (param.length > 0) {
                        columnLabel = param[0];
                    }
                }

                if (columnDefs[i].contains("*")) {
                    param = columnDefs[i].replace("*", "@").split("@");
                    if (param.length >= 2) {
                        refDescColumnName = param[1];
                    }
                }

                if (columnDefs[i].contains("$")) {
                    param = columnDefs[i].replace("$", "@").split("@");
                    if (param.length >= 2) {
                        refOrderByColumnName = param[1];
                    }
                }

                if (columnDefs[i].contains("!")) {
                    param = columnDefs[i].replace("!", "@").split("@");
                    if (param.length >= 2) {
                        childrenColumns = param[1];
                    }
                }

                columnType = rsMetaData.getColumnTypeName(i + 1);
                int p = rsMetaData.getPrecision(i + 1);
                int dec = rsMetaData.getScale(i + 1);

                // Any type name containing char is stored as varchar, so later checks need only
                // one text name.
                if (columnType.indexOf("char") >= 0) {
                    columnType = "varchar";
                }

                // The first single-letter flag found, in the order tested, wins.
                fileType = "";
                if (columnDefs[i].contains("(u)")) {
                    fileType = "u";
                } else if (columnDefs[i].contains("(l)")) {
                    fileType = "l";
                } else if (columnDefs[i].contains("(i)")) {
                    fileType = "i";
                } else if (columnDefs[i].contains("(d)")) {
                    fileType = "d";
                } else if (columnDefs[i].contains("(I)")) {
                    fileType = "I";
                } else if (columnDefs[i].contains("(D)")) {
                    fileType = "D";
                } else if (columnDefs[i].contains("(s)")) {
                    fileType = "s";
                } else if (columnDefs[i].contains("(t)")) {
                    fileType = "t";
                } else if (columnDefs[i].contains("(T)")) {
                    fileType = "T";
                } else if (columnDefs[i].contains("(c)")) {
                    fileType = "c";
                }
                String searchFlag = "";
                String upperOnly = "";
                String LeadingZero = "";
                String FALSETRUE = "";
                // These flags are independent: (r) sets slot 8, (x) slot 9, (m) slot 10 and (p)
                // slot 15.
                if (columnDefs[i].contains("(r)")) {
                    searchFlag = "y";
                }
                if (columnDefs[i].contains("(x)")) {
                    upperOnly = "x";
                }
                if (columnDefs[i].contains("(m)")) {
                    LeadingZero = "y";
                }
                if (columnDefs[i].contains("(p)")) {
                    FALSETRUE = "y";
                }
                // For float and num types, a digit marker (0) to (6) overrides the database scale,
                // and the lowest digit present wins. Other types keep the metadata scale.
                if (columnType.contains("float") || columnType.contains("num")) {
                    if (columnDefs[i].contains("(0)")) {
                        dec = 0;
                    } else if (columnDefs[i].contains("(1)")) {
                        dec = 1;
                    } else if (columnDefs[i].contains("(2)")) {
                        dec = 2;
                    } else if (columnDefs[i].contains("(3)")) {
                        dec = 3;
                    } else if (columnDefs[i].contains("(4)")) {
                        dec = 4;
                    } else if (columnDefs[i].contains("(5)")) {
                        dec = 5;
                    } else if (columnDefs[i].contains("(6)")) {
                        dec = 6;
                    }
                }

                // Slots in order: 0 from #, 1 name, 2 label, 3 type, 4 precision, 5 scale, 6 flag
                // letter, 7 name if primary key, 8 to 10 flags, 11 from |, 12 from ^, 13 from *,
                // 14 from $, 15 flag, 16 from !.
                columns.addElement(new String[]{
                    refValueColumnName,
                    columnName,
                    columnLabel,
                    columnType,
                    p + "",
                    dec == 0 ? "0" : String.valueOf(dec),
                    fileType,
                    primaryKeys.contains("@" + columnName + "@") ? columnName : "",
                    searchFlag,
                    upperOnly,
                    LeadingZero,
                    refTableName,
                    refWhereColumnName,
                    refDescColumnName,
                    refOrderByColumnName,
                    FALSETRUE,
                    childrenColumns
                });
            }

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + table + " " + e);

        }

        return columns;

    }

    /**
     * Treats the SWT table as one item per definition, with the value in column 2, and reads the
     * item at the position of the definition named key. Returns an empty string when the name is
     * unknown or that position has no item.
     */
    public static String readCellByColumn(Vector columns, String key, Table data, int row) {

        String value = "";

        int index = -1;

        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[1].equals(key)) {
                index = i;
                break;
            }
        }

        if (index >= 0 && index < data.getItemCount()) {
            value = data.getItems()[index].getText(2);
        }

        return value;
    }

    /**
     * For d_order, blocks editing when item 9 of the form table already holds data: a non-zero
     * number, or any text for a non-numeric type, fails with a box naming the field from column 1.
     * Blank or zero values pass, and other tables always pass.
     */
    public static boolean validateRequiredFields(Shell shell, String table, Vector columns, Table data) {

        Vector requiredList = new Vector();

        String tableName = table;

        if (tableName.equals("d_order")) {
            requiredList.addElement(new int[]{9});
        }

        if (requiredList.size() == 0) {
            return true;
        }

        // Only the first entry of requiredList is used.
        int[] requiredIndexes = (int[]) requiredList.get(0);

        boolean success = true;

        int index;

        String key = "";
        String value = "";

        for (int i = 0; i < requiredIndexes.length; i++) {
            index = requiredIndexes[i];
            if (data.getItems()[index].getText(2).trim().length() <= 0) {
                continue;
            }

            key = data.getItems()[index].getText(1);
            value = data.getItems()[index].getText(2);

            String type = ((String[]) columns.get(index))[3];

            // any non-numeric value, or a non-zero numeric one, locks the field
            if (type.contains("int")) {
                // A value that does not parse for a numeric type throws NumberFormatException out
                // of this method, since nothing here catches it.
                if (Integer.valueOf(value) != 0) {
                    success = false;
                }
            } else if (type.contains("num")) {
                if (Double.valueOf(value) != 0) {
                    success = false;
                }
            } else if (type.contains("float")) {
                if (Double.valueOf(value) != 0) {
                    success = false;
                }
            } else {
                success = false;
            }

            if (!success) {
                break;
            }

        }

        if (!success) {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("限制編輯\n\n欄位名稱 : " + key + "\n\n欄位資料 : " + value + "\n\n已有資料!!\n\n");

            box.open();
        }

        return success;

    }

    /**
     * Passes the current station id and DbUtil.getDate() to generateDatedCode.
     */
    public static String generateSerialNo(Connection con, String table, String colName) {
        return generateDatedCode(con, table, colName, DatabaseManager.config.getCurrentStationId(), DbUtil.getDate());
    }

    /**
     * Builds the next eight-character code: one letter chosen by gCode, four characters taken from
     * date, and a three-digit counter one above the highest stored code with that five-character
     * prefix. Returns an empty string on any error.
     */
    private static String generateDatedCode(Connection con, String table, String colName, String gCode, String date) {

        String sql;
        String retCode = "";

        Statement statement = null;

        try {

            statement = con.createStatement();

            ResultSet result;
            String numStr;
            String orderNo, orderNo2;

            // The letter is A only when gCode equals SLI01, and B for every other value.
            orderNo = gCode.equals("SLI01") ? "A" : "B";
            // Slashes are removed and the characters at positions 2 to 5 kept, so date needs at
            // least six characters after removal.
            orderNo += date.replace("/", "").substring(2, 6);
            orderNo2 = orderNo;

            int maxId;
            numStr = "000";

            // Descending text order on fixed-length codes puts the highest counter first, so one
            // row is enough.
            result = statement.executeQuery("SELECT * FROM " + table
                    + " where length(" + colName + ")=8 and substr(" + colName + ",1,5)='" + orderNo + "' order by " + colName + " desc limit 1");
            if (result.next()) {
                numStr = result.getString(colName).substring(5);
            }
            result.close();

            // Example: a highest stored code ending in 041 gives 042; with no stored code, the
            // default 000 gives 001.
            maxId = Integer.valueOf(numStr) + 1;

            sql = orderNo2 + DbUtil.padIntTo(maxId, 3);

            retCode = sql;

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {

            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return retCode;
    }

    /**
     * Same scheme as generateDatedCode without the letter: a four-character date prefix and a
     * three-digit counter, seven characters in all.
     */
    public static String generateSeqCode(Connection con, String table, String colName, String date) {

        String sql;
        String retCode = "";

        Statement statement = null;

        try {

            statement = con.createStatement();

            ResultSet result;
            String numStr;

            String prefix = date.replace("/", "").substring(2, 6);

            int maxId;
            numStr = "000";

            result = statement.executeQuery("SELECT * FROM " + table
                    + " where length(" + colName + ")=7 and substr(" + colName + ",1,4)='" + prefix + "' order by " + colName + " desc limit 1");
            if (result.next()) {
                numStr = result.getString(colName).substring(4);
            }
            result.close();

            maxId = Integer.valueOf(numStr) + 1;

            sql = prefix + DbUtil.padIntTo(maxId, 3);

            retCode = sql;

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {

            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return retCode;
    }

    /**
     * Returns the highest five-character notice value in d_order_detl plus one, formatted by
     * DbUtil.padIntTo to width 5; with none stored, the default 26000 gives 26001. Returns an
     * empty string on error.
     */
    public static String generateNoticeNo(Connection con) {

        String sql;
        String retCode = "";

        Statement statement = null;

        try {

            statement = con.createStatement();

            ResultSet result;
            String numStr = "26000";

            // No limit is set, but only the first, highest row is read.
            result = statement.executeQuery("SELECT * FROM d_order_detl where length(notice)=5 order by notice desc");
            if (result.next()) {
                numStr = result.getString("notice");
            }
            result.close();

            sql = DbUtil.padIntTo(Integer.valueOf(numStr) + 1, 5);

            retCode = sql;

        } catch (Exception e) {

            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);

        } finally {

            try {
                statement.close();
            } catch (Exception e) {

            }
        }

        return retCode;
    }

    /**
     * Supplies the marker strings that loadColumnDefs parses, one per table column in order, for
     * the two known tables; any other name gives null. labels is a bar-delimited option list used
     * for one column.
     */
    public static String[] getColumnLabels(String table) {

        String labels = "| ,免稅,零稅率,應稅內含,應稅外加,不開發票|";

        if (table.equals("d_sample")) {
            return new String[]{
                "樣品編號%(x)(r)(m)",
                "公司代碼%(u)(r)(m)(x)#station#",
                "樣品日期%(r)(c)(m)#date#",
                "客戶編號%(u)(r)#cust_id#",
                "客戶名稱%(u)(r)",
                "客戶樣品單號%(r)",
                "交易幣別%(r)#currency_id#",
                "稅別%" + labels,
                "總金額%(x)(d)",
                "收件人%(r)",
                "通知單號%(r)",
                "建檔員工%(x)#employee_name#",
                "作廢時間%(x)#date_time#"
            };

        } else if (table.equals("d_sample_detl")) {
            return new String[]{
                "樣品編號%(x)",
                "序號%(x)",
                "預交日期%#date#",
                "客戶產品編號%(u)",
                "單位%",
                "數量%(i)",
                "單價%(d)",
                "金額%(x)(d)",
                "內容%",
                "報價%",
                "檢驗報告%",
                "設計開發產品%| ,FALSE,TRUE|",
                "先期產品%| ,FALSE,TRUE|",
                "工程實驗程序單%",
                "現有燈泡%",
                "備註%"
            };

        } else {

            return null;

        }

    }

    /**
     * Column positions for selectColumns; null for tables other than d_sample, which selectColumns
     * turns into an empty Vector.
     */
    public static int[] getColumnIndexes(String table) {

        if (table.equals("d_sample")) {
            return new int[]{
                0, 2, 3, 4, 5, 8, 12
            };
        }

        return null;

    }

    /**
     * Recomputes each detail line amount as quantity times price and writes the header total,
     * using 0 decimals when the header currency is TWD and 2 otherwise. Nothing happens when
     * either grid is null.
     */
    public static void recalcTotals(Text[][] editText, Text[][] editText_Detl) {

        if (editText == null || editText_Detl == null) {
            return;
        }

        String currencyId = editText[6][2].getText();
        double total = 0;
        double subTotal;
        int v1;
        double v2;

        int decimal = currencyId.equals("TWD") ? 0 : 2;

        for (int r = 0; r < editText_Detl.length; r++) {
            // A line counts when column 1 or 2 has text; blank lines keep their amount cell
            // untouched and add nothing to the total.
            if (editText_Detl[r][1].getText().length() > 0 || editText_Detl[r][2].getText().length() > 0) {
                String value_qty, value_price;
                v1 = 0;
                v2 = 0;
                value_qty = editText_Detl[r][4].getText();
                value_price = editText_Detl[r][5].getText();
                if (value_qty.length() > 0) {
                    // Quantity is rounded to a whole number and price to four places before
                    // DbUtil.multiplyPrecise; empty input counts as 0.
                    v1 = (int) DbUtil.roundTo(Double.valueOf(value_qty), 0);
                }
                if (value_price.length() > 0) {
                    v2 = DbUtil.roundTo(Double.valueOf(value_price), 4);
                }
                subTotal = DbUtil.multiplyPrecise(v1, v2, decimal);
                editText_Detl[r][6].setText(DbUtil.formatAmount(subTotal, decimal) + "");
                // The running total is accumulated with DbUtil.addPrecise at the same decimals,
                // then written to header row 8, column 2.
                total = DbUtil.addPrecise(total, subTotal, decimal);
            }
        }

        editText[8][2].setText(DbUtil.formatAmount(total, decimal));

    }
}
