/*
 * Fills virtual table rows on SetData: starting at the requested index it sets text for up to
 * visibleRowCount rows from items, clamped to the item count, so index 95 with 100 items and 10
 * visible rows fills rows 95 to 99.
 */
package app.table;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class VisibleItemLoader implements org.eclipse.swt.widgets.Listener
 {
	private MultiSelectDialog dialog;
	
	VisibleItemLoader(MultiSelectDialog o) {
		this.dialog = o;
	}
    public final void handleEvent(Event Arg1)
     {
      Widget item = Arg1.item;
      TableItem row;
      int index = Arg1.index;
      int lastItem = Math.min(index + dialog.visibleRowCount, dialog.table.getItemCount());
      
      for(int i=index; i<lastItem; i++) {
         (row = dialog.table.getItem(i)).setText((String[])dialog.items.get(i));
      }
     }
   }
