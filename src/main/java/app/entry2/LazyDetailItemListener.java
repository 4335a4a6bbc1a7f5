/*
 * Fills detail table items on demand from form.detailRows. It sets a block of labelWidth items
 * starting at the event index, clamped to the item count, and does nothing while detailRows is
 * empty.
 */
package app.entry2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyDetailItemListener implements Listener {

  private RecordEditor form;

  LazyDetailItemListener(RecordEditor form) {
    this.form = form;
  }

  public final void handleEvent(Event e) {
    Widget item = e.item;
    int start = e.index;
    int limit = start + form.labelWidth;
    int end = Math.min(limit,
                       form.detailTable
                           .getItemCount());
    if (form.detailRows.size() > 0) {
      // detailRows needs at least end entries, each a String[] of cell texts for one item.
      for (int i = start; i < end; i++) {
        TableItem rr = form.detailTable.getItem(i);
        String[] s = (String[]) form.detailRows.get(i);
        rr.setText(s);
      }
    }
  }
}
