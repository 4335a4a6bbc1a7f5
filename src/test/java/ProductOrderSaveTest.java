import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

/**
 * Data entry of D01, D03-D05, E01, F01 and F02-F04 as a user does it: open the window from its menu code, add a
 * record (and its detail lines), save, and find it again in PostgreSQL and in the window's table; D04 and D05
 * add two records, then open a saved one with a click and edit it.
 */
public class ProductOrderSaveTest {

	@BeforeClass
	public static void startTheProgram() throws Exception {
		MainFrameTest.startTheProgram();
		long end = System.currentTimeMillis() + 30000;
		// Polls every 200 ms for up to 30 s. If the connection is still null, the tests go on and
		// the first query throws.
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
	}

	// ---------------------------------------------------------------- helpers

	static void ui(Runnable r) {
		// Widgets may only be touched on the UI thread. The test thread waits here until r has
		// run.
		MainFrame.display.syncExec(r);
	}

	static void later(Runnable r) {
		// asyncExec returns at once. Anything that may open a modal window goes through here,
		// because a syncExec would not return until that window closed.
		MainFrame.display.asyncExec(r);
	}

	static List<Control> all(Control root) {
		List<Control> out = new ArrayList<Control>();
		collect(root, out);
		return out;
	}

	/**
	 * Collects depth first, each parent before its children, so a Label comes before the Text laid
	 * out after it. fill depends on this order.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	/** the visible shell whose title starts with title, waited for up to 20 s */
	static Shell shell(String title) throws Exception {
		// Polls every 300 ms. When several shells match, the last one in getShells wins. Returns
		// null after 20 s instead of failing.
		AtomicReference<Shell> found = new AtomicReference<Shell>();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && found.get() == null) {
			Thread.sleep(300);
			ui(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(title))
						found.set(s);
			});
		}
		return found.get();
	}

	static Shell open(String code, String title) throws Exception {
		later(() -> ReportDispatcher.printReport(MainFrame.shell, code, title));
		Shell window = shell(code + " " + title);
		assertNotNull(code + " opens", window);
		// Gives the new window time to fill its tables before they are read.
		Thread.sleep(800);
		return window;
	}

	static <T extends Control> List<T> controls(Control root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		ui(() -> {
			for (Control c : all(root))
				if (type.isInstance(c))
					out.add(type.cast(c));
		});
		return out;
	}

	static Button button(Shell shell, String text) {
		AtomicReference<Button> found = new AtomicReference<Button>();
		ui(() -> {
			// Takes the first button in tree order whose trimmed text starts with text, so the
			// prefix must not match an earlier button.
			for (Control c : all(shell))
				if (found.get() == null && c instanceof Button && ((Button) c).getText().trim().startsWith(text))
					found.set((Button) c);
		});
		assertNotNull("no button " + text, found.get());
		return found.get();
	}

	/** clicks a button (asynchronously: it may open a modal window) */
	static void click(Button b) {
		// The button's window may already be closed when the runnable runs.
		later(() -> { if (!b.isDisposed()) b.notifyListeners(SWT.Selection, new Event()); });
	}

	/** clicks the tool item named text (asynchronously) */
	static void tool(Shell shell, String text) {
		later(() -> {
			for (Control c : all(shell))
				if (c instanceof ToolBar)
					for (ToolItem item : ((ToolBar) c).getItems())
						if (item.getText().equals(text)) {
							// Only the first tool item whose text matches exactly is fired.
							item.notifyListeners(SWT.Selection, new Event());
							return;
						}
		});
	}

	/** the Text that follows each Label of a dialog, by the label's text */
	static void fill(Shell dialog, String[][] values) {
		// Every label whose trimmed text equals v[0] sets the first Text after it. A label that is
		// not found sets nothing and raises no error.
		ui(() -> {
			List<Control> list = all(dialog);
			for (String[] v : values)
				for (int i = 0; i < list.size(); i++)
					if (list.get(i) instanceof Label && ((Label) list.get(i)).getText().trim().equals(v[0]))
						for (int k = i + 1; k < list.size(); k++)
							if (list.get(k) instanceof Text) {
								((Text) list.get(k)).setText(v[1]);
								break;
							}
		});
	}

	static boolean waitFor(java.util.function.BooleanSupplier cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (cond.getAsBoolean())
				return true;
			Thread.sleep(300);
		}
		// One last check after the deadline, so a condition that came true during the final sleep
		// still counts. Returns false rather than failing.
		return cond.getAsBoolean();
	}

	static boolean gone(Shell s) {
		AtomicReference<Boolean> v = new AtomicReference<Boolean>(true);
		// isDisposed is tested first, since isVisible on a disposed shell would throw.
		ui(() -> v.set(s.isDisposed() || !s.isVisible()));
		return v.get();
	}

	static List<String> rows(Shell window) {
		List<String> rows = new ArrayList<String>();
		for (String[] row : MainFrameTest.rowsOf(window))
			rows.add(String.join("|", row));
		return rows;
	}

	/**
	 * Reads the first row only and returns null when there is none. Values are trimmed and joined
	 * by "|", with null as empty, for example "12.50|3.2500".
	 */
	static String query(String sql) throws Exception {
		try (Statement st = DatabaseManager.getPosConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			if (!rs.next())
				return null;
			StringBuilder b = new StringBuilder();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				b.append(i > 1 ? "|" : "").append(rs.getString(i) == null ? "" : rs.getString(i).trim());
			return b.toString();
		}
	}

	static void exec(String... sqls) throws Exception {
		try (Statement st = DatabaseManager.getPosConnection().createStatement()) {
			for (String sql : sqls)
				st.execute(sql);
		}
	}

	// ---------------------------------------------------------------- D01

	@Test
	public void d01AddsAProductAndSavesItsCells() throws Exception {
		// The same delete runs again in finally, so a failed run leaves no product behind.
		exec("delete from d_prd_2017 where prd_id='ZSD01'");
		Shell window = null;
		try {
			window = open("D01", "產品編號");
			tool(window, "新增");
			Shell dialog = shell("條件輸入視窗");
			assertNotNull("新增 asks for the keys", dialog);
			fill(dialog, new String[][] { { "產品編號", "ZSD01" }, { "產品類別", "ZS" }, { "單位", "PCS" },
					{ "名稱規格", "ZS BOLT M6" }, { "中文名稱", "測試螺栓" } });
			click(button(dialog, "確認"));
			assertTrue("the dialog closes", waitFor(() -> gone(dialog), 10000));
			assertTrue("the record is inserted",
					waitFor(() -> { try { return query("select prd_id from d_prd_2017 where prd_id='ZSD01'") != null; } catch (Exception e) { return false; } }, 10000));
			Thread.sleep(800);
			// the cell editors of the detail table: row i column 2 is Text number 2*i
			Table detail = controls(window, Table.class).get(1);
			List<Text> cells = controls(detail, Text.class);
			// More than 20 editors guarantees that Text 2*8 = 16 exists.
			assertTrue("the cells are in edit mode", cells.size() > 20);
			ui(() -> cells.get(2 * 3).setText("12.5")); // 重量(克)
			ui(() -> cells.get(2 * 8).setText("3.25")); // 售價USD
			Shell w = window;
			click(button(w, "存檔結束"));
			assertTrue("the cells are saved",
					waitFor(() -> { try { return "12.50|3.2500".equals(query("select weight,price from d_prd_2017 where prd_id='ZSD01'")); } catch (Exception e) { return false; } }, 10000));
			assertEquals("ZSD01|ZS|PCS|ZS BOLT M6|測試螺栓",
					query("select prd_id,cate_id,unit,prd_name,prd_cname from d_prd_2017 where prd_id='ZSD01'"));
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.contains("ZSD01")));
		} finally {
			MainFrameTest.close(window);
			exec("delete from d_prd_2017 where prd_id='ZSD01'");
		}
	}

	// ---------------------------------------------------------------- D03

	@Test
	public void d03AddsACustomerProductAndSavesItsCells() throws Exception {
		exec("delete from d_prd_cust where cust_id='ZSC3'", "delete from d_cust where cust_id='ZSC3'",
				"delete from d_prd_2017 where prd_id='ZSP3'",
				"insert into d_cust (cust_id) values ('ZSC3')",
				"insert into d_prd_2017 (prd_id,prd_name,prd_cname) values ('ZSP3','ZS LAMP','測試燈')");
		Shell window = null;
		try {
			window = open("D03", "客戶產品編號");
			tool(window, "新增");
			Shell dialog = shell("條件輸入視窗");
			assertNotNull("新增 asks for the keys", dialog);
			fill(dialog, new String[][] { { "客戶編號", "ZSC3" }, { "客戶產品編號", "ZS-CP-3" } });
			click(button(dialog, "確認"));
			assertTrue("the dialog closes", waitFor(() -> gone(dialog), 10000));
			assertTrue("the record is inserted", waitFor(() -> { try { return query("select cust_id from d_prd_cust where cust_id='ZSC3' and prd_cust_id='ZS-CP-3'") != null; } catch (Exception e) { return false; } }, 10000));
			Thread.sleep(800);
			Table edit = controls(window, Table.class).get(1);
			List<Text> cells = controls(edit, Text.class);
			assertTrue("the cells are in edit mode", cells.size() > 20);
			ui(() -> cells.get(2 * 3).setText("1.5")); // 售價
			ui(() -> cells.get(2 * 6).setText("ZSP3")); // 產品編號
			click(button(window, "存檔結束"));
			assertTrue("the cells are saved", waitFor(() -> { try { return "1.5000|ZSP3".equals(query("select price,prd_id from d_prd_cust where cust_id='ZSC3' and prd_cust_id='ZS-CP-3'")); } catch (Exception e) { return false; } }, 10000));
			Thread.sleep(500);
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.contains("ZS-CP-3")));
		} finally {
			MainFrameTest.close(window);
			exec("delete from d_prd_cust where cust_id='ZSC3'", "delete from d_cust where cust_id='ZSC3'",
					"delete from d_prd_2017 where prd_id='ZSP3'");
		}
	}

	// ---------------------------------------------------------------- D04

	@Test
	public void d04AddsTwoQcRowsThenEditsOne() throws Exception {
		// The same statements clean up in finally. Child tables come before d_cust and d_prd_2017.
		String[] clean = { "delete from d_prd_cust_qc where cust_id='ZSD04'", "delete from d_prd_cust where cust_id='ZSD04'",
				"delete from d_cust where cust_id='ZSD04'", "delete from d_prd_2017 where prd_id in ('ZSD04P1','ZSD04P2')" };
		exec(clean);
		exec("insert into d_cust (cust_id,cust_sname) values ('ZSD04','測試客四')",
				"insert into d_prd_2017 (prd_id,prd_cname) values ('ZSD04P1','測試燈一'),('ZSD04P2','測試燈二')",
				"insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZSD04','ZS-Q-1','ZSD04P1'),('ZSD04','ZS-Q-2','ZSD04P2')");
		// The row number and the closing quote are appended to select one record.
		String row = "select prd_id,report_prd_id1,remark1 from d_prd_cust_qc where cust_id='ZSD04' and prd_cust_id='ZS-Q-";
		Shell window = null;
		try {
			Shell w = window = open("D04", "客戶產品|品管");
			Table records = controls(w, Table.class).get(0), fields = controls(w, Table.class).get(1);
			for (String n : new String[] { "1", "2" }) {
				tool(w, "新增");
				Shell dialog = shell("條件輸入視窗");
				assertNotNull("新增 asks for the keys", dialog);
				fill(dialog, new String[][] { { "客戶編號", "ZSD04" }, { "客戶產品編號", "ZS-Q-" + n } });
				click(button(dialog, "確認"));
				assertTrue("the cells are in edit mode", waitFor(() -> controls(fields, Text.class).size() > 20, 10000));
				enter(cell(fields, 3, 2), "ZS-R" + n); // 報表產品編號1
				enter(cell(fields, 6, 2), "ZS備註" + n); // REMARK1
				click(button(w, "存檔結束"));
				assertTrue("row " + n + " is saved", waitFor(() -> { try { return ("ZSD04P" + n + "|ZS-R" + n + "|ZS備註" + n).equals(query(row + n + "'")); } catch (Exception e) { return false; } }, 10000));
				// The editors must be closed before the next 新增, or the next round's editor count
				// would be wrong.
				assertTrue("the editors close", waitFor(() -> controls(fields, Text.class).isEmpty(), 10000));
			}
			AtomicReference<Integer> first = new AtomicReference<Integer>(-1);
			// The record row is found by its text because the table order is not fixed. It stays
			// −1 when ZS-Q-1 is missing.
			ui(() -> { for (org.eclipse.swt.widgets.TableItem item : records.getItems()) if (item.getText(2).equals("ZS-Q-1")) first.set(records.indexOf(item)); });
			TradeSaveTest.press(records, first.get(), 2); // a click on row ZS-Q-1 shows its cells, a click on one opens the editors
			// rows(w) also holds the field table's rows. The last column of REMARK1 is empty.
			assertTrue("its cells are shown", waitFor(() -> rows(w).stream().anyMatch(r -> r.endsWith("REMARK1|ZS備註1|")), 10000));
			TradeSaveTest.press(fields, 6, 2);
			assertTrue("the cells are in edit mode", waitFor(() -> controls(fields, Text.class).size() > 20, 10000));
			enter(cell(fields, 6, 2), "ZS改過");
			click(button(w, "存檔結束"));
			assertTrue("the edit is saved", waitFor(() -> { try { return "ZSD04P1|ZS-R1|ZS改過".equals(query(row + "1'")); } catch (Exception e) { return false; } }, 10000));
			assertEquals("ZSD04P2|ZS-R2|ZS備註2", query(row + "2'"));
			List<String> shown = rows(w);
			assertTrue(shown.toString(), shown.contains("ZSD04|測試客四|ZS-Q-1|ZSD04P1|測試燈一") && shown.contains("ZSD04|測試客四|ZS-Q-2|ZSD04P2|測試燈二"));
			assertTrue(shown.toString(), shown.stream().anyMatch(r -> r.endsWith("REMARK1|ZS改過|")));
		} finally {
			MainFrameTest.close(window);
			exec(clean);
		}
	}

	// ---------------------------------------------------------------- D05

	@Test
	public void d05AddsTwoPackageRowsThenEditsOne() throws Exception {
		String[] clean = { "delete from d_prd_cust_package where cust_id='ZSD05'", "delete from d_prd_cust where cust_id='ZSD05'",
				"delete from d_cust where cust_id='ZSD05'", "delete from d_prd_2017 where prd_id in ('ZSD05P1','ZSD05P2')" };
		exec(clean);
		exec("insert into d_cust (cust_id,cust_sname) values ('ZSD05','測試客五')",
				"insert into d_prd_2017 (prd_id,prd_cname) values ('ZSD05P1','測試燈一'),('ZSD05P2','測試燈二')",
				"insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZSD05','ZS-K-1','ZSD05P1'),('ZSD05','ZS-K-2','ZSD05P2')");
		String row = "select prd_id,ph_id,p1,kg1 from d_prd_cust_package where cust_id='ZSD05' and prd_cust_id='ZS-K-";
		Shell window = null;
		try {
			Shell w = window = open("D05", "客戶產品|包裝");
			Table records = controls(w, Table.class).get(0), fields = controls(w, Table.class).get(1);
			for (String n : new String[] { "1", "2" }) {
				tool(w, "新增");
				Shell dialog = shell("條件輸入視窗");
				assertNotNull("新增 asks for the keys", dialog);
				fill(dialog, new String[][] { { "客戶編號", "ZSD05" }, { "客戶產品編號", "ZS-K-" + n }, { "菲包裝代碼", "ZSPH" + n } });
				click(button(dialog, "確認"));
				assertTrue("the cells are in edit mode", waitFor(() -> controls(fields, Text.class).size() > 60, 10000));
				enter(cell(fields, 5, 2), "1" + n); // P1
				enter(cell(fields, 11, 2), n + ".5"); // KG1
				click(button(w, "存檔結束"));
				// For n = 1 this expects P1 "11" and KG1 "1.5" read back as 1.50.
				assertTrue("row " + n + " is saved", waitFor(() -> { try { return ("ZSD05P" + n + "|ZSPH" + n + "|1" + n + "|" + n + ".50").equals(query(row + n + "'")); } catch (Exception e) { return false; } }, 10000));
				assertTrue("the editors close", waitFor(() -> controls(fields, Text.class).isEmpty(), 10000));
			}
			AtomicReference<Integer> first = new AtomicReference<Integer>(-1);
			ui(() -> { for (org.eclipse.swt.widgets.TableItem item : records.getItems()) if (item.getText(2).equals("ZS-K-1")) first.set(records.indexOf(item)); });
			TradeSaveTest.press(records, first.get(), 2); // a click on row ZS-K-1 shows its cells, a click on one opens the editors
			assertTrue("its cells are shown", waitFor(() -> rows(w).stream().anyMatch(r -> r.endsWith("|P1|11|")), 10000));
			TradeSaveTest.press(fields, 5, 2);
			assertTrue("the cells are in edit mode", waitFor(() -> controls(fields, Text.class).size() > 60, 10000));
			enter(cell(fields, 5, 2), "99");
			click(button(w, "存檔結束"));
			assertTrue("the edit is saved", waitFor(() -> { try { return "ZSD05P1|ZSPH1|99|1.50".equals(query(row + "1'")); } catch (Exception e) { return false; } }, 10000));
			// Record 2 must be unchanged by the edit of record 1.
			assertEquals("ZSD05P2|ZSPH2|12|2.50", query(row + "2'"));
			List<String> shown = rows(w);
			assertTrue(shown.toString(), shown.contains("ZSD05|測試客五|ZS-K-1|ZSD05P1|測試燈一") && shown.contains("ZSD05|測試客五|ZS-K-2|ZSD05P2|測試燈二"));
			assertTrue(shown.toString(), shown.stream().anyMatch(r -> r.endsWith("|P1|99|")));
		} finally {
			MainFrameTest.close(window);
			exec(clean);
		}
	}

	/** the visible cell editor (Text) over cell (row, col) of table */
	static Text cell(Table table, int row, int col) {
		AtomicReference<Text> found = new AtomicReference<Text>();
		ui(() -> {
			// Hit-tests the centre of the cell against the table's visible Text children. The last
			// one containing that point is returned.
			org.eclipse.swt.graphics.Rectangle b = table.getItem(row).getBounds(col);
			int x = b.x + b.width / 2, y = b.y + b.height / 2;
			for (Control c : table.getChildren())
				if (c instanceof Text && c.getVisible() && c.getBounds().contains(x, y))
					found.set((Text) c);
		});
		assertNotNull("a cell editor at " + row + "," + col, found.get());
		return found.get();
	}

	/** types value into a cell editor and presses Enter on it */
	static void enter(Text text, String value) {
		ui(() -> {
			// Focus comes first, then the text, then a Return traversal with doit set, as a user's
			// Enter would arrive.
			text.setFocus();
			text.setText(value);
			Event e = new Event();
			e.detail = SWT.TRAVERSE_RETURN;
			e.keyCode = SWT.CR;
			e.character = SWT.CR;
			e.doit = true;
			text.notifyListeners(SWT.Traverse, e);
		});
	}

	// ---------------------------------------------------------------- E01

	@Test
	public void e01AddsABomWithItsLines() throws Exception {
		exec("delete from d_bom_detl where prd_id='ZSB1'", "delete from d_bom where prd_id='ZSB1'",
				"delete from d_prd_2017 where prd_id in ('ZSB1','ZSB2')",
				"insert into d_prd_2017 (prd_id,unit,prd_name,prd_cname) values ('ZSB1','PCS','ZS LAMP','測試燈'),"
						+ "('ZSB2','KG','ZS WIRE','測試線')");
		Shell window = null;
		try {
			window = open("E01", "BOM(結構)");
			tool(window, "新增");
			Shell dialog = shell("條件輸入視窗");
			assertNotNull("新增 asks for the keys", dialog);
			fill(dialog, new String[][] { { "母件料號", "ZSB1" } });
			click(button(dialog, "確認"));
			assertTrue("the dialog closes", waitFor(() -> gone(dialog), 10000));
			assertTrue("the record is inserted", waitFor(() -> { try { return query("select prd_id from d_bom where prd_id='ZSB1'") != null; } catch (Exception e) { return false; } }, 10000));
			Thread.sleep(800);
			Table lines = controls(window, Table.class).get(2);
			enter(cell(lines, 0, 1), "ZSB2"); // 子件料號 <Enter>: its name and unit come in
			enter(cell(lines, 0, 4), "2.5"); // 標準使用量
			enter(cell(lines, 0, 5), "0.1"); // 標準耗用量
			click(button(window, "存檔結束"));
			// select * depends on the table's column order. seq 1 is given to the first line.
			assertTrue("the line is saved", waitFor(() -> { try { return "ZSB1|1|ZSB2|KG|2.5000|0.1000".equals(query("select * from d_bom_detl where prd_id='ZSB1'")); } catch (Exception e) { return false; } }, 10000));
			assertEquals("1", query("select count(*) from d_bom_detl where prd_id='ZSB1'"));
			Thread.sleep(500);
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.startsWith("ZSB1")));
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.contains("ZSB2|測試線|KG")));
		} finally {
			MainFrameTest.close(window);
			exec("delete from d_bom_detl where prd_id='ZSB1'", "delete from d_bom where prd_id='ZSB1'",
					"delete from d_prd_2017 where prd_id in ('ZSB1','ZSB2')");
		}
	}

	@Test
	public void e01DeletesABomAndShowsTheOthers() throws Exception {
		String[] clean = { "delete from d_bom_detl where prd_id in ('ZSB7','ZSB8','ZSB9')",
				"delete from d_bom where prd_id in ('ZSB7','ZSB8','ZSB9')" };
		exec(clean);
		exec("insert into d_bom (prd_id) values ('ZSB7'),('ZSB8'),('ZSB9')",
				"insert into d_bom_detl (prd_id,seq,matr_id,qty) values ('ZSB7',1,'ZSM7',1),('ZSB8',1,'ZSM8',2),('ZSB9',1,'ZSM9',3)");
		Shell window = null;
		try {
			window = open("E01", "BOM(結構)");
			Table boms = controls(window, Table.class).get(0);
			ui(() -> {
				for (org.eclipse.swt.widgets.TableItem item : boms.getItems())
					item.setChecked(item.getText(0).equals("ZSB8"));
			});
			tool(window, "刪除");
			assertNotNull("刪除 asks for an operator of grade A", MainFrameTest.logIn());
			MainFrameTest.answer("Right", "Return"); // 是否刪除所勾選的資料? Yes
			assertTrue("the BOM and its lines are deleted", waitFor(() -> { try { return "0".equals(query("select count(*) from d_bom_detl where prd_id='ZSB8'")) && query("select prd_id from d_bom where prd_id='ZSB8'") == null; } catch (Exception e) { return false; } }, 10000));
			Shell w = window;
			assertTrue(rows(w).toString(), waitFor(() -> rows(w).stream().anyMatch(r -> r.startsWith("ZSB7|"))
					&& rows(w).stream().anyMatch(r -> r.startsWith("ZSB9|")) && rows(w).stream().noneMatch(r -> r.startsWith("ZSB8|")), 10000));
		} finally {
			MainFrameTest.close(window);
			exec(clean);
		}
	}

	// ---------------------------------------------------------------- F01

	@Test
	public void f01AddsAnOrderWithItsLines() throws Exception {
		String[] clean = { "delete from d_order_detl where order_id in (select order_id from d_order where cust_id='ZSC6')",
				"delete from d_order where cust_id='ZSC6'", "delete from d_prd_cust where cust_id='ZSC6'",
				"delete from d_cust where cust_id='ZSC6'", "delete from d_currency where currency_id='ZSF'" };
		exec(clean);
		exec("insert into d_currency (currency_id,currency_name,rate) values ('ZSF','測試幣',1)",
				"insert into d_cust (cust_id,currency_id,taxname_id) values ('ZSC6','ZSF','應稅外加')",
				"insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZSC6','ZS-CP-6','ZSP6')");
		String station = DatabaseManager.config.getCurrentStationId();
		// Falls back to the first configured station when the current one is not among the station
		// ids.
		if (!DatabaseManager.config.getStationIds().contains(station))
			DatabaseManager.config.setCurrentStationId(DatabaseManager.config.getStationIds().get(0));
		DatabaseManager.config.setSelectedTaxId("ZS員工"); // the operator the health card dialog identified
		Shell window = null;
		try {
			window = open("F01", "客戶訂單");
			tool(window, "新增");
			Shell dialog = shell("條件輸入視窗");
			assertNotNull("新增 asks for the keys", dialog);
			fill(dialog, new String[][] { { "客戶編號", "ZSC6" }, { "客戶訂單編號", "ZS-PO-6" } });
			click(button(dialog, "確認"));
			assertTrue("the dialog closes", waitFor(() -> gone(dialog), 10000));
			assertTrue("the order is inserted", waitFor(() -> { try { return query("select order_id from d_order where cust_id='ZSC6'") != null; } catch (Exception e) { return false; } }, 10000));
			String orderId = query("select order_id from d_order where cust_id='ZSC6'");
			Thread.sleep(800);
			Table lines = controls(window, Table.class).get(2);
			enter(cell(lines, 0, 1), "ZS-CP-6"); // 客戶產品編號
			enter(cell(lines, 0, 2), "10"); // 數量
			enter(cell(lines, 0, 3), "2.5"); // 單價
			click(button(window, "存檔結束"));
			assertTrue("the line is saved", waitFor(() -> { try { return query("select seq from d_order_detl where order_id='" + orderId + "'") != null; } catch (Exception e) { return false; } }, 10000));
			// The amount is 10 × 2.5 = 25.00. The order's total_amt of 25.00 comes from this
			// single line.
			assertEquals("1|ZS-CP-6|10|2.5000|25.00",
					query("select seq,prd_cust_id,qty,price,amt from d_order_detl where order_id='" + orderId + "'"));
			assertEquals("ZS-PO-6|ZSF|應稅外加|25.00|ZS員工",
					query("select cust_order_id,currency_id,taxname_id,total_amt,employee_name from d_order where order_id='" + orderId + "'"));
			Thread.sleep(500);
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.startsWith(orderId)));
			assertTrue(rows(window).toString(), rows(window).stream().anyMatch(r -> r.contains("ZS-CP-6|10|")));
		} finally {
			MainFrameTest.close(window);
			// Restores the tax id set above, so it does not carry into other tests.
			DatabaseManager.config.setSelectedTaxId("");
			exec(clean);
		}
	}

	// ---------------------------------------------------------------- F02-F04 (notices 90001: an order of ZSC8 with two lines)

	static final String[] NOTICE_LINES = { "delete from d_order_detl where order_id='ZSO8'", "delete from d_order where order_id='ZSO8'",
			"delete from d_prd_cust where cust_id='ZSC8'",
			"insert into d_order (order_id,station_id,date,cust_id,cust_order_id,currency_id) values ('ZSO8','00001','2026/12/01','ZSC8','ZS-PO-8','TWD')",
			"insert into d_order_detl (order_id,seq,prd_cust_id,qty,date_adv,made_id,notice) values ('ZSO8',1,'ZS-CP-8A',5,'2090/12/20','ZSM81','90001'),"
					+ "('ZSO8',2,'ZS-CP-8B',7,'2090/12/21','ZSM82','90001')",
			"insert into d_prd_cust (cust_id,prd_cust_id,prd_id) values ('ZSC8','ZS-CP-8A','ZSP8A'),('ZSC8','ZS-CP-8B','ZSP8B')" };

	/** a click on line 1 opens the line editors */
	static void openLineEditors(Table lines) throws Exception {
		ui(() -> {
			org.eclipse.swt.graphics.Rectangle b = lines.getItem(0).getBounds(2);
			Event e = new Event();
			e.x = b.x + b.width / 2;
			e.y = b.y + b.height / 2;
			lines.notifyListeners(SWT.MouseDown, e);
		});
		assertTrue("the line editors open", waitFor(() -> cell(lines, 0, 2) != null, 10000));
	}

	@Test
	public void f02ToF04WriteTheRemarksTypedOnTwoLinesBackOnLeaveAndF01PrintsAndKeepsThem() throws Exception {
		exec(NOTICE_LINES);
		// job[2] is the remark's column in the notice table. The fourth round, with "", types
		// nothing and only checks that the remarks written in the third F04 round are still shown
		// after reopening.
		String[][] jobs = { { "F02", "工程通知單", "12", "notice_memo", "ZS通知" }, { "F03", "品管通知單", "7", "qc_memo", "ZS品管" },
				{ "F04", "出貨通知單", "7", "mark_3", "ZS出貨" }, { "F04", "出貨通知單", "7", "mark_3", "" } }; // "": F04 opened anew
		Shell window = null;
		try {
			for (String[] job : jobs) {
				int col = Integer.parseInt(job[2]);
				// In the reopening round, the expected remarks fall back to the ones written by
				// F04 before.
				String memo = job[4].length() > 0 ? job[4] : "ZS出貨";
				later(() -> ReportDispatcher.printReport(MainFrame.shell, job[0], job[1]));
				Shell dialog = shell(job[0] + " " + job[1]); // the dialog bears the window's title
				assertNotNull(job[0] + " asks for the notices", dialog);
				fill(dialog, new String[][] { { "起始通知單號", "90001" }, { "結束通知單號", "90001" } });
				click(button(dialog, "確認"));
				assertTrue("the dialog closes", waitFor(() -> gone(dialog), 10000));
				window = shell(job[0] + " " + job[1]);
				assertNotNull(job[0] + " opens", window);
				Thread.sleep(800);
				Table table = controls(window, Table.class).get(0);
				for (int row = 0; row < 2 && job[4].length() > 0; row++) {
					int r = row;
					ui(() -> { // a click on the remark opens the row's editors
						org.eclipse.swt.graphics.Rectangle b = table.getItem(r).getBounds(col);
						Event e = new Event();
						e.x = b.x + b.width / 2;
						e.y = b.y + b.height / 2;
						table.notifyListeners(SWT.MouseDown, e);
					});
					Text text = cell(table, row, col);
					// Sent with asyncExec like a click. The wait below confirms that the editors
					// closed.
					later(() -> { // typed, then <Esc> saves the row
						text.setText(memo + r);
						Event e = new Event();
						e.detail = SWT.TRAVERSE_ESCAPE;
						e.doit = true;
						text.notifyListeners(SWT.Traverse, e);
					});
					assertTrue(job[0] + " saves row " + row, waitFor(() -> controls(table, Text.class).isEmpty(), 10000));
				}
				List<String> shown = rows(window);
				// The row index is appended to the memo, so row 0 shows, for example, "ZS通知0".
				assertTrue(shown.toString(), shown.stream().anyMatch(r -> r.contains("ZSM81|") && r.contains("|" + memo + "0")));
				assertTrue(shown.toString(), shown.stream().anyMatch(r -> r.contains("ZSM82|") && r.contains("|" + memo + "1")));
				tool(window, "離開");
				Shell w = window;
				assertTrue("離開 closes " + job[0], waitFor(() -> gone(w), 10000));
				// Read after 離開, since the remarks are written back on leave. string_agg by seq
				// gives "memo0,memo1".
				assertEquals(job[0], memo + "0," + memo + "1", query("select string_agg(" + job[3] + ",',' order by seq) from d_order_detl where order_id='ZSO8'"));
			}
			// 預定出貨準備表 of F01 over the lines' 預交日期 prints F04's 備註-出貨
			java.io.File file = java.io.File.createTempFile("order_ready", ".pdf");
			ui(() -> app.order.OrderReports.showProgressWindow(file.getPath(), "00001", "2090/12/01", "2090/12/31"));
			String text = ReportRun.read(file);
			assertTrue(text, text.contains("ZSM81") && text.contains("ZS出貨0") && text.contains("ZSM82") && text.contains("ZS出貨1"));
			// F01 saves an edited quantity of that order: its lines are written again, with their remarks
			DatabaseManager.config.setCurrentStationId("00001");
			Shell f01 = window = open("F01", "客戶訂單");
			Table orders = controls(f01, Table.class).get(0), lines = controls(f01, Table.class).get(2);
			ui(() -> {
				for (int i = 0; i < orders.getItemCount(); i++)
					if (orders.getItem(i).getText(0).equals("ZSO8")) {
						orders.setSelection(i);
						// setSelection sends no Selection event in SWT, so the listener is
						// notified by hand.
						orders.notifyListeners(SWT.Selection, new Event());
					}
			});
			assertTrue("F01 shows ZSO8's lines", waitFor(() -> rows(f01).stream().anyMatch(r -> r.contains("ZS-CP-8B")), 10000));
			openLineEditors(lines);
			// a 單價 too wide for numeric(14,4) fails the save: the lines saved before stay
			enter(cell(lines, 0, 3), "99999999999");
			click(button(f01, "存檔結束"));
			// Dismisses the save-failure message.
			MainFrameTest.answer("Return"); // 存檔失敗
			assertEquals("the lines are kept", "ZS-CP-8A|5,ZS-CP-8B|7", query("select string_agg(prd_cust_id||'|'||qty,',' order by seq) from d_order_detl where order_id='ZSO8'"));
			openLineEditors(lines);
			enter(cell(lines, 0, 2), "6"); // 數量
			click(button(f01, "存檔結束"));
			assertTrue("the quantity is saved", waitFor(() -> { try { return "6".equals(query("select qty from d_order_detl where order_id='ZSO8' and seq=1")); } catch (Exception e) { return false; } }, 10000));
			// The rewritten lines keep the mark_3 remarks set by F04.
			assertEquals("ZS出貨0,ZS出貨1", query("select string_agg(mark_3,',' order by seq) from d_order_detl where order_id='ZSO8'"));
		} finally {
			MainFrameTest.close(window);
			// Only the deletes of NOTICE_LINES run here, not its inserts.
			exec(NOTICE_LINES[0], NOTICE_LINES[1], NOTICE_LINES[2]);
		}
	}
}
