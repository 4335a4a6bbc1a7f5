/*
 * Handles MeasureItem by growing each row to fit its cell text. The height becomes the larger of
 * the proposed height and the text extent, so this listener never makes a row shorter.
 */
package app.report.ui;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class RowHeightListener implements Listener {

  RowHeightListener(StockCountDialog owner) {
  }
  /* ========================================================================================== */
  /**
   * {@inheritDoc}
   *
   * 依文字高度調整行高
   **/
  public final void handleEvent(Event e) {

    TableItem item = (TableItem) e.item;

    String text = item.getText(e.index);

    Point size = e.gc.textExtent(text);
    e.height = Math.max(e.height, size.y);
  }
}
