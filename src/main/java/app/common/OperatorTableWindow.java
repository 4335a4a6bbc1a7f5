/*
 * Opens a window to browse and edit the s_operator table. The constructor picks key fields out of
 * the column definitions, loads rows behind a progress shell, builds the table and toolbar, and
 * then blocks in its own event loop until the window is disposed. refreshTable copies the rows
 * Vector into table items, and queryRows reads those rows from the database ordered by the key
 * fields. saveRow, insertRow and deleteRows write back through prepared statements that match
 * records on every key field, with autocommit switched off around each batch. ColumnSortListener
 * shares topIndex and refreshTable with this class.
 */
package app.common;

import app.editor.DbUtil;
import imaging.PixelBuffer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public final class OperatorTableWindow extends Thread implements Runnable {

    Shell shell;
    Display display;
    private Cursor cursor;
    
    PixelBuffer painter = new PixelBuffer();

    private Group group;
    Table table;
    /**
     * One String[] per record in queryRows' order: station_id, id, name, grade, password, editor;
     * refreshTable turns each into a table item.
     */
    Vector rows;
    /**
     * One String[] per table column; code here reads slot 1 as the SQL column name, 2 as header
     * text, 3 as type name and 5 as scale, and a non-empty slot 7 puts the column into fields.
     */
    Vector columns;
    private Connection conn;

    /**
     * Visible row count; 20 holds only until updatePageSize first measures the table.
     */
    int pageSize = 20;
    /**
     * Copies of the column definitions with a non-empty slot 7, each grown by three slots: the
     * table column index, a value that starts empty, and a value saveRow fills from the selected
     * row. Every WHERE, ORDER BY and insert column list below is built from these entries, in this
     * order.
     */
    Vector fields = new Vector();

    /**
     * Built once from all columns and executed by saveRow.
     */
    private String insertSql;
    /**
     * Extra filter for queryRows; empty means no WHERE clause is added.
     */
    private String whereClause = "";
    /**
     * Passed to setSortDirection; 0x80 is the value of SWT.UP and also picks the first tooltip
     * wording.
     */
    int dir = 0x80;
    /**
     * Row that refreshTable scrolls to and selects.
     */
    int topIndex = 0;
    String tableName;

    /**
     * Does not return until the window is closed, because the event loop runs inside the
     * constructor.
     */
    public OperatorTableWindow(Shell prev, String title) {
        conn = DatabaseManager.getXdataConnection();
        tableName = "s_operator";
        columns = SqlUtil.loadColumnDefinitions(conn, tableName, new String[]{"公司代碼", "代號", "姓名", "等級(u)#grade", "通行碼", "註記"});
        // For definitions of length L, a qualifying column i becomes an entry of length L+3 whose
        // slot L holds i as text, so column 1 gives slot L the value "1".
        for (int i = 0; i < columns.size(); i++) {
            if (((String[]) columns.get(i))[7].length() > 0) {
                String[] ss = new String[((String[]) columns.get(i)).length + 3];
                for (int j = 0; j < ((String[]) columns.get(i)).length; j++) {
                    ss[j] = ((String[]) columns.get(i))[j];
                }
                ss[((String[]) columns.get(i)).length + 0] = String.valueOf(i);
                ss[((String[]) columns.get(i)).length + 1] = "";
                ss[((String[]) columns.get(i)).length + 2] = "";
                fields.addElement(ss);
            }
        }

        insertSql = SqlUtil.buildUpdateSql(columns, tableName);

        // Loads data before any widget of this window exists; loadRows shows its own progress
        // shell and returns only after that shell is disposed.
        rows = loadRows();

        // Clears the shared query state and the selected station address before the editor opens.
        DatabaseManager.queryState.clearRows();
        
        AppSettings appSettings = DatabaseManager.config;
        appSettings.selectedStationAddress = "";

        // The parent stays disabled while this window runs; the re-enable after the catch runs
        // even when building the window throws.
        prev.setEnabled(false);
        try {
            display = Display.getDefault();
            shell = new Shell(prev, SWT.BORDER | SWT.CLOSE);
            cursor = new Cursor(display, SWT.CURSOR_HAND);
            Monitor[] ms = display.getMonitors();

            shell.setLayout(new GridLayout(1, false));
            shell.setSize(888, 676);
            // Centres the 888x676 window on the first monitor, e.g. a 1920-wide monitor gives x =
            // (1920 - 888) / 2 = 516; Math.max clamps to the monitor edge when the monitor is
            // smaller.
            int x = ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 888) / 2);
            int y = ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 676) / 2);
            shell.setBounds(x, y, 888, 676);
            shell.setBackground(new Color(display, new RGB(0xFF, 0x80, 0x40)));
            shell.setText(title);

            Composite composite0 = new Composite(shell, SWT.NONE);
            composite0.setLayout(new FillLayout(SWT.HORIZONTAL));
            composite0.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            GridLayout g = new GridLayout();
            g.numColumns = 1;
            composite0.setLayout(g);
            group = new Group(composite0, SWT.NONE);
            group.setLayout(new GridLayout(1, false));
            group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            group.setText("");

            table = new Table(group, SWT.SINGLE | SWT.CHECK | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
            GridData gridData = new GridData(GridData.FILL_BOTH);
            table.setLayoutData(gridData);
            table.setBackground(new Color(display, new RGB(0xFF, 0xFF, 0xD0)));
            table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

            TableColumn[] tableColumn = new TableColumn[columns.size()];
            for (int i = 0; i < tableColumn.length; i++) {
                final int ii = i;
                // Columns whose type name starts with "int" or "num" are right-aligned, all others
                // left-aligned.
                tableColumn[ii] = new TableColumn(table, ((String[]) columns.get(ii))[3].startsWith("int") || ((String[]) columns.get(ii))[3].startsWith("num") ? SWT.RIGHT : SWT.LEFT);
                tableColumn[ii].setResizable(true);
                tableColumn[ii].setText(((String[]) columns.get(ii))[2]);
                // Splits 828 pixels evenly, e.g. six columns get 138 each; updatePageSize later
                // packs them to their content.
                tableColumn[ii].setWidth(828 / tableColumn.length);
                tableColumn[ii].setToolTipText(new StringBuilder().append(dir == 0x80 ? "順向" : "逆向").append("排序").toString());
                /** 欄排序 */
                Listener sortListener = new ColumnSortListener(this, ii);
                /**　表頭欄　*/
                tableColumn[ii].addListener(SWT.Selection, sortListener);
            }
            // The sort arrow starts on the first column.
            table.setSortColumn(tableColumn[0]);
            table.setSortDirection(dir);

            table.setFont(DatabaseManager.fontRegistry.getFont(12));
            table.setHeaderVisible(true);
            table.setLinesVisible(true);

            /** 填Item */
            table.addListener(SWT.SetData, new LazyTextListener(this));

            table.addListener(SWT.MouseDown, new CellClickListener(this));
            table.addListener(SWT.MeasureItem, new RowHeightListener(this));

            // Captions and images pair by array index; each tool item's listener receives the
            // whole button array, the captions and the window title.
            String[] captionList = new String[]{"整理", "上頁", "下頁", "最前端", "最末端", "新增", "刪除", "離開"};
            Image[] buttonImages = new Image[]{
                DatabaseManager.imageRegistry.getImageByName("Reflush"),
                DatabaseManager.imageRegistry.getImageByName("Page_up"),
                DatabaseManager.imageRegistry.getImageByName("Page_down"),
                DatabaseManager.imageRegistry.getImageByName("Page_top"),
                DatabaseManager.imageRegistry.getImageByName("Page_bott"),
                DatabaseManager.imageRegistry.getImageByName("Plus"),
                DatabaseManager.imageRegistry.getImageByName("Delete24"),
                DatabaseManager.imageRegistry.getImageByName("Quit")
            };

            Composite buttonGroup = new Composite(shell, SWT.NONE);
            buttonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            // Eight equal-width cells, one per caption, so the grid width must match the caption
            // count.
            buttonGroup.setLayout(new GridLayout(8, true));
            buttonGroup.addPaintListener(new GradientPaintListener(this));

            ToolBar[] button = new ToolBar[captionList.length];
            for (int i = 0; i < button.length; i++) {
                button[i] = new ToolBar(buttonGroup, SWT.FLAT);
                button[i].setLayoutData(new GridData(SWT.CENTER, SWT.TOP, true, true, 1, 1));
                button[i].setFont(DatabaseManager.fontRegistry.getFont(12));
                button[i].setBackground(new Color(display, new RGB(0xFF, 0x80, 0x00)));
                button[i].setCursor(cursor);
                ToolItem tool = new ToolItem(button[i], SWT.PUSH);
                tool.setText(captionList[i]);
                tool.setImage(buttonImages[i]);
                tool.addSelectionListener(new ToolbarListener(this, button, captionList, tool, title));
            }

            shell.addListener(SWT.Traverse, new DetailFilterListener(this));

            /** 開　始*/
            shell.open();

            refreshTable();

            // Runs until the window is disposed; only then does control return to the caller.
            while (!shell.isDisposed()) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }

        } catch (Exception e) {
            // Prints class name, method name and the exception instead of rethrowing, so a failure
            // here leaves the caller running.
            System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
        }
        prev.setEnabled(true);
    }

    /**
     * Packs every column to its content, then derives how many rows fit in the table's current
     * height.
     */
    final void updatePageSize(Table table) {
        /** 欄寬自動調整 */
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        pageSize = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
    }

    /**
     * Rebuilds every item from rows, so any cell edit not written back to rows is lost.
     */
    final void refreshTable() {
        TableItem tableItem;
        table.removeAll();
        // Redraw is off while items are added, so the table is not repainted once per row.
        table.setRedraw(false);

        for (int i = 0; i < rows.size(); i++) {
            tableItem = new TableItem(table, SWT.NONE);
            tableItem.setText((String[]) rows.get(i));
            for (int j = 0; j < table.getColumnCount(); j++) {
                // Every cell of every row gets the same light green background, with a new Color
                // made per cell.
                tableItem.setBackground(j, new Color(display, new RGB(0xBB, 0xFF, 0xBB)));
            }
        }
        table.setRedraw(true);

        // topIndex must be below the item count for this scroll and selection to land on a row.
        table.setTopIndex(topIndex);
        table.setSelection(topIndex);
        updatePageSize(table);
        // The group caption shows the total row count.
        group.setText(new StringBuilder("總筆數 ").append(table.getItemCount()).toString());
    }

    /**
     * Resets rows to an empty Vector, runs LoadThread behind a centred progress shell, and returns
     * the rows field once that shell is disposed; any exception is silently dropped and yields
     * whatever rows holds.
     */
    final Vector<String[]> loadRows() {
        rows = new Vector<String[]>();

        try {
            Display display0 = Display.getDefault();
            // This shell has no parent, unlike the sort progress shell, because this method also
            // runs before the main window exists.
            Shell shell0 = new Shell(SWT.BORDER);

            Monitor[] ms = display0.getMonitors();
            shell0.setSize(500, 60);
            shell0.setBounds(ms[0].getBounds().x + Math.max(0, (ms[0].getBounds().width - 500) / 2),
                    ms[0].getBounds().y + Math.max(0, (ms[0].getBounds().height - 60) / 2),
                    500,
                    60
            );
            shell0.setBackground(new Color(display, new RGB(64, 128, 128)));
            shell0.addPaintListener(new BorderPaintListener(this, shell0, display0));

            ProgressBar progressBar = new ProgressBar(shell0, SWT.HORIZONTAL);
            progressBar.setMinimum(0);
            progressBar.setMaximum(100);
            progressBar.setSelection(0);
            progressBar.setBounds(6, 6, 488, 48);

            progressBar.addPaintListener(new ProgressPainter2(this, progressBar, display0));

            /** 執行緒 */
            new LoadThread(this, display0, progressBar, shell0).start();

            shell0.setActive();

            /** 開　始*/
            shell0.open();

            // Blocks until the progress shell is disposed, keeping the progress bar painted
            // meanwhile.
            while (!shell0.isDisposed()) {
                if (!display0.readAndDispatch()) {
                    display0.sleep();
                }
            }
        } catch (Exception e) {
        }

        return rows;
    }

    /**
     * Counts matching records first so the progress bar can show percentages, then reads every
     * record ordered by the key fields. On any exception it prints the error and returns whatever
     * rows it had read by then.
     */
    final Vector queryRows(ProgressBar progressBar) {
        Vector<String[]> rows = new Vector<String[]>();
        Statement st = null;

        try {

            st = conn.createStatement();
            // With an empty whereClause only a space is added, so both queries read the whole
            // table.
            String where = whereClause.length() == 0 ? " " : new StringBuilder(" where ").append(whereClause).toString();
            int recCount = 0;
            ResultSet rs;
            if ((rs = st.executeQuery(new StringBuilder("SELECT count(*) FROM ").append(tableName).append(where).toString())).next()) {
                recCount = rs.getInt(1);
            }
            rs.close();
            int recNum = 0;

            // Joins the key field names with commas, e.g. fields station_id and id give " order by
            // station_id,id".
            String order = " order by ";
            for (int i = 0; i < fields.size(); i++) {
                String[] values = (String[]) fields.get(i);
                order = new StringBuilder(order).append(values[1]).append(",").toString();
            }
            if (order.endsWith(",")) {
                order = order.substring(0, order.length() - 1);
            }

            rs = st.executeQuery(new StringBuilder("select * from ").append(tableName).append(where).append(order).toString());
            while (rs.next()) {
                // The count guards against dividing by zero; e.g. record 3 of 12 sets the bar to 3
                // * 100 / 12 = 25.
                if (recCount > 0) {
                    recNum++;
                    progressBar.setSelection(recNum * 100 / recCount);
                }
                // Values are read by column name, so the order of the select list does not matter.
                String stationAddress = rs.getString("station_id");
                String operatorId = rs.getString("id");
                String name = rs.getString("name");
                String grade = rs.getString("grade");
                String passwordHash = rs.getString("password");
                String editor = rs.getString("editor");
                rows.addElement(
                        new String[]{
                            stationAddress,
                            operatorId,
                            name,
                            grade,
                            passwordHash,
                            editor
                        }
                );
            }
            rs.close();

        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append("  : ").append(e).toString());
        } finally {
            // If createStatement failed, st is still null and the exception from close is
            // swallowed here.
            try {
                st.close();
            } catch (Exception ignoredException) {
            }
        }
        return rows;
    }
    
    /**
     * Writes the selected table row back through insertSql. Returns 1 after a write, 0 when a
     * record equal on all key fields already exists, and -1 on any exception.
     */
    final int saveRow(int selectedRow) {
        int result = 0;

        Statement st = null;

        try {
            st = conn.createStatement();
            boolean isSaved = false;

            boolean isModify = false;
            // Copies each key field's cell text into slot 10; a row counts as modified when any
            // slot 10 differs from its slot 9.
            for (int i = 0; i < fields.size(); i++) {
                String[] values = (String[]) fields.get(i);
                int k = Integer.valueOf(((String[]) fields.get(i))[8]);
                values[10] = table.getItem(selectedRow).getText(k);
                fields.set(i, values);
                isModify |= !values[9].equals(values[10]);
            }

            // A modified row is only written if no record already has the new key values; an
            // unmodified row skips this check and is always written.
            if (isModify) {
                ResultSet check;
                // Builds " where a=? and b=? and " and then cuts the final four characters "and ",
                // leaving " where a=? and b=? ".
                String where = " where ";
                for (int k = 0; k < fields.size(); k++) {
                    String[] values = (String[]) fields.get(k);
                    where = new StringBuilder(where).append(values[1]).append("=? and ").toString();
                }
                if (where.endsWith("and ")) {
                    where = where.substring(0, where.length() - 4);
                }
                PreparedStatement checkPs = conn.prepareStatement(new StringBuilder("SELECT * FROM ").append(tableName).append(" ").append(where).toString());
                try {
                    for (int k = 0; k < fields.size(); k++) {
                        String[] values = (String[]) fields.get(k);
                        checkPs.setString(k + 1, values[10]);
                    }
                    check = checkPs.executeQuery();
                    isSaved = check.next();
                    check.close();
                } finally {
                    checkPs.close();
                }
            }
            if (!isSaved) {
                PreparedStatement ps = conn.prepareStatement(insertSql);
                // The first parameters are every table column's cell text, in column order.
                for (int k = 0; k < table.getColumnCount(); k++) {
                    String s = table.getItems()[selectedRow].getText(k);

                    String[] values = (String[]) columns.get(k);
                    String typeName = values[3];
                    int scale = Integer.valueOf(values[5]);

                    // Types starting with int, smallint or double are parsed as an int and numeric
                    // is rounded to the column's scale; an empty cell is bound as zero in both
                    // cases.
                    if (typeName.startsWith("int") || typeName.startsWith("smallint") || typeName.startsWith("double")) {
                        ps.setInt(k + 1, Integer.valueOf(s.length() == 0 ? "0" : s));
                    } else if (typeName.startsWith("numeric")) {
                        ps.setDouble(k + 1, DbUtil.roundTo(Double.valueOf(s.length() == 0 ? "0" : s).doubleValue(), scale));
                    } else {
                        ps.setString(k + 1, s);
                    }
                }
                // The key fields' slot-9 values follow the column values, so insertSql must take
                // the column count plus the key count as parameters, in that order.
                for (int k = 0; k < fields.size(); k++) {
                    String[] values = (String[]) fields.get(k);
                    String typeName = ((String[]) fields.get(k))[3];
                    int scale = Integer.valueOf(((String[]) fields.get(k))[5]);
                    if (typeName.startsWith("int")) {
                        ps.setInt(table.getColumnCount() + k + 1, Integer.valueOf(values[9]));
                    } else if (typeName.startsWith("numeric")) {
                        ps.setDouble(table.getColumnCount() + k + 1, DbUtil.roundTo(Double.valueOf(values[9]).doubleValue(), scale));
                    } else {
                        ps.setString(table.getColumnCount() + k + 1, values[9]);
                    }
                }
                ps.addBatch();
                // Autocommit is off only around the batch; a failed batch is rolled back and
                // rethrown, which makes the method return -1.
                conn.setAutoCommit(false);
                try {
                    ps.executeBatch();
                } catch (SQLException batchException) {
                    conn.rollback();
                    throw batchException;
                } finally {
                    conn.setAutoCommit(true);
                }
                ps.close();

                result = 1;
            }

        } catch (Exception e) {
            result = -1;
            System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        } finally {
            try {
                st.close();
            } catch (Exception ignoredException) {
            }
        }
        return result;
    }

    /**
     * Inserts the key field values given in row unless a record with exactly those values already
     * exists. Returns true only when the insert ran, and false if the record exists or anything
     * throws.
     */
    final boolean insertRow(Vector<String> row) {
        boolean isSaved = false;
        Statement statement = null;
        try {
            ResultSet resultSet;
            String where = " where ";
            for (int i = 0; i < row.size(); i++) {
                // Row values pair with fields by position, so row must not have more values than
                // fields has entries.
                String[] fieldData = (String[]) fields.get(i);
                where = new StringBuilder(where).append(fieldData[1]).append("=? and ").toString();
            }
            if (where.endsWith("and ")) {
                where = where.substring(0, where.length() - 4);
            }
            PreparedStatement checkStatement = conn.prepareStatement(new StringBuilder("SELECT * FROM ").append(tableName).append(" ").append(where).toString());
            // Kept so the finally block closes the check statement.
            statement = checkStatement;
            for (int i = 0; i < row.size(); i++) {
                checkStatement.setString(i + 1, String.valueOf(row.get(i)));
            }
            resultSet = checkStatement.executeQuery();
            boolean exists = resultSet.next();
            resultSet.close();

            if (!exists) {
                // Only key field columns are inserted, e.g. fields station_id and id give "insert
                // into s_operator (station_id,id) values (?,?)".
                String fieldNames = new StringBuilder("insert into ").append(tableName).append(" (").toString();
                String valuePlaceholders = " values (";

                for (int i = 0; i < fields.size(); i++) {
                    String[] fieldDefinition = (String[]) fields.get(i);
                    fieldNames = new StringBuilder(fieldNames).append(fieldDefinition[1]).append(",").toString();
                    valuePlaceholders = new StringBuilder(valuePlaceholders).append("?,").toString();
                }
                
                if (fieldNames.endsWith(",")) {
                    fieldNames = new StringBuilder(fieldNames.substring(0, fieldNames.length() - 1)).append(")").toString();
                }
                if (valuePlaceholders.endsWith(",")) {
                    valuePlaceholders = new StringBuilder(valuePlaceholders.substring(0, valuePlaceholders.length() - 1)).append(")").toString();
                }

                String sql = new StringBuilder(fieldNames).append(valuePlaceholders).toString();
                PreparedStatement preparedStatement = conn.prepareStatement(sql);

                for (int i = 0; i < row.size(); i++) {
                    String typeName = ((String[]) fields.get(i))[3];
                    
                    int scale = Integer.valueOf(((String[]) fields.get(i))[5]);
                    
                    // int types are parsed from text, numeric values are rounded to the field's
                    // scale, and everything else is bound as a string.
                    if (typeName.startsWith("int")) {
                        preparedStatement.setInt(i + 1, Integer.valueOf(row.get(i)));
                    } else if (typeName.startsWith("numeric")) {
                        preparedStatement.setDouble(i + 1, DbUtil.roundTo(Double.valueOf(row.get(i)).doubleValue(), scale));
                    } else {
                        preparedStatement.setString(i + 1, row.get(i));
                    }

                }

                preparedStatement.addBatch();
                conn.setAutoCommit(false);
                try {
                    preparedStatement.executeBatch();
                } catch (SQLException batchException) {
                    conn.rollback();
                    throw batchException;
                } finally {
                    conn.setAutoCommit(true);
                }
                preparedStatement.close();
                isSaved = true;
            }

        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        } finally {
            try {
                statement.close();
            } catch (Exception ignoredException) {
            }
        }
        return isSaved;
    }

    /**
     * Deletes each given record, matching on every key field, in one batch within a single
     * transaction. Returns true when the batch ran and false after any exception, including a
     * rolled-back batch.
     */
    final boolean deleteRows(Vector<String[]> rowsToDelete) {
        boolean isDeleted = false;

        try {
            String sqlDelete = new StringBuilder("delete from ").append(tableName).append(" where ").toString();

            // The statement matches on all key fields, e.g. "delete from s_operator where
            // station_id=? and id=?".
            for (int i = 0; i < fields.size(); i++) {
                String[] fieldDefinition = (String[]) fields.get(i);
                sqlDelete = new StringBuilder(sqlDelete).append(fieldDefinition[1]).append("=? and ").toString();
            }
            if (sqlDelete.endsWith("and ")) {
                sqlDelete = sqlDelete.substring(0, sqlDelete.length() - 4);
            }
            PreparedStatement preparedStatement = conn.prepareStatement(sqlDelete);

            // Value j of each record binds to key field j, so each array must follow the fields
            // order and have no more values than fields has entries.
            for (int i = 0; i < rowsToDelete.size(); i++) {
                for (int j = 0; j < rowsToDelete.get(i).length; j++) {
                    String typeName = ((String[]) fields.get(j))[3];
                    
                    int scale = Integer.valueOf(((String[]) fields.get(j))[5]);

                    if (typeName.startsWith("int")) {
                        preparedStatement.setInt(j + 1, Integer.valueOf(rowsToDelete.get(i)[j]));
                    } else if (typeName.startsWith("numeric")) {
                        preparedStatement.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(rowsToDelete.get(i)[j]).doubleValue(), scale));
                    } else {
                        preparedStatement.setString(j + 1, rowsToDelete.get(i)[j]);
                    }
                }
                preparedStatement.addBatch();
            }
            // All deletes commit together or are rolled back together; autocommit is restored
            // afterwards in every case.
            conn.setAutoCommit(false);
            try {
                preparedStatement.executeBatch();
            } catch (SQLException batchException) {
                conn.rollback();
                throw batchException;
            } finally {
                conn.setAutoCommit(true);
            }
            preparedStatement.close();
            isDeleted = true;

        } catch (Exception e) {
            System.err.println(new StringBuilder(String.valueOf(SqlUtil.getClassName())).append(".").append(Thread.currentThread().getStackTrace()[1].getMethodName()).append(" : ").append(e).toString());
        }
        return isDeleted;
    }

}
