/*
 * Shows a checklist built from a comma-separated source string, pre-checks entries already in a
 * text field's '|'-separated value, and blocks in its own event loop until the shell is disposed.
 * The constructor does all the work: it disables the parent, builds the table and two buttons,
 * fills the rows, then loops, re-enabling the parent afterwards. Listener classes share the
 * package-visible dialog, table, items and rowsPerPage to toggle, refill and confirm rows.
 */
package app.grid2;

import java.util.Vector;

import app.common.DatabaseManager;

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
import org.eclipse.swt.widgets.Text;

public final class MultiSelectDialog extends Thread implements Runnable {
	Shell dialog;
	private Display display;
	private Cursor cursor;
	Table table;
	private Group tableGroup;
	private Group buttonGroup;
	Vector items;
	/**
	 * Rows that fit one screenful; set by fitColumns and used by the SetData handler as its batch
	 * size.
	 */
	int rowsPerPage = 10;

	public MultiSelectDialog(final Shell parentShell, final String source, final Text[][] textFields, final int row, final int column) {
		String currentValue = textFields[row][column].getText();
		// Commas become "@@" before splitting, so both act as separators: "A,B@@C" gives A, B and
		// C. split drops trailing empty parts, so "," yields no items and the method returns
		// before touching the parent, while "" yields one empty item.
		String[] parts = source.replace(",", "@@").split("@@");
		items = new Vector();
		for (int i = 0; i < parts.length; i++) {
			items.addElement(new String[] { parts[i] });
		}
		if (items.size() == 0)return;
		// The parent stays disabled while the loop below runs; the last line re-enables it, also
		// after a caught exception.
		parentShell.setEnabled(false);
		try {
			display = Display.getDefault();
			dialog = new Shell(parentShell, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);
			Monitor[] monitors = display.getMonitors();
			dialog.setLayout(new GridLayout(1, false));
			dialog.setSize(300, 588);
			// Centers the 300x588 shell on the first monitor, clamping each offset to zero when
			// the monitor is smaller than the dialog.
			dialog.setBounds(
					monitors[0].getBounds().x + Math.max(0, (monitors[0].getBounds().width - 300) / 2),
					monitors[0].getBounds().y + Math.max(0, (monitors[0].getBounds().height - 588) / 2),
					300, 588
			);
			dialog.setBackground(new Color(display, new RGB(255, 128, 64)));
			dialog.setText("多重選擇視窗");
			Composite composite = new Composite(dialog, SWT.NONE);
			composite.setLayoutData(new GridData(1808));
			composite.setLayout(new GridLayout(1, false));
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			composite.setLayout(gridLayout);
			tableGroup = new Group(composite, SWT.NONE);
			tableGroup.setLayout(new GridLayout(1, false));
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableGroup.setText("");
			tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
			table = new Table(tableGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
			GridData gridData = new GridData(1808);
			table.setLayoutData(gridData);
			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);
			TableColumn[] columns = new TableColumn[1];
			for (int i = 0; i <= 0; i++) {
				columns[0] = new TableColumn(table, SWT.LEFT);
				columns[0].setResizable(true);
				columns[0].setWidth(300);
				columns[0].setText("內容");
			}
			table.setFont(DatabaseManager.fontRegistry.getFont(13));
			table.setHeaderVisible(false);
			table.setLinesVisible(true);
			table.addListener(SWT.SetData, new TableScrollRefresher(this));
			table.addListener(SWT.MouseDown, new CheckToggleListener(this));
			table.addListener(SWT.MeasureItem, new RowHeightMeasurer(this));
			buttonGroup = new Group(composite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree8"));
			Button button = new Button(buttonGroup, SWT.PUSH);
			button.setFont(DatabaseManager.fontRegistry.getFont(11));
			button.setText("取消");
			button.setCursor(cursor);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.addSelectionListener(new CancelSelectionListener(this));
			button = new Button(buttonGroup, SWT.PUSH);
			button.setFont(DatabaseManager.fontRegistry.getFont(11));
			button.setText("確認");
			button.setCursor(cursor);
			button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button.addSelectionListener(new ConfirmSelectionListener(this, textFields, row, column));
			dialog.addListener(SWT.Traverse, new DetailVetoListener(this));
			dialog.open();
			// Rows are filled only after the shell opens; fitColumns then reads the table's
			// current bounds to derive rowsPerPage.
			populateTable(currentValue);
			button.setFocus();
			while (!dialog.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception ex) {
			// The inner catch absorbs a failure of close itself, such as when setup threw before
			// the shell was created.
			try {
				dialog.close();
			} catch (Exception ignored) {
			}
		}
		parentShell.setEnabled(true);
	}

	private void fitColumns(final Table table) {
		TableColumn[] columns = table.getColumns();
		for (TableColumn column : columns) {
			column.pack();
		}
		rowsPerPage = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
	}

	/**
	 * Creates one row per entry with redraw suspended, checking a row when its text is a whole
	 * '|'-delimited token of currentValue; wrapping both sides in '|' avoids partial matches, so
	 * entry "A" finds no "|A|" in "|AB|C|" and stays unchecked.
	 */
	private void populateTable(final String currentValue) {
		table.removeAll();
		table.setRedraw(false);
		for (int i = 0; i < items.size(); i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText((String[]) items.get(i));
			item.setForeground(0, new Color(display, new RGB(25, 128, 255)));
			if (("|" + currentValue + "|").contains("|" + item.getText() + "|")) {
				item.setChecked(true);
			}
		}
		table.setRedraw(true);
		fitColumns(table);
	}
}
