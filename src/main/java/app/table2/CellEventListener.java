/*
 * Handles focus and traverse events for one quantity editor, identified by the row and column it
 * was built for. Enter copies the editor's text into the table and moves to the next editable
 * cell. Escape copies it, disposes every editor, clears the dialog's editing flag and focuses the
 * confirm button, so a click on the table starts editing again. Focus changes recolour the editor:
 * orange with its text selected while focused, yellow otherwise.
 */
package app.table2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

final class CellEventListener implements Listener
{
	private CellEditorBuilder builder;

	private final int row;
	private final int column;

	CellEventListener(CellEditorBuilder cellEditorBuilder, final int row, final int column)
	{
		this.builder = cellEditorBuilder;
		this.row = row;
		this.column = column;
	}

	public final void handleEvent(Event event)
	{
		BomDemandDialog d = builder.dialog;
		Table table       = builder.dialog.table;
		int rowOrder      = row;
		int columnOrder   = column;
		Text[][] cellTexts= builder.dialog.cellTexts;
		// The text is copied back before either action, so a value left with Escape is not lost
		// when the editors are disposed.
		if(event.type == SWT.Traverse && (event.detail == SWT.TRAVERSE_RETURN || event.detail == SWT.TRAVERSE_ESCAPE))
		{
			String strUsed = event.widget.toString();
			d.updateCellText(strUsed, table, rowOrder, columnOrder, cellTexts);
			if (event.detail == SWT.TRAVERSE_ESCAPE)
			{
				for(int i=0; i<cellTexts.length; i++) for(int j=0; j<cellTexts[i].length; j++)
				{
					if(cellTexts[i][j]!=null) cellTexts[i][j].dispose();
				}
				d.confirmButton.setFocus();
				d.editing = false;
				return;
			}
			else d.focusNextCell(cellTexts, rowOrder, columnOrder);
			return;
		}
		else if(event.type == SWT.FocusOut)
		{
			String strUsed = event.widget.toString();		
			if(strUsed.contains("Text"))
			{
				if(cellTexts[rowOrder][columnOrder]!=null) cellTexts[rowOrder][columnOrder].setBackground(new Color(d.display, new RGB(255,255,0)));
			}
			return;
		}
		else if(event.type == SWT.FocusIn)
		{
			String strUsed = event.widget.toString();
			if(strUsed.contains("Text"))
			{
				if(cellTexts[rowOrder][columnOrder]!=null && cellTexts[rowOrder][columnOrder].getEditable())
				{
					// The caret moves to the end before selectAll, so typing replaces the whole
					// value.
					cellTexts[rowOrder][columnOrder].setSelection(cellTexts[rowOrder][columnOrder].getText().length());
					cellTexts[rowOrder][columnOrder].setBackground(new Color(d.display, new RGB(255,128,0)));
					cellTexts[rowOrder][columnOrder].selectAll();
				}
				else
				{
					// A read-only editor that gets focus passes it on to the next editable cell.
					cellTexts[rowOrder][columnOrder].setBackground(new Color(d.display, new RGB(0,255,128)));
					d.focusNextCell(cellTexts, rowOrder, columnOrder);					
				}
			}
		}
	}
}
