/*
 * MeasureItem handler that grows each row to fit its text height without shrinking below the
 * height proposed in the event. A proposed 18 with text 22 high gives 22.
 */
package app.table2;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class ItemMeasureListener
  implements Listener
{
  ItemMeasureListener(MultiSelectDialog owner)
  {
  }

  public final void handleEvent(Event e)
  {
    TableItem item = (TableItem)e.item;
    String text = item.getText(e.index);
    Point size = e.gc.textExtent(text);
    e.height = Math.max(e.height, size.y);
  }
}
