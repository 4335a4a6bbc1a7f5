/*
 * On each SetData event, copies option text from the dialog's items into one screenful of rows,
 * starting at the requested index.
 */
package app.form;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

final class SetDataListener implements Listener {
  private SelectionDialog owner;

  SetDataListener(SelectionDialog dialog) {
    this.owner = dialog;
  }

  public final void handleEvent(Event event) {
    Widget item = event.item;
    int start = event.index;
    // Caps the range at the item count: index 5 with 18 visible rows and 12 items fills rows 5 to
    // 11.
    int end = Math.min(start + this.owner.visibleRows, this.owner.table.getItemCount());
    for (int row = start; row < end; row++) {
      TableItem tableItem = this.owner.table.getItem(row);
      tableItem.setText((String[]) this.owner.items.get(row));
    }
  }
}
