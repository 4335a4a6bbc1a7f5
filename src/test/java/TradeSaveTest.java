import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

/** Data entry of the trade windows G01, G02, H01, I01, I02, J01: add a record with its lines, save it, find it again; I02 also prints it. */
public class TradeSaveTest {

	/**
	 * Waits up to 30 s for the database connection; if it never comes, the first sql call fails on
	 * a null connection.
	 */
	@BeforeClass
	public static void startTheProgram() throws Exception {
		MainFrameTest.startTheProgram();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
	}

	static Connection db() {
		return DatabaseManager.getPosConnection();
	}

	static void sql(String s) throws Exception {
		db().createStatement().execute(s);
	}

	/**
	 * First column of the first row; null both when no row matches and when the value is SQL NULL,
	 * which the polling checks rely on.
	 */
	static String one(String q) throws Exception {
		ResultSet rs = db().createStatement().executeQuery(q);
		String v = rs.next() ? rs.getString(1) : null;
		rs.close();
		return v;
	}

	/**
	 * Depth first with each parent before its children, so the indices used by table() and texts()
	 * follow this order; an added or moved widget shifts them.
	 */
	static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	static List<Control> all(Shell s) {
		List<Control> out = new ArrayList<Control>();
		collect(s, out);
		return out;
	}

	/**
	 * Widgets may only be touched on the UI thread, so every read goes through here and waits for
	 * the result; a checked exception is wrapped so it can leave the Runnable.
	 */
	static <T> T ui(Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<T>();
		MainFrame.display.syncExec(() -> {
			try {
				r.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}

	/**
	 * Returns without waiting, for actions that may open a modal dialog; syncExec would block
	 * until that dialog closed and the test could never fill it in.
	 */
	static void later(Runnable r) {
		MainFrame.display.asyncExec(r);
	}

	/** Waits for a visible shell whose title starts with prefix. */
	static Shell shell(String prefix, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			Shell s = ui(() -> {
				for (Shell x : MainFrame.display.getShells())
					if (!x.isDisposed() && x.isVisible() && x.getText().startsWith(prefix))
						return x;
				return null;
			});
			if (s != null)
				return s;
			Thread.sleep(200);
		}
		return null;
	}

	/**
	 * Polls off the UI thread, so c must wrap widget reads in ui(); false on timeout, and an
	 * exception from c ends the wait at once.
	 */
	static boolean until(Callable<Boolean> c, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(c.call()))
				return true;
			Thread.sleep(200);
		}
		return false;
	}

	static ToolItem tool(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof ToolBar)
					for (ToolItem t : ((ToolBar) c).getItems())
						if (t.getText().equals(text))
							return t;
			return null;
		});
	}

	static Button button(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof Button && ((Button) c).getText().trim().equals(text))
					return (Button) c;
			return null;
		});
	}

	/**
	 * A synthetic Selection runs the listeners without changing the widget's own state.
	 */
	static void click(Widget w) {
		later(() -> w.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Asynchronous because the report may first ask for a pick in a modal 選擇視窗.
	 */
	static void open(String code, String title) {
		later(() -> ReportDispatcher.printReport(MainFrame.shell, code, title));
	}

	/** Disposes the window (with its dialogs) as MenuJobsTest does, leaving the program's own shells. */
	static void close(Shell s) throws Exception {
		Thread.sleep(500);
		MainFrame.display.syncExec(() -> {
			if (s != null && !s.isDisposed())
				s.dispose();
		});
	}

	/** The visible Text that a TableEditor put over cell (row, col) of table. */
	static Text cell(Table table, int row, int col) {
		return ui(() -> {
			org.eclipse.swt.graphics.Rectangle r = table.getItem(row).getBounds(col);
			int x = r.x + r.width / 2, y = r.y + r.height / 2;
			for (Control c : table.getChildren())
				if (c instanceof Text && c.isVisible() && c.getBounds().contains(x, y))
					return (Text) c;
			return null;
		});
	}

	/** Types value into the cell's editor and presses Enter there (asynchronously: the check may ask). */
	static void enter(Text t, String value) throws Exception {
		later(() -> {
			t.setFocus();
			t.setText(value);
			Event e = new Event();
			e.detail = SWT.TRAVERSE_RETURN;
			e.doit = true;
			t.notifyListeners(SWT.Traverse, e);
		});
		Thread.sleep(300);
	}

	/**
	 * The n-th Table in depth-first order; these tests use 0 for the list, 1 for the header fields
	 * and 2 for the lines.
	 */
	static Table table(Shell s, int n) {
		return ui(() -> {
			int k = 0;
			for (Control c : all(s))
				if (c instanceof Table && k++ == n)
					return (Table) c;
			return null;
		});
	}

	/** Clicks cell (row, col) of table with the pointer (xdotool), as a user does. */
	static void press(Table table, int row, int col) throws Exception {
		org.eclipse.swt.graphics.Point p = ui(() -> {
			org.eclipse.swt.graphics.Rectangle r = table.getItem(row).getBounds(col);
			return table.toDisplay(r.x + r.width / 2, r.y + r.height / 2);
		});
		new ProcessBuilder("xdotool", "mousemove", "" + p.x, "" + p.y, "click", "1").inheritIO().start().waitFor();
	}

	static boolean listed(Table t, String value) {
		return ui(() -> {
			for (TableItem it : t.getItems())
				for (int i = 0; i < t.getColumnCount(); i++)
					if (it.getText(i).equals(value))
						return true;
			return false;
		});
	}

	/**
	 * The station is added only once, so repeated calls leave a single 00001 in the list.
	 */
	static void loginCompany() {
		DatabaseManager.config.currentStationId = "00001";
		if (!DatabaseManager.config.getStationIds().contains("00001"))
			DatabaseManager.config.getStationIds().add("00001");
		DatabaseManager.config.selectedTaxId = "ZS"; // the employee the health card confirmed
	}

	static List<Text> texts(Shell s) {
		return ui(() -> {
			List<Text> out = new ArrayList<Text>();
			for (Control c : all(s))
				if (c instanceof Text)
					out.add((Text) c);
			return out;
		});
	}

	@Test
	public void g01SalesOrderWithTwoLinesSavedThenEdited() throws Exception {
		// Leftovers of an aborted run are removed first, lines before headers and the customer
		// before its currency; the same deletes run again in finally.
		sql("delete from d_prd_out_detl where prd_out_id in (select prd_out_id from d_prd_out where cust_id='ZS001')");
		sql("delete from d_prd_out where cust_id='ZS001'");
		sql("delete from d_cust where cust_id='ZS001'");
		sql("delete from d_currency where currency_id='ZSD'");
		Shell w = null;
		try {
			sql("insert into d_currency (currency_id,currency_name,rate) values ('ZSD','測試幣',1)");
			sql("insert into d_cust (cust_id,cust_sname,cust_name,currency_id) values ('ZS001','測客','測試客戶','ZSD')");
			loginCompany();
			DatabaseManager.configHolder.setCustomerId("ZS001");
			open("G01", "銷貨單");
			w = shell("G01 銷貨單", 20000);
			assertNotNull("G01 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			List<Text> in = texts(d);
			// The header dialog's fields are addressed by their depth-first index.
			MainFrame.display.syncExec(() -> {
				in.get(4).setText("ZS001");
				in.get(5).setText("ZS260001");
			});
			click(button(d, "確認"));
			// w is assigned more than once, so lambdas need this effectively final copy.
			Shell win = w;
			assertTrue("the new header is saved", until(() -> one("select prd_out_id from d_prd_out where inv_no='ZS260001'") != null, 10000));
			String id = one("select prd_out_id from d_prd_out where inv_no='ZS260001'");
			Table detail = table(w, 2);
			assertTrue("the line editors are in place", until(() -> cell(detail, 0, 5) != null, 10000));
			enter(cell(table(w, 1), 36, 2), "ZS MARK"); // 註記
			enter(cell(detail, 0, 5), "ZS LAMP");
			enter(cell(detail, 0, 6), "3");
			enter(cell(detail, 0, 7), "2.5");
			enter(cell(detail, 0, 8), "7.5"); // a line without 客戶產品編號 takes its amount as typed
			enter(cell(detail, 1, 5), "ZS BULB");
			enter(cell(detail, 1, 6), "4");
			enter(cell(detail, 1, 7), "1");
			enter(cell(detail, 1, 8), "4");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			// 3 × 2.5 = 7.50 and 4 × 1 = 4.00, stored in seq order with two decimals.
			assertTrue("the lines are saved", until(() -> "ZS LAMP|3|7.50,ZS BULB|4|4.00".equals(one("select string_agg(description||'|'||qty||'|'||amt, ',' order by seq) from d_prd_out_detl where prd_out_id='" + id + "'")), 10000));
			// 7.50 + 4.00 gives the total 11.50.
			assertEquals("ZS MARK|11.50", one("select mark||'|'||total from d_prd_out where prd_out_id='" + id + "'"));
			// edit a line of the saved sale: a click on its cell opens the editors, 存檔結束 refills the lines
			Thread.sleep(1000);
			press(detail, 0, 6);
			assertTrue("the line editors open again", until(() -> cell(detail, 0, 6) != null, 10000));
			enter(cell(detail, 0, 6), "5");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			// seq 1 is the first line, the one edited.
			assertTrue("the new quantity is saved", until(() -> "5".equals(one("select qty from d_prd_out_detl where prd_out_id='" + id + "' and seq=1")), 10000));
			assertTrue("the lines table shows both lines", until(() -> listed(detail, "ZS BULB") && ui(() -> detail.getItem(0).getText(6).equals("5")), 10000));
			click(tool(w, "整理"));
			assertTrue("the new order is listed", until(() -> listed(table(win, 0), id), 5000));
		} finally {
			close(w);
			sql("delete from d_prd_out_detl where prd_out_id in (select prd_out_id from d_prd_out where cust_id='ZS001')");
			sql("delete from d_prd_out where cust_id='ZS001'");
			sql("delete from d_cust where cust_id='ZS001'");
			sql("delete from d_currency where currency_id='ZSD'");
		}
	}

	@Test
	public void g02SalesReturnWithTwoLinesIsListedAfterH01PickedItsCompany() throws Exception {
		String[] clean = { "delete from d_prd_oub_detl where prd_oub_id in (select prd_oub_id from d_prd_oub where cust_id='ZS001')",
				"delete from d_prd_oub where cust_id='ZS001'", "delete from d_cust where cust_id='ZS001'", "delete from d_currency where currency_id='ZSD'" };
		for (String c : clean)
			sql(c);
		Shell w = null;
		try {
			sql("insert into d_currency (currency_id,currency_name,rate) values ('ZSD','測試幣',1)");
			sql("insert into d_cust (cust_id,cust_sname,cust_name,currency_id) values ('ZS001','測客','測試客戶','TWD')");
			loginCompany();
			if (!DatabaseManager.config.getStationIds().contains("SLI01"))
				DatabaseManager.config.getStationIds().add("SLI01");
			open("H01", "採購單"); // H01 picks the 台灣 company SLI01
			pick("SLI01", "H01 採購單");
			// H01 is opened only for its company pick and closed before G02.
			close(shell("H01 採購單", 20000));
			DatabaseManager.configHolder.setCustomerId("ZS001");
			open("G02", "銷退單");
			w = shell("G02 銷退單", 20000);
			assertNotNull("G02 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			List<Text> in = texts(d);
			MainFrame.display.syncExec(() -> {
				in.get(4).setText("ZS001"); // 客戶編號
				in.get(5).setText("ZS260002"); // INV. NO
			});
			click(button(d, "確認"));
			assertTrue("the new header is saved", until(() -> one("select prd_oub_id from d_prd_oub where cust_id='ZS001'") != null, 10000));
			String id = one("select prd_oub_id from d_prd_oub where cust_id='ZS001'");
			// 00001 is the station set by loginCompany.
			assertEquals("the return is stored under the logged-in station", "00001", one("select station_id from d_prd_oub where prd_oub_id='" + id + "'"));
			Table detail = table(w, 2);
			assertTrue("the line editors are in place", until(() -> cell(detail, 0, 5) != null, 10000));
			enter(cell(detail, 0, 5), "ZS LAMP");
			enter(cell(detail, 0, 6), "3");
			enter(cell(detail, 0, 7), "2.5");
			enter(cell(detail, 0, 8), "7.5");
			enter(cell(detail, 1, 5), "ZS BULB");
			enter(cell(detail, 1, 6), "4");
			enter(cell(detail, 1, 7), "1");
			enter(cell(detail, 1, 8), "4");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			// The two lines total 7.5 + 4 = 11.5, which the ::int casts in the next check round to
			// 12.
			assertTrue("the lines are saved", until(() -> "ZS LAMP|3,ZS BULB|4".equals(one("select string_agg(description||'|'||qty, ',' order by seq) from d_prd_oub_detl where prd_oub_id='" + id + "'")), 10000));
			// in TWD with no 應稅 tax name, 銷售額 is the lines' total (12), not 0
			assertEquals("銷售額 is saved", "12|12", one("select total_sale::int||'|'||total_amt::int from d_prd_oub where prd_oub_id='" + id + "'"));
			Shell win = w;
			assertTrue("the new return is listed", until(() -> listed(table(win, 0), id), 10000));
		} finally {
			close(w);
			for (String c : clean)
				sql(c);
		}
	}

	/** Picks value in MessageDialogs.selectItem's 選擇視窗 with a click on its row, as a user does. */
	static void pick(String value, String window) throws Exception {
		Shell d = shell("選擇視窗", 10000);
		assertNotNull("選擇視窗 waits for a pick", d);
		Table t = table(d, 0);
		int row = ui(() -> {
			for (int i = 0; i < t.getItemCount(); i++)
				if (t.getItem(i).getText(0).equals(value))
					return i;
			return -1;
		});
		press(t, row, 0);
	}

	/**
	 * ZS001 and ZSP01 are shared by several tests, so each deletes them both before and after its
	 * run.
	 */
	static void cleanH01() throws Exception {
		sql("delete from d_purch_detl where purch_id in (select purch_id from d_purch where supply_id='ZS001')");
		sql("delete from d_purch where supply_id='ZS001'");
		sql("delete from d_supply where supply_id='ZS001'");
		sql("delete from d_prd_2017 where prd_id='ZSP01'");
		sql("delete from d_bom_detl where prd_id='ZSP01'");
		sql("delete from d_currency where currency_id='ZSD'");
	}

	@Test
	public void h01OutsourcingOrderWithALineAndItsBomMaterials() throws Exception {
		cleanH01();
		Shell w = null;
		try {
			sql("insert into d_currency (currency_id,currency_name,rate) values ('ZSD','測試幣',1)");
			sql("insert into d_supply (supply_id,supply_sname,currency_id) values ('ZS001','測廠','ZSD')");
			sql("insert into d_prd_2017 (prd_id,unit) values ('ZSP01','PCS')");
			sql("insert into d_bom_detl (prd_id,seq,matr_id,unit,qty) values ('ZSP01',1,'ZSM01','KG',0.5),('ZSP01',2,'ZSM03','PCS',3)");
			loginCompany();
			if (!DatabaseManager.config.getStationIds().contains("SLI01"))
				DatabaseManager.config.getStationIds().add("SLI01"); // an operator of the 台灣 company
			DatabaseManager.configHolder.setSupplierId("ZS001");
			open("H01", "採購單");
			pick("SLI01", "H01 採購單");
			w = shell("H01 採購單", 20000);
			assertNotNull("H01 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			List<Text> in = texts(d);
			MainFrame.display.syncExec(() -> in.get(3).setText("ZS001"));
			click(button(d, "確認"));
			assertTrue("the new header is saved", until(() -> one("select purch_id from d_purch where supply_id='ZS001'") != null, 10000));
			String id = one("select purch_id from d_purch where supply_id='ZS001'");
			Table detail = table(w, 2);
			// Effectively final copy of w for the lambda below.
			Shell win0 = w;
			assertTrue("the line editors are in place", until(() -> cell(detail, 0, 2) != null, 10000));
			enter(cell(table(w, 1), 12, 2), "ZS MARK"); // 註記
			enter(cell(detail, 0, 1), "2026/12/31");
			enter(cell(detail, 0, 2), "ZSP01");
			// CCombo.select fires no event, so the Selection is sent by hand for the window to see
			// the new 採購型態.
			MainFrame.display.syncExec(() -> { // 採購型態
				for (Control c : table(win0, 1).getChildren())
					if (c instanceof CCombo && c.isVisible() && ((CCombo) c).indexOf("外加工單") >= 0) {
						((CCombo) c).select(((CCombo) c).indexOf("外加工單"));
						c.notifyListeners(SWT.Selection, new Event());
					}
			});
			enter(cell(detail, 0, 7), "4");
			enter(cell(detail, 0, 8), "1.5");
			Text matr = cell(detail, 0, 11); // 材料需求: a double-click opens the BOM's materials × 數量
			later(() -> matr.notifyListeners(SWT.MouseDoubleClick, new Event()));
			Shell bom = shell("ZSP01", 10000);
			assertNotNull("材料需求 opens the BOM of ZSP01", bom);
			click(button(bom, "確認"));
			// The BOM gives 0.5 KG of ZSM01 and 3 PCS of ZSM03 per piece, so 4 pieces need 0.5 × 4
			// = 2.0 and 3 × 4 = 12.0.
			assertTrue("the cell holds both materials", until(() -> TradeSaveTest.<String>ui(() -> matr.getText()).equals("ZSM01=KG=2.0|ZSM03=PCS=12.0|"), 10000));
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			assertTrue("the line is saved", until(() -> one("select prd_id from d_purch_detl where purch_id='" + id + "' and seq=1") != null, 10000));
			// 4 × 1.5 = 6.00; qty and amt have two decimals, price four.
			assertEquals("4.00|1.5000|6.00|2026/12/31|ZSM01=KG=2.0|ZSM03=PCS=12.0|", one("select qty||'|'||price||'|'||amt||'|'||date_adv||'|'||matr from d_purch_detl where purch_id='" + id + "' and prd_id='ZSP01'"));
			assertEquals("ZS MARK|6.00|外加工單", one("select mark||'|'||total||'|'||type from d_purch where purch_id='" + id + "'"));
			click(tool(w, "整理"));
			Shell win = w;
			assertTrue("the new order is listed", until(() -> listed(table(win, 0), id), 5000));
		} finally {
			close(w);
			cleanH01();
		}
	}

	static void cleanI01() throws Exception {
		sql("delete from d_prd_in_detl where prd_in_id in (select prd_in_id from d_prd_in where supply_id='ZS001')");
		sql("delete from d_prd_in where supply_id='ZS001'");
		sql("delete from d_supply where supply_id='ZS001'");
		sql("delete from d_prd_2017 where prd_id='ZSP01'");
		sql("delete from d_currency where currency_id='ZSD'");
	}

	@Test
	public void i01ReceiptWithALine() throws Exception {
		cleanI01();
		Shell w = null;
		try {
			sql("insert into d_currency (currency_id,currency_name,rate) values ('ZSD','測試幣',1)");
			sql("insert into d_supply (supply_id,supply_sname,currency_id) values ('ZS001','測廠','ZSD')");
			sql("insert into d_prd_2017 (prd_id,unit) values ('ZSP01','PCS')");
			loginCompany();
			DatabaseManager.configHolder.setSupplierId("ZS001");
			open("I01", "進貨單");
			pick("A", "I01 進貨單");
			w = shell("I01 進貨單", 20000);
			assertNotNull("I01 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			List<Text> in = texts(d);
			MainFrame.display.syncExec(() -> {
				in.get(3).setText("A");
				in.get(4).setText("ZS001");
			});
			click(button(d, "確認"));
			assertTrue("the new header is saved", until(() -> one("select prd_in_id from d_prd_in where supply_id='ZS001'") != null, 10000));
			String id = one("select prd_in_id from d_prd_in where supply_id='ZS001'");
			Table detail = table(w, 2);
			assertTrue("the line editors are in place", until(() -> cell(detail, 0, 3) != null, 10000));
			enter(cell(table(w, 1), 7, 2), "ZS MARK"); // 註記
			enter(cell(detail, 0, 3), "ZSP01");
			enter(cell(detail, 0, 6), "4");
			enter(cell(detail, 0, 7), "1.5");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			assertTrue("the line is saved", until(() -> one("select prd_id from d_prd_in_detl where prd_in_id='" + id + "' and seq=1") != null, 10000));
			// 4 × 1.5 = 6.00, which is also the header total below.
			assertEquals("4.00|1.5000|6.00", one("select qty||'|'||price||'|'||amt from d_prd_in_detl where prd_in_id='" + id + "' and prd_id='ZSP01'"));
			assertEquals("ZS MARK|6.00", one("select mark||'|'||total_amt from d_prd_in where prd_in_id='" + id + "'"));
			click(tool(w, "整理"));
			Shell win = w;
			assertTrue("the new receipt is listed", until(() -> listed(table(win, 0), id), 5000));
		} finally {
			close(w);
			cleanI01();
		}
	}

	@Test
	public void i02PurchaseReturnWithTwoLinesSavedThenPrinted() throws Exception {
		String[] clean = { "delete from d_prd_inb_detl where prd_inb_id in (select prd_inb_id from d_prd_inb where supply_id='ZS021')",
				"delete from d_prd_inb where supply_id='ZS021'", "delete from d_supply where supply_id='ZS021'",
				"delete from d_prd_2017 where prd_id in ('ZSP21','ZSP22')" }; // keys of its own: other tests delete ZS001 and ZSP01
		for (String c : clean)
			sql(c);
		Shell w = null;
		// getReportDir ends with a separator, so the file name is appended directly.
		File pdf = new File(DatabaseManager.config.getReportDir() + "prd_oub.pdf"); // where 進退單列印 writes
		try {
			sql("insert into d_supply (supply_id,supply_sname,supply_cname,currency_id) values ('ZS021','測廠','測試廠商','ZSD')");
			sql("insert into d_prd_2017 (prd_id,unit,prd_name) values ('ZSP21','PCS','ZS LAMP'),('ZSP22','SET','ZS BULB')");
			loginCompany();
			DatabaseManager.configHolder.setSupplierId("ZS021"); // the supplier of the list and of the new return
			open("I02", "進貨退回單");
			w = shell("I02 進貨退回單", 20000);
			assertNotNull("I02 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			click(button(d, "確認")); // 公司代碼 00001, 日期, 倉庫 A and 廠商編號 ZS021 come filled in
			assertTrue("the new header is saved", until(() -> one("select prd_inb_id from d_prd_inb where supply_id='ZS021'") != null, 10000));
			String id = one("select prd_inb_id from d_prd_inb where supply_id='ZS021'");
			Table lines = table(w, 2);
			assertTrue("the line editors are in place", until(() -> cell(lines, 0, 3) != null, 10000));
			enter(cell(lines, 0, 3), "ZSP21");
			enter(cell(lines, 0, 6), "4");
			enter(cell(lines, 0, 7), "1.5");
			enter(cell(lines, 1, 3), "ZSP22");
			enter(cell(lines, 1, 6), "2");
			enter(cell(lines, 1, 7), "3.5");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			assertTrue("the lines are saved", until(() -> "ZSP21|PCS|4.00|6.00,ZSP22|SET|2.00|7.00".equals(one("select string_agg(prd_id||'|'||unit||'|'||qty||'|'||amt, ',' order by seq) from d_prd_inb_detl where prd_inb_id='" + id + "'")), 10000));
			// 13.00 is the sum of the line amounts 6.00 and 7.00.
			assertEquals("00001|13.00", one("select station_id||'|'||total_amt from d_prd_inb where prd_inb_id='" + id + "'"));
			click(tool(w, "整理"));
			Shell win = w;
			assertTrue("the new return is listed", until(() -> listed(table(win, 0), id), 5000));
			// Removed first so that exists() below proves a newly written slip.
			pdf.delete();
			click(button(w, "進退單列印"));
			Shell p = shell("條件輸入視窗", 10000);
			assertNotNull("進退單列印 asks for the return's number", p);
			Text number = texts(p).get(0);
			// The number of the return shown in the window is proposed.
			assertEquals("the shown return is proposed", id, ui(() -> number.getText()));
			click(button(p, "確認"));
			// Also waits for the dialog to close, so the file is read only after printing has
			// finished.
			assertTrue("the return slip is written", until(() -> pdf.exists() && ui(() -> p.isDisposed()), 10000));
			// Collapsing whitespace keeps the pattern independent of how the PDF text breaks into
			// lines.
			String text = ReportRun.read(pdf).replaceAll("\\s+", " ");
			// The slip shows amounts without decimals, 4 × 1.5 = 6 and 2 × 3.5 = 7, and the total
			// 13 = 6 + 7.
			assertTrue(text, text.matches(".*" + id + ".*測試廠商 \\[ZS021\\].*ZSP21 \\|?ZS LAMP PCS 4 1.5000 6 .*ZSP22 \\|?ZS BULB SET 2 3.5000 7 .*13.*"));
		} finally {
			close(w);
			pdf.delete();
			for (String c : clean)
				sql(c);
		}
	}

	static void cleanJ01() throws Exception {
		sql("delete from d_sample_detl where sample_id in (select sample_id from d_sample where cust_id='ZS001')");
		sql("delete from d_sample where cust_id='ZS001'");
		sql("delete from d_cust where cust_id='ZS001'");
		sql("delete from d_currency where currency_id='ZSD'");
	}

	@Test
	public void j01SampleOrderWithALine() throws Exception {
		cleanJ01();
		Shell w = null;
		try {
			sql("insert into d_currency (currency_id,currency_name,rate) values ('ZSD','測試幣',1)");
			sql("insert into d_cust (cust_id,cust_sname,cust_name,currency_id) values ('ZS001','測客','測試客戶','ZSD')");
			loginCompany();
			DatabaseManager.configHolder.setCustomerId("ZS001");
			open("J01", "樣品生產單");
			w = shell("J01 樣品生產單", 20000);
			assertNotNull("J01 opens", w);
			Thread.sleep(1000);
			click(tool(w, "新增"));
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the header", d);
			List<Text> in = texts(d);
			MainFrame.display.syncExec(() -> in.get(3).setText("ZS001"));
			click(button(d, "確認"));
			assertTrue("the new header is saved", until(() -> one("select sample_id from d_sample where cust_id='ZS001'") != null, 10000));
			String id = one("select sample_id from d_sample where cust_id='ZS001'");
			// The name is taken from the d_cust row inserted above.
			assertEquals("the customer's name is filled in", "測試客戶", one("select cust_name from d_sample where sample_id='" + id + "'"));
			Table detail = table(w, 2);
			assertTrue("the line editors are in place", until(() -> cell(detail, 0, 1) != null, 10000));
			enter(cell(table(w, 1), 9, 2), "ZS RECV"); // 收件人
			enter(cell(detail, 0, 1), "2026/12/31");
			enter(cell(detail, 0, 2), "ZS-LAMP");
			enter(cell(detail, 0, 4), "4");
			enter(cell(detail, 0, 5), "1.5");
			Thread.sleep(500);
			click(button(w, "存檔結束"));
			assertTrue("the line is saved", until(() -> one("select date_adv from d_sample_detl where sample_id='" + id + "' and seq=1") != null, 10000));
			// 4 × 1.5 = 6.00; here qty comes back without decimals.
			assertEquals("ZS-LAMP|4|1.5000|6.00", one("select prd_cust_id||'|'||qty||'|'||price||'|'||amt from d_sample_detl where sample_id='" + id + "'"));
			assertEquals("ZS RECV|6.00", one("select recipient||'|'||total_amt from d_sample where sample_id='" + id + "'"));
			click(tool(w, "整理"));
			Shell win = w;
			assertTrue("the new sample order is listed", until(() -> listed(table(win, 0), id), 5000));
		} finally {
			close(w);
			cleanJ01();
		}
	}
}
