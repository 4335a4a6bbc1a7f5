/*
 * Holds static database checks and lookups for the editor. Each method gets the POS connection
 * from DatabaseManager, runs parameterized queries and closes its statements in a finally block.
 * verifyOrder checks a grid of text fields row by row and stops at the first row that fails,
 * showing an SWT message box; checkInvNoLength does the same for a single invoice number. The
 * other methods return a boolean, a fixed-size array or a Vector. On an SQL error they only print
 * to standard error and return their default values.
 */
package app.editor4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class OrderCheck
{
  /**
   * Suffix added to "d_prd_" to form the name of the product table that loadOrderDetail joins to
   * get the location column.
   */
  private static String year = "2017";
  
  private static Vector customerList = new Vector();
  
  /**
   * Checks each row of texts, where columns 1 to 5 hold the order number, customer order number,
   * customer product number, product number and remark; column 0 is never read. Returns false on
   * the first missing record, on a declined tax mismatch or on any exception, and true otherwise.
   */
  public static boolean verifyOrder(Shell owner, String custID, String taxName, Text[][] texts)
  {
    boolean result = false;
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    PreparedStatement orderStmt = null;
    
    try
    {
      // Used for rows that give only a customer product number, to check that the
      // product-to-customer mapping exists.
      stmt = conn.prepareStatement("SELECT * FROM d_prd_cust where cust_id=? and prd_cust_id=? and prd_id=?");
      
      // Starts as true, so a grid with no rows, or with rows that are only cleared, passes.
      result = true;
      
      String s1 = SqlUtil.buildSingleColumnList("d_order", "taxname_id");
      String s2 = SqlUtil.buildSingleLeftJoin("d_order_detl", "order_id", "d_order", "order_id");
      String s3 = SqlUtil.buildSingleLeftJoin("d_order_detl", "prd_cust_id", "d_prd_cust", "prd_cust_id");
      
      // Used for rows that have all three order keys. The single selected column is the order's
      // tax name id, which is compared with taxName below.
      orderStmt = conn.prepareStatement(
        "SELECT " + s1 + " FROM d_order_detl " + s2 + " " + s3 + 
        " where d_order.cust_id=? and made_id=? and cust_order_id=? and d_order_detl.prd_cust_id=? and d_prd_cust.prd_id=?");
      
      for (int i = 0; i<texts.length; i++)
      {
        String orderNo = texts[i][1].getText();
        String custOrderNo = texts[i][2].getText();
        String prdCustNo = texts[i][3].getText();
        String prdNo = texts[i][4].getText();
        String remark = texts[i][5].getText();
        
        // Rows fall into three cases. If all three keys are filled, the full order is checked. If
        // the order number and customer order number are both empty and a product number is given,
        // only the product is checked. Any other mix, such as an order number without a customer
        // order number, is cleared when its remark is empty and left unchecked otherwise.
        if (orderNo.length() > 0 && custOrderNo.length() > 0 && prdCustNo.length() > 0)
        {
          orderStmt.setString(1, custID);
          orderStmt.setString(2, orderNo);
          orderStmt.setString(3, custOrderNo);
          orderStmt.setString(4, prdCustNo);
          orderStmt.setString(5, prdNo);
          
          ResultSet rs = orderStmt.executeQuery();
          
          boolean flag = false;
          
          String taxName_id = null;
          
          // Only the first matching row is used, and its tax name decides the comparison below.
          if (rs.next())
          {
            flag = true;
            taxName_id = rs.getString(1);
          }
          
          rs.close();
          
          if (!flag)
          {
            result = false;
            
            MessageBox mb = new MessageBox(owner, SWT.ICON_ERROR | SWT.OK);
            
            mb.setText("");
            
            mb.setMessage("客戶編號 : " + custID + "\n\n" + "訂單製令 : " + orderNo + "\n\n" + "客戶訂單編號 : " + custOrderNo + 
              "\n\n客戶產品編號 : " + prdCustNo + "\n\n產品編號 : " + prdNo + "\n\n不存在!!");
            
            mb.open();
            
            // Stops at the first missing order, so the user sees one error at a time and later
            // rows are not checked.
            break;
          }
          
          // For example, taxName "A" against a stored "B" opens a yes/no box asking whether to
          // save anyway.
          if (!taxName_id.equals(taxName))
          {
            result = false;
            
            MessageBox mb = new MessageBox(owner, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            
            mb.setText("");
            
            mb.setMessage("客戶編號 : " + custID + "\n\n" + "訂單製令 : " + orderNo + "\n\n" + "客戶訂單編號 : " + custOrderNo + 
              "\n\n客戶產品編號 : " + prdCustNo + "\n\n產品編號 : " + prdNo + "\n\n營業稅 " + taxName + " <=> " + taxName_id + 
              " 不相同!!\n\n是否要存檔 ?");
            
            int button = mb.open();
            
            // the user's answer ends the check either way
            if (button == SWT.YES)
            {
              // Yes returns true at once, and rows after this one are not looked up.
              result = true; break;
            }
            result = false;
            
            break;
          }
        }
        else if ((orderNo.length() == 0) && (custOrderNo.length() == 0) && (prdCustNo.length() > 0))
        {
          stmt.setString(1, custID);
          stmt.setString(2, prdCustNo);
          stmt.setString(3, prdNo);
          
          ResultSet rs = stmt.executeQuery();
          
          boolean flag = false;
          
          // Only the existence of at least one row matters; the loop simply drains the result set.
          while (rs.next()) {
            flag = true;
          }
          rs.close();
          
          if (!flag)
          {
            result = false;
            
            MessageBox mb = new MessageBox(owner, SWT.ICON_ERROR | SWT.OK);
            
            mb.setText("");
            
            mb.setMessage("客戶編號 : " + custID + "\n\n" + "客戶產品編號 : " + prdCustNo + "\n\n" + "產品編號 : " + prdNo + 
              "\n\n不存在!!");
            
            mb.open();
            
            break;
          }
        }
        else if (remark.length() <= 0)
        {
          // Starts at 1, so column 0 keeps its value while the entered fields are blanked.
          for (int j = 1; j<texts[i].length; j++) {
            texts[i][j].setText("");
          }
        }
      }
      
    }
    catch (Exception e)
    {
      // Any SQL or widget failure fails the whole check. The error is only printed to standard
      // error with the class and method name.
      result = false;
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally
    {
      // Each close has its own try, so a failure closing one statement still lets the other be
      // closed.
      try {
        stmt.close();
      } catch (Exception ex) {}
      try {
        orderStmt.close();
      } catch (Exception ex) {}
    }
    return result;
  }
  
  /**
   * Accepts an invoice number only if it is 8 to 10 characters long and no d_prd_out row carries
   * it. A 7-character value shows the length message without touching the database. A 9-character
   * value already stored shows the already-exists message. Both rejections return false once the
   * user closes the box.
   */
  public static boolean checkInvNoLength(Shell owner, String invNo)
  {
    boolean result = false;
    
    if ((invNo.length() >= 8) && (invNo.length() <= 10))
    {
      Connection conn = DatabaseManager.getPosConnection();
      
      PreparedStatement stmt = null;
      
      try
      {
        stmt = conn.prepareStatement("SELECT * FROM d_prd_out where inv_no=?");
        
        stmt.setString(1, invNo);
        
        ResultSet rs = stmt.executeQuery();
        
        boolean flag = false;
        
        while (rs.next()) {
          flag = true;
        }
        rs.close();
        
        if (flag)
        {
          result = false;
          
          MessageBox mb = new MessageBox(owner, SWT.ICON_ERROR | SWT.OK);
          
          mb.setText("");
          
          mb.setMessage("INV. NO : " + invNo + "\n\n已存在!!");
          
          mb.open();
        }
        else
        {
          result = true;
        }
      }
      catch (Exception e) {
        // A query failure leaves result false and shows no message to the user.
        System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
      }
      finally {
        try {
          stmt.close();
        } catch (Exception ex) {}
      }
      
    } else {
      result = false;
      
      MessageBox mb = new MessageBox(owner, SWT.ICON_ERROR | SWT.OK);
      
      mb.setText("提示訊息");
      mb.setMessage("INV NO : 長度需>=8 且 <=10");
      mb.open();
    }
    

    return result;
  }
  
  /**
   * True when at least one d_cust row has this id; false when none does or the query fails.
   */
  public static boolean customerExists(String custID)
  {
    boolean result = false;
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    try
    {
      stmt = conn.prepareStatement("SELECT * FROM d_cust where cust_id=?");
      
      stmt.setString(1, custID);
      
      ResultSet rs = stmt.executeQuery();
      
      result = rs.next();
      
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
  
  /**
   * Returns the name, address and contact of the first invoice-type address row, in that order.
   * The slots stay empty strings when no row matches or the query fails, and a NULL column
   * replaces the empty default with null.
   */
  public static String[] loadInvoiceAddress(String custID)
  {
    String[] result = { "", "", "" };
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    try
    {
      stmt = conn.prepareStatement("SELECT name,address,contacter FROM d_cust_addr_detl where cust_id=? and type='發票'");
      
      stmt.setString(1, custID);
      
      ResultSet rs = stmt.executeQuery();
      
      if (rs.next())
      {
        result[0] = rs.getString(1);
        result[1] = rs.getString(2);
        result[2] = rs.getString(3);
      }
      
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
  
  /**
   * Runs the same d_prd_out lookup as checkInvNoLength, but with no length rule and no dialog.
   */
  public static boolean invNoExists(String invNo)
  {
    boolean result = false;
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    try
    {
      stmt = conn.prepareStatement("SELECT * FROM d_prd_out where inv_no=?");
      
      stmt.setString(1, invNo);
      
      ResultSet rs = stmt.executeQuery();
      
      result = rs.next();
      
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
  
  public static boolean currencyExists(String currencyID)
  {
    // An empty id returns false without running any query.
    if (currencyID.length() == 0) {
      return false;
    }
    
    boolean result = false;
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    try
    {
      stmt = conn.prepareStatement("SELECT * FROM d_currency where currency_id=?");
      
      stmt.setString(1, currencyID);
      
      ResultSet rs = stmt.executeQuery();
      
      result = rs.next();
      
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
  
  /**
   * Fills five slots. The first four are the tax name id, currency id, trade id and supply id from
   * d_cust; the fifth is the delivery address with sequence 1. A slot stays empty when its row is
   * missing, and a failure in the second query keeps what the first already filled.
   */
  public static String[] loadCustomerDefaults(String custID)
  {
    String[] result = { "", "", "", "", "" };
    
    Connection conn = DatabaseManager.getPosConnection();
    
    PreparedStatement stmt = null;
    
    try
    {
      stmt = conn.prepareStatement("SELECT * FROM d_cust where cust_id=?");
      
      stmt.setString(1, custID);
      
      ResultSet rs = stmt.executeQuery();
      
      if (rs.next())
      {
        result[0] = rs.getString("taxname_id");
        result[1] = rs.getString("currency_id");
        result[2] = rs.getString("trade_id");
        result[3] = rs.getString("supply_id");
      }
      
      rs.close();
      
      // The first statement is closed here because the finally block only closes whichever
      // statement stmt refers to last.
      stmt.close();
      
      stmt = conn.prepareStatement("SELECT address FROM d_cust_addr_detl where cust_id=? and type='送貨' and seq=1");
      
      stmt.setString(1, custID);
      
      rs = stmt.executeQuery();
      
      if (rs.next())
      {
        result[4] = rs.getString(1);
      }
      
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + e);
    }
    finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
  
  /**
   * Returns ten strings for the first detail line of this order number and customer, in this
   * order: order number, customer order number, customer product id, product number, description,
   * quantity, price, amount, location and order date. The vector is empty when nothing matches or
   * the query fails.
   */
  public static Vector loadOrderDetail(String custID, String orderNo)
  {
    Vector result = new Vector();
    
    PreparedStatement stmt = null;
    
    try
    {
      Connection conn = DatabaseManager.getPosConnection();
      
      String tblPrd = "d_prd_" + year;
      
      String s1 = SqlUtil.buildSingleLeftJoin("d_order_detl", "order_id", "d_order", "order_id");
      String s2 = SqlUtil.buildSingleLeftJoin("d_order_detl", "prd_cust_id", "d_prd_cust", "prd_cust_id");
      String s3 = SqlUtil.buildSingleLeftJoin("d_prd_cust", "prd_id", tblPrd, "prd_id");
      
      String s4 = SqlUtil.buildColumnList("d_order_detl", 
        new String[] {
        "prd_cust_id", "qty", "price", "amt" });
      
      String s5 = SqlUtil.buildColumnList("d_order", new String[] {
        "cust_order_id", "date" });
      
      String s6 = SqlUtil.buildColumnList("d_prd_cust", new String[] {
        "prd_id", "description" });
      
      String s7 = SqlUtil.buildColumnList(tblPrd, new String[] {
        "location" });
      
      // Results are read by position, so columns 1 to 9 follow the order of the s4, s5, s6 and s7
      // lists; changing a list shifts every later index.
      stmt = conn.prepareStatement(
        "SELECT " + s4 + "," + s5 + "," + s6 + "," + s7 + " FROM d_order_detl" + " " + s1 + " " + s2 + " " + s3 + 
        " where d_order_detl.made_id=? and d_order.cust_id=? and d_prd_cust.cust_id=?");
      
      stmt.setString(1, orderNo);
      stmt.setString(2, custID);
      // The customer id is bound twice, so both the order and the product mapping must belong to
      // the same customer.
      stmt.setString(3, custID);
      
      ResultSet rs = stmt.executeQuery();
      
      if (rs.next())
      {
        String prdCustID = rs.getString(1);
        int qty = rs.getInt(2);
        double price = rs.getDouble(3);
        double amt = rs.getDouble(4);
        String custOrderNo = rs.getString(5);
        String orderDate = rs.getString(6);
        String prdNo = rs.getString(7);
        String prdFullName = rs.getString(8);
        String tblLoc = rs.getString(9);
        
        // Numbers become text through String.valueOf, so a price of 12 appears as "12.0".
        String[] items = { orderNo, custOrderNo, prdCustID, prdNo, prdFullName, String.valueOf(qty), 
          String.valueOf(price), String.valueOf(amt), tblLoc, orderDate };
        for (int i = 0; i < items.length; i++) {
          result.addElement(items[i]);
        }
      }
      rs.close();
    } catch (Exception e) {
      System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + e);
    } finally {
      try {
        stmt.close();
      } catch (Exception ex) {}
    }
    
    return result;
  }
}
