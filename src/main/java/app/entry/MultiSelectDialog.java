/*
 * Shows a checklist of options for one grid cell and blocks in its own event loop until the dialog
 * closes. The constructor splits the option string, builds the shell, table and buttons,
 * pre-checks the options already in the cell, then runs the display loop. The parent shell is
 * disabled meanwhile and re-enabled afterwards. The listener classes share the package-visible
 * shell, table, rows and visibleRowCount fields to toggle rows, fill virtual items and write the
 * result back.
 */
package app.entry;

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
	Shell shell;
	private Display display;
	private Cursor cursor;
	Table table;
	private Group tableGroup;
	private Group buttonGroup;
	/**
	 * One String[] per option, holding only the option text; both populateTable and the SetData
	 * listener read row i from here.
	 */
	Vector rows;
	/**
	 * How many rows the SetData listener refreshes from the requested index; it starts at 10 and
	 * is recomputed from the table's height once the items exist.
	 */
	int visibleRowCount = 10;

	public MultiSelectDialog(final Shell parent, final String rawOptions, final Text[][] cells, final int row, final int column) {
		super();
		final String currentValue = cells[row][column].getText();
		// Commas and "@@" both act as separators: e.g. "A,B@@C" becomes "A@@B@@C" and splits into
		// A, B and C.
		final String normalizedOptions = rawOptions.replace(",", "@@");
		final String[] optionArray = normalizedOptions.split("@@");
		this.rows = new Vector();
		for (int i = 0; i < optionArray.length; ++i) {
			this.rows.addElement(new String[] { optionArray[i] });
		}
		if (this.rows.size() == 0) {
			return;
		}
		// The parent is disabled before any widget is built so the grid cannot be edited while the
		// dialog runs; it is re-enabled after the loop ends or after a failure.
		parent.setEnabled(false);
		try {
			this.display = Display.getDefault();
			this.shell = new Shell(parent, SWT.CLOSE);
			this.cursor = new Cursor(this.display, SWT.CURSOR_HAND);
			final Monitor[] monitorList = this.display.getMonitors();
			this.shell.setLayout(new GridLayout(1, false));
			this.shell.setSize(300, 588);
			// Centres the 300x588 window on the first monitor and clamps the offset at zero; e.g.
			// a 1920-wide monitor at x 0 gives ox = (1920 - 300) / 2 = 810.
			final int ox = monitorList[0].getBounds().x + Math.max(0, (monitorList[0].getBounds().width - 300) / 2);
			final int oy = monitorList[0].getBounds().y + Math.max(0, (monitorList[0].getBounds().height - 588) / 2);
			this.shell.setBounds(ox, oy, 300, 588);
			this.shell.setBackground(new Color(this.display, new RGB(255, 128, 64)));
			this.shell.setText("\u591a\u91cd\u9078\u64c7\u8996\u7a97");
			final Composite composite = new Composite(this.shell, SWT.NONE);
			final GridData gridData = new GridData(1808);
			composite.setLayoutData(gridData);
			composite.setLayout(new GridLayout(1, false));
			final GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 1;
			composite.setLayout(gridLayout);
			(this.tableGroup = new Group(composite, SWT.NONE)).setLayout(new GridLayout(1, false));
			this.tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			this.tableGroup.setText("");
			this.tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));
			(this.table = new Table(this.tableGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE)).setLayoutData(new GridData(1808));
			this.table.setBackground(new Color(this.display, new RGB(255, 255, 208)));
			this.table.setForeground(this.display.getSystemColor(SWT.COLOR_BLACK));
			this.table.setCursor(this.cursor);
			final TableColumn[] columns = new TableColumn[1];
			for (int i = 0; i <= 0; ++i) {
				(columns[0] = new TableColumn(this.table, SWT.LEFT)).setResizable(true);
				columns[0].setWidth(300);
				columns[0].setText("\u5167\u5bb9");
			}
			this.table.setFont(DatabaseManager.fontRegistry.getFont(13));
			this.table.setHeaderVisible(false);
			this.table.setLinesVisible(true);
			// SetData fills virtual items, MouseDown toggles the check of the row under the
			// pointer, and MeasureItem makes rows tall enough for their text.
			this.table.addListener(SWT.SetData, new TableItemRefreshListener(this));
			this.table.addListener(SWT.MouseDown, new TableRowToggleListener(this));
			this.table.addListener(SWT.MeasureItem, new TableItemHeightListener(this));
			(this.buttonGroup = new Group(composite, SWT.NONE)).setLayout(new GridLayout(2, false));
			this.buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			this.buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree8"));
			final Button cancelButton = new Button(this.buttonGroup, SWT.PUSH);
			cancelButton.setFont(DatabaseManager.fontRegistry.getFont(11));
			cancelButton.setText("\u53d6\u6d88");
			cancelButton.setCursor(this.cursor);
			cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			cancelButton.addSelectionListener(new CancelButtonListener(this));
			final Button confirmButton = new Button(this.buttonGroup, SWT.PUSH);
			confirmButton.setFont(DatabaseManager.fontRegistry.getFont(11));
			confirmButton.setText("\u78ba\u8a8d");
			confirmButton.setCursor(this.cursor);
			confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			confirmButton.addSelectionListener(new ConfirmButtonListener(this, cells, row, column));
			// This Traverse listener vetoes one kind of keyboard traversal, so the dialog ends
			// through Cancel, Confirm or the close box.
			this.shell.addListener(SWT.Traverse, new TableTraverseFilter(this));
			this.shell.open();
			// Items are created after the shell is open, so packColumns measures the laid-out
			// table when it estimates the visible row count.
			this.populateTable(currentValue);
			confirmButton.setFocus();
			// Nested event loop: the constructor does not return until the shell is disposed by a
			// button listener or the close box.
			while (!this.shell.isDisposed()) {
				if (!this.display.readAndDispatch()) {
					this.display.sleep();
				}
			}
		} catch (Exception ex) {
			try {
				this.shell.close();
			} catch (Exception closeEx) {}
		}
		parent.setEnabled(true);
	}

	private void packColumns(final Table table) {
		TableColumn[] columns;
		for (int length = (columns = table.getColumns()).length, i = 0; i < length; ++i) {
			final TableColumn column = columns[i];
			column.pack();
		}
		this.visibleRowCount = (table.getBounds().height - table.getHeaderHeight() + table.getItemHeight() - 1) / (table.getItemHeight() + table.getGridLineWidth());
	}

	/**
	 * Rebuilds every item from rows with redraw suspended, checking each option whose text appears
	 * as a whole entry in currentValue.
	 */
	private void populateTable(final String currentValue) {
		this.table.removeAll();
		this.table.setRedraw(false);
		for (int i = 0; i < this.rows.size(); ++i) {
			final TableItem tableItem;
			(tableItem = new TableItem(this.table, SWT.NONE)).setText((String[])this.rows.get(i));
			tableItem.setForeground(0, new Color(this.display, new RGB(25, 128, 255)));
			// the current value is a "|"-separated list of the checked options
			if (("|" + currentValue + "|").contains("|" + tableItem.getText() + "|")) {
				tableItem.setChecked(true);
			}
		}
		this.table.setRedraw(true);
		// Packing runs after redraw resumes and after all items exist, since column widths and the
		// row-count estimate depend on the final items.
		this.packColumns(this.table);
	}
}
