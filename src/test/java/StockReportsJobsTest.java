import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.Test;

/** The stock and material need reports (M01-M03, K07) through ReportProgressDialog and the report server stand-in. */
public class StockReportsJobsTest {

	/**
	 * Each entry is "table:key column"; clean() deletes the rows whose key starts with ZTSK.
	 */
	private static final String[] TABLES = { "d_prd_2017:prd_id", "d_prd_in:prd_in_id", "d_prd_in_detl:prd_in_id",
			"d_prd_out:prd_out_id", "d_prd_out_detl:prd_out_id", "d_prd_oub:prd_oub_id", "d_prd_oub_detl:prd_oub_id",
			"d_matr_out:matr_out_id", "d_matr_out_detl:matr_out_id", "d_mpd_in:mpd_in_id", "d_mpd_in_detl:mpd_in_id",
			"d_mpd_io:mpd_io_id", "d_mpd_io_detl:mpd_io_id", "d_order:order_id", "d_order_detl:order_id",
			"d_prd_cust:cust_id", "d_bom_detl:prd_id" };

	private static void exec(String... sql) throws Exception {
		Statement st = ReportRun.pos().createStatement();
		for (String s : sql)
			st.executeUpdate(s);
		st.close();
	}

	private static void clean() throws Exception {
		for (String t : TABLES)
			exec("delete from " + t.split(":")[0] + " where " + t.split(":")[1] + " like 'ZTSK%'");
	}

	/** Products ZTSK01-03 and their moves around May 2031 in warehouses A and B. */
	private static void seedStock() throws Exception {
		clean();
		exec("insert into d_prd_2017 (prd_id,prd_name,unit,stock_ini,stock_ini_a,stock_ini_b) values"
				+ " ('ZTSK01','ZT燈泡甲','PCS',500,400,100),('ZTSK02','ZT燈泡乙','PCS',0,0,0),('ZTSK03','ZT燈泡丙','PCS',0,0,0)",
				"insert into d_matr_out (matr_out_id,date,stk_id) values ('ZTSKM1','2031/04/20','A')",
				"insert into d_matr_out_detl (matr_out_id,seq,prd_id,qty_real) values ('ZTSKM1',1,'ZTSK01',13)",
				"insert into d_prd_in (prd_in_id,date,stk_id,void_time) values ('ZTSKI1','2031/05/03','A',''),"
						+ " ('ZTSKI2','2031/05/04','B',''),('ZTSKI3','2031/05/05','A','2031/05/06 08:00:00')",
				"insert into d_prd_in_detl (prd_in_id,seq,prd_id,qty) values ('ZTSKI1',1,'ZTSK01',40),('ZTSKI1',2,'ZTSK03',77777),"
						+ " ('ZTSKI2',1,'ZTSK01',300),('ZTSKI3',1,'ZTSK01',4444)",
				"insert into d_prd_out (prd_out_id,date,stk_id) values ('ZTSKO1','2031/05/10','A')",
				"insert into d_prd_out_detl (prd_out_id,seq,prd_id,qty) values ('ZTSKO1',1,'ZTSK01',15),('ZTSKO1',2,'ZTSK02',5)",
				"insert into d_prd_oub (prd_oub_id,date,stk_id) values ('ZTSKR1','2031/05/15','B')",
				"insert into d_prd_oub_detl (prd_oub_id,seq,prd_id,qty) values ('ZTSKR1',1,'ZTSK02',7)",
				"insert into d_mpd_io (mpd_io_id,date,stk_id1,stk_id2) values ('ZTSKT1','2031/05/20','A','B')",
				"insert into d_mpd_io_detl (mpd_io_id,seq,prd_id,qty) values ('ZTSKT1',1,'ZTSK01',999)",
				"insert into d_mpd_in (mpd_in_id,date,stk_id) values ('ZTSKP1','2031/06/02','A')",
				"insert into d_mpd_in_detl (mpd_in_id,seq,prd_id,qty_real) values ('ZTSKP1',1,'ZTSK01',6000)");
	}

	/**
	 * Each part is searched for from the end of the previous match, so the order is checked too. A
	 * part also matches inside a longer token: "40" is found in "400".
	 */
	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String p : parts) {
			int i = text.indexOf(p, at);
			assertTrue("\"" + p + "\" after position " + at + " in:\n" + text, i >= 0);
			at = i + p.length();
		}
	}

	private static void assertNone(String text, String... parts) {
		for (String p : parts)
			assertFalse("\"" + p + "\" in:\n" + text, text.contains(p));
	}

	@Test
	public void m01MovementsOfOneWarehouseWithOpeningAndRunningStock() throws Exception {
		try {
			seedStock();
			String text = ReportRun.text("stock", 1, "ZTSK01", "ZTSK02", "2031/05/01", "2031/05/31", "A");
			// ZTSK01: 400 - 13 (April issue) = 387, +40 = 427, -15 = 412, +999 transfer in = 1,411
			assertInOrder(text, "庫存異動明細表", "A 台灣倉庫", "ZTSK01", "ZT燈泡甲", "387", "2031/05/03", "進貨", "ZTSKI1", "427",
					"2031/05/10", "銷貨", "ZTSKO1", "412", "2031/05/20", "調撥入", "ZTSKT1", "1,411", "小計", "1,039", "1,411",
					"ZTSK02", "銷貨", "ZTSKO1", "-5");
			assertNone(text, "ZTSKI2", "ZTSKI3", "ZTSKM1", "ZTSKP1", "ZTSKR1", "ZTSK03", "77,777");
		} finally {
			clean();
		}
	}

	@Test
	public void m02MonthlyStockOfAllWarehouses() throws Exception {
		try {
			seedStock();
			String text = ReportRun.text("stock", 2, "203105", "ZTSK01", "ZTSK02");
			// opening 500 - 13, in 40 + 300 (voided 4444 and the transfer left out), out 15
			assertInOrder(text, "月份庫存表", "2031/05", "ZTSK01", "ZT燈泡甲", "487", "340", "15", "812", "ZTSK02", "7", "5", "2");
			assertNone(text, "ZTSK03", "999", "4,444", "6,000");
		} finally {
			clean();
		}
	}

	@Test
	public void m03MonthlyStockOfOneWarehouseWithoutProductLimits() throws Exception {
		try {
			seedStock();
			String text = ReportRun.text("stock", 3, "203105", "", "", "B");
			// Warehouse B: 100 + 300 - 999 transferred to A = -599. ZTSK03 moved only in A, so it
			// is absent even without product limits.
			assertInOrder(text, "倉庫月份庫存表", "B 菲律賓倉庫", "ZTSK01", "100", "300", "999", "-599", "ZTSK02", "7");
			assertNone(text, "ZTSK03", "487", "412");
		} finally {
			clean();
		}
	}

	@Test
	public void k07MaterialNeedsOfTheOrdersDueInTheRange() throws Exception {
		try {
			clean();
			// ZTSKO2 is voided and ZTSK-CP3 on ZTSKO1 is due in July, so ZTSKM03 has no need in
			// May.
			exec("insert into d_order (order_id,cust_id,void_time) values ('ZTSKO1','ZTSKC',''),('ZTSKO2','ZTSKC','2031/05/01 09:00:00')",
					"insert into d_order_detl (order_id,seq,prd_cust_id,qty,date_adv) values ('ZTSKO1',1,'ZTSK-CP1',10,'2031/05/10'),"
							+ " ('ZTSKO1',2,'ZTSK-CP2',3,'2031/05/20'),('ZTSKO1',3,'ZTSK-CP3',1000,'2031/07/01'),"
							+ " ('ZTSKO2',1,'ZTSK-CP3',500,'2031/05/11')",
					"insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZTSKC','ZTSK-CP1','ZTSKF1'),"
							+ " ('ZTSKC','ZTSK-CP2','ZTSKF2'),('ZTSKC','ZTSK-CP3','ZTSKF3')",
					"insert into d_bom_detl (prd_id,seq,matr_id,qty,consume) values ('ZTSKF1',1,'ZTSKM01',2,0.5),"
							+ " ('ZTSKF1',2,'ZTSKM02',1,0),('ZTSKF2',1,'ZTSKM01',4,0),('ZTSKF3',1,'ZTSKM03',1,0)",
					"insert into d_prd_2017 (prd_id,prd_name,unit,stock_real) values ('ZTSKM01','ZT玻璃管','KG',88)");
			String text = ReportRun.text("mc", 1, "2031/05/01", "2031/05/31");
			// ZTSKM01: 10 x (2 + 0.5) + 3 x 4 = 37; ZTSKM02: 10 x 1
			assertInOrder(text, "物料需求彙總表", "2031/05/01", "ZTSKM01", "ZT玻璃管", "KG", "37", "88", "ZTSKM02", "10");
			assertNone(text, "ZTSKM03", "ZTSKF");
		} finally {
			clean();
		}
	}

	@Test
	public void conditionsSelectingNothingGiveNoFile() throws Exception {
		// A range with no orders makes no file, so the text is "".
		assertEquals("", ReportRun.text("mc", 1, "1901/01/01", "1901/01/02"));
	}
}
