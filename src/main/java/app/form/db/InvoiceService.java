/*
 * Static helpers behind an order and return-note form: they check what the user typed against the
 * POS database and build a printable note. Every method that queries takes its connection from
 * DatabaseManager.getPosConnection and binds its inputs as statement parameters. Exceptions raised
 * inside their try blocks are printed to standard error with the class and method name and then
 * swallowed, so callers get a default or false result instead of an exception. The validators show
 * an SWT error MessageBox on the given shell and return false at the first problem.
 * generateDeliveryNote fills the shared printBuffer through addNoteHeader and addNoteTotals and
 * then hands it to ReportWriter.write, so those two helpers only make sense inside that call.
 */
package app.form.db;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Used only through its static methods; final, so it cannot be subclassed.
 */
public final class InvoiceService {

    /**
     * Output of generateDeliveryNote: replaced with a new Vector at the start of each call and
     * appended to by addNoteHeader and addNoteTotals, so one note must be finished before another
     * is started.
     */
    private static Vector printBuffer = new Vector();

    /**
     * Suffix added to "d_prd_" in loadOrderLines to pick the product table whose location column
     * is read.
     */
    private static String year = "2017";

    /**
     * Checks each grid row against orders and customer products of one customer and stops at the
     * first bad row. Column 0 is never read; columns 1 to 5 hold made id, customer order id,
     * customer product id, product id and an extra field. Returns true for an empty grid or when
     * every checked row matches, and false after an error box or when a database call fails.
     */
    public static boolean validateOrderRows(Shell middleShell, 
                                            String customerId, 
                                            String taxName,
                                            Text[][] text) {
        boolean ok = false;
        Connection postConn = DatabaseManager.getPosConnection();
        PreparedStatement orderQuery = null;
        PreparedStatement prdCustQuery = null;
        try {
            ResultSet resultSet;

            // Only the order's tax name column is selected; it is compared with the taxName
            // argument below.
            String taxNameC = SqlUtil.buildSingleColumnList("d_order","taxname_id");
            String orderC = SqlUtil.buildSingleLeftJoin("d_order_detl", "order_id",
                                                        "d_order","order_id");
            String prdCustC = SqlUtil.buildSingleLeftJoin("d_order_detl", "prd_cust_id",
                                                          "d_prd_cust", "prd_cust_id");
            String joins = orderC + " " + prdCustC;   

            // Five parameters, bound per row: customer id, made id, customer order id, customer
            // product id and product id.
            orderQuery = postConn.prepareStatement(
                "SELECT " + taxNameC + " " +
                "FROM d_order_detl " +
                joins +
                " where d_order.cust_id=?"
                + " and made_id=?"
                + " and cust_order_id=?"
                + " and d_order_detl.prd_cust_id=?"
                + " and d_prd_cust.prd_id=?");
            prdCustQuery = postConn.prepareStatement(
                "SELECT * FROM d_prd_cust" + " where cust_id=?"
                + " and prd_cust_id=?"
                + " and prd_id=?");
            // Set to true only after both statements are prepared, so a failure while preparing
            // leaves the result false.
            ok = true;

            for (int i = 0; i < text.length; i++) {
                String madeId = text[i][1].getText();
                String custOrderId = text[i][2].getText();
                String prdCustId = text[i][3].getText();
                String prdId = text[i][4].getText();
                String extraField = text[i][5].getText();
                // Three cases follow. Example: made id "M1", order id "" and product id "P1" fit
                // neither of the first two tests, so the row falls to the last branch and, if
                // column 5 is empty, is cleared from column 1 on.
                if (madeId.length() > 0 && custOrderId.length() > 0 && prdCustId.length() > 0) {
                    boolean found = false;
                    String taxName2 = null;

                    orderQuery.setString(1, customerId);
                    orderQuery.setString(2, madeId);
                    orderQuery.setString(3, custOrderId);
                    orderQuery.setString(4, prdCustId);
                    orderQuery.setString(5, prdId);
                    resultSet = orderQuery.executeQuery();

                    // Only the first matching row is used; its tax name is kept for the
                    // comparison.
                    if (resultSet.next()) {
                        found = true;
                        taxName2 = resultSet.getString(1);
                    }
                    resultSet.close();
                    // No match: show the keys that were searched and return false without checking
                    // later rows.
                    if (found == false) {
                        ok = false;
                        MessageBox messageBox = new MessageBox(middleShell, 
                                                               SWT.ICON_ERROR | SWT.OK);
                        messageBox.setText("");
                        messageBox.setMessage("客戶編號 : " + customerId
                                      + "\n\n訂單製令 : " + madeId
                                      + "\n\n客戶訂單編號 : " + custOrderId
                                      + "\n\n客戶產品編號 : " + prdCustId
                                      + "\n\n產品編號 : " + prdId
                                      + "\n\n不存在!!");
                        messageBox.open();
                        return ok;
                    } else if (taxName2.equals(taxName) == false) {
                        ok = false;
                        MessageBox messageBox = new MessageBox(middleShell, 
                                                               SWT.ICON_ERROR | SWT.OK);
                        messageBox.setText("");
                        messageBox.setMessage("客戶編號 : " + customerId
                                      + "\n\n訂單製令 : " + madeId
                                      + "\n\n客戶訂單編號 : " + custOrderId
                                      + "\n\n客戶產品編號 : " + prdCustId
                                      + "\n\n產品編號 : " + prdId
                                      + "\n\n營業稅 " + taxName + " <=> "
                                      + taxName2 + " 不相同!!");
                        messageBox.open();
                        return ok;
                    }
                } else if (madeId.length() == 0 && custOrderId.length() == 0 && prdCustId.length() > 0) {
                    prdCustQuery.setString(1, customerId);
                    prdCustQuery.setString(2, prdCustId);
                    prdCustQuery.setString(3, prdId);
                    resultSet = prdCustQuery.executeQuery();
                    boolean  found = resultSet.next();
                    resultSet.close();
                    if (found == false) {
                        ok = false;
                        MessageBox messageBox = new MessageBox(middleShell, 
                                                               SWT.ICON_ERROR | SWT.OK);
                        messageBox.setText("");
                        messageBox.setMessage("客戶編號 : " + customerId
                                      + "\n\n客戶產品編號 : " + prdCustId
                                      + "\n\n產品編號 : " + prdId
                                      + "\n\n不存在!!");
                        messageBox.open();
                        return ok;
                    }
                } else if (extraField.length() <= 0) {
                    for (int j = 1; j < text[i].length; j++) {
                        text[i][j].setText("");
                    }
                }
            }
        } catch (Exception e) {
             // getStackTrace()[1] is the frame of the running method, so the log line names
             // validateOrderRows.
             System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
            ok = false;
        } finally {
            // Close errors are swallowed so they cannot change the result already decided.
            try {
                 orderQuery.close();
                 prdCustQuery.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Accepts an invoice number only if its length is 8 to 10 and no d_prd_oub row uses it.
     * Example: an 8-character number is queried, a 7-character one is rejected with a message
     * before any database access. Returns false after a message in both rejection cases, and
     * without a message when the query fails. A null argument throws at the length check, which
     * sits outside the try.
     */
    public static boolean checkInvNoAvailable(Shell middleShell, 
                                              String invoiceNoString) {
        boolean ok = false;
        PreparedStatement statement = null;
        if (invoiceNoString.length() < 8 || invoiceNoString.length() > 10) {
            MessageBox messageBox = new MessageBox(middleShell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("提示訊息");
            messageBox.setMessage("INV NO : 長度需>=8 且 <=10");
            messageBox.open();
            return ok;
        }
        Connection postConn = DatabaseManager.getPosConnection();
        try {
            statement = postConn.prepareStatement("SELECT * FROM d_prd_oub"
                                         + " where inv_no=?");
            statement.setString(1, invoiceNoString);
            ResultSet resultSet = statement.executeQuery();
            boolean exists = resultSet.next();
            resultSet.close();
            // Any row with this number means it is already taken.
            if (exists == true) {
                ok = false;
                MessageBox messageBox = new MessageBox(middleShell, 
                                                       SWT.ICON_ERROR | SWT.OK);
                messageBox.setText("");
                messageBox.setMessage("INV. NO : " + invoiceNoString 
                              + "\n\n已存在!!");
                messageBox.open();
            } else {
                ok = true;
            }
        } catch (Exception e) {
             System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
        } finally {
            try {
                 statement.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * True when at least one d_cust row has this id; false when none does or the query fails, so a
     * database error looks the same as an unknown customer.
     */
    public static boolean customerExists(String customerIdString) {
        boolean ok = false;
        Connection postConn = DatabaseManager.getPosConnection();
        PreparedStatement statement = null;
        try {
            statement = postConn.prepareStatement(
            "SELECT * FROM d_cust" + " where cust_id=?");
            statement.setString(1, customerIdString);
            ResultSet resultSet = statement.executeQuery();
            ok = resultSet.next();
            resultSet.close();
        } catch (Exception e) {
             System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
        } finally {
            try {
                 statement.close();
            } catch (Exception e) {
            }
        }
        return ok;
    }

    /**
     * Returns name, address and contact person from the customer's invoice-type address row, in
     * that order; all three stay empty strings when no row matches or the query fails. Only the
     * first row the database returns is used, and a SQL NULL column comes back as null from
     * getString.
     */
    public static String[] getInvoiceContact(String customerIdString) {
        String[] row = {"", "", ""};
        Connection postConn = DatabaseManager.getPosConnection();
        PreparedStatement statement = null;
        try {
            statement = postConn.prepareStatement(
                "SELECT name,address,contacter FROM d_cust_addr_detl" + " where cust_id=?"
                + " and type='發票'"
            );
            statement.setString(1, customerIdString);
            ResultSet resultSet;
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                row[0] = resultSet.getString(1);
                row[1] = resultSet.getString(2);
                row[2] = resultSet.getString(3);
            }
            resultSet.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
        }
        return row;
    }

    /**
     * Same lookup as checkInvNoAvailable but with no length check and no message; a failed query
     * reports false.
     */
    public static boolean invNoExists(String invoiceNo) {
        boolean exists = false;
        Connection postConn = DatabaseManager.getPosConnection();
        PreparedStatement statement = null;
        try {
            statement = postConn.prepareStatement(
                "SELECT * FROM d_prd_oub" + " where inv_no=?"
            );
            statement.setString(1, invoiceNo);
            ResultSet resultSet = statement.executeQuery();
            exists = resultSet.next();
            resultSet.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
        } finally {
            try {
                statement.close();
            } catch (Exception e) {
            }
        }
        return exists;
    }

    /**
     * Fills five slots: tax name id, currency id, trade id and supply id from d_cust, then the
     * delivery address with seq 1. Each slot starts as an empty string and keeps it when its query
     * finds nothing or an exception ends the method early, e.g. if the first query fails all five
     * stay empty.
     */
    public static String[] getCustomerDetails(String customerIdString) {
        String[] row = {"", "", "", "", ""};
        Connection postConn = DatabaseManager.getPosConnection();
        PreparedStatement statement = null;
        try {
            statement = postConn.prepareStatement(
                "SELECT * FROM d_cust" + " where cust_id=?");
            statement.setString(1, customerIdString);
            ResultSet resultSet;
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                row[0] = resultSet.getString("taxname_id");
                row[1] = resultSet.getString("currency_id");
                row[2] = resultSet.getString("trade_id");
                row[3] = resultSet.getString("supply_id");
            }
            resultSet.close();
            // Closed here because the variable is reused for the second query; the finally block
            // closes only the latest statement.
            statement.close();

            statement = postConn.prepareStatement(
                "SELECT address FROM d_cust_addr_detl" + " where cust_id=?"
                + " and type='送貨' and seq=1");
            statement.setString(1, customerIdString);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                row[4] = resultSet.getString(1);
            }
            resultSet.close();
        } catch (Exception e) {
            System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + " : " + e);
        } finally {
            try {
                 statement.close();
            } catch (Exception e) {
            }
        }
        return row;
    }

    /**
     * Loads one order line for a made id and customer as ten strings: made id, customer order id,
     * customer product id, product id, description, quantity, price, amount, location, date.
     * Returns an empty Vector when no line matches or the query fails.
     */
    public static Vector loadOrderLines(String customerIdString, 
                                        String orderIdString) {
        Vector vector = new Vector();
        PreparedStatement statement = null;
        try {
            Connection postConn = DatabaseManager.getPosConnection();
            String year1 = "d_prd_" + year;
            String orderC = SqlUtil.buildSingleLeftJoin("d_order_detl", "order_id",
                                                        "d_order", "order_id");
            String prdCustC = SqlUtil.buildSingleLeftJoin("d_order_detl", "prd_cust_id",
                                                          "d_prd_cust", "prd_cust_id");
            String prdC = SqlUtil.buildSingleLeftJoin("d_prd_cust", "prd_id",
                                                      year1, "prd_id");
            String joins = orderC + " " + prdCustC + " " + prdC;
            String detlC = SqlUtil.buildColumnList("d_order_detl", new String[]
                                           {"prd_cust_id", "qty", "price", "amt"});
            String orderC2 = SqlUtil.buildColumnList("d_order", new String[] 
                                           {"cust_order_id", "date"});
            String prdCustC2 = SqlUtil.buildColumnList("d_prd_cust", new String[]
                                           {"prd_id", "description"});
            String prdC2 = SqlUtil.buildColumnList(year1, new String[]
                                           {"location"});
            // This column order fixes the indexes read below: 1 to 4 from the detail, 5 and 6 from
            // the order, 7 and 8 from the customer product, 9 the location.
            String cols = detlC + "," + orderC2 + "," + prdCustC2 + "," + prdC2;
            
            // Customer id is bound twice, so both the order and the customer product must belong
            // to that customer.
            statement = postConn.prepareStatement(
                "SELECT " + cols
                + " FROM d_order_detl "
                + joins
                + " where d_order_detl.made_id=?"
                + " and d_order.cust_id=?"
                + " and d_prd_cust.cust_id=?");
            // The orderIdString argument is matched against made_id, not order_id.
            statement.setString(1, orderIdString);
            statement.setString(2, customerIdString);
            statement.setString(3, customerIdString);
            ResultSet resultSet = statement.executeQuery();
            // if rather than while: only the first matching line is returned.
            if (resultSet.next()) {
                String prdCustId = resultSet.getString(1);
                int qty = resultSet.getInt(2);
                double price = resultSet.getDouble(3);
                double amt = resultSet.getDouble(4);
                String custOrderId = resultSet.getString(5);
                String date = resultSet.getString(6);
                String prdId = resultSet.getString(7);
                String descrip = resultSet.getString(8);
                String location = resultSet.getString(9);
                // Numbers become text with String.valueOf, e.g. qty 3 gives "3" and price 12.5
                // gives "12.5"; a SQL NULL number reads as 0 through getInt and getDouble.
                String rowdata[] 
                        = {orderIdString, custOrderId, prdCustId,
                           prdId, descrip, String.valueOf(qty),
                           String.valueOf(price), String.valueOf(amt),
                           location, date};
                for (int i = 0; i < rowdata.length; i++) {
                    vector.addElement(rowdata[i]);
                }
            }
            resultSet.close();
        } catch (Exception e) {
             System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + "  : " + e);
        } finally {
            try {
                 statement.close();
            } catch (Exception e) {
            }
        }
        return vector;
    }

    /**
     * Rebuilds the note file at pathName for one note id: removes any old file, gathers heading,
     * detail rows and totals into printBuffer, then writes it with ReportWriter.write. Returns
     * without writing if the old file cannot be removed or any database step fails.
     */
    public static void generateDeliveryNote(String pathName, 
                                            String invoiceNo) {
         File file = new File(pathName);
        if (file.getAbsoluteFile().exists()) {
            file = new File(pathName);
            file.delete();
        }
        // If delete failed the old file is still there and nothing new is written.
        if (file.getAbsoluteFile().exists()) {
            return;
        }        
        printBuffer = new Vector();        
        Connection postConn = null;
        PreparedStatement query = null;
        Statement extraStatement = null;
        try {
            postConn = DatabaseManager.getPosConnection();
            extraStatement = postConn.createStatement();
            String date = "";
            String customerId = "";
            String customerName = "";
            String invoiceTitle = "";
            // Totals are read once from the note head and printed unchanged on every page.
            int camt = 0;
            int ctax = 0;
            int sumtotal = 0;
            
            String prdOubC = SqlUtil.buildSingleLeftJoin("d_prd_oub_detl", "prd_oub_id",
                                        "d_prd_oub", "prd_oub_id");
            String custC = SqlUtil.buildSingleLeftJoin("d_prd_oub", "cust_id",
                                         "d_cust", "cust_id");
            String joins = prdOubC + " " + custC;                                         
            String headC = SqlUtil.buildColumnList("d_prd_oub", new String[]
                                       {"date", "cust_id", "total_sale", "total_tax", "total_amt"});
            String custC2 = SqlUtil.buildSingleColumnList("d_cust", "cust_name");
            String cols = headC + "," + custC2;
            
            ResultSet resultSet;
            // Heading values come from the first detail row joined to its head and customer; with
            // no detail rows customerId stays empty and the title lookup below is skipped.
            query = postConn.prepareStatement("select " + cols
                               + " from d_prd_oub_detl "
                               + joins
                               + " where d_prd_oub_detl.prd_oub_id=?"
            );
            // invoiceNo is matched against prd_oub_id, the note's id, here and in the detail
            // query.
            query.setString(1, invoiceNo);
            resultSet = query.executeQuery();
            if (resultSet.next()) {
                date = resultSet.getString(1);
                customerId = resultSet.getString(2);
                camt = resultSet.getInt(3);
                ctax = resultSet.getInt(4);
                sumtotal = resultSet.getInt(5);
                customerName = resultSet.getString(6);
            }
            resultSet.close();
            // The invoice title is the name from the customer's invoice-type address row.
            if (customerId.length() > 0) {
                query.close();
                query = postConn.prepareStatement("select name from d_cust_addr_detl"
                           + " where type='發票'"
                           + " and cust_id=?");
                query.setString(1, customerId);
                resultSet = query.executeQuery();
                if (resultSet.next()) {
                    invoiceTitle = resultSet.getString(1);
                }
                resultSet.close();
            }

            // isFirstPage means the next detail row starts a page and must print the heading
            // first; n counts data rows on the current page.
            boolean isFirstPage = true; 
            int n = 0;
            query.close();
            query = postConn.prepareStatement("select count(*) from d_prd_oub_detl "
                               + "where prd_oub_id=? and length(prd_id)>0 ");
            query.setString(1, invoiceNo);
            resultSet = query.executeQuery();
            if (resultSet.next()) {
                resultSet.getInt(1);
            }
            resultSet.close();
            // Eight data rows per page. Example: 11 rows give a full first page closed with totals
            // and next_page, then three rows plus five blank rows and totals on the second page.
            final int pageSize = 8;
            String detlC = SqlUtil.buildColumnList("d_prd_oub_detl", new String[]
                                         {"prd_cust_id", "cust_order_id", "prd_id", "qty", "price", "amt"});
            query.close();
            query = postConn.prepareStatement("select " + detlC
                               + " from d_prd_oub_detl "
                               + " where prd_oub_id=? and length(prd_id)>0 order by seq");
            query.setString(1, invoiceNo);
            resultSet = query.executeQuery();
            while (resultSet.next()) {
                if (isFirstPage) {
                    addNoteHeader(date, customerId, customerName, invoiceTitle, invoiceNo);
                    isFirstPage = false;
                }
                String prdCustId = resultSet.getString(1);
                String custOrderId = resultSet.getString(2);
                String prdId = resultSet.getString(3);
                // Quantity and amount are cast to int, dropping any fraction: 3.7 prints as 3.
                int qty = (int) resultSet.getDouble(4);
                double price = resultSet.getDouble(5);
                int amt = (int) resultSet.getDouble(6);
                String priceA = DbUtil.formatAmount(Double.valueOf(price), 4);
                // Each record is made of '@@'-separated fields with cell texts joined by '##'; the
                // last field gives one alignment per column, left for the three ids and right for
                // the numbers.
                String rowdata = "cell2@@10@@1@@L@@";
                String cellText = prdCustId + " ##" + custOrderId + " ##"
                        + prdId + " ##" + qty + "##"
                        + priceA + "##" + amt;
                String alignments = "@@L##L##L##R##R##R";
                // Every data row is preceded by a blank spacer row, so each row adds two entries
                // to the buffer.
                printBuffer.addElement("cell@@2@@1@@L@@ ## ## ## ## ## @@C##C##C##C##C##C");
                printBuffer.addElement(rowdata + cellText + alignments);
                n++;
                // A full page is closed with totals, table_close and next_page; resetting n and
                // isFirstPage makes the next row reopen the heading and table. With exactly 8 rows
                // n ends at 0, so no padding or second totals follow.
                if (n >= pageSize) {
                    addNoteTotals(camt, ctax, sumtotal);
                    printBuffer.addElement("table_close@@");
                    printBuffer.addElement("next_page@@");
                    n = 0;
                    isFirstPage = true;
                }
            }
            resultSet.close();
            // fill the rest of the last page with empty rows
            if (n > 0 && n < pageSize) {
                // Example: n = 3 adds rows 4 to 8, five spacer-and-blank pairs, so the last page
                // has as many rows as a full one.
                for (int row = n + 1; row <= pageSize; row++) {
                    printBuffer.addElement("cell@@2@@1@@L@@ ## ## ## ## ## @@C##C##C##C##C##C");
                    printBuffer.addElement("cell2@@10@@1@@L@@ ## ## ## ## ## @@C##C##C##C##C##C");
                }
            }
            // n is 0 either when there were no rows or when the last page was closed in the loop;
            // with no rows the buffer stays empty and an empty report is still written.
            if (n > 0) {
                addNoteTotals(camt, ctax, sumtotal);
                printBuffer.addElement("table_close@@");
            }
        } catch (Exception e) {
             System.err.println(SqlUtil.getClassName() + "." 
                               + Thread.currentThread().getStackTrace()[1].getMethodName()
                               + "  : " + e);
            return;
        } finally {
            try {
                 query.close();
                 extraStatement.close();
            } catch (Exception e) {
            }
        }
        // Reached only when the build succeeded, because the catch returns early; a failure
        // therefore leaves no file at pathName, as the old one was deleted first.
        ReportWriter.write(pathName,
             printBuffer,
             null,
             91,
             99,
             "40");
    }

    /**
     * Appends one page heading: two title lines, note id and date, a rule line, customer name with
     * its id in brackets and the invoice title, six blank paragraphs, then a six-column table and
     * its column-heading row. Called at the start of each page, so the heading repeats on every
     * page.
     */
    private static void addNoteHeader(String date, String customerId,
                                        String customerName, String invoiceTitle,
                                        String noteNo)
    {
        printBuffer.addElement("chunk@@240@@380@@15B@@" + "範例商行");
        printBuffer.addElement("chunk@@260@@355@@15B@@" + "銷 貨 退 回 單");
        printBuffer.addElement("chunk@@10@@335@@13@@" + "編號 ： " + noteNo);
        printBuffer.addElement("chunk@@464@@335@@13@@" + "日 期  ： " + date);
        printBuffer.addElement("chunk@@0@@330@@10@@"
                + "____________________________________________________________________________________________________________________________________________");

        printBuffer.addElement("chunk@@10@@315@@13@@" + "公司名稱 ： "
                + customerName + " ["
                + customerId + "]"); 
        printBuffer.addElement("chunk@@10@@295@@13@@" + "發票抬頭 ： "
                + invoiceTitle);

        for (int h = 0; h < 6; h++) {
            printBuffer.addElement("paragraph@@L@@12@@1@@b@@ ");
        }
        // The six column specs must stay in step with the six '##'-separated cells and six
        // alignments in each row record.
        printBuffer.addElement("table_open@@100@@L@@8@@1@@B@@" + "null&1.7##null&1.2##null&1.7##null&0.6##null&0.7##null&0.9");
        printBuffer.addElement("cell5@@9@@1@@B@@" 
                + "客戶產品編號##客戶訂單編號##"
                + "產品編號##數量##單價##金額@@C##C##C##C##C##C");
    }

    /**
     * Appends one page footer: three checkbox labels, labels and values for total, tax and grand
     * total, a rule line, two copy labels and a fixed code string, then four signature lines. sum1
     * to sum3 are the note's sale, tax and total amounts, each passed to DbUtil.padLeftTen with
     * width 10.
     */
    private static void addNoteTotals(int sum1, int sum2, int sum3) {
        printBuffer.addElement("chunk@@30@@100@@12@@" + "□複運出口");
        printBuffer.addElement("chunk@@30@@85@@12@@" + "□補貨");
        printBuffer.addElement("chunk@@30@@70@@12@@" + "□不補貨");

        printBuffer.addElement("chunk@@430@@100@@12@@" + "合  計");
        printBuffer.addElement("chunk@@430@@85@@12@@" + "稅  額");
        printBuffer.addElement("chunk@@430@@70@@12@@" + "總金額");

        printBuffer.addElement("chunk@@572@@100@@12@@" + DbUtil.padLeftTen(sum1, 10));
        printBuffer.addElement("chunk@@572@@85@@12@@" + DbUtil.padLeftTen(sum2, 10));
        printBuffer.addElement("chunk@@572@@70@@12@@" + DbUtil.padLeftTen(sum3, 10));
        printBuffer.addElement("chunk@@0@@66@@10@@"
                + "____________________________________________________________________________________________________________________________________________");

        printBuffer.addElement("chunk@@150@@50@@10@@白色聯 : 財務");
        printBuffer.addElement("chunk@@350@@50@@10@@紅色聯 : 物管");
        printBuffer.addElement("chunk@@590@@50@@10@@T-006-02");

        String desc[] = {"財務", "業務", "品管", "物管"};
        // Each signature slot moves 130 along: lines at 85, 215, 345, 475 and labels at 105, 235,
        // 365, 495.
        for (int i = 0; i < desc.length; i++) {
            printBuffer.addElement("chunk@@" + (85 + i * 130) + "@@18@@10@@" + "______________");
            printBuffer.addElement("chunk@@" + (105 + i * 130) + "@@6@@10@@" + desc[i]);
        }
    }
}
