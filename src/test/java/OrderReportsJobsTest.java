import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.Test;

/**
 * The order report jobs F05-F09 (d_order_detail_1-4, 6) run as ReportDispatcher runs them, on a few
 * orders of station ZTO: the conditions pick some order lines (made_id ZTM..) and leave others out;
 * the voided order ZTO4 never shows.
 */
public class OrderReportsJobsTest {
	/**
	 * Every key starts with ZTO or ZTOC, so the like patterns of clean remove exactly these rows.
	 * ZTO4 is the only order with a void_time. Line ZTM12 has 50 ordered and 20 out, which leaves
	 * 30 open. The quantities of ZTO1 and ZTO2 sum to 100 + 50 + 70 = 220.
	 */
	private static final String[] SEED = {
		"insert into d_cust (cust_id,cust_sname) values ('ZTOC1','甲客戶'),('ZTOC2','乙客戶'),('ZTOC3','丙客戶')",
		"insert into d_order (order_id,station_id,date,cust_id,currency_id,void_time) values"
				+ " ('ZTO1','ZTO','2091/01/05','ZTOC1','TWD',''),('ZTO2','ZTO','2091/01/20','ZTOC2','USD',''),"
				+ " ('ZTO3','ZTO','2091/02/01','ZTOC3','TWD',''),('ZTO4','ZTO','2091/01/10','ZTOC1','TWD','2091/01/11 08:00:00')",
		"insert into d_order_detl (order_id,seq,prd_cust_id,qty,qty_out,price,amt,date_adv,made_id) values"
				+ " ('ZTO1',1,'ZTP-A',100,100,10,1000,'2091/02/10','ZTM11'),('ZTO1',2,'ZTP-B',50,20,3,150,'2091/03/15','ZTM12'),"
				+ " ('ZTO2',1,'ZTP-A',70,0,1.5,105,'2091/02/20','ZTM21'),('ZTO3',1,'ZTP-C',30,0,2,60,'2091/04/01','ZTM31'),"
				+ " ('ZTO4',1,'ZTP-A',999,0,1,999,'2091/02/15','ZTM41')",
	};

	/** Seeds the orders, runs report order/ix, removes the orders again. */
	private static String report(int ix, String... args) throws Exception {
		Statement st = ReportRun.pos().createStatement();
		try {
			// Removes rows left by a run that stopped halfway, so the inserts below do not meet
			// existing keys.
			clean(st);
			for (String sql : SEED)
				st.executeUpdate(sql);
			return ReportRun.text("order", ix, args);
		} finally {
			clean(st);
			st.close();
		}
	}

	private static void clean(Statement st) throws Exception {
		// Order lines go first, then the orders, then the customers they name.
		st.executeUpdate("delete from d_order_detl where order_id like 'ZTO%'");
		st.executeUpdate("delete from d_order where order_id like 'ZTO%'");
		st.executeUpdate("delete from d_cust where cust_id like 'ZTOC%'");
	}

	/**
	 * Each part must occur after the end of the previous match, so a string that is wanted twice
	 * must appear twice.
	 */
	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			int i = text.indexOf(part, at);
			assertTrue("\"" + part + "\" after position " + at + " in:\n" + text, i >= 0);
			at = i + part.length();
		}
	}

	private static void assertAll(String text, String... parts) {
		for (String part : parts)
			assertTrue("\"" + part + "\" in:\n" + text, text.contains(part));
	}

	private static void assertNone(String text, String... parts) {
		for (String part : parts)
			assertFalse("\"" + part + "\" in:\n" + text, text.contains(part));
	}

	@Test
	public void f05OrderDetailByOrderDateAndCustomer() throws Exception {
		String text = report(1, "ZTO", "2091/01/01", "2091/01/31", "ZTOC1", "ZTOC2");
		assertInOrder(text, "訂單明細表", "ZTO1", "甲客戶", "ZTP-A", "1,000", "ZTP-B", "150", "ZTO2", "乙客戶", "105.00", "合計", "220");
		assertAll(text, "TWD 1,150", "USD 105.00"); // the amount total: one line per currency
		assertNone(text, "ZTO3", "丙客戶", "ZTO4", "999");
	}

	@Test
	public void f05SelectingNothingMakesNoFile() throws Exception {
		assertEquals("", report(1, "ZTO", "2092/01/01", "2092/12/31", "", ""));
	}

	@Test
	public void f06OpenLinesByCustomerProduct() throws Exception {
		String text = report(2, "ZTO", "ZTP-A", "ZTP-B", "", "", "1");
		// Only unfinished lines show: ZTM21 has 70 open and ZTM12 has 50 − 20 = 30 open. The
		// totals are 120 ordered, 20 out and 100 open.
		assertInOrder(text, "客戶產品訂單狀況表", "ZTP-A", "ZTM21", "70", "未完", "小計 ZTP-A", "ZTP-B", "ZTM12", "50", "20", "30",
				"未完", "小計 ZTP-B", "合計", "120", "20", "100");
		assertNone(text, "ZTM11", "ZTM31", "ZTM41", "完成");
	}

	@Test
	public void f07ByCustomerAndDeliveryDate() throws Exception {
		String text = report(3, "ZTO", "ZTOC1", "ZTOC3", "2091/02/01", "2091/03/31", "0");
		assertInOrder(text, "客戶預交狀況表", "ZTOC1", "2091/02/10", "ZTM11", "完成", "2091/03/15", "ZTM12", "未完", "小計 ZTOC1",
				"ZTOC2", "2091/02/20", "ZTM21", "小計 ZTOC2", "合計", "220");
		assertNone(text, "ZTM31", "ZTM41", "丙客戶");
	}

	@Test
	public void f08CompletedLinesByDeliveryDate() throws Exception {
		// Only ZTM11 has a February delivery date and qty_out equal to qty.
		String text = report(4, "ZTO", "2091/02/01", "2091/02/28", "2");
		assertInOrder(text, "預交日期狀況表", "2091/02/10", "ZTOC1", "ZTM11", "100", "完成", "合計");
		assertNone(text, "ZTM21", "ZTM12", "ZTM31", "ZTM41", "未完");
	}

	@Test
	public void f09MonthlyDeliveryTotals() throws Exception {
		String text = report(6, "ZTO", "209102", "209103");
		// The 209102 subtotal is 100 + 70 = 170.
		assertInOrder(text, "每月預交統計表", "209102", "ZTOC1", "甲客戶", "TWD", "100", "1,000", "ZTOC2", "乙客戶", "USD", "70", "105.00",
				"小計 209102", "170", "209103", "ZTOC1", "50", "150", "小計 209103", "合計", "220");
		assertAll(text, "TWD 1,150", "USD 105.00");
		// The voided ZTO4 would raise the February figures of ZTOC1 to 1,099 in quantity or 1,999
		// in amount.
		assertNone(text, "209104", "丙客戶", "1,099", "1,999");
	}

	@Test
	public void f01ShipReadinessPrintsTheOpenLinesWithTheirShippingMark() throws Exception {
		Statement st = ReportRun.pos().createStatement();
		java.io.File file = java.io.File.createTempFile("order_ready", ".pdf");
		try {
			clean(st);
			// d_prd_cust rows of these customers are removed as well, since this test inserts
			// some.
			st.executeUpdate("delete from d_prd_cust where cust_id like 'ZTOC%'");
			for (String sql : SEED)
				st.executeUpdate(sql);
			st.executeUpdate("update d_order_detl set mark_3='ZT SHIP BY SEA' where order_id='ZTO1' and seq=2");
			st.executeUpdate("insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZTOC1','ZTP-A','ZTPA'),('ZTOC1','ZTP-B','ZTPB'),"
					+ "('ZTOC2','ZTP-A','ZTPA')");
			// as 預定出貨準備表 of F01 does once 公司代碼 and the 預交日期 range are in
			MainFrame.display.syncExec(() -> app.order.OrderReports.showProgressWindow(file.getPath(), "ZTO", "2091/02/01", "2091/03/31"));
			String text = ReportRun.read(file);
			assertInOrder(text, "預定出貨準備表", "2091/03/15", "ZTM12", "ZTOC1", "ZTP-B", "30", "甲客戶", "ZT SHIP BY SEA", "2091/02/20",
					"ZTM21", "ZTOC2", "ZTP-A", "70", "乙客戶");
			assertNone(text, "ZTM11", "ZTM31", "ZTM41"); // shipped in full, out of the range, voided
		} finally {
			clean(st);
			st.executeUpdate("delete from d_prd_cust where cust_id like 'ZTOC%'");
			st.close();
		}
	}
}
