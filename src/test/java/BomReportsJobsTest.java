import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Statement;

import org.junit.Test;

import app.editor.ExchangeReport;

/**
 * The BOM reports E03-E06 (d_bom_detail_1..4) as the program runs them: ReportProgressDialog asks
 * the report server stand-in, ReportWriter writes the PDF; E08/E09 as ReportDispatcher hands them to
 * ExchangeReport from the demand tables d_need_prd/d_need_matr. Rows keyed ZTB.. are seeded and removed.
 */
public class BomReportsJobsTest {
	/**
	 * Run before seeding and again in finally, so ZTB rows from a failed run never reach the next
	 * test.
	 */
	private static final String[] CLEAN = { "delete from d_bom where prd_id like 'ZTB%'",
			"delete from d_bom_detl where prd_id like 'ZTB%'", "delete from d_bom_pack where pack_id like 'ZTB%'",
			"delete from d_bom_pack_detl where pack_id like 'ZTB%'", "delete from d_prd_2017 where prd_id like 'ZTB%'" };
	private static final String[] NEED_CLEAN = { "delete from d_need_prd where made_id like 'ZTB%'",
			"delete from d_need_matr where made_id like 'ZTB%'" };
	/** Orders ZTBN1 (ZTBP1 packed ZTBK1, 100 due in March) and ZTBN2 (ZTBP2 packed ZTBK2, 50 due in April). */
	private static final String[] NEED = { "insert into d_need_prd (made_id,date_order,date_adv,prd_cust_id,prd_id,"
			+ "pack_id,factory0,date_adv0,qty_need0,factory2,date_adv2,qty_need2) values "
			+ "('ZTBN1','2026/02/10','2026/03/15','ZTBC-1','ZTBP1','ZTBK1','毛廠','2026/02/20',999,'菲廠','2026/03/01',100),"
			+ "('ZTBN2','2026/02/20','2026/04/20','ZTBC-2','ZTBP2','ZTBK2','毛廠','2026/03/20',999,'台廠','2026/04/02',50)",
			"insert into d_need_matr (made_id,matr_id,qty) values ('ZTBN1','ZTBM1',120),('ZTBN1','ZTBM1',30),"
					+ "('ZTBN2','ZTBM1',100),('ZTBN1','ZTBM2',200)",
			"update d_prd_2017 set stock_real_a=40,stock_real_b=20,stock_real_c=10,stock_safe=30 where prd_id='ZTBM1'" };

	/**
	 * All statements run on one Statement from ReportRun.pos(), closed after the last.
	 */
	private static void sql(String... statements) throws Exception {
		Statement st = ReportRun.pos().createStatement();
		for (String s : statements)
			st.executeUpdate(s);
		st.close();
	}

	/**
	 * ZTBP3, ZTBK3 and ZTBM3 fall outside every range the tests use, so their absence checks the
	 * range filter.
	 */
	private static void seed() throws Exception {
		sql(CLEAN);
		sql("insert into d_prd_2017 (prd_id,prd_cname,unit) values ('ZTBP1','甲成品','PCS'),('ZTBP2','乙成品','PCS'),"
				+ "('ZTBP3','丙成品','PCS'),('ZTBM1','螺絲料','KG'),('ZTBM2','墊片料','KG'),('ZTBM3','彈簧料','KG')",
				"insert into d_bom (prd_id,mark) values ('ZTBP1','訂單'),('ZTBP2','生管'),('ZTBP3','')",
				"insert into d_bom_detl (prd_id,seq,matr_id,unit,qty,consume) values ('ZTBP1',1,'ZTBM2','KG',2.5,0.1),"
						+ "('ZTBP1',2,'ZTBM1','KG',3,0.2),('ZTBP2',1,'ZTBM1','KG',7,0),('ZTBP3',1,'ZTBM3','KG',9,0)",
				"insert into d_bom_pack (pack_id,mark) values ('ZTBK1','紙箱包裝'),('ZTBK2','木箱包裝'),('ZTBK3','袋裝')",
				"insert into d_bom_pack_detl (pack_id,seq,matr_id,qty,consume,description1,description2) values "
						+ "('ZTBK1',1,'ZTBM2',4,0.5,'外箱','封箱'),('ZTBK1',2,'ZTBM1',6,0,'內盒',''),"
						+ "('ZTBK2',1,'ZTBM1',8,0,'木條',''),('ZTBK3',1,'ZTBM3',11,0,'塑膠袋','')");
	}

	/**
	 * Each part must appear after the end of the previous match, so order is checked, not just
	 * presence. A failure shows the position and the whole text.
	 */
	private static void assertInOrder(String text, String... parts) {
		int at = 0;
		for (String part : parts) {
			int next = text.indexOf(part, at);
			assertTrue("'" + part + "' after position " + at + " in:\n" + text, next >= 0);
			at = next + part.length();
		}
	}

	@Test
	public void e03ParentStructureListsTheChildrenOfTheParentsInRange() throws Exception {
		try {
			seed();
			// Report 1 with the range ZTBP1..ZTBP2. Reports 2 to 4 give E04 to E06.
			String text = ReportRun.text("bom", 1, "ZTBP1", "ZTBP2");
			assertInOrder(text, "BOM 母件結構表", "ZTBP1", "ZTBP2", "子件料號", "母件料號 : ZTBP1", "甲成品", "訂單",
					"ZTBM2", "墊片料", "2.5000", "0.1000", "ZTBM1", "螺絲料", "3.0000", "母件料號 : ZTBP2", "乙成品", "生管",
					"ZTBM1", "7.0000");
			assertFalse(text.contains("ZTBP3"));
			assertFalse(text.contains("ZTBM3"));
			// A range with no parent gives no file, which ReportRun.text returns as "".
			assertEquals("no parent in range: no file", "", ReportRun.text("bom", 1, "ZTBP4", "ZTBP9"));
		} finally {
			sql(CLEAN);
		}
	}

	@Test
	public void e04WhereUsedListsTheParentsOfTheChildrenInRange() throws Exception {
		try {
			seed();
			String text = ReportRun.text("bom", 2, "ZTBM1", "ZTBM2");
			assertInOrder(text, "BOM 子件用途表", "子件料號 : ZTBM1", "螺絲料", "ZTBP1", "甲成品", "3.0000", "ZTBP2",
					"乙成品", "7.0000", "子件料號 : ZTBM2", "墊片料", "ZTBP1", "2.5000");
			assertFalse(text.contains("ZTBM3"));
			assertFalse(text.contains("ZTBP3"));
		} finally {
			sql(CLEAN);
		}
	}

	@Test
	public void e05PackStructureListsTheMaterialsOfThePackingCodesInRange() throws Exception {
		try {
			seed();
			String text = ReportRun.text("bom", 3, "ZTBK1", "ZTBK2");
			assertInOrder(text, "台包裝結構表", "台包裝代碼 : ZTBK1", "紙箱包裝", "ZTBM2", "墊片料", "4.0000", "0.5000",
					"外箱", "封箱", "ZTBM1", "內盒", "台包裝代碼 : ZTBK2", "木箱包裝", "ZTBM1", "8.0000", "木條");
			assertFalse(text.contains("ZTBK3"));
			assertFalse(text.contains("塑膠袋"));
		} finally {
			sql(CLEAN);
		}
	}

	@Test
	public void e06PackWhereUsedListsThePackingCodesOfTheMaterialsInRange() throws Exception {
		try {
			seed();
			// An empty start opens the range at the bottom: ZTBM1 and ZTBM2 are in, ZTBM3 is out.
			String text = ReportRun.text("bom", 4, "", "ZTBM2");
			assertInOrder(text, "子件包裝用途表", "子件料號 : ZTBM1", "螺絲料", "ZTBK1", "紙箱包裝", "6.0000", "內盒",
					"ZTBK2", "木箱包裝", "8.0000", "子件料號 : ZTBM2", "墊片料", "ZTBK1", "4.0000", "外箱");
			assertFalse(text.contains("ZTBM3"));
			assertFalse(text.contains("ZTBK3"));
		} finally {
			sql(CLEAN);
		}
	}

	/**
	 * E08: ZTBM1 (id not 0/1/2: the BASING need qty_need2) needs 100 × (3+0.2) = 320 (ZTBN1, March) and
	 * 50 × 7 = 350 (ZTBN2, April), drawn 120+30 and 100; re-buy is the undrawn need past the stock
	 * 40+20+10-30 = 40: 170-40 = 130, then 130+250 = 380. ZTBM2: 100 × (2.5+0.1) = 260, drawn 200, re-buy 60.
	 */
	@Test
	public void e08MaterialNeedsSumTheDemandOfTheProductsTimesTheirBom() throws Exception {
		try {
			seed();
			// Cleared before inserting, so rows left by an aborted run are not counted twice.
			sql(NEED_CLEAN);
			sql(NEED);
			File file = File.createTempFile("E08", ".pdf");
			// syncExec runs the report on the display thread and returns after it finishes.
			MainFrame.display.syncExec(() -> ExchangeReport.runChunkReportDialog(file.getPath(), "2026/01/01",
					"2026/12/31", "ZTBM1", "ZTBM2", ""));
			String text = ReportRun.read(file);
			assertInOrder(text, "螺絲料", "03       320", "04       350", "ZTBM1 40 20 10  0 670 250 380",
					"ZTBN1 2026/02/10 2026/03/15 ZTBC-1 2026/03/01 320 150 130",
					"ZTBN2 2026/02/20 2026/04/20 ZTBC-2 2026/04/02 350 100 380", "墊片料", "03       260",
					"ZTBM2 0 0 0  0 260 200 60", "ZTBN1 2026/02/10 2026/03/15 ZTBC-1 2026/03/01 260 200 60");
		} finally {
			sql(CLEAN);
			sql(NEED_CLEAN);
		}
	}

	/** E09: ZTBM1 needs 100 × 6 = 600 (ZTBK1) and 50 × 8 = 400 (ZTBK2), re-buy 410, 710; ZTBM2 100 × 4.5 = 450. */
	@Test
	public void e09PackNeedsSumTheDemandOfThePacksTimesTheirPackBom() throws Exception {
		try {
			seed();
			sql(NEED_CLEAN);
			sql(NEED);
			File file = File.createTempFile("E09", ".pdf");
			MainFrame.display.syncExec(() -> ExchangeReport.runPackReportDialog(file.getPath(), "2026/01/01",
					"2026/12/31", "ZTBM1", "ZTBM2", ""));
			String text = ReportRun.read(file);
			// Totals are 600 + 400 = 1000, drawn 150 + 100 = 250. ZTBM2 has no stock, so its
			// re-buy is 450 - 200 = 250.
			assertInOrder(text, "螺絲料", "03       600", "04       400", "ZTBM1 40 20 10  0 1000 250 710",
					"ZTBN1 2026/02/10 2026/03/15 ZTBC-1 2026/03/01 600 150 410",
					"ZTBN2 2026/02/20 2026/04/20 ZTBC-2 2026/04/02 400 100 710", "墊片料", "03       450",
					"ZTBM2 0 0 0  0 450 200 250", "ZTBN1 2026/02/10 2026/03/15 ZTBC-1 2026/03/01 450 200 250");
		} finally {
			sql(CLEAN);
			sql(NEED_CLEAN);
		}
	}
}
