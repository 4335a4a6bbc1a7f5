/*
 * Fills detail-table items on request from the owner's cached detailRows. It starts at event.index
 * and covers up to detailCount rows.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ItemTextListener
  implements Listener
{
  private ProductEntryWindow owner;

  ItemTextListener(ProductEntryWindow owner)
  {
    this.owner = owner;
  }
  
  public final void handleEvent(Event event)
  {
    TableItem item = (TableItem)event.item;
    int i = event.index;
    int j = Math.min(i + this.owner.detailCount, this.owner.detailTable.getItemCount());
    // With i = 3, detailCount 10 and 8 items, rows 3 to 7 are set, so detailRows needs an entry
    // for each of them.
    for (int k = i; k < j; k++) {
      TableItem row = (k == i) ? item : this.owner.detailTable.getItem(k);
      row.setText((String[])this.owner.detailRows.get(k));
    }
  }
}
