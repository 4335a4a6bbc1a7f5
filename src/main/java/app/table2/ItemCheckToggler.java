/*
 * Mouse-down handler for the MultiSelectDialog table. It flips the check box of the row whose cell
 * contains the click, so clicking a row's text checks or unchecks it. Rows are scanned from the
 * top visible index.
 */
package app.table2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ItemCheckToggler
  implements Listener
{
  private MultiSelectDialog owner;

  ItemCheckToggler(MultiSelectDialog owner)
  {
    this.owner = owner;
  }

  public final void handleEvent(Event e) {
    Rectangle clientRect = this.owner.table.getClientArea();
    Point pt = new Point(e.x, e.y);

    int start = this.owner.table.getTopIndex();
    int end = this.owner.table.getItemCount();
    for (int i = start; i < end; i++) {
      // flag records whether any column of this row intersects the client area. On a hit the
      // column loop breaks before flag is set, so the check below also ends the outer scan.
      boolean flag = false;
      TableItem item = this.owner.table.getItem(i);
      for (int j = 0; j < this.owner.table.getColumnCount(); j++) {
        Rectangle rect = item.getBounds(j);
        if (rect.contains(pt)) {
          boolean checked = this.owner.table.getItems()[i].getChecked();
          this.owner.table.getItems()[i].setChecked(!checked);
          break;
        }
        if (flag || !rect.intersects(clientRect)) continue; flag = true;
      }

      // Stop once a row lies outside the visible area
      if (!flag) break;
    }
  }
}
