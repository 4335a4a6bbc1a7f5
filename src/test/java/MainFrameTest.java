import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
	}

	private static boolean visible(Shell shell) {
		AtomicReference<Boolean> v = new AtomicReference<Boolean>(false);
		try {
			MainFrame.display.syncExec(() -> v.set(!shell.isDisposed() && shell.isVisible()));
		} catch (Exception e) {
		}
		return v.get();
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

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
		String[] modules = DatabaseManager.menuData.getMenuNames();
		assertEquals(modules.length, texts.size());
		assertEquals("&A " + modules[0], texts.get(0));
		assertEquals("&O 系統管理", texts.get(texts.size() - 1));
	}

	/** Clicks module button &letter, then the item numbered item in PermissionGroupWindow; returns the shell titled title. */
	static Shell openFromMenu(char letter, String item, String title) throws Exception {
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

	@Test
	public void seededOperatorLogsInThroughTheLoginDialog() throws Exception {
		DatabaseManager.config.selectedStationId = "";
		DatabaseManager.config.setCurrentStationId("00001"); // the station the dialog preselects
		MainFrame.display.asyncExec(() -> new LoginDialog(MainFrame.shell, false));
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
		end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && dialog.get() != null && !dialog.get().isDisposed())
			Thread.sleep(300);

		assertNotNull("the login dialog opens", dialog.get());
		assertEquals("admin", DatabaseManager.config.getSelectedStationId());
		assertEquals("00001", DatabaseManager.config.getCurrentStationId());
		assertTrue("the station's menu grades are loaded", DatabaseManager.menuLoader.menuEntries.size() > 0);
	}
}
