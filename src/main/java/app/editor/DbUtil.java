package app.editor;

import java.awt.image.BufferedImage;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * 共用工具: 日期時間, 精確數值運算與格式, 輸入檢核, AES 加解密,
 * 以及 QueryWindow 使用的資料表存取 (欄位定義同 app.forms.RecordStore.readColumnMetadata).
 */
public final class DbUtil {

	/** runWithProgress 的背景查詢結果 (由 SyncWorkerTask 寫入) */
	static Vector results = new Vector();

	/** 目前時間 (SqlUtil 以 DbUtil.clock.getDateTime() 取交易時間) */
	public static final Clock clock = new Clock();

	/**
	 * Instance wrapper over the static getDateTime, so callers can read the time through an
	 * object. It adds no behaviour of its own.
	 */
	public static final class Clock {
		public String getDateTime() {
			return DbUtil.getDateTime();
		}
	}

	/**
	 * Uses uuuu, not yyyy: under STRICT, yyyy is year-of-era and needs an era to resolve, so
	 * parsing would fail. STRICT also rejects 2024/02/30 instead of clamping it to 02/29.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu/MM/dd").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("uuuu/MM/dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
	/**
	 * Indexed by DayOfWeek.getValue() - 1, so Monday (1) maps to 一 and Sunday (7) maps to 日.
	 */
	private static final String WEEKDAYS = "一二三四五六日";

	private DbUtil() {
	}

	// 日期時間 ---------------------------------------------------------------

	/** 今天 yyyy/MM/dd */
	public static String getDate() {
		return LocalDate.now().format(DATE);
	}

	/** 現在時間 HH:mm:ss */
	public static String getTime() {
		return LocalTime.now().format(TIME);
	}

	/** 現在 yyyy/MM/dd HH:mm:ss */
	public static String getDateTime() {
		return LocalDateTime.now().format(DATE_TIME);
	}

	/** 今年 yyyy */
	public static String currentYear() {
		// Relies on the fixed yyyy/MM/dd layout: characters 0-3 are the year and 5-6 are the
		// month.
		return getDate().substring(0, 4);
	}

	/** 本月 MM */
	public static String currentMonth() {
		return getDate().substring(5, 7);
	}

	/** 本月 yyyyMM */
	public static String currentYearMonth() {
		return currentYear() + currentMonth();
	}

	public static int getCurrentMonth() {
		return LocalDate.now().getMonthValue();
	}

	public static int getCurrentDay() {
		return LocalDate.now().getDayOfMonth();
	}

	/** 今天的民國日期 yyyMMdd (民國年補滿 3 位) */
	public static String getRocDate() {
		return toRocDate(LocalDate.now());
	}

	/** 本月的民國年月 yyyMM */
	public static String rocYearMonth() {
		// The first 5 characters of yyyMMdd, e.g. 1130501 -> 11305.
		return getRocDate().substring(0, 5);
	}

	/**
	 * ROC year is the Gregorian year minus 1911, padded to 3 digits: 2024/05/01 -> 1130501. A year
	 * before 1912 gives a signed value from padIntTo, e.g. 1900 -> -011.
	 */
	static String toRocDate(LocalDate d) {
		return padIntTo(d.getYear() - 1911, 3) + padIntTo(d.getMonthValue(), 2) + padIntTo(d.getDayOfMonth(), 2);
	}

	/** yyyy/MM/dd 是星期幾: 一 二 三 四 五 六 日; 日期不正確時為 "" */
	public static String weekdayChinese(String date) {
		LocalDate d = parseDate(date);
		if (d == null) return "";
		DayOfWeek w = d.getDayOfWeek();
		return WEEKDAYS.substring(w.getValue() - 1, w.getValue());
	}

	/** yyyy/MM/dd 加減天數; 日期不正確時原樣傳回 */
	public static String shiftDate(String date, int days) {
		LocalDate d = parseDate(date);
		return d == null ? date : d.plusDays(days).format(DATE);
	}

	/** 今天加減天數 yyyy/MM/dd */
	public static String dateOffsetFromToday(int days) {
		return LocalDate.now().plusDays(days).format(DATE);
	}

	/** 兩個 yyyy/MM/dd 相差天數 (date1 - date2); 日期不正確時為 0 */
	public static int daysBetween(String date1, String date2) {
		LocalDate d1 = parseDate(date1), d2 = parseDate(date2);
		if (d1 == null || d2 == null) return 0;
		// The argument order makes the result date1 - date2: 2024/03/01 minus 2024/02/28 is 2
		// (leap year). The int cast cannot overflow for 4-digit years.
		return (int) ChronoUnit.DAYS.between(d2, d1);
	}

	/** yyyyMM (或 yyyy/MM) 的下個月, 格式不變 */
	public static String nextMonth(String month) {
		return shiftMonth(month, 1);
	}

	/** yyyyMM (或 yyyy/MM) 的上個月, 格式不變 */
	public static String toPreviousMonth(String month) {
		return shiftMonth(month, -1);
	}

	private static String shiftMonth(String month, int months) {
		YearMonth ym = parseYearMonth(month);
		if (ym == null) return month;
		ym = ym.plusMonths(months);
		// The separator follows the input: 2024/12 -> 2025/01, but 202412 -> 202501.
		String sep = month.contains("/") ? "/" : "";
		return padIntTo(ym.getYear(), 4) + sep + padIntTo(ym.getMonthValue(), 2);
	}

	/** yyyy/MM/dd 轉英文月份日期, 例 2024/05/01 -> May 01, 2024 */
	public static String toMonthNameDate(String date) {
		LocalDate d = parseDate(date);
		if (d == null) return date;
		// Locale.ENGLISH fixes the month name whatever the default locale is. Only the day is
		// padded.
		return d.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + padIntTo(d.getDayOfMonth(), 2) + ", " + d.getYear();
	}

	private static LocalDate parseDate(String date) {
		try {
			// Length 10 pins the year to 4 digits, because uuuu alone would also accept a longer
			// year such as 12024/01/01. Any parse error becomes null.
			return date != null && date.length() == 10 ? LocalDate.parse(date, DATE) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static YearMonth parseYearMonth(String month) {
		if (month == null) return null;
		// Only yyyy/MM is normalised to yyyyMM. Any other 7-character input stays as it is and
		// fails the 6-digit check.
		String m = month.length() == 7 && month.charAt(4) == '/' ? month.substring(0, 4) + month.substring(5) : month;
		if (m.length() != 6 || !isDigits(m)) return null;
		int mm = Integer.parseInt(m.substring(4));
		// A month outside 1-12 returns null, so YearMonth.of never throws here.
		return mm >= 1 && mm <= 12 ? YearMonth.of(Integer.parseInt(m.substring(0, 4)), mm) : null;
	}

	// 檢核 -------------------------------------------------------------------

	/** 西元日期 yyyy/MM/dd */
	public static boolean isDate(String date) {
		return parseDate(date) != null;
	}

	/** 西元日期 yyyy/MM/dd 或民國日期 yyyMMdd (date_tw 欄) */
	public static boolean isValidDate(String date) {
		if (isDate(date)) return true;
		if (date == null || date.length() != 7 || !isDigits(date)) return false;
		// ROC yyyMMdd is checked by converting it to Gregorian and reusing isDate: 1130229 ->
		// 2024/02/29 (valid), 1120229 -> 2023/02/29 (invalid).
		return isDate(padIntTo(Integer.parseInt(date.substring(0, 3)) + 1911, 4) + "/" + date.substring(3, 5) + "/" + date.substring(5));
	}

	/** 時間 HH:mm:ss */
	public static boolean isValidTime(String time) {
		try {
			// Length 8 together with STRICT HH/mm/ss rejects single-digit parts, hour 24 and
			// values like 12:60:00.
			return time != null && time.length() == 8 && LocalTime.parse(time, TIME) != null;
		} catch (Exception e) {
			return false;
		}
	}

	/** 日期時間 yyyy/MM/dd HH:mm:ss */
	public static boolean isValidDateTime(String dateTime) {
		// Index 10 must be the single space. Each half is then checked by the same rules as isDate
		// and isValidTime.
		return dateTime != null && dateTime.length() == 19 && dateTime.charAt(10) == ' '
				&& isDate(dateTime.substring(0, 10)) && isValidTime(dateTime.substring(11));
	}

	/** 年月 yyyyMM (或 yyyy/MM) */
	public static boolean isValidYearMonth(String month) {
		return parseYearMonth(month) != null;
	}

	/** 生產週期 (DOT) WWYY: 週 01-53 + 年 2 碼 */
	public static boolean isValidWeekCode(String code) {
		// Only the week range is checked. Any two-digit year, including 00, passes.
		if (code == null || code.length() != 4 || !isDigits(code)) return false;
		int week = Integer.parseInt(code.substring(0, 2));
		return week >= 1 && week <= 53;
	}

	/** 全為數字 (不可空白) */
	public static boolean isDigits(String s) {
		if (s == null || s.length() == 0) return false;
		for (int i = 0; i < s.length(); i++) {
			// Accepts only ASCII 0-9, so full-width digits fail.
			if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
		}
		return true;
	}

	/** 數值: 可有正負號及小數, 例 -12.5 */
	public static boolean isNumeric(String s) {
		// Needs digits before any point: "5", "-12.5" and "+3" pass, while ".5", "5." and "" fail.
		return s != null && s.matches("[-+]?\\d+(\\.\\d+)?");
	}

	/**
	 * 統一編號: 8 碼數字, 權數 1,2,1,2,1,2,4,1, 各乘積的位數和加總能被 10 整除;
	 * 第 7 碼為 7 時 (4*7=28, 2+8=10) 該位可算 0 或 1, 加總或加總+1 能被 10 整除即可.
	 */
	public static boolean isValidUniformNumber(String uid) {
		if (uid == null || uid.length() != 8 || !isDigits(uid)) return false;
		int[] weights = { 1, 2, 1, 2, 1, 2, 4, 1 };
		int sum = 0;
		for (int i = 0; i < 8; i++) {
			int p = (uid.charAt(i) - '0') * weights[i];
			// Adds the digit sum of each product, e.g. 4*7 = 28 -> 2+8 = 10. The largest product
			// is 36, so tens plus units always works.
			sum += p / 10 + p % 10;
		}
		// When index 6 is 7, its product 28 gives 10, and that position may count as 0 or 1. So
		// sum + 1 is also accepted.
		return sum % 10 == 0 || (uid.charAt(6) == '7' && (sum + 1) % 10 == 0);
	}

	/**
	 * invoice 欄的檢核: 統一發票號碼 (2 個大寫字母 + 8 碼數字),
	 * 或身分證字號 (字母 + 1/2 (居留證 8/9) + 7 碼數字 + 檢查碼, 字母代碼 A=10, B=11 ... 依內政部對照表).
	 */
	public static boolean isValidIdNumber(String id) {
		if (id == null || id.length() != 10) return false;
		// Two capitals plus 8 digits is accepted without any check digit.
		if (id.matches("[A-Z]{2}\\d{8}")) return true;
		if (!id.matches("[A-Z][1289]\\d{8}")) return false;
		// The letter's position in this list plus 10 gives its code (A -> 10, B -> 11). The list
		// follows the table in the Javadoc, not the alphabet. An unlisted letter cannot reach here
		// because of the regex.
		int code = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(id.charAt(0)) + 10;
		// The tens digit of the code has weight 1 and the units digit weight 9, e.g. code 10 -> 1
		// + 0*9 = 1.
		int sum = code / 10 + (code % 10) * 9;
		for (int i = 1; i < 9; i++) {
			// Digits at index 1-8 have weights 8 down to 1. The check digit at index 9 is added
			// with weight 1.
			sum += (id.charAt(i) - '0') * (9 - i);
		}
		sum += id.charAt(9) - '0';
		return sum % 10 == 0;
	}

	/** 公司代碼是否在 s_station 中 */
	public static boolean isKnownStation(String stationId) {
		// Compares station[0] with equals, so case and spaces must match exactly.
		for (String[] station : DatabaseManager.config.getStations()) {
			if (station[0].equals(stationId)) return true;
		}
		return false;
	}

	// 精確運算 (BigDecimal, 四捨五入) ----------------------------------------------

	/** 四捨五入到 scale 位小數 (負數取絕對值進位, -2.5 -> -3) */
	public static double roundTo(double value, int scale) {
		return decimal(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double addPrecise(double a, double b, int scale) {
		// Only the final result is rounded, once, to scale places. The operands themselves are not
		// rounded first.
		return decimal(a).add(decimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double subtractPrecise(double a, double b, int scale) {
		return decimal(a).subtract(decimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	public static double multiplyPrecise(double a, double b, int scale) {
		return decimal(a).multiply(decimal(b)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** a / b; 除數為 0 時為 0 */
	public static double dividePrecise(double a, double b, int scale) {
		// A divisor of 0 (or -0.0) returns 0, so BigDecimal.divide never throws
		// ArithmeticException here.
		if (b == 0) return 0;
		return decimal(a).divide(decimal(b), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * valueOf works from the double's shortest decimal string, so 2.675 rounds HALF_UP to 2.68.
	 * new BigDecimal(2.675) would give 2.67.
	 */
	private static BigDecimal decimal(double value) {
		return BigDecimal.valueOf(value);
	}

	// 格式 ---------------------------------------------------------------------

	/** 固定小數位, 不加千分位 (欄位內容, 之後仍可 Double.valueOf), 例 1234.5 -> "1234.50" */
	public static String formatAmount(double value, int scale) {
		// NaN and infinities have no BigDecimal form and would throw, so they are returned as
		// "NaN" or "Infinity".
		if (Double.isNaN(value) || Double.isInfinite(value)) return String.valueOf(value);
		// toPlainString avoids exponent notation: 1.0E7 with scale 2 -> "10000000.00".
		return decimal(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}

	/** 輸入框文字轉成 scale 位小數; 非數值 (含空白) 原樣傳回 */
	public static String formatCurrency(String text, int scale) {
		// The text is trimmed only for the test and the parse. Non-numeric text comes back
		// untrimmed, and text must not be null.
		return isNumeric(text.trim()) ? formatAmount(Double.parseDouble(text.trim()), scale) : text;
	}

	/** 報表金額: 千分位 + scale 位小數, 例 1234.5 -> "1,234.50" */
	public static String formatNumber(double value, int scale) {
		// The pattern is built from scale, e.g. 2 -> "#,##0.00". A scale of 0 or less gives no
		// decimals.
		DecimalFormat df = new DecimalFormat(scale > 0 ? "#,##0." + repeatString("0", scale) : "#,##0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// Formats the BigDecimal, not the double, so 1.005 with scale 2 gives "1.01". The raw
		// double would give "1.00".
		return df.format(decimal(value));
	}

	/** 整數千分位, 例 1234567 -> "1,234,567" */
	public static String formatInteger(long value) {
		return new DecimalFormat("#,##0").format(value);
	}

	/** 整數左補 0 到 width 位 */
	public static String padIntTo(int value, int width) {
		// Pads the absolute value and puts the sign in front: (-5, 3) -> "-005". A wider value is
		// never cut: (1234, 3) -> "1234".
		String s = String.valueOf(Math.abs(value));
		while (s.length() < width) s = "0" + s;
		return value < 0 ? "-" + s : s;
	}

	/** 左補空白到 width 個字 (靠右對齊) */
	public static String padLeft(String text, int width) {
		StringBuilder sb = new StringBuilder();
		// Text already wider than width is returned whole.
		for (int i = text.length(); i < width; i++) sb.append(' ');
		return sb.append(text).toString();
	}

	public static String padLeftTen(long value, int width) {
		return padLeft(String.valueOf(value), width);
	}

	public static String repeatString(String s, int count) {
		// A count of 0 or less gives "", because String.repeat throws on a negative count.
		return count > 0 ? s.repeat(count) : "";
	}

	// AES ----------------------------------------------------------------------

	/** AES/ECB/PKCS5Padding, 金鑰取 key 的 UTF-8 前 16 位元組 (不足補 0); hex=false 時輸出 Base64 */
	public static String encryptAes(String key, String plain, boolean hex) throws Exception {
		// With PKCS5 padding, the output is the UTF-8 length rounded up to the next multiple of
		// 16, e.g. 16 bytes in -> 32 out.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, aesKey(key));
		byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
		if (!hex) return Base64.getEncoder().encodeToString(out);
		StringBuilder sb = new StringBuilder();
		// Writes lower-case hex, two characters per byte. Integer.parseInt in decryptAes also
		// reads upper case.
		for (byte b : out) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	public static String decryptAes(String key, String encrypted, boolean hex) throws Exception {
		byte[] in;
		if (hex) {
			in = new byte[encrypted.length() / 2];
			for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		} else {
			in = Base64.getDecoder().decode(encrypted);
		}
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, aesKey(key));
		return new String(cipher.doFinal(in), StandardCharsets.UTF_8);
	}

	private static SecretKeySpec aesKey(String key) {
		// The key is the UTF-8 bytes cut or padded to exactly 16, so it is always AES-128. Keys
		// that differ only after byte 16 act as the same key.
		return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES");
	}

	// 系統 ---------------------------------------------------------------------

	/** 作業系統: "linux", "windows", "mac" 或 os.name 小寫 */
	public static String getOsName() {
		String os = System.getProperty("os.name", "").toLowerCase();
		return os.contains("linux") ? "linux" : os.contains("win") ? "windows" : os.contains("mac") ? "mac" : os;
	}

	/** 暫停 seconds 秒 */
	public static void sleep(int seconds) {
		try {
			// The long multiply avoids int overflow for large second counts.
			Thread.sleep(seconds * 1000L);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so callers can still see it. The sleep ends early in
			// that case.
			Thread.currentThread().interrupt();
		}
	}

	public static boolean isConnectionAlive(Connection conn) {
		try {
			// isValid waits at most 5 seconds. Any exception counts as not alive.
			return conn != null && !conn.isClosed() && conn.isValid(5);
		} catch (Exception e) {
			return false;
		}
	}

	public static void logError(String message) {
		System.err.println(getDateTime() + " " + message);
	}

	/** AWT 影像轉 SWT ImageData (24 位元 RGB) */
	public static ImageData toImageData(BufferedImage image) {
		// With these masks, pixels are 0xRRGGBB. The mask on getRGB drops alpha, so transparency
		// is lost.
		ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24, new PaletteData(0xFF0000, 0x00FF00, 0x0000FF));
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				data.setPixel(x, y, image.getRGB(x, y) & 0xFFFFFF);
			}
		}
		return data;
	}

	/** 百家姓 (虛擬鍵盤的姓氏清單) */
	public static Vector listNames() {
		Vector names = new Vector();
		// Splits on single spaces, so each two-character compound surname stays one entry.
		for (String name : SURNAMES.split(" ")) names.addElement(name);
		return names;
	}

	private static final String SURNAMES = "趙 錢 孫 李 周 吳 鄭 王 馮 陳 褚 衛 蔣 沈 韓 楊 朱 秦 尤 許 何 呂 施 張 孔 曹 嚴 華 金 魏 "
			+ "陶 姜 戚 謝 鄒 喻 柏 水 竇 章 雲 蘇 潘 葛 奚 范 彭 郎 魯 韋 昌 馬 苗 鳳 花 方 俞 任 袁 柳 酆 鮑 史 唐 費 廉 岑 薛 雷 賀 "
			+ "倪 湯 滕 殷 羅 畢 郝 鄔 安 常 樂 于 時 傅 皮 卞 齊 康 伍 余 元 卜 顧 孟 平 黃 和 穆 蕭 尹 姚 邵 湛 汪 祁 毛 禹 狄 米 貝 "
			+ "明 臧 計 伏 成 戴 談 宋 茅 龐 熊 紀 舒 屈 項 祝 董 梁 杜 阮 藍 閔 席 季 麻 強 賈 路 婁 危 江 童 顏 郭 梅 盛 林 刁 鍾 徐 "
			+ "邱 駱 高 夏 蔡 田 樊 胡 凌 霍 虞 萬 支 柯 管 盧 莫 房 裘 繆 解 應 宗 丁 宣 鄧 郁 單 杭 洪 包 諸 左 石 崔 吉 龔 程 邢 "
			+ "裴 陸 榮 翁 荀 羊 惠 甄 曲 封 芮 儲 靳 汲 松 井 段 富 巫 烏 焦 巴 弓 牧 山 谷 車 侯 全 班 仰 秋 仲 伊 宮 寧 仇 甘 厲 "
			+ "戎 祖 武 符 劉 景 詹 束 龍 葉 幸 司 黎 薄 印 宿 白 懷 蒲 邰 從 鄂 索 咸 籍 賴 卓 藺 屠 蒙 池 喬 陰 胥 蒼 雙 聞 黨 翟 譚 "
			+ "貢 勞 姬 申 扶 堵 冉 宰 雍 桑 桂 濮 牛 壽 通 邊 扈 燕 冀 浦 尚 農 溫 別 莊 晏 柴 瞿 閻 連 茹 習 艾 魚 容 向 古 易 慎 戈 "
			+ "廖 庾 居 衡 步 都 耿 滿 弘 匡 國 文 寇 廣 祿 闕 東 歐 沃 利 蔚 越 隆 師 鞏 聶 晁 勾 敖 融 冷 辛 那 簡 饒 空 曾 沙 養 鞠 "
			+ "須 豐 巢 關 蒯 相 查 後 荊 紅 游 竺 權 蓋 益 桓 公 涂 歐陽 司馬 上官 諸葛 東方 皇甫 尉遲 公孫 長孫 慕容 司徒 張簡 范姜";

	/**
	 * 依注音 (聲母, 介音, 韻母, 聲調) 找候選字.
	 * 資料庫中沒有注音字表可查, 故沒有候選字 (虛擬鍵盤不顯示候選視窗).
	 */
	public static Vector listWords(String initial, String medial, String rhyme, String tone) {
		return new Vector();
	}

	// 基本資料查詢 (pos_data / salary_data) -------------------------------------------

	/** 解款行名稱 -> 銀行代號 (d_bank); 查無為 "" */
	public static String getBankId(String bankName) {
		String id = queryString(DatabaseManager.getPosConnection(), "select bank_id from d_bank where bank_name=?", bankName);
		// queryString gives "" for a SQL NULL and null for no row or an error. Here every case
		// ends up as "".
		return id == null ? "" : id;
	}

	public static boolean currencyExists(String currencyId) {
		// An empty id fails without a query. The id must not be null.
		return currencyId.length() > 0
				&& queryString(DatabaseManager.getPosConnection(), "select currency_id from d_currency where currency_id=?", currencyId) != null;
	}

	/** 客戶編號 + 客戶產品編號 -> 公司產品編號 (d_prd_cust); 查無為 "" */
	public static String getProductId(String custId, String prdCustId) {
		String id = queryString(DatabaseManager.getPosConnection(), "select prd_id from d_prd_cust where cust_id=? and prd_cust_id=?", custId, prdCustId);
		return id == null ? "" : id;
	}

	/** 客戶產品 (d_prd_cust) 是否存在, 不存在時提示 */
	public static boolean checkCustProductExists(Shell shell, String custId, String prdCustId, String prdId) {
		boolean found = queryString(DatabaseManager.getPosConnection(),
				"select prd_id from d_prd_cust where cust_id=? and prd_cust_id=? and prd_id=?", custId, prdCustId, prdId) != null;
		if (!found) showError(shell, "客戶編號 : " + custId + "\n\n客戶產品編號 : " + prdCustId + "\n\n產品編號 : " + prdId + "\n\n不存在!!");
		return found;
	}

	/** BOM 估價表 (d_bom_pack) 是否存在; 空白不檢查 */
	public static boolean checkBomPackExists(Shell shell, String packId) {
		if (packId.length() == 0) return true;
		boolean found = queryString(DatabaseManager.getPosConnection(), "select pack_id from d_bom_pack where pack_id=?", packId) != null;
		if (!found) showError(shell, "BOM估價表 : " + packId + "\n\n不存在!!");
		return found;
	}

	/** 員工資料在 m_employee_l (在職) 與 m_employee_q (離職) 之間搬移 */
	public static boolean moveEmployeeRecord(String tableName, String stationId, String id) {
		// Any table name other than m_employee_l is treated as the leaving table and moves into
		// m_employee_l.
		String target = tableName.equals("m_employee_l") ? "m_employee_q" : "m_employee_l";
		Connection conn = DatabaseManager.getSalaryConnection();
		try {
			// Copy and delete share one transaction, so a committed move never leaves the row in
			// both tables or in neither.
			conn.setAutoCommit(false);
			try (PreparedStatement copy = conn.prepareStatement("insert into " + target + " select * from " + tableName + " where station_id=? and id=?");
					PreparedStatement delete = conn.prepareStatement("delete from " + tableName + " where station_id=? and id=?")) {
				copy.setString(1, stationId);
				copy.setString(2, id);
				delete.setString(1, stationId);
				delete.setString(2, id);
				// No copied row means no such employee, so the method rolls back and returns false
				// before deleting anything.
				if (copy.executeUpdate() == 0) {
					conn.rollback();
					return false;
				}
				delete.executeUpdate();
				conn.commit();
				return true;
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				// Restores auto-commit on every path, so later users of this connection start
				// outside a transaction.
				conn.setAutoCommit(true);
			}
		} catch (Exception e) {
			logError("DbUtil.moveEmployeeRecord : " + e);
			return false;
		}
	}

	/** 品管通知 (d_order_qc..) 離開時: 各列的 備註-品管/包裝 (第 7 欄) 與 Item (第 8 欄) 依訂單製令 (第 4 欄) 寫回 d_order_detl */
	public static void updateQcMarks(Shell shell, Table table) {
		writeBackColumns(shell, table, "update d_order_detl set qc_memo=?, item=? where made_id=?", 4, 7, 8);
	}

	/** 工程通知 (d_order_eng) 離開時: 各列的 備註-通知單 (第 12 欄) 依訂單製令 (第 5 欄) 寫回 d_order_detl */
	public static void updateNoticeMarks(Shell shell, Table table) {
		writeBackColumns(shell, table, "update d_order_detl set notice_memo=? where made_id=?", 5, 12);
	}

	/** 出貨通知 (d_order_out) 離開時: 各列的 備註-出貨 (第 7 欄) 與 備註-銷貨單 (第 8 欄) 依訂單製令 (第 4 欄) 寫回 d_order_detl */
	public static void updateOutgoingMarks(Shell shell, Table table) {
		writeBackColumns(shell, table, "update d_order_detl set mark_3=?, sale_memo=? where made_id=?", 4, 7, 8);
	}

	// F02-F04 通知單: 通知單號 notice1-notice2 (notice2 空白 = notice1) 內, 未作廢訂單且有訂單製令的明細, 每個製令一列.
	// 表格欄位依視窗標題順序 (見 order-tables.sql); 來源表中程式未以名稱讀取的欄位依其視窗標題的位置取得.

	/** F02 工程通知單: 清空 d_order_eng 後填入範圍內明細 (備註-通知單 取自 d_order_detl); 傳回筆數, 失敗 -1 */
	public static int copyEngOrders(String notice1, String notice2) {
		Connection conn = DatabaseManager.getPosConnection();
		// Columns are read at run time. If d_prd_cust is missing, the pc values become '' and the
		// join is left out.
		Vector pc = columnNames(conn, "d_prd_cust");
		// distinct on keeps one row per made_id, the first in the order by. The window sum is
		// evaluated before distinct on, so it totals every detail line of the notice.
		String sql = "insert into d_order_eng select distinct on (d.made_id) d.notice, o.date, d.date_adv, o.cust_id, coalesce(c.cust_sname,''),"
				+ " d.made_id, o.cust_order_id, d.prd_cust_id, o.currency_id, d.price, d.amt, sum(d.amt) over (partition by d.notice), d.notice_memo, "
				+ sourceColumn(pc, "pc", null, 5, false) + ", " + sourceColumn(pc, "pc", "prd_id", 6, false) + ", "
				+ sourceColumn(pc, "pc", "cust_info", 7, false) + ", " + sourceColumn(pc, "pc", null, 8, false) + ", " + sourceColumn(pc, "pc", null, 9, false)
				+ noticeLines(pc.isEmpty() ? "" : " left join d_prd_cust pc on pc.cust_id=o.cust_id and pc.prd_cust_id=d.prd_cust_id");
		return refillTable(conn, "d_order_eng", sql, notice1, notice2);
	}

	/** F03 品管通知: 建立 d_order_qc + 時間 (同 d_order_qc 格式) 並填入範圍內明細與客戶產品品檢/包裝資料; 傳回表名, 失敗或無資料為 "" */
	public static String createQcTable(String notice1, String notice2) {
		Connection conn = DatabaseManager.getPosConnection();
		Vector pc = columnNames(conn, "d_prd_cust"), qc = columnNames(conn, "d_prd_cust_qc"), pk = columnNames(conn, "d_prd_cust_package");
		// Without prd_id, the qc and package joins cannot match on pc.prd_id, so all their columns
		// fall back to '' or 0.
		if (!pc.contains("prd_id")) qc = pk = new Vector(); // 品檢/包裝資料依 d_prd_cust 的產品編號對應
		String joins = pc.isEmpty() ? "" : " left join d_prd_cust pc on pc.cust_id=o.cust_id and pc.prd_cust_id=d.prd_cust_id";
		if (!qc.isEmpty()) joins += " left join d_prd_cust_qc q on q.cust_id=o.cust_id and q.prd_cust_id=d.prd_cust_id and q.prd_id=pc.prd_id";
		if (!pk.isEmpty()) joins += " left join d_prd_cust_package p on p.cust_id=o.cust_id and p.prd_cust_id=d.prd_cust_id and p.prd_id=pc.prd_id";
		StringBuilder sql = new StringBuilder("select distinct on (d.made_id) d.notice, o.date, o.cust_id, coalesce(c.cust_sname,''), d.made_id,"
				+ " o.cust_order_id, d.prd_cust_id, d.qc_memo, d.item::text");
		// Positions 3-14 of d_prd_cust_qc, 0-based, are taken by position.
		for (int i = 3; i <= 14; i++) sql.append(", ").append(sourceColumn(qc, "q", null, i, false));
		// Entry i-3 names position i: 5 -> p1, 6 -> p2, 9 -> p2_fg, 10 -> p2_box, 12 -> kg2. Null
		// entries and positions past 12 are taken by position.
		String[] packageNames = { null, null, "p1", "p2", null, null, "p2_fg", "p2_box", null, "kg2" }; // 依名稱讀取的包裝欄 (第 3 欄起)
		for (int i = 3; i <= 45; i++) {
			// Numeric positions are 5-8, 11-18 and 44-45. Non-numeric content in them becomes 0.
			boolean numeric = (i >= 5 && i <= 8) || (i >= 11 && i <= 18) || i >= 44; // P1-P4, KG1-4, L1-4, STOCK NO, LOT_Q
			sql.append(", ").append(sourceColumn(pk, "p", i - 3 < packageNames.length ? packageNames[i - 3] : null, i, numeric));
		}
		// Each call builds a new table whose name ends in the current milliseconds, and returns
		// that name.
		String tableName = "d_order_qc" + System.currentTimeMillis();
		try (java.sql.Statement st = conn.createStatement()) {
			// "including all" copies d_order_qc's columns, defaults, constraints and indexes, so
			// the insert matches its column order.
			st.execute("create table " + tableName + " (like d_order_qc including all)");
			int rows = refillTable(conn, tableName, "insert into " + tableName + " " + sql + noticeLines(joins), notice1, notice2);
			// A result of 0 rows, or -1 from a failure inside refillTable, drops the new table and
			// returns "".
			if (rows > 0) return tableName;
			st.execute("drop table if exists " + tableName);
		} catch (Exception e) {
			logError("DbUtil.createQcTable : " + e);
		}
		return "";
	}

	/** F04 出貨通知單: 清空 d_order_out 後填入範圍內明細 (備註-出貨/銷貨單 取自 d_order_detl) 與客戶第一筆送貨地址; 傳回筆數, 失敗 -1 */
	public static int copyOutgoingOrders(String notice1, String notice2) {
		Connection conn = DatabaseManager.getPosConnection();
		Vector ad = columnNames(conn, "d_cust_addr_detl");
		// The lateral join needs cust_id, type and seq. If any is missing, every address column is
		// '' or 0.
		if (!(ad.contains("cust_id") && ad.contains("type") && ad.contains("seq"))) ad = new Vector();
		String sql = "insert into d_order_out select distinct on (d.made_id) d.notice, o.date, o.cust_id, coalesce(c.cust_sname,''), d.made_id,"
				+ " o.cust_order_id, d.prd_cust_id, d.mark_3, d.sale_memo, " + sourceColumn(ad, "a", "name", 4, false) + ", "
				+ sourceColumn(ad, "a", "tel", 5, false) + ", " + sourceColumn(ad, "a", "fax", 6, false) + ", " + sourceColumn(ad, "a", "contacter", 8, false) + ", "
				+ sourceColumn(ad, "a", "address", 9, false) + ", " + sourceColumn(ad, "a", null, 10, false) + ", "
				+ sourceColumn(ad, "a", null, 11, false) + ", " + sourceColumn(ad, "a", null, 12, false)
				+ noticeLines(ad.isEmpty() ? "" : " left join lateral (select * from d_cust_addr_detl x where x.cust_id=o.cust_id and x.type='送貨'"
						+ " order by x.seq limit 1) a on true");
		return refillTable(conn, "d_order_out", sql, notice1, notice2);
	}

	/** from ... where ... order by 子句 (兩個參數: 起迄通知單號); d 明細, o 訂單, c 客戶 */
	private static String noticeLines(String joins) {
		// Joins go before the where clause. The two ? are the notice range bound by refillTable.
		// The order by must start with d.made_id to satisfy distinct on.
		return " from d_order_detl d join d_order o on o.order_id=d.order_id left join d_cust c on c.cust_id=o.cust_id" + joins
				+ " where d.notice between ? and ? and coalesce(o.void_time,'')='' and length(d.made_id)>0 order by d.made_id, d.order_id, d.seq";
	}

	/** 清空 table 後執行 insertSql (起迄通知單號為參數), 同一交易; 傳回筆數, 失敗 -1 */
	private static int refillTable(Connection conn, String table, String insertSql, String notice1, String notice2) {
		// A blank notice2 means a single notice. A reversed range is swapped, so "B".."A" reads as
		// "A".."B". Comparison is by string, as in the SQL between.
		String from = notice1.trim(), to = notice2.trim().length() == 0 ? from : notice2.trim();
		if (to.compareTo(from) < 0) {
			String t = from;
			from = to;
			to = t;
		}
		try {
			conn.setAutoCommit(false);
			try (java.sql.Statement st = conn.createStatement(); PreparedStatement ps = conn.prepareStatement(insertSql)) {
				// The delete and the insert commit together, so on failure the previous contents
				// remain.
				st.executeUpdate("delete from " + table);
				ps.setString(1, from);
				ps.setString(2, to);
				int rows = ps.executeUpdate();
				conn.commit();
				return rows;
			} catch (Exception e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(true);
			}
		} catch (Exception e) {
			logError("DbUtil.refillTable : " + table + " : " + e);
			return -1;
		}
	}

	/** 資料表欄名 (依欄位順序); 無此表為空 */
	private static Vector columnNames(Connection conn, String table) {
		Vector names = new Vector();
		try {
			java.sql.DatabaseMetaData md = conn.getMetaData();
			String escape = md.getSearchStringEscape();
			// '_' is a wildcard in getColumns patterns. Escaping it stops d_prd_cust from also
			// matching names such as dXprdXcust.
			try (ResultSet rs = md.getColumns(null, null, table.replace("_", escape + "_"), null)) {
				while (rs.next()) names.addElement(rs.getString("COLUMN_NAME"));
			}
		} catch (Exception e) {
			logError("DbUtil.columnNames : " + table + " : " + e);
		}
		return names;
	}

	/** 來源欄運算式: 有 name 依名稱, 否則依位置 pos (0 起); 找不到為 '' 或 0. 數值欄非數字內容為 0 */
	private static String sourceColumn(Vector columns, String alias, String name, int pos, boolean numeric) {
		// Name lookup is exact. The position is 0-based into the ordinal order that getColumns
		// returns.
		String column = name != null ? (columns.contains(name) ? name : null) : (pos < columns.size() ? (String) columns.get(pos) : null);
		if (column == null) return numeric ? "0" : "''";
		// Quotes the identifier, doubling any quote in it. The text cast lets every source type go
		// through the same checks.
		String text = alias + ".\"" + column.replace("\"", "\"\"") + "\"::text";
		// Text such as " 12.5 ", "3." or ".5" is cast to numeric. Anything else, including NULL,
		// fails the match and becomes 0.
		return numeric ? "(case when " + text + " ~ '^\\s*[-+]?([0-9]+\\.?[0-9]*|\\.[0-9]+)\\s*$' then trim(" + text + ")::numeric else 0 end)"
				: "coalesce(" + text + ",'')";
	}

	private static void writeBackColumns(Shell shell, Table table, String sql, int keyColumn, int... valueColumns) {
		// With no rows, returns without touching the connection.
		if (table.getItemCount() == 0) return;
		Connection conn = DatabaseManager.getPosConnection();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (TableItem item : table.getItems()) {
				// Value columns are bound first and the key last, matching "... where made_id=?"
				// in each statement.
				for (int i = 0; i < valueColumns.length; i++) ps.setString(i + 1, item.getText(valueColumns[i]));
				ps.setString(valueColumns.length + 1, item.getText(keyColumn));
				ps.addBatch();
			}
			// The whole batch runs in one transaction and is committed after every row has been
			// added.
			conn.setAutoCommit(false);
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			logError("DbUtil.writeBackColumns : " + e);
			showError(shell, "備註寫回訂單明細失敗\n\n" + e.getMessage());
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (Exception e) {
			}
		}
	}

	/** 第一筆第一欄; 查無或錯誤為 null */
	private static String queryString(Connection conn, String sql, String... params) {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) {
				// A SQL NULL in the first column becomes "", so null only ever means no row or an
				// error.
				return rs.next() ? (rs.getString(1) == null ? "" : rs.getString(1)) : null;
			}
		} catch (Exception e) {
			logError("DbUtil.queryString : " + sql + " : " + e);
			return null;
		}
	}

	private static void showError(Shell shell, String message) {
		MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
		box.setText("提示訊息");
		box.setMessage(message);
		box.open();
	}

	// QueryWindow 資料表存取 ------------------------------------------------------
	// 欄位定義 String[]: [0]查詢代號 [1]欄名 [2]標題 [3]型態 [4]長度 [5]小數位 [6]輸入格式 [7]主鍵 [9]"x"提示
	// [11]下拉 [12]複選 [13]關聯 "表,鍵,欄,標題" (關聯欄在表格中多佔一欄)

	/** 主鍵欄 {欄名, 型態, 小數位, 欄位序, 表格欄序} */
	public static Vector getKeyColumns(Vector columnDefs) {
		Vector keys = new Vector();
		int tableColumn = 0;
		for (int i = 0; i < columnDefs.size(); i++) {
			String[] c = (String[]) columnDefs.get(i);
			// A non-empty c[7] marks a key. Linked columns take two table columns: definitions [a,
			// b linked, c] sit at table columns 0, 1 and 3.
			if (c[7].length() > 0) keys.addElement(new String[] { c[1], c[3], c[5], String.valueOf(i), String.valueOf(tableColumn) });
			tableColumn += c[13].length() > 0 ? 2 : 1;
		}
		return keys;
	}

	/** 查詢條件 ([1]欄名 [10]勾選 "y" [11]起 [12]迄) 轉 where 子句 (不含 where) */
	public static String buildWhereClause(String tableName, Vector params) {
		String where = "";
		for (int i = 0; i < params.size(); i++) {
			String[] p = (String[]) params.get(i);
			if (!p[10].equalsIgnoreCase("y")) continue;
			// Single quotes in values are doubled so the value stays inside the quoted literal.
			String col = tableName + "." + p[1], from = p[11].replace("'", "''"), to = p[12].replace("'", "''");
			// Both ends give an inclusive range. One end gives equality with that value. Neither
			// end adds no condition.
			if (from.length() > 0 && to.length() > 0) {
				where += "(" + col + ">='" + from + "' and " + col + "<='" + to + "') and ";
			} else if (from.length() > 0 || to.length() > 0) {
				where += "(" + col + "='" + (from.length() > 0 ? from : to) + "') and ";
			}
		}
		// Strips the trailing " and " (5 characters).
		return where.length() > 0 ? where.substring(0, where.length() - 5) : where;
	}

	/** 顯示進度條, 背景讀取資料表全部欄位 (關聯欄附帶說明) */
	public static Vector runWithProgress(Connection conn, String tableName, Vector columnDefs, String whereClause) {
		// Reset before the worker thread starts, so rows from an earlier call are not returned.
		results = new Vector();
		try {
			Display display = Display.getDefault();
			Shell shell = new Shell(SWT.BORDER);
			Monitor monitor = display.getMonitors()[0];
			// Centres the 500x60 window on the first monitor. Math.max keeps it at the monitor's
			// origin when the monitor is smaller.
			shell.setBounds(monitor.getBounds().x + Math.max(0, (monitor.getBounds().width - 500) / 2),
					monitor.getBounds().y + Math.max(0, (monitor.getBounds().height - 60) / 2), 500, 60);
			shell.setBackground(new Color(display, new RGB(64, 128, 128)));
			shell.addPaintListener(new ShellBorderPainter(shell, display));
			ProgressBar bar = new ProgressBar(shell, SWT.HORIZONTAL);
			bar.setMinimum(0);
			bar.setMaximum(100);
			bar.setBounds(6, 6, 480, 42);
			bar.addPaintListener(new ProgressLabelPainter(bar, display));
			new SyncWorkerThread(display, bar, shell, conn, tableName, columnDefs, whereClause).start();
			shell.open();
			// The SWT event loop runs here until the shell is disposed, so this call blocks until
			// then.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
			}
		} catch (Exception e) {
			logError("DbUtil.runWithProgress : " + e);
		}
		return results;
	}

	/** 讀取資料表各列 (String[]), 依主鍵排序, 進度顯示在 bar */
	public static Vector queryRowsWithProgress(Connection conn, String tableName, Vector columnDefs, String whereClause, ProgressBar bar) {
		Vector rows = new Vector();
		String where = whereClause.length() == 0 ? "" : " where " + whereClause;
		String orderBy = "";
		Vector keys = getKeyColumns(columnDefs);
		// Sorts by the key columns in definition order. With no keys, there is no order by.
		for (int i = 0; i < keys.size(); i++) orderBy += (i == 0 ? " order by " : ",") + tableName + "." + ((String[]) keys.get(i))[0];
		try {
			int count = 0;
			// The count is used only to scale the bar, e.g. row 3 of 12 -> 25.
			try (PreparedStatement ps = conn.prepareStatement("select count(*) from " + tableName + where); ResultSet rs = ps.executeQuery()) {
				if (rs.next()) count = rs.getInt(1);
			}
			try (PreparedStatement ps = conn.prepareStatement(selectSql(tableName, columnDefs) + where + orderBy); ResultSet rs = ps.executeQuery()) {
				int done = 0;
				while (rs.next()) {
					if (count > 0) bar.setSelection(++done * 100 / count);
					Vector row = new Vector();
					int col = 1;
					for (int i = 0; i < columnDefs.size(); i++) {
						String[] c = (String[]) columnDefs.get(i);
						row.addElement(columnText(rs, col++, c));
						// A linked column's description follows its value, matching the extra
						// field from selectSql, so col runs ahead of i.
						if (c[13].length() > 0) row.addElement(nullToEmpty(rs.getString(col++)));
					}
					rows.addElement(row.toArray(new String[0]));
				}
			}
		} catch (Exception e) {
			logError("DbUtil.queryRowsWithProgress : " + tableName + " : " + e);
		}
		return rows;
	}

	/**
	 * 依主鍵值讀一筆, 每欄 {提示"※", 標題, 值, 關聯說明, 查詢方式 call_id/combo/mcombo, 查詢參數};
	 * keyValues 為空時只有欄位說明.
	 */
	public static Vector loadColumnDescriptors(Connection conn, String tableName, Vector columnDefs, Vector keyValues) {
		Vector fields = new Vector();
		for (int i = 0; i < columnDefs.size(); i++) {
			String[] c = (String[]) columnDefs.get(i);
			// Lookup precedence is c[0] (call_id), then c[11] (combo), then c[12] (mcombo).
			String type = c[0].length() > 0 ? "call_id" : c[11].length() > 0 ? "combo" : c[12].length() > 0 ? "mcombo" : "";
			String param = c[0].length() > 0 ? c[0] : c[11].length() > 0 ? c[11] : c[12];
			fields.addElement(new String[] { c[9].equals("x") ? "※" : "", c[2], "", "", type, param });
		}
		Vector keys = getKeyColumns(columnDefs);
		// Without key values or key columns, only the descriptions are returned and every value
		// stays "".
		if (keyValues == null || keyValues.size() == 0 || keys.size() == 0) return fields;
		String where = "";
		for (int i = 0; i < keys.size(); i++) where += (i == 0 ? " where " : " and ") + tableName + "." + ((String[]) keys.get(i))[0] + "=?";
		try (PreparedStatement ps = conn.prepareStatement(selectSql(tableName, columnDefs) + where)) {
			for (int i = 0; i < keys.size(); i++) setValue(ps, i + 1, ((String[]) keys.get(i))[1], Integer.parseInt(((String[]) keys.get(i))[2]), (String) keyValues.get(i));
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					int col = 1;
					for (int i = 0; i < columnDefs.size(); i++) {
						String[] c = (String[]) columnDefs.get(i);
						String[] f = (String[]) fields.get(i);
						f[2] = columnText(rs, col++, c);
						if (c[13].length() > 0) f[3] = nullToEmpty(rs.getString(col++));
					}
				}
			}
		} catch (Exception e) {
			logError("DbUtil.loadColumnDescriptors : " + tableName + " : " + e);
		}
		return fields;
	}

	/** rows 第 index 列的主鍵值; 沒有資料時為空字串 */
	public static Vector getRowValues(Vector columnDefs, Vector rows, int index) {
		Vector keys = getKeyColumns(columnDefs);
		Vector values = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			// Reads by table-column index [4], which already skips the extra field of linked
			// columns.
			values.addElement(index >= 0 && index < rows.size() ? ((String[]) rows.get(index))[Integer.parseInt(((String[]) keys.get(i))[4])] : "");
		}
		return values;
	}

	/** 表格第 index 列的主鍵值; 超出範圍時為空字串 */
	public static Vector getTableRowValues(Vector columnDefs, Table table, int index) {
		Vector keys = getKeyColumns(columnDefs);
		Vector values = new Vector();
		for (int i = 0; i < keys.size(); i++) {
			values.addElement(index >= 0 && index < table.getItemCount() ? table.getItem(index).getText(Integer.parseInt(((String[]) keys.get(i))[4])) : "");
		}
		return values;
	}

	/** 關聯 "表,鍵,欄" 查 value 的說明; 未設定關聯為 "", 查無為 null */
	public static String queryFieldValue(Connection conn, String link, String value) {
		String[] p = link.replace(",", "@").split("@");
		if (link.length() == 0 || p.length < 3) return "";
		return queryString(conn, "select " + p[2] + " from " + p[0] + " where " + p[1] + "=?", value);
	}

	/**
	 * 新增 (mode "新增") 或更新一筆: textFields 依欄位順序; 主鍵不可空白, 鍵值重覆時失敗.
	 * 成功傳回新的主鍵值, 失敗提示並傳回空 Vector.
	 */
	public static Vector saveRecord(Shell shell, Connection conn, String tableName, Vector columnDefs, Vector oldKeyValues, Text[] textFields, String mode) {
		Vector keys = getKeyColumns(columnDefs);
		Vector newKeyValues = new Vector();
		boolean keyChanged = false;
		for (int i = 0; i < keys.size(); i++) {
			// textFields holds one field per definition, so the key text is found by definition
			// index [3].
			String value = textFields[Integer.parseInt(((String[]) keys.get(i))[3])].getText();
			if (value.length() == 0) {
				showError(shell, "資料" + mode + "失敗!!唯一鍵值(編號)沒有設定資料");
				return new Vector();
			}
			newKeyValues.addElement(value);
			// The key counts as changed if any part differs, or if there is no old value for that
			// part.
			keyChanged |= i >= oldKeyValues.size() || !value.equals(oldKeyValues.get(i));
		}
		boolean insert = mode.equals("新增");
		boolean saved = false;
		// Existence is checked only for an insert or a key change. A plain update with the same
		// keys skips the check.
		if (!(insert || keyChanged) || !recordExists(conn, tableName, keys, newKeyValues)) {
			try (PreparedStatement ps = conn.prepareStatement(insert ? SqlUtil.buildInsertSql(columnDefs, tableName) : SqlUtil.buildUpdateSql(columnDefs, tableName))) {
				for (int i = 0; i < columnDefs.size(); i++) {
					String[] c = (String[]) columnDefs.get(i);
					setValue(ps, i + 1, c[3], Integer.parseInt(c[5]), textFields[i].getText());
				}
				if (!insert) {
					for (int i = 0; i < keys.size(); i++) {
						String[] k = (String[]) keys.get(i);
						// The old key values are bound after all column values, from
						// columnDefs.size()+1 onward.
						setValue(ps, columnDefs.size() + i + 1, k[1], Integer.parseInt(k[2]), (String) oldKeyValues.get(i));
					}
				}
				// Zero affected rows also counts as failure and shows the duplicate-key message.
				saved = ps.executeUpdate() > 0;
			} catch (Exception e) {
				logError("DbUtil.saveRecord : " + tableName + " : " + e);
			}
		}
		if (!saved) {
			showError(shell, "資料" + mode + "失敗!!可能唯一鍵值(編號)重覆");
			return new Vector();
		}
		return newKeyValues;
	}

	/** 刪除表格中勾選的列 (依主鍵), 先確認; 成功寫入操作記錄 */
	public static boolean deleteCheckedRows(Shell shell, Connection conn, String tableName, Vector columnDefs, Table table) {
		Vector keys = getKeyColumns(columnDefs);
		Vector checked = new Vector();
		for (TableItem item : table.getItems()) {
			if (!item.getChecked()) continue;
			String[] values = new String[keys.size()];
			// Key texts are collected before the confirm dialog opens.
			for (int k = 0; k < keys.size(); k++) values[k] = item.getText(Integer.parseInt(((String[]) keys.get(k))[4]));
			checked.addElement(values);
		}
		if (checked.size() == 0) {
			showError(shell, "沒有勾選資料!!");
			return false;
		}
		MessageBox confirm = new MessageBox(shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
		confirm.setText("");
		confirm.setMessage("是否刪除所勾選的資料?\n\n 共 " + checked.size() + " 筆\n\n請注意 : 刪除後不能還原");
		if (confirm.open() != SWT.YES) return false;
		String log = "刪除|";
		try (PreparedStatement ps = conn.prepareStatement(SqlUtil.buildDeleteSql(columnDefs, tableName))) {
			for (int i = 0; i < checked.size(); i++) {
				String[] values = (String[]) checked.get(i);
				for (int k = 0; k < keys.size(); k++) {
					String[] key = (String[]) keys.get(k);
					setValue(ps, k + 1, key[1], Integer.parseInt(key[2]), values[k]);
					// The log lists each key value of each row, separated by |, e.g. 刪除|A|1|B|2|.
					log += values[k] + "|";
				}
				ps.addBatch();
			}
			// All deletes run in one batch and one transaction. On error, the catch rolls them
			// back.
			conn.setAutoCommit(false);
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			logError("DbUtil.deleteCheckedRows : " + tableName + " : " + e);
			try {
				conn.rollback();
			} catch (Exception ignored) {
			}
			showError(shell, "刪除結果 : 失敗");
			return false;
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (Exception ignored) {
			}
		}
		// Written only after the commit has succeeded.
		SqlUtil.writeLog(log);
		return true;
	}

	private static boolean recordExists(Connection conn, String tableName, Vector keys, Vector keyValues) {
		String sql = "select 1 from " + tableName;
		for (int i = 0; i < keys.size(); i++) sql += (i == 0 ? " where " : " and ") + ((String[]) keys.get(i))[0] + "=?";
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < keys.size(); i++) {
				String[] k = (String[]) keys.get(i);
				setValue(ps, i + 1, k[1], Integer.parseInt(k[2]), (String) keyValues.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		} catch (Exception e) {
			logError("DbUtil.recordExists : " + tableName + " : " + e);
			return false;
		}
	}

	/** select 全部欄位, 有關聯的欄位 left join 取說明 */
	private static String selectSql(String tableName, Vector columnDefs) {
		String fields = "", joins = "";
		for (int i = 0; i < columnDefs.size(); i++) {
			String[] c = (String[]) columnDefs.get(i);
			fields += (i == 0 ? "" : ",") + tableName + "." + c[1];
			String[] link = c[13].replace(",", "@").split("@");
			// The link is "table,key,column[,title]". With fewer than 3 parts, no join or extra
			// field is added.
			if (c[13].length() > 0 && link.length >= 3) {
				joins += " " + SqlUtil.buildSingleLeftJoin(tableName, c[1], link[0], link[1]);
				fields += "," + link[0] + "." + link[2];
			}
		}
		return "select " + fields + " from " + tableName + joins;
	}

	private static String columnText(ResultSet rs, int col, String[] columnDef) throws Exception {
		String type = columnDef[3];
		// Types are matched by substring, with float/num tested before int, so "numeric" is
		// decimal. A SQL NULL number reads as 0.
		if (type.contains("float") || type.contains("num")) return formatAmount(rs.getDouble(col), Integer.parseInt(columnDef[5]));
		if (type.contains("int")) return String.valueOf(rs.getInt(col));
		return nullToEmpty(rs.getString(col));
	}

	private static void setValue(PreparedStatement ps, int index, String type, int scale, String value) throws Exception {
		if (type.contains("int") || type.contains("num") || type.contains("float")) {
			// Empty text is bound as 0, and other values are rounded HALF_UP to scale. Non-numeric
			// text throws to the caller.
			double v = roundTo(Double.parseDouble(value.length() == 0 ? "0" : value), scale);
			if (type.contains("int") || scale == 0) {
				// Integer types and scale 0 are bound as a long after rounding: "12.5" with scale
				// 0 -> 13.
				ps.setLong(index, (long) v);
			} else {
				ps.setDouble(index, v);
			}
		} else {
			ps.setString(index, value);
		}
	}

	private static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}
}
