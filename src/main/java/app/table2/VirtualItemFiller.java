/*
 * SetData handler for MultiSelectDialog's virtual table. Each request fills up to maxRowsVisible
 * items from the dialog's items vector, starting at the requested index.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class VirtualItemFiller implements Listener
{
  private MultiSelectDialog owner;

  VirtualItemFiller(MultiSelectDialog owner)
  {
    this.owner = owner;
  }

  public final void handleEvent(Event e)
  {
    Widget ll = e.item;
    int index = e.index;
    // Clamped to the item count, so index 8 with maxRowsVisible 10 and 12 items fills items 8 to
    // 11.
    int maxIdx = Math.min(index + this.owner.maxRowsVisible, this.owner.table.getItemCount());
    int i = index;

    while (i < maxIdx) {
      TableItem it = this.owner.table.getItem(i);
      it.setText((String[])this.owner.items.get(i));
      i++;
    }
  }
}
