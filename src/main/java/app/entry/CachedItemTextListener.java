/*
 * Supplies the text of one top-table item on request by copying the cached row at event.index from
 * the owner's topRows.
 */
package app.entry;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class CachedItemTextListener
  implements Listener
{
  private ProductEntryWindow owner;

  CachedItemTextListener(ProductEntryWindow owner)
  {
    this.owner = owner;
  }
  
  public final void handleEvent(Event event)
  {
    TableItem item = (TableItem)event.item;
    int i = event.index;
    int j = Math.min(i + this.owner.pageSize, this.owner.topTable.getItemCount());
    if (this.owner.topRows.size() > 0) {
      // At most row i is set. With i = 5, pageSize 20 and 100 items, j is 25 and the bound is
      // min(6, 25, topRows.size()), so nothing is set when topRows holds 5 rows or fewer.
      for (int k = i; k < Math.min(Math.min(i + 1, j), this.owner.topRows.size()); k++) {
        item.setText((String[])this.owner.topRows.get(k));
      }
    }
  }
}
