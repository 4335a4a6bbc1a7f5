/*
 * Fills row text when the table sends SetData requests, copying up to visibleRows entries from the
 * dialog's items starting at the requested index.
 */
package app.entry3;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class TableScrollListener implements Listener
{
	private MultiSelectDialog owner;

	TableScrollListener(MultiSelectDialog owner) {
		this.owner = owner;
	}

	@Override
	public final void handleEvent(Event paramEvent)
    {
      Widget localItem = paramEvent.item;
      int i = paramEvent.index;
      // With index 5, visibleRows 19 and 12 rows, rows 5 to 11 are filled, stopping at the item
      // count.
      for (int j = i; j < Math.min(i + this.owner.visibleRows, this.owner.table.getItemCount()); j++) {
        TableItem localObject = this.owner.table.getItem(j);
        localObject.setText((String[])this.owner.items.get(j));
      }
    }
}
