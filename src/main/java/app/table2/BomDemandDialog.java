/*
 * Shows a modal SWT window that lists the materials a product needs and lets the user edit each
 * quantity in place. The result goes back through DatabaseManager.configHolder when a button
 * closes the window. The constructor loads rows with queryRows, builds the window, fills the table
 * with fillTable, then runs its own event loop until the shell is disposed, so it returns only
 * after the dialog ends. A click on a cell builds a grid of Text editors in cellTexts. The editing
 * flag, pageSize and the rows vector are shared with the listener classes of this package, which
 * call focusNextCell, applyVerifyMask and updateCellText while editing.
 */
package app.table2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.SqlUtil;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for entering the material quantities of a product's bill of materials.
 */

public final class BomDemandDialog extends Thread implements Runnable
{
	/**
	 * These are package-visible so the listeners can create colors on the same display and close
	 * the window.
	 */
	Display display;
	Shell dialogShell;

	private Cursor cursor;
	private Group headerGroup;
	private Group tableGroup;
	private Group buttonGroup;
	private Button clearButton;
	private Button cancelButton;
	/**
	 * This is package-visible so focusNextCell and the Escape handling can move focus here when no
	 * editable cell is left.
	 */
	Button confirmButton;

	/**
	 * Holds one String[3] per material row: material id, unit and quantity text.
	 * TableScrollListener reads it by table row index, so its order must match the table items.
	 */
	Vector rows;
	Table table;

	/**
	 * Rows per page. The paging buttons step by pageSize - 1 so one row stays in view across
	 * pages, and TableScrollListener fills at most this many rows per SetData event.
	 */
	int pageSize = 12;
	int selectedRow = 0;

	/**
	 * True from the moment CellEditorBuilder creates editors until Escape disposes them;
	 * TableClickListener ignores clicks while it is set, so a second grid of editors is not
	 * stacked on the first.
	 */
	boolean editing = false;
	
	/**
	 * Editor grid sized [table items][columns], rebuilt on each click that is not ignored; after
	 * Escape its entries are disposed widgets.
	 */
	Text[][] cellTexts;
	
	/**
	 * Blocks the caller: it opens the window and spins the display loop, returning only once the
	 * shell is disposed. The parent shell is disabled for that whole time and is enabled again at
	 * the end, also after an exception.
	 */
	public BomDemandDialog(Shell parent, String prdId, int prdAmt, String previousInput)
	{
		rows = queryRows(prdId, prdAmt, previousInput);
		// With no material rows (also the result of a failed query) there is nothing to edit, so
		// only an error message is shown and the parent stays enabled.
		if(rows.size()==0)
		{
			MessageBox messageBox = new MessageBox(parent, SWT.ICON_ERROR|SWT.OK);
			messageBox.setText("\u63d0\u793a\u8a0a\u606f");
			messageBox.setMessage("\u7522\u54c1\u7de8\u865f : "+prdId+"\n\n"+"\u6578\u91cf"+prdAmt+"\n\n"+"\u6c92\u6709\u8a2d\u5b9a\u6750\u6599\u9700\u6c42\u8868!!"+"\n\n");
			messageBox.open();
			return;
		}
		parent.setEnabled(false);
		try
		{
			display = Display.getDefault();

			dialogShell = new Shell(parent, SWT.CLOSE);
			cursor = new Cursor(display,SWT.CURSOR_HAND);
			Monitor[] monitor = display.getMonitors();
			
			dialogShell.setLayout(new GridLayout(1, false));
			dialogShell.setSize(780, 738);

			// Centers the 780x738 window on the first monitor and clamps it to the monitor's left
			// and top edges when the monitor is smaller; e.g. a 1920-wide monitor at x=0 gives x =
			// (1920-780)/2 = 570.
			int x = monitor[0].getBounds().x + Math.max(0, (monitor[0].getBounds().width-780)/2);
			int y = monitor[0].getBounds().y + Math.max(0, (monitor[0].getBounds().height-738)/2);
			dialogShell.setBounds(x, y, 780, 738);

			dialogShell.setBackground(new Color(display,new RGB(255,128,64)));
			dialogShell.setText(prdId);

			Composite dialogComposite = new Composite(dialogShell, SWT.NONE);
			dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
			dialogComposite.setLayout(new GridLayout(1, false));

			GridLayout dialogGridLayout = new GridLayout();
			dialogGridLayout.numColumns = 1;
			dialogComposite.setLayout(dialogGridLayout);

			headerGroup = new Group(dialogComposite, SWT.NONE);
			headerGroup.setLayout(new GridLayout(1, false));
			headerGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
			headerGroup.setText("");
			headerGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone"));
			
			Label label = new Label(headerGroup, SWT.CENTER);
			label.setText("\u767b\u9304\u6750\u6599\u9700\u6c42\u6578\u91cf\u8868");
			label.setFont(DatabaseManager.fontRegistry.getFont(12));
			label.setBackground(headerGroup.getBackground());
			label.setForeground(display.getSystemColor(SWT.COLOR_DARK_MAGENTA));
			label.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));

			tableGroup = new Group(dialogComposite, SWT.NONE);
			tableGroup.setLayout(new GridLayout(1, false));
			tableGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			tableGroup.setText("");
			tableGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Stone1"));
			int style = SWT.SINGLE | SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION;
			table = new Table(tableGroup, style);
			table.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			GridData gridData = new GridData(GridData.FILL_BOTH);
			table.setLayoutData(gridData);
			table.setBackground(new Color(display,new RGB(255,255,208)));
			table.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
			table.setCursor(cursor);

			String[] titles = {"\u6750\u6599\u7de8\u865f", "\u55ae\u4f4d", "\u6578\u91cf"};
			TableColumn column;
			for (int i = 0; i < titles.length; i++)
			{
				int alignment = SWT.LEFT;
				if(i!=0) alignment = SWT.RIGHT;
				column = new TableColumn(table, alignment);
				column.setResizable(true);
				column.setWidth(260);
				column.setText(titles[i]);
			}
			
			table.setFont(DatabaseManager.fontRegistry.getFont(13));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			// SetData refills rows from the rows vector, MouseDown starts cell editing, and
			// MeasureItem sets the row height.
			table.addListener(SWT.SetData, new TableScrollListener(this));
			table.addListener(SWT.MouseDown, new TableClickListener(this));
			table.addListener(SWT.MeasureItem, new TableMeasureListener(this));
			
			buttonGroup = new Group(dialogComposite, SWT.NONE);
			buttonGroup.setLayout(new GridLayout(5, false));
			buttonGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			buttonGroup.setBackgroundImage(DatabaseManager.imageRegistry.getImageByName("Tree3"));

			Button button1 = new Button(buttonGroup, SWT.PUSH);
			button1.setFont(DatabaseManager.fontRegistry.getFont(14));
			button1.setText("\u4e0a\u9801");
			button1.setCursor(cursor);
			button1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button1.addSelectionListener(new PreviousPageListener(this));

			Button button2 = new Button(buttonGroup, SWT.PUSH);
			button2.setFont(DatabaseManager.fontRegistry.getFont(14));
			button2.setText("\u4e0b\u9801");
			button2.setCursor(cursor);
			button2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			button2.addSelectionListener(new NextPageListener(this));

			clearButton = new Button(buttonGroup, SWT.PUSH);
			clearButton.setFont(DatabaseManager.fontRegistry.getFont(14));
			clearButton.setText("\u8a2d\u7a7a\u767d");
			clearButton.setCursor(cursor);
			clearButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			clearButton.addSelectionListener(new ClearListener(this));

			cancelButton = new Button(buttonGroup, SWT.PUSH);
			cancelButton.setFont(DatabaseManager.fontRegistry.getFont(14));
			cancelButton.setText("\u53d6\u6d88");
			cancelButton.setCursor(cursor);
			cancelButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			cancelButton.addSelectionListener(new CancelListener(this));

			confirmButton = new Button(buttonGroup, SWT.PUSH);
			confirmButton.setFont(DatabaseManager.fontRegistry.getFont(14));
			confirmButton.setText("\u78ba\u8a8d");
			confirmButton.setCursor(cursor);
			confirmButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			confirmButton.addSelectionListener(new ConfirmListener(this));

			dialogShell.setActive();
			dialogShell.open();

			fillTable();

			// This loop runs inside the constructor until a button or the close box disposes the
			// shell.
			while (!dialogShell.isDisposed())
			{
				if (!display.readAndDispatch())
					display.sleep();
			}
		}
		catch(Exception err)
		{
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+err);
			// Closing is best-effort, because dialogShell is still null if the failure came before
			// it was created.
			try{dialogShell.close();}
			catch(Exception e){}
		}
		parent.setEnabled(true);
	}

	private void packColumns(Table table)
	{
		for (TableColumn column : table.getColumns())
		{
			column.pack();
		}
	}

	/**
	 * Recreates one TableItem per entry of rows, in order, and colours the material id and unit
	 * red. It then selects and scrolls to the saved top index and sizes the columns to their
	 * content; redraw is off while items are added so the table is not repainted per row.
	 */
	private void fillTable()
	{
		table.removeAll();
		table.setRedraw(false);
		int[] saveSel = new int[] {table.getTopIndex()};
		for(int i=0; i<rows.size(); i++)
		{
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText((String[]) rows.get(i));
			item.setForeground(0, new Color(display, new RGB(255, 0, 0)));
			item.setForeground(1, new Color(display, new RGB(255, 0, 0)));
		}
		table.setRedraw(true);
		table.setSelection(saveSel[0]);
		table.setTopIndex(saveSel[0]);
		packColumns(table);
	}

	// Load the material rows of the product, then apply the quantities of a previous entry
	private static Vector queryRows(String prdId, int prdAmt, String previousInput)
	{
		// Each row's quantity is the text of DbUtil.multiplyPrecise(prdAmt, qty, 6), and rows come
		// in seq order. previousInput uses the "id=unit=qty|" format that ConfirmListener writes.
		// Its quantities replace the computed ones only when its entry count equals the row count
		// and the id at the same position matches. On any exception the rows loaded so far are
		// returned; a null previousInput therefore leaves the computed quantities.
		Vector results = new Vector();
		PreparedStatement stat = null;
		try
		{
			// Rows whose material id is empty or NULL fail the length test and are left out.
			stat = DatabaseManager.getPosConnection().prepareStatement("SELECT * FROM d_bom_detl where prd_id=? and length(matr_id)>0 order by seq");
			stat.setString(1, prdId);
			ResultSet rs01 = stat.executeQuery();
			while( rs01.next())
			{
				String matrId = rs01.getString("matr_id");
				String unit   = rs01.getString("unit");
				double qty    = rs01.getDouble("qty");
				results.addElement(new String[] {matrId, unit, ""+DbUtil.multiplyPrecise(prdAmt, qty, 6)});
			}
			rs01.close();
			if(previousInput.length()>0)
			{
				// String.split takes a regular expression, and a bare "|" would match between
				// every character, so the separator is first turned into the literal "@@". E.g.
				// "M1=kg=2.5|M2=pc=3|" gives ["M1=kg=2.5", "M2=pc=3"], because split drops the
				// trailing empty entry.
				String[] aline = previousInput.replace("|", "@@").split("@@");
				if(aline.length == results.size()) for(int i=0; i<aline.length; i++)
				{
					String[] sline = aline[i].replace("=", "@@").split("@@");
					// A malformed entry is skipped and keeps the computed quantity.
					if(sline.length != 3) continue;
					String matrId1 = sline[0];
					String qty1 = sline[2];
					String[] saveStr = (String[]) results.get(i);
					if(matrId1.equals(saveStr[0]))
					{
						saveStr[2] = qty1;
						results.set(i, saveStr);
					}
				}
			}
		}
		catch(Exception err)
		{
			System.err.println(SqlUtil.getClassName()+"."+Thread.currentThread().getStackTrace()[1].getMethodName()+"  : "+err);
		}
		finally
		{
			// stat is null when getting the connection or preparing the statement failed; the
			// empty catch absorbs that.
			try{stat.close();}
			catch(Exception e){}
		}
		return results;
	}

	/**
	 * Focuses the next non-null, editable editor to the right in the same row, else the first one
	 * in the next row, else the confirm button. With only the quantity column editable, (r, 2)
	 * goes to (r+1, 2), and the last row goes to the confirm button.
	 */
	final void focusNextCell(Text[][] cellTexts, int row, int column)
    {
    	for(int i=column+1; i<cellTexts[row].length; i++)
    	{
    		if(cellTexts[row][i]==null) continue;
    		if(!cellTexts[row][i].getEditable()) continue;
    		else
    		{
    			cellTexts[row][i].setFocus();
    			return;
    		}
    	}
    	row++;
    	if(row>=cellTexts.length)
    	{
    		confirmButton.setFocus();
    		return;
    	}
    	for(int i=0; i<cellTexts[row].length; i++)
    	{
    		if(cellTexts[row][i]==null) continue;
    		else if(!cellTexts[row][i].getEditable()) continue;
    		else
    		{
    			cellTexts[row][i].setFocus();
    			return;
    		}
    	}
    	confirmButton.setFocus();
    }

	// function number field rule ================================================
	// c -> 數字或/
	// i -> 正整數
	// d -> 正實數
	// I -> 負或正整數
	// D -> 負或正實數
	// t -> 時間
	// T -> 日期
	// s -> 電話號碼
	// u -> 大寫
	// l -> 小寫
	static void applyVerifyMask(VerifyEvent e, String bit)
	{
		// Only single-character insertions are checked; pasted text, deletions (empty text) and an
		// empty or unknown mask pass unchanged. For "u" and "l" the character is converted rather
		// than rejected. For the other masks, a character outside the allowed set cancels the edit
		// by clearing doit.
		if (e.text.length() == 1 && bit.length() > 0)
		{
			if (bit.equals("u"))
			{
				e.text = e.text.toUpperCase();
				return;
			}
			else if (bit.equals("l"))
			{
				e.text = e.text.toLowerCase();
				return;
			}
			else if(bit.equals("i"))
			{
				if ("0123456789".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("d"))
			{
				if ("0123456789.".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("I"))
			{
				if ("-0123456789".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("D"))
			{
				if ("-0123456789.".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("t"))
			{
				if ("0123456789:".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("T"))
			{
				if ("0123456789:/ ".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("s"))
			{
				if ("0123456789_".indexOf(e.text) < 0) e.doit = false;
			}
			else if (bit.equals("c"))
			{
				if ("0123456789/".indexOf(e.text) < 0) e.doit = false;
			}
		}
		return;
	}

	/**
	 * Copies the editor's text into the TableItem cell, which is what ConfirmListener later reads,
	 * and repacks that column. strUsed is the widget's toString, so the copy happens only for Text
	 * widgets; the result is always true.
	 */
	final boolean updateCellText(String strUsed, Table table, int row, int column, Text[][] cellTexts)
	{
		if(strUsed.contains("Text"))
		{
			if(cellTexts[row][column]!=null)
			{
				table.getItems()[row].setText(column, cellTexts[row][column].getText());
				TableColumn col = table.getColumn(column);
				col.pack();
			}
		}
		return true;
	}
}
