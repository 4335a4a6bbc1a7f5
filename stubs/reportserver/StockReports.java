package reportserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import app.editor.DbUtil;

/** Part of the report server stand-in (see ReportServer). */
final class StockReports {
	static void register(Hashtable<String, ReportServer.Report> reports) {
		reports.put("d_stock_detail_1", StockReports::movements);
		reports.put("d_stock_detail_2", (conn, a) -> monthly(conn, "月份庫存表", a[0], a[1], a[2], ""));
		reports.put("d_stock_detail_3", (conn, a) -> monthly(conn, "倉庫月份庫存表", a[0], a[1], a[2], a[3]));
		reports.put("d_mc_detail_1", StockReports::materialNeeds);
	}

	/** Every stock move (voided documents left out): product, date, warehouse, kind, document, in, out. */
	private static final String MOVES = "select d.prd_id,m.date,m.stk_id,'進貨' kind,m.prd_in_id doc,d.qty qin,0 qout"
			+ " from d_prd_in m join d_prd_in_detl d using (prd_in_id) where length(m.void_time)=0"
			+ " union all select d.prd_id,m.date,m.stk_id,'進貨退回',m.prd_inb_id,0,d.qty"
			+ " from d_prd_inb m join d_prd_inb_detl d using (prd_inb_id) where length(m.void_time)=0"
			+ " union all select d.prd_id,m.date,m.stk_id,'銷貨',m.prd_out_id,0,d.qty"
			+ " from d_prd_out m join d_prd_out_detl d using (prd_out_id) where length(m.void_time)=0"
			+ " union all select d.prd_id,m.date,m.stk_id,'銷貨退回',m.prd_oub_id,d.qty,0"
			+ " from d_prd_oub m join d_prd_oub_detl d using (prd_oub_id) where length(m.void_time)=0"
			+ " union all select d.prd_id,m.date,m.stk_id,'領料',m.matr_out_id,0,d.qty_real"
			+ " from d_matr_out m join d_matr_out_detl d using (matr_out_id)"
			+ " union all select d.prd_id,m.date,m.stk_id,'退料',m.matr_outb_id,d.qty_real,0"
			+ " from d_matr_outb m join d_matr_outb_detl d using (matr_outb_id)"
			+ " union all select d.prd_id,m.date,m.stk_id,'生產入庫',m.mpd_in_id,d.qty_real,0"
			+ " from d_mpd_in m join d_mpd_in_detl d using (mpd_in_id)"
			+ " union all select d.prd_id,m.date,m.stk_id1,'調撥入',m.mpd_io_id,d.qty,0"
			+ " from d_mpd_io m join d_mpd_io_detl d using (mpd_io_id)"
			+ " union all select d.prd_id,m.date,m.stk_id2,'調撥出',m.mpd_io_id,0,d.qty"
			+ " from d_mpd_io m join d_mpd_io_detl d using (mpd_io_id)";

	/** M01 庫存異動明細表: per product its opening stock, each move in the date range, a subtotal. */
	static Vector<String> movements(Connection conn, String[] a) throws Exception {
		String from = a[0], to = a[1], date1 = a[2], date2 = a[3], stk = a[4];
		Vector<String> lines = new Vector<String>();
		Hashtable<String, String[]> open = new Hashtable<String, String[]>();
		Vector<String[]> balances = balances(conn, from, to, stk, date1, date2);
		if (balances == null)
			return lines;
		for (String[] b : balances)
			open.put(b[0], b);
		Vector<Object> params = new Vector<Object>();
		String where = range("m.prd_id", from, to, params) + warehouse(stk, params);
		params.add(date1);
		params.add(date2);
		ResultSet rs = query(conn, "select m.prd_id,m.date,m.kind,m.doc,m.stk_id,m.qin,m.qout from (" + MOVES + ") m"
				+ " where length(m.prd_id)>0" + where + " and m.date>=? and m.date<=? order by m.prd_id,m.date,m.doc,m.kind", params);
		String prd = null;
		double balance = 0, in = 0, out = 0;
		while (rs.next()) {
			if (lines.isEmpty()) {
				title(lines, "庫存異動明細表", "產品編號 : " + from + " - " + to + "    日期 : " + date1 + " - " + date2
						+ "    倉庫 : " + stockName(conn, stk));
				lines.add("table_open@@100@@C@@10@@1@@B@@日期&1##單據&1##單號&1.3##倉庫&0.5##入庫數量&1##出庫數量&1##結存數量&1");
				lines.add("cell5@@10@@1@@B@@日期##單據##單號##倉庫##入庫數量##出庫數量##結存數量@@C##C##C##C##C##C##C");
			}
			if (!rs.getString(1).equals(prd)) {
				if (prd != null)
					lines.add("cell1@@10@@1@@B@@小計##" + num(in) + "##" + num(out) + "##" + num(balance) + "@@R4##R##R##R");
				prd = rs.getString(1);
				String[] b = open.containsKey(prd) ? open.get(prd) : new String[] { prd, "", "", "0" };
				balance = Double.parseDouble(b[3]);
				in = out = 0;
				lines.add("cell@@10@@1@@B@@" + prd + "  " + b[1] + " " + b[2] + "##期初結存##" + num(balance) + "@@L5##R##R");
			}
			in += rs.getDouble(6);
			out += rs.getDouble(7);
			balance += rs.getDouble(6) - rs.getDouble(7);
			lines.add("cell2@@10@@1@@n@@" + rs.getString(2) + "##" + rs.getString(3) + "##" + rs.getString(4) + "##"
					+ rs.getString(5) + "##" + blank(rs.getDouble(6)) + "##" + blank(rs.getDouble(7)) + "##" + num(balance)
					+ "@@L##L##L##C##R##R##R");
		}
		rs.getStatement().close();
		if (prd != null) {
			lines.add("cell1@@10@@1@@B@@小計##" + num(in) + "##" + num(out) + "##" + num(balance) + "@@R4##R##R##R");
			lines.add("table_close@@");
		}
		return lines;
	}

	/** M02 月份庫存表 (stk "": all warehouses), M03 倉庫月份庫存表: opening, in, out, closing of the month. */
	static Vector<String> monthly(Connection conn, String name, String month, String from, String to, String stk) throws Exception {
		Vector<String> lines = new Vector<String>();
		String m = month.replace("/", "");
		if (!DbUtil.isValidYearMonth(m))
			return lines;
		String ym = m.substring(0, 4) + "/" + m.substring(4, 6);
		Vector<String[]> balances = balances(conn, from, to, stk, ym + "/01", ym + "/31");
		if (balances == null)
			return lines;
		for (String[] b : balances) {
			double open = Double.parseDouble(b[3]), in = Double.parseDouble(b[4]), out = Double.parseDouble(b[5]);
			if (open == 0 && in == 0 && out == 0)
				continue;
			if (lines.isEmpty()) {
				title(lines, name, "月份 : " + ym + "    產品編號 : " + from + " - " + to
						+ (stk.length() > 0 ? "    倉庫 : " + stockName(conn, stk) : ""));
				lines.add("table_open@@100@@C@@10@@1@@B@@產品編號&1.2##名稱規格&3##單位&0.6##上月結存&1##本月入庫&1##本月出庫&1##本月結存&1");
				lines.add("cell5@@10@@1@@B@@產品編號##名稱規格##單位##上月結存##本月入庫##本月出庫##本月結存@@C##C##C##C##C##C##C");
			}
			lines.add("cell2@@10@@1@@n@@" + b[0] + "##" + b[1] + " ##" + b[2] + " ##" + num(open) + "##" + num(in) + "##"
					+ num(out) + "##" + num(open + in - out) + "@@L##L##C##R##R##R##R");
		}
		if (!lines.isEmpty())
			lines.add("table_close@@");
		return lines;
	}

	/**
	 * Per product of d_prd_2017 in the id range: {prd_id, prd_name, unit, opening stock at date1 (stock_ini of
	 * the warehouse + moves before date1), in, out from date1 to date2}; null for a warehouse with no stock column.
	 * Without a warehouse, transfers between warehouses are left out.
	 */
	static Vector<String[]> balances(Connection conn, String from, String to, String stk, String date1, String date2) throws Exception {
		if (!stk.matches("[ABC]?"))
			return null;
		Vector<Object> params = new Vector<Object>();
		String ini = "p.stock_ini" + (stk.length() > 0 ? "_" + stk.toLowerCase() : "");
		params.add(date1);
		params.add(date1);
		params.add(date1);
		params.add(date2);
		String join = warehouse(stk, params);
		String where = range("p.prd_id", from, to, params);
		ResultSet rs = query(conn, "select p.prd_id,p.prd_name,p.unit," + ini + "+coalesce(sum(case when m.date<? then m.qin-m.qout end),0),"
				+ "coalesce(sum(case when m.date>=? then m.qin end),0),coalesce(sum(case when m.date>=? then m.qout end),0)"
				+ " from d_prd_2017 p left join (" + MOVES + ") m on m.prd_id=p.prd_id and m.date<=?" + join
				+ " where length(p.prd_id)>0" + where + " group by p.prd_id,p.prd_name,p.unit," + ini + " order by p.prd_id", params);
		Vector<String[]> rows = new Vector<String[]>();
		while (rs.next())
			rows.add(new String[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6) });
		rs.getStatement().close();
		return rows;
	}

	/** K07 物料需求彙總表: order lines due in the range → customer product → BOM children, need = qty × (用量 + 耗用量). */
	static Vector<String> materialNeeds(Connection conn, String[] a) throws Exception {
		Vector<String> lines = new Vector<String>();
		Vector<Object> params = new Vector<Object>();
		String where = range("d.date_adv", a[0], a[1], params);
		ResultSet rs = query(conn, "select b.matr_id,coalesce(p.prd_name,''),coalesce(p.unit,min(b.unit)),"
				+ "sum(d.qty*(b.qty+b.consume)),coalesce(p.stock_real,0)"
				+ " from d_order_detl d join d_order o on o.order_id=d.order_id"
				+ " join d_prd_cust c on c.cust_id=o.cust_id and c.prd_cust_id=d.prd_cust_id"
				+ " join d_bom_detl b on b.prd_id=c.prd_id left join d_prd_2017 p on p.prd_id=b.matr_id"
				+ " where length(o.void_time)=0 and length(b.matr_id)>0" + where
				+ " group by b.matr_id,p.prd_name,p.unit,p.stock_real order by b.matr_id", params);
		while (rs.next()) {
			if (lines.isEmpty()) {
				title(lines, "物料需求彙總表", "客戶訂單預交日期 : " + a[0] + " - " + a[1]);
				lines.add("table_open@@100@@C@@10@@1@@B@@子件編號&1.2##名稱規格&3##單位&0.6##需求量&1##即時庫存&1");
				lines.add("cell5@@10@@1@@B@@子件編號##名稱規格##單位##需求量##即時庫存@@C##C##C##C##C");
			}
			lines.add("cell2@@10@@1@@n@@" + rs.getString(1) + "##" + rs.getString(2) + " ##" + rs.getString(3) + " ##"
					+ num(rs.getDouble(4)) + "##" + num(rs.getDouble(5)) + "@@L##L##C##R##R");
		}
		rs.getStatement().close();
		if (!lines.isEmpty())
			lines.add("table_close@@");
		return lines;
	}

	private static void title(Vector<String> lines, String name, String conditions) {
		lines.add("paragraph@@C@@12@@1@@B@@" + name + "    " + conditions + "    製表 : " + DbUtil.getDate());
	}

	/** " and col>=? and col<=?" for the given sides (an empty side is no limit). */
	private static String range(String col, String from, String to, Vector<Object> params) {
		String s = "";
		if (from.length() > 0) {
			s += " and " + col + ">=?";
			params.add(from);
		}
		if (to.length() > 0) {
			s += " and " + col + "<=?";
			params.add(to);
		}
		return s;
	}

	/** The warehouse condition on the moves m: that warehouse, or (all warehouses) no transfers. */
	private static String warehouse(String stk, Vector<Object> params) {
		if (stk.length() == 0)
			return " and m.kind not in ('調撥入','調撥出')";
		params.add(stk);
		return " and m.stk_id=?";
	}

	private static String stockName(Connection conn, String stk) throws Exception {
		if (stk.length() == 0)
			return "全部";
		Vector<Object> params = new Vector<Object>();
		params.add(stk);
		ResultSet rs = query(conn, "select stk_name from d_stk where stk_id=?", params);
		String name = rs.next() ? stk + " " + rs.getString(1) : stk;
		rs.getStatement().close();
		return name;
	}

	private static ResultSet query(Connection conn, String sql, Vector<Object> params) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			ps.setObject(i + 1, params.get(i));
		return ps.executeQuery();
	}

	/** A quantity: whole numbers without decimals, else two. */
	private static String num(double v) {
		return DbUtil.formatNumber(v, v == Math.rint(v) ? 0 : 2);
	}

	private static String blank(double v) {
		return v == 0 ? " " : num(v);
	}
}
