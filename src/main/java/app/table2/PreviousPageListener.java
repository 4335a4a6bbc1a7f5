/*
 * Previous-page button handler: moves the top row and the selection back by pageSize - 1 and stops
 * at row 0; e.g. top 20 selects row 9, and top 5 selects row 0.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class PreviousPageListener extends SelectionAdapter
{
	private BomDemandDialog d;
	PreviousPageListener(BomDemandDialog bomDemandDialog)
	{
		super();
		d = bomDemandDialog;
	}
	public final void widgetSelected(SelectionEvent e)
	{
		int topIndex = d.table.getTopIndex();
		d.selectedRow = topIndex - d.pageSize + 1;
		if (d.selectedRow <= 0) d.selectedRow = 0;
		d.table.setTopIndex(d.selectedRow);
		d.table.select(d.selectedRow);
		d.table.setSelection(d.selectedRow);
		d.table.setFocus();
	}
}
