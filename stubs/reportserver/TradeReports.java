package reportserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import app.editor.DbUtil;

/** Part of the report server stand-in (see ReportServer). */
final class TradeReports {
	static void register(Hashtable<String, ReportServer.Report> reports) {
		reports.put("d_prd_out_detail_1", TradeReports::yearlySales);
		reports.put("d_purch_detail_1", (conn, a) -> purchases(conn, a, true));
		reports.put("d_purch_detail_2", (conn, a) -> purchases(conn, a, false));
		reports.put("d_prd_in_detail_1", (conn, a) -> receipts(conn, a, true));
		reports.put("d_prd_in_detail_2", (conn, a) -> receipts(conn, a, false));
	}

	/** G03 年度銷售統計表: 公司代碼, 起始/結束銷售年度; per year a page, per currency and customer the months' sales. */
	static Vector<String> yearlySales(Connection conn, String[] a) throws Exception {
		List<String> p = new ArrayList<String>();
		String sql = "select substring(h.date,1,4), h.currency_id, h.cust_id, coalesce(c.cust_sname,''),"
				+ " substring(h.date,6,2), sum(d.amt) from d_prd_out h join d_prd_out_detl d on d.prd_out_id=h.prd_out_id"
				+ " left join d_cust c on c.cust_id=h.cust_id where length(h.void_time)=0" + cond(p, "h.station_id=?", a[0])
				+ cond(p, "substring(h.date,1,4)>=?", a[1]) + cond(p, "substring(h.date,1,4)<=?", a[2])
				+ " group by 1,2,3,4,5 order by 1,2,3,5";
		LinkedHashMap<String, List<String[]>> years = new LinkedHashMap<String, List<String[]>>();
		LinkedHashMap<String, String[]> rows = new LinkedHashMap<String, String[]>();
		for (String[] r : query(conn, sql, p)) {
			String[] row = rows.get(r[0] + "|" + r[1] + "|" + r[2]);
			if (row == null) {
				row = new String[16];
				row[0] = r[2]; row[1] = r[3]; row[2] = r[1];
				for (int i = 3; i < 16; i++) row[i] = "0";
				rows.put(r[0] + "|" + r[1] + "|" + r[2], row);
				years.computeIfAbsent(r[0], y -> new ArrayList<String[]>()).add(row);
			}
			int month = r[4].matches("(0[1-9]|1[0-2])") ? Integer.parseInt(r[4]) : 0;
			if (month > 0) row[2 + month] = new BigDecimal(row[2 + month]).add(new BigDecimal(r[5])).toString();
			row[15] = new BigDecimal(row[15]).add(new BigDecimal(r[5])).toString();
		}
		String[] cols = { "客戶編號:1.3:L", "客戶簡稱:1.5:L", "幣別:0.7:L", "1月:1:0", "2月:1:0", "3月:1:0", "4月:1:0", "5月:1:0",
				"6月:1:0", "7月:1:0", "8月:1:0", "9月:1:0", "10月:1:0", "11月:1:0", "12月:1:0", "合計:1.3:0" };
		Vector<String> lines = new Vector<String>();
		for (String year : years.keySet()) {
			if (lines.size() > 0) lines.addElement("next_page@@");
			listing(lines, "年度銷售統計表  公司代碼 : " + a[0] + "  銷售年度 : " + a[1] + " - " + a[2] + "  (" + year + " 年)", 7,
					cols, years.get(year), new int[] { 2 }, new int[] { 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 });
		}
		return lines;
	}

	/** H02 產品採購狀況表 (byProduct) / H03 廠商採購狀況表: 公司代碼, 起始/結束產品 (廠商) 編號, 起始/結束預進日期, 1.不計 2.未完成. */
	static Vector<String> purchases(Connection conn, String[] a, boolean byProduct) throws Exception {
		List<String> p = new ArrayList<String>();
		String key = byProduct ? "d.prd_id" : "h.supply_id";
		String prd = "d.prd_id, d.prd_name, ";
		String supply = "h.supply_id || ' ' || coalesce(s.supply_sname,''), ";
		String sql = "select " + (byProduct ? prd : supply) + "d.date_adv, h.purch_id, h.date, " + (byProduct ? supply : prd)
				+ "d.unit, d.qty, d.qty_in, d.qty-d.qty_in from d_purch_detl d join d_purch h on h.purch_id=d.purch_id"
				+ " left join d_supply s on s.supply_id=h.supply_id where length(h.void_time)=0" + cond(p, "h.station_id=?", a[0])
				+ cond(p, key + ">=?", a[1]) + cond(p, key + "<=?", a[2]) + cond(p, "d.date_adv>=?", a[3])
				+ cond(p, "d.date_adv<=?", a[4]) + (a[5].equals("2") ? " and d.qty_in<d.qty" : "")
				+ " order by " + key + ", d.date_adv, h.purch_id, d.seq";
		String[] prdCols = { "產品編號:1.2:L", "名稱規格:2:L" };
		String[] supplyCols = { "廠商:1.8:L" };
		String[] cols = concat(byProduct ? prdCols : supplyCols, "預進日期:1:L", "採購單號:1.1:L", "採購日期:1:L");
		cols = concat(concat(cols, byProduct ? supplyCols : prdCols), "單位:0.6:L", "採購數量:0.9:N", "已進量:0.9:N", "未進量:0.9:N");
		String title = (byProduct ? "產品採購狀況表  公司代碼 : " + a[0] + "  產品編號 : " : "廠商採購狀況表  公司代碼 : " + a[0] + "  廠商編號 : ")
				+ a[1] + " - " + a[2] + "  預進日期 : " + a[3] + " - " + a[4] + (a[5].equals("2") ? "  (未完成)" : "");
		return listing(new Vector<String>(), title, 8, cols, query(conn, sql, p), new int[] { 0 },
				byProduct ? new int[] { 7, 8, 9 } : new int[0]);
	}

	/** I03 產品進貨明細表 (byProduct) / I04 廠商進貨明細表: 公司代碼, 起始/結束產品 (廠商) 編號, 起始/結束進貨日期. */
	static Vector<String> receipts(Connection conn, String[] a, boolean byProduct) throws Exception {
		List<String> p = new ArrayList<String>();
		String key = byProduct ? "d.prd_id" : "h.supply_id";
		String prd = "d.prd_id, d.prd_name, ";
		String supply = "h.supply_id || ' ' || coalesce(s.supply_sname,''), ";
		String sql = "select " + (byProduct ? prd : supply) + "h.date, h.prd_in_id, " + (byProduct ? supply : prd)
				+ "d.purch_id, d.unit, d.qty, h.currency_id, d.price, d.amt from d_prd_in_detl d join d_prd_in h on h.prd_in_id=d.prd_in_id"
				+ " left join d_supply s on s.supply_id=h.supply_id where length(h.void_time)=0" + cond(p, "h.station_id=?", a[0])
				+ cond(p, key + ">=?", a[1]) + cond(p, key + "<=?", a[2]) + cond(p, "h.date>=?", a[3]) + cond(p, "h.date<=?", a[4])
				+ " order by " + key + (byProduct ? "" : ", h.currency_id") + ", h.date, h.prd_in_id, d.seq";
		String[] prdCols = { "產品編號:1.2:L", "摘要:2:L" };
		String[] supplyCols = { "廠商:1.8:L" };
		String[] cols = concat(concat(concat(byProduct ? prdCols : supplyCols, "進貨日期:1:L", "進貨單號:1.1:L"), byProduct ? supplyCols : prdCols),
				"採購單號:1.1:L", "單位:0.6:L", "數量:0.9:N", "幣別:0.6:L", "單價:0.9:N", "金額:1.1:2");
		String title = (byProduct ? "產品進貨明細表  公司代碼 : " + a[0] + "  產品編號 : " : "廠商進貨明細表  公司代碼 : " + a[0] + "  廠商編號 : ")
				+ a[1] + " - " + a[2] + "  進貨日期 : " + a[3] + " - " + a[4];
		return listing(new Vector<String>(), title, 8, cols, query(conn, sql, p), byProduct ? new int[] { 0 } : new int[] { 0, 8 },
				byProduct ? new int[] { 7 } : new int[] { 10 });
	}

	/**
	 * Appends a title paragraph and a table: cols are "標題:相對寬:種類" (L text, N number as stored, 2 number
	 * with 2 decimals, 0 whole number, blank for zero), a cell2 row per record and, when sums are given, a cell1 小計 row after each run of
	 * rows with the same keys values. No rows: lines unchanged.
	 */
	static Vector<String> listing(Vector<String> lines, String title, int size, String[] cols, List<String[]> rows, int[] keys, int[] sums) {
		if (rows.isEmpty()) return lines;
		String heads = "", widths = "", centers = "", aligns = "";
		for (String col : cols) {
			String[] c = col.split(":");
			heads += "##" + c[0];
			widths += "##" + c[0] + "&" + c[1];
			centers += "##C";
			aligns += c[2].equals("L") ? "##L" : "##R";
		}
		lines.addElement("paragraph@@C@@12@@1@@B@@" + title);
		lines.addElement("table_open@@100@@C@@" + size + "@@1@@B@@" + widths.substring(2));
		lines.addElement("cell5@@" + size + "@@1@@B@@" + heads.substring(2) + "@@" + centers.substring(2));
		BigDecimal[] total = zeros(cols.length);
		for (int i = 0; i < rows.size(); i++) {
			String[] row = rows.get(i);
			String text = "";
			for (int j = 0; j < cols.length; j++) {
				text += "##" + show(row[j], cols[j].split(":")[2]);
				if (!cols[j].endsWith(":L")) total[j] = total[j].add(new BigDecimal(row[j]));
			}
			lines.addElement("cell2@@" + size + "@@1@@L@@" + text.substring(2) + "@@" + aligns.substring(2));
			if (sums.length > 0 && (i + 1 == rows.size() || !keyOf(rows.get(i + 1), keys).equals(keyOf(row, keys)))) {
				String label = "小計 " + keyOf(row, keys), align = "L" + sums[0];
				for (int j = sums[0]; j < cols.length; j++) {
					boolean summed = false;
					for (int s : sums) summed |= s == j;
					label += "##" + (summed ? show(total[j].toString(), cols[j].split(":")[2]) : " ");
					align += "##R";
				}
				lines.addElement("cell1@@" + size + "@@1@@B@@" + label + "@@" + align);
				total = zeros(cols.length);
			}
		}
		lines.addElement("table_close@@");
		return lines;
	}

	private static String keyOf(String[] row, int[] keys) {
		String key = "";
		for (int k : keys) key += (key.length() > 0 ? " " : "") + row[k];
		return key;
	}

	private static String show(String value, String kind) {
		if (kind.equals("L")) return value.trim().length() == 0 ? " " : value.replace("@@", "@").replace("##", "#").replace("\n", " ");
		BigDecimal v = new BigDecimal(value);
		if (kind.equals("0") && v.signum() == 0) return " ";
		int scale = kind.equals("N") ? Math.max(0, v.stripTrailingZeros().scale()) : Integer.parseInt(kind);
		return DbUtil.formatNumber(v.doubleValue(), scale);
	}

	private static BigDecimal[] zeros(int n) {
		BigDecimal[] z = new BigDecimal[n];
		java.util.Arrays.fill(z, BigDecimal.ZERO);
		return z;
	}

	private static String[] concat(String[] first, String... more) {
		String[] all = java.util.Arrays.copyOf(first, first.length + more.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	/** " and sql" with value as its parameter; "" (no limit) when value is empty. */
	private static String cond(List<String> params, String sql, String value) {
		if (value.length() == 0) return "";
		params.add(value);
		return " and " + sql;
	}

	private static List<String[]> query(Connection conn, String sql, List<String> params) throws Exception {
		List<String[]> rows = new ArrayList<String[]>();
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) ps.setString(i + 1, params.get(i));
		ResultSet rs = ps.executeQuery();
		int n = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			String[] row = new String[n];
			for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1) == null ? "" : rs.getString(i + 1);
			rows.add(row);
		}
		rs.close();
		ps.close();
		return rows;
	}
}
