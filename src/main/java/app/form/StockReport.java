/*
 * Static helpers that look up products, production orders and stock through the shared POS
 * connection, and that build two printable stock reports. Each lookup runs a parameterised query
 * and closes its statement in a finally block. When no row matches or an exception occurs, the
 * lookup returns a default, and the exception is printed to stderr. Every product query reads the
 * table named from the static year field. The report writers fill the shared static lines vector
 * with "@@"-delimited layout commands and pass it to ReportWriter.write. The show...Progress
 * methods open a centred SWT shell with a progress bar, start a worker thread with the report id
 * and file name, and pump events until the shell is disposed.
 */
package app.form;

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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class StockReport {
	/**
	 * Year suffix of the product table d_prd_<year>; changing it switches every product lookup and
	 * the stock-in report to another yearly table together.
	 */
	private static String year = "2017";

	/**
	 * Raw vector of layout command strings; each report writer replaces it with a fresh vector
	 * before filling it, so two reports built at once would share and overwrite it.
	 */
	private static Vector lines;

	/**
	 * Fills the form from the product row whose id is in sTexts[2]: index 3 gets the yield, 7 and
	 * 9 the two yield ids, 8 and 10 their yields, so the array needs at least 11 entries. Fields
	 * stay unchanged when no row matches.
	 */
	public static void loadYield(Text[] sTexts) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		try {
			String tableName = "d_prd_" + year;
			// A missing yearly table makes the method return with no change, unlike hasProduct and
			// its siblings, which let the query fail and log it.
			if (!SqlUtil.tableExists(conn, tableName))
				return;

			String prdId = sTexts[2].getText();
			// An empty product id skips the query entirely, leaving every field as it was.
			if (prdId.length() > 0) {
				stat = conn.prepareStatement("select * from " + tableName + " where prd_id=?");
				stat.setString(1, prdId);
				ResultSet rset = stat.executeQuery();
	
				if (rset.next()) {
					String yieldId1 = rset.getString("yield1_id");
					String yieldId2 = rset.getString("yield2_id");
					// getDouble gives 0 for an SQL NULL, so a missing yield is shown as "0.0".
					double yield = rset.getDouble("yield");
					double yield1 = rset.getDouble("yield1");
					double yield2 = rset.getDouble("yield2");
					sTexts[3].setText(String.valueOf(yield));
					sTexts[7].setText(yieldId1);
					sTexts[8].setText(String.valueOf(yield1));
					sTexts[9].setText(yieldId2);
					sTexts[10].setText(String.valueOf(yield2));
				}
				rset.close();
			}
		} catch (Exception ex) {
			// getStackTrace()[1] is the frame of the running method, so the log line names the
			// method that failed.
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		} finally {
			// stat is still null when the method returns or fails before preparing; the empty
			// catch absorbs the resulting exception, as in each database method here.
			try { stat.close(); } catch (Exception e) { }
		}
	}

	/**
	 * True when the yearly table has at least one row with this id; false on no match or on any
	 * exception, such as a missing yearly table.
	 */
	public static boolean hasProduct(String prdId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		boolean ret = false;
		try {
			String tableName = "d_prd_" + year;
			stat = conn.prepareStatement("SELECT * FROM " + tableName + " where prd_id=?");
			stat.setString(1, prdId);
			ResultSet rset = stat.executeQuery();
			ret = rset.next();
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		return ret;
	}

	/**
	 * Returns five strings in the order location, total stock, stock a, stock b, stock c. With no
	 * matching row they are "" and four "0"s; a matched row with NULL columns yields nulls
	 * instead.
	 */
	public static String[] getStockInfo(String prdId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		String location = "";
		String stock_real = "0";
		String stock_real_a = "0";
		String stock_real_b = "0";
		String stock_real_c = "0";
		try {
			String tableName = "d_prd_" + year;
			stat = conn.prepareStatement("SELECT * FROM " + tableName + " where prd_id=?");
			stat.setString(1, prdId);
			ResultSet rset = stat.executeQuery();
			if (rset.next()) {
				location = rset.getString("location");
				stock_real = rset.getString("stock_real");
				stock_real_a = rset.getString("stock_real_a");
				stock_real_b = rset.getString("stock_real_b");
				stock_real_c = rset.getString("stock_real_c");
			}
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		String[] sinfo = { location, stock_real, stock_real_a, stock_real_b, stock_real_c };
		return sinfo;
	}
		
	/**
	 * Returns {name, unit}; the defaults are single spaces rather than empty strings when no row
	 * matches or the query fails.
	 */
	public static String[] getProductNameUnit(String prdId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		String prdName = " ";
		String unit = " ";
		try {
			String tableName = "d_prd_" + year;
			stat = conn.prepareStatement("SELECT * FROM " + tableName + " where prd_id=?");
			stat.setString(1, prdId);
			ResultSet rset = stat.executeQuery();
			if (rset.next()) {
				prdName = rset.getString("prd_name");
				unit = rset.getString("unit");
			}
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		String[] sinfo = { prdName, unit };
		return sinfo;
	}

	/**
	 * The order table is chosen by the first letter of the id: L reads d_mc1, M reads d_mc2, A
	 * reads d_purch, and any other prefix, including an empty id, reads d_mc. For example, "M0042"
	 * is checked as made_id in d_mc2.
	 */
	public static boolean hasMade(String madeId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		boolean ret = false;
		try {
			String tableName = "d_mc";
			if (madeId.startsWith("L"))
				tableName = "d_mc1";
			else if (madeId.startsWith("M"))
				tableName = "d_mc2";
			else if (madeId.startsWith("A"))
				tableName = "d_purch";

			String ssql = "SELECT * FROM " + tableName + " where made_id=?";
			// Purchase rows are keyed by purch_id and must also carry the fixed type value, so the
			// whole query is replaced instead of only the table name.
			if (madeId.startsWith("A"))
				ssql = "SELECT * FROM d_purch where purch_id=? and type='外加工單'";

			stat = conn.prepareStatement(ssql);
			stat.setString(1, madeId);
			ResultSet rset = stat.executeQuery();
			ret = rset.next();
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		return ret;
	}

	/**
	 * Uses the same routing as hasMade but has no A branch, so an A-prefixed id is looked up in
	 * d_mc. The query has no ORDER BY, so when several rows match, the prd_id of whichever row
	 * comes first is returned; "" means none.
	 */
	public static String findPrdIdByMade(String madeId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		String ret = "";
		try {
			String tableName = "d_mc";
			if (madeId.startsWith("L"))
				tableName = "d_mc1";
			else if (madeId.startsWith("M"))
				tableName = "d_mc2";

			stat = conn.prepareStatement("SELECT * FROM " + tableName + " where made_id=?");
			stat.setString(1, madeId);
			ResultSet rset = stat.executeQuery();
			if (rset.next()) {
				ret = rset.getString("prd_id");
			}
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		return ret;
	}

	/**
	 * True only when one row of the routed order table pairs this order id with this product id.
	 */
	public static boolean hasMadeProduct(String madeId, String prdId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		boolean ret = false;
		try {
			String tableName = "d_mc";
			if (madeId.startsWith("L"))
				tableName = "d_mc1";
			else if (madeId.startsWith("M"))
				tableName = "d_mc2";

			stat = conn.prepareStatement("SELECT * FROM " + tableName + " where made_id=? and prd_id=?");
			stat.setString(1, madeId);
			stat.setString(2, prdId);
			ResultSet rset = stat.executeQuery();
			ret = rset.next();
			rset.close();
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		return ret;
	}

	// madeId may be a made order or, with prefix A, a purchase order
	public static boolean isMaterialUsed(String madeId, String prdId) {
		Connection conn = DatabaseManager.getPosConnection();
		PreparedStatement stat = null;

		boolean ret = false;
		try {
			// Each detail table follows the header routing of hasMade; A again means purchase
			// details keyed by purch_id.
			String tableName = "d_mc_detl";
			if (madeId.startsWith("L"))
				tableName = "d_mc1_detl";
			else if (madeId.startsWith("M"))
				tableName = "d_mc2_detl";
			else if (madeId.startsWith("A"))
				tableName = "d_purch_detl";

			// search if material is listed in the order details
			String ssql = "SELECT * FROM " + tableName + " where made_id=? and prd_id=?";
			if (madeId.startsWith("A"))
				ssql = "SELECT * FROM " + tableName + " where purch_id=? and prd_id=?";
			stat = conn.prepareStatement(ssql);
			stat.setString(1, madeId);
			stat.setString(2, prdId);
			ResultSet rset = stat.executeQuery();
			ret = rset.next();
			rset.close();
			// Each statement is closed before the variable is reassigned; only the last one is
			// left for the finally block.
			stat.close();

			// search if material is contained in package bom
			if (ret == false) {
				// The package BOM check is not filtered by order, so a material listed in any
				// package BOM counts as used for every order.
				stat = conn.prepareStatement("SELECT * FROM d_bom_pack_detl where matr_id=?");
				stat.setString(1, prdId);
				ResultSet rs = stat.executeQuery();
				ret = rs.next();
				rs.close();
				stat.close();
			}

			// search if material is contained in any bom from finished product
			if (ret == false) {
				Vector<String> vprds = new Vector<String>();

				// The third stage first collects every product id on the order, then searches each
				// product's BOM for the material.
				ssql = "SELECT * FROM " + tableName + " where made_id=?";
				if (madeId.startsWith("A"))
					ssql = "SELECT * FROM " + tableName + " where purch_id=?";
				stat = conn.prepareStatement(ssql);
				stat.setString(1, madeId);
				rset = stat.executeQuery();
				while (rset.next()) {
					String _prdId = rset.getString("prd_id");
					vprds.addElement(_prdId);
				}
				rset.close();
				stat.close();

				// One statement is reused for all products, with its parameter reset on each pass.
				stat = conn.prepareStatement("SELECT * FROM d_bom_detl where prd_id=?");
				for (int i = 0; i < vprds.size(); i++) {
					String _prdId = vprds.get(i);
					if (_prdId.length() == 0)
						continue;
					stat.setString(1, _prdId);
					rset = stat.executeQuery();
					while (rset.next()) {
						String _matrId = rset.getString("matr_id");
						// Example: order M5 lists P1 and P2, and P1's BOM holds X1 and X2.
						// Checking X2 matches while scanning P1, so P2's BOM is never queried.
						if (_matrId.equals(prdId)) {
							ret = true;
							break;
						}
					}
					rset.close();
					// The inner break only leaves the BOM rows; this check stops the product loop
					// as well.
					if (ret)
						break;
				}
			}

		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + " : " + ex);
		} finally {
			try { stat.close(); } catch (Exception e) { }
		}
		return ret;
	}

	/**
	 * Opens a 500×60 shell centred on the first monitor; on a 1920×1080 monitor it is placed at
	 * x=710, y=510. Math.max keeps the offset at zero on screens smaller than the shell.
	 */
	public static void showStockInProgress(String sid, String fname) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor monitor = display.getMonitors()[0];
			shell.setSize(500, 60);
			shell.setBounds(
					monitor.getBounds().x + Math.max(0, (monitor.getBounds().width - 500) / 2),
					monitor.getBounds().y + Math.max(0, (monitor.getBounds().height - 60) / 2),
					500, 60);

			Color bg = new Color(display, new RGB(64, 128, 128));
			shell.setBackground(bg);
			shell.addPaintListener(new ShellBorderPainter(shell, display));
			
			ProgressBar progress = new ProgressBar(shell, SWT.HORIZONTAL);
			progress.setMinimum(0);
			progress.setMaximum(100);
			progress.setSelection(0);
			progress.setBounds(6, 6, 488, 48);
			progress.addPaintListener(new ProgressBarTextPainter(progress, display));

			// The worker is started before the shell opens and receives the display, bar and shell
			// along with the id and file name.
			new ProgressTaskThread(display, progress, shell, sid, fname).start();
			shell.setActive();
			shell.open();
			// This loop blocks the caller until the shell is disposed. Any exception raised while
			// setting up the window is dropped silently.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Deletes any existing file first; if the file still exists afterwards, the method returns
	 * without writing a report.
	 */
	public static void writeStockInReport(String sfname, String mpd_in_id, ProgressBar progress) {
		if (new File(sfname).getAbsoluteFile().exists())
			new File(sfname).delete();
		if (new File(sfname).getAbsoluteFile().exists())
			return;

		lines = new Vector();
		PreparedStatement stat = null;
		
		try {
			Connection conn = DatabaseManager.getPosConnection();
			String tableName = "d_prd_" + year;

			// 46 data rows per page. nbook below is the ceiling of rows/46: 100 rows gives 2 + 1 =
			// 3 pages, 92 gives 2, and 0 gives 0.
			final int PAGESIZE = 46;
			int flag = 1;
			int pageno = 1;
			int rowno = 0;
			int no = 0;
			stat = conn.prepareStatement("select count(*) from d_mpd_in_detl where mpd_in_id=?");
			stat.setString(1, mpd_in_id);
			ResultSet rset = stat.executeQuery();
			if (rset.next()) {
				no = rset.getInt(1);
			}
			rset.close();
			stat.close();
			
			int nbook = no / PAGESIZE + (no % PAGESIZE == 0 ? 0 : 1);
			
			String str = "";
			String sdate = "";
			String sstk = "";
			String ssrc = "";
			// Date, store id and type come from the order header; the store id also selects which
			// stock column is joined below.
			stat = conn.prepareStatement("select * from d_mpd_in where mpd_in_id=?");
			stat.setString(1, mpd_in_id);
			rset = stat.executeQuery();
			if (rset.next()) {
				sdate = rset.getString("date");
				sstk = rset.getString("stk_id");
				ssrc = rset.getString("type");
			}
			rset.close();
			stat.close();
			
			progress.setSelection(50);

			String str1 = SqlUtil.buildSingleLeftJoin("d_mpd_in_detl", "prd_id", tableName, "prd_id");
			String str2 = SqlUtil.buildColumnList("d_mpd_in_detl", new String[] { "seq", "made_id", "prd_id", "unit", "qty_need", "qty_real", "mark" });
			// The stock column name is built from the header's stk_id, so stk_id "a" reads
			// stock_real_a. With no header row the name is the bare "stock_real_", the query
			// fails, and only the lines built so far are written.
			String str3 = SqlUtil.buildColumnList(tableName, new String[] { "stock_real_" + sstk, "location" });
			String sql = str2 + "," + str3;
			stat = conn.prepareStatement("select " + sql + " from d_mpd_in_detl "+ str1 + " where mpd_in_id=? order by seq");
			stat.setString(1, mpd_in_id);
			rset = stat.executeQuery();
			while (rset.next()) {
				// flag is 1 whenever a page needs its title, header fields, table opening and
				// header row, which are emitted before the first data row of that page.
				if (flag != 0) {
					String ssrc1 = ssrc;
					String sstk1 = sstk;
					String sdate1 = sdate;
					String sid = mpd_in_id;

					lines.addElement("paragraph@@C@@" + 14 + "@@" + 1 + "@@b@@成品存倉單");
					lines.addElement("paragraph@@L@@" + 11 + "@@" + 1 + "@@b@@" + "入庫單號 : " + sid + DbUtil.repeatString(" ", 65)
							+ "日期 : " + sdate1);
					lines.addElement("paragraph@@L@@" + 11 + "@@" + 1 + "@@b@@" + "倉庫 : " + sstk1 + DbUtil.repeatString(" ", 77)
							+ "型式 : " + ssrc1);
					// Nine column widths, matching the nine header cells and the nine alignment
					// codes of each row.
					lines.addElement("table_open@@100@@L@@"	+ 10 + "@@2" + "@@B@@"
							+ "null&0.5##null&1##null&1.5##null&0.5##null&0.8##null&1##null&1.5##null&1##null&0.7"
					);

					String[] headerrow = { "序號", "訂單製令", "商品編號", "單位", "數量", "實收數量", "備記", "即時庫存", "庫位" };
					str = headerrow[0];
					for (int j = 1; j < headerrow.length; j++)
						str += "##" + headerrow[j];
					lines.addElement("cell5@@" + 10 + "@@1@@" + "B" + "@@" + str + "@@C##C##C##C##C##C##C##C##C");	
					flag = 0;
				}

				String[] rowobject = new String[9];
				// Column positions follow the select list: seq, made_id, prd_id, unit, qty_need,
				// qty_real, mark, the chosen stock column, and location.
				rowobject[0] = String.valueOf(rset.getInt(1));
				rowobject[1] = rset.getString(2) + " ";
				rowobject[2] = rset.getString(3) + " ";
				rowobject[3] = rset.getString(4) + " ";
				rowobject[4] = DbUtil.formatInteger(rset.getInt(5));
				rowobject[5] = DbUtil.formatInteger(rset.getInt(6));
				rowobject[6] = rset.getString(7) + " ";
				rowobject[7] = String.valueOf(rset.getInt(8));
				rowobject[8] = rset.getString(9) + " ";

				str = rowobject[0];
				for (int j = 1; j < rowobject.length; j++)
					str += "##" + rowobject[j];

				lines.addElement("cell5@@" + 10 + "@@1@@" + "n" + "@@" + str + "@@C##L##L##C##R##R##L##R##L");

				rowno ++;
				// A page breaks only while more pages remain, so the last page takes the
				// remainder. With 100 rows, breaks come after rows 46 and 92, and rows 93–100 fill
				// page 3. Each break writes the "page/total" chunk for the page it closes.
				if (rowno >= PAGESIZE && pageno < nbook) {
					lines.addElement("table_close@@");
					lines.addElement("chunk@@" + 280 + "@@" + 43 + "@@" + 9 + "@@" + String.valueOf(pageno) + "/" + String.valueOf(nbook));
					pageno ++;
					lines.addElement("next_page@@");
					rowno = 0;
					flag = 1;
				}
			}
			rset.close();
			progress.setSelection(80);
			
			// The last page is closed here with its page number and the sign-off chunks, even when
			// no rows were read.
			lines.addElement("table_close@@");
			lines.addElement("chunk@@" + 480 + "@@" + 79 + "@@" + 9 + "@@" + "T-231-00");
			lines.addElement("chunk@@" + 120 + "@@" + 63 + "@@" + 10 + "@@" + "核准 :" + DbUtil.repeatString(" ", 20) + "倉庫 :" + DbUtil.repeatString(" ", 20) + "存倉 :");
			lines.addElement("chunk@@" + 280 + "@@" + 43 + "@@" + 9 + "@@" + String.valueOf(pageno) + "/" + String.valueOf(nbook));
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		}
		finally {
			try { stat.close(); } catch (Exception e) { }
		}

		// Runs even after an exception, writing whatever lines were collected up to that point.
		ReportWriter.write(sfname, lines, null, 91, 99, "");
	}

	/**
	 * Same window and event loop as showStockInProgress, but with the stock-out painters and
	 * worker thread.
	 */
	public static void showStockOutProgress(String sid, String fname) {
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor monitor = display.getMonitors()[0];
			shell.setSize(500, 60);
			shell.setBounds(
					monitor.getBounds().x + Math.max(0, (monitor.getBounds().width - 500) / 2),
					monitor.getBounds().y + Math.max(0, (monitor.getBounds().height - 60) / 2),
					500, 60);

			Color bg = new Color(display, new RGB(64, 128, 128));
			shell.setBackground(bg);
			shell.addPaintListener(new DialogBorderPainter(shell, display));
			
			ProgressBar progress = new ProgressBar(shell, SWT.HORIZONTAL);
			progress.setMinimum(0);
			progress.setMaximum(100);
			progress.setSelection(0);
			progress.setBounds(6, 6, 488, 48);
			progress.addPaintListener(new ProgressTextPainter(progress, display));

			new StockOutProgressThread(display, progress, shell, sid, fname).start();
			shell.setActive();
			shell.open();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Same delete-then-check guard as the stock-in report; a file that cannot be removed stops the
	 * run.
	 */
	public static void writeStockOutReport(String sfname, String mpd_io_id, ProgressBar progress) {
		if (new File(sfname).getAbsoluteFile().exists())
			new File(sfname).delete();
		if (new File(sfname).getAbsoluteFile().exists())
			return;

		lines = new Vector();
		PreparedStatement stat = null;
		
		try {
			Connection conn = DatabaseManager.getPosConnection();

			final int PAGESIZE = 46;
			String stkid1 = "";
			String stkid2 = "";
			String date = "";
			stat = conn.prepareStatement("select * from d_mpd_io where mpd_io_id=?");
			stat.setString(1, mpd_io_id);
			ResultSet rset = stat.executeQuery();
			if (rset.next()) {
				date = rset.getString("date");
				stkid1 = rset.getString("stk_id1");
				stkid2 = rset.getString("stk_id2");
			}
			rset.close();
			stat.close();

			boolean flag = true;
			int pageno = 1;
			int rowno = 0;
			int no = 0;
			// The count uses the same non-empty prd_id filter as the detail query, so nbook
			// matches the rows actually printed.
			stat = conn.prepareStatement("select count(*) from d_mpd_io_detl where mpd_io_id=? and length(prd_id)>0");
			stat.setString(1, mpd_io_id);
			rset = stat.executeQuery();
			if (rset.next()) {
				no = rset.getInt(1);
			}
			rset.close();
			stat.close();
			
			int nbook = no / PAGESIZE + (no % PAGESIZE == 0 ? 0 : 1);
			
			progress.setSelection(50);

			Vector vdup = new Vector();

			// Products that appear on two or more rows, with their summed quantity. The third slot
			// is "" until the product's first row has been printed.
			stat = conn.prepareStatement("select prd_id,sum(qty) from d_mpd_io_detl where mpd_io_id=? and length(prd_id)>0 group by prd_id having count(*)>=2 order by prd_id");
			stat.setString(1, mpd_io_id);
			rset = stat.executeQuery();
			while (rset.next()) {
				String prd_id = rset.getString(1);
				int qty = rset.getInt(2);
				vdup.addElement(new String[] { prd_id, String.valueOf(qty), "" });
			}
			rset.close();
			stat.close();

			int tqty = 0;
		
			// Rows are ordered by prd_id so that the rows of a repeated product print together.
			stat = conn.prepareStatement("select * from d_mpd_io_detl where mpd_io_id=? and length(prd_id)>0 order by prd_id");
			stat.setString(1, mpd_io_id);
			rset = stat.executeQuery();
			while (rset.next()) {
				if (flag) {
					int pageno1 = pageno;
					int nbook1 = nbook;
					String stkid5 = stkid2;
					String stkid4 = stkid1;
					String date1 = date;
					String sid = mpd_io_id;

					lines.addElement("paragraph@@C@@" + 14 + "@@" + 1 + "@@b@@" + "TRANSFER NOTE");
					// The page number is read when the header is written; pageno is increased at
					// the break, before the header of the next page.
					lines.addElement("paragraph@@L@@" + 11 + "@@" + 1 + "@@b@@" + DbUtil.repeatString(" ", 77) + "Page " + pageno1  + " of "	+ nbook1);
					lines.addElement("paragraph@@L@@" + 11 + "@@" + 1 + "@@b@@" + "Stock In :  " + stkid4 + DbUtil.repeatString(" ", 64)	+ "No. :   " + sid);
					lines.addElement("paragraph@@L@@" + 11 + "@@" + 1 + "@@b@@" + "Stock Out : " + stkid5 + DbUtil.repeatString(" ", 64) + "Date. : " + date1);
					lines.addElement("table_open@@100@@L@@"	+ 10 + "@@2" + "@@B@@"
							+ "null&1.2##null&1.7##null&0.7##null&0.5##null&0.6##null&0.6##null&0.6##null&1.2"
					);

					String[] headerrow = { "Part No.", "Description", "SUB Q'TY", "Unit",	"Q'TY", "W/CASES\nNO", "C/NO", "Remark" };
					String str = headerrow[0];
					for (int j = 1; j < headerrow.length; j++)
						str += "##" + headerrow[j];
					lines.addElement("cell5@@" + 10 + "@@1@@" + "B" + "@@" + str + "@@C##C##C##C##C##C##C##C");
					flag = false;
				}

				String prd_id = rset.getString("prd_id");
				String prd_name = rset.getString("prd_name");
				String unit = rset.getString("unit");
				int qty = rset.getInt("qty");
				// tqty adds every printed row's quantity for the TOTAL line, duplicates included.
				tqty += qty;
				String package1 = rset.getString("package1");
				String package2 = rset.getString("package2");
				String package3 = rset.getString("package3");
				String mark1 = rset.getString("mark1");
				// The remark column shows package3, or mark1 when package3 is empty.
				String mark = package3.length() == 0 ? mark1 : package3;

				// a repeated product shows its summed quantity on the first row only
				int sqty = qty;
				// Example: P7 appears on two rows with qty 3 and 5, so vdup holds {P7, "8", ""}.
				// The first P7 row shows 8 and sets the slot to "1"; the second gets sqty 0. A
				// product that is not repeated shows its own quantity.
				for (int i = 0; i < vdup.size(); i++) {
					String[] sary = (String[] ) vdup.get(i);
					if (sary[0].equals(prd_id) && sary[2].length() == 0) {
						sqty = Integer.valueOf(sary[1]);
						sary[2] = "1";
						vdup.set(i, sary);
					} else if (sary[0].equals(prd_id) && sary[2].length() == 1) {
						sqty = 0;
						vdup.set(i, sary);
					}
				}
																	
				// A zero sub-quantity prints as a blank; this covers later rows of a repeated
				// product and any single row whose qty is 0.
				String ckqty = sqty == 0 ? " " : DbUtil.formatInteger(sqty);	
				lines.addElement("cell@@" + 10 + "@@1@@" + "n" + "@@" + prd_id + "##" + prd_name + " ##" + ckqty + "##" + unit + " ##"
						+ DbUtil.formatInteger(qty) + "##" + package1 + " ##" + package2 + " ##" + mark + " @@L##L##R##C##R##C##L##L");

				rowno ++;
				// Unlike the stock-in report, page breaks here write no page chunk, because each
				// page header already shows "Page x of y".
				if (rowno >= PAGESIZE && pageno < nbook) {
					pageno ++;
					lines.addElement("table_close@@");
					lines.addElement("next_page@@");
					rowno = 0;
					flag = true;
				}
			}
			rset.close();
			progress.setSelection(90);

			// Total and bill rows are added only while a table is open; with no detail rows, no
			// table was opened and these rows are skipped.
			if (!flag) {
				lines.addElement("cell1@@" + 10 + "@@1@@" + "n" + "@@" + "TOTAL:" + "##" + DbUtil.formatInteger(tqty) + "## ## ## @@L4##R##C##C##C");
				lines.addElement("cell@@" + 10 + "@@1@@" + "n" + "@@" + "BILL NO.## ## ## ## @@L4##R##C##C##C");
				lines.addElement("cell@@" + 10 + "@@1@@" + "n" + "@@" + "TOTAL" + "    BOX## ## ## ## @@L4##R##C##C##C");
				lines.addElement("table_close@@");
			}
			
			lines.addElement("chunk@@" + 120 + "@@" + 73 + "@@" + 10 + "@@" + "RECEIVER :_______________________ ISSUER : _______________________");
			lines.addElement("chunk@@" + 480 + "@@" + 39 + "@@" + 9 + "@@" + "T-197-01");
		} catch (Exception ex) {
			System.err.println(SqlUtil.getClassName() + "." + Thread.currentThread().getStackTrace()[1].getMethodName() + "  : " + ex);
		}
		finally {
			try { stat.close(); } catch (Exception e) { }
		}

		ReportWriter.write(sfname, lines, null, 91, 99, "");
	}

}
