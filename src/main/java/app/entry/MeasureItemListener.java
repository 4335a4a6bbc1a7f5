/*
 * Raises a measured table row's height to the text height of the measured cell. It never lowers
 * the height already given.
 */
package app.entry;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MeasureItemListener
  implements Listener
{
  MeasureItemListener(ProductEntryWindow owner) {}
  
  public final void handleEvent(Event event)
  {
    TableItem item;
    String str = (item = (TableItem)event.item).getText(event.index);
    Point extent = event.gc.textExtent(str);
    event.height = Math.max(event.height, extent.y);
  }
}
