import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

/**
 * Every menu item of modules A..N, joined as the program joins them (MenuLoader's item, code =
 * module letter + number, title = the item's name, ReportDispatcher.printReport): the code's
 * window opens on its table, or a report's condition dialog opens for its inputs.
 */
@RunWith(Parameterized.class)
public class MenuJobsTest {
	// codes that ask for conditions first (reports, and the notice copies of F02-F04, E07's month)
	static final Set<String> DIALOGS = new HashSet<String>(Arrays.asList("E03", "E04", "E05", "E06", "E07", "E08",
			"E09", "F02", "F03", "F04", "F05", "F06", "F07", "F08", "F09", "G03", "H02", "H03", "I03", "I04", "K07",
			"M01", "M02", "M03"));

	@Parameters(name = "{0} {1}")
	public static Collection<Object[]> items() {
		List<Object[]> items = new ArrayList<Object[]>();
		String[][] groups = DatabaseManager.menuLoader.menuGroups;
		// The last group is left out. Code = letter + two digits: m=0, i=0 gives "A01" and i=9
		// gives "A10". The item name loses its first character.
		for (int m = 0; m < groups.length - 1; m++)
			for (int i = 0; i < groups[m].length; i++)
				items.add(new Object[] { (char) (65 + m) + (i < 9 ? "0" : "") + (i + 1), groups[m][i].substring(1) });
		return items;
	}

	private final String code, title;

	public MenuJobsTest(String code, String title) {
		this.code = code;
		this.title = title;
	}

	@BeforeClass
	public static void startTheProgram() throws Exception {
		MainFrameTest.startTheProgram();
	}

	private static void collect(Control control, List<Control> out) {
		out.add(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				collect(child, out);
	}

	@Test
	public void itemOpensItsWindow() throws Exception {
		MainFrame.display.asyncExec(() -> ReportDispatcher.printReport(MainFrame.shell, code, title));
		AtomicReference<Shell> window = new AtomicReference<Shell>();
		// Flags are or-ed across passes, because the window may fill after it first appears.
		boolean[] seen = new boolean[2]; // a table with columns, a text input
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end && window.get() == null) {
			Thread.sleep(300);
			// A 1 ms wait is a single check per pass.
			Shell picker = TradeSaveTest.shell("選擇視窗", 1); // H01's company, I01's and L01-L04's warehouse
			if (picker != null)
				TradeSaveTest.press(TradeSaveTest.table(picker, 0), 0, 0); // its first row, as a user picks it
			MainFrame.display.syncExec(() -> {
				for (Shell s : MainFrame.display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getText().startsWith(code + " " + title)) {
						window.set(s);
						List<Control> all = new ArrayList<Control>();
						collect(s, all);
						for (Control c : all) {
							seen[0] |= c instanceof Table && ((Table) c).getColumnCount() > 0;
							seen[1] |= c instanceof Text;
						}
					}
			});
		}
		Thread.sleep(1000); // let the window finish loading before it is closed
		// Every shell titled with the code, dialogs included, is disposed before asserting, so a
		// failure leaves nothing open for the next item.
		MainFrame.display.syncExec(() -> {
			for (Shell s : MainFrame.display.getShells())
				if (s != MainFrame.shell && !s.isDisposed() && s.getText().startsWith(code))
					s.dispose();
		});
		assertNotNull(code + " opens a window", window.get());
		boolean table = seen[0], text = seen[1];
		// Condition codes must show a Text. All others must show a table with columns.
		if (DIALOGS.contains(code))
			assertTrue(code + " asks for its conditions", text);
		else
			assertTrue(code + " shows its table", table);
	}
}
