/*
 * Fills master table items on demand from form.masterRows. It sets a block of pageSize items
 * starting at the event index, clamped to the item count, and skips the fill while masterRows is
 * empty.
 */
package app.entry2;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class LazyGridItemListener implements Listener {

  private RecordEditor form;

  LazyGridItemListener(RecordEditor form) {
    this.form = form;
  }

  public final void handleEvent(Event e) {
    Widget item = e.item;
    int start = e.index;
    int limit = start + form.pageSize;
    // Example: index 40, pageSize 20 and 50 items give end 50, so items 40 to 49 are set.
    int end = Math.min(limit,
                       form.masterTable
                           .getItemCount());
    if (form.masterRows.size() > 0) {
      for (int i = start; i < end; i++) {
        TableItem rr = form.masterTable.getItem(i);
        String[] s = (String[]) form.masterRows.get(i);
        rr.setText(s);
      }
    }
  }
}
