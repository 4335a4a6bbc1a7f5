/*
 * Fills summary table items from the cached summaryRows, starting at the event's index and
 * covering up to defaultWidth rows. For example, index 10, defaultWidth 5 and 12 items fill rows
 * 10 and 11.
 */
package app.form.db;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class RefreshSecondTableListener implements Listener {
   private OrderEditWindow owner;

   RefreshSecondTableListener(OrderEditWindow owner) {
      this.owner = owner;
   }

   public final void handleEvent(Event event) {
      Widget item = event.item;
      int start = event.index;
      int end = Math.min(start + this.owner.defaultWidth, this.owner.summaryTable.getItemCount());
      // An empty cache leaves the items untouched.
      if (this.owner.summaryRows.size() > 0) {
         for(int row = start; row < end; ++row) {
            TableItem rowItem = this.owner.summaryTable.getItem(row);
            rowItem.setText((String[])this.owner.summaryRows.get(row));
         }

      }
   }
}
