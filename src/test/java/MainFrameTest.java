/*
 * Drives the running program end to end. MainFrame.main is started once on a background thread,
 * and each test then works its windows from the test thread by polling and by running code on the
 * UI thread through syncExec or asyncExec. Local helpers walk the widget tree, open a module item
 * from the dashboard, read table rows, fill the login dialog and answer native message boxes with
 * xdotool; more helpers come from TradeSaveTest. The tests share MainFrame's static display and
 * shell and the static DatabaseManager config, so each sets the station it needs, and the data
 * tests delete or restore their rows when done.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.DatabaseManager;
import app.common.LoginDialog;

/**
 * The program as a user starts it: MainFrame.main under Xvfb (the databases of .ci/db-setup.sh up).
 * The licence dialog stays in force; the window test begins behind it, as the menu does once a
 * licensed operator has logged in.
 */
public class MainFrameTest {

	/**
	 * Returns at once when MainFrame.shell is already set, so the program starts only once per
	 * JVM, whichever test class runs first. The UI thread is a daemon so the JVM can exit while
	 * its event loop still runs. The loop polls every 200 ms for up to 60 s until the shell exists
	 * and is visible.
	 */
	@BeforeClass
	public static void startTheProgram() throws Exception {
		if (MainFrame.shell != null)
			return;
		Thread ui = new Thread(() -> MainFrame.main(new String[0]), "ui");
		ui.setDaemon(true);
		ui.start();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && (MainFrame.shell == null || !visible(MainFrame.shell)))
			Thread.sleep(200);
		assertNotNull("the main shell opens", MainFrame.shell);
		// the licence dialog opens on a timer in a nested event loop: begin behind it, or it would hold up our dialogs
		TradeSaveTest.shell("產生授權key值", 15000);
	}

	/**
	 * Reads the shell's state on the UI thread; if syncExec throws, v stays false and the caller
	 * just polls again.
	 */
	private static boolean visible(Shell shell) {
		AtomicReference<Boolean> v = new AtomicReference<Boolean>(false);
		try {
			MainFrame.display.syncExec(() -> v.set(!shell.isDisposed() && shell.isVisible()));
		} catch (Exception e) {
		}
		return v.get();
	}

	/**
	 * Depth first, each parent before its children, so the list keeps the tree order that the
	 * first-button and last-button checks rely on.
	 */
	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	/**
	 * Module buttons are told apart by text starting with & (their mnemonic). There must be one
	 * per menu name, the first carrying &A and the first module's name, the last being the system
	 * module.
	 */
	@Test
	public void dashboardShowsOneButtonPerMenuModule() {
		List<String> texts = new ArrayList<String>();
		MainFrame.display.syncExec(() -> {
			List<Control> all = new ArrayList<Control>();
			collect(MainFrame.shell, all);
			for (Control c : all)
				if (c instanceof Button && ((Button) c).getText().startsWith("&"))
					texts.add(((Button) c).getText());
		});
		String[] modules = DatabaseManager.menuLoader.getMenuNames();
		assertEquals(modules.length, texts.size());
		assertEquals("&A " + modules[0], texts.get(0));
		assertEquals("&O 系統管理", texts.get(texts.size() - 1));
	}

	/** Clicks module button &letter, then the item numbered item in PermissionGroupWindow; returns the shell titled title. */
	static Shell openFromMenu(char letter, String item, String title) throws Exception {
		// The dashboard click is posted with asyncExec, as it may open a window running its own
		// event loop, which would keep a syncExec from returning. Then, every 300 ms for up to 30
		// s, each visible shell is checked for the title and searched for the item button, which
		// picked lets be clicked at most once. With an item such as --, which none of the module's
		// item buttons begins with, only the module window itself is found. Null means no shell
		// with that title showed in time.
		MainFrame.display.asyncExec(() -> {
			List<Control> all = new ArrayList<Control>();
			collect(MainFrame.shell, all);
			for (Control c : all)
				if (c instanceof Button && ((Button) c).getText().startsWith("&" + letter + " "))
					c.notifyListeners(SWT.Selection, new Event());
		});
		AtomicReference<Shell> window = new AtomicReference<Shell>();
		AtomicReference<Boolean> picked = new AtomicReference<Boolean>(false);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && window.get() == null) {
			Thread.sleep(300);
			MainFrame.display.syncExec(() -> {
				for (Shell s : MainFrame.display.getShells()) {
					if (s.isDisposed() || !s.isVisible())
						continue;
					if (s.getText().equals(title))
						window.set(s);
					List<Control> all = new ArrayList<Control>();
					collect(s, all);
					for (Control c : all)
						if (!picked.get() && c instanceof Button && ((Button) c).getText().startsWith(" " + item + ". ")) {
							picked.set(true);
							MainFrame.display.asyncExec(() -> c.notifyListeners(SWT.Selection, new Event()));
						}
				}
			});
		}
		return window.get();
	}

	/**
	 * Collects the rows of every Table in the window, in tree order, each row holding one text per
	 * column.
	 */
	static List<String[]> rowsOf(Shell window) {
		List<String[]> rows = new ArrayList<String[]>();
		MainFrame.display.syncExec(() -> {
			List<Control> all = new ArrayList<Control>();
			collect(window, all);
			for (Control c : all)
				if (c instanceof Table)
					for (TableItem item : ((Table) c).getItems()) {
						String[] row = new String[((Table) c).getColumnCount()];
						for (int i = 0; i < row.length; i++)
							row[i] = item.getText(i);
						rows.add(row);
					}
		});
		return rows;
	}

	static void close(Shell window) {
		MainFrame.display.syncExec(() -> { if (window != null && !window.isDisposed()) window.dispose(); });
	}

	/**
	 * The POS connection may come up after the shell does, so it is awaited for up to 30 s. The
	 * two rows are also deleted before insertion, in case an earlier run left them. Each row is
	 * joined with |, so T1|燈泡|Bulb matches only three adjacent cells. The asserts come after close
	 * and cleanup, so a failing check leaves neither the window nor the rows behind.
	 */
	@Test
	public void a02FromTheMenuOpensOnTheRowsOfDCate() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
		Statement st = DatabaseManager.getPosConnection().createStatement();
		st.execute("delete from d_cate where cate_id in ('T1','T2')");
		st.execute("insert into d_cate (cate_id,cate_cname,cate_ename) values ('T1','燈泡','Bulb'),('T2','燈座','Base')");

		Shell window = openFromMenu('A', "02", "A02 產品類別");
		Thread.sleep(1000);
		List<String> cells = new ArrayList<String>();
		for (String[] row : rowsOf(window))
			cells.add(String.join("|", row));
		close(window);
		st.execute("delete from d_cate where cate_id in ('T1','T2')");

		assertNotNull("A02's window opens", window);
		assertTrue(cells.toString(), cells.stream().anyMatch(r -> r.contains("T1|燈泡|Bulb")));
		assertTrue(cells.toString(), cells.stream().anyMatch(r -> r.contains("T2|燈座|Base")));
	}

	/**
	 * Only opening is checked for the log window. A null operators window yields no rows, so close
	 * and the null assertion still run and report it.
	 */
	@Test
	public void systemItemsOpenTheLogOperatorsAndPermissions() throws Exception {
		DatabaseManager.config.setCurrentStationId("00001"); // the station of the login
		Shell log = openFromMenu('O', "01", "操作記錄");
		close(log);
		assertNotNull("O01 opens d_log", log);

		Shell operators = openFromMenu('O', "02", "操作人員");
		List<String[]> rows = operators == null ? new ArrayList<String[]>() : rowsOf(operators);
		close(operators);
		assertNotNull("O02 opens the operator table", operators);
		assertTrue(rows.stream().anyMatch(r -> Arrays.asList(r).contains("admin")));
	}

	/** Fills the LoginDialog that opens (user and password fields) with admin / 1234 and presses 確認; returns its shell. */
	static Shell logIn() throws Exception {
		// Polls every 300 ms for up to 20 s for a visible shell that has a password field, another
		// text field and a 確認 button. The last non-password field found is taken as the user
		// field. The click is posted with asyncExec, and null comes back if no such dialog
		// appears.
		AtomicReference<Shell> dialog = new AtomicReference<Shell>();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && dialog.get() == null) {
			Thread.sleep(300);
			MainFrame.display.syncExec(() -> {
				for (Shell s : MainFrame.display.getShells()) {
					List<Control> all = new ArrayList<Control>();
					collect(s, all);
					Text user = null, password = null;
					Button ok = null;
					for (Control c : all) {
						if (c instanceof Text)
							if ((c.getStyle() & SWT.PASSWORD) != 0)
								password = (Text) c;
							else
								user = (Text) c;
						if (c instanceof Button && ((Button) c).getText().equals("確認"))
							ok = (Button) c;
					}
					if (user != null && password != null && ok != null && s.isVisible()) {
						dialog.set(s);
						user.setText("admin");
						password.setText("1234");
						Button confirm = ok;
						MainFrame.display.asyncExec(() -> confirm.notifyListeners(SWT.Selection, new Event()));
					}
				}
			});
		}
		return dialog.get();
	}

	/**
	 * Presses keys in the native message box that is opening in the middle of the screen: the pointer goes
	 * there first, as keys go to the window under it (no window manager); its focus starts on the first button.
	 * The screen's size comes from xdotool: a box opened inside a syncExec holds the UI thread, so a syncExec
	 * here could wait for it for ever.
	 */
	static void answer(String... keys) throws Exception {
		// The 1.5 s pause gives the box time to open. xdotool prints width and height, so on a
		// 1920 by 1080 screen the pointer moves to 960, 540 before the keys are sent in order.
		Thread.sleep(1500);
		Process geometry = new ProcessBuilder("xdotool", "getdisplaygeometry").start();
		String[] screen = new String(geometry.getInputStream().readAllBytes()).trim().split(" ");
		geometry.waitFor();
		List<String> cmd = new ArrayList<String>(Arrays.asList("xdotool", "mousemove", "" + Integer.parseInt(screen[0]) / 2,
				"" + Integer.parseInt(screen[1]) / 2, "key"));
		cmd.addAll(Arrays.asList(keys));
		new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	/**
	 * Leftover zs1 and zs2 rows are deleted first and again in finally. Each 新增 takes the station
	 * and the id in the first two text fields of the key dialog, and the test waits for the id in
	 * list column 1. The name edit needs a grade A login, and the save is checked in s_operator.
	 * Only zs1 is then ticked and deleted, and the list must end as admin, zs2, in that order.
	 */
	@Test
	public void o02AddsTwoOperatorsEditsTheFirstWithAClickAndDeletesIt() throws Exception {
		Statement st = DatabaseManager.getXdataConnection().createStatement();
		st.execute("delete from s_operator where id in ('zs1','zs2')");
		DatabaseManager.config.setCurrentStationId("00001");
		Shell window = openFromMenu('O', "02", "操作人員");
		try {
			assertNotNull("O02 opens", window);
			for (String id : new String[] { "zs1", "zs2" }) {
				TradeSaveTest.click(TradeSaveTest.tool(window, "新增"));
				Shell dialog = TradeSaveTest.shell("條件輸入視窗", 10000);
				assertNotNull("新增 asks for the keys", dialog);
				List<Text> in = TradeSaveTest.texts(dialog);
				MainFrame.display.syncExec(() -> {
					in.get(0).setText("00001");
					in.get(1).setText(id);
				});
				TradeSaveTest.click(TradeSaveTest.button(dialog, "確認"));
				assertTrue(id + " is listed", TradeSaveTest.until(() -> rowsOf(window).stream().anyMatch(r -> r[1].equals(id)), 10000));
			}
			Table table = TradeSaveTest.table(window, 0);
			// 新增 moved the table to zs2: a pointer click on 姓名 of zs1, the row above, opens its editor
			TradeSaveTest.press(table, 1, 2);
			assertNotNull("姓名 asks for an operator of grade A", logIn());
			assertTrue("the editor opens on zs1's 姓名", TradeSaveTest.until(() -> TradeSaveTest.cell(table, 1, 2) != null, 10000));
			TradeSaveTest.enter(TradeSaveTest.cell(table, 1, 2), "測試一");
			assertTrue("the name is saved", TradeSaveTest.until(() -> st.executeQuery("select id from s_operator where id='zs1' and name='測試一'").next(), 10000));
			MainFrame.display.syncExec(() -> {
				for (TableItem item : table.getItems())
					item.setChecked(item.getText(1).equals("zs1"));
			});
			TradeSaveTest.click(TradeSaveTest.tool(window, "刪除"));
			assertNotNull("刪除 asks for an operator of grade A", logIn());
			answer("Right", "Return"); // 是否刪除所勾選的資料? Yes
			answer("Return"); // 刪除結果 : 成功
			assertTrue("zs1 is deleted", TradeSaveTest.until(() -> !st.executeQuery("select id from s_operator where id='zs1'").next(), 10000));
			List<String> ids = new ArrayList<String>();
			assertTrue(ids.toString(), TradeSaveTest.until(() -> {
				ids.clear();
				rowsOf(window).forEach(r -> ids.add(r[1]));
				return ids.equals(Arrays.asList("admin", "zs2"));
			}, 10000));
		} finally {
			close(window);
			st.execute("delete from s_operator where id in ('zs1','zs2')");
		}
	}

	/**
	 * The current grades of C02 and C03 are read in sub_id order, and selectedStationName, used
	 * here as the operator's grade, is saved, so finally can restore both. In the tree the third
	 * item is module C. Ticking its 02 and 03 items, choosing grade A and confirming must store A
	 * in both rows, which is polled for up to 10 s and then asserted. With grade B set, the C
	 * window must show just those two items disabled.
	 */
	@Test
	public void o03GradesTwoItemsASoAGradeBOperatorFindsThemDisabled() throws Exception {
		Statement st = DatabaseManager.getXdataConnection().createStatement();
		String rows = " where station_id='00001' and main_id='C' and sub_id in ('02','03')";
		List<String> old = new ArrayList<String>(), grades = new ArrayList<String>();
		for (ResultSet rs = st.executeQuery("select grade from s_menu" + rows + " order by sub_id"); rs.next();)
			old.add(rs.getString(1));
		String grade = DatabaseManager.config.selectedStationName;
		DatabaseManager.config.setCurrentStationId("00001");
		Shell window = openFromMenu('O', "03", "權限設定"), c = null;
		try {
			assertNotNull("O03 opens", window);
			Tree tree = (Tree) TradeSaveTest.ui(() -> TradeSaveTest.all(window).stream().filter(t -> t instanceof Tree).findFirst().get());
			Button a = TradeSaveTest.button(window, "權限等級 A");
			MainFrame.display.syncExec(() -> {
				for (TreeItem item : tree.getItem(2).getItems()) // C. 廠商資料: 02. 廠商財務, 03. 廠商通訊地址
					item.setChecked(item.getText().matches("0[23]\\..*"));
				a.setSelection(true);
			});
			TradeSaveTest.click(TradeSaveTest.tool(window, "設定權限"));
			assertNotNull("設定權限 asks for an operator of grade A", logIn());
			answer("Right", "Return"); // 設定權限為 A, 是否確認執行? Yes
			answer("Return"); // 設定權限 : 完成
			TradeSaveTest.until(() -> {
				grades.clear();
				for (ResultSet rs = st.executeQuery("select grade from s_menu" + rows); rs.next();)
					grades.add(rs.getString(1));
				return grades.equals(Arrays.asList("A", "A"));
			}, 10000);
			assertEquals("C02 and C03 are stored as grade A", Arrays.asList("A", "A"), grades);
			TradeSaveTest.click(TradeSaveTest.tool(window, "離開")); // the menu reloads the grades

			DatabaseManager.config.selectedStationName = "B"; // an operator of grade B
			// Item -- picks no item button, so only the module window is opened.
			Shell items = c = openFromMenu('C', "--", "廠商資料");
			assertNotNull("C opens its items", items);
			List<String> enabled = new ArrayList<String>();
			MainFrame.display.syncExec(() -> TradeSaveTest.all(items).stream().filter(b -> b instanceof Button)
					.forEach(b -> enabled.add(((Button) b).getText().trim() + "=" + b.getEnabled())));
			assertEquals("[01. 廠商編號=true, 02. 廠商財務=false, 03. 廠商通訊地址=false, 04. 廠商發票地址=true]", enabled.toString());
		} finally {
			close(window);
			close(c);
			DatabaseManager.config.selectedStationName = grade;
			// Because old was read ordered by sub_id, 02 gets old.get(0) and 03 gets old.get(1).
			// loadMenu then brings the restored grades back into the menu.
			st.execute("update s_menu set grade=case sub_id when '02' then '" + old.get(0) + "' else '" + old.get(1) + "' end" + rows);
			DatabaseManager.menuLoader.loadMenu();
		}
	}

	/**
	 * selectedStationId is cleared first, so the check for admin shows the login set it. The
	 * dialog is created with asyncExec since it runs its own loop. After logIn the test waits up
	 * to 20 s for the dialog to be disposed, then checks both ids and that menu entries were
	 * loaded.
	 */
	@Test
	public void seededOperatorLogsInThroughTheLoginDialog() throws Exception {
		DatabaseManager.config.selectedStationId = "";
		DatabaseManager.config.setCurrentStationId("00001"); // the station the dialog preselects
		MainFrame.display.asyncExec(() -> new LoginDialog(MainFrame.shell, false));
		Shell dialog = logIn();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && dialog != null && !dialog.isDisposed())
			Thread.sleep(300);

		assertNotNull("the login dialog opens", dialog);
		assertEquals("admin", DatabaseManager.config.getSelectedStationId());
		assertEquals("00001", DatabaseManager.config.getCurrentStationId());
		assertTrue("the station's menu grades are loaded", DatabaseManager.menuLoader.menuEntries.size() > 0);
	}
}
