import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

/**
 * The program as a user starts it: MainFrame.main under Xvfb (the databases of .ci/db-setup.sh up).
 * The licence dialog stays in force; the window test begins behind it, as the menu does once a
 * licensed operator has logged in.
 */
public class MainFrameTest {

	@BeforeClass
	public static void startTheProgram() throws Exception {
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

	@Test
	public void a02OpensOnTheRowsOfDCate() throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && DatabaseManager.getPosConnection() == null)
			Thread.sleep(200);
		Statement st = DatabaseManager.getPosConnection().createStatement();
		st.execute("delete from d_cate where cate_id in ('T1','T2')");
		st.execute("insert into d_cate (cate_id,cate_cname,cate_ename) values ('T1','燈泡','Bulb'),('T2','燈座','Base')");

		MainFrame.display.asyncExec(() -> ReportDispatcher.printReport(MainFrame.shell, "A02", "產品類別"));

		AtomicReference<Shell> window = new AtomicReference<Shell>();
		List<String[]> rows = new ArrayList<String[]>();
		end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end && rows.isEmpty()) {
			Thread.sleep(500);
			MainFrame.display.syncExec(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (!s.isDisposed() && s.getText().contains("產品類別"))
						window.set(s);
				if (window.get() == null)
					return;
				List<Control> all = new ArrayList<Control>();
				collect(window.get(), all);
				for (Control c : all)
					if (c instanceof Table)
						for (TableItem item : ((Table) c).getItems())
							for (int i = 0; i < ((Table) c).getColumnCount(); i++)
								if (item.getText(i).equals("T1") || item.getText(i).equals("T2"))
									rows.add(new String[] { item.getText(i), item.getText(i + 1) });
			});
		}
		MainFrame.display.syncExec(() -> { if (window.get() != null) window.get().close(); });
		st.execute("delete from d_cate where cate_id in ('T1','T2')");

		assertNotNull("A02's window opens", window.get());
		assertEquals(2, rows.size());
		assertEquals("T1", rows.get(0)[0]);
		assertEquals("燈泡", rows.get(0)[1]);
		assertTrue(rows.get(1)[0].equals("T2"));
	}
}
