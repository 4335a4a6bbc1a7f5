/*
 * Sizes table rows to their text: each measured row gets the larger of its current height and the
 * pixel height of the measured cell's text, so a row is never shrunk here.
 */
package app.form.db;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MeasureItemListener implements Listener {
   MeasureItemListener(OrderEditWindow owner) {
   }

   public final void handleEvent(Event event) {
      TableItem item = (TableItem)event.item;
      String text = item.getText(event.index);
      Point extent = event.gc.textExtent(text);
      event.height = Math.max(event.height, extent.y);
   }
}
