package app.editor3;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Measure listener: raises the row height to fit the cell text's extent, never lowering it below
 * the current height.
 */
final class RowHeightAdjuster implements Listener {
  RowHeightAdjuster(RecordEditor form) {
  }
  public final void handleEvent(Event event) {
    TableItem tableItem;
    String text = (tableItem = (TableItem)event.item).getText(event.index);
    Point extent = event.gc.textExtent(text);
    event.height = Math.max(event.height, extent.y);
  }
}
