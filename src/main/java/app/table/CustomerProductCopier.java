/*
 * Copies a customer-product record to a new customer and product key, and checks or rewrites the
 * related rows. copyProductRecords collects source and destination keys through a condition
 * dialog, validates them, reads the source row column by column using the metadata vector, and
 * batch-inserts it under the new key only if no destination row exists. The two check methods look
 * up a customer or a product on the POS connection and show an error box when none is found;
 * updateCustomerProductRecords moves quality-control and packaging rows to a new key and reports
 * the outcome.
 */
package app.table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;
import app.menu.ExtendedConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public final class CustomerProductCopier
 {
  /**
   * Suffix of the product table name, which checkProductExists builds as d_prd_ plus this value.
   */
  private static String tableYear = "2017"; 

  /**
   * Arg4 holds one String[] per table column, with the type name at index 3 and the precision at
   * index 5, in the table's column order, because values are read and bound by position. Arg5 and
   * Arg6 name the key columns. Returns the destination customer and product ids on success, else
   * an empty vector.
   */
  public static Vector copyProductRecords(Shell Arg1, Connection Arg2, String Arg3, Vector Arg4, String Arg5, String Arg6, String Arg7, String Arg8)
   {
    Vector resVec = new Vector();
    String  sql;

    boolean resBool = false;

    String  srcCustId;
    String  srcProdId;
    String  destCustId;
    String  destProdId;

    // Parallel four-entry arrays, one entry per requested field: source customer, source product,
    // destination customer, destination product; both pairs are prefilled from Arg7 and Arg8.
    int[] keyMap = new int[]{0, 1, 0, 1};

    String[] fldNames = new String[]{"來源客戶編號", "來源客戶產品編號", "目地客戶編號", "目地客戶產品編號"};

    String[] vals = new String[]{Arg7, Arg8, Arg7, Arg8};

    boolean[] cursorKeys = new boolean[]{true, true, true, true};

    Vector keyVec = RecordTableHelper.buildSelectedRowSpecs(Arg4, keyMap, fldNames, vals, cursorKeys);

    Thread t = new Thread(new ExtendedConditionInputDialog(Arg1, Arg3, keyVec));
    t.start();

    // The entered keys are used only when the shared queryState reports extras ready; otherwise
    // the method returns the empty vector and shows no message.
    if(DatabaseManager.queryState.isExtrasReady())
     {
      keyVec = DatabaseManager.queryState.getExtras();

      // Each entry is a String[] holding the entered value at index 9; any count other than four
      // skips the copy and leads to the failure box.
      if(keyVec.size() == 4)
       {
        srcCustId = ((String[])keyVec.get(0))[9];
        srcProdId = ((String[])keyVec.get(1))[9];
        destCustId = ((String[])keyVec.get(2))[9];
        destProdId = ((String[])keyVec.get(3))[9];

        // 檢驗資料之合理性 
        if((srcCustId+srcProdId).equals(destCustId+destProdId) || (srcCustId.length() == 0 && srcProdId.length() == 0) || (destCustId.length() == 0 && destProdId.length() == 0))
         {
          // 來源與目地相同或有未輸入 
          return resVec;
         }    

        // 檢查目地客戶編號有否存在 
        if(!checkCustomerExists(Arg1, destCustId)) return resVec;

        // 取得來源記錄

        PreparedStatement stmt1 = null;

        // Matching or blank keys return the empty vector silently before this point, as does a
        // missing destination customer once checkCustomerExists has shown its own message.
        try
         {
          resBool = false;

          // One statement serves both lookups: it runs with the source key, then is rebound with
          // the destination key. Table and column names are concatenated in, while key values are
          // bound.
          sql = "SELECT * FROM "+Arg3+" where "+Arg5+"=? and "+Arg6+"=?";
          stmt1 = Arg2.prepareStatement(sql);
          PreparedStatement ps = Arg2.prepareStatement(SqlUtil.buildInsertSql(Arg4, Arg3));

          boolean fnd = false;
          Vector recs = new Vector();
          stmt1.setString(1, srcCustId);
          stmt1.setString(2, srcProdId);
          ResultSet rs = stmt1.executeQuery();

          int p;

          // Only the first source row is copied. A type name containing "num" is read as a rounded
          // double, else one containing "int" as an int, else as a string.
          if(rs.next())
           {
            fnd = true;

            String[] str = new String[Arg4.size()];

            for(int i=0; i<Arg4.size(); i++)
             {
              String type      = ((String[])Arg4.get(i))[3];
              // Parsed for every column, so index 5 must hold an integer string even for text
              // columns; otherwise the catch below ends in failure.
              int    precision = Integer.valueOf(((String[])Arg4.get(i))[5]).intValue();

              if(type.contains("num"))
               {
                str[i] = ""+DbUtil.roundTo(rs.getDouble(i+1), precision);
               }
              else if(type.contains("int"))
               {
                str[i] = ""+rs.getInt(i+1);
               }
              else
               {
                str[i] = rs.getString(i+1);
               }
             }

            recs.addElement(str);
           }

          rs.close();

          // 檢查目地記錄
          boolean fnd2 = false;
          stmt1.setString(1, destCustId);
          stmt1.setString(2, destProdId);
          // A destination row that already exists sets fnd2 and skips the insert, so the existing
          // key is not overwritten or duplicated.
          rs = stmt1.executeQuery();

          if(rs.next()) fnd2 = true;

          rs.close();

          // 從來源新增紀錄
          if(fnd && !fnd2)
           {
            for(p=0; p<recs.size(); p++)
             {
              String[] str = (String[])recs.get(p);

              for(int i=0; i<str.length; i++)
               {
                String type      = ((String[])Arg4.get(i))[3];
                int    precision = Integer.valueOf(((String[])Arg4.get(i))[5]).intValue();

                // Positions 0 and 1 take the destination customer and product ids; every other
                // column keeps the source value, parsed back from its string before binding.
                if(i==0)
                 {
                  // 客戶編號 
                  str[0] = destCustId;
                 }
                else if(i==1)
                 {
                  // 目地客戶產品編號 
                  str[1] = destProdId;
                 }

                if(type.contains("num"))
                 {
                  ps.setDouble(i+1, DbUtil.roundTo(Double.valueOf(str[i]).doubleValue(), precision));
                 }
                else if(type.contains("int"))
                 {
                  ps.setInt(i+1, Integer.valueOf(str[i]).intValue());
                 }
                else
                 {
                  ps.setString(i+1, str[i]);
                 }
               }

              ps.addBatch();
             }

            // Autocommit is off only around the batch; on an exception the catch rolls back and
            // turns autocommit back on before logging.
            Arg2.setAutoCommit(false);
            ps.executeBatch();
            Arg2.setAutoCommit(true);
            ps.close();

            resVec.addElement(destCustId);
            resVec.addElement(destProdId);

            resBool = true;
           }
         }
        catch(Exception e)
         {
          try { Arg2.rollback(); Arg2.setAutoCommit(true); } catch (Exception e2) {}
          System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
         }
        finally
         {
          try
           {
            stmt1.close();
           }
          catch(Exception e)
           {
           }
         }
       }

      // Shown for a wrong key count, a missing source row, an existing destination row or an
      // exception, but not for the silent validation exits.
      if(!resBool)
       {
        MessageBox mb = new MessageBox(Arg1, SWT.ICON_ERROR | SWT.OK);
        mb.setText("提示訊息");
        mb.setMessage("複製失敗\n");

        mb.open(); 
       }
     }

    return resVec;
   } 
  
  /**
   * Queries d_cust by cust_id on the POS connection and returns true if a row exists; a query
   * error is logged and counted as not found, so the error box appears then too.
   */
  public static boolean checkCustomerExists(Shell Arg1, String Arg2)
   {
    String  sql;

    boolean fnd = false;

    PreparedStatement stmt1 = null;

    try
     {
      sql = "SELECT * FROM d_cust where cust_id=?";
      stmt1 = DatabaseManager.getPosConnection().prepareStatement(sql);
      stmt1.setString(1, Arg2);
      ResultSet s1 = stmt1.executeQuery();

      if(s1.next())
       {
        fnd = true;
       }

      s1.close();
     }
    catch(Exception e)
     {
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
     }
    finally
     {
      try
       {
        stmt1.close();
       }
      catch(Exception e)
       {
       }
     }

    if(!fnd)
     {
      MessageBox mb = new MessageBox(Arg1, SWT.ICON_ERROR | SWT.OK);
      mb.setText("提示訊息");
      mb.setMessage("客戶編號 : "+Arg2+"\n\n不存在!!");

      mb.open(); 
     }

    return fnd;
   }

  /**
   * Works like checkCustomerExists, but looks up prd_id in the product table named from tableYear.
   */
  public static boolean checkProductExists(Shell Arg1, String Arg2)
   {
    String  sql;

    boolean fnd = false;

    PreparedStatement stmt1 = null;

    try
     {
      String p1 = "d_prd_"+tableYear;
      sql = "SELECT * FROM "+p1+" where prd_id=?";
      stmt1 = DatabaseManager.getPosConnection().prepareStatement(sql);
      stmt1.setString(1, Arg2);
      ResultSet s1 = stmt1.executeQuery();

      if(s1.next())
       {
        fnd = true;
       }

      s1.close();
     }
    catch(Exception e)
     {
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
     }
    finally
     {
      try
       {
        stmt1.close();
       }
      catch(Exception e)
       {
       }
     }

    if(!fnd)
     {
      MessageBox mb = new MessageBox(Arg1, SWT.ICON_ERROR | SWT.OK);
      mb.setText("提示訊息");
      mb.setMessage("產品編號 : "+Arg2+"\n\n不存在!!");

      mb.open(); 
     }

    return fnd;
   }

  /**
   * Arg2 and Arg3 select rows by source customer and customer-product id; Arg5, Arg6 and Arg7 are
   * the new customer, customer-product and product ids. Arg4 appears only in the result message.
   */
  public static boolean updateCustomerProductRecords(Shell Arg1, String Arg2, String Arg3, String Arg4, String Arg5, String Arg6, String Arg7)
   {
    String  sql;

    boolean resBool = false;

    PreparedStatement stmt1 = null;

    try
     {
      // QC rows are updated before packaging rows; an exception at any step skips the rest and
      // leaves resBool false.
      Connection conn = DatabaseManager.getPosConnection();

      // 更新客戶品管記錄中客戶編號及產品編號 
      sql = "update d_prd_cust_qc set cust_id=?,prd_cust_id=?,prd_id=?";
      sql += " where cust_id=? and prd_cust_id=?";
      stmt1 = conn.prepareStatement(sql);
      stmt1.setString(1, Arg5);
      stmt1.setString(2, Arg6);
      stmt1.setString(3, Arg7);
      stmt1.setString(4, Arg2);
      stmt1.setString(5, Arg3);
      stmt1.executeUpdate();
      stmt1.close();

      // 更新客戶包裝記錄中客戶編號及產品編號 
      sql = "update d_prd_cust_package set cust_id=?,prd_cust_id=?,prd_id=?";
      sql += " where cust_id=? and prd_cust_id=?";
      stmt1 = conn.prepareStatement(sql);
      stmt1.setString(1, Arg5);
      stmt1.setString(2, Arg6);
      stmt1.setString(3, Arg7);
      stmt1.setString(4, Arg2);
      stmt1.setString(5, Arg3);
      stmt1.executeUpdate();

      resBool = true;
     }
    catch(Exception e)
     {
      System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
     }
    finally
     {
      try
       {
        stmt1.close();
       }
      catch(Exception e)
       {
       }
     }

    // Shown on both outcomes, with an information icon on success and an error icon on failure,
    // listing both key sets.
    MessageBox mb = new MessageBox(Arg1, (resBool)?(SWT.ICON_INFORMATION | SWT.OK):(SWT.ICON_ERROR | SWT.OK));
    mb.setText("提示訊息");
    mb.setMessage("來源客戶編號 : "+Arg2+"\n"+
                  "來源客戶產品編號 : "+Arg3+"\n"+
                  "來源產品編號 : "+Arg4+"\n\n"+
                  "目地客戶編號 : "+Arg5+"\n"+
                  "目地客戶產品編號 : "+Arg6+"\n"+
                  "目地產品編號 : "+Arg7+"\n\n"+
                  "更新客戶品管與包裝結果 : "+((resBool)?"完成":"失敗")
                 );

    mb.open(); 

    return resBool;
   } 
  
 }
