/*
 * Static helpers for product records. copyProductRows asks the user for a source and a target ID,
 * copies the source row under the target ID in one batch, and returns the new ID, or an empty
 * Vector on failure. hasProductData checks whether a customer row references a product and warns
 * if one does. refreshSafetyStock copies a month's safe_3 values from d_safe into the year table's
 * stock_safe column. Each method logs SQL exceptions to stderr, and the batch writers roll back
 * and restore auto-commit when a failure leaves a transaction open.
 */
package app.entry;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.forms.RecordStore;
import app.menu.ExtendedConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class ProductDbHelper
{
    /**
     * 複製商品
     */
    public static Vector copyProductRows(final Shell shell, final Connection connection, final String tableName, final Vector columns, final String indexField, final String sourceProductId)
    {
        // Stays false unless the batch insert completes; it decides whether the error box is
        // shown.
        boolean success = false;
        Vector targetProductIds = new Vector();
        // Two input fields, the source prefilled with sourceProductId and the target left empty,
        // both marked required.
        boolean[] defaultRequired = new boolean[]{true, true};
        String[] values = new String[]{sourceProductId, ""};
        Vector fields = RecordStore.buildSelectedRows(columns, new int[2], new String[]{"來源編號","目地編號"}, values, defaultRequired);
        ExtendedConditionInputDialog dialog = new ExtendedConditionInputDialog(shell, tableName, fields);
        new Thread(dialog).start();
        // If the input extras are not ready, the method returns the empty Vector without any
        // message.
        if (DatabaseManager.queryState.isExtrasReady())
        {
            Vector inputs = DatabaseManager.queryState.getExtras();
            // Exactly two input rows are expected, source then target; any other count skips the
            // copy and falls through to the error box.
            if (inputs.size() == 2) {
                PreparedStatement selectStatement = null;
                try
                {
                    // This one query by index field is run twice: first to read the source row,
                    // then to test whether the target already exists.
                    selectStatement = connection.prepareStatement("SELECT * FROM " + tableName + " where " + indexField + "=?");
                    PreparedStatement preparedStatement = connection.prepareStatement(SqlUtil.buildInsertSql(columns, tableName));
                    String[] sources = (String[])inputs.get(0);
                    String[] targets = (String[])inputs.get(1);
                    // Element 9 of each input row holds the entered ID.
                    String fromId = sources[9];
                    String toId = targets[9];
                    // The copy is refused when either ID is empty or both are equal; e.g. "P01" to
                    // "P01" leaves success false and shows the error box.
                    if (!fromId.equals(toId) && fromId.length() > 0 && toId.length() > 0)
                    {
                        boolean hasRows = false;
                        Vector pendingRows = new Vector();
                        selectStatement.setString(1, fromId);
                        ResultSet resultSet = selectStatement.executeQuery();
                        // Only the first matching source row is read, so at most one row is
                        // copied.
                        if (resultSet.next()) {
                            String[] rowData = new String[columns.size()];
                            for (int column = 0; column < columns.size(); column++) {
                                // Column metadata: element 3 is the SQL type name and element 5
                                // the scale. Numeric values are rounded to that scale, integer
                                // values are read as int, and anything else is read as a string.
                                String type = ((String[])columns.get(column))[3];
                                int scale = Integer.valueOf(((String[])columns.get(column))[5]);
                                if (type.contains("num"))
                                    rowData[column] = DbUtil.roundTo(resultSet.getDouble(column+1), scale) + "";
                                else if (type.contains("int"))
                                    rowData[column] = resultSet.getInt(column+1) + "";
                                else
                                    rowData[column] = resultSet.getString(column+1);
                                // Every column from index 33 onward is copied as "0" regardless of
                                // the source value.
                                if (column >= 33)
                                    rowData[column] = "0";
                            }
                            pendingRows.addElement(rowData);
                            hasRows = true;
                        }
                        resultSet.close();
                        // A target ID that already has a row blocks the copy, so existing data is
                        // not overwritten.
                        boolean targetExists = false;
                        selectStatement.setString(1, toId);
                        resultSet = selectStatement.executeQuery();
                        if (resultSet.next()) {
                            targetExists = true;
                        }
                        resultSet.close();
                        String[] rowData;
                        if (hasRows && !targetExists)
                        {
                            // pendingRows holds at most one row here, so the batch holds a single
                            // insert.
                            for (int row = 0; row < pendingRows.size(); row++) {
                                rowData = (String[])pendingRows.get(row);
                                for (int column = 0; column < rowData.length; column++) {
                                    String type = ((String[])columns.get(column))[3];
                                    int scale = Integer.valueOf(((String[])columns.get(column))[5]);
                                    // Column 0 takes the target ID, so the inserted row is the
                                    // source row under the new key.
                                    if (column == 0)
                                        rowData[0] = toId;
                                    // Values are parsed back from the strings built above and
                                    // bound with the same type checks used when reading.
                                    if (type.contains("num"))
                                        preparedStatement.setDouble(column+1, DbUtil.roundTo(Double.valueOf(rowData[column]).doubleValue(), scale));
                                    else if (type.contains("int"))
                                        preparedStatement.setInt(column+1, Integer.valueOf(rowData[column]).intValue());
                                    else
                                        preparedStatement.setString(column+1, rowData[column]);
                                }
                                preparedStatement.addBatch();
                            }
                            // Auto-commit is off only around executeBatch; if the batch throws,
                            // the catch finds it off and rolls back.
                            connection.setAutoCommit(false);
                            preparedStatement.executeBatch();
                            // Under JDBC, turning auto-commit back on commits the pending batch.
                            connection.setAutoCommit(true);
                            preparedStatement.close();
                            // The returned Vector holds the target ID only when the insert
                            // succeeded.
                            targetProductIds.addElement(toId);
                            success = true;
                        }
                    }
                }
                catch (Exception exception)
                {
                    // Logs the class name, this method's name (stack frame 1 is the current
                    // method) and the exception to stderr.
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + exception);
                    // Rolls back only when a transaction was left open mid-batch, then restores
                    // auto-commit; errors here are ignored.
                    try { if (!connection.getAutoCommit()) { connection.rollback(); connection.setAutoCommit(true); } } catch (Exception ignored) {}
                }
                finally
                {
                    if (selectStatement != null)
                        try {
                            selectStatement.close();
                        } catch (Exception exception) {}
                }
            }
            // Reached on every failed path once the inputs were ready: a wrong input count, equal
            // or empty IDs, a missing source, an existing target or an SQL error.
            if (!success) {
                MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                box.setText("提示訊息");
                box.setMessage("複製失敗\n");
                box.open();
            }
        }
        return targetProductIds;
    }

    /**
     * 獲取商品是否有資料
     * @return this product is free.
     */
    public static boolean hasProductData(final Shell shell, final String productId)
    {
        // Looks up the first d_prd_cust row for the product. It returns true when none exists, and
        // false, after an error box naming the customer, when one does.
        PreparedStatement statement = null;
        boolean exists = false;
        String customerId = "";
        try
        {
            statement = DatabaseManager.getPosConnection().prepareStatement("SELECT * FROM d_prd_cust where prd_id=?");
            statement.setString(1, productId);
            ResultSet resultSet = statement.executeQuery();
            if (resultSet.next()) {
                customerId = resultSet.getString("cust_id");
                exists = true;
            }
            resultSet.close();
        }
        catch (Exception exception)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + exception);
        }
        finally
        {
            if (statement != null)
                try {
                    statement.close();
                } catch (Exception exception) {}
        }
        // A query failure leaves exists false, so the product is then reported as free without a
        // message.
        if (exists)
        {
            MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("提示訊息");
            box.setMessage("客戶編號 " + customerId + "\n\n產品編號 : " + productId + "\n\n有存在資料!!");
            box.open();
        }
        return !exists;
    }

    /**
     * Year suffix for the product table; refreshSafetyStock always writes to d_prd_ followed by
     * this value.
     */
    private static String tableYear = "2017";
    /**
     * 刷新安全存量
     */
    public static boolean refreshSafetyStock(final String month)
    {
        boolean success = false;
        // Uses the shared POS connection, which is not closed here.
        Connection connection = DatabaseManager.getPosConnection();
        PreparedStatement statement = null;
        try
        {
            String tableName = "d_prd_" + tableYear;
            // The update is prepared first and batched once for each joined row.
            PreparedStatement upStatement = connection.prepareStatement("update " + tableName + " set " + "stock_safe" + "=? " + "where " + "prd_id" + "=?");
            String joinClause = SqlUtil.buildSingleLeftJoin(tableName, "prd_id", "d_safe", "prd_id");
            String mainColumns = SqlUtil.buildSingleColumnList(tableName, "prd_id");
            String safeColumns = SqlUtil.buildSingleColumnList("d_safe", "safe_3");
            String selectColumns = mainColumns + "," + safeColumns;
            // Left-joins the year table to d_safe on prd_id, ordered by product; the where filter
            // on d_safe.month keeps only products that have a safety row for that month.
            statement = connection.prepareStatement("SELECT " + selectColumns + " FROM " + tableName + joinClause + " where " + "d_safe" + ".month=?" + " order by " + tableName + "." + "prd_id");
            statement.setString(1, month);
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next())
            {
                String productId = resultSet.getString(1);
                // safe_3 is read as a double and truncated to int; e.g. 12.9 becomes 12, and under
                // JDBC a SQL null reads as 0.
                int safetyStock = (int)resultSet.getDouble(2);
                upStatement.setInt(1, safetyStock);
                upStatement.setString(2, productId);
                upStatement.addBatch();
            }
            resultSet.close();
            // The batch runs with auto-commit off, and turning it back on commits it; on failure
            // the catch rolls back rows already updated.
            connection.setAutoCommit(false);
            upStatement.executeBatch();
            connection.setAutoCommit(true);
            upStatement.close();
            // success means the batch completed, which includes the case where no rows matched the
            // month.
            success = true;
        }
        catch (Exception exception)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + exception);
            try { if (!connection.getAutoCommit()) { connection.rollback(); connection.setAutoCommit(true); } } catch (Exception ignored) {}
        }
        finally
        {
            if (statement != null)
                try {
                    statement.close();
                } catch (Exception exception) {}
        }
        return success;
    }
}
