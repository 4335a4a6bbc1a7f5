package app.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * 系統設定及登入狀態 (DatabaseManager.config).
 *
 * <p>設定檔在建構時讀取: 先讀 classpath 的 /app-settings.properties (預設值),
 * 再以系統屬性 erp.settings 指定的檔案 (未指定時為工作目錄的 ./app-settings.properties, 若存在) 覆蓋.
 * 檔案以 UTF-8 讀取. 建構時不碰資料庫, 也不碰 DatabaseManager 其他的 static 物件.</p>
 *
 * <p>登入狀態欄位的內容:
 * selectedStationId = 登入的操作員代號, selectedStationName = 其等級 (LoginDialog 設定);
 * selectedStationAddress = 高級管理員密碼 (LoginDialog(shell, true)) 通過的操作員代號;
 * selectedTaxId = 健保卡 / 指紋 / 身份證號確認的建檔員工 (HealthCardDialog);
 * currentStationId = 登入時選的公司代碼.</p>
 */
public final class AppSettings {
	/** 設定檔的系統屬性名稱 */
	public static final String SETTINGS_PROPERTY = "erp.settings";
	/** 工作目錄中的設定檔, 及 classpath 中的預設設定 */
	static final String SETTINGS_FILE = "app-settings.properties";

	// 執行狀態 ---------------------------------------------------------------
	/** 0 = 執行中; 非 0 時背景工作結束 */
	public int status = 0;
	/** 本機 IP (DatabaseManager / LoginButtonListener 取得) */
	public String statusMessage = "";
	/** 授權已確認 (LicenseChecker 設定); 設定檔不能設定它 */
	public boolean offline = false;

	// 伺服器 -----------------------------------------------------------------
	public String serverIp = "localhost";
	public String serverPort = "5432";
	private String password = "";
	private String ftpHost = "localhost";
	private String ftpPassword = "";
	private String secret = "";

	// 目錄 (都以檔案分隔字元結尾) ----------------------------------------------
	public String baseDir = "";
	public String viewDir = "";
	public String documentsDir = "";
	private String reportDir = "";
	private String uploadDir = "";

	// 登入狀態 ---------------------------------------------------------------
	/** 登入的操作員代號 */
	public String selectedStationId = "";
	/** 登入的操作員等級 */
	public String selectedStationName = "";
	/** 高級管理員密碼通過的操作員代號, 未通過為 "" */
	public String selectedStationAddress = "";
	/** 建檔員工 (健保卡 / 指紋確認) */
	public String selectedTaxId = "";
	/** 登入的公司代碼 */
	public String currentStationId = "";
	/** 登入時選的等級 */
	public String reportType = "";
	/** 員工資料查詢用的公司代碼 (5 碼時取代預設值) */
	public String companyCode = "";

	// 裝置 -------------------------------------------------------------------
	public boolean idCardAllowed = true;
	public boolean cardReaderAllowed = true;

	// 其他設定 ---------------------------------------------------------------
	private String defaultStationId = "";
	private String machineId = "01";
	private String tableSuffix = "2017";
	private String edition = "";
	private String customerId = "";
	private String queryStationId = "";
	private double taxRate = 0.05;
	private int limit = 30;
	private int decimals = 2;

	// 公司資料 (s_station) ----------------------------------------------------
	private volatile Vector<String> stationIds = new Vector<String>();
	private volatile Vector<String[]> stations = new Vector<String[]>();
	private volatile Map<String, Map<String, String>> stationRows = new HashMap<String, Map<String, String>>();

	/**
	 * Loading both sources into one Properties lets the file override the classpath defaults key
	 * by key. A missing or unreadable source is logged and skipped, leaving the built-in values.
	 */
	public AppSettings() {
		Properties p = new Properties();
		try (InputStream in = AppSettings.class.getResourceAsStream("/" + SETTINGS_FILE)) {
			if (in != null) {
				p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			System.err.println("AppSettings : " + e);
		}
		File file = settingsFile();
		if (file != null) {
			try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				p.load(in);
			} catch (Exception e) {
				System.err.println("AppSettings : " + file + " : " + e);
			}
		}
		apply(p);
		// Set after apply, so station.default becomes the initial company.
		currentStationId = defaultStationId;
	}

	/** 覆蓋預設值的設定檔, 沒有則為 null */
	static File settingsFile() {
		// An explicit erp.settings path is returned even if it does not exist; opening it then
		// fails and is only logged.
		String name = System.getProperty(SETTINGS_PROPERTY, "");
		if (name.length() > 0) {
			return new File(name);
		}
		File local = new File(SETTINGS_FILE);
		return local.isFile() ? local : null;
	}

	private void apply(Properties p) {
		serverIp = text(p, "server.ip", serverIp);
		serverPort = text(p, "server.port", serverPort);
		password = text(p, "db.password", password);
		ftpHost = text(p, "ftp.host", ftpHost);
		ftpPassword = text(p, "ftp.password", ftpPassword);
		// Unlike the other keys, a missing license.secret resets this to "" rather than keeping
		// the current value.
		secret = text(p, "license.secret", "");
		// Directory keys have no fallback; a missing key gives "", the working directory.
		baseDir = dir(p, "dir.base");
		reportDir = dir(p, "dir.report");
		viewDir = dir(p, "dir.view");
		documentsDir = dir(p, "dir.documents");
		uploadDir = dir(p, "dir.upload");
		defaultStationId = text(p, "station.default", defaultStationId);
		machineId = text(p, "machine.id", machineId);
		tableSuffix = text(p, "product.table.suffix", tableSuffix);
		edition = text(p, "edition", edition);
		// Missing or unparsable numbers keep the current value. The int casts truncate, so "2.7"
		// gives 2.
		taxRate = number(p.getProperty("tax.rate"), taxRate);
		limit = (int) number(p.getProperty("limit.days"), limit);
		decimals = (int) number(p.getProperty("decimals"), decimals);
		// Any value other than "true" (any case) gives false; a missing key keeps the current
		// setting.
		idCardAllowed = Boolean.parseBoolean(text(p, "idcard.allowed", String.valueOf(idCardAllowed)));
		cardReaderAllowed = Boolean.parseBoolean(text(p, "cardreader.allowed", String.valueOf(cardReaderAllowed)));
	}

	private static String text(Properties p, String key, String def) {
		String v = p.getProperty(key);
		// A key present with a blank value gives "", not the default.
		return v == null ? def : v.trim();
	}

	/** 目錄: 空白為工作目錄, 否則補上結尾的分隔字元; 不存在時建立 */
	private static String dir(Properties p, String key) {
		String v = text(p, key, "");
		if (v.length() > 0) {
			// The mkdirs result is not checked; a directory that cannot be created still becomes
			// the setting.
			new File(v).mkdirs();
		}
		// '/' counts as a trailing separator on every platform. For example, "C:\out" becomes
		// "C:\out\" on Windows.
		if (v.length() == 0 || v.endsWith("/") || v.endsWith(File.separator)) {
			return v;
		}
		return v + File.separator;
	}

	private static double number(String v, double def) {
		try {
			// A null value throws here and is caught, so it also returns def.
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// 執行狀態 ---------------------------------------------------------------
	public final void setStatus(int status) {
		this.status = status;
	}

	public final boolean isOffline() {
		return offline;
	}

	public final String getStatusMessage() {
		return statusMessage;
	}

	public final String getServerIp() {
		return serverIp;
	}

	/** 資料庫 (postgres) 密碼 */
	public final String getPassword() {
		return password;
	}

	/** 授權密碼; 設定檔沒有 license.secret 時為 "" */
	public final String getSecret() {
		return secret;
	}

	// FTP --------------------------------------------------------------------
	public final String getFtpHost() {
		return ftpHost;
	}

	public final String getFtpPassword() {
		return ftpPassword;
	}

	// 目錄 -------------------------------------------------------------------
	/** 報表 PDF 輸出目錄 */
	public final String getReportDir() {
		return reportDir;
	}

	/** 選擇上傳檔案時的起始目錄 */
	public final String getWorkDir() {
		return uploadDir;
	}

	// 登入的操作員 -----------------------------------------------------------
	public final String getSelectedStationId() {
		return selectedStationId;
	}

	public final String getSelectedStationName() {
		return selectedStationName;
	}

	/** 登出 */
	public final void clearSelectedStation() {
		selectedStationId = "";
		selectedStationName = "";
	}

	// 高級管理員密碼通過的操作員 (selectedStationAddress) ------------------------
	public final void setSelectedStationAddress(String id) {
		selectedStationAddress = id;
	}

	public final void clearSelectedStationAddress() {
		selectedStationAddress = "";
	}

	public final String getAuthorizedUser() {
		return selectedStationAddress;
	}

	// 建檔員工 (selectedTaxId) -------------------------------------------------
	public final void setSelectedTaxId(String name) {
		selectedTaxId = name;
	}

	public final String getHealthCardId() {
		return selectedTaxId;
	}

	// 登入的公司 (currentStationId) ---------------------------------------------
	public final void setCurrentStationId(String id) {
		currentStationId = id;
	}

	public final String getCurrentStationId() {
		return currentStationId;
	}

	public final String getCurrentStationName() {
		// Returns "" until loadStations has read the company.
		return getSetting(currentStationId, "abbr");
	}

	/** 設定檔的 station.default, 未設定時為登入的公司 */
	public final String getDefaultStationId() {
		return defaultStationId.length() > 0 ? defaultStationId : currentStationId;
	}

	// 公司資料 (xdata.s_station) -----------------------------------------------
	/** 讀入 s_station: 第 1 欄為公司代碼, 其餘欄位以欄名保存 (company, abbr, uid, address ...) */
	public final void loadStations() {
		// With no connection, or on a query error, the previously loaded stations stay. New data
		// is built aside and swapped in at the end, so readers of the volatile fields see either
		// the old set or the complete new one.
		Connection conn = DatabaseManager.getXdataConnection();
		if (conn == null) {
			return;
		}
		Vector<String> ids = new Vector<String>();
		Vector<String[]> list = new Vector<String[]>();
		Map<String, Map<String, String>> rows = new HashMap<String, Map<String, String>>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select * from s_station order by 1")) {
			ResultSetMetaData md = rs.getMetaData();
			while (rs.next()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= md.getColumnCount(); i++) {
					String v = rs.getString(i);
					// Column labels are lowercased and nulls become "", so lookups by key ignore
					// case.
					row.put(md.getColumnLabel(i).toLowerCase(), v == null ? "" : v.trim());
				}
				String id = rs.getString(1) == null ? "" : rs.getString(1).trim();
				// Rows with a blank first column are skipped.
				if (id.length() == 0) {
					continue;
				}
				ids.addElement(id);
				list.addElement(new String[] { id, row.getOrDefault("abbr", "") });
				// A duplicate code replaces the map entry, but the id and station lists keep both
				// rows.
				rows.put(id, row);
			}
		} catch (Exception e) {
			System.err.println("AppSettings.loadStations : " + e);
			return;
		}
		stationIds = ids;
		stations = list;
		stationRows = rows;
	}

	/** 公司代碼 */
	public final Vector<String> getStationIds() {
		return stationIds;
	}

	/** { 公司代碼, 公司簡稱 } */
	public final Vector<String[]> getStations() {
		return stations;
	}

	/** s_station 中公司 stationId 的欄位 key, 沒有則為 "" */
	public final String getSetting(String stationId, String key) {
		Map<String, String> row = stationRows.get(stationId);
		// An unknown station, or a null or empty key, gives "".
		if (row == null || key == null || key.length() == 0) {
			return "";
		}
		return row.getOrDefault(key.toLowerCase(), "");
	}

	// 其他設定 (pos_data.d_other) -----------------------------------------------
	/** 讀入 d_other (序號, 名稱, 設定值): 名稱含 "稅率", "數量小數位", "修改天數" 者; 沒有的保留設定檔的值 */
	public final void loadSettings() {
		Connection conn = DatabaseManager.getPosConnection();
		if (conn == null) {
			return;
		}
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select * from d_other order by 1")) {
			while (rs.next()) {
				// Rows are applied in code order, so a later matching row overrides an earlier
				// one.
				applySetting(rs.getString(2), rs.getString(3));
			}
		} catch (Exception e) {
			System.err.println("AppSettings.loadSettings : " + e);
		}
	}

	/** d_other 的一筆設定 */
	final void applySetting(String name, String value) {
		// The checks run in order, so a name containing "稅率" is never treated as one of the
		// others.
		if (name == null || value == null) {
			return;
		}
		if (name.contains("稅率")) {
			double rate = number(value, taxRate);
			// Values above 1 are read as percent: 5 gives 0.05, 0.05 stays 0.05, and exactly 1
			// stays 1.
			taxRate = rate > 1 ? rate / 100 : rate;
		} else if (name.contains("數量小數位")) {
			// Fractions are truncated by the int cast.
			decimals = (int) number(value, decimals);
		} else if (name.contains("修改天數")) {
			limit = (int) number(value, limit);
		}
	}

	/** 營業稅率 (0.05 = 5%) */
	public final double getTaxRate() {
		return taxRate;
	}

	/** 數量小數位數 */
	public final int getDecimals() {
		return decimals;
	}

	/** 單據建立後可以修改的天數 */
	public final int getLimit() {
		return limit;
	}

	/** 產品資料表 d_prd_ 的字尾 */
	public final String getTableSuffix() {
		return tableSuffix;
	}

	/** 本機代號 (2 碼, d_device 的設定名稱含此代號) */
	public final String getMajorCode() {
		return machineId;
	}

	/** 版別 (視窗標題) */
	public final String getAccountCode() {
		return edition;
	}

	/** 預設查詢的客戶編號 */
	public final String getCustomerId() {
		return customerId;
	}

	/** 預設查詢的公司代碼, "" 時用其他來源 */
	public final String getQueryStationId() {
		return queryStationId;
	}
}
