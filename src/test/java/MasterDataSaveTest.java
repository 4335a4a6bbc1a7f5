import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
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

/**
 * The data entry of the master-data windows, as a user does it: add a record through the window's
 * own toolbar, buttons and cells, save it, and find it again in PostgreSQL and in the window's table.
 */
public class MasterDataSaveTest {

	/**
	 * Reuses the one running program, then waits up to 30 s for the POS connection these tests
	 * query.
	 */
	@BeforeClass
	public static void startTheProgram() throws Exception {
		MainFrameTest.startTheProgram();
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
	}

	// ---------------------------------------------------------------- helpers

	static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	static List<Control> all(Shell s) {
		List<Control> out = new ArrayList<Control>();
		// Safe to nest inside ui(...): syncExec called on the UI thread runs the runnable at once.
		MainFrame.display.syncExec(() -> collect(s, out));
		return out;
	}

	/** The visible shell whose title starts with prefix, waited for. */
	static Shell waitShell(String prefix, long ms) throws Exception {
		AtomicReference<Shell> found = new AtomicReference<Shell>();
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && found.get() == null) {
			MainFrame.display.syncExec(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(prefix))
						found.set(s);
			});
			if (found.get() == null)
				Thread.sleep(200);
		}
		return found.get();
	}

	static Shell open(String code, String title) throws Exception {
		// Queued, since printReport may open a modal window. The title is "code title", e.g. "A02
		// 產品類別".
		MainFrame.display.asyncExec(() -> ReportDispatcher.printReport(MainFrame.shell, code, title));
		Shell s = waitShell(code + " " + title, 20000);
		assertNotNull(code + " opens", s);
		// Gives the window time to fill its table before the test uses it.
		Thread.sleep(1000);
		return s;
	}

	/**
	 * Polls every 200 ms. A null result counts as false. An exception from cond is not retried; it
	 * ends the wait. A timeout fails like an assertion.
	 */
	static void waitFor(String what, long ms, java.util.concurrent.Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(cond.call()))
				return;
			Thread.sleep(200);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	static <T> T ui(java.util.concurrent.Callable<T> c) {
		AtomicReference<T> r = new AtomicReference<T>();
		MainFrame.display.syncExec(() -> {
			try {
				// Runnable cannot throw checked exceptions, so they are rethrown unchecked. The
				// value is null when c returns null.
				r.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return r.get();
	}

	/** Fires type on w from the UI thread, later (asyncExec), so a modal window it opens does not block the test. */
	static void fire(Widget w, int type, Event e) {
		MainFrame.display.asyncExec(() -> {
			// The widget may be disposed by the time the queued event runs.
			if (!w.isDisposed())
				w.notifyListeners(type, e == null ? new Event() : e);
		});
	}

	static ToolItem toolItem(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof ToolBar)
					for (ToolItem t : ((ToolBar) c).getItems())
						if (t.getText().equals(text))
							return t;
			return null;
		});
	}

	/**
	 * Trimmed, because item buttons carry a leading space (" 02. name").
	 */
	static Button button(Shell s, String text) {
		return ui(() -> {
			for (Control c : all(s))
				if (c instanceof Button && ((Button) c).getText().trim().equals(text))
					return (Button) c;
			return null;
		});
	}

	static <T extends Control> List<T> widgets(Shell s, Class<T> type) {
		return ui(() -> {
			List<T> out = new ArrayList<T>();
			for (Control c : all(s))
				if (type.isInstance(c))
					out.add(type.cast(c));
			return out;
		});
	}

	/**
	 * Each cell is followed by '|': "ZSMD1", "測試類別" gives "ZSMD1|測試類別|". So startsWith("ZSMD1|")
	 * matches the first column exactly, not "ZSMD10".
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

	/**
	 * Index of the first matching row, or -1 when there is none.
	 */
	static int rowIndex(Table t, Predicate<String> p) {
		List<String> r = rows(t);
		for (int i = 0; i < r.size(); i++)
			if (p.test(r.get(i)))
				return i;
		return -1;
	}

	/** A mouse-down in the middle of cell (row, col). */
	static void clickCell(Table t, int row, int col, int type) {
		MainFrame.display.asyncExec(() -> {
			// Scrolls the row into view so its bounds fall inside the visible area. The row must
			// still exist when this queued code runs.
			t.showItem(t.getItem(row));
			Rectangle b = t.getItem(row).getBounds(col);
			Event e = new Event();
			// The cell's centre: bounds x=100 width=80 give x=140.
			e.x = b.x + b.width / 2;
			e.y = b.y + b.height / 2;
			e.button = 1;
			t.notifyListeners(type, e);
		});
	}

	/** <Enter> in a cell editor, as SWT delivers it: a Traverse (TRAVERSE_RETURN) and, when that goes on, a KeyDown CR. */
	static void enter(Control c) {
		MainFrame.display.asyncExec(() -> {
			if (c.isDisposed())
				return;
			Event t = new Event();
			t.detail = SWT.TRAVERSE_RETURN;
			t.doit = true;
			t.keyCode = SWT.CR;
			t.character = '\r';
			c.notifyListeners(SWT.Traverse, t);
			// A listener may veto the traverse through doit or dispose the editor. In either case
			// no KeyDown follows.
			if (t.doit && !c.isDisposed()) {
				Event k = new Event();
				k.keyCode = SWT.CR;
				k.character = '\r';
				c.notifyListeners(SWT.KeyDown, k);
			}
		});
	}

	/** setText then <Enter>, waiting for the UI thread to have handled both. */
	static void type(Text t, String value) throws Exception {
		MainFrame.display.syncExec(() -> t.setText(value));
		enter(t);
		// enter is queued, so this pause gives the UI thread time to run it.
		Thread.sleep(300);
	}

	static String one(String sql) throws Exception {
		try (Statement st = DatabaseManager.getPosConnection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
			// Null both when there is no row and when the first column is SQL NULL.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static void exec(String sql) throws Exception {
		try (Statement st = DatabaseManager.getPosConnection().createStatement()) {
			st.execute(sql);
		}
	}

	static void close(Shell s) {
		MainFrame.display.syncExec(() -> {
			if (s != null && !s.isDisposed())
				s.dispose();
		});
	}

	/** The object behind the first listener of type on w (the window's own listener class), for its fields. */
	static Object listener(Widget w, int type) {
		return ui(() -> {
			// Fails when w has no listener of that type. A TypedListener is unwrapped to reach the
			// window's own object.
			org.eclipse.swt.widgets.Listener l = w.getListeners(type)[0];
			return l instanceof org.eclipse.swt.widgets.TypedListener ? ((org.eclipse.swt.widgets.TypedListener) l).getEventListener() : l;
		});
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the superclasses so inherited private fields are found. A field declared lower
		// in the hierarchy shadows one above it.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	// ---------------------------------------------------------------- A02 產品類別 (app.forms.DataEntryWindow)

	@Test
	public void a02AddsACategoryAndSavesAnEdit() throws Exception {
		// Removes a record left by an earlier failed run.
		exec("delete from d_cate where cate_id='ZSMD1'");
		Shell w = null;
		try {
			w = open("A02", "產品類別");
			// 新增 asks for the key fields in 條件輸入視窗
			fire(toolItem(w, "新增"), SWT.Selection, null);
			Shell dialog = waitShell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the new record", dialog);
			List<Text> texts = widgets(dialog, Text.class);
			// Dialog fields in order: id, Chinese name, English name.
			type(texts.get(0), "ZSMD1");
			type(texts.get(1), "測試類別");
			type(texts.get(2), "Test cate");
			fire(button(dialog, "確認"), SWT.Selection, null);
			waitFor("the new row in d_cate", 10000, () -> one("select cate_cname from d_cate where cate_id='ZSMD1'") != null);
			assertEquals("測試類別", one("select cate_cname from d_cate where cate_id='ZSMD1'"));
			assertEquals("Test cate", one("select cate_ename from d_cate where cate_id='ZSMD1'"));
			Table table = widgets(w, Table.class).get(0);
			waitFor("ZSMD1 in the table", 10000, () -> rowIndex(table, r -> r.startsWith("ZSMD1|")) >= 0);

			// a click on the row's cell opens its editors; 存檔結束 saves them
			int row = rowIndex(table, r -> r.startsWith("ZSMD1|"));
			clickCell(table, row, 2, SWT.MouseDown);
			Shell win = w;
			waitFor("the cell editors", 10000, () -> widgets(win, Text.class).size() > 0);
			List<Text> eds = widgets(win, Text.class);
			// Editor 2 holds cate_ename and editor 5 holds price, as the database checks below
			// confirm.
			type(eds.get(2), "Edited");
			type(eds.get(5), "12.5");
			enter(eds.get(6)); // <Enter> in the last field ends the editing and saves
			waitFor("the saved edit", 10000, () -> "Edited".equals(one("select cate_ename from d_cate where cate_id='ZSMD1'")));
			assertEquals(12.5, Double.parseDouble(one("select price from d_cate where cate_id='ZSMD1'")), 0.0001);
			// The Chinese name must come through the edit unchanged.
			waitFor("the edited row in the table", 10000,
					() -> rowIndex(table, r -> r.startsWith("ZSMD1|測試類別|Edited|")) >= 0);
		} finally {
			close(w);
			exec("delete from d_cate where cate_id='ZSMD1'");
		}
	}

	// ---------------------------------------------------------------- B01 客戶編號 (app.grid.DataEntryWindow)

	@Test
	public void b01AddsACustomerAndSavesItsFields() throws Exception {
		exec("delete from d_cust where cust_id='ZSMD1'");
		Shell w = null;
		try {
			w = open("B01", "客戶編號");
			ToolItem add = toolItem(w, "新增");
			fire(add, SWT.Selection, null);
			Shell dialog = waitShell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the new customer", dialog);
			List<Text> texts = widgets(dialog, Text.class);
			type(texts.get(0), "ZSMD1");
			// Field 1 is left empty. Field 2 is sale_area.
			type(texts.get(2), "內銷");
			fire(button(dialog, "確認"), SWT.Selection, null);
			waitFor("the new row in d_cust", 10000, () -> one("select sale_area from d_cust where cust_id='ZSMD1'") != null);
			assertEquals("內銷", one("select sale_area from d_cust where cust_id='ZSMD1'"));

			// the new record's fields open for editing in the field table; 存檔結束 saves them
			Object window = field(listener(add, SWT.Selection), "owner");
			waitFor("the field editors", 10000, () -> ui(() -> {
				Text[][] cells = (Text[][]) field(window, "textCells");
				// Row 13 is the last row typed into, so waiting for it covers rows 6 and 7 as
				// well.
				return cells != null && cells.length > 13 && cells[13][2] != null && !cells[13][2].isDisposed();
			}));
			Text[][] cells = ui(() -> (Text[][]) field(window, "textCells"));
			type(cells[6][2], "測試客戶");
			type(cells[7][2], "測試客戶股份有限公司");
			type(cells[13][2], "TWD");
			fire(button(w, "存檔結束"), SWT.Selection, null);
			waitFor("the saved fields", 10000, () -> "測試客戶".equals(one("select cust_sname from d_cust where cust_id='ZSMD1'")));
			assertEquals("測試客戶股份有限公司", one("select cust_name from d_cust where cust_id='ZSMD1'"));
			assertEquals("TWD", one("select currency_id from d_cust where cust_id='ZSMD1'"));
			// The later save must not clear the area given in the dialog.
			assertEquals("內銷", one("select sale_area from d_cust where cust_id='ZSMD1'"));
			Table main = widgets(w, Table.class).get(0);
			waitFor("ZSMD1 in the customer list", 10000, () -> rowIndex(main, r -> r.contains("ZSMD1|") && r.contains("測試客戶")) >= 0);
		} finally {
			close(w);
			exec("delete from d_cust where cust_id='ZSMD1'");
		}
	}

	// ---------------------------------------------------------------- B06 客戶通訊地址 (app.entry2.RecordEditor)

	@Test
	public void b06AddsAnAddressWithItsDetailLines() throws Exception {
		// Lines first, then the address, then the customer, the reverse of how they are created.
		exec("delete from d_cust_addr_detl where cust_id='ZSMD6'");
		exec("delete from d_cust_addr where cust_id='ZSMD6'");
		exec("delete from d_cust where cust_id='ZSMD6'");
		// The address is added for a customer that already exists.
		exec("insert into d_cust (cust_id,cust_sname) values ('ZSMD6','測試六')");
		Shell w = null;
		try {
			w = open("B06", "客戶通訊地址");
			ToolItem add = toolItem(w, "新增");
			fire(add, SWT.Selection, null);
			Shell dialog = waitShell("條件輸入視窗", 10000);
			assertNotNull("新增 asks for the new address record", dialog);
			List<Text> texts = widgets(dialog, Text.class);
			type(texts.get(0), "ZSMD6");
			type(texts.get(1), "通訊");
			fire(button(dialog, "確認"), SWT.Selection, null);
			waitFor("the new row in d_cust_addr", 10000, () -> one("select type from d_cust_addr where cust_id='ZSMD6'") != null);
			assertEquals("通訊", one("select type from d_cust_addr where cust_id='ZSMD6'"));

			// the new record opens with its detail lines editable; 存檔結束 saves master and lines
			Object form = field(listener(add, SWT.Selection), "form");
			waitFor("the detail editors", 10000, () -> ui(() -> {
				Text[][] cells = (Text[][]) field(form, "detailTexts");
				// Waits until the form is editing and has at least two detail rows, with column 9
				// built in the second.
				return (Boolean) field(form, "editing") && cells != null && cells.length >= 2 && cells[1][9] != null;
			}));
			Text[][] master = ui(() -> (Text[][]) field(form, "editTexts"));
			type(master[2][2], "測試註記");
			Text[][] detail = ui(() -> (Text[][]) field(form, "detailTexts"));
			type(detail[0][2], "測試收件人");
			type(detail[0][3], "02-12345678");
			type(detail[0][7], "台北市測試路1號");
			type(detail[1][2], "第二收件人");
			type(detail[1][9], "台北");
			fire(button(w, "存檔結束"), SWT.Selection, null);
			// one returns text, so the count is compared as "2".
			waitFor("the saved detail lines", 10000, () -> "2".equals(one("select count(*) from d_cust_addr_detl where cust_id='ZSMD6'")));
			// seq 1 is the first line. Its type repeats the master's "通訊".
			assertEquals("測試收件人|02-12345678|台北市測試路1號|通訊", one("select name||'|'||tel||'|'||address||'|'||type from d_cust_addr_detl where cust_id='ZSMD6' and seq=1"));
			assertEquals("測試註記", one("select mark from d_cust_addr where cust_id='ZSMD6'"));
			assertEquals("第二收件人|台北", one("select name||'|'||city from d_cust_addr_detl where cust_id='ZSMD6' and seq=2"));
			List<Table> tables = widgets(w, Table.class);
			waitFor("ZSMD6 in the address list", 10000, () -> rowIndex(tables.get(0), r -> r.startsWith("ZSMD6|")) >= 0);
			// The detail lines are shown in the window's last table.
			waitFor("the lines in the detail table", 10000,
					() -> rowIndex(tables.get(tables.size() - 1), r -> r.contains("測試收件人")) >= 0);
		} finally {
			close(w);
			exec("delete from d_cust_addr_detl where cust_id='ZSMD6'");
			exec("delete from d_cust_addr where cust_id='ZSMD6'");
			exec("delete from d_cust where cust_id='ZSMD6'");
		}
	}

	// ---------------------------------------------------------------- A15 每月匯率 (app.editor.QueryWindow)

	@Test
	public void a15AddsAMonthlyRate() throws Exception {
		exec("delete from d_exchange_month where currency_id='ZSMD1'");
		// The rate is dated December 1 of the year given by getDate's first four characters.
		String date = app.editor.DbUtil.getDate().substring(0, 4) + "/12/01"; // the window lists this year
		Shell w = null;
		try {
			w = open("A15", "每月匯率");
			ToolItem add = toolItem(w, "新增");
			fire(add, SWT.Selection, null);
			Object form = field(listener(add, SWT.Selection), "form");
			// The form's mode turns to "新增" once its fields are empty and ready.
			waitFor("the empty fields", 10000, () -> ui(() -> "新增".equals(field(form, "mode"))));
			Text[] fields = ui(() -> (Text[]) field(form, "textFields"));
			type(fields[0], date);
			type(fields[1], "ZSMD1");
			type(fields[2], "31.25");
			fire(button(w, "存檔"), SWT.Selection, null);
			waitFor("the new row in d_exchange_month", 10000,
					() -> one("select rate from d_exchange_month where currency_id='ZSMD1' and date='" + date + "'") != null);
			// The delete at the start leaves this as the only ZSMD1 row, so no date is needed
			// here.
			assertEquals(31.25, Double.parseDouble(one("select rate from d_exchange_month where currency_id='ZSMD1'")), 0.00001);
			Table table = widgets(w, Table.class).get(0);
			waitFor("the new rate in the table", 10000, () -> rowIndex(table, r -> r.contains(date + "|ZSMD1|")) >= 0);
		} finally {
			close(w);
			exec("delete from d_exchange_month where currency_id='ZSMD1'");
		}
	}
}
