package reportserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.Vector;

import app.editor.DbUtil;

/** Part of the report server stand-in (see ReportServer). */
final class BomReports {
	// the product table the program reads (its year is 2017: BomUtil, StockReport, ReportPrinter)
	private static final String PRD = "d_prd_2017";

	static void register(Hashtable<String, ReportServer.Report> reports) {
		reports.put("d_bom_detail_1", BomReports::bomStructure);
		reports.put("d_bom_detail_2", BomReports::bomWhereUsed);
		reports.put("d_bom_detail_3", BomReports::packStructure);
		reports.put("d_bom_detail_4", BomReports::packWhereUsed);
	}

	/** E03 BOM 母件結構表: per parent item (id, name, 註記) its children in seq order. */
	static Vector<String> bomStructure(Connection conn, String[] args) throws Exception {
		ResultSet rs = query(conn, args, "select b.prd_id,p.prd_cname,b.mark,d.seq,d.matr_id,c.prd_cname,d.unit,d.qty,d.consume"
				+ " from d_bom b left join d_bom_detl d on d.prd_id=b.prd_id left join " + PRD + " p on p.prd_id=b.prd_id"
				+ " left join " + PRD + " c on c.prd_id=d.matr_id where (?='' or b.prd_id>=?) and (?='' or b.prd_id<=?)"
				+ " order by b.prd_id,d.seq");
		Vector<String> lines = new Vector<String>();
		String group = null;
		while (rs.next()) {
			if (group == null)
				head(lines, "BOM 母件結構表", "母件編號", args, "序號&0.5##子件料號&1.2##子件名稱&2.4##單位&0.6##標準使用量&1##標準耗用量&1");
			if (!rs.getString(1).equals(group))
				lines.addElement(row("cell", "B", "母件料號 : " + rs.getString(1), "L2", text(rs, 2), "L3", "註記 : " + rs.getString(3), "L"));
			group = rs.getString(1);
			if (rs.getString(5) != null)
				lines.addElement(row("cell2", "n", rs.getString(4), "C", rs.getString(5), "L", text(rs, 6), "L", rs.getString(7), "C",
						number(rs, 8), "R", number(rs, 9), "R"));
		}
		return close(rs, lines);
	}

	/** E04 BOM 子件用途表: per child item the parent items that use it. */
	static Vector<String> bomWhereUsed(Connection conn, String[] args) throws Exception {
		ResultSet rs = query(conn, args, "select d.matr_id,c.prd_cname,d.prd_id,p.prd_cname,b.mark,d.unit,d.qty,d.consume"
				+ " from d_bom_detl d left join d_bom b on b.prd_id=d.prd_id left join " + PRD + " c on c.prd_id=d.matr_id"
				+ " left join " + PRD + " p on p.prd_id=d.prd_id where (?='' or d.matr_id>=?) and (?='' or d.matr_id<=?)"
				+ " order by d.matr_id,d.prd_id,d.seq");
		Vector<String> lines = new Vector<String>();
		String group = null;
		while (rs.next()) {
			if (group == null)
				head(lines, "BOM 子件用途表", "子件編號", args, "母件料號&1.2##母件名稱&2.4##註記&0.6##單位&0.6##標準使用量&1##標準耗用量&1");
			if (!rs.getString(1).equals(group))
				lines.addElement(row("cell", "B", "子件料號 : " + rs.getString(1), "L2", text(rs, 2), "L4"));
			group = rs.getString(1);
			lines.addElement(row("cell2", "n", rs.getString(3), "L", text(rs, 4), "L", text(rs, 5), "C", rs.getString(6), "C",
					number(rs, 7), "R", number(rs, 8), "R"));
		}
		return close(rs, lines);
	}

	/** E05 台包裝結構表: per packing code (台包裝代碼, 註記) its materials in seq order. */
	static Vector<String> packStructure(Connection conn, String[] args) throws Exception {
		ResultSet rs = query(conn, args, "select k.pack_id,k.mark,d.seq,d.matr_id,c.prd_cname,d.qty,d.consume,d.description1,d.description2"
				+ " from d_bom_pack k left join d_bom_pack_detl d on d.pack_id=k.pack_id left join " + PRD + " c on c.prd_id=d.matr_id"
				+ " where (?='' or k.pack_id>=?) and (?='' or k.pack_id<=?) order by k.pack_id,d.seq");
		Vector<String> lines = new Vector<String>();
		String group = null;
		while (rs.next()) {
			if (group == null)
				head(lines, "台包裝結構表", "台包裝代碼", args,
						"序號&0.5##子件料號&1.2##子件名稱&1.8##標準使用量&1##標準耗用量&1##產品描述1&1.5##產品描述2&1.5");
			if (!rs.getString(1).equals(group))
				lines.addElement(row("cell", "B", "台包裝代碼 : " + rs.getString(1), "L3", "註記 : " + rs.getString(2), "L4"));
			group = rs.getString(1);
			if (rs.getString(4) != null)
				lines.addElement(row("cell2", "n", rs.getString(3), "C", rs.getString(4), "L", text(rs, 5), "L", number(rs, 6), "R",
						number(rs, 7), "R", rs.getString(8), "L", rs.getString(9), "L"));
		}
		return close(rs, lines);
	}

	/** E06 子件包裝用途表: per packing material the packing codes that use it. */
	static Vector<String> packWhereUsed(Connection conn, String[] args) throws Exception {
		ResultSet rs = query(conn, args, "select d.matr_id,c.prd_cname,d.pack_id,k.mark,d.qty,d.consume,d.description1,d.description2"
				+ " from d_bom_pack_detl d left join d_bom_pack k on k.pack_id=d.pack_id left join " + PRD + " c on c.prd_id=d.matr_id"
				+ " where (?='' or d.matr_id>=?) and (?='' or d.matr_id<=?) order by d.matr_id,d.pack_id,d.seq");
		Vector<String> lines = new Vector<String>();
		String group = null;
		while (rs.next()) {
			if (group == null)
				head(lines, "子件包裝用途表", "子件編號", args,
						"台包裝代碼&1.2##註記&1.2##標準使用量&1##標準耗用量&1##產品描述1&1.5##產品描述2&1.5");
			if (!rs.getString(1).equals(group))
				lines.addElement(row("cell", "B", "子件料號 : " + rs.getString(1), "L2", text(rs, 2), "L4"));
			group = rs.getString(1);
			lines.addElement(row("cell2", "n", rs.getString(3), "L", text(rs, 4), "L", number(rs, 5), "R", number(rs, 6), "R",
					rs.getString(7), "L", rs.getString(8), "L"));
		}
		return close(rs, lines);
	}

	/** sql with (?='' or key>=?) and (?='' or key<=?) on args[0], args[1] ("" = no limit). */
	private static ResultSet query(Connection conn, String[] args, String sql) throws Exception {
		PreparedStatement ps = conn.prepareStatement(sql);
		for (int i = 0; i < 2; i++) {
			String arg = i < args.length ? args[i] : "";
			ps.setString(2 * i + 1, arg);
			ps.setString(2 * i + 2, arg);
		}
		ps.closeOnCompletion();
		return ps.executeQuery();
	}

	/** Title line with the conditions, then the table and its header row (columns: "title&width##..."). */
	private static void head(Vector<String> lines, String title, String label, String[] args, String columns) {
		String from = args.length > 0 && !args[0].isEmpty() ? args[0] : "(不限)";
		String to = args.length > 1 && !args[1].isEmpty() ? args[1] : "(不限)";
		lines.addElement("paragraph@@C@@14@@1@@B@@" + title + "    " + label + " : " + from + " ~ " + to);
		lines.addElement("paragraph@@L@@6@@1@@b@@ ");
		lines.addElement("table_open@@100@@L@@8@@1@@B@@" + columns);
		lines.addElement(row("cell5", "B", columns.replaceAll("&[0-9.]+", "").split("##")));
	}

	/** A cell line: kind (cell, cell2, cell5), style, then text/alignment pairs (cell5: texts only, centered). */
	private static String row(String kind, String style, String... cells) {
		boolean header = kind.equals("cell5");
		StringBuilder texts = new StringBuilder(), aligns = new StringBuilder();
		for (int i = 0; i < cells.length; i += header ? 1 : 2) {
			String sep = i == 0 ? "" : "##";
			texts.append(sep).append(cells[i] == null || cells[i].isEmpty() ? " " : cells[i]);
			aligns.append(sep).append(header ? "C" : cells[i + 1]);
		}
		return kind + "@@" + (header ? 10 : 9) + "@@1@@" + style + "@@" + texts + "@@" + aligns;
	}

	private static String text(ResultSet rs, int col) throws Exception {
		String s = rs.getString(col);
		return s == null ? "" : s;
	}

	private static String number(ResultSet rs, int col) throws Exception {
		return DbUtil.formatNumber(rs.getDouble(col), 4);
	}

	private static Vector<String> close(ResultSet rs, Vector<String> lines) throws Exception {
		rs.close();
		if (!lines.isEmpty())
			lines.addElement("table_close@@");
		return lines;
	}
}
