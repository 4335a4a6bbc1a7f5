/*
 * Next-page button handler: moves the top row and the selection forward by pageSize - 1, clamped
 * to the last item, so the old bottom row stays in view; e.g. top 0 with 30 items selects row 11.
 */
package app.table2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class NextPageListener extends SelectionAdapter
{
	private BomDemandDialog d;
	NextPageListener(BomDemandDialog bomDemandDialog)
	{
		super();
		d = bomDemandDialog;
	}
	public final void widgetSelected(SelectionEvent e)
	{
		int topIndex = d.table.getTopIndex();
		d.selectedRow = topIndex + d.pageSize - 1;
		if (d.selectedRow >= d.table.getItemCount()) d.selectedRow = d.table.getItemCount() - 1;
		d.table.setTopIndex(d.selectedRow);
		d.table.select(d.selectedRow);
		d.table.setSelection(d.selectedRow);
		d.table.setFocus();
	}
}
