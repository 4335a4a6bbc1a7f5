/*
 * SetData handler for DataEntryWindow's virtual fieldTable. When SWT asks for one item, it fills a
 * batch of up to fieldRowCount items from fieldRows, starting at the requested index.
 */
package app.table2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class ReportItemFiller
  implements Listener
{
  private DataEntryWindow owner;

  ReportItemFiller(DataEntryWindow owner)
  {
    this.owner = owner;
  }

  public final void handleEvent(Event e)
  {
    Widget ll = e.item;
    int index = e.index;
    // Clamped to the item count, so index 5 with fieldRowCount 10 and 12 items fills items 5 to
    // 11.
    int maxIdx = Math.min(index + this.owner.fieldRowCount, this.owner.fieldTable.getItemCount());
    int i = index;

    while (i < maxIdx) {
      TableItem it = this.owner.fieldTable.getItem(i);
      it.setText((String[])this.owner.fieldRows.get(i));
      i++;
    }
  }
}
