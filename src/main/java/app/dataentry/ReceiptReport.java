/*
 * Runs the database checks and lookups used while entering receipt rows, and builds a paginated
 * report for one voucher. Each lookup takes the POS connection from DatabaseManager and runs one
 * parameterised query. On an exception it logs the class and method name to standard error and
 * returns a default instead of throwing. buildReport gathers report instructions as strings in the
 * static lines vector, which addReceiptHeader and addApprovalBlock also append to, and then passes
 * the vector to ReportWriter.write.
 */
package app.dataentry;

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

public final class ReceiptReport {
	/**
	 * Report instructions in output order, replaced at the start of each buildReport call. Each
	 * entry is a keyword followed by fields separated by "@@", with table cells separated by "##".
	 */
	private static Vector lines = new Vector();
	/**
	 * Appended to "d_prd_" to name the product table read by validateRows and getProductInfo.
	 */
	private static String yearSuffix = "2017";
	
	/**
	 * Returns true only if every row passes and no exception occurs. Columns 1, 2 and 3 of each
	 * row feed the purchase id, date and product id parameters, and column 0 is never read. The
	 * first failing row shows an error box and stops the loop, so rows after it are neither
	 * checked nor cleared.
	 */
	public static boolean validateRows(Shell shell, String supplyId, Text rowTexts[][]) {
		boolean valid = false;
		Connection con = DatabaseManager.getPosConnection();
		PreparedStatement purchStmt = null;
		PreparedStatement prdStmt = null;
		try {
			String table2 = "d_prd_" + yearSuffix;
			prdStmt = con.prepareStatement("SELECT * FROM " + table2 + " where prd_id=?");
			valid = true;
			
			// Step 2: create join clause
			String table = "d_purch_detl";
			String refTable = "d_purch";
			String field = "purch_id";
			String refField = "purch_id";
			String join = SqlUtil.buildSingleLeftJoin(table, field, refTable, refField);
			// A row matches only when a d_purch header with this supplier and purchase id joins a
			// d_purch_detl line with the given date and product id.
			purchStmt = con.prepareStatement("SELECT * FROM " + table + " " + join + " where " + refTable + ".supply_id=? and " + refTable + ".purch_id=? and date_adv=? and prd_id=?");
			
			// Step 3: validate data
			for (int i = 0; i < rowTexts.length; i++) {
				String purchId = rowTexts[i][1].getText();
				String dateAdv = rowTexts[i][2].getText();
				String prdId = rowTexts[i][3].getText();

				// The product cell decides the case. With all three cells filled, the full
				// purchase line is checked. With a product id but another cell empty, only the
				// product table is checked. With no product id, the row is cleared, so a purchase
				// id and date without a product id wipe the row.
				if (purchId.length() > 0 && dateAdv.length() > 0 && prdId.length() > 0) {
					purchStmt.setString(1, supplyId);
					purchStmt.setString(2, purchId);
					purchStmt.setString(3, dateAdv);
					purchStmt.setString(4, prdId);
					ResultSet rs = purchStmt.executeQuery();
					// No matching row makes the result false, and the message lists all four
					// values.
					if (!(rs.next())) {
						valid = false;
						rs.close();
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setText("");
						StringBuilder sb = new StringBuilder();
						sb.append("廠商編號 : ");
						sb.append(supplyId);
						sb.append("\n\n");
						sb.append("採購單號 : ");
						sb.append(purchId);
						sb.append("\n\n");
						sb.append("預進日期 : ");
						sb.append(dateAdv);
						sb.append("\n\n");
						sb.append("產品編號 : ");
						sb.append(prdId);
						sb.append("\n\n");
						sb.append("不存在!!");
						mb.setMessage(sb.toString());
						mb.open();
						break;
					}
					rs.close();
				} else if (prdId.length() > 0) {
					prdStmt.setString(1, prdId);
					ResultSet rs = prdStmt.executeQuery();
					if (!(rs.next())) {
						valid = false;
						rs.close();
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setText("");
						StringBuilder sb = new StringBuilder();
						sb.append("產品編號 : ");
						sb.append(prdId);
						sb.append("\n\n");
						sb.append("不存在!!");
						mb.setMessage(sb.toString());
						mb.open();
						break;
					}
					rs.close();
				} else {
					for (int j = 1; j < rowTexts[i].length; j++) {
						rowTexts[i][j].setText("");
					}
				}
			}
		} catch (Exception e) {
			// Any error counts as invalid. Element 1 of the current stack trace is this method, so
			// the log line reads class.method : exception.
			valid = false;
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append(" : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				prdStmt.close();
			} catch (Exception e1) {}
			try {
				purchStmt.close();
			} catch (Exception e1) {}
		}
		return valid;
	}
	
	/**
	 * False when d_supply has no row for the id or the query fails.
	 */
	public static boolean supplyExists(String supplyId) {
		boolean exists = false;
		Connection con = DatabaseManager.getPosConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("SELECT * FROM d_supply where supply_id=?");
			stmt.setString(1, supplyId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				exists = true;
			}
			rs.close();
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append(" : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {}
		}
		return exists;
	}
	
	/**
	 * Empty string when the supplier has no row or the query fails.
	 */
	public static String getCurrency(String supplyId) {
		String currencyId = "";
		Connection con = DatabaseManager.getPosConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("SELECT * FROM d_supply where supply_id=?");
			stmt.setString(1, supplyId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				currencyId = rs.getString("currency_id");
			}
			rs.close();
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append(" : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {}
		}
		return currencyId;
	}
	
	public static boolean currencyExists(String currencyId) {
		boolean exists = false;
		// An empty id returns false without querying.
		if (currencyId.length() == 0) return exists;
		Connection con = DatabaseManager.getPosConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("SELECT * FROM d_currency where currency_id=?");
			stmt.setString(1, currencyId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				exists = true;
			}
			rs.close();
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append(" : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {}
		}
		return exists;
	}
	
	/**
	 * Returns drawing id and product name joined by "|", then unit, then standard cost as text.
	 * Without a matching row, or on error, the defaults give " | ", " " and "0". A found cost
	 * passes through a double, so 3 reads "3.0".
	 */
	public static String[] getProductInfo(String prdId) {
		Connection con = DatabaseManager.getPosConnection();
		PreparedStatement stmt = null;
		String prdName = " ";
		String drawId = " ";
		String unit = " ";
		String cost = "0";
		try {
			String prd = "d_prd_" + yearSuffix;
			stmt = con.prepareStatement("SELECT * FROM " + prd + " where prd_id=?");
			stmt.setString(1, prdId);
			ResultSet rs = stmt.executeQuery();
			
			if (rs.next()) {
				prdName = rs.getString("prd_name");
				drawId = rs.getString("draw_id1");
				unit = rs.getString("unit");
				cost = "" + rs.getDouble("cost_std");
			}
			rs.close();
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append(" : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				stmt.close();
			} catch (Exception e1) {}
		}
		return new String[] {drawId + "|" + prdName, unit, cost};
	}
	
	/**
	 * Deletes any existing target file, then fills lines with a header, ten detail rows per page,
	 * and each page's total, remark and approval footer. ReportWriter.write runs after the finally
	 * block even when a query failed. With no detail rows, lines stays empty.
	 */
	public static void buildReport(String targetFileName, String voucherId) {
		if ((new File(targetFileName)).getAbsoluteFile().exists()) {
			(new File(targetFileName)).delete();
		}
		if ((new File(targetFileName)).getAbsoluteFile().exists()) return; //Delete failed
		
		lines = new Vector();
		PreparedStatement mainTableStatement = null;
		Statement lookupTableStatement = null;
		try {
			lookupTableStatement = DatabaseManager.getPosConnection().createStatement();
			
			String voucherDate = "";
			String currencyId = "";
			String supplyName = "";
			String remark = "";
			
			// Step 3: create join clause
			String table = "d_prd_in";
			String refTable = "d_supply";
			String field = "supply_id";
			String refField = "supply_id";
			String join = SqlUtil.buildSingleLeftJoin(table, field, refTable, refField);
			
			// Step 4: read data and build list
			String mainTableFields = SqlUtil.buildColumnList(table, new String[] {"date", "currency_id", "markx1"});
			String lookupTableFields = SqlUtil.buildSingleColumnList(refTable, "supply_sname");
			// Results arrive in select-list order: date, currency, the markx1 remark, then the
			// supplier short name, read by position below. With no header row for the voucher, all
			// four stay empty strings.
			String query = "select " + mainTableFields + "," + lookupTableFields + " from " + table + " " + join + " where prd_in_id=?";
			mainTableStatement = DatabaseManager.getPosConnection().prepareStatement(query);
			mainTableStatement.setString(1, voucherId);
			ResultSet rs = mainTableStatement.executeQuery();
			if (rs.next()) {
				voucherDate = rs.getString(1);
				currencyId = rs.getString(2);
				remark = rs.getString(3);
				supplyName = rs.getString(4);
			}
			rs.close();
			mainTableStatement.close();
			
			// Step 5: data rows
			boolean buildTopSection = true;
			int rowNo = 0;
			String sql = "select count(*) from d_prd_in_detl where prd_in_id=? and length(prd_id)>0 ";
			mainTableStatement = DatabaseManager.getPosConnection().prepareStatement(sql);
			mainTableStatement.setString(1, voucherId);
			rs = mainTableStatement.executeQuery();
			rs.next();
			rs.close();
			mainTableStatement.close();
			// Rows per page. The padding loop and its check below use the literal 10, so they must
			// change together with this value.
			int dataRows1 = 10;
			// Never reset at a page break, so each page's total line shows the running total of
			// all rows so far.
			double sum = 0;
			String sumAmt = ""; 
			
			sql = "select prd_id,purch_id,prd_name,qty,price,amt from d_prd_in_detl " + " where prd_in_id=? and length(prd_id)>0 order by seq";
			mainTableStatement = DatabaseManager.getPosConnection().prepareStatement(sql);
			mainTableStatement.setString(1, voucherId);
			rs = mainTableStatement.executeQuery();

			while(true) {
				if (rs.next()){
					// The header is added on the first row of each page, so a voucher with no rows
					// gets no header.
					if (buildTopSection) {
						addReceiptHeader(voucherDate, supplyName, voucherId);
						buildTopSection = false;
					}
					
					String prdId = rs.getString(1);
					String vendorProdId = rs.getString(2);
					String prdName = rs.getString(3);
					int qty = rs.getInt(4);
					double price = rs.getDouble(5);
					double amount = rs.getDouble(6);
					
					sum = DbUtil.addPrecise(sum, amount, 5);
					
					String qtyStr = DbUtil.formatInteger(qty);
					String unitPriceStr = DbUtil.formatNumber(price, 5);
					String amountStr = DbUtil.formatNumber(amount, 2);
					sumAmt = DbUtil.formatNumber(sum, 2);
					
					String cellParametersStr = "cell2@@11@@1@@L@@";
					String row = prdId + " ##" + vendorProdId + " ##" + prdName + " ##" + qtyStr + "##" + unitPriceStr + "##" + amountStr;
					String cellSettings = "@@L##L##L##R##R##R";

					// Each data row is preceded by a blank spacer line, so one row adds two
					// entries.
					lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
					lines.addElement(cellParametersStr + row + cellSettings);
					
					rowNo++;
					// With 23 rows, pages close after rows 10 and 20, each with total, remark,
					// approval block, table close and page break. Rows 21 to 23 start a third
					// page.
					if (rowNo >= dataRows1){
						// page full: close it and start a new one
						lines.addElement("cell2@@11@@1@@L@@合計 :## ## ## ##" + currencyId + "##" + sumAmt + "@@L##C##C##C##C##R");
						lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
						lines.addElement("cell2@@11@@1@@L@@備註 :##" + remark + " @@L##L5");
						lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
					
						addApprovalBlock();
					
						lines.addElement("table_close@@");
					
						lines.addElement("next_page@@");
						buildTopSection = true;
						rowNo = 0;
					}
						
				} else{
					rs.close();
					// pad a partly filled page with empty rows
					if (rowNo > 0 && rowNo < 10){
						// With 3 rows left, this runs i = 4 to 10, adding seven blank row pairs so
						// every page has ten rows.
						for (int i=rowNo+1;i<=10;i++) {
							lines.addElement("cell2@@11@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
							lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
						}
					}
						
					// rowNo is 0 when no rows came back or the last page closed at exactly ten
					// rows. In that case no further footer is written.
					if (rowNo > 0){
						lines.addElement("cell2@@11@@1@@L@@合計 :## ## ## ##" + currencyId + "##" + sumAmt + "@@L##C##C##C##C##R");
						lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
						lines.addElement("cell2@@11@@1@@L@@備註 :##" + remark + " @@L##L5");
						lines.addElement("cell@@3@@1@@L@@  ## ## ## ## ## @@C##C##C##C##C##C");
						
						addApprovalBlock();
						
						lines.addElement("table_close@@");
					}
					break;
				}
			}
				
		} catch (Exception e) {
			StringBuilder sb = new StringBuilder();
			sb.append(SqlUtil.getClassName());
			sb.append(".");
			sb.append(Thread.currentThread().getStackTrace()[1].getMethodName());
			sb.append("  : ");
			sb.append(e);
			System.err.println(sb.toString());
		} finally {
			try {
				mainTableStatement.close();
				lookupTableStatement.close();
			} catch (Exception e1) {}
		}

		String headerText = "40";
		ReportWriter.write(targetFileName, lines, null, 91, 99, headerText);

	}
	
	/**
	 * Writes the title, payee, date and voucher id at fixed positions and adds three spacer
	 * paragraphs. It then opens a six-column table with relative widths and writes its heading
	 * row. The matching "table_close@@" is added by buildReport with each footer.
	 */
	private static void addReceiptHeader(String voucherDate, String supplyName, String voucherId) {
		lines.addElement("chunk@@220@@380@@15B@@付 款 憑 單 (代 傳 票)");
		lines.addElement("chunk@@10@@355@@14@@受款人 ： " + supplyName);
		lines.addElement("chunk@@230@@355@@14@@Date : " + voucherDate);
		lines.addElement("chunk@@464@@355@@14@@憑證編號 ： " + voucherId);
		
		lines.addElement("paragraph@@L@@12@@1@@b@@ ");
		lines.addElement("paragraph@@L@@12@@1@@b@@ ");
		lines.addElement("paragraph@@L@@12@@1@@b@@ ");
		lines.addElement("table_open@@100@@L@@10@@1@@B@@null&1.2##null&0.9##null&3##null&1.0##null&1.1##null&1.2");
		lines.addElement("cell5@@8@@1@@B@@產品編號##訂單編號##摘要##數量##單價##金額@@##C##C##C##C##C##C");
	}

	private static void addApprovalBlock() {
		String[] signTitle = {"總經理", "財務", "廠長", "物管", "驗收", "採購"};
		for (int i = 0; i < signTitle.length; i++) {
			lines.addElement("chunk@@" + (35 + i * 100) + "@@35@@10@@______________");
			lines.addElement("chunk@@" + (55 + i * 100) + "@@23@@10@@" + signTitle[i]);
		}
		lines.addElement("chunk@@180@@10@@8@@第一聯 : 財務(白) 第二聯 : 物管(紅) 第三聯 : 品管(黃)");
		lines.addElement("chunk@@600@@10@@8@@T-002-03");
	}


}
