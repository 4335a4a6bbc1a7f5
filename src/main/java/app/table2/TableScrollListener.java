/*
 * Fills virtual table items on SWT's SetData event by copying entries of the dialog's rows vector
 * into up to pageSize items, starting at the requested index and clamped to the item count; e.g.
 * index 25 with 30 items sets rows 25 to 29.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class TableScrollListener implements Listener
{
	private BomDemandDialog d;
	
	TableScrollListener(BomDemandDialog bomDemandDialog)
	{
		d = bomDemandDialog;
	}
	public final void handleEvent(Event event)
	{
		Widget item = event.item;
		int start = event.index;
		int end = Math.min(start+d.pageSize, d.table.getItemCount());
		for(int i=start; i<end; i++)
		{
			TableItem row = d.table.getItem(i);
			row.setText((String[]) d.rows.get(i));
		}
	}
}
