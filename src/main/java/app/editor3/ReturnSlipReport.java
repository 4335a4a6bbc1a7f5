/*
 * Checks purchase-return entry rows against the POS database, looks up supplier and product
 * details, and builds a paged return slip. printPurchaseReturn reads a document's header, the
 * supplier address and the detail rows, and appends layout records to the static lines buffer,
 * using addHeader and addFooter for each page. ReportWriter.write then turns the buffer into the
 * output file. Every lookup logs errors to standard error and returns a default result instead of
 * throwing.
 */
package app.editor3;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportWriter;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

final public class ReturnSlipReport {
	/**
	 * Record buffer shared by printPurchaseReturn, addHeader and addFooter. printPurchaseReturn
	 * replaces it at the start of each report.
	 */
	private static Vector lines = new Vector();
	private static String prdYear = "2017";

	/**
	 * Reads the purchase id, advance date and product id from columns 1 to 3 of each row. Returns
	 * true when every row passes or poms is empty. Returns false at the first missing record,
	 * after showing an error box, or on any database error.
	 */
	static public boolean checkPurchaseItems(Shell shell, String poSupplyId, Text[][] poms) {
		String poPurchId, poAdvDate, poPrdId;
		String jointable;
		PreparedStatement stmt1 = null;
		PreparedStatement stmt2 = null;
		ResultSet rs = null;
		boolean isOK = false;

		Connection con = DatabaseManager.getPosConnection();

		try {

			jointable = SqlUtil.buildSingleLeftJoin("d_purch_detl", "purch_id", "d_purch", "purch_id");
			String prdTable = "d_prd_" + prdYear;

			stmt1 = con.prepareStatement("SELECT * FROM " + "d_purch_detl " + jointable + " where " + "d_purch.supply_id=? and " + "d_purch.purch_id=? and "
					+ "date_adv=? and " + "prd_id=?");
			stmt2 = con.prepareStatement("SELECT * FROM " + prdTable + " where " + "prd_id=?");

			// Set only after both statements are prepared, so a failure while preparing returns
			// false.
			isOK = true;

			g01: for (int i = 0; i < poms.length; i++) {

				poPurchId = poms[i][1].getText();
				poAdvDate = poms[i][2].getText();
				poPrdId = poms[i][3].getText();

				// When all three fields are filled, the full purchase line must exist. When only
				// the product id is filled, the product alone must exist.
				if (poPurchId.length() > 0 && poAdvDate.length() > 0 && poPrdId.length() > 0) {

					stmt1.setString(1, poSupplyId);
					stmt1.setString(2, poPurchId);
					stmt1.setString(3, poAdvDate);
					stmt1.setString(4, poPrdId);
					rs = stmt1.executeQuery();

					boolean exists = rs.next();
					rs.close();

					if (!exists) {
						isOK = false;

						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setText("");
						mb.setMessage("廠商編號 : " + poSupplyId + "\n\n" + "採購單號 : " + poPurchId + "\n\n" + "預進日期 : " + poAdvDate + "\n\n" + "產品編號 : " + poPrdId + "\n\n不存在!!");
						mb.open();

						// The labelled break stops at the first miss, so later rows are neither
						// checked nor cleared.
						break g01;
					}
				} else if (poPrdId.length() > 0) {

					stmt2.setString(1, poPrdId);
					rs = stmt2.executeQuery();

					boolean exists = rs.next();
					rs.close();

					if (!exists) {
						isOK = false;

						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
						mb.setText("");
						mb.setMessage("產品編號 : " + poPrdId + "\n\n不存在!!");
						mb.open();

						break g01;
					}
				} else {
					// no product id: clear the rest of the row
					for (int j = 1; j < poms[i].length; j++) {
						// Column 0 is left as it is and every other column is blanked.
						poms[i][j].setText("");
					}
				}

			}

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
			isOK = false;

		} finally {
			try {
				stmt1.close();
				stmt2.close();
			} catch (Exception ex) {
			}
		}

		return isOK;
	}

	/**
	 * A database error also yields false, so an error looks the same as a missing supplier.
	 */
	public static boolean supplyExists(String SupplyId) {
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		boolean exists = false;

		Connection con = DatabaseManager.getPosConnection();

		try {
			stmt1 = con.prepareStatement("SELECT * FROM d_supply where supply_id=?");
			stmt1.setString(1, SupplyId);
			rs = stmt1.executeQuery();

			exists = rs.next();
			rs.close();

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);

		} finally {
			try {
				stmt1.close();
			} catch (Exception ex) {
			}
		}

		return exists;

	}

	public static String getSupplyCurrency(String SupplyId) {
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		String currencyId = "";

		Connection con = DatabaseManager.getPosConnection();

		try {
			stmt1 = con.prepareStatement("SELECT * FROM d_supply where supply_id=?");
			stmt1.setString(1, SupplyId);
			rs = stmt1.executeQuery();

			if (rs.next()) {
				currencyId = rs.getString("currency_id");
			}
			rs.close();

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);

		} finally {
			try {
				stmt1.close();
			} catch (Exception ex) {
			}
		}

		return currencyId;

	}

	/**
	 * Returns {draw_id1 + "|" + prd_name, unit, cost_std}. With no match or on an error this is {"
	 * | ", " ", "0"}. A cost_std of 3 becomes "3.0".
	 */
	public static String[] getProductInfo(String distId) {
		PreparedStatement stmt1 = null;
		ResultSet rs = null;
		String prdName = " ";
		String prdId = " ";
		String unit = " ";
		String cost_std = "0";
		Connection con = DatabaseManager.getPosConnection();

		try {
			String prdTable = "d_prd_" + prdYear;

			stmt1 = con.prepareStatement("SELECT * FROM " + prdTable + " where " + "prd_id=?");
			stmt1.setString(1, distId);
			rs = stmt1.executeQuery();

			if (rs.next()) {
				prdName = rs.getString("prd_name");
				prdId = rs.getString("draw_id1");
				unit = rs.getString("unit");
				cost_std = "" + rs.getDouble("cost_std");
			}
			rs.close();

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);

		} finally {
			try {
				stmt1.close();
			} catch (Exception ex) {
			}
		}

		return new String[] { prdId + "|" + prdName, unit, cost_std };
	}

	/**
	 * The lines are written even when no detail row is found or a database error stops the build
	 * part way.
	 */
	public static void printPurchaseReturn(String outfile, String tmpprd_inb_id) {

		String date, supplyId, name, address, countracter, tel, fax, remark1, remark2, remark3;

		int total_amt = 0;
		String jointable;
		String jointableall;
		String cfields;
		String tfields;
		String sfields;
		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		boolean first = false;
		int mcount = 0;

		if (new File(outfile).getAbsoluteFile().exists()) {
			new File(outfile).delete();
		}
		// If the delete did not remove the file, the method returns without writing.
		if (new File(outfile).getAbsoluteFile().exists()) {
			return;
		}

		lines = new Vector();

		try {

			Connection con = DatabaseManager.getPosConnection();

			// Chains detail to header on prd_inb_id, and header to supplier on supply_id.
			jointable = SqlUtil.buildSingleLeftJoin("d_prd_inb_detl", "prd_inb_id", "d_prd_inb", "prd_inb_id");

			jointableall = SqlUtil.buildSingleLeftJoin("d_prd_inb", "supply_id", "d_supply", "supply_id");

			jointable = jointable + " " + jointableall;

			cfields = SqlUtil.buildColumnList("d_prd_inb", new String[] { "date", "supply_id", "total_amt", "markx1", "markx2", "markx3" });

			tfields = SqlUtil.buildColumnList("d_supply", new String[] { "supply_cname" });

			sfields = cfields + "," + tfields;

			date = supplyId = name = address = countracter = tel = fax = remark1 = remark2 = remark3 = "";

			// Only the first row is read. Columns 1 to 6 follow the d_prd_inb field list, and
			// column 7 is supply_cname.
			stmt1 = con.prepareStatement("select " + sfields + " from d_prd_inb_detl " + jointable + " where " + "d_prd_inb_detl.prd_inb_id=?");
			stmt1.setString(1, tmpprd_inb_id);
			rs2 = stmt1.executeQuery();

			if (rs2.next()) {
				date = rs2.getString(1);
				supplyId = rs2.getString(2);
				total_amt = rs2.getInt(3);
				remark1 = rs2.getString(4);
				remark2 = rs2.getString(5);
				remark3 = rs2.getString(6);
				name = rs2.getString(7);
			}
			rs2.close();
			stmt1.close();

			if (supplyId.length() > 0) {
				stmt1 = con.prepareStatement("select * from d_supply_addr_detl where type='通訊' and supply_id=? and seq=1");
				stmt1.setString(1, supplyId);
				rs2 = stmt1.executeQuery();
				if (rs2.next()) {
					name = rs2.getString("name");
					address = rs2.getString("address");
					countracter = rs2.getString("contacter");
					tel = rs2.getString("tel");
					fax = rs2.getString("fax");
				}
				rs2.close();
				stmt1.close();
			}

			first = true;
			mcount = 0;

			stmt1 = con.prepareStatement("select count(*) from d_prd_inb_detl where " + "prd_inb_id=? and length(prd_id)>0 ");
			stmt1.setString(1, tmpprd_inb_id);
			rs2 = stmt1.executeQuery();

			if (rs2.next()) {
				rs2.getInt(1);
			}
			rs2.close();
			stmt1.close();

			// This column order fixes indexes 1 to 7 read in the loop below.
			cfields = SqlUtil.buildColumnList("d_prd_inb_detl", new String[] { "purch_id", "prd_id", "prd_name", "unit", "qty", "price", "amt" });

			stmt1 = con.prepareStatement("select " + cfields + " from d_prd_inb_detl  where prd_inb_id=? and length(prd_id)>0 order by seq");
			stmt1.setString(1, tmpprd_inb_id);
			rs1 = stmt1.executeQuery();

			while (rs1.next()) {

				if (first == true) {

					addHeader(tmpprd_inb_id, date, supplyId, name, address, countracter, tel, fax);
					first = false;

				}

				String purch_id = rs1.getString(1);
				String prd_id = rs1.getString(2);
				String prd_name = rs1.getString(3);
				String unit = rs1.getString(4);
				// The int cast truncates quantity and amount, so 2.9 prints as 2.
				int qty = (int) rs1.getDouble(5);
				double price = rs1.getDouble(6);
				int amt = (int) rs1.getDouble(7);

				String srt3 = DbUtil.formatAmount(price, 4);

				// @@ separates fields and ## separates the seven cells. The trailer gives one
				// alignment per column.
				String sheader = "cell2@@11@@1@@L@@";
				String scontent =
						purch_id + " ##" +
						prd_id + " ##" +
						prd_name + " ##" +
						unit + " ##" +
						qty + "##" +
						srt3 + "##" +
						amt;
				String stailer = "@@L##L##L##C##R##R##R";

				lines.addElement("cell@@2@@1@@L@@ ## ## ## ## ## ## @@C##C##C##C##C##C##C");
				lines.addElement(sheader + scontent + stailer);

				mcount++;

				// Eight items fill a page. With 11 items, page one holds items 1 to 8, then gets
				// its footer, table close and page break.
				if (mcount >= 8) {
					addFooter(total_amt, remark1, remark2, remark3);
					lines.addElement("table_close@@");

					lines.addElement("next_page@@");
					first = true;
					mcount = 0;
				}

			}
			rs1.close();

			// pad the last page with empty rows up to 8 lines
			if (mcount > 0 && mcount < 8) {
				// With mcount 3, i runs from 4 to 8 and adds five blank row pairs.
				for (int i = mcount + 1; i <= 8; i++) {
					lines.addElement("cell@@2@@1@@L@@ ## ## ## ## ## ## @@C##C##C##C##C##C##C");
					lines.addElement("cell2@@10@@1@@L@@ ## ## ## ## ## ## @@C##C##C##C##C##C##C");
				}
			}

			// When the item count is an exact multiple of eight, mcount is 0 here and the loop has
			// already closed the last page.
			if (mcount > 0) {
				addFooter(total_amt, remark1, remark2, remark3);
				lines.addElement("table_close@@");
			}

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);

		} finally {
			try {
				stmt1.close();
			} catch (Exception ex) {
			}
		}

		ReportWriter.write(outfile, lines, null, 91,99,"40");

	}

	/**
	 * Header rows step from y 7 + 41 * 8 = 335 to 315 and then 295.
	 */
	private static void addHeader(String docno, String date, String supplyId, String name, String address, String countracter, String tel, String fax) {
		lines.addElement("chunk@@" + (30 * 8) + "@@" + (380) + "@@" + 15 + "B@@" + "範例商行");
		lines.addElement("chunk@@" + (260) + "@@" + (355) + "@@" + 15 + "B@@" + "進 貨 退 回 單");

		lines.addElement("chunk@@" + (10 + 0) + "@@" + (7 + 41 * 8) + "@@" + 12 + "@@" + ("編號 ： " + docno));
		lines.addElement("chunk@@" + (470 + 0) + "@@" + (7 + 41 * 8) + "@@" + 12 + "@@" + ("日 期  ： " + date));

		lines.addElement("chunk@@" + (0 + 0) + "@@" + (7 + 41 * 8 - 5) + "@@" + 10 + "@@" + "____________________________________________________________________________________________________________________________________________");

		lines.addElement("chunk@@" + (10 + 0) + "@@" + (7 + 41 * 8 - 20) + "@@" + 12 + "@@" + ("公司名稱：" + name + " [" + supplyId + "]"));
		lines.addElement("chunk@@" + (10 + 0) + "@@" + (7 + 41 * 8 - 40) + "@@" + 12 + "@@" + ("退貨地址：" + address));

		lines.addElement("chunk@@" + (470 + 0) + "@@" + (-20 + 7 + 41 * 8) + "@@" + 12 + "@@" + ("聯絡人：" + countracter));
		lines.addElement("chunk@@" + (330 + 0) + "@@" + (-40 + 7 + 41 * 8) + "@@" + 12 + "@@" + ("電  話：" + tel));
		lines.addElement("chunk@@" + (470 + 0) + "@@" + (-40 + 7 + 41 * 8) + "@@" + 12 + "@@" + ("傳  真：" + fax));

		for (int i = 0; i < 6; i++) {
			lines.addElement("paragraph@@" + "L@@" + 12 + "@@" + 1 + "@@" + "b@@" + " ");
		}

		// The seven relative widths must match the seven ##-separated cells in every row record.
		lines.addElement("table_open@@97@@C@@8@@1@@B@@null&1##null&1.5##null&2.5##null&0.5##null&0.6##null&0.7##null&0.9");
		lines.addElement("cell5@@12@@1@@B@@" + "採購編號##產品編號##名稱規格##單位##數量##單價##金額@@C##C##C##C##C##C##C");

	}

	private static void addFooter(int total_amt, String remark1, String remark2, String remark3) {
		lines.addElement("chunk@@" + (10) + "@@" + (70 + 30) + "@@" + 12 + "@@" + ("備註1 : " + remark1));
		lines.addElement("chunk@@" + (10) + "@@" + (55 + 30) + "@@" + 12 + "@@" + ("備註2 : " + remark2));
		lines.addElement("chunk@@" + (10) + "@@" + (40 + 30) + "@@" + 12 + "@@" + ("備註3 : " + remark3));
		lines.addElement("chunk@@" + (430) + "@@" + (70 + 30) + "@@" + 12 + "@@" + ("合  計"));
		// The document-level total_amt is printed on every page.
		lines.addElement("chunk@@" + (572) + "@@" + (70 + 30) + "@@" + 12 + "@@" + (DbUtil.padLeftTen(total_amt, 10)));
		lines.addElement("chunk@@" + (0) + "@@" + (36 + 30) + "@@" + 10 + "@@"
				+ "____________________________________________________________________________________________________________________________________________");

		lines.addElement("chunk@@" + (100) + "@@" + (20 + 30) + "@@" + 10 + "@@"
				+ ("白 色 聯 : 廠 商     黃 色 聯 : 物 管     紅 色 聯 : 品管     藍 色 聯 : 財 務                                         廠商煩將白色聯簽收回"));
		lines.addElement("chunk@@" + (590) + "@@" + (20 + 30) + "@@" + 10 + "@@" + ("T-008-04"));

		String[] names = new String[] { "物管", "採購", "品管", "廠長", "財務", "廠商簽核" };
		int startx = 10;
		int intx = 110;
		// Slots sit at x = 10, 120, 230, 340, 450 and 560. Each label is 20 to the right of its
		// line and sits at y 6, while the line is at 18.
		for (int i = 0; i < names.length; i++) {
			lines.addElement("chunk@@" + (startx + i * intx) + "@@" + (30 - 12) + "@@" + 10 + "@@" + ("______________"));
			lines.addElement("chunk@@" + (startx + i * intx + 20) + "@@" + (30 - 24) + "@@" + 10 + "@@" + (names[i]));
		}

	}

}
