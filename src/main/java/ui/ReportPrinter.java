/*
 * Looks up product records in a year-suffixed product table and builds four paged reports: a
 * purchase order, a component control sheet and two weekly product schedules. Each print method
 * deletes the target file, resets the shared static lines list, runs its queries through the
 * statement-reusing prepare helper, and appends layout command strings in which @@ separates
 * fields and ## separates table cells. A header helper is called before the first row of every
 * page. A footer helper is called when a page fills, or after a last partial page. The finished
 * list is then handed to ReportWriter.write with the target path.
 */
package ui;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.widgets.Text;

public final class ReportPrinter
{
	/**
	 * Suffix of the product table name: every product query in this class reads "d_prd_" + year,
	 * so changing it redirects all lookups and all report joins at once.
	 */
	private static String year ="2017";
	/**
	 * Command list for the report being built. Each print method replaces it with a new Vector,
	 * and the header and footer helpers append to whichever list is current, so they only make
	 * sense while a print method is running. The list is passed whole to ReportWriter.write at the
	 * end.
	 */
	private static Vector lines;

	//以產品編號為主，帶出良率及其供應商代碼
	public static void fillYields(Text[] text)
	{	
		// Takes the product id from text[2] and writes the row's yield figures back into text[3]
		// and text[7] to text[10], so the array must hold at least 11 fields.
		String prdTb ="d_prd_"+year;				
		Connection con=DatabaseManager.getPosConnection();
		
		// When the product table for the current year is missing, it returns silently and leaves
		// every field as it was.
		if( SqlUtil.tableExists(con, prdTb) == false ) return;
		
		PreparedStatement stmt = null;
		try 
		{
			ResultSet rs;
		   String prdId = text[2].getText();
		   // An empty id runs no query, so the output fields keep their previous contents.
		   if (prdId.length() > 0)
		   {	   
			   stmt = con.prepareStatement("select * from "+prdTb+" where prd_id=?");
			   stmt.setString(1, prdId);
			   rs = stmt.executeQuery();

			   // Only the first matching row is used; if there is no match, the fields are left
			   // unchanged.
			   if (rs.next())
			   {
				   String id1 = rs.getString("yield1_id");
				   String id2 = rs.getString("yield2_id");
				   double a1 = rs.getDouble("yield");
				   double a2 = rs.getDouble("yield1");
				   double a3 = rs.getDouble("yield2");
				   
				   // The mapping is: yield into 3, yield1_id and yield1 into 7 and 8, yield2_id
				   // and yield2 into 9 and 10. Numbers are shown through String.valueOf, so 0.95
				   // displays as "0.95".
				   text[3].setText(String.valueOf(a1));
				   text[7].setText(id1);
				   text[8].setText(String.valueOf(a2));
				   text[9].setText(id2);
				   text[10].setText(String.valueOf(a3));
			   }
			   rs.close();
		   }
		}
		catch(Exception exc) 
        {
            // Errors are only logged. Element 1 of the current thread's stack trace is the frame
            // of the running method, so the message names fillYields after the class name from
            // SqlUtil.
            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
        }
		finally
		{
			// The close sits inside its own catch, which also absorbs the case where no statement
			// was ever prepared.
			try { stmt.close(); } catch(Exception ignore) {}
		}	
	}

	// 產品編號是否存在
	public static boolean isProduct(String prdNo)
	{
		// Returns true when at least one row in the year's product table has this prd_id. It
		// returns false when there is no row, and also when the query throws.
		Connection con=DatabaseManager.getPosConnection();
		ResultSet ds;
		PreparedStatement prd_ps= null;
		boolean flag = false;		
	
		try 
		{
			String prdTb ="d_prd_"+year;	
			prd_ps= con.prepareStatement("SELECT * FROM "+prdTb+" where prd_id=?");
			prd_ps.setString(1, prdNo);
			ds= prd_ps.executeQuery();
			// next() moves to the first row and reports whether it exists, which is the whole
			// answer; the columns are never read.
			flag = ds.next();
			ds.close();
		}
		catch(Exception e) 
		{
			System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+e);
		}
		finally
		{
			try { prd_ps.close(); } catch(Exception ignore) {}
		}
		return (flag);	
	}
	
	//以產品編號為主，取出預設庫位與現有庫存
	public static String[] getStockInfo(String prdNo)
	{
		// Returns a five-element array in fixed order: location, stock_real, stock_real_a,
		// stock_real_b, stock_real_c. When no row matches or the query fails, the defaults are
		// returned: an empty location and "0" for each stock.
		Connection con = DatabaseManager.getPosConnection();
		ResultSet rs;
		PreparedStatement stmt = null;
		String location="";
		String stock ="0";
		String stock_a ="0";
		String stock_b ="0";
		String stock_c ="0";
		try 
		{
			  String prdTb ="d_prd_"+year;	
			  stmt = con.prepareStatement("SELECT * FROM "+prdTb+" where prd_id=?");
			  stmt.setString(1, prdNo);
			  rs = stmt.executeQuery();
			
			  // Values are read as strings, so an SQL NULL column comes back as null in the array
			  // instead of the default.
			  if (rs.next())
			  {
			      location = rs.getString("location");
			      stock = rs.getString("stock_real");
			      stock_a = rs.getString("stock_real_a");
			      stock_b = rs.getString("stock_real_b");
			      stock_c = rs.getString("stock_real_c");
			  }
			  rs.close();						
		}
		catch(Exception exc) 
        {
            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+exc);
        }
		finally
		{
			try { stmt.close(); } catch(Exception ignore) {}
		}
		// Callers depend on this index order: 0 is the location and 1 to 4 are the stock figures.
		return (new String[]{location,stock,stock_a,stock_b,stock_c});
	}
	
	public static String[] getNameUnit(String prdNo)
	{
		Connection con = DatabaseManager.getPosConnection();
		ResultSet rs;
		PreparedStatement stmt = null;
		// When the product is not found or the query fails, it returns {" ", " "}: a single space
		// rather than an empty string.
		String prd_name= " ";
		String prd_unit = " ";

		try
		{
			String prdTb ="d_prd_"+year;	
			stmt = con.prepareStatement("SELECT * FROM "+prdTb+" where prd_id=?");
			stmt.setString(1, prdNo);
			rs = stmt.executeQuery();
			
			if (rs.next())
			{
				prd_name = rs.getString("prd_name");
				prd_unit = rs.getString("unit");
			}
			rs.close();						
		}
		catch(Exception exc)
		{
			System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+" : "+exc);
		}
		finally
		{
			try { stmt.close(); } catch(Exception ignore) {}
		}
		// Index 0 is prd_name and index 1 is unit.
		return (new String[]{prd_name,prd_unit});
	}

	// 關閉前一個查詢，再以參數綁定方式準備下一個查詢
	private static PreparedStatement prepare(PreparedStatement previous, String sql, String... values) throws SQLException
	{
		// Closing the old statement first lets each caller reuse one variable for a sequence of
		// queries. In JDBC this also closes that statement's open ResultSet, so callers must
		// finish reading earlier results before calling again.
		if (previous != null) previous.close();
		PreparedStatement stmt = DatabaseManager.getPosConnection().prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
		{
			// Placeholders are 1-based and are filled in argument order, all as strings; for
			// example, prepare(s, "... made_id=? and cust_id=?", m, c) binds m to 1 and c to 2.
			stmt.setString(i+1, values[i]);
		}
		return stmt;
	}

/*********************
 *   訂單 
 *********************/
	
	public static void printPurchaseOrder(String path,String mcOrderNo)
	{
		// An existing file is deleted first. If it still exists afterwards, the method returns
		// before building or writing anything.
		if( (new File(path)).getAbsoluteFile().exists() )  (new File(path)).delete();
		if( (new File(path)).getAbsoluteFile().exists() ) return;

		lines = new Vector();
		
		PreparedStatement stmt = null,stmt1 = null;
		try 
		{
			String prdTb = "d_prd_"+year;
	
			ResultSet rs;	
			// headwrite asks for a page header before the next row. orderno counts the rows on the
			// current page, and col1 collects the row count used for the page total.
			boolean headwrite=true;					
			int pageNo=1;
			int orderno=0;
			int col1=0;

			// 先算出全部筆數，以求總頁數
			for(int k=0;k<=2;k++)
			{
				String mcDetlTb="d_mc_detl";
				if( k > 0)
				{
					mcDetlTb="d_mc"+k+"_detl";
				}
				// Counts the rows in each of d_mc_detl, d_mc1_detl and d_mc2_detl that carry this
				// order number and a non-empty prd_id; the three counts are summed.
				stmt = prepare(stmt, "select count(*) from "+mcDetlTb+" where notice=? and length(prd_id)>0 ", mcOrderNo);
				rs = stmt.executeQuery();
				if (rs.next()) col1 += rs.getInt(1);
				rs.close();
			}
			// This is a ceiling division by 18 rows per page: 40 rows give 40/18 = 2 plus 1 for
			// the remainder 4, so 3 pages.
			int totalPage = col1/18 + ((col1%18==0)?0:1);
			// The total is never reset at a page break, so the ORDER TOTAL on each page is a
			// running sum of all rows printed so far.
			double total_price=0.0;
			
			// k = 0 reads d_mc and d_mc_detl; k = 1 and 2 read d_mc1/d_mc1_detl and
			// d_mc2/d_mc2_detl. All three share one page sequence and one running total.
			for(int k=0;k<=2;k++)
			{
				String mcTb="d_mc";
				String mcDetlTb="d_mc_detl";
				if( k > 0)
				{
					mcTb="d_mc"+k;
					mcDetlTb="d_mc"+k+"_detl";
				}
//  mc_detl.made_id=mc.made_id  左關聯子句
				String num1 =SqlUtil.buildSingleLeftJoin(mcDetlTb,"made_id",mcTb,"made_id");
				String num2 =SqlUtil.buildSingleLeftJoin(mcDetlTb,"prd_id",prdTb,"prd_id");
				String num3 =SqlUtil.buildSingleLeftJoin(prdTb,"cate_id","d_cate","cate_id");
				// Detail rows are left-joined to their header on made_id, to the year's product
				// row on prd_id, and from the product to d_cate on cate_id, which supplies the
				// unit price.
				String old_Tb=num1+" "+num2+" "+num3;
				String new_Tb0 =SqlUtil.buildColumnList(mcDetlTb,new String[]{"made_id","prd_id","qty","date_adv","mark"});
				String new_Tb =SqlUtil.buildColumnList(prdTb,new String[]{"draw_no1","draw_id1","keyms","unit_change"});
				String new_Tb1 =SqlUtil.buildColumnList("d_cate",new String[]{"price"});
				String new_Tb2 =SqlUtil.buildColumnList(mcTb,new String[]{"cust_id"});
				String selsQL = "select "+new_Tb0+","+new_Tb+","+new_Tb1+","+new_Tb2;
				if (k > 0)  // 只有 d_mc 需帶出客戶代碼
				{
					selsQL = "select "+new_Tb0+","+new_Tb+","+new_Tb1;
				}
					   
				stmt = prepare(stmt, selsQL+" from "+mcDetlTb+old_Tb 
								+" where notice=?"
								+" and length("+mcDetlTb+".prd_id)>0"
								+" order by made_id", mcOrderNo);
				rs = stmt.executeQuery();
					
				while (rs.next())
				{
					// Each page's header is written just before its first row, so a table that
					// returns no rows adds no header.
					if (headwrite){
			// 表頭
						headWriteNo(mcOrderNo);
						headwrite = false;
					}
		
			// 表格內容							   
					String made_id = rs.getString(1);
					// Column positions follow the select list: 1 made_id, 2 prd_id, 3 qty, 4
					// date_adv, 5 mark, 6 draw_no1, 7 draw_id1, 8 keyms, 9 unit_change, 10 price,
					// 11 cust_id.
					String rs_prdId = rs.getString(2);
					// The cast drops any fraction, so a stored 12.7 prints and totals as 12.
					int qty = (int)rs.getDouble(3);
					String rs_dateAdv = rs.getString(4);
					String rs_note = rs.getString(5);
					String rs_drawNo1 = rs.getString(6);
					String rs_drawId = rs.getString(7);
					String keyms = rs.getString(8);
					int unit_chg = rs.getInt(9);
					double unit_price = rs.getDouble(10);		
					String tempCust_id = (k == 0) ? rs.getString(11) : "";
					// PACK defaults to the product's unit_change. Only k = 0 rows can replace it
					// with a packaging value.
					String memo = String.valueOf(unit_chg);
					// The line amount is qty times unit price, added at scale 4: 100 × 0.1234 adds
					// 12.34.
					total_price = DbUtil.addPrecise(total_price, qty*unit_price, 4);							   

					if (k == 0) 
					{
						// The order-number prefix picks the package column, using the same "D"
						// test that headWriteNo uses to choose the vendor block.
						String tmpTB = mcOrderNo.startsWith("D") ? "ph_id" : "tw_id";
						String rs_prd_cust_id="";
// 計算 memo 欄位 
						String orderJoin = SqlUtil.buildSingleLeftJoin("d_order_detl", "order_id", "d_order", "order_id");
						String orderCol = SqlUtil.buildColumnList("d_order_detl",new String[]{"prd_cust_id"});
						// This first step finds the customer's part number for this made_id and
						// cust_id through d_order_detl joined to d_order.
						stmt1 = prepare(stmt1, "select "+orderCol+" from d_order_detl "+orderJoin
											+" where made_id=?"
											+" and cust_id=?", made_id, tempCust_id);
						ResultSet orderDetlrs = stmt1.executeQuery();
						// When no order line matches, rs_prd_cust_id stays empty and the package
						// lookup below runs with it.
						if (orderDetlrs.next())
						{
							rs_prd_cust_id = orderDetlrs.getString(1);
						}
						orderDetlrs.close();
						
						stmt1 = prepare(stmt1, "select "+tmpTB+" from d_prd_cust_package where cust_id=?"
											+" and  prd_cust_id=?"
											+" and prd_id=?", tempCust_id, rs_prd_cust_id, rs_prdId);
						ResultSet pkg_rs = stmt1.executeQuery();
						if (pkg_rs.next())
						{
							// ## separates cells in the row string, so a space goes after every #.
							// "A##B" becomes "A# # B", which no longer contains ##.
							memo = pkg_rs.getString(1).replace("#", "# ");
						}
						pkg_rs.close();
					}	
					   
			// 表格內容							   
					String str_qty = DbUtil.formatInteger(qty);
					// The unit price is shown to 4 decimals, matching the scale of the running
					// total.
					String str_price = DbUtil.formatNumber(unit_price,4);

					// Every data row is a pair of commands: a one-unit blank cell row, then the
					// ten-cell data row, whose alignment list after the last @@ gives one code per
					// cell.
					String str = "cell2@@10@@1@@L@@";							   
					// The ten cells follow the header order: PO no, part, drawing no, revision,
					// quantity, price, pack, marking, delivery date, remark.
					String strtemp =made_id+" ##"+rs_prdId+"##"+rs_drawNo1+" ##"+rs_drawId+" ##"
									+str_qty+"##"+str_price
									+"##"+memo+" ##"+keyms+" ##"+rs_dateAdv+" ##"+rs_note+" ";
					String str3 = "@@L##L##C##C##R##R##C##L##C##L";
					   
					lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
					lines.addElement(str+strtemp+str3);
					orderno = orderno+1;
			// 換頁								   
					if (orderno >= 18) // 壹頁18筆
					{
						// When a page holds 18 rows it is closed off in order: the total row, the
						// footer with page numbers, table_close, then next_page. headwrite is set
						// so that the next row starts a new header and table.
						str = "cell2@@10@@1@@B@@";
						// The total row has three cells. Its alignment codes R5, R and R4 carry 5
						// + 1 + 4, the same count as the table's ten columns.
						strtemp = "ORDER TOTAL (USD)##"+DbUtil.formatNumber(total_price,4)+"## ##";
						str3 = "@@R5##R##R4";
						lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
						lines.addElement(str+strtemp+str3);
						footWriteNo(totalPage,pageNo);
						pageNo = pageNo+1;
						lines.addElement("table_close@@");
						lines.addElement("next_page@@");
						orderno = 0;
						headwrite = true;
					}	
				}										
				rs.close();							
			}		 
				
	// 不足一頁時補空白列
		   if (orderno > 0 && orderno < 18)
		   {
			   // Pads the last page to 18 rows with blank pairs: with 5 rows printed, i runs from
			   // 6 to 18 and adds 13 blank pairs.
			   for (int i=orderno+1;i<=18;i++)
			   {
				   lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
				   lines.addElement("cell2@@10@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
			   }
		   }
		   // With orderno at 0 nothing is added here. That happens when there were no rows, or
		   // when the count was an exact multiple of 18 and the loop already wrote the final total
		   // and footer.
		   if (orderno > 0)
		   {
				String str = "cell2@@10@@1@@B@@";
				String strtemp = "ORDER TOTAL (USD)##"+DbUtil.formatNumber(total_price,4)+"## ##";
				String str3 = "@@R5##R##R4";
				lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C");
				lines.addElement(str+strtemp+str3);
				footWriteNo(totalPage,pageNo);
				lines.addElement("table_close@@");
		   }
		}
		catch(Exception exc) 
        {
            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
        }
		finally
		{
			// If stmt1 was never prepared (no k = 0 rows), the second close throws after stmt is
			// already closed, and the catch swallows it.
			try 
			{ 
				stmt.close(); 
				stmt1.close(); 
			} 
			catch(Exception ignore) {}
		}		
		// Runs after the catch as well, so a failure partway through still writes whatever
		// commands were built up to that point.
		ReportWriter.write( path, lines, null, 91, 99, "H" );
		
	}	


	private static void headWriteNo(String mcOrderNo)
	{
		// Header commands for each purchase order page: a logo image, title, order number, print
		// date, a ship-to block and a vendor block, each placed by its numeric fields.
		lines.addElement("image@@sli@@5@@560@@65");
		lines.addElement("chunk@@110@@570@@14B@@ACME TRADING CO.");
		lines.addElement("chunk@@390@@570@@13B@@Purchase Order");
		lines.addElement("chunk@@560@@570@@13B@@No. "+mcOrderNo);
		lines.addElement("chunk@@700@@570@@13B@@Date: "+DbUtil.getDate());
		lines.addElement("chunk@@20@@550@@11B@@Ship To");
		lines.addElement("chunk@@20@@538@@11B@@\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3");
		lines.addElement("chunk@@20@@535@@11B@@1F,No. 1,Sample Road,Example District,");
		lines.addElement("chunk@@20@@520@@11B@@Example City 00000﹐Example Country");
		lines.addElement("chunk@@20@@505@@11B@@TEL : (00)00000000 FAX : (00)00000001");
		lines.addElement("chunk@@20@@490@@11B@@E-MAIL : orders@company.example");
		lines.addElement("chunk@@560@@550@@11B@@Vendor address");
		lines.addElement("chunk@@560@@538@@11B@@\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3\uffe3");
		// Order numbers starting with "D" get the first vendor block; all others get the second.
		if (mcOrderNo.startsWith("D"))
		{
			lines.addElement("chunk@@560@@535@@11B@@Example Parts Corp﹒");
			lines.addElement("chunk@@560@@520@@11B@@Address : 100 Sample St. Example Town");
			lines.addElement("chunk@@560@@505@@11B@@          Example Province Example Country");
			lines.addElement("chunk@@560@@490@@11B@@TEL : 000-0000 FAX : 000-0001");
		}				
		else
		{
			lines.addElement("chunk@@560@@535@@11B@@ACME TRADING CO.");
			lines.addElement("chunk@@560@@520@@11B@@Address : 1F﹐No. 1﹐Sample Road﹐");
			lines.addElement("chunk@@560@@505@@11B@@          Example District, Example City﹐");
			lines.addElement("chunk@@560@@490@@11B@@          Example Country");
		}
		// Five blank paragraphs plus one shorter one push the table below the address blocks.
		for(int i=0;i<5;i++)
		{
			lines.addElement("paragraph@@L@@12@@1@@b@@ ");
		}				
		lines.addElement("paragraph@@L@@6@@1@@b@@ ");
		// The ten relative column widths must stay in step with the ten header titles, the
		// ten-cell data rows and every alignment list. Adding a column means changing all of them
		// together.
		lines.addElement("table_open@@100@@L@@8@@1@@B@@null&1##null&1.5##null&1##null&0.6##null&1##null&1##null&1.2##null&2##null&1##null&2");						
		// The \n inside the drawing-number title splits that header cell over two lines.
		lines.addElement("cell5@@9@@1@@B@@PO NO.##P/N##DRA.\nNo##REV##QTY##Unit Price##PACK##MARKING##DELY##REMARK@@C##C##C##C##C##C##C##C##C##C");
		
	}	

	private static void footWriteNo(int totalPage,int pageNo)
	{
		// The footer carries a signature line, a page label and a fixed form code at the bottom of
		// the page.
		lines.addElement("chunk@@600@@35@@12@@AUTHORIZED BY:...............................");
		// The page label shows pageNo of totalPage; for example, the second of three pages prints
		// 2 and 3.
		lines.addElement("chunk@@380@@10@@8@@列印頁次 : 第"+pageNo+"頁/共"+totalPage+"頁");
		lines.addElement("chunk@@760@@10@@10@@T-045-07");											
	}
	
/*********************
 *零件控制table
 *Component Records
 *********************/	
	public static void printComponentControl(String path, String mcOrderNo)
	{
		// Same delete-then-abort guard as the purchase order: a file that cannot be removed stops
		// the run before any query.
		if( (new File(path)).getAbsoluteFile().exists() ) (new File(path)).delete();
		if( (new File(path)).getAbsoluteFile().exists() ) return;
	
		lines = new Vector();
					
		PreparedStatement stmt = null,stmt1 = null;
		try 
		{
			String prdTb = "d_prd_"+year;
			ResultSet rs;
			int pageNo = 1, col1 = 0;
			boolean headwrite = true;													
			int orderno=0;

			// 先算出全部筆數，以求總頁數
			for(int k=0;k<=2;k++)
			{
				String mcDetlTb="d_mc_detl";
				if( k > 0)
				{
					mcDetlTb="d_mc"+k+"_detl";
				}
				stmt = prepare(stmt, "select count(*) from "+mcDetlTb+" where notice=? and length(prd_id)>0 ", mcOrderNo);
				rs = stmt.executeQuery();
				if (rs.next()) col1 += rs.getInt(1);
				rs.close();
			}
			// Pages again hold 18 rows. The row count comes from the same three detail tables and
			// filter as the purchase order.
			int totalPage = col1/18 + ((col1%18==0)?0:1);
				
			for(int k=0;k<=2;k++)	//k=0,1,2
			{					
				String mcTb="d_mc";
				String mcDetlTb="d_mc_detl";
				if( k > 0)
				{
					mcTb="d_mc"+k;
					mcDetlTb="d_mc"+k+"_detl";
				}
//	mc_detl.made_id=mc.made_id  左關聯子句
					String num1 =SqlUtil.buildSingleLeftJoin(mcDetlTb,"made_id",mcTb,"made_id");
					String num2 =SqlUtil.buildSingleLeftJoin(mcDetlTb,"prd_id",prdTb,"prd_id");
					String num3 =SqlUtil.buildSingleLeftJoin(prdTb,"cate_id","d_cate","cate_id");
					String old_Tb=num1+" "+num2+" "+num3;
					String new_Tb0 =SqlUtil.buildColumnList(mcDetlTb,new String[]{"made_id","prd_id","qty","date_adv","mark"});
					String new_Tb =SqlUtil.buildColumnList(prdTb,new String[]{"draw_no1","draw_id1","unit_change"});
					// Unlike the purchase order, yield here comes from the order header table, and
					// it is selected for all three k values, so there is no k-dependent column.
					String new_Tb1 =SqlUtil.buildColumnList(mcTb,new String[]{"yield"});

					String selsQL = "select "
											+new_Tb0+","
											+new_Tb+","
											+new_Tb1;
					stmt = prepare(stmt, selsQL+" from "+mcDetlTb+old_Tb 
							+" where notice=?"
							+" and length("+mcDetlTb+".prd_id)>0"
							+" order by made_id", mcOrderNo);
					rs = stmt.executeQuery();
						
					while (rs.next())
						{							
							if (headwrite) 
							{
								headWriteComponent(mcOrderNo);
								headwrite = false;
							}
				
					// 表格內容							   
									 	String rs_made_id = rs.getString(1);
										// Column order: 1 made_id, 2 prd_id, 3 qty, 4 date_adv, 5
										// mark, 6 draw_no1, 7 draw_id1, 8 unit_change, 9 yield.
										String rs_prdId = rs.getString(2);
										// The quantity is shown in thousands at scale 2, matching
										// the QTY(K) header: 2500 becomes 2.5.
										double qty = DbUtil.dividePrecise(rs.getDouble(3), 1000, 2);
										String rs_dateAdv = rs.getString(4);
										String rs_note = rs.getString(5);
										String draw_no1 = rs.getString(6);
										String draw_id = rs.getString(7);
										int unit_chg = rs.getInt(8);		
										// The yield fraction becomes a whole percentage: 0.95 ×
										// 100 = 95, printed as "95%".
										int yield = (int)DbUtil.multiplyPrecise(rs.getDouble(9),100,0);		
										// Seven empty slots are filled in advance so that a
										// product with fewer BOM lines still produces seven cells.
										Vector<String> tempBom = new Vector<String>();
										for (int i = 0; i < 7; ++i)
										{
											tempBom.addElement("");
										}
					// 至 d_bom_detl 取前 7 筆料號
										stmt1 = prepare(stmt1, "select matr_id from"
												+" d_bom_detl where prd_id=?"
												+" order by seq", rs_prdId);
										ResultSet bomRs = stmt1.executeQuery();
	
										int j = 0;
										// Every BOM row is read, but j stops at 7, so the eighth
										// and later materials never appear.
										while (bomRs.next())
										{
											String tempStr = bomRs.getString(1);
											if (j < 7) tempBom.set(j++,tempStr);
										}
										bomRs.close();						
										String str = "cell2@@10@@1@@L@@";
										// Sixteen cells: order, part, drawing no, revision,
										// quantity, seven BOM slots, unit_change as PACK, delivery
										// date, remark and yield.
										String strtemp =rs_made_id+" ##"+rs_prdId+"##"+draw_no1+" ##"+draw_id+" ##"
																	+qty+"##"+tempBom.get(0)+" ##"
																	+tempBom.get(1)+" ##"+tempBom.get(2)+" ##"+tempBom.get(3)+" ##"
																	+tempBom.get(4)+" ##"+tempBom.get(5)+" ##"+tempBom.get(6)+" ##"
																	+unit_chg+"##"+rs_dateAdv+" ##"+rs_note+" ##"+yield+"%";
										String str3 = "@@L##L##C##C##R##L##L##L##L##L##L##L##C##L##L##C";
										lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C");
										lines.addElement(str+strtemp+str3);
										
										orderno = orderno+1;
				// 換頁								   
										if (orderno >= 18) // 壹頁18筆
									   {
											footWriteComponent(totalPage,pageNo);
											pageNo = pageNo+1;
										    lines.addElement("table_close@@");
											lines.addElement("next_page@@");
											orderno = 0;
											headwrite = true;
									   }
						
						}
					rs.close();	
					
				}					//for K=0,1,2
				
			// 不足一頁時補空白列
				if (orderno > 0 && orderno < 18)
				{
					// Pads a partial last page up to 18 blank row pairs, the same way as the
					// purchase order.
					for (int i=orderno+1;i<=18;i++)
					{
						lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C");
						lines.addElement("cell@@10@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C");
					}
				}
				// The final footer and table_close are added only when the last page has rows. An
				// exact multiple of 18 was already closed inside the loop.
				if (orderno > 0)
				{
					footWriteComponent(totalPage,pageNo);
					lines.addElement("table_close@@");
				}
		} 
		catch(Exception exc) 
        {
            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
        }
		finally
		{
			try 
			{ 
				stmt.close();
				stmt1.close(); 
			} 
			catch(Exception ignore) {}
		}		
		ReportWriter.write( path, lines, null, 91, 99, "H");		
	}

	private static void headWriteComponent(String mcOrderNo)
	{
			// Header for a component control page: a centred title, the order number and print
			// date, three spacer paragraphs, then the table with its column titles.
			lines.addElement("paragraph@@C@@13@@1@@B@@ □■ COMPONENT CONTROL ■□");
			lines.addElement("chunk@@730@@530@@13B@@"+mcOrderNo);
			lines.addElement("chunk@@10@@530@@13B@@"+DbUtil.getDate());
			for(int i=0;i<3;i++)
			{
				lines.addElement("paragraph@@L@@12@@1@@b@@ ");
			}				
			
			// The sixteen widths match the sixteen header titles, the data cells and each
			// alignment list. They must change together.
			lines.addElement("table_open@@100@@L@@8@@1@@B@@"
												 +"null&1##null&1.2##null&1.2##null&0.6##"
												 +"null&1.2##null&1.1##null&1.1##null&1.1##"
												 +"null&1.1##null&1.1##null&1.1##null&1.1##"
												 +"null&0.8##null&1.2##null&2##null&0.9");						
			lines.addElement( "cell5@@9@@1@@B@@C.C. NO##P/N##DRAWING\nNo##REV##"
											+"QTY(K)##"
											+"BOM 1##BOM 2##BOM 3##BOM 4##BOM 5##"
											+"BOM 6##BOM 7##PACK##DELY##REMARK##YIELD"
											+"@@C##C##C##C##C##C##C##C##C##C##C##C##C##C##C##C");			
	}	
	
	private static void footWriteComponent(int totalPage,int pageNo)
	{			
		// The footer has three signature prompts across the page, then the page label and a fixed
		// form code.
		lines.addElement("chunk@@10@@50@@12@@Approved By : \u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574");
		lines.addElement("chunk@@330@@50@@12@@Received By : \u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574");
		lines.addElement("chunk@@690@@50@@12@@Prepared By : \u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574\u2574");
		// The page label uses the same pageNo/totalPage pattern as the purchase order footer.
		lines.addElement("chunk@@380@@10@@8@@列印頁次 : 第"+pageNo+"頁/共"+totalPage+"頁");
		lines.addElement("chunk@@760@@10@@10@@T-207-02");			
												
	}
	
	
/*********************
 * 每週排定table 正確庫存量
 * 計算結果
 * Weekly Product Schedule#1
 *********************/	

	public static void printWeeklySchedule1(String path, String date, String factory)
	{
		// The weekly schedule for the first product site uses the factory0, date_adv0, lot0 and
		// qty0 columns.
		if( (new File(path)).getAbsoluteFile().exists() )  (new File(path)).delete();
		if( (new File(path)).getAbsoluteFile().exists() ) return;

		lines = new Vector();
					
		PreparedStatement stmt = null, stmt1 = null;

		try 
		{
			String prdTb = "d_prd_"+year;
			int pageNo = 1, col1 = 0, orderno = 0;
			boolean headwrite = true;													
			String sdate = date;
			// The window covers seven days, from date to date shifted by 6 days, and both ends are
			// included in the queries below.
			String edate = DbUtil.shiftDate(sdate, 6);
			ResultSet rs;
		// 算出此區間有幾筆															
			stmt = prepare(stmt, "select count(*) from d_mc_detlp where factory0=?"
								  +" and date_adv0>=?"
								  +" and date_adv0<=?", factory, sdate, edate);
			// The page total counts only d_mc_detlp rows for this factory and window. The rows
			// printed come from three header tables joined to it, so the two numbers need not
			// match.
			rs = stmt.executeQuery();
			if (rs.next()) col1 = rs.getInt(1);
			rs.close();
			// Pages here hold 35 rows: 70 rows give exactly 2 pages, 71 rows give 3.
			int totalPage = col1/35 + ((col1%35==0)?0:1);
			// Seven per-day quantity totals plus one balance total. Like the order total, they are
			// never reset at page breaks, so each page shows running sums.
			double total_price0=0.0,total_price1=0.0,total_price2=0.0,total_price3=0.0;
			double total_price4=0.0,total_price5=0.0,total_price6=0.0,total_price7=0.0;
			
				// The detail table stays d_mc_detlp for every k; only the header table changes
				// between d_mc, d_mc1 and d_mc2.
				for(int k=0;k<=2;k++)	//k=0,1,2
			{					
				String mcTb="d_mc";
				String mcDetlTb="d_mc_detlp";
				if( k > 0)
				{
					mcTb="d_mc"+k;
				}
//	mc.made_id=mc_detlp.made_id  左關聯子句
					String num1 =SqlUtil.buildSingleLeftJoin(mcTb,"made_id",mcDetlTb,"made_id");
					String num2 =SqlUtil.buildSingleLeftJoin(mcTb,"prd_id",prdTb,"prd_id");
					String old_Tb=num1+" "+num2;
					
					String new_Tb0 =SqlUtil.buildColumnList(mcTb,new String[]{"made_id","date_adv","prd_id","yield","lot0"});
					String new_Tb =SqlUtil.buildColumnList(mcDetlTb,new String[]{"qty0","date_adv0"});
					String new_Tb1 =SqlUtil.buildColumnList(prdTb,new String[]{"draw_id1","keyms"});

				// 開始取 d_mc_detlp 內容來印
					String selsQL = "select "
							+new_Tb0+","
							+new_Tb+","
							+new_Tb1;
							
					// All three dates are bound as strings, so the range test compares them in
					// whatever way the column type dictates.
					stmt = prepare(stmt, selsQL+" from "+mcTb+old_Tb 
							+" where factory0=?"
							+" and date_adv0>=?"
							+" and date_adv0<=?"
							+" and length("+mcTb+".prd_id)>0"
							+" order by "+mcTb+".made_id", factory, sdate, edate);
					rs = stmt.executeQuery();
											
					while (rs.next())
						{							
							if (headwrite) 
							{
								headWriteNo1(date, factory);
								headwrite = false;
							}
				
					// 表格內容							   
									 	String rs_made_id = rs.getString(1);
										// Column order: 1 made_id, 2 date_adv, 3 prd_id, 4 yield,
										// 5 lot0, 6 qty0, 7 date_adv0, 8 draw_id1, 9 keyms.
										String rs_dateAdv = rs.getString(2);
										String rs_prdId = rs.getString(3);
										// The yield is shown as a whole percentage: 0.9 becomes
										// 90.
										int yield1 = (int)DbUtil.multiplyPrecise(rs.getDouble(4),100,0);
										double lot0 = rs.getDouble(5);
										double qty = rs.getDouble(6);
										String gndate = rs.getString(7);
										String drawId = rs.getString(8);
										String keyms = rs.getString(9);
							// 找出本區間之前訂單總數
										double qty0 = 0.0;
										// Adds up this order's quantities at the same factory
										// dated before the window, so the balance accounts for
										// earlier deliveries.
										stmt1 = prepare(stmt1, "select sum(qty0) from "+mcDetlTb
																			+" where made_id=?"
																			+" and factory0=?" 
																			+" and date_adv0<?", rs_made_id, factory, sdate);
										ResultSet sumRs = stmt1.executeQuery();
										// SUM over no rows yields NULL, and getDouble then returns
										// 0, so an order with no earlier lines counts 0.
										if (sumRs.next())
										{
											qty0 = sumRs.getDouble(1);
										}
										sumRs.close();
										double qty1[];										
										// A new array starts at all zeros, so only the day that
										// matches gets a value.
										qty1 = new double[7];
										
										for (int j=0;j<=6;j++) // 每區一天7列
										{
											// The quantity lands in the column whose shifted date
											// equals the line's date; a line dated three days
											// after the start fills qty1[3].
											if (gndate.equals(DbUtil.shiftDate(sdate, j))) qty1[j] = DbUtil.addPrecise(qty1[j], qty, 2);
										}
										// Balance = lot minus (this line plus earlier lines). For
										// example, lot 1000, earlier 300 and this 200 give 500.
										double bal = DbUtil.subtractPrecise(lot0, (qty+qty0), 2);
										total_price0 = DbUtil.addPrecise(total_price0, qty1[0], 2);
										total_price1 = DbUtil.addPrecise(total_price1, qty1[1], 2);
										total_price2 = DbUtil.addPrecise(total_price2, qty1[2], 2);
										total_price3 = DbUtil.addPrecise(total_price3, qty1[3], 2);
										total_price4 = DbUtil.addPrecise(total_price4, qty1[4], 2);
										total_price5 = DbUtil.addPrecise(total_price5, qty1[5], 2);
										total_price6 = DbUtil.addPrecise(total_price6, qty1[6], 2);
										// The balance total sums each line's balance, including
										// negative ones.
										total_price7 = DbUtil.addPrecise(total_price7, bal, 2);
										
										// Thirteen cells: delivery date, order, part, drawing and
										// mark together, yield, seven day quantities and the
										// balance.
										String str = "cell2@@9@@1@@L@@";
										String strtemp =rs_dateAdv+"##"+rs_made_id+" ##"+rs_prdId+" ##"
												+drawId+" "+keyms+" ##"+yield1+"%##"
												+DbUtil.formatNumber(qty1[0],2)+"##"+DbUtil.formatNumber(qty1[1],2)+"##"+DbUtil.formatNumber(qty1[2],2)+"##"
												+DbUtil.formatNumber(qty1[3],2)+"##"+DbUtil.formatNumber(qty1[4],2)+"##"+DbUtil.formatNumber(qty1[5],2)+"##"
												+DbUtil.formatNumber(qty1[6],2)+"##"
												+DbUtil.formatNumber(bal,2);
										String str3 = "@@L##L##L##L##R##R##R##R##R##R##R##R##R";

										lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
										lines.addElement(str+strtemp+str3);

										orderno = orderno+1;
										// At 35 rows the page ends in order: the total row, the
										// page label, table_close, a right-aligned form code
										// paragraph, then next_page.
										if (orderno >= 35) // 壹頁35筆
									   {
											String temp = "paragraph@@R@@10@@1@@b@@T-003-02";
											strtemp="TOTAL##"+DbUtil.formatNumber(total_price0,2)+"##"+DbUtil.formatNumber(total_price1,2)+"##"+DbUtil.formatNumber(total_price2,2)+"##"+DbUtil.formatNumber(total_price3,2)+"##"+DbUtil.formatNumber(total_price4,2)+"##"
														+DbUtil.formatNumber(total_price5,2)+"##"+DbUtil.formatNumber(total_price6,2)+"##"+DbUtil.formatNumber(total_price7,2);																							
											str = "cell2@@9@@1@@B@@";
											// The alignment R5 leads the TOTAL cell, and eight
											// single R codes follow for the eight totals.
											str3 = "@@R5##R##R##R##R##R##R##R##R";
											lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
											lines.addElement(str+strtemp+str3);
											footWriteHead(totalPage,pageNo);
											pageNo = pageNo+1;
											lines.addElement("table_close@@");
											lines.addElement(temp);
											lines.addElement("next_page@@");
											orderno = 0;
											headwrite = true;
									   }
						
						}
					rs.close();	
					
				}					//for K=0,1,2

			// 不足一頁時補空白列
				if (orderno > 0 && orderno < 35)
				{
					// Pads a partial last page to 35 blank pairs; with 30 rows, i runs from 31 to
					// 35, adding 5 pairs.
					for (int i=orderno+1;i<=35;i++)
					{
						lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
						lines.addElement("cell2@@9@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
					}
				}
				// Closes the last page with the cumulative totals, as the in-loop break does, but
				// without next_page.
				if (orderno > 0)
				{
					String temp = "paragraph@@R@@10@@1@@b@@T-003-02";
					String strtemp="TOTAL##"+DbUtil.formatNumber(total_price0,2)+"##"+DbUtil.formatNumber(total_price1,2)+"##"+DbUtil.formatNumber(total_price2,2)+"##"+DbUtil.formatNumber(total_price3,2)+"##"+DbUtil.formatNumber(total_price4,2)+"##"
					  			+DbUtil.formatNumber(total_price5,2)+"##"+DbUtil.formatNumber(total_price6,2)+"##"+DbUtil.formatNumber(total_price7,2);																							
					String str = "cell2@@9@@1@@B@@";
					String str3 = "@@R5##R##R##R##R##R##R##R##R";
					lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
					lines.addElement(str+strtemp+str3);
					footWriteHead(totalPage,pageNo);
					lines.addElement("table_close@@");
					lines.addElement(temp);
				}
		}
		catch(Exception exc) 
		        {
		            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
		        }
		        finally
		        {
		            try 
		            { 
		               stmt.close(); 
		               stmt1.close(); 
		            } 
		                catch(Exception ignore) {}
		         }		
		// Passes "" as the last argument, where the purchase order and component reports pass "H".
		ReportWriter.write( path, lines, null, 91, 99, "" );
		
	}

	private static void headWriteNo1(String date, String factory)
	{
	//*******************************
	//* 依日期算出當年週次
	//*
		String skdt = DbUtil.weekdayChinese(date.substring(0,4)+"/01/01").equals("一") ? "0" : "1";
		// The week number counts days from the first of January. Its first-day shift is 0 when
		// that first day is a Monday ("一"), otherwise 1. For example, day 10 gives 10/7 = 1, plus
		// 1 for the remainder 3, giving 2, then plus 1 if the year did not start on a Monday.
		int day = DbUtil.daysBetween(date, date.substring(0,4)+"/01/01")+1;
		int wkj = day/7;
		if (day%7 > 0) wkj += 1;
		wkj += Integer.parseInt(skdt);
		
		 lines.addElement("paragraph@@C@@13@@1@@B@@ □■ WEEKLY PRODUCT SCHEDULE ■□");
		 lines.addElement("chunk@@470@@780@@13B@@DATE: "+DbUtil.getDate());
		 // The date must start with a four-digit year and a separator, since substring(0,4),
		 // substring(2,4) and substring(5) all assume it.
		 lines.addElement("chunk@@10@@760@@13B@@P.PERIOD: "+date+" - "+DbUtil.shiftDate(date, 6));
		 lines.addElement("chunk@@280@@760@@13B@@PRODUCT 1 SITE : "+factory);
		 // The reference joins the factory, "1-", the year's last two digits and the week number
		 // padded by padIntTo to width 2.
		 lines.addElement("chunk@@470@@760@@13B@@REF.NO: "+factory+"1-"+date.substring(2,4)+DbUtil.padIntTo(wkj,2));		
		 for(int i=0;i<3;i++)
			{
				lines.addElement("paragraph@@L@@12@@1@@b@@ ");
			}
		 
		 // Builds the seven day titles from each shifted date with the year prefix dropped, then
		 // appends BAL as the thirteenth title.
		 String day1=date.substring(5)+"##";
		 for(int i=1;i<=6;i++)
		 {
			 day1 = day1+DbUtil.shiftDate(date, i).substring(5)+"##";
		 }
		 day1 = day1+"BAL";
		 			
						// The thirteen widths match the five fixed titles, seven day titles and
						// BAL.
						lines.addElement("table_open@@100@@L@@8@@1@@B@@"
														+"null&1.3##null&1.2##null&1.8##null&2##"
														+"null&0.8##null&0.9##null&0.9##"
														+"null&0.9##null&0.9##null&0.9##"
														+"null&0.9##null&0.9##null&0.9");
						
						lines.addElement( "cell5@@9@@1@@B@@DELY##P/O No.##P/N No.##MARK##Yield##"+day1+"@@C##C##C##C##C##C##C##C##C##C##C##C##C");
					
	}
	
	private static void footWriteHead(int totalPage,int pageNo)
	{
		// The page footer here is only the page label; the form code is added separately by the
		// print method after table_close.
		lines.addElement("chunk@@220@@10@@8@@列印頁次 : 第"+pageNo+"頁/共"+totalPage+"頁");
	}	

/*********************
 * 每週排定table 正確庫存量
 * 計算結果
 * Weekly Product Schedule#2
 *********************/	

	public static void printWeeklySchedule2(String path, String date, String factory)
	{
		// Mirrors printWeeklySchedule1 step for step, but reads the second site's columns:
		// factory2, date_adv2, lot2 and qty2.
		if( (new File(path)).getAbsoluteFile().exists() )  (new File(path)).delete();
		if( (new File(path)).getAbsoluteFile().exists() ) return;

		lines = new Vector();
					
		PreparedStatement stmt = null, stmt1 = null;
		
		try 
		{
			String prdTb = "d_prd_"+year;
			int pageNo = 1, col1 = 0, orderno = 0;
			boolean headwrite = true;													
			String sdate = date;
			String edate = DbUtil.shiftDate(sdate, 6);
			ResultSet rs;
		// 算出此區間有幾筆															
			stmt = prepare(stmt, "select count(*) from d_mc_detlp where factory2=?"
								  +" and date_adv2>=?"
								  +" and date_adv2<=?", factory, sdate, edate);
			rs = stmt.executeQuery();
			if (rs.next()) col1 = rs.getInt(1);
			rs.close();
			// Same 35-row pagination as schedule 1, counted on factory2 and date_adv2.
			int totalPage = col1/35 + ((col1%35==0)?0:1);
			double total_price0=0.0,total_price1=0.0,total_price2=0.0,total_price3=0.0;
			double total_price4=0.0,total_price5=0.0,total_price6=0.0,total_price7=0.0;
			
				for(int k=0;k<=2;k++)	//k=0,1,2
			{					
				String mcTb="d_mc";
				String mcDetlTb="d_mc_detlp";
				if( k > 0)
				{
					mcTb="d_mc"+k;
				}
//	mc.made_id=mc_detlp.made_id  左關聯子句
					String num1 =SqlUtil.buildSingleLeftJoin(mcTb,"made_id",mcDetlTb,"made_id");
					String num2 =SqlUtil.buildSingleLeftJoin(mcTb,"prd_id",prdTb,"prd_id");
					String old_Tb=num1+" "+num2;
					
					// lot2 replaces lot0, so the balance below subtracts from the second site's
					// lot.
					String new_Tb0 =SqlUtil.buildColumnList(mcTb,new String[]{"made_id","date_adv","prd_id","yield","lot2"});
					String new_Tb =SqlUtil.buildColumnList(mcDetlTb,new String[]{"qty2","date_adv2"});
					String new_Tb1 =SqlUtil.buildColumnList(prdTb,new String[]{"draw_id1","keyms"});

				// 開始取 d_mc_detlp 內容來印
					String selsQL = "select "
							+new_Tb0+","
							+new_Tb+","
							+new_Tb1;
							
					stmt = prepare(stmt, selsQL+" from "+mcTb+old_Tb 
							+" where factory2=?"
							+" and date_adv2>=?"
							+" and date_adv2<=?"
							+" and length("+mcTb+".prd_id)>0"
							+" order by "+mcTb+".made_id", factory, sdate, edate);
					rs = stmt.executeQuery();
											
					while (rs.next())
						{							
							if (headwrite) 
							{
								headWriteNo2(date, factory);
								headwrite = false;
							}
				
					// 表格內容							   
									 	String rs_made_id = rs.getString(1);
										String rs_dateAdv = rs.getString(2);
										String rs_prdId = rs.getString(3);
										int yield1 = (int)DbUtil.multiplyPrecise(rs.getDouble(4),100,0);
										double lot0 = rs.getDouble(5);
										double qty = rs.getDouble(6);
										String gndate = rs.getString(7);
										String drawId = rs.getString(8);
										String keyms = rs.getString(9);
							// 找出本區間之前訂單總數
										double qty0 = 0.0;
										// Earlier deliveries are summed from qty2 at factory2
										// before the window start.
										stmt1 = prepare(stmt1, "select sum(qty2) from "+mcDetlTb
																			+" where made_id=?"
																			+" and factory2=?" 
																			+" and date_adv2<?", rs_made_id, factory, sdate);
										ResultSet sumRs = stmt1.executeQuery();
										if (sumRs.next())
										{
											qty0 = sumRs.getDouble(1);
										}
										sumRs.close();
										double qty1[];										
										qty1 = new double[7];
										
										for (int j=0;j<=6;j++) // 每區一天7列
										{
											if (gndate.equals(DbUtil.shiftDate(sdate, j))) qty1[j] = DbUtil.addPrecise(qty1[j], qty, 2);
										}
										// Balance = lot2 minus (this line plus earlier second-site
										// lines).
										double bal = DbUtil.subtractPrecise(lot0, (qty+qty0), 2);
										total_price0 = DbUtil.addPrecise(total_price0, qty1[0], 2);
										total_price1 = DbUtil.addPrecise(total_price1, qty1[1], 2);
										total_price2 = DbUtil.addPrecise(total_price2, qty1[2], 2);
										total_price3 = DbUtil.addPrecise(total_price3, qty1[3], 2);
										total_price4 = DbUtil.addPrecise(total_price4, qty1[4], 2);
										total_price5 = DbUtil.addPrecise(total_price5, qty1[5], 2);
										total_price6 = DbUtil.addPrecise(total_price6, qty1[6], 2);
										total_price7 = DbUtil.addPrecise(total_price7, bal, 2);
										
										String str = "cell2@@9@@1@@L@@";
										String strtemp =rs_dateAdv+"##"+rs_made_id+" ##"+rs_prdId+" ##"
												+drawId+" "+keyms+" ##"+yield1+"%##"
												+DbUtil.formatNumber(qty1[0],2)+"##"+DbUtil.formatNumber(qty1[1],2)+"##"+DbUtil.formatNumber(qty1[2],2)+"##"
												+DbUtil.formatNumber(qty1[3],2)+"##"+DbUtil.formatNumber(qty1[4],2)+"##"+DbUtil.formatNumber(qty1[5],2)+"##"
												+DbUtil.formatNumber(qty1[6],2)+"##"
												+DbUtil.formatNumber(bal,2);
										String str3 = "@@L##L##L##L##R##R##R##R##R##R##R##R##R";

										lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
										lines.addElement(str+strtemp+str3);

										orderno = orderno+1;
										// The page-break sequence is the same as in schedule 1,
										// with footWriteHead2 supplying the page label.
										if (orderno >= 35) // 壹頁35筆
									   {
											String temp = "paragraph@@R@@10@@1@@b@@T-003-02";
											strtemp="TOTAL##"+DbUtil.formatNumber(total_price0,2)+"##"+DbUtil.formatNumber(total_price1,2)+"##"+DbUtil.formatNumber(total_price2,2)+"##"+DbUtil.formatNumber(total_price3,2)+"##"+DbUtil.formatNumber(total_price4,2)+"##"
														+DbUtil.formatNumber(total_price5,2)+"##"+DbUtil.formatNumber(total_price6,2)+"##"+DbUtil.formatNumber(total_price7,2);																							
											str = "cell2@@9@@1@@B@@";
											str3 = "@@R5##R##R##R##R##R##R##R##R";
											lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
											lines.addElement(str+strtemp+str3);
											footWriteHead2(totalPage,pageNo);
											pageNo = pageNo+1;
											lines.addElement("table_close@@");
											lines.addElement(temp);
											lines.addElement("next_page@@");
											orderno = 0;
											headwrite = true;
									   }
						
						}
					rs.close();	
					
				}					//for K=0,1,2

			// 不足一頁時補空白列
				if (orderno > 0 && orderno < 35)
				{
					for (int i=orderno+1;i<=35;i++)
					{
						lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
						lines.addElement("cell2@@9@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
					}
				}
				if (orderno > 0)
				{
					String temp = "paragraph@@R@@10@@1@@b@@T-003-02";
					String strtemp="TOTAL##"+DbUtil.formatNumber(total_price0,2)+"##"+DbUtil.formatNumber(total_price1,2)+"##"+DbUtil.formatNumber(total_price2,2)+"##"+DbUtil.formatNumber(total_price3,2)+"##"+DbUtil.formatNumber(total_price4,2)+"##"
					  			+DbUtil.formatNumber(total_price5,2)+"##"+DbUtil.formatNumber(total_price6,2)+"##"+DbUtil.formatNumber(total_price7,2);																							
					String str = "cell2@@9@@1@@B@@";
					String str3 = "@@R5##R##R##R##R##R##R##R##R";
					lines.addElement("cell@@1@@1@@L@@ ## ## ## ## ## ## ## ## ## ## ## ## @@C##C##C##C##C##C##C##C##C##C##C##C##C");
					lines.addElement(str+strtemp+str3);
					footWriteHead2(totalPage,pageNo);
					lines.addElement("table_close@@");
					lines.addElement(temp);
				}
		}
		catch(Exception exc) 
		        {
		            System.err.println(SqlUtil.getClassName()+"." + Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+exc);
		        }
		        finally
		        {
		            try 
		            { 
		               stmt.close(); 
		               stmt1.close(); 
		            } 
		                catch(Exception ignore) {}
		         }		
		// Writes with "" as the last argument, like schedule 1.
		ReportWriter.write( path, lines, null, 91, 99, "" );
		
	}

	private static void headWriteNo2(String date, String factory)
	{
	//*******************************
	//* 依日期算出當年週次
	//*
		String skdt = DbUtil.weekdayChinese(date.substring(0,4)+"/01/01").equals("一") ? "0" : "1";
		// Computes the same week number as headWriteNo1.
		int day = DbUtil.daysBetween(date, date.substring(0,4)+"/01/01")+1;
		int wkj = day/7;
		if (day%7 > 0) wkj += 1;
		wkj += Integer.parseInt(skdt);
		
		 lines.addElement("paragraph@@C@@13@@1@@B@@ □■ WEEKLY PRODUCT SCHEDULE ■□");
		 lines.addElement("chunk@@470@@780@@13B@@DATE: "+DbUtil.getDate());
		 lines.addElement("chunk@@10@@760@@13B@@P.PERIOD: "+date+" - "+DbUtil.shiftDate(date, 6));
		 lines.addElement("chunk@@280@@760@@13B@@PRODUCT 2 SITE : "+factory);
		 // The reference uses "2-" in place of "1-", so the two sites' schedules for the same week
		 // get different numbers.
		 lines.addElement("chunk@@470@@760@@13B@@REF.NO: "+factory+"2-"+date.substring(2,4)+DbUtil.padIntTo(wkj,2));		
		 for(int i=0;i<3;i++)
			{
				lines.addElement("paragraph@@L@@12@@1@@b@@ ");
			}
		 
		 // Builds the same seven day titles plus BAL as schedule 1.
		 String day1=date.substring(5)+"##";
		 for(int i=1;i<=6;i++)
		 {
			 day1 = day1+DbUtil.shiftDate(date, i).substring(5)+"##";
		 }
		 day1 = day1+"BAL";
		 			
						lines.addElement("table_open@@100@@L@@8@@1@@B@@"
														+"null&1.3##null&1.2##null&1.8##null&2##"
														+"null&0.8##null&0.9##null&0.9##"
														+"null&0.9##null&0.9##null&0.9##"
														+"null&0.9##null&0.9##null&0.9");
						
						lines.addElement( "cell5@@9@@1@@B@@DELY##P/O No.##P/N No.##MARK##Yield##"+day1+"@@C##C##C##C##C##C##C##C##C##C##C##C##C");
					
	}
	
	private static void footWriteHead2(int totalPage,int pageNo)
	{
		// Writes only the page label, at the same position as footWriteHead.
		lines.addElement("chunk@@220@@10@@8@@列印頁次 : 第"+pageNo+"頁/共"+totalPage+"頁");
	}	

		
}
