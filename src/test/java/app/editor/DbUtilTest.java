package app.editor;

import static org.junit.Assert.*;

import java.time.LocalDate;

import org.junit.Test;

public class DbUtilTest {

	@Test
	public void currentDateTimeAndRocFormats() {
		String date = DbUtil.getDate();
		assertTrue(date, date.matches("\\d{4}/\\d{2}/\\d{2}"));
		assertTrue(DbUtil.isValidDateTime(DbUtil.getDateTime()));
		assertTrue(DbUtil.isValidTime(DbUtil.getTime()));
		assertEquals(date.substring(0, 4), DbUtil.currentYear());
		assertEquals(date.replace("/", "").substring(0, 6), DbUtil.currentYearMonth());

		// 民國日期 yyyMMdd: 西元年 - 1911, 補滿 3 位
		String roc = DbUtil.getRocDate();
		assertEquals(7, roc.length());
		assertEquals(Integer.parseInt(date.substring(0, 4)) - 1911, Integer.parseInt(roc.substring(0, 3)));
		assertEquals(date.substring(5, 7) + date.substring(8), roc.substring(3));
		assertEquals(roc.substring(0, 5), DbUtil.rocYearMonth());
		// 2010 - 1911 = 99, padded to 099, followed by month and day: 0991231.
		assertEquals("0991231", DbUtil.toRocDate(LocalDate.of(2010, 12, 31)));
	}

	@Test
	public void validatesDates() {
		// 2000 is divisible by 400 and is a leap year; 1900 is a century and is not. Only
		// yyyy/MM/dd with two-digit parts passes.
		assertTrue(DbUtil.isValidDate("2024/02/29"));
		assertFalse(DbUtil.isValidDate("2023/02/29"));
		assertTrue(DbUtil.isValidDate("2000/02/29"));
		assertFalse(DbUtil.isValidDate("1900/02/29"));
		assertFalse(DbUtil.isValidDate("2024/04/31"));
		assertFalse(DbUtil.isValidDate("2024/13/01"));
		assertFalse(DbUtil.isValidDate("2024-01-01"));
		assertFalse(DbUtil.isValidDate("2024/1/01"));
		assertFalse(DbUtil.isValidDate(""));
		// 民國日期 (date_tw 欄)
		assertTrue(DbUtil.isValidDate("1130229"));
		assertFalse(DbUtil.isValidDate("1120229"));
		assertFalse(DbUtil.isDate("1130229"));
	}

	@Test
	public void validatesTimesMonthsAndWeekCodes() {
		assertTrue(DbUtil.isValidTime("00:00:00"));
		assertTrue(DbUtil.isValidTime("23:59:59"));
		assertFalse(DbUtil.isValidTime("24:00:00"));
		assertFalse(DbUtil.isValidTime("12:60:00"));
		assertFalse(DbUtil.isValidTime("12:00"));

		assertTrue(DbUtil.isValidDateTime("2024/02/29 13:05:00"));
		assertFalse(DbUtil.isValidDateTime("2023/02/29 13:05:00"));
		assertFalse(DbUtil.isValidDateTime("2024/02/29T13:05:00"));

		assertTrue(DbUtil.isValidYearMonth("202412"));
		assertTrue(DbUtil.isValidYearMonth("2024/01"));
		assertFalse(DbUtil.isValidYearMonth("202413"));
		assertFalse(DbUtil.isValidYearMonth("202400"));
		assertFalse(DbUtil.isValidYearMonth("2024"));

		// The first two digits are a week from 01 to 53 and must be followed by two more digits.
		assertTrue(DbUtil.isValidWeekCode("0124"));
		assertTrue(DbUtil.isValidWeekCode("5399"));
		assertFalse(DbUtil.isValidWeekCode("0024"));
		assertFalse(DbUtil.isValidWeekCode("5424"));
		assertFalse(DbUtil.isValidWeekCode("124"));
	}

	@Test
	public void shiftsDatesAndCountsDaysAcrossMonthAndYearEnds() {
		assertEquals("2024/01/01", DbUtil.shiftDate("2023/12/31", 1));
		assertEquals("2024/02/29", DbUtil.shiftDate("2024/03/01", -1));
		assertEquals("2023/03/01", DbUtil.shiftDate("2023/02/28", 1));
		assertEquals("2025/01/06", DbUtil.shiftDate("2024/12/31", 6));

		// The result is the first date minus the second, so an earlier first date gives a negative
		// count.
		assertEquals(1, DbUtil.daysBetween("2024/01/01", "2023/12/31"));
		assertEquals(2, DbUtil.daysBetween("2024/03/01", "2024/02/28"));
		assertEquals(-366, DbUtil.daysBetween("2024/01/01", "2025/01/01"));
		// January's 31 days plus February's 29 days make 60, so 2024/03/01 is day 61.
		assertEquals(61, DbUtil.daysBetween("2024/03/01", "2024/01/01") + 1); // 一年中的第幾天

		assertEquals("202401", DbUtil.nextMonth("202312"));
		assertEquals("2024/01", DbUtil.nextMonth("2023/12"));
		assertEquals("202312", DbUtil.toPreviousMonth("202401"));

		assertEquals("一", DbUtil.weekdayChinese("2024/01/01"));
		assertEquals("日", DbUtil.weekdayChinese("2024/01/07"));
		assertEquals("四", DbUtil.weekdayChinese("2024/02/29"));
		assertEquals("", DbUtil.weekdayChinese("2023/02/29"));

		assertEquals("May 01, 2024", DbUtil.toMonthNameDate("2024/05/01"));
		assertEquals(DbUtil.shiftDate(DbUtil.getDate(), 3), DbUtil.dateOffsetFromToday(3));
	}

	@Test
	public void checksIdAndInvoiceNumbers() {
		assertTrue(DbUtil.isValidIdNumber("A123456789"));
		assertTrue(DbUtil.isValidIdNumber("I200000005")); // I = 34
		assertTrue(DbUtil.isValidIdNumber("Z200000004")); // Z = 33
		assertFalse(DbUtil.isValidIdNumber("A123456788"));
		assertFalse(DbUtil.isValidIdNumber("A323456789"));
		assertFalse(DbUtil.isValidIdNumber("a123456789"));
		assertFalse(DbUtil.isValidIdNumber("A12345678"));
		// invoice 欄也收統一發票號碼
		assertTrue(DbUtil.isValidIdNumber("AB12345678"));
		assertFalse(DbUtil.isValidIdNumber("AB1234567"));
	}

	@Test
	public void checksUniformNumbers() {
		// Weights 1,2,1,2,1,2,4,1 give product digit sums 0+8+5+9+5+4+2+7 = 40, a multiple of 10;
		// a final 8 makes 41.
		assertTrue(DbUtil.isValidUniformNumber("04595257"));
		assertFalse(DbUtil.isValidUniformNumber("04595258"));
		// 第 7 碼為 7: 加總 30 或 29 (29+1) 都可以, 28 不行
		assertTrue(DbUtil.isValidUniformNumber("10458575"));
		assertTrue(DbUtil.isValidUniformNumber("10458574"));
		assertFalse(DbUtil.isValidUniformNumber("10458573"));
		assertFalse(DbUtil.isValidUniformNumber("0459525"));
		assertFalse(DbUtil.isValidUniformNumber("0459525A"));
	}

	@Test
	public void roundsHalfUpWithDecimalPrecision() {
		assertEquals(3.0, DbUtil.roundTo(2.5, 0), 0);
		// Half-up works away from zero: -2.5 gives -3.
		assertEquals(-3.0, DbUtil.roundTo(-2.5, 0), 0);
		assertEquals(-2.0, DbUtil.roundTo(-2.4, 0), 0);
		// As doubles, 1.005 and 2.675 lie just below the half, so these expect the decimal value
		// to be rounded.
		assertEquals(1.01, DbUtil.roundTo(1.005, 2), 0);
		assertEquals(2.68, DbUtil.roundTo(2.675, 2), 0);

		assertEquals(0.3, DbUtil.addPrecise(0.1, 0.2, 2), 0);
		assertEquals(0.1, DbUtil.subtractPrecise(0.3, 0.2, 2), 0);
		assertEquals(115.0, DbUtil.multiplyPrecise(1.15, 100, 0), 0);
		assertEquals(0.3333, DbUtil.dividePrecise(1, 3, 4), 0);
		assertEquals(-0.67, DbUtil.dividePrecise(-2, 3, 2), 0);
		// Division by zero gives 0, not an exception or infinity.
		assertEquals(0.0, DbUtil.dividePrecise(5, 0, 2), 0);
	}

	@Test
	public void formatsAmountsAndPads() {
		// 欄位內容: 不加千分位
		assertEquals("1234.50", DbUtil.formatAmount(1234.5, 2));
		assertEquals("-0.01", DbUtil.formatAmount(-0.005, 2));
		assertEquals("3", DbUtil.formatAmount(2.5, 0));
		assertEquals("12.35", DbUtil.formatCurrency("12.345", 2));
		assertEquals("2024/01/01", DbUtil.formatCurrency("2024/01/01", 2));
		assertEquals("", DbUtil.formatCurrency("", 2));
		// 報表: 千分位
		assertEquals("1,234,567.89", DbUtil.formatNumber(1234567.885, 2));
		assertEquals("-1,234.5000", DbUtil.formatNumber(-1234.5, 4));
		assertEquals("1,235", DbUtil.formatNumber(1234.5, 0));
		assertEquals("1,234,567", DbUtil.formatInteger(1234567));

		assertEquals("007", DbUtil.padIntTo(7, 3));
		assertEquals("2024", DbUtil.padIntTo(2024, 3));
		assertEquals("   12", DbUtil.padLeft("12", 5));
		assertEquals("toolong", DbUtil.padLeft("toolong", 3));
		assertEquals("       120", DbUtil.padLeftTen(120, 10));
		assertEquals("000", DbUtil.repeatString("0", 3));
	}

	@Test
	public void recognisesNumbers() {
		assertTrue(DbUtil.isDigits("0123"));
		assertFalse(DbUtil.isDigits("-1"));
		assertFalse(DbUtil.isDigits(""));
		assertTrue(DbUtil.isNumeric("-12.50"));
		assertTrue(DbUtil.isNumeric("7"));
		assertFalse(DbUtil.isNumeric("1.2.3"));
		assertFalse(DbUtil.isNumeric("."));
	}

	@Test
	public void aesRoundTrip() throws Exception {
		String plain = "密碼 pass@@2024/01/01";
		String base64 = DbUtil.encryptAes("operator01", plain, false);
		assertNotEquals(plain, base64);
		// The same key and text always give the same output, so no random IV is mixed in.
		assertEquals(base64, DbUtil.encryptAes("operator01", plain, false));
		assertEquals(plain, DbUtil.decryptAes("operator01", base64, false));

		String hex = DbUtil.encryptAes("a-much-longer-key-than-16-bytes", plain, true);
		assertTrue(hex.matches("[0-9a-f]+"));
		assertEquals(plain, DbUtil.decryptAes("a-much-longer-key-than-16-bytes", hex, true));

		// 短明文加密成一個 16 位元組區塊, Base64 以 "==" 結尾 (授權碼據此比對)
		assertTrue(DbUtil.encryptAes("k", "sli", false).endsWith("=="));
		try {
			assertNotEquals(plain, DbUtil.decryptAes("other", base64, false));
		} catch (Exception expected) {
			// 錯誤金鑰通常在去除補位時失敗
		}
	}
}
