/*
 * Turns every cell of the dialog's table into a Text editor when a cell is clicked, so quantities
 * can be typed in place. All the work happens in the constructor: it marks the dialog as editing,
 * allocates cellTexts to the table's size, and attaches a TableEditor per cell. Material id and
 * unit editors are read-only and get no listeners. Only the quantity editors get the input mask,
 * key navigation and focus and traverse handling. Focus then goes to the clicked cell if it is
 * editable, otherwise onward through focusNextCell.
 */
package app.table2;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

final class CellEditorBuilder extends Thread implements Runnable
{
	BomDemandDialog dialog;
	/**
	 * This runs on the caller's thread, the UI thread when TableClickListener creates it, which is
	 * where these widgets are created.
	 */
	public CellEditorBuilder(BomDemandDialog dialog, int row, int column)
	{
		super();
		this.dialog = dialog;
		this.dialog.editing = true;
		dialog.cellTexts = new Text[this.dialog.table.getItemCount()][this.dialog.table.getColumnCount()];
		boolean isRowColumnOk = false;
		for(int i=0; i<dialog.cellTexts.length; i++)
		{
			TableItem tableItem = dialog.table.getItem(i);
			for(int j=0; j<dialog.cellTexts[i].length; j++)
			{
				// Every editor gets mask "d", so the quantity field accepts only digits and '.'.
				String numberRule = "d";
				TableEditor editor = new TableEditor(this.dialog.table);
				// numerical field
				int numericalLength = 10;
				// unit
				if(j==1) numericalLength = 4;
				if (j==0||j==1)
				{
					dialog.cellTexts[i][j] = new Text(this.dialog.table, SWT.LEFT);
					dialog.cellTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
					dialog.cellTexts[i][j].setText(tableItem.getText(j));
					dialog.cellTexts[i][j].setBackground(new Color(this.dialog.display, new RGB(0,255,128)));
					dialog.cellTexts[i][j].setForeground(new Color(this.dialog.display, new RGB(0,0,255)));
					dialog.cellTexts[i][j].setEditable(false);
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(dialog.cellTexts[i][j], tableItem, j);
				}
				else
				{
					// The quantity column: bordered, yellow, and limited to numericalLength
					// characters, which is 10 for this column.
					dialog.cellTexts[i][j] = new Text(this.dialog.table, SWT.RIGHT | SWT.BORDER );
					dialog.cellTexts[i][j].setFont(DatabaseManager.fontRegistry.getFont(11));
					dialog.cellTexts[i][j].setText(tableItem.getText(j));
					dialog.cellTexts[i][j].setTextLimit(numericalLength);
					dialog.cellTexts[i][j].setBackground(new Color(this.dialog.display, new RGB(255,255,0)));
					editor.horizontalAlignment = SWT.LEFT;
					editor.grabHorizontal = true;
					editor.setEditor(dialog.cellTexts[i][j], tableItem, j);
				}

				CellEventListener cellEventListener = new CellEventListener(this, i, j);
				CellVerifyListener cellVerifyListener = new CellVerifyListener(this, numberRule);
				GridKeyNavigator   gridKeyNavigator   = new GridKeyNavigator(this, i, j);

				if(dialog.cellTexts[i][j]!=null && dialog.cellTexts[i][j].getEditable())
				{
					dialog.cellTexts[i][j].addVerifyListener(cellVerifyListener);
					dialog.cellTexts[i][j].addKeyListener(gridKeyNavigator);
					dialog.cellTexts[i][j].addListener(SWT.FocusIn, cellEventListener);
					dialog.cellTexts[i][j].addListener(SWT.FocusOut, cellEventListener);
					dialog.cellTexts[i][j].addListener(SWT.Traverse, cellEventListener);
				}
				if(i==row && j==column && dialog.cellTexts[i][j]!=null && dialog.cellTexts[i][j].getEditable())
				{
					dialog.cellTexts[i][j].setFocus();
					isRowColumnOk = true;
				}
			}
			// A click on a read-only cell lands on the next editable one; e.g. a click on the
			// material id of row 3 puts focus on that row's quantity editor.
			if(row>=0&&column>=0&&!isRowColumnOk)
			{
				dialog.focusNextCell(dialog.cellTexts, row, column);
			}
		}
	}
}
