/*
 * Starts cell editing on a mouse press inside a table cell, unless editing is already active.
 */
package app.table2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class TableClickListener implements Listener
{
	private BomDemandDialog d;
	TableClickListener(BomDemandDialog bomDemandDialog)
	{
		d = bomDemandDialog;
	}
	public final void handleEvent(Event event)
	{
		if(d.editing) return;

		Rectangle clientArea = d.table.getClientArea();
		Point pt = new Point(event.x, event.y);
		int index = d.table.getTopIndex();
		// Walks the rows from the top visible one and tests the press point against each cell's
		// bounds. It stops at the first row with no column inside the client area, since no row
		// below it can be under the pointer.
		while (index < d.table.getItemCount())
		{
			boolean visible = false;
			final TableItem item = d.table.getItem(index);
			for (int i = 0; i < d.table.getColumnCount(); i++)
			{
				Rectangle rect2 = item.getBounds(i);
				if (rect2.contains(pt))
				{
					// The CellEditorBuilder constructor builds the editors right here on the UI
					// thread, before the new thread is started.
					new Thread(new CellEditorBuilder(d, index, i)).start();
					return;
				}
				if (!visible && rect2.intersects(clientArea)) visible = true;
			}
			if (!visible) return;
			index++;
		}
	}
}
