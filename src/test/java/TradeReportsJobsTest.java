import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;

import org.junit.Test;

/**
 * The trade report jobs G03, H02, H03, I03, I04 as ReportDispatcher starts them: ReportProgressDialog asks
 * the report server stand-in (stubs/reportserver/TradeReports), ReportWriter makes the PDF. Rows are keyed ZTT*.
 */
public class TradeReportsJobsTest {

	private static void sql(String... statements) throws Exception {
		Statement st = ReportRun.pos().createStatement();
		for (String s : statements)
			st.executeUpdate(s);
		st.close();
	}

	/**
	 * Every table the seeds touch is cleared by its ZTT key before and after each test.
	 */
	private static void clean() throws Exception {
		sql("delete from d_cust where cust_id like 'ZTT%'", "delete from d_supply where supply_id like 'ZTT%'",
				"delete from d_supply_addr_detl where supply_id like 'ZTT%'",
				"delete from d_prd_out where prd_out_id like 'ZTT%'", "delete from d_prd_out_detl where prd_out_id like 'ZTT%'",
				"delete from d_purch where purch_id like 'ZTT%'", "delete from d_purch_detl where purch_id like 'ZTT%'",
				"delete from d_prd_in where prd_in_id like 'ZTT%'", "delete from d_prd_in_detl where prd_in_id like 'ZTT%'");
	}

	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			int i = text.indexOf(part, at);
			assertTrue("\"" + part + "\" after position " + at + " in:\n" + text, i >= 0);
			at = i + part.length();
		}
	}

	/**
	 * ZTTP4 is voided, ZTTW9 lies outside the supplier range ZTTV1 to ZTTV9, ZTTA3 is due in June,
	 * and ZTTA2 is fully received (50 of 50).
	 */
	private static void seedPurchases() throws Exception {
		clean();
		sql("insert into d_supply (supply_id,supply_sname) values ('ZTTV1','甲供應'),('ZTTV2','乙供應'),('ZTTW9','丙供應')",
				"insert into d_purch (purch_id,station_id,date,supply_id) values ('ZTTP1','ZTT','2031/01/02','ZTTV2'),"
						+ "('ZTTP2','ZTT','2031/01/03','ZTTV1'),('ZTTP3','ZTT','2031/01/04','ZTTW9')",
				"insert into d_purch (purch_id,station_id,date,supply_id,void_time) values ('ZTTP4','ZTT','2031/01/05','ZTTV1','2031/01/06 08:00:00')",
				"insert into d_purch_detl (purch_id,seq,date_adv,prd_id,prd_name,unit,qty,qty_in) values "
						+ "('ZTTP1',1,'2031/02/01','ZTTA1','螺絲甲','PCS',100,40),('ZTTP1',2,'2031/02/10','ZTTA2','螺絲乙','PCS',50,50),"
						+ "('ZTTP2',1,'2031/02/05','ZTTA4','螺絲丁','PCS',30,0),('ZTTP2',2,'2031/06/01','ZTTA3','螺絲丙','PCS',7,0),"
						+ "('ZTTP3',1,'2031/02/06','ZTTB9','墊片','PCS',8,0),('ZTTP4',1,'2031/02/07','ZTTA5','作廢','PCS',9,0)");
	}

	/**
	 * ZTTI3 is dated May and ZTTI4 comes from ZTTW9, so both fall out. ZTTI2 is dated before
	 * ZTTI1, so it sorts first.
	 */
	private static void seedReceipts() throws Exception {
		clean();
		sql("insert into d_supply (supply_id,supply_sname) values ('ZTTV1','甲供應'),('ZTTV2','乙供應'),('ZTTW9','丙供應')",
				"insert into d_prd_in (prd_in_id,station_id,date,supply_id,currency_id) values ('ZTTI1','ZTT','2031/03/02','ZTTV2','USD'),"
						+ "('ZTTI2','ZTT','2031/03/01','ZTTV1','TWD'),('ZTTI3','ZTT','2031/05/01','ZTTV1','TWD'),('ZTTI4','ZTT','2031/03/03','ZTTW9','TWD')",
				"insert into d_prd_in_detl (prd_in_id,seq,purch_id,prd_id,prd_name,unit,qty,price,amt) values "
						+ "('ZTTI1',1,'ZTTP1','ZTTA2','螺絲乙','PCS',12,2.5,30),('ZTTI2',1,'ZTTP2','ZTTA1','螺絲甲','PCS',20,1.5,30),"
						+ "('ZTTI2',2,'ZTTP2','ZTTA2','螺絲乙','PCS',5,10,50),('ZTTI3',1,'ZTTP2','ZTTA1','螺絲甲','PCS',777,1,777),"
						+ "('ZTTI4',1,'ZTTP3','ZTTB9','墊片','PCS',66,1,66)");
	}

	@Test
	public void g03YearlySalesPerCustomerAndMonthAndNothingGivesNoFile() throws Exception {
		try {
			clean();
			sql("insert into d_cust (cust_id,cust_sname) values ('ZTTC1','甲客戶'),('ZTTC2','乙客戶'),('ZTTC3','丙客戶')",
					"insert into d_prd_out (prd_out_id,station_id,date,cust_id,currency_id) values ('ZTTO1','ZTT','2031/03/05','ZTTC2','USD'),"
							+ "('ZTTO2','ZTT','2031/11/20','ZTTC1','USD'),('ZTTO3','ZTT','2030/12/31','ZTTC3','USD')",
					"insert into d_prd_out (prd_out_id,station_id,date,cust_id,currency_id,void_time) values ('ZTTO4','ZTT','2031/04/01','ZTTC1','USD','2031/04/02 08:00:00')",
					"insert into d_prd_out_detl (prd_out_id,seq,prd_id,qty,amt) values ('ZTTO1',1,'ZTTA1',10,1000),('ZTTO1',2,'ZTTA2',1,234),"
							+ "('ZTTO2',1,'ZTTA1',5,500),('ZTTO3',1,'ZTTA1',1,888),('ZTTO4',1,'ZTTA1',1,9999)");
			String text = ReportRun.text("prd_out", 1, "ZTT", "2031", "2031");
			// ZTTC1 has 500, since the voided 9,999 is left out. ZTTC2 has 1000 + 234 = 1,234. The
			// USD subtotal is 1,734. ZTTC3 sold only in 2030.
			assertInOrder(text, "年度銷售統計表", "2031", "ZTTC1", "甲客戶", "USD", "500", "ZTTC2", "乙客戶", "1,234", "小計 USD", "1,734");
			assertFalse(text, text.contains("ZTTC3") || text.contains("9,999"));
			// A year without sales makes no file.
			assertEquals("", ReportRun.text("prd_out", 1, "ZTT", "2099", "2099"));
		} finally {
			clean();
		}
	}

	@Test
	public void h02PurchaseStatusByProductOnlyUnfinished() throws Exception {
		try {
			seedPurchases();
			// With "2", only unfinished lines appear: ZTTA1 ordered 100 and received 40, leaving
			// 60, while the finished ZTTA2 is left out.
			String text = ReportRun.text("purch", 1, "ZTT", "ZTTA1", "ZTTA9", "2031/01/01", "2031/03/31", "2");
			assertInOrder(text, "產品採購狀況表", "ZTTA1", "螺絲甲", "2031/02/01", "ZTTP1", "ZTTV2", "100", "40", "60", "小計 ZTTA1",
					"ZTTA4", "ZTTP2", "ZTTV1", "30", "0", "30", "小計 ZTTA4");
			assertFalse(text, text.contains("ZTTA2") || text.contains("ZTTA3") || text.contains("ZTTB9") || text.contains("ZTTA5"));
		} finally {
			clean();
		}
	}

	@Test
	public void h03PurchaseStatusBySupplier() throws Exception {
		try {
			seedPurchases();
			// With "1", the finished ZTTA2 line (50) is listed as well.
			String text = ReportRun.text("purch", 2, "ZTT", "ZTTV1", "ZTTV9", "2031/01/01", "2031/03/31", "1");
			assertInOrder(text, "廠商採購狀況表", "ZTTV1 甲供應", "ZTTP2", "ZTTA4", "ZTTV2 乙供應", "2031/02/01", "ZTTA1", "2031/02/10", "ZTTA2", "50");
			assertFalse(text, text.contains("ZTTW9") || text.contains("ZTTA3") || text.contains("ZTTA5"));
		} finally {
			clean();
		}
	}

	@Test
	public void i03ReceiptsByProduct() throws Exception {
		try {
			seedReceipts();
			String text = ReportRun.text("prd_in", 1, "ZTT", "ZTTA1", "ZTTA9", "2031/03/01", "2031/03/31");
			// The ZTTA2 subtotal is 5 + 12 = 17, across both currencies.
			assertInOrder(text, "產品進貨明細表", "ZTTA1", "2031/03/01", "ZTTI2", "ZTTV1", "ZTTP2", "20", "1.5", "30.00", "小計 ZTTA1",
					"ZTTA2", "2031/03/01", "ZTTI2", "ZTTA2", "2031/03/02", "ZTTI1", "ZTTV2", "12", "USD", "2.5", "30.00", "小計 ZTTA2", "17");
			assertFalse(text, text.contains("ZTTB9") || text.contains("777"));
		} finally {
			clean();
		}
	}

	@Test
	public void i04ReceiptsBySupplier() throws Exception {
		try {
			seedReceipts();
			String text = ReportRun.text("prd_in", 2, "ZTT", "ZTTV1", "ZTTV9", "2031/03/01", "2031/03/31");
			// Subtotals are per supplier and currency: TWD 30 + 50 = 80.
			assertInOrder(text, "廠商進貨明細表", "ZTTV1 甲供應", "ZTTI2", "ZTTA1", "30.00", "ZTTA2", "50.00", "小計 ZTTV1 甲供應 TWD", "80.00",
					"ZTTV2 乙供應", "ZTTI1", "ZTTA2", "USD", "30.00", "小計 ZTTV2 乙供應 USD", "30.00");
			assertFalse(text, text.contains("ZTTW9") || text.contains("777") || text.contains("ZTTB9"));
		} finally {
			clean();
		}
	}

	@Test
	public void h01PrintsThePurchaseOrderWithItsLinesAndSuppliedMaterial() throws Exception {
		clean();
		java.io.File file = java.io.File.createTempFile("purch", ".pdf");
		try {
			sql("insert into d_supply (supply_id,supply_sname,supply_cname) values ('ZTTV1','甲供應','甲供應有限公司')",
					"insert into d_supply_addr_detl (supply_id,type,seq,address) values ('ZTTV1','通訊',1,'台北市信義路1號')",
					"insert into d_purch (purch_id,station_id,date,supply_id,type,currency_id) values ('ZTTP1','ZTT','2031/01/02','ZTTV1','外加工單','TWD')",
					"insert into d_purch_detl (purch_id,seq,date_adv,prd_id,description1,unit,qty,price,amt,matr) values "
							+ "('ZTTP1',1,'2031/02/01','ZTTA1','螺絲甲','PCS',100,1.5,150,'ZTTM1=KG=12'),"
							+ "('ZTTP1',2,'2031/02/10','ZTTA2','螺絲乙','PCS',50,2,100,'')");
			// as 列印訂貨單 of H01 does once the purchase order number is in
			MainFrame.display.syncExec(() -> app.table2.PurchaseOrderPrinter.buildPurchaseOrder(file.getPath(), "ZTTP1"));
			assertInOrder(ReportRun.read(file), "ZTTP1", "甲供應有限公司", "ZTTA1", "螺絲甲", "PCS", "100", "150", "供料料件編號",
					"ZTTM1", "KG", "12", "ZTTA2", "螺絲乙", "50", "100");
		} finally {
			clean();
		}
	}
}
