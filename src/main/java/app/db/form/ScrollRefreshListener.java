/*
 * Answers SetData events for the MultiSelectDialog table by copying a page of strings from its
 * rows vector into the table items, starting at the requested index.
 */
package app.db.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ScrollRefreshListener implements Listener {
  private MultiSelectDialog owner;

  ScrollRefreshListener(MultiSelectDialog owner) {
    this.owner = owner;
  }

  public final void handleEvent(Event event) {
    int top = event.index;
    // Clamped to the last item: top 95, a page of 10 and 100 items give min(104, 99) = 99.
    int bottom = Math.min(top + owner.visibleRowCount - 1, owner.table.getItemCount() - 1);

    for (int i = top; i <= bottom; i++) {
      TableItem item = owner.table.getItem(i);
      item.setText((String[]) owner.rows.get(i));
    }
  }
}
