/*
 * Fills main table items from the cached mainRows, covering rows from the event's index for up to
 * pageSize rows but never past the table's item count.
 */
package app.form.db;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class RefreshTableListener implements Listener {
   private OrderEditWindow owner;

   RefreshTableListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      Widget item = event.item;
      int start = event.index;
      int end = Math.min(start + this.owner.pageSize, this.owner.mainTable.getItemCount());
      // With no cached rows nothing is written; otherwise mainRows needs an entry for every row
      // index filled.
      if (this.owner.mainRows.size() > 0) {
         for(int row = start; row < end; ++row) {
            TableItem rowItem = this.owner.mainTable.getItem(row);
            rowItem.setText((String[])this.owner.mainRows.get(row));
         }

      }
   }
}
