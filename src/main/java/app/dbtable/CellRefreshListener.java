/*
 * Copies cached row strings from the owner window into table items, from the event's index up to
 * one screen of rows.
 */
package app.dbtable;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class CellRefreshListener implements Listener
{

	CellRefreshListener(TableEditWindow owner)
	{
		this.owner = owner;
	}

	public final void handleEvent(Event event)
	{
		Widget item = event.item;
		int itemIndex = event.index;
        int endIndex = itemIndex + owner.visibleRows;
		// The clamp stops the loop at the last item: index 95, 10 visible rows and 100 items ends
		// at 100, not 105.
		endIndex = Math.min(endIndex, owner.table.getItemCount());
		// While rows is empty nothing is copied. Otherwise rows needs an entry for every index the
		// loop reaches.
		if(owner.rows.size() > 0)
		{
			for(int i = itemIndex; i < endIndex; i++)
			{
				TableItem tableItem = owner.table.getItem(i);
				tableItem.setText( (String[])owner.rows.get(i) );
			}
		}
	}

	private TableEditWindow owner;
}
