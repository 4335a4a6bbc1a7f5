package reportserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import app.editor.DbUtil;

/** Part of the report server stand-in (see ReportServer). */
final class OrderReports {
	static void register(Hashtable<String, ReportServer.Report> reports) {
		reports.put("d_order_detail_1", OrderReports::orderDetail);
		reports.put("d_order_detail_2", OrderReports::byCustomerProduct);
		reports.put("d_order_detail_3", OrderReports::byCustomer);
		reports.put("d_order_detail_4", OrderReports::byDeliveryDate);
		reports.put("d_order_detail_6", OrderReports::monthlyDelivery);
	}

	// key, header, relative width, alignment of the columns the reports pick from
	private static final String[][] COLUMNS = {
		{ "date", "訂單日期", "1", "C" }, { "order_id", "訂單編號", "1.2", "L" }, { "cust_id", "客戶編號", "1", "L" },
		{ "cust_sname", "客戶簡稱", "1.4", "L" }, { "cust_order_id", "客戶訂單編號", "1.6", "L" },
		{ "prd_cust_id", "客戶產品編號", "1.8", "L" }, { "made_id", "訂單製令", "1.2", "L" }, { "date_adv", "預交日期", "1", "C" },
		{ "month", "預交月份", "0.8", "C" }, { "currency_id", "幣別", "0.5", "C" }, { "price", "單價", "0.9", "R" },
		{ "qty", "訂單數量", "0.8", "R" }, { "qty_out", "已交數量", "0.8", "R" }, { "rest", "未交數量", "0.8", "R" },
		{ "amt", "金額", "1.1", "R" }, { "status", "狀況", "0.5", "C" },
	};

	// the order lines of orders not voided, with what the columns above read
	private static final String LINES = "select o.date,o.order_id,o.cust_id,coalesce(c.cust_sname,'') as cust_sname,o.cust_order_id,"
			+ "d.prd_cust_id,d.made_id,d.date_adv,o.currency_id,d.price,d.qty,d.qty_out,greatest(d.qty-d.qty_out,0) as rest,d.amt"
			+ " from d_order_detl d join d_order o on o.order_id=d.order_id left join d_cust c on c.cust_id=o.cust_id"
			+ " where length(o.void_time)=0";

	/** F05 訂單明細表: 公司代碼, 訂單日期 from-to, 客戶編號 from-to. */
	static Vector<String> orderDetail(Connection conn, String[] a) throws Exception {
		Vector<String> p = new Vector<String>();
		String sql = LINES + station(a[0], p) + range("o.date", a[1], a[2], p) + range("o.cust_id", a[3], a[4], p)
				+ " order by o.date,o.order_id,d.seq";
		return report(conn, sql, p, "訂單明細表　公司代碼：" + a[0] + "　訂單日期：" + a[1] + " - " + a[2] + "　客戶編號：" + a[3] + " - " + a[4],
				new String[] { "date", "order_id", "cust_id", "cust_sname", "cust_order_id", "prd_cust_id", "date_adv", "currency_id", "qty", "price", "amt" }, null);
	}

	/** F06 客戶產品訂單狀況表: 公司代碼, 客戶產品編號 from-to, 客戶編號 from-to, 訂單狀況; a subtotal per product. */
	static Vector<String> byCustomerProduct(Connection conn, String[] a) throws Exception {
		Vector<String> p = new Vector<String>();
		String sql = LINES + station(a[0], p) + range("d.prd_cust_id", a[1], a[2], p) + range("o.cust_id", a[3], a[4], p) + state(a[5])
				+ " order by d.prd_cust_id,o.cust_id,d.date_adv,o.order_id,d.seq";
		return report(conn, sql, p, "客戶產品訂單狀況表　公司代碼：" + a[0] + "　客戶產品編號：" + a[1] + " - " + a[2] + "　客戶編號：" + a[3] + " - " + a[4]
				+ "　訂單狀況：" + stateName(a[5]), new String[] { "prd_cust_id", "cust_id", "cust_sname", "order_id", "date", "cust_order_id",
				"made_id", "date_adv", "qty", "qty_out", "rest", "status" }, "prd_cust_id");
	}

	/** F07 客戶預交狀況表: 公司代碼, 客戶編號 from-to, 預交日期 from-to, 訂單狀況; a subtotal per customer. */
	static Vector<String> byCustomer(Connection conn, String[] a) throws Exception {
		Vector<String> p = new Vector<String>();
		String sql = LINES + station(a[0], p) + range("o.cust_id", a[1], a[2], p) + range("d.date_adv", a[3], a[4], p) + state(a[5])
				+ " order by o.cust_id,d.date_adv,o.order_id,d.seq";
		return report(conn, sql, p, "客戶預交狀況表　公司代碼：" + a[0] + "　客戶編號：" + a[1] + " - " + a[2] + "　預交日期：" + a[3] + " - " + a[4]
				+ "　訂單狀況：" + stateName(a[5]), new String[] { "cust_id", "cust_sname", "date_adv", "order_id", "cust_order_id", "made_id",
				"prd_cust_id", "currency_id", "price", "qty", "qty_out", "rest", "status" }, "cust_id");
	}

	/** F08 預交日期狀況表: 公司代碼, 預交日期 from-to, 訂單狀況. */
	static Vector<String> byDeliveryDate(Connection conn, String[] a) throws Exception {
		Vector<String> p = new Vector<String>();
		String sql = LINES + station(a[0], p) + range("d.date_adv", a[1], a[2], p) + state(a[3])
				+ " order by d.date_adv,o.cust_id,o.order_id,d.seq";
		return report(conn, sql, p, "預交日期狀況表　公司代碼：" + a[0] + "　預交日期：" + a[1] + " - " + a[2] + "　訂單狀況：" + stateName(a[3]),
				new String[] { "date_adv", "cust_id", "cust_sname", "order_id", "cust_order_id", "made_id", "prd_cust_id", "qty", "qty_out",
				"rest", "status" }, null);
	}

	/** F09 每月預交統計表: 公司代碼, 預交月份 from-to (yyyyMM); sums per month, customer and currency, a subtotal per month. */
	static Vector<String> monthlyDelivery(Connection conn, String[] a) throws Exception {
		Vector<String> p = new Vector<String>();
		String month = "replace(substr(d.date_adv,1,7),'/','')";
		String sql = "select " + month + " as month,o.cust_id,coalesce(max(c.cust_sname),'') as cust_sname,o.currency_id,sum(d.qty) as qty,"
				+ "sum(d.qty_out) as qty_out,sum(greatest(d.qty-d.qty_out,0)) as rest,sum(d.amt) as amt"
				+ " from d_order_detl d join d_order o on o.order_id=d.order_id left join d_cust c on c.cust_id=o.cust_id"
				+ " where length(o.void_time)=0" + station(a[0], p) + range(month, a[1].replace("/", ""), a[2].replace("/", ""), p)
				+ " group by 1,o.cust_id,o.currency_id order by 1,o.cust_id,o.currency_id";
		return report(conn, sql, p, "每月預交統計表　公司代碼：" + a[0] + "　預交月份：" + a[1] + " - " + a[2],
				new String[] { "month", "cust_id", "cust_sname", "currency_id", "qty", "qty_out", "rest", "amt" }, "month");
	}

	private static String station(String station, Vector<String> params) {
		if (station.length() == 0)
			return "";
		params.add(station);
		return " and o.station_id=?";
	}

	/** The limits of a range; an empty end is no limit. */
	private static String range(String column, String from, String to, Vector<String> params) {
		String sql = "";
		if (from.length() > 0) {
			sql += " and " + column + ">=?";
			params.add(from);
		}
		if (to.length() > 0) {
			sql += " and " + column + "<=?";
			params.add(to);
		}
		return sql;
	}

	// 訂單狀況 [0]全部 [1]未完 [2]完成 (完成 = 已交數量 >= 訂單數量)
	private static String state(String cond) {
		return cond.equals("1") ? " and d.qty_out<d.qty" : cond.equals("2") ? " and d.qty_out>=d.qty" : "";
	}

	private static String stateName(String cond) {
		return cond.equals("1") ? "未完" : cond.equals("2") ? "完成" : "全部";
	}

	/** Title, header, one row per record, subtotals when group's value changes (group may be null), total. */
	private static Vector<String> report(Connection conn, String sql, Vector<String> params, String title, String[] keys, String group)
			throws Exception {
		Vector<String> lines = new Vector<String>();
		String[][] cols = new String[keys.length][];
		String open = "", header = "", aligns = "";
		for (int i = 0; i < keys.length; i++) {
			for (String[] c : COLUMNS)
				if (c[0].equals(keys[i]))
					cols[i] = c;
			open += (i > 0 ? "##" : "") + cols[i][1] + "&" + cols[i][2];
			header += (i > 0 ? "##" : "") + cols[i][1];
			aligns += (i > 0 ? "##" : "") + cols[i][3];
		}
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++)
			ps.setString(i + 1, params.get(i));
		ResultSet rs = ps.executeQuery();
		Totals total = new Totals(), sub = new Totals();
		String last = null;
		while (rs.next()) {
			if (lines.isEmpty()) {
				lines.addElement("paragraph@@C@@12@@1@@B@@" + title + "　製表日期：" + DbUtil.getDate());
				lines.addElement("table_open@@100@@C@@9@@1@@B@@" + open);
				lines.addElement("cell5@@9@@1@@B@@" + header + "@@" + aligns.replaceAll("[LR]", "C"));
			}
			if (group != null && last != null && !last.equals(rs.getString(group))) {
				lines.addElement(sub.row("小計 " + last, cols));
				sub = new Totals();
			}
			last = group == null ? null : rs.getString(group);
			String row = "";
			for (int i = 0; i < keys.length; i++)
				row += (i > 0 ? "##" : "") + value(rs, keys[i]);
			lines.addElement("cell2@@9@@1@@n@@" + row + "@@" + aligns);
			total.add(rs);
			sub.add(rs);
		}
		rs.close();
		ps.close();
		if (lines.isEmpty())
			return lines;
		if (group != null)
			lines.addElement(sub.row("小計 " + last, cols));
		lines.addElement(total.row("合計", cols));
		lines.addElement("table_close@@");
		return lines;
	}

	private static String value(ResultSet rs, String key) throws Exception {
		int scale = rs.getString("currency_id").equals("TWD") ? 0 : 2;
		if (key.equals("qty") || key.equals("qty_out") || key.equals("rest"))
			return DbUtil.formatInteger(rs.getLong(key));
		if (key.equals("price"))
			return DbUtil.formatNumber(rs.getDouble(key), scale + 2);
		if (key.equals("amt"))
			return DbUtil.formatNumber(rs.getDouble(key), scale);
		if (key.equals("status"))
			return rs.getLong("rest") > 0 ? "未完" : "完成";
		return text(rs.getString(key));
	}

	// a cell's text: never empty (split drops empty trailing cells), no field or cell separators
	private static String text(String s) {
		return s == null || s.length() == 0 ? " " : s.replace("@@", "@ @").replace("##", "# #");
	}

	/** Sums of the quantity columns, and of the amount per currency. */
	private static final class Totals {
		private final Map<String, Long> qty = new TreeMap<String, Long>();
		private final Map<String, Double> amt = new TreeMap<String, Double>();

		void add(ResultSet rs) throws Exception {
			for (String key : new String[] { "qty", "qty_out", "rest" })
				qty.merge(key, rs.getLong(key), Long::sum);
			amt.merge(rs.getString("currency_id"), rs.getDouble("amt"), Double::sum);
		}

		/** A cell1 row: label over the columns before the first sum, then the sums. */
		String row(String label, String[][] cols) {
			int first = 0;
			while (first < cols.length - 1 && !cols[first][3].equals("R"))
				first++;
			String texts = text(label), aligns = "L" + first;
			for (int i = first; i < cols.length; i++) {
				String v = " ";
				if (qty.containsKey(cols[i][0]))
					v = DbUtil.formatInteger(qty.get(cols[i][0]));
				else if (cols[i][0].equals("amt"))
					for (Map.Entry<String, Double> e : amt.entrySet())
						v = (v.equals(" ") ? "" : v + "\n") + e.getKey() + " " + DbUtil.formatNumber(e.getValue(), e.getKey().equals("TWD") ? 0 : 2);
				texts += "##" + v;
				aligns += "##R";
			}
			return "cell1@@9@@1@@B@@" + texts + "@@" + aligns;
		}
	}
}
