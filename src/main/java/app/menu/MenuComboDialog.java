/*
 * Shows a window listing combo sets and their items, read from the POS database. The constructor
 * loads the rows first; if there are none it shows an error box and returns. Otherwise it disables
 * the parent shell, builds a table and a row of five buttons, fills the table, and runs its own
 * event loop until the shell is disposed, then re-enables the parent. Each combo appears as a
 * header row followed by one row per detail item. Table and button listeners receive this instance
 * and use its package-visible shell, table and rows.
 */
package app.menu;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * All work, the event loop included, runs in the constructor, so it returns only after the window
 * is gone.
 */
public final class MenuComboDialog extends Thread implements Runnable {
	Shell shell;
	private Display display;
	private Cursor cursor;
	Table table;
	private Group topGroup;
	private Group buttonGroup;
	/**
	 * Row string arrays in query order: header rows have ten entries and item rows eight.
	 */
	Vector rows;
	/**
	 * How many rows fit in the table's height; packColumns recomputes it, and 20 applies only
	 * until then.
	 */
	int visibleRows = 20;

	public MenuComboDialog(Shell shell1) {
		rows = loadRows();
		// An empty result, which also happens when the query fails, returns before the parent is
		// disabled, leaving shell null.
		if (rows.size() == 0) {
			MessageBox messagebox = new MessageBox(shell1, SWT.ICON_ERROR | SWT.OK);
			messagebox.setText("\u63D0\u793A\u8A0A\u606F");
			messagebox.setMessage("\u7121\u5957\u9910\u7D44\u5408!!\n");
			messagebox.open();
			return;
		}
		// The parent ignores input while this window is open and is re-enabled after the loop ends
		// or after a failure.
		shell1.setEnabled(false);
		try {
			display = Display.getDefault();
			shell = new Shell(shell1, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			GridLayout gridlayout = null;
			Monitor amonitor[] = display.getMonitors();
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(1024, 738);
			// Centers a 1024x738 window on the first monitor and clamps it to the left and top
			// edges when the monitor is smaller; e.g. a 1280x800 monitor at 0,0 gives x = 128, y =
			// 31.
			int i = amonitor[0].getBounds().x
					+ Math.max(0, (amonitor[0].getBounds().width - 1024) / 2);
			int j = amonitor[0].getBounds().y
					+ Math.max(0, (amonitor[0].getBounds().height - 738) / 2);
			shell.setBounds(i, j, 1024, 738);
			shell.setBackground(new Color(display, new RGB(255, 128, 64)));
			shell.setText("\u7D44\u5408\u5957\u9910\u9078\u64C7\u8996\u7A97");
			Composite composite = null;
			composite = new Composite(shell, SWT.NONE);
			GridData griddata = null;
			griddata = new GridData(1808);
			composite.setLayoutData(griddata);
			gridlayout = new GridLayout(1, false);
			composite.setLayout(gridlayout);
			GridLayout gridlayout1 = null;
			gridlayout1 = new GridLayout();
			gridlayout1.numColumns = 1;
			composite.setLayout(gridlayout1);
			topGroup = new Group(composite, SWT.NONE);
			topGroup.setLayout(new GridLayout(1, false));
			GridData griddata1 = null;
			griddata1 = new GridData(SWT.FILL, SWT.FILL, true, true);
			topGroup.setLayoutData(griddata1);
			topGroup.setText("");
			table = new Table(topGroup, 0x10010824);
			griddata = new GridData(1808);
			table.setLayoutData(griddata);
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);
			String as[] = { "\u7DE8\u865F", "\u5957\u9910\u540D\u7A31 ", "\u5546\u54C1\u7DE8\u865F",
					"\u5546\u54C1\u540D\u7A31", "\u6578\u91CF", "\u55AE\u50F9", "\u552E\u50F9", "\u91D1\u984D" };
			TableColumn atablecolumn[] = new TableColumn[8];
			for (int k = 0; k < 8; k++) {
				// numeric columns are right-aligned
				atablecolumn[k] = new TableColumn(table, k < 4 || k > 7 ? 0x4000 : 0x20000);
				atablecolumn[k].setResizable(true);
				atablecolumn[k].setWidth(120);
				atablecolumn[k].setText(as[k]);
			}
			table.setFont(DatabaseManager.fontRegistry.getFont(13));
			table.setHeaderVisible(false);
			table.setLinesVisible(true);
			// These settings replace the font, header and line values set just above.
			table.setFont(DatabaseManager.fontRegistry.getFont(12));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.addListener(SWT.SetData, new VirtualTableListener(this));
			table.addListener(SWT.MeasureItem, new RowHeightListener(this));
			table.addListener(SWT.Selection, new RowCheckToggleListener(this));
			buttonGroup = new Group(composite, SWT.NONE);
			// Five columns, so the five buttons share a single row, each filling its part of the
			// width.
			buttonGroup.setLayout(new GridLayout(5, false));
			GridData griddata2 = null;
			griddata2 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
			buttonGroup.setLayoutData(griddata2);
			buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));
			Button button = null;
			button = new Button(buttonGroup, SWT.PUSH);
			button.setFont(DatabaseManager.fontRegistry.getFont(11));
			button.setText("\u5168\u9078");
			button.setCursor(cursor);
			griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
			button.setLayoutData(griddata);
			button.addSelectionListener(new CheckAllListener(this));
			Button button1 = null;
			button1 = new Button(buttonGroup, SWT.PUSH);
			button1.setFont(DatabaseManager.fontRegistry.getFont(11));
			button1.setText("\u5168\u4E0D\u9078");
			button1.setCursor(cursor);
			griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
			button1.setLayoutData(griddata);
			button1.addSelectionListener(new UncheckAllListener(this));
			Button button2 = null;
			button2 = new Button(buttonGroup, SWT.PUSH);
			button2.setFont(DatabaseManager.fontRegistry.getFont(11));
			button2.setText("\u53CD\u5411\u9078");
			button2.setCursor(cursor);
			griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
			button2.setLayoutData(griddata);
			button2.addSelectionListener(new InvertSelectionListener2(this));
			Button button3 = null;
			button3 = new Button(buttonGroup, SWT.PUSH);
			button3.setFont(DatabaseManager.fontRegistry.getFont(11));
			button3.setText("\u53D6\u6D88");
			button3.setCursor(cursor);
			griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
			button3.setLayoutData(griddata);
			button3.addSelectionListener(new CancelDialogListener2(this));
			Button button4 = null;
			button4 = new Button(buttonGroup, SWT.PUSH);
			button4.setFont(DatabaseManager.fontRegistry.getFont(11));
			button4.setText("\u78BA\u8A8D");
			button4.setCursor(cursor);
			griddata = new GridData(SWT.FILL, SWT.CENTER, true, false);
			button4.setLayoutData(griddata);
			button4.addSelectionListener(new ConfirmDialogListener2(this));
			shell.open();
			// Filled after open, so packColumns measures the table at its laid-out height.
			fillTable();
			// Local event loop: the constructor stays here until the shell is disposed.
			for (; !shell.isDisposed(); ) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception exception) {
			// Any exception while building or running closes the shell if it can; the parent is
			// re-enabled either way.
			try {
				shell.close();
			} catch (Exception exception1) {
			}
		}
		shell1.setEnabled(true);
	}

	/**
	 * Packs each column to its content, then works out how many rows fit in the table.
	 */
	private void packColumns(Table table1) {
		TableColumn atablecolumn[] = table1.getColumns();
		int i = atablecolumn.length;
		for (int j = 0; j < i; j++) {
			TableColumn tablecolumn = atablecolumn[j];
			tablecolumn.pack();
		}

		visibleRows = (table1.getBounds().height
				- table1.getHeaderHeight() + table1.getItemHeight() - 1)
				/ (table1.getItemHeight() + table1.getGridLineWidth());
	}

	private void fillTable() {
		table.removeAll();
		// Redraw is off while items are added, so the table paints once instead of once per row.
		table.setRedraw(false);
		for (int i = 0; i < rows.size(); i++) {
			TableItem tableitem = null;
			tableitem = new TableItem(table, SWT.NONE);
			tableitem.setText((String[]) rows.get(i));
			// combo header rows have no product id
			if (tableitem.getText(2).length() == 0) {
				// Each such row gets its own new red Color and font 12.
				tableitem.setForeground(new Color(display, new RGB(255, 0, 0)));
				tableitem.setFont(DatabaseManager.fontRegistry.getFont(12));
			}
		}

		table.setRedraw(true);
		packColumns(table);
	}

	/**
	 * Reads active combos and their detail lines, ordered by combo id and then detail sequence,
	 * and flattens them into display rows. On any error it logs and returns the rows collected so
	 * far.
	 */
	private static Vector loadRows() {
		Vector vector = new Vector();
		Statement statement = null;
		try {
			// The product table is d_prd_ plus the configured suffix, and each detail line joins
			// it through prd_id.
			statement = DatabaseManager.getPosConnection().createStatement();
			String s2 = (new StringBuilder("d_prd_")).append(
					DatabaseManager.config.getTableSuffix()).toString();
			String s3 = SqlUtil.buildSingleLeftJoin("d_assem", "assem_id", "d_assem_detl",
					"assem_id");
			String s4 = SqlUtil.buildSingleLeftJoin("d_assem_detl", "id", s2, "prd_id");
			String s5 = SqlUtil.buildColumnList("d_assem", new String[] { "assem_id",
					"assem_name" });
			String s6 = SqlUtil.buildColumnList("d_assem_detl", new String[] { "id",
					"qty", "price", "price_real", "amt" });
			String s7 = SqlUtil.buildColumnList(s2, new String[] { "prd_cname" });
			// Both joins follow FROM d_assem, and the three column lists are joined with commas,
			// giving the eight columns read below in this order.
			s3 = (new StringBuilder(String.valueOf(s3))).append(" ").append(s4)
					.toString();
			s5 = (new StringBuilder(String.valueOf(s5))).append(",")
					.append(s6).append(",").append(s7).toString();
			String s = "";
			// Skips rows with an empty combo id and combos whose void_time is non-empty.
			ResultSet resultset = statement
					.executeQuery((new StringBuilder("SELECT ")).append(s5)
							.append(" FROM d_assem ").append(s3)
							.append(" where length(d_assem.assem_id)>0 and length(d_assem.void_time)=0 order by d_assem.assem_id,d_assem_detl.seq")
							.toString());
			while (resultset.next()) {
				// Columns: 1 combo id, 2 combo name, 3 detail id, 4 to 7 quantity, price, real
				// price and amount, 8 product name.
				String s9 = resultset.getString(1);
				String s10 = resultset.getString(2);
				String s1 = resultset.getString(3);
				int qty = resultset.getInt(4);
				int price = resultset.getInt(5);
				int priceReal = resultset.getInt(6);
				int amount = resultset.getInt(7);
				String s12 = resultset.getString(8);
				boolean flag = false;
				// s holds the previous row's combo id; e.g. ids A, A, B give header A, item, item,
				// header B, item.
				if (s9.equals(s)) {
					flag = true;
				}
				if (flag) {
					// The product name moves ahead of the numbers, matching the table's column
					// order.
					vector.addElement(new String[] { s9, s10, s1, s12,
							String.valueOf(qty), String.valueOf(price),
							String.valueOf(priceReal), String.valueOf(amount) });
				} else {
					// a new combo starts with a header row
					vector.addElement(new String[] { s9, s10, "", "", "", "",
							"", "", "", "" });
					vector.addElement(new String[] { s9, s10, s1, s12,
							String.valueOf(qty), String.valueOf(price),
							String.valueOf(priceReal), String.valueOf(amount) });
				}
				s = s9;
			}

			resultset.close();
		} catch (Exception exception) {
			// Frame 1 of the stack trace is loadRows itself, so the log line names this class and
			// method.
			System.err.println((new StringBuilder(String.valueOf(SqlUtil
					.getClassName()))).append(".")
					.append(Thread.currentThread().getStackTrace()[1].getMethodName())
					.append(" : ").append(exception).toString());
		} finally {
			try {
				// If createStatement failed, statement is null, and the resulting exception is
				// swallowed here.
				statement.close();
			} catch (Exception exception1) {
			}
		}
		return vector;
	}
}
