/*
 * Shows a window that lists comma-separated choices as a checkable table and pre-checks those
 * already present in a text cell's "|"-separated value. The constructor parses the choices, builds
 * the shell, table and two buttons, and wires listeners that share the package-visible shell,
 * table, items and visibleRows fields. It then blocks in its own event loop until the window
 * closes. The parent shell is disabled while the window is open and re-enabled afterwards, even if
 * building the window throws.
 */
package app.entry3;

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

public final class MultiSelectDialog extends Thread
	implements Runnable
{

	Shell shell;
	private Display display;
	private Cursor cursor;
	Table table;
	private Group tableGroup;
	private Group buttonGroup;
	Vector items;
	/**
	 * Rows that fit in the table's height. It starts at 10, is recomputed by resizeColumns, and
	 * limits how many rows the SetData listener fills.
	 */
	int visibleRows;

	public MultiSelectDialog(Shell paramShell, String paramString,
			Text[][] paramArrayOfText, int paramInt1, int paramInt2)
	{
		visibleRows = 10;
		String str1 = paramArrayOfText[paramInt1][paramInt2].getText();
		// Commas are first turned into "@@", so both "," and "@@" separate choices: "A,B@@C" gives
		// A, B and C. Each choice is stored as a one-element array to match the single column.
		String str2 = paramString.replace(",", "@@");
		String tempArray[];
		items = new Vector();
		for(int i = 0, j = (tempArray = str2.split("@@")).length; i < j; i++){
			String str = tempArray[i];
			items.addElement(new String[] {
				str
			});
		}

		// String.split drops trailing empty strings, so a list made only of separators, such as
		// ",,", yields no items. In that case no window is shown and the parent is never disabled.
		if(items.size() == 0)
			return;
		paramShell.setEnabled(false);
		try
		{
			display = Display.getDefault();
			shell = new Shell(paramShell, SWT.CLOSE);
			cursor = new Cursor(display, SWT.CURSOR_HAND);

			Monitor arrayOfMonitor[] = display.getMonitors();
			shell.setLayout(new GridLayout(1, false));
			shell.setSize(300, 588);

			// The window is centred on the first monitor and clamped at its left edge. A
			// 1920-pixel-wide monitor at x 0 gives x 810, and a monitor narrower than 300 gives
			// its own x.
			int k = arrayOfMonitor[0].getBounds().x
				+ Math.max(
					0,
					(arrayOfMonitor[0].getBounds().width - 300) / 2);
			int m = arrayOfMonitor[0].getBounds().y
				+ Math.max(
					0,
					(arrayOfMonitor[0].getBounds().height - 588) / 2);
			shell.setBounds(k, m, 300, 588);

			shell.setBackground(new Color(display, new RGB(255, 128, 64)));
			shell.setText("多重選擇視窗");

			Composite localComposite = new Composite(shell, SWT.NONE);
			localComposite.setLayoutData(new GridData(1808));
			localComposite.setLayout(new GridLayout(1, false));

			GridLayout localGridLayout2;
			(localGridLayout2 = new GridLayout()).numColumns = 1;
			localComposite.setLayout(localGridLayout2);

			tableGroup = new Group(localComposite, SWT.NONE);
			tableGroup.setLayout(new GridLayout(1, false));
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			tableGroup.setText("");
			tableGroup.setBackgroundImage(DatabaseManager.imageRegistry
				.getImageByName("Tree3"));
			
			table = new Table(tableGroup, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.BORDER | SWT.CHECK | SWT.SINGLE);
			GridData localGridData1 = new GridData(1808);
			table.setLayoutData(localGridData1);

			table.setBackground(new Color(display, new RGB(255, 255, 208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));

			table.setCursor(cursor);
			TableColumn[] columns = new TableColumn[1];
			for (int n = 0; n <= 0; n++)
			{
				columns[n] = new TableColumn(table, SWT.LEFT);
				columns[n].setResizable(true);
				columns[n].setWidth(300);
				columns[n].setText("內容");
			}
				
			table.setFont(DatabaseManager.fontRegistry.getFont(13));
			table.setHeaderVisible(false);
			table.setLinesVisible(true);
	
			table.addListener(SWT.SetData, new TableScrollListener(this));
			table.addListener(SWT.MouseDown, new CheckToggleListener(this));
			table.addListener(SWT.MeasureItem, new RowMeasureListener(this));
	
			buttonGroup = new Group(localComposite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(2, false));
			GridData localGridData3 = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);

			buttonGroup.setLayoutData(localGridData3);
			buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry
				.getImageByName("Tree8"));

			Button localButton1;
			(localButton1 = new Button(buttonGroup, SWT.PUSH))
				.setFont(DatabaseManager.fontRegistry.getFont(11));

			localButton1.setText("取消");
			localButton1.setCursor(cursor);
			localButton1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			localButton1.addSelectionListener(new CancelSelectionListener(this));

			Button localButton2;
			(localButton2 = new Button(buttonGroup, SWT.PUSH))
				.setFont(DatabaseManager.fontRegistry.getFont(11));

			localButton2.setText("確認");
			localButton2.setCursor(cursor);
			localButton2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

			localButton2.addSelectionListener(new ConfirmSelectionListener(
				this, paramArrayOfText, paramInt1, paramInt2));

			shell.addListener(SWT.Traverse, new SuppressDefaultListener(this));

			shell.open();
			fillTable(str1);

			localButton2.setFocus();
			// This loop keeps the constructor, and so its caller, waiting until a button or the
			// close box disposes the shell.
			while (!shell.isDisposed())
			{
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch (Exception localException1)
		{
			// If building the window fails, a close is attempted and any second failure is
			// swallowed, so the parent is still re-enabled below.
			try
			{
				shell.close();
			}
			catch (Exception localException2)
			{
			}
		}
		paramShell.setEnabled(true);
	}

	private void resizeColumns(Table paramTable)
	{
		for(TableColumn tableColumn : paramTable.getColumns())
			tableColumn.pack();
		visibleRows = (paramTable.getBounds().height
			- paramTable.getHeaderHeight() + paramTable.getItemHeight() - 1)
			/ (paramTable.getItemHeight() + paramTable.getGridLineWidth());
	}

	private void fillTable(String paramString)
	{
		table.removeAll();
		table.setRedraw(false);
		// Wrapping both the stored value and the choice in "|" matches whole entries only. For the
		// value "A|AB", the string "|A|AB|" contains "|AB|", but a choice B is not matched as a
		// fragment of AB.
		for (int i = 0; i < items.size(); i++)
		{
			TableItem localTableItem;
			(localTableItem = new TableItem(table, SWT.NONE)).setText((String[]) items
				.get(i));
			localTableItem.setForeground(0, new Color(display,
				new RGB(25, 128, 255)));
			// the stored value has no trailing separator after its last entry
			if (("|" + paramString + "|").contains("|" + localTableItem.getText() + "|"))
				localTableItem.setChecked(true);
		}

		table.setRedraw(true);
		resizeColumns(table);
	}

}
