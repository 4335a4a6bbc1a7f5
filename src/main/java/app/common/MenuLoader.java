package app.common;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

/**
 * 功能選單: 模組 A.. 與其項目 (代碼與 ReportDispatcher 相同), 以及各項目的權限等級 (s_menu).
 * 項目名稱的第一個字元為模組字母, 顯示時略去.
 */
public final class MenuLoader {
	public String[] moduleNames = {
		"基本資料", "客戶資料", "廠商資料", "產品資料", "BOM 結構", "訂單管理", "銷貨管理", "採購管理",
		"進貨管理", "樣品生產", "物料管制", "領料生產", "庫存報表", "人事資料", "系統管理" };

	/**
	 * Group i belongs to moduleNames[i], and every item starts with that module's letter: 15
	 * modules, A to O.
	 */
	public String[][] menuGroups = {
		{ "A公司資料", "A產品類別", "A產業別", "A倉庫別", "A國際貿易條件", "A表單編號", "A度量衡表", "A出廠檢附設定-出貨",
		  "A出廠檢附設定-品管", "A銀行編號", "A其他設定", "A設備連接埠", "A片語設定", "A幣別", "A每月匯率", "A每旬匯率" },
		{ "B客戶編號", "B客戶財務", "B客戶出貨", "B客戶運輸", "B客戶品管", "B客戶通訊地址", "B客戶發票地址", "B客戶送貨地址" },
		{ "C廠商編號", "C廠商財務", "C廠商通訊地址", "C廠商發票地址" },
		{ "D產品編號", "D產品包裝材料", "D客戶產品編號", "D客戶產品|品管", "D客戶產品|包裝" },
		{ "EBOM(結構)", "EBOM(包裝)", "EBOM 母件結構表", "EBOM 子件用途表", "E台包裝結構表", "E子件包裝用途表", "E安全存量",
		  "E物料需求表", "E包材需求表" },
		{ "F客戶訂單", "F工程通知單", "F通知單資料表", "F出貨通知單", "F訂單明細表", "F客戶產品訂單狀況表", "F客戶預交狀況表",
		  "F預交日期狀況表", "F每月預交統計表" },
		{ "G銷貨單", "G銷退單", "G年度銷售統計表" },
		{ "H採購單", "H產品採購狀況表", "H廠商採購狀況表" },
		{ "I進貨單", "I進貨退回單", "I產品進貨明細表", "I廠商進貨明細表" },
		{ "J樣品生產單" },
		{ "K物料管制單", "K物料管制單(一)", "K物料管制單(二)", "K物料管制明細", "K物料管制明細(一)", "K物料管制明細(二)",
		  "K物料需求彙總表" },
		{ "L領料單", "L退料單", "L生產入庫單", "L生產調撥單" },
		{ "M庫存異動明細表", "M月份庫存表", "M倉庫月份庫存表" },
		{ "N在職員工", "N離職員工" },
		{ "O操作記錄", "O操作人員", "O權限設定", "O取消建檔員工", "O登出", "O關閉系統" } };

	// 權限: {代碼 (A01), 等級}
	public Vector menuEntries = new Vector();

	// 選單視窗以隨機位置傳回所選項目
	public String[] itemCodes = new String[100];
	public String[] itemLabels = new String[100];

	public MenuLoader() {
		// Filled with "" so callers of getMenuCodes and getMenuLabels never meet null in unused
		// slots.
		for (int i = 0; i < itemCodes.length; i++) {
			itemCodes[i] = "";
			itemLabels[i] = "";
		}
	}

	public final String[] getMenuNames() {
		return moduleNames;
	}

	public final String[] getMenuCodes() {
		return itemCodes;
	}

	public final String[] getMenuLabels() {
		return itemLabels;
	}

	// 讀取目前站別各項目的權限等級
	public final void loadMenu() {
		Vector entries = new Vector();
		Connection con = DatabaseManager.getXdataConnection();
		if (con != null) {
			PreparedStatement stmt = null;
			try {
				stmt = con.prepareStatement("select main_id,sub_id,grade from s_menu where station_id=? order by main_id,sub_id");
				stmt.setString(1, DatabaseManager.config.currentStationId);
				ResultSet rs = stmt.executeQuery();
				while (rs.next()) {
					String grade = rs.getString(3);
					// The code is main_id followed by sub_id. A null grade is kept as "".
					entries.addElement(new String[] { rs.getString(1) + rs.getString(2), grade == null ? "" : grade.trim() });
				}
				rs.close();
			} catch (Exception ex) {
				System.err.println(SqlUtil.getClassName() + ".loadMenu : " + ex);
			} finally {
				try { stmt.close(); } catch (Exception e) { }
			}
		}
		// The list is replaced as a whole. A failed query or a missing connection leaves an empty
		// list, not the previous station's entries.
		menuEntries = entries;
	}
}
