import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.TypedListener;
import org.eclipse.swt.widgets.Widget;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

/**
 * Data entry of K01, L01 and N01 as a user does it: open the window from its menu code, add a
 * record (with its detail lines), save, and find the record in PostgreSQL and in the window's table;
 * L02 opens on the warehouse picked in 選擇視窗.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProductionStaffSaveTest {

	/**
	 * Both program connections may still be null right after start, so poll every 200 ms for up to
	 * 30 s. A timeout does not fail here; a test then meets the missing connection itself.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MainFrameTest.startTheProgram();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end
				&& (DatabaseManager.getPosConnection() == null || DatabaseManager.getSalaryConnection() == null))
			Thread.sleep(200);
	}

	// ---- helpers ----

	/** A connection of the test's own (the window may close the program's one when it is disposed). */
	static Connection db(String name) throws Exception {
		return java.sql.DriverManager.getConnection("jdbc:postgresql://" + DatabaseManager.config.serverIp + ":"
				+ DatabaseManager.config.serverPort + "/" + name, "postgres", DatabaseManager.config.getPassword());
	}

	/**
	 * Runs c on the UI thread and hands back its result. A Runnable cannot throw checked
	 * exceptions, so they come out wrapped in RuntimeException. The AtomicReference carries the
	 * value out of the lambda.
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

	static void ui(Runnable r) {
		MainFrame.display.syncExec(r);
	}

	/**
	 * asyncExec returns at once, so a listener that opens a modal window does not hold up the test
	 * thread. The test then polls for the outcome instead of waiting on the call.
	 */
	static void later(Runnable r) {
		MainFrame.display.asyncExec(r);
	}

	/**
	 * Pre-order walk: a parent comes before its children, and children come in getChildren order.
	 * field() and the keyboard key indexes depend on this order.
	 */
	static List<Control> all(Control control) {
		List<Control> out = new ArrayList<Control>();
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				out.addAll(all(child));
		return out;
	}

	/**
	 * Polls every 300 ms for a visible, undisposed shell whose title starts with prefix. On
	 * timeout it prints every shell's title and visibility to help diagnose, then returns null.
	 */
	static Shell shell(String prefix, int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Shell found = ui(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(prefix))
						return s;
				return null;
			});
			if (found != null)
				return found;
			Thread.sleep(300);
		}
		ui(() -> {
			for (Shell s : MainFrame.display.getShells())
				System.out.println("shell [" + s.getText() + "] visible=" + s.isVisible());
		});
		return null;
	}

	/**
	 * Kept static so each test's finally block can close the window even when an assertion fails
	 * before the local variable is set.
	 */
	static Shell opened;

	static boolean shellTitled(String prefix) {
		for (Shell s : MainFrame.display.getShells())
			if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(prefix))
				return true;
		return false;
	}

	/**
	 * The title looked for is code, a space, then title. opened is set before the null check;
	 * close(null) does nothing. The 1 s pause gives the window time to fill its tables.
	 */
	static Shell open(String code, String title) throws Exception {
		later(() -> ReportDispatcher.printReport(MainFrame.shell, code, title));
		Shell s = shell(code + " " + title, 20000);
		opened = s;
		assertNotNull(code + " opens", s);
		Thread.sleep(1000);
		return s;
	}

	static void close(Shell s) {
		ui(() -> {
			if (s != null && !s.isDisposed())
				s.dispose();
		});
	}

	/** Polls until check is true on the UI thread. */
	static boolean waitFor(Callable<Boolean> check, int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(ui(check)))
				return true;
			Thread.sleep(300);
		}
		return false;
	}

	/**
	 * Matches the trimmed text exactly; the first match in pre-order wins; returns null when
	 * nothing matches.
	 */
	static Button button(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof Button && ((Button) c).getText().trim().equals(text))
					return (Button) c;
			return null;
		});
	}

	static ToolItem toolItem(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof ToolBar)
					for (ToolItem t : ((ToolBar) c).getItems())
						if (t.getText().trim().equals(text))
							return t;
			return null;
		});
	}

	/**
	 * Sends a bare Selection event with default fields, not a real mouse click. It is queued
	 * asynchronously, so the effect shows up later.
	 */
	static void click(Widget w) {
		assertNotNull("widget to click", w);
		later(() -> w.notifyListeners(SWT.Selection, new Event()));
	}

	/** The Text right after the label captioned caption (the value field of a form row). */
	static Text field(Shell s, String caption) {
		return ui(() -> {
			List<Control> cs = all(s);
			// The first Text after the label in pre-order is taken, even if it sits in a later row
			// because this row has none.
			for (int i = 0; i < cs.size(); i++)
				if (cs.get(i) instanceof Label && ((Label) cs.get(i)).getText().trim().equals(caption))
					for (int j = i + 1; j < cs.size(); j++)
						if (cs.get(j) instanceof Text)
							return (Text) cs.get(j);
			return null;
		});
	}

	static void set(Text t, String value) {
		assertNotNull("field for " + value, t);
		ui(() -> t.setText(value));
	}

	/**
	 * Each row is its cells, each followed by '|'. Cells "a", "" and "c" give "a||c|", so
	 * startsWith(id + "|") matches the first column exactly.
	 */
	static List<String> rows(Table t) {
		return ui(() -> {
			List<String> out = new ArrayList<String>();
			for (TableItem item : t.getItems()) {
				StringBuilder b = new StringBuilder();
				for (int i = 0; i < t.getColumnCount(); i++)
					b.append(item.getText(i)).append('|');
				out.add(b.toString());
			}
			return out;
		});
	}

	static List<Table> tables(Shell s) {
		return ui(() -> {
			List<Table> out = new ArrayList<Table>();
			for (Control c : all(s))
				if (c instanceof Table)
					out.add((Table) c);
			return out;
		});
	}


	/**
	 * Returns the first column of the first row, or null when there are no rows.
	 */
	static String one(Connection c, String sql) throws Exception {
		try (ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void exec(Connection c, String... sqls) throws Exception {
		for (String sql : sqls)
			c.createStatement().execute(sql);
	}

	/** Polls the first column of sql's first row until it equals expected (or millis pass). */
	static String poll(Connection c, String sql, String expected, int millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		String v = one(c, sql);
		while (!expected.equals(v) && System.currentTimeMillis() < end) {
			Thread.sleep(300);
			v = one(c, sql);
		}
		return v;
	}



	// ---- K01 物料管制單: ui.DataEntryWindow on d_mc + d_mc_detl ----
	// K01 opens without 新增 (its isAdmin is false: d_mc rows come with the orders, made_id within the
	// window's range of yy000... to 999...), so the sheet is seeded and its lines are entered with 編輯.

	/** The cell editors (Text[row][column]) that CellEditorBuilder lays over the detail table. */
	static Text[][] cells(Table t) {
		return ui(() -> {
			Control[] kids = t.getChildren();
			int cols = t.getColumnCount();
			// The editors are read row by row, with cols per row. Children left over after the
			// last full row are dropped: 10 children over 4 columns give 2 rows. A child that is
			// not a Text fails the cast.
			Text[][] out = new Text[kids.length / cols][cols];
			for (int i = 0; i < kids.length / cols * cols; i++)
				out[i / cols][i % cols] = (Text) kids[i];
			return out;
		});
	}

	@Test
	public void k01EntersTheLinesOfAControlSheet() throws Exception {
		Connection c = db("pos_data");
		String id = "26ZSDK01";
		try {
			exec(c, "insert into d_prd_2017 (prd_id) values ('ZSDK01P')",
					"insert into d_cust (cust_id,cust_sname) values ('ZSDK01C','ZS客戶')",
					"insert into d_mc (made_id,date_adv,cust_id,prd_id,qty) values ('" + id + "','2026/12/01','ZSDK01C','ZSDK01P',100)");
			Shell w = open("K01", "物料管制單");
			Table main = tables(w).get(0), lines = tables(w).get(1);
			// indexOf(null) gives -1 when no row starts with the id, and the next assertion
			// catches that.
			int row = rows(main).indexOf(rows(main).stream().filter(r -> r.startsWith(id + "|")).findFirst().orElse(null));
			assertTrue(rows(main).toString(), row >= 0);
			// setSelection sends no Selection event, so the listener that loads the record into
			// the form is notified by hand.
			ui(() -> {
				main.setSelection(row);
				main.notifyListeners(SWT.Selection, new Event());
			});
			assertEquals(id, ui(() -> field(w, "訂單製令").getText()));
			click(button(w, "編輯"));
			assertTrue("編輯 lays editors over the lines", waitFor(() -> lines.getChildren().length > 0, 5000));
			Text[][] cell = cells(lines);
			set(cell[0][1], "ZSN01");
			set(cell[0][2], "2026/12/05");
			set(cell[0][3], "ZSDK01P");
			set(cell[0][4], "40");
			set(cell[1][1], "ZSN02");
			set(cell[1][4], "60");
			click(button(w, "存檔"));
			// 編輯 is enabled again only once the save has finished; the database checks below wait
			// for this.
			assertTrue("存檔 ends the editing", waitFor(() -> button(w, "編輯").getEnabled(), 10000));
			assertEquals("2", poll(c, "select count(*) from d_mc_detl where made_id='" + id + "'", "2", 5000));
			assertEquals("ZSN01|2026/12/05|ZSDK01P|40", one(c, "select notice||'|'||date_adv||'|'||prd_id||'|'||qty"
					+ " from d_mc_detl where made_id='" + id + "' and seq=1"));
			// The second saved line is shown with seq 2 in its first column.
			assertTrue(rows(lines).toString(), rows(lines).stream().anyMatch(r -> r.startsWith("2|ZSN02|")));
		} finally {
			close(opened);
			exec(c, "delete from d_mc_detl where made_id='" + id + "'", "delete from d_mc where made_id='" + id + "'",
					"delete from d_prd_2017 where prd_id='ZSDK01P'", "delete from d_cust where cust_id='ZSDK01C'");
		}
	}

	// ---- L01 領料單: app.form.ReportWindow on d_matr_out + d_matr_out_detl ----

	@Test
	public void l01SavesAPickingSlipWithTwoLinesEditsAndDeletesIt() throws Exception {
		Connection c = db("pos_data");
		// Lines come ordered by seq, for example "1|ZSL01P|3,2|ZSL02P|4"; the result is null when
		// there are no lines.
		String lines = "select string_agg(seq||'|'||prd_id||'|'||qty_need, ',' order by seq) from d_matr_out_detl where matr_out_id in (select matr_out_id from d_matr_out where type='ZS')";
		String[] clean = { "delete from d_matr_out_detl where matr_out_id in (select matr_out_id from d_matr_out where type='ZS')",
				"delete from d_matr_out where type='ZS'", "delete from d_prd_2017 where prd_id in ('ZSL01P','ZSL02P')" };
		try {
			// Clearing first stops leftover type ZS rows from an aborted run from adding to the
			// counts.
			exec(c, clean);
			exec(c, "insert into d_prd_2017 (prd_id) values ('ZSL01P'),('ZSL02P')");
			// printReport is queued so this thread is free to answer 選擇視窗 before the L01 window
			// appears.
			later(() -> ReportDispatcher.printReport(MainFrame.shell, "L01", "領料單"));
			TradeSaveTest.pick("A", "L01 領料單"); // 台灣倉庫
			Shell w = opened = shell("L01 領料單", 20000);
			assertNotNull("L01 opens", w);
			Thread.sleep(1000);
			Table detail = tables(w).get(1);
			click(toolItem(w, "新增"));
			assertTrue("新增 lays editors over the lines", waitFor(() -> detail.getChildren().length > 0, 5000));
			set(field(w, "型式"), "ZS");
			// 註記 through the on-screen keyboard: A, space, S, then 關閉
			Text mark = field(w, "註記");
			// 註記 gets a FocusIn first. The button that opens the keyboard is then found by its
			// SearchListener among the Selection listeners, not by its text.
			ui(() -> mark.notifyListeners(SWT.FocusIn, new Event()));
			click(ui(() -> (Button) all(w).stream().filter(k -> k instanceof Button && java.util.Arrays.stream(k.getListeners(SWT.Selection))
					.anyMatch(l -> ((TypedListener) l).getEventListener().getClass().getSimpleName().equals("SearchListener"))).findFirst().orElse(null)));
			List<Button> keys = new ArrayList<Button>();
			// The keyboard is recognised as a visible shell with exactly 60 buttons. keys is
			// filled in pre-order, which gives the index map below.
			assertTrue("the keyboard opens", waitFor(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (s.isVisible() && all(s).stream().filter(k -> k instanceof Button).count() == 60)
						all(s).stream().filter(k -> k instanceof Button).forEach(k -> keys.add((Button) k));
				return keys.size() == 60;
			}, 5000));
			for (int key : new int[] { 29, 54, 30, 58 }) // candidates 0-5, digits 6-16, Q.. 17-27, A.. 28-38, ~.. 39-49, @ _ . : space 50-54, 關閉 58
				click(keys.get(key));
			assertTrue("註記 reads A S", waitFor(() -> mark.getText().equals("A S"), 5000));
			Text[][] cell = cells(detail);
			set(cell[0][2], "ZSL01P");
			set(cell[0][5], "3");
			set(cell[1][2], "ZSL02P");
			set(cell[1][5], "4");
			click(button(w, "存檔"));
			assertEquals("1|ZSL01P|3,2|ZSL02P|4", poll(c, lines, "1|ZSL01P|3,2|ZSL02P|4", 10000));
			assertEquals("A S", one(c, "select mark from d_matr_out where type='ZS'"));
			// The trailing "3|" requires one more row after the two saved lines.
			assertTrue(rows(detail).toString(), waitFor(() -> rows(detail).toString().contains("[1||ZSL01P|||3|0||, 2||ZSL02P|||4|0||, 3|"), 5000));
			click(button(w, "編輯"));
			assertTrue("編輯 lays editors over the lines", waitFor(() -> detail.getChildren().length > 0, 5000));
			set(cells(detail)[0][5], "7");
			click(button(w, "存檔"));
			assertEquals("1|ZSL01P|7,2|ZSL02P|4", poll(c, lines, "1|ZSL01P|7,2|ZSL02P|4", 10000));
			assertTrue(rows(detail).toString(), waitFor(() -> rows(detail).toString().contains("[1||ZSL01P|||7|0||, 2||ZSL02P|||4|0||, 3|"), 5000));
			// 刪除 the checked slip: an operator of grade A confirms; its lines leave the table too
			Table main = tables(w).get(0);
			String id = one(c, "select matr_out_id from d_matr_out where type='ZS'");
			// Only this slip's row is left checked, so 刪除 removes nothing else.
			ui(() -> {
				for (TableItem item : main.getItems())
					item.setChecked(item.getText(0).equals(id));
			});
			click(toolItem(w, "刪除"));
			assertNotNull("刪除 asks for an operator of grade A", MainFrameTest.logIn());
			click(button(shell("詢問視窗", 10000), "Yes(是)"));
			assertEquals("0", poll(c, "select count(*) from d_matr_out where type='ZS'", "0", 10000));
			assertTrue(rows(detail).toString(), waitFor(() -> !rows(detail).toString().contains("ZSL0"), 5000));
		} finally {
			close(opened);
			exec(c, clean);
		}
	}

	// ---- L02 退料單: the warehouse picked in 選擇視窗 ----

	@Test
	public void l02OpensOnTheWarehousePickedInThePicker() throws Exception {
		Connection c = db("pos_data");
		String[] clean = { "delete from d_matr_outb where type='ZS'" };
		try {
			exec(c, clean);
			// Slips exist in both A and B; only B's may appear once B is picked.
			exec(c, "insert into d_matr_outb (matr_outb_id,stk_id,type) values ('ZSNA1','A','ZS'),('ZSNB1','B','ZS')");
			later(() -> ReportDispatcher.printReport(MainFrame.shell, "L02", "退料單"));
			TradeSaveTest.pick("B", "L02 退料單"); // 菲律賓倉庫, the second row
			Shell w = opened = shell("L02 退料單", 20000);
			assertNotNull("L02 opens", w);
			Table main = tables(w).get(0);
			assertTrue(rows(main).toString(), waitFor(() -> rows(main).toString().contains("ZSNB1"), 5000));
			// Checked after the wait, so ZSNA1 is known to be missing from a table that has
			// already loaded.
			assertTrue(rows(main).toString(), !rows(main).toString().contains("ZSNA1"));
		} finally {
			close(opened);
			exec(c, clean);
		}
	}

	// ---- N01 在職員工: app.entry3.DataEntryWindow on m_employee_l (salary_data) ----

	@Test
	public void n01AddsAnEmployeeAndSavesTwoEditedFields() throws Exception {
		Connection c = db("salary_data");
		String[] clean = { "delete from m_employee_l where id='ZS00000001'" };
		try {
			exec(c, clean);
			Shell w = open("N01", "在職員工");
			click(toolItem(w, "新增"));
			// 新增 first asks for the keys in 條件輸入視窗; the field editors appear only after 確認.
			Shell d = shell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the keys", d);
			set(field(d, "公司代碼"), "00001");
			set(field(d, "身份證號"), "ZS00000001");
			click(button(d, "確認"));
			Table fields = tables(w).get(1);
			assertTrue("新增 lays editors over the fields", waitFor(() -> TradeSaveTest.cell(fields, 6, 2) != null, 10000));
			TradeSaveTest.enter(TradeSaveTest.cell(fields, 6, 2), "0912345678"); // 手機號碼
			TradeSaveTest.enter(TradeSaveTest.cell(fields, 2, 2), "測試員工"); // 姓名
			click(button(w, "存檔結束"));
			assertEquals("0912345678|測試員工", poll(c, "select mobile||'|'||name from m_employee_l where id='ZS00000001'", "0912345678|測試員工", 10000));
		} finally {
			close(opened);
			exec(c, clean);
		}
	}
}
