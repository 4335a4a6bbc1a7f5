/*
 * Provides static helpers over database connections: copying one order header and its detail rows
 * under a new serial id, lookups on customers, currencies, customer products and orders, building
 * OR-joined order_id filters from made-id or date ranges, and writing two paged reports. Both
 * report builders reset and fill the static lines vector with tagged instructions (chunk,
 * paragraph, table_open, cell rows, table_close, next_page), then pass it to ReportWriter.write,
 * so two builds must not run at the same time. buildNoticeReport pages at 10 rows and
 * buildShipReport at 16, and each first runs a count query to get the page total.
 * showProgressWindow starts a ProgressThread with the ship-report arguments and pumps SWT events
 * until its shell is disposed.
 */
package app.order;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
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
import org.eclipse.swt.widgets.Text;

/**
 * Order copying, order/customer lookups and the printed order notice and
 * shipping preparation reports.
 */
public final class OrderReports {

    /**
     * Report instruction strings appended by addNoticeHeader, addPageFooter and both report
     * builders; each builder replaces it with a new vector before filling it and hands it to
     * ReportWriter.write at the end.
     */
    private static Vector lines = new Vector();

    /**
     * Suffix appended to d_prd_ to name the product table that both reports read, giving
     * d_prd_2017.
     */
    private static String year = "2017";

    /**
     * Asks for a source order through an ExtendedConditionInputDialog, then copies that order's
     * header row and all of its detail rows into orderTable and orderDetlTable under one new
     * serial id. Each entry of orderCols and detlCols is a String array holding the database type
     * name at index 3 and the numeric scale at index 5; column 0 of each table receives the new
     * id. Returns a vector holding the new id on success, otherwise an empty vector.
     */
    public static Vector<String> copyOrder(Shell shl, Connection conn, String orderTable, String orderDetlTable, Vector orderCols, Vector detlCols, String integerKeyName, String insertOrderID)
    {
        boolean copied = false;
        Vector<String> orderIDs= new Vector<String>();

        // Passes one label, insertOrderID as its value and a true flag to RecordDao.buildSingleRow
        // to form the single input row that the dialog shows.
        Vector rows = RecordDao.buildSingleRow(orderCols, new int[1], new String[]
        { "來源訂單編號" }, new String[]
        { insertOrderID }, new boolean[]
        { true });
        ExtendedConditionInputDialog funcEvent = new ExtendedConditionInputDialog(shl, orderTable, rows);
        // The dialog runs on its own thread; its answer is not returned but read back from
        // DatabaseManager.queryState below.
        Thread thread = new Thread(funcEvent);
        thread.start();

        // Nothing is copied and no message appears unless the shared query state reports its
        // extras as ready.
        if (DatabaseManager.queryState.isExtrasReady())
        {

            Vector usrPswdVector = DatabaseManager.queryState.getExtras();

            // Exactly one extras entry is accepted; any other count skips the copy and falls
            // through to the error box. The chosen order id sits at index 9 of that entry's array.
            if (usrPswdVector.size() == 1)
            {
                String orderID = ((String[]) usrPswdVector.get(0))[9];
                // An empty id, or one with no row in d_order, returns the empty vector without
                // showing the error box.
                if (orderID.length() == 0) return orderIDs;

                if (!orderExists(orderID)) return orderIDs;

                PreparedStatement stmt = null;
                try
                {

                    ResultSet rs = null;

                    // The INSERT statements are built from the column descriptors, while the rows
                    // are read with SELECT *, so each table's physical column order must match its
                    // descriptor list position by position.
                    String preparedOrderStr = SqlUtil.buildInsertSql(orderCols, orderTable);

                    String preparedOrderDetlStr = SqlUtil.buildInsertSql(detlCols, orderDetlTable);

                    PreparedStatement orderPstmt = null;
                    PreparedStatement orderDetlPstmt = null;
                    orderPstmt = conn.prepareStatement(preparedOrderStr);
                    orderDetlPstmt = conn.prepareStatement(preparedOrderDetlStr);

                    // One id is generated before any row is read, so the header and every detail
                    // row receive the same value.
                    String newOrderID = RecordDao.generateSerialNo(conn, orderTable, "order_id");

                    // The table and key column names are concatenated into the SQL text; only the
                    // order id value is bound as a parameter.
                    stmt = conn.prepareStatement("SELECT * FROM " + orderTable + " where " + integerKeyName + "=?");
                    stmt.setString(1, orderID);
                    rs = stmt.executeQuery();

                    // Rows are buffered as strings first and bound as typed parameters in a second
                    // pass, and both passes index the same descriptor list.
                    Vector tmpEntireRowVector = new Vector();

                    // only the first order header row is copied
                    if (rs.next())
                    {
                        int i = 0;

                        String buffer[] = new String[orderCols.size()];
                        String dbType;

                        for (i = 0; i < orderCols.size(); i++)
                        {
                            dbType = ((String[]) (orderCols.get(i)))[3];

                            // Index 5 must parse as an integer for every column, text columns
                            // included, or Integer.valueOf throws and the whole copy is abandoned
                            // through the catch block.
                            int scale = Integer.valueOf(((String[]) (orderCols.get(i)))[5]).intValue();

                            // Types are matched by substring and in this order: a type containing
                            // num is read as a double rounded to its scale, one containing int is
                            // read as an int (bigint included), and anything else is read as a
                            // string.
                            if (dbType.contains("num"))
                                buffer[i] = DbUtil.roundTo(rs.getDouble(i + 1), scale) + "";
                            else if (dbType.contains("int"))
                                buffer[i] = rs.getInt(i + 1) + "";
                            else
                                buffer[i] = rs.getString(i + 1);
                        }

                        tmpEntireRowVector.addElement(buffer);
                    }
                    rs.close();

                    // Binds each buffered header value with the same substring rules, and rounds
                    // num columns to their scale a second time before setDouble.
                    for (int row = 0; row < tmpEntireRowVector.size(); row++)
                    {
                        String buffer[] = (String[]) tmpEntireRowVector.get(row);
                        String dbType;

                        for (int j = 0; j < buffer.length; j++)
                        {
                            dbType = ((String[]) (orderCols.get(j)))[3];

                            int scale = Integer.valueOf(((String[]) (orderCols.get(j)))[5]).intValue();

                            // Column 0 is overwritten with the new serial id, which is why the
                            // order id must be the first column of the table.
                            if (j == 0)
                            {
                                buffer[0] = newOrderID;
                            }

                            if (dbType.contains("num"))
                                orderPstmt.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(buffer[j]).doubleValue(), scale));
                            else if (dbType.contains("int"))
                                orderPstmt.setInt(j + 1, Integer.valueOf(buffer[j]).intValue());
                            else
                                orderPstmt.setString(j + 1, buffer[j]);

                        }
                        // The header is only queued here; nothing reaches the database until both
                        // batches execute together below.
                        orderPstmt.addBatch();
                    }

                    // A fresh buffer keeps the detail rows separate from the header row that has
                    // just been batched.
                    tmpEntireRowVector = new Vector();

                    stmt.close();
                    // Detail rows are read in seq order, and they are batched and inserted in that
                    // same order.
                    stmt = conn.prepareStatement("SELECT * FROM " + orderDetlTable + " where " + integerKeyName + "=? order by seq");
                    stmt.setString(1, orderID);
                    rs = stmt.executeQuery();

                    while (rs.next())
                    {
                        int i = 0;

                        String buffer[] = new String[detlCols.size()];
                        String dbType;

                        for (i = 0; i < detlCols.size(); i++)
                        {
                            dbType = ((String[]) (detlCols.get(i)))[3];

                            int scale = Integer.valueOf(((String[]) (detlCols.get(i)))[5]).intValue();

                            if (dbType.contains("num"))
                                buffer[i] = DbUtil.roundTo(rs.getDouble(i + 1), scale) + "";
                            else if (dbType.contains("int"))
                                buffer[i] = rs.getInt(i + 1) + "";
                            else
                                buffer[i] = rs.getString(i + 1);
                        }

                        tmpEntireRowVector.addElement(buffer);
                    }
                    rs.close();

                    for (int row = 0; row < tmpEntireRowVector.size(); row++)
                    {
                        String buffer[] = (String[]) tmpEntireRowVector.get(row);
                        String dbType;

                        for (int j = 0; j < buffer.length; j++)
                        {
                            dbType = ((String[]) (detlCols.get(j)))[3];

                            int scale = Integer.valueOf(((String[]) (detlCols.get(j)))[5]).intValue();

                            // Every detail row gets the new order id in column 0; all other
                            // columns, seq included, keep their source values.
                            if (j == 0)
                            {
                                buffer[0] = newOrderID;
                            }

                            if (dbType.contains("num"))
                                orderDetlPstmt.setDouble(j + 1, DbUtil.roundTo(Double.valueOf(buffer[j]).doubleValue(), scale));
                            else if (dbType.contains("int"))
                                orderDetlPstmt.setInt(j + 1, Integer.valueOf(buffer[j]).intValue());
                            else
                                orderDetlPstmt.setString(j + 1, buffer[j]);

                        }
                        orderDetlPstmt.addBatch();
                    }

                    // Auto-commit is off only around the two batch executions, so the header and
                    // the details commit together when it is switched back on. If either batch
                    // fails, auto-commit is still off and the catch block rolls both back.
                    conn.setAutoCommit(false);
                    orderPstmt.executeBatch();
                    orderDetlPstmt.executeBatch();
                    conn.setAutoCommit(true);

                    orderPstmt.close();
                    orderDetlPstmt.close();

                    // The new id is reported only after both batches have run and both insert
                    // statements have been closed.
                    orderIDs.addElement(newOrderID);
                    copied = true;
                }

                catch (Exception e)
                {
                    try
                    {
                        // A rollback runs only when the failure happened while auto-commit was
                        // off, that is during the batch executions; an earlier failure has nothing
                        // pending.
                        if (!conn.getAutoCommit()) conn.rollback();
                    }
                    catch (Exception ignored)
                    {
                    }
                    try
                    {
                        // Auto-commit is restored even if the rollback failed, so the connection
                        // is not left inside an open transaction for its next user.
                        conn.setAutoCommit(true);
                    }
                    catch (Exception ignored)
                    {
                    }
                    // Errors are only printed to standard error with the class and method name;
                    // the caller gets an empty vector and sees the error box.
                    System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
                }

                finally
                {
                    try
                    {
                        stmt.close();
                    }
                    catch (Exception ignored)
                    {
                    }

                }
            }

            if (!copied)
            {
                MessageBox msgBox = new MessageBox(shl, SWT.ICON_ERROR | SWT.OK);
                msgBox.setText("提示訊息");
                msgBox.setMessage("複製失敗" + "\n");
                msgBox.open();
            }
        }
        return orderIDs;
    }

    /**
     * Returns true when d_order has a row with this order_id. It queries through DatabaseManager's
     * POS connection, not through the connection passed to copyOrder, and any SQL error gives
     * false.
     */
    private static boolean orderExists(String orderID)
    {
        boolean result = false;

        Connection conn = DatabaseManager.getPosConnection();

        PreparedStatement stmt = null;
        try
        {

            stmt = conn.prepareStatement("SELECT * FROM d_order where order_id=?");
            stmt.setString(1, orderID);

            ResultSet rs = null;

            rs = stmt.executeQuery();
            result = rs.next();
            rs.close();
        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }
        return result;
    }

    /**
     * Finds every made_id that appears on two or more d_order_detl rows and shows them one per
     * line in an error box, or shows an information box when none repeat. Query errors are only
     * logged, and then no box is shown.
     */
    public static void checkDuplicateMade(Shell shl)
    {

        Connection conn = DatabaseManager.getPosConnection();
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();

            String sqlStatement = "SELECT made_id FROM d_order_detl group by made_id having count(made_id)>=2";

            String tmpMadeIDStr = "";

            ResultSet rs = stmt.executeQuery(sqlStatement);
            // Each duplicate id is appended with a trailing newline, so any non-empty text means
            // at least one duplicate was found.
            for (; rs.next();)
            {
                tmpMadeIDStr = tmpMadeIDStr + rs.getString(1) + "\n";
            }
            rs.close();

            if (tmpMadeIDStr.length() > 0)
            {
                MessageBox msgBox = new MessageBox(shl, SWT.ICON_ERROR | SWT.OK);
                msgBox.setText("訂單製令重複號碼");
                msgBox.setMessage(tmpMadeIDStr);
                msgBox.open();

            }
            else
            {
                MessageBox msgBox = new MessageBox(shl, SWT.ICON_INFORMATION | SWT.OK);
                msgBox.setText("");
                msgBox.setMessage("無訂單製令重複!!");
                msgBox.open();
            }
        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }

    }

    /**
     * Checks the customer product id in column 1 of each row against d_prd_cust for custID and
     * skips blank fields. At the first pair that is missing it shows the pair in an error box,
     * stops, and returns false. Returns true when every non-blank id exists or when all are blank.
     * On an SQL error it returns whatever exist held when the error was thrown: false if preparing
     * the statement failed, true if a later query failed after earlier matches.
     */
    public static boolean checkCustProducts(Shell shl, String custID, Text[][] prdCustTxts)
    {
        boolean exist = false;

        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stmt = null;
        try
        {

            stmt = conn.prepareStatement("SELECT * FROM d_prd_cust where cust_id=? and prd_cust_id=?");

            ResultSet rs = null;

            // Starts true so that an array with no non-blank ids passes the check.
            exist = true;

            String prdCustID;

            for (int row = 0; row < prdCustTxts.length; row++)
            {
                // Only column 1 of each row is read; the other text fields are ignored here.
                prdCustID = prdCustTxts[row][1].getText();
                if (prdCustID.length() > 0)
                {
                    // The one prepared statement is bound again for each row and closed once in
                    // finally.
                    stmt.setString(1, custID);
                    stmt.setString(2, prdCustID);
                    rs = stmt.executeQuery();
                    exist = rs.next();
                    rs.close();

                    if (!exist)
                    {
                        MessageBox msgBox = new MessageBox(shl, SWT.ICON_ERROR | SWT.OK);
                        msgBox.setText("");
                        msgBox.setMessage("客戶編號 : " + custID + "\n\n" + "客戶產品編號 : " + prdCustID + "\n\n不存在!!");
                        msgBox.open();
                        break;
                    }
                }
            }
        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }
        return exist;
    }

    /**
     * Returns true when d_cust has a row for custID; no match and a query error both give false.
     */
    public static boolean custExists(String custID)
    {
        boolean result = false;

        Connection conn = DatabaseManager.getPosConnection();

        PreparedStatement stmt = null;
        try
        {

            stmt = conn.prepareStatement("SELECT * FROM d_cust where cust_id=?");
            stmt.setString(1, custID);

            ResultSet rs = null;

            rs = stmt.executeQuery();
            result = rs.next();
            rs.close();

        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }

        }

        return result;
    }

    /**
     * Returns a two-element array holding the customer's currency_id and taxname_id from d_cust.
     * Both stay empty strings when the customer is not found or the query fails, and an element is
     * null when its column value is null.
     */
    public static String[] getCustCurrencyTax(String custID)
    {
        String[] result =
        { "", "", };

        Connection conn = DatabaseManager.getPosConnection();

        PreparedStatement stmt = null;
        try
        {

            stmt = conn.prepareStatement("SELECT * FROM d_cust where cust_id=?");
            stmt.setString(1, custID);

            ResultSet rs = null;

            rs = stmt.executeQuery();
            if (rs.next())
            {
                result[0] = rs.getString("currency_id");
                result[1] = rs.getString("taxname_id");

            }
            rs.close();
        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }

        }

        return result;
    }

    /**
     * An empty id returns false without querying; otherwise the result is true only when
     * d_currency has a row with that id.
     */
    public static boolean currencyExists(String currencyID)
    {
        if (currencyID.length() == 0) return false;

        boolean result = false;

        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stmt = null;
        try
        {

            stmt = conn.prepareStatement("SELECT * FROM d_currency where currency_id=?");
            stmt.setString(1, currencyID);

            ResultSet rs = null;

            rs = stmt.executeQuery();
            result = rs.next();
            rs.close();

        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }

        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }

        }
        return result;
    }

    /**
     * Collects the distinct order ids whose detail rows have a made_id within the inclusive string
     * range, joined as a WHERE fragment such as order_id='A' or order_id='B'. An empty madeID2
     * narrows the range to madeID1 alone. Returns an empty string when nothing matches or the
     * query fails.
     */
    public static String orderIDsByMade(String madeID1, String madeID2)
    {
        String resultStr = "";

        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stmt = null;
        try
        {
            String madeID2Str = (madeID2.length() == 0 ? madeID1 : madeID2);

            String sqlStatement = "SELECT order_id FROM d_order_detl where made_id>=? and made_id<=? order by order_id";

            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, madeID1);
            stmt.setString(2, madeID2Str);

            ResultSet rs = stmt.executeQuery();

            String curOrderIDStr;
            for (; rs.next();)
            {
                curOrderIDStr = rs.getString(1);

                // An id is appended only if its text does not already appear in the result; this
                // drops the repeats that come from several detail rows of one order, which arrive
                // next to each other because the rows are sorted by order_id.
                if (!resultStr.contains(curOrderIDStr)) resultStr = resultStr + "order_id='" + curOrderIDStr + "'" + " or ";

            }
            rs.close();
            // Removes the trailing "or " left by the loop: order_id='A' or order_id='B' or
            // becomes order_id='A' or order_id='B' followed by one space.
            if (resultStr.endsWith("or ")) resultStr = resultStr.substring(0, resultStr.length() - 3);
        }
        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }

        return resultStr;
    }

    /**
     * Builds the same OR-joined order_id fragment as orderIDsByMade, but selects detail rows by an
     * inclusive date_adv string range. When both quantity bounds are non-empty, the outstanding
     * quantity qty-qty_out must also lie between them. If only one bound is given, no quantity
     * filter is applied at all.
     */
    public static String orderIDsByDate(String date1, String date2, String qty1, String qty2)
    {
        String resultStr = "";

        Connection conn = DatabaseManager.getPosConnection();
        PreparedStatement stmt = null;
        try
        {
            String qtyStr = "";
            boolean qtyRange = qty1.length() > 0 && qty2.length() > 0;
            if (qtyRange) qtyStr = " and (qty-qty_out)>=? and (qty-qty_out)<=?";

            String sqlStatement = "SELECT order_id FROM d_order_detl where date_adv>=? and date_adv<=? " + qtyStr + " order by order_id";

            stmt = conn.prepareStatement(sqlStatement);
            stmt.setString(1, date1);
            stmt.setString(2, date2);
            if (qtyRange)
            {
                // Both bounds are trimmed and parsed as BigDecimal. A non-numeric bound throws
                // before the query runs; the error is logged and the method returns an empty
                // string.
                stmt.setBigDecimal(3, new BigDecimal(qty1.trim()));
                stmt.setBigDecimal(4, new BigDecimal(qty2.trim()));
            }

            ResultSet rs = stmt.executeQuery();

            String curOrderIDStr;
            for (; rs.next();)
            {
                curOrderIDStr = rs.getString(1);

                if (!resultStr.contains(curOrderIDStr)) resultStr = resultStr + "order_id='" + curOrderIDStr + "'" + " or ";

            }
            rs.close();
            if (resultStr.endsWith("or ")) resultStr = resultStr.substring(0, resultStr.length() - 3);
        }
        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }

        return resultStr;
    }

    /**
     * Returns the d_prd_cust price for one customer product, rounded to 4 decimals by
     * DbUtil.roundTo. Returns 0 when the pair is missing or the query fails.
     */
    public static double getCustPrice(String cusId, String cusPart)
    {
        double price = 0;

        PreparedStatement stmt = null;
        try
        {
            stmt = DatabaseManager.getPosConnection().prepareStatement("SELECT price FROM d_prd_cust where cust_id=? and  prd_cust_id=?");
            stmt.setString(1, cusId);
            stmt.setString(2, cusPart);

            ResultSet rs = stmt.executeQuery();
            if (rs.next())
            {
                price = DbUtil.roundTo(rs.getDouble(1), 4);
            }
            rs.close();
        }
        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ignored)
            {
            }
        }

        return price;
    }

    
    /**
     * Writes the order notice for one notice number to filename. Customer, tax and currency come
     * from the first matching detail row through its order and customer. Every detail row with a
     * non-empty prd_cust_id then becomes one table row, in made_id order, with extra fields looked
     * up in d_prd_cust, the year's product table and d_prd_cust_package. Pages hold 10 rows, each
     * page with a header from addNoticeHeader and a footer from addPageFooter. Query errors are
     * logged, and whatever lines were built are still written.
     */
    public static void buildNoticeReport(String filename, String noticeNo)
    {
        // An existing file is deleted first; if it still exists after the delete, the method
        // returns without building or writing anything.
        if (new File(filename).getAbsoluteFile().exists()) new File(filename).delete();
        if (new File(filename).getAbsoluteFile().exists()) return;

        // Resets the shared instruction list that the header and footer helpers also append to.
        lines = new Vector();

        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        try
        {
            String custID = "", taxnameID = "", currencyID = "";

            String custName = "";
            String TABLE1 = "d_order_detl", TABLE2 = "d_order", TABLE3 = "d_cust";
            String PRD_TABLE = "d_prd_" + year;

            String tableJoin1 = SqlUtil.buildSingleLeftJoin(TABLE1, "order_id", TABLE2, "order_id");
            String tableJoin2 = SqlUtil.buildSingleLeftJoin(TABLE2, "cust_id", TABLE3, "cust_id");
            String tableJoin = tableJoin1 + " " + tableJoin2;

            String colList1 = SqlUtil.buildColumnList(TABLE2, new String[]
            { "cust_id", "taxname_id", "currency_id" });

            String colList2 = SqlUtil.buildSingleColumnList(TABLE3, "cust_sname");
            String colList = colList1 + "," + colList2;
            // Only the first matching row supplies the header fields, so every row of one notice
            // is printed under that one customer.
            stmt = DatabaseManager.getPosConnection().prepareStatement("select " + colList + " from " + TABLE1 + " " + tableJoin + " where " + "notice=?");
            stmt.setString(1, noticeNo);
            ResultSet rs = stmt.executeQuery();
            if ((rs).next())
            {
                custID = rs.getString(1);
                taxnameID = rs.getString(2);
                currencyID = rs.getString(3);
                custName = rs.getString(4);
            }
            rs.close();
            stmt.close();

            boolean first = true;
            int pageNO = 1;
            int totalRow = 0;
            int m = 0;

            // The count uses the same notice filter and non-empty prd_cust_id condition as the row
            // query below, so that the page total fits the rows printed.
            stmt = DatabaseManager.getPosConnection().prepareStatement("select count(*) from " + TABLE1 + " where " + "notice=? and length(prd_cust_id)>0 ");
            stmt.setString(1, noticeNo);
            rs = stmt.executeQuery();
            if ((rs).next()) totalRow = rs.getInt(1);

            rs.close();
            stmt.close();

            // Ceiling division by 10 rows per page: 23 rows give 2 + 1 = 3 pages, while 20 rows
            // give exactly 2.
            int totalPage = totalRow / 10 + (totalRow % 10 == 0 ? 0 : 1);
            tableJoin = SqlUtil.buildSingleLeftJoin(TABLE1, "order_id", TABLE2, "order_id");

            String colList3 = SqlUtil.buildColumnList(TABLE1, new String[]
            { "prd_cust_id", "qty", "price", "date_adv", "made_id" });
            String colList4 = SqlUtil.buildColumnList(TABLE2, new String[]
            { "cust_order_id" });

            colList = colList3 + "," + colList4;

            stmt = DatabaseManager.getPosConnection().prepareStatement("select " + colList + " from " + TABLE1 + "  " + tableJoin + " where " + "notice=?" + " and length(" + TABLE1 + "." + "prd_cust_id"
                    + ")>0 order by " + "made_id");
            stmt.setString(1, noticeNo);
            rs = stmt.executeQuery();

            // Three lookups are prepared once and bound again for each row: customer product to
            // prd_id, product to its drawing fields, and package to p1.
            stmt1 = DatabaseManager.getPosConnection().prepareStatement("select * from d_prd_cust where cust_id=? and prd_cust_id=?");
            stmt2 = DatabaseManager.getPosConnection().prepareStatement("select * from " + PRD_TABLE + " where prd_id=?");
            stmt3 = DatabaseManager.getPosConnection().prepareStatement("select * from d_prd_cust_package where cust_id=?" + " and " + "prd_cust_id=?" + " and " + "prd_id=?");

            while ((rs).next())
            {

                String madeID = "", prdCustID = "";
                int qty = 0;
                // Single-space defaults keep the cells non-empty when a lookup finds nothing.
                // prdID stays a space when the customer product is unknown, and the product and
                // package lookups then search for that space.
                String orderAdviseDate = "", prdID = " ";
                double price = 0;
                String drawNO1 = " ", drawID1 = " ", p1 = " ", custOrderID = " ";

                // A header is added before the first row and again after every full page, because
                // first is set back to true when a page closes.
                if (first)
                {
                    addNoticeHeader(custID, custName, taxnameID, currencyID, noticeNo);
                    first = false;

                }

                {

                    prdCustID = rs.getString(1);
                    // The quantity is read as a double and truncated to an int, so 12.7 prints as
                    // 12.
                    qty = (int) rs.getDouble(2);
                    price = rs.getDouble(3);
                    orderAdviseDate = rs.getString(4);

                    madeID = rs.getString(5);
                    custOrderID = rs.getString(6);

                    stmt1.setString(1, custID);
                    stmt1.setString(2, prdCustID);
                    ResultSet prdCustRS = stmt1.executeQuery();

                    if (prdCustRS.next())
                    {
                        prdID = prdCustRS.getString("prd_id");

                    }
                    prdCustRS.close();

                    stmt2.setString(1, prdID);
                    prdCustRS = stmt2.executeQuery();

                    if (prdCustRS.next())
                    {
                        drawNO1 = prdCustRS.getString("draw_no1");

                        drawID1 = prdCustRS.getString("draw_id1");
                    }
                    prdCustRS.close();

                    stmt3.setString(1, custID);
                    stmt3.setString(2, prdCustID);
                    stmt3.setString(3, prdID);

                    ResultSet prdCustPackageRS = stmt3.executeQuery();
                    if ((prdCustPackageRS).next())
                    {
                        p1 = prdCustPackageRS.getString("p1");
                    }
                    prdCustPackageRS.close();

                    // Price decimals follow the currency id by substring: one containing JPY or PH
                    // gets 3, one containing TWD gets 2, and any other gets 4.
                    int decimals = 4;
                    if (currencyID.contains("JPY") || currencyID.contains("PH"))
                    {
                        decimals = 3;
                    }
                    else if (currencyID.contains("TWD"))
                    {
                        decimals = 2;
                    }

                    String priceStr = DbUtil.formatAmount(Double.valueOf(price), decimals);

                    String tableLineStr = "cell2@@11@@1";

                    // Ten cells separated by ##: made id, customer order id, customer product id,
                    // quantity, price, advise date, product id, p1 and the two drawing fields,
                    // followed by one alignment code for each cell.
                    String dataStr = tableLineStr + "@@L@@" + madeID + " ##" + custOrderID + "##" + prdCustID + "##" + qty + "##" + priceStr + "##" + orderAdviseDate + " ##" + prdID
                            + " ##" + p1 + " ##" + drawNO1 + " ##" + drawID1 + " ";

                    String alignStr = "@@L##C##L##R##R##C##L##C##C##C";

                    tableLineStr = "cell@@3@@1";

                    // A spacer row of ten blank cells is added before each data row, so every
                    // record adds two entries to lines.
                    String validStr = tableLineStr + "@@L@@" + " ## ## ## ## ## ## ## ## ## " + "@@C##C##C##C##C##C##C##C##C##C";
                    lines.addElement(validStr);

                    dataStr = dataStr + alignStr;

                    lines.addElement(dataStr);

                    // After the tenth row the page gets its footer and its table is closed, and
                    // next_page is added even if no rows follow. When the row count is an exact
                    // multiple of 10, m is 0 after the loop and the tail block adds nothing.
                    m++;
                    if (m >= 10)
                    {
                        m = 0;
                        addPageFooter(totalPage, pageNO);
                        pageNO++;

                        lines.addElement("table_close@@");
                        lines.addElement("next_page@@");

                        first = true;

                    }

                }

            }

            rs.close();

            {
                // pad the last page to a full 10 rows
                if (m > 0 && m < 10)
                {
                    // With m rows used, rows m+1 through 10 are filled with a spacer and a blank
                    // data line each: for m = 7 that adds three pairs, which is six lines.
                    for (int k = m + 1; k <= 10; k++)
                    {
                        lines.addElement("cell@@3@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
                        lines.addElement("cell2@@11@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
                    }

                }

                // Only a partial last page gets its footer and table close here, because full
                // pages were closed inside the loop. With no matching rows, no header, table or
                // footer is written at all.
                if (m > 0)
                {
                    addPageFooter(totalPage, pageNO);
                    lines.addElement("table_close@@");

                }

            }

        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        }

        finally
        {
            closeStatement(stmt);
            closeStatement(stmt1);
            closeStatement(stmt2);
            closeStatement(stmt3);
        }

        // Margins and the last argument go to ReportWriter.write as they are, and the lines are
        // written even when a query failed part way through.
        int leftMarginUnit = 91, rightMarginUnit = 99;

        ReportWriter.write(filename, lines, null, leftMarginUnit, rightMarginUnit, "40");
    }

    /**
     * Appends the title, print date, notice number, customer, tax and currency as positioned
     * chunks, then four single-space paragraphs, then opens a ten-column table and adds its bold
     * header row. The column order here must match the ten cells that buildNoticeReport writes for
     * each row.
     */
    private static void addNoticeHeader(String custID, String custName, String taxnameID, String currencyID, String noticeNo)
    {

        lines.addElement("chunk@@260@@380@@15B@@" + "訂 貨 通 知 單");

        lines.addElement("chunk@@10@@355@@14" + "@@" + "製表日期" + " ： " + DbUtil.getDate());
        lines.addElement("chunk@@464@@355@@14" + "@@" + "訂貨通知單號" + " ： " + noticeNo);

        lines.addElement("chunk@@10@@335@@14" + "@@" + "客戶編號" + " ： " + custID + " " + custName);
        lines.addElement("chunk@@300@@335@@14" + "@@" + "稅別" + " ： " + taxnameID);

        lines.addElement("chunk@@520@@335@@14" + "@@" + "幣別" + " ： " + currencyID);

        for (int i = 0; i < 4; i++)
            lines.addElement("paragraph@@L@@12@@1@@b@@" + " ");

        String tableWidthStr = "100";
        int leftMarginUnit = 8;
        // Ten width ratios follow the table options, one per column and separated by ##; the
        // header row and each data row must have ten cells to fit them.
        lines.addElement("table_open@@" + tableWidthStr + "@@L" + "@@" + leftMarginUnit + "@@1@@B@@"
                + "null&1##null&1.1##null&1.5##null&1##null&0.8##null&1##null&1.5##null&0.8##null&0.5##null&0.5");

        lines.addElement("cell5@@" + leftMarginUnit + "@@1@@B@@" + "訂單製令" + "##" + "客戶訂單編號" + "##" + "客戶產品編號" + "##" + "訂單數量" + "##" + "單價" + "##" + "預訂交期" + "##"
                + "產品編號" + "##" + "包裝" + "\n" + "P1" + "##" + "內部" + "\n" + "圖號" + "##" + "內部" + "\n" + "版次" + "@@C##C##C##C##C##C##C##C##C##C");

    }

    /**
     * Appends a fixed text chunk, then six signature lines each with its label below, then the
     * page x of y text.
     */
    private static void addPageFooter(int totalPage, int pageNO)
    {
        lines.addElement("chunk@@" + "590" + "@@" + "63" + "@@" + "10" + "@@" + "T-104-05");

        String[] approveStrs =
        { "總經理", "廠長", "工程", "採購", "品管", "倉 管" };

        int x;
        for (int i = 0; i < approveStrs.length; i++)
        {
            // Signature lines start at x 35 and move 100 units per label, and each label sits 20
            // units to the right of its line, so the sixth pair lands at x 535 and 555.
            x = 35 + i * 100;
            lines.addElement("chunk@@" + x + "@@" + "35" + "@@" + "10" + "@@" + "______________");

            x = 55 + i * 100;

            lines.addElement("chunk@@" + x + "@@" + "23" + "@@" + "10" + "@@" + approveStrs[i]);

        }

        lines.addElement("chunk@@" + "280" + "@@" + "10" + "@@" + "8" + "@@" + "列印頁次 : 第" + pageNO + "頁/共" + totalPage + "頁");

    }

    /**
     * Closes the statement when one was created and swallows any error, so the remaining
     * statements in a finally block are still closed.
     */
    private static void closeStatement(Statement stmt)
    {
        try
        {
            if (stmt != null) stmt.close();
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Binds the ship report placeholders in order. The station is bound only when it is non-empty,
     * because only then does the SQL contain station_id=?. The two date bounds follow, taking
     * parameters 1 and 2 with an empty station and 2 and 3 otherwise.
     */
    private static void bindShipFilter(PreparedStatement stmt, String station, String date1, String date2) throws SQLException
    {
        int index = 1;
        if (station.length() > 0) stmt.setString(index++, station);
        stmt.setString(index++, date1);
        stmt.setString(index, date2);
    }

    /**
     * Opens a bordered 500 by 60 shell with a progress bar, starts a ProgressThread with the
     * report file path, station and dates, then runs the SWT event loop on the calling thread
     * until the shell is disposed. The caller stays blocked until then, and any exception is
     * swallowed.
     */
    public static void showProgressWindow(String fileNamePath, String station, String date1, String date2)
    {
        try
        {
            Display display = Display.getDefault();
            Shell shlProgressBar = new Shell(SWT.BORDER);

            Monitor[] monitorArray = display.getMonitors();
            Monitor monitor;
            // Only the first monitor is used to place the window.
            monitor = monitorArray[0];

            // On a 1920 by 1080 monitor at the origin, the window is placed at x 710 and y 510;
            // Math.max keeps it at the monitor's origin when the monitor is smaller than the
            // window.
            int w = 500, h = 60;

            shlProgressBar.setSize(w, h);

            // center the progress window on the first monitor
            shlProgressBar.setBounds(monitor.getBounds().x + Math.max(0, (monitor.getBounds().width - w) / 2), monitor.getBounds().y + Math.max(0, (monitor.getBounds().height - h) / 2), w, h);

            shlProgressBar.setBackground(new Color(display, new RGB(64, 128, 128)));

            shlProgressBar.addPaintListener(new ShellPaintListener(shlProgressBar, display));

            ProgressBar pb = new ProgressBar(shlProgressBar, SWT.HORIZONTAL);

            pb.setMinimum(0);
            // The 0 to 100 range matches the percentage that buildShipReport sets on the bar it is
            // given.
            pb.setMaximum(100);
            pb.setSelection(0);
            pb.setBounds(6, 6, 488, 48);

            pb.addPaintListener(new BarPaintListener(pb, display));

            ProgressThread progressThread = new ProgressThread(display, pb, shlProgressBar, fileNamePath, station, date1, date2);

            // The worker starts before the shell opens; the event loop below keeps dispatching
            // events while the worker runs.
            progressThread.start();

            shlProgressBar.setActive();
            shlProgressBar.open();

            // Blocks here until something else disposes the shell; nothing in this method disposes
            // it.
            while (!shlProgressBar.isDisposed())
            {
                if (!display.readAndDispatch()) display.sleep();
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Writes the shipment preparation report for detail rows whose advise date lies in the
     * inclusive range, optionally limited to one station. A row must not be voided, must still
     * have quantity outstanding (qty differs from qty_out), and its customer product must belong
     * to the order's customer. Rows are joined across the order, customer product, year product,
     * customer and supplier tables and sorted by customer, date, customer order, product and made
     * id. Each record prints as two lines, 16 records per page, and pb moves to the current page
     * percentage as rows are read.
     */
    public static void buildShipReport(String filename, String station, String date1, String date2, ProgressBar pb)
    {
        if (new File(filename).getAbsoluteFile().exists()) new File(filename).delete();
        if (new File(filename).getAbsoluteFile().exists()) return;

        lines = new Vector();

        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        try
        {
            // An empty station selects every row with a non-empty station_id instead of binding a
            // value, which is why bindShipFilter skips the station parameter in that case.
            String stationStr = (station.length() == 0 ? " length(station_id)>0 " : " station_id=?");
            String dateStr = " and (d_order_detl.date_adv>=? and d_order_detl.date_adv<=?) ";

            String TABLE1 = "d_order", TABLE2 = "d_order_detl";
            String PRD_CUST_TABLE = "d_prd_cust";
            String PRD_TABLE = "d_prd_" + year;
            String CUST_TABLE = "d_cust";
            String SUPPLY_TABLE = "d_supply";

            String tableJoin1 = SqlUtil.buildSingleLeftJoin(TABLE2, "order_id", TABLE1, "order_id");
            String tableJoin2 = SqlUtil.buildSingleLeftJoin(TABLE2, "prd_cust_id", PRD_CUST_TABLE, "prd_cust_id");
            String tableJoin3 = SqlUtil.buildSingleLeftJoin(TABLE1, "cust_id", CUST_TABLE, "cust_id");

            String tableJoin4 = SqlUtil.buildSingleLeftJoin(PRD_CUST_TABLE, "prd_id", PRD_TABLE, "prd_id");

            String tableJoin5 = SqlUtil.buildSingleLeftJoin(CUST_TABLE, "supply_id", SUPPLY_TABLE, "supply_id");

            String tableJoin = tableJoin1 + " " + tableJoin2 + " " + tableJoin3 + " " + tableJoin4 + " " + tableJoin5;

            String[] colList3 =
            { "order_id", "date", "cust_order_id", "currency_id", "cust_id" };

            String[] colList4 =
            { "made_id", "prd_cust_id", "qty", "qty_out", "price", "amt", "date_adv", "mark_3" };

            String[] colList5 =
            { "prd_id" };

            String[] colList6 =
            { "cust_sname" };

            String[] colList7 =
            { "supply_sname" };

            String colList = SqlUtil.buildColumnList(TABLE1, colList3) + "," + SqlUtil.buildColumnList(TABLE2, colList4) + "," + SqlUtil.buildColumnList(PRD_TABLE, colList5) + ","
                    + SqlUtil.buildColumnList(CUST_TABLE, colList6) + "," + SqlUtil.buildColumnList(SUPPLY_TABLE, colList7);

            int maxRows = 16;
            boolean first = true;
            int pageNO = 1;
            int cnt = 0;
            int totalRow = 0;

            // The count query uses the same joins and filters as the row query, so totalPage
            // follows the rows that are printed.
            stmt = DatabaseManager.getPosConnection().prepareStatement("select count(*) from " + TABLE2 + " " + tableJoin + " where " + stationStr + " " + dateStr
                    + "  and d_prd_cust.cust_id=d_order.cust_id and length(void_time)=0 and qty<>qty_out");
            bindShipFilter(stmt, station, date1, date2);
            ResultSet rs = stmt.executeQuery();

            if ((rs).next()) totalRow = rs.getInt(1);
            rs.close();

            // Ceiling division by 16 rows per page: 33 rows give 2 + 1 = 3 pages.
            int totalPage = totalRow / maxRows + (totalRow % maxRows == 0 ? 0 : 1);
            stmt.close();
            // Result columns are numbered by colList: 1 to 5 are the order fields, 6 to 13 the
            // detail fields from made_id to mark_3, 14 is prd_id, 15 cust_sname and 16
            // supply_sname.
            stmt = DatabaseManager.getPosConnection().prepareStatement("select " + colList + " from " + TABLE2 + tableJoin + " where " + stationStr + " " + dateStr
                    + " and d_prd_cust.cust_id=d_order.cust_id and length(void_time)=0 and qty<>qty_out order by d_order.cust_id,d_order_detl.date_adv,d_order.cust_order_id,d_order_detl.prd_cust_id,d_order_detl.made_id");
            bindShipFilter(stmt, station, date1, date2);
            rs = stmt.executeQuery();

            stmt1 = DatabaseManager.getPosConnection().prepareStatement("select * from d_prd_cust_package where cust_id=?" + " and " + "prd_cust_id=?" + " and " + "prd_id=?");

            while ((rs).next())
            {

                String custOrderID = "";
                String currencyID = "";
                String custID = "";
                String madeID = "", prdCustID = "";
                int qty = 0, qtyOut = 0;
                String prdID = " ";
                String custName = "";
                String supplyName = "";
                double price = 0;

                String mark3 = "";

                // The title, date-range line and table with its header row are added at the start
                // of every page, because first is reset whenever a page fills.
                if (first)
                {
                    first = false;
                    String title = "預定出貨準備表─出貨";
                    String enDate2 = date2;
                    String enDate1 = date1;

                    lines.addElement("paragraph@@C@@13@@1@@b@@" + title);

                    lines.addElement("paragraph@@L@@11@@1@@b@@" + "預交日期區間 : " + enDate1 + " - " + enDate2 + (DbUtil.repeatString(" ", 30)) + "(代銷貨明細表)"
                            + (DbUtil.repeatString(" ", 45)) + "製表 : " + DbUtil.getDate());

                    String tableWidthStr = "100";
                    int leftMarginUnit = 10;
                    String widthRatio = "null&1.1##null&1##null&1##null&1##null&1.5##null&1##null&1.8##null&1##null&0.7##null&1##null&1.5##null&1.2##null&0.9##null&1.6##null&0.6##null&0.8##null&0.6";
                    lines.addElement("table_open@@" + tableWidthStr + "@@L" + "@@" + leftMarginUnit + "@@" + "2@@B@@" + widthRatio);

                    lines.addElement(
                            "cell5@@" + leftMarginUnit + "@@1@@B@@" + "預交日期" + "##" + "出貨日期" + "##Inovice No##" + "廠內PO" + "##" + "客戶PO" + "##" + "客戶編號\n客戶簡稱" + "##"
                                    + "客戶料號" + "##" + "未銷量" + "##" + "重量" + "##" + "付款憑單" + "##" + "內部料號" + "##" + "主要\n航運" + "##" + "幣別\n售價" + "##" + "P2材積\n指標料號"
                                    + "##" + "P2量" + "##" + "KG2" + "##" + "盒數" + "@@C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C");

                }

                // Progress follows the page being filled: with 4 pages, rows on page 2 set the bar
                // to 50. The guard prevents a division by zero.
                if (totalPage > 0) pb.setSelection(pageNO * 100 / totalPage);

                custOrderID = rs.getString(3);
                currencyID = rs.getString(4);

                custID = rs.getString(5);
                madeID = rs.getString(6);

                prdCustID = rs.getString(7);
                // Quantities are read as ints, so the outstanding amount qty - qty_out printed
                // below is a whole number.
                qty = rs.getInt(8);

                qtyOut = rs.getInt(9);
                price = rs.getDouble(10);

                String orderAdviseDate = rs.getString(12);
                mark3 = rs.getString(13);

                prdID = rs.getString(14);
                custName = rs.getString(15);

                supplyName = rs.getString(16);

                // Null text from the left-joined tables becomes an empty string and a null mark_3
                // becomes a space before they are placed in cells.
                if (prdID == null) prdID = "";
                if (custName == null) custName = "";
                if (supplyName == null) supplyName = "";

                if (mark3 == null) mark3 = " ";

                // shipDate, invoiceNo, weight and weightNote are never assigned again, so those
                // cells always print as a space.
                String shipDate = " ";
                String invoiceNo = " ";
                String weight = " ";
                String weightNote = " ";
                String p2Box = " ";
                String p2FG = " ";
                String p2 = "0";

                double kg2 = 0;
                double boxQty = 0;

                {

                    // The package lookup is keyed on customer, customer product and the joined
                    // prd_id. With no match, p2 stays 0 and no box count is computed.
                    stmt1.setString(1, custID);
                    stmt1.setString(2, prdCustID);
                    stmt1.setString(3, prdID);

                    ResultSet prdCustPackageRS = stmt1.executeQuery();
                    if ((prdCustPackageRS).next())
                    {
                        p2Box = prdCustPackageRS.getString("p2_box");
                        p2FG = prdCustPackageRS.getString("p2_fg");

                        p2 = prdCustPackageRS.getString("p2");
                        // All spaces are removed before the digit test, so a p2 of "1 00" is
                        // treated as 100.
                        p2 = p2.replace(" ", "");

                        kg2 = prdCustPackageRS.getDouble("kg2");

                    }
                    prdCustPackageRS.close();

                    // The box count comes from DbUtil.dividePrecise, given the outstanding
                    // quantity, p2 and 1, and only when p2 is all digits and above zero; otherwise
                    // it stays 0.
                    if (p2.length() > 0 && DbUtil.isDigits(p2) && Integer.valueOf(p2) > 0) boxQty = DbUtil.dividePrecise(qty - qtyOut, Integer.valueOf(p2), 1);
                }

                String tableLineStr = "cell6@@8@@1@@N";

                // First line of a record: sixteen cells running from the advise date to the box
                // count, with sixteen alignment codes after them.
                String dataStr = tableLineStr + "@@" + orderAdviseDate + "##" + shipDate + "##" + invoiceNo + "##" + madeID + " ##" + custOrderID + " ##" + custID + " ##" + prdCustID + " ##"
                        + (qty - qtyOut) + "##" + weight + " " + weightNote + "##" + prdID + " ##" + supplyName + " ##" + currencyID + " ##" + p2Box + " ##" + p2 + "##" + kg2 + "##" + boxQty;

                String alignStr = "@@L##L##L##L##L##R##L##R##L2##L##L##C##C##C##C##R";

                dataStr = dataStr + alignStr;

                lines.addElement(dataStr);

                tableLineStr = "cell7@@8@@1@@N";

                // The second line leaves most cells blank, placing the customer name under the
                // customer id, mark_3 under the weight, the price under the currency and p2_fg
                // under p2_box.
                String validStr = tableLineStr + "@@ ## ## ## ## ##" + custName + " ## ## ##" + mark3 + "## ## ##" + price + "##" + p2FG
                        + " ## ## ## @@L##L##L##L##L##L##L##R##L2##L##L##C##C##C##C##R";

                lines.addElement(validStr);

                cnt++;

                // After 16 records the table is closed and a page x of y chunk is added. next_page
                // is added only when another page is expected, so a row count that is an exact
                // multiple of 16 ends without a trailing page break.
                if (cnt >= maxRows)
                {
                    lines.addElement("table_close@@");
                    lines.addElement("chunk@@" + "420" + "@@" + "22" + "@@" + "10" + "@@" + "第" + pageNO + "頁,共" + totalPage + "頁");

                    pageNO++;
                    cnt = 0;
                    first = true;
                    if (pageNO <= totalPage)
                    {
                        lines.addElement("next_page@@");
                    }

                }

            }

            rs.close();

            // A partial last page is closed here; a full last page was already closed inside the
            // loop.
            if (cnt > 0)
            {
                lines.addElement("table_close@@");

                lines.addElement("chunk@@" + "420" + "@@" + "22" + "@@" + "10" + "@@" + "第" + pageNO + "頁,共" + totalPage + "頁");

            }

            // This fixed text chunk is added once after the last page, even when no rows matched.
            lines.addElement("chunk@@" + "750" + "@@" + "22" + "@@" + "10" + "@@" + "T-110-04");

        }

        catch (Exception e)
        {
            System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
        }

        finally
        {
            closeStatement(stmt);
            closeStatement(stmt1);
        }

        int leftMarginUnit = 91, rightMarginUnit = 99;

        // The file is written even after a logged query failure, containing whatever lines were
        // built up to that point.
        ReportWriter.write(filename, lines, null, leftMarginUnit, rightMarginUnit, "H");
    }
}
