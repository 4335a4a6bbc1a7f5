/*
 * Fills detail table items from detailRows, starting at the event's index for up to detailRowCount
 * rows, capped at the item count. For example, index 0, detailRowCount 3 and 10 items fill rows 0
 * to 2.
 */
package app.form.db;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class SetDataListener implements Listener {
   private OrderEditWindow owner;

   SetDataListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      Widget item = event.item;
      int start = event.index;
      int end = Math.min(start + this.owner.detailRowCount, this.owner.detailTable.getItemCount());

      for(int row = start; row < end; ++row) {
         TableItem rowItem = this.owner.detailTable.getItem(row);
         rowItem.setText((String[])this.owner.detailRows.get(row));
      }

   }
}
