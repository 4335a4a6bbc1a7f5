/*
 * Shows a modal picker of rows loaded from the d_recomm table and lets the user tick items and
 * confirm them. The constructor does all the work: it loads rows, builds a window with a checkbox
 * table and five buttons, fills the table, then runs its own event loop until the window is
 * disposed, with the parent window disabled meanwhile. The button listeners share the table, shell
 * and rows fields by package access. They report the outcome through DatabaseManager.queryState,
 * so callers read that state after the constructor returns.
 */
package app.menu;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;

import imaging.PixelBuffer;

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
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class CheckItemPicker extends Thread implements Runnable {

	Shell shell;
	private Display display;
	private Cursor cursor;

	Table table;

	private Group itemGroup;
	private Group buttonGroup;

	/**
	 * Loaded rows in table order, each a String[4] of id, name, price text and must flag;
	 * LazyItemFiller indexes it by table row.
	 */
	Vector rows;
	/**
	 * Number of rows LazyItemFiller fills per SetData event; starts at 20 and is recomputed from
	 * the table height by fitColumns.
	 */
	int visibleRows;

	public CheckItemPicker(Shell parent) {
		PixelBuffer fonts = new PixelBuffer();
		visibleRows = 20;
		rows = loadItems();
		// With no rows, no window is built and shell stays null, so the constructor returns at
		// once and leaves the parent untouched.
		if (rows.size() == 0)
			return;
		// Disabling the parent makes the window modal; the parent is enabled again after the loop
		// ends or after a failure.
		parent.setEnabled(false);
		try {
			display = Display.getDefault();
			shell = new Shell(parent, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			Monitor[] monitors = display.getMonitors();
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(600, 738);
			// Centers the 600-wide window on the first monitor and clamps it at the left edge: on
			// a 1920-wide monitor at x 0, X = (1920 - 600) / 2 = 660.
			int X = monitors[0].getBounds().x
					+ Math.max(0, (monitors[0].getBounds().width - 600) / 2);
			int Y = monitors[0].getBounds().y
					+ Math.max(0, (monitors[0].getBounds().height - 738) / 2);
			shell.setBounds(X, Y, 600, 738);
			shell.setBackground(new Color(display, new RGB(255, 128, 64)));
			shell.setText("車檢項目快登選擇視窗");

			Composite composite = new Composite(shell, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setLayout(new GridLayout(1, false));

			itemGroup = new Group(composite, SWT.NONE);
			GridLayout attrListLayout = new GridLayout();
			attrListLayout.numColumns = 1;
			composite.setLayout(attrListLayout);
			itemGroup.setLayout(new GridLayout(1, false));
			itemGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			itemGroup.setText("保修車檢事項");

			// SWT.CHECK gives each row a checkbox, and SWT.VIRTUAL makes the table ask for row
			// text through SetData events.
			table = new Table(itemGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			table.setLayoutData(gd);
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);

			String[] headers = {"編號", "名稱", "售價", "車檢項目"};
			TableColumn[] columns = new TableColumn[4];

			// The price column is right-aligned, the fourth column centered, and the rest
			// left-aligned.
			for (int i = 0; i < 4; i++) {
				columns[i] = new TableColumn(table,  (i == 3 ? SWT.CENTER
						: (i == 2 ? SWT.RIGHT : SWT.LEFT
								) ));
				columns[i].setResizable(true);
				columns[i].setWidth(120);
				columns[i].setText(headers[i]);
			}

			table.setFont(DatabaseManager.fontRegistry.getFont(13));
			table.setHeaderVisible(false);
			table.setLinesVisible(true);

			// These settings override the ones just above, so the table ends with font 12 and
			// visible headers.
			table.setFont(DatabaseManager.fontRegistry.getFont(12));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			table.addListener(SWT.SetData, new LazyItemFiller(this));
			table.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));

			buttonGroup = new Group(composite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(5, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			buttonGroup.setBackground(new Color(display, new RGB(0, 116, 168)));

			Button buttonSelectAll = new Button(buttonGroup, SWT.PUSH);
			buttonSelectAll.setFont(DatabaseManager.fontRegistry.getFont(11));
			buttonSelectAll.setText("全選");
			buttonSelectAll.setCursor(cursor);
			buttonSelectAll.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));

			buttonSelectAll.addSelectionListener(new SelectAllListener(this));
			Button buttonDeselectAll = new Button(buttonGroup, SWT.PUSH);
			buttonDeselectAll.setFont(DatabaseManager.fontRegistry.getFont(11));
			buttonDeselectAll.setText("全不選");
			buttonDeselectAll.setCursor(cursor);
			buttonDeselectAll.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			buttonDeselectAll.addSelectionListener(new DeselectAllListener(this));
			Button buttonInvertSelection = new Button(buttonGroup, SWT.PUSH);
			buttonInvertSelection.setFont(DatabaseManager.fontRegistry.getFont(11));
			buttonInvertSelection.setText("反向選");
			buttonInvertSelection.setCursor(cursor);
			buttonInvertSelection.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			buttonInvertSelection.addSelectionListener(new InvertSelectionListener(this));
			Button buttonCancel = new Button(buttonGroup, SWT.PUSH);
			buttonCancel.setFont(DatabaseManager.fontRegistry.getFont(11));
			buttonCancel.setText("取消");
			buttonCancel.setCursor(cursor);
			buttonCancel.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			buttonCancel.addSelectionListener(new CancelSelectionListener(this));
			Button buttonConfirm = new Button(buttonGroup, SWT.PUSH);
			buttonConfirm.setFont(DatabaseManager.fontRegistry.getFont(11));
			buttonConfirm.setText("確認");
			buttonConfirm.setCursor(cursor);
			buttonConfirm.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
			buttonConfirm.addSelectionListener(new ConfirmSelectionListener(this));
			shell.open();
			// Filling after open lets fitColumns measure the table's real height.
			fillTable();
			// Blocks here until a listener or the close box disposes the shell.
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch())
					display.sleep();
			}
		} catch (Exception ex) {
			// Any failure while building or running closes the window if it exists and is
			// swallowed, so the parent is still enabled again below.
			try {
				shell.close();
			} catch (Exception e) {
			}
		}
		parent.setEnabled(true);
	}

	private void fitColumns(Table table) {
		for (TableColumn column : table.getColumns())
			column.pack();
		visibleRows = (table.getBounds().height
				- table.getHeaderHeight() 
				+ table.getItemHeight()
				- 1) / (table.getItemHeight() + table
				.getGridLineWidth());
	}

	/**
	 * Creates one item per loaded row, in order, and sets its text directly; redraw is off during
	 * the loop so the table does not repaint for each item.
	 */
	private void fillTable() {
		table.removeAll();
		table.setRedraw(false);
		for (int i = 0; i < rows.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText((String[]) rows.get(i));
			item.setForeground(0, new Color(display, new RGB(255, 0, 0)));
			// Rows whose fourth column is the text "是" start checked; any other value leaves them
			// unchecked.
			if (item.getText(3).equals("是"))
				item.setChecked(true);
		}
		table.setRedraw(true);
		fitColumns(table);
	}

	/**
	 * Reads each d_recomm row with a non-empty recomm_id, ordered by recomm_id, into arrays of id,
	 * name, price text and must flag.
	 */
	static private Vector loadItems() {
		Vector items = new Vector();
		Statement statement = null;
		try {
			statement = DatabaseManager.getPosConnection().createStatement();
			ResultSet resultSet = statement.executeQuery("SELECT * FROM d_recomm where length(recomm_id)>0 order by recomm_id");

			while (resultSet.next()) {
				String itemId = resultSet.getString("recomm_id");
				String itemName = resultSet.getString("recomm_name");
				// getInt yields 0 for a SQL NULL price, so such rows show "0".
				int price = resultSet.getInt("price");
				String must = resultSet.getString("must");
				items
						.addElement(new String[] {itemId, itemName,
								String.valueOf(price), must});
			}
			resultSet.close();
		} catch (Exception ex) {
			// On failure, prints the error with the class and method name and returns the rows
			// read so far, possibly none, in which case the constructor skips the window.
			System.err
					.println(SqlUtil.getClassName() + "."
							+ Thread.currentThread().getStackTrace()[1].getMethodName()
							+ " : " + ex);
		} finally {
			// Close failures are ignored, including a null statement when createStatement failed.
			try {statement.close();} catch(Exception ex) {}
		}
		return items;
	}
}
