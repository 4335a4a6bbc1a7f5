/*
 * Raises a table row's measured height to fit its cell text and never lowers it.
 */
package app.editor;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

final class MeasureItemListener implements Listener{
    
    MeasureItemListener(QueryWindow form)
    {
    }
    public final void handleEvent(Event event) {
        TableItem item = (TableItem)event.item;
        String text = item.getText(event.index);

        Point size = event.gc.textExtent(text); // 取得 顯示字串 繪圖長度

        // For example, 20-pixel-high text in an 18-pixel row gives 20, while 16-pixel text keeps
        // 18.
        event.height = Math.max(event.height, size.y);
    }
}
