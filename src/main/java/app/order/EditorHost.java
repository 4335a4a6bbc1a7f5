/*
 * Grows the row height in the MeasureItem event to fit the cell text's extent, never shrinking it
 * below the height SWT proposed.
 */
package app.order;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 訂單表格列高測量監聽器。
 *
 * <p>在訂單表格 (mainTable) 繪製前（{@link org.eclipse.swt.SWT#MeasureItem} 事件）
 * 依儲存格文字所需高度調整列高。</p>
 */
final class EditorHost implements Listener {
    /**
     * 建構列高測量監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    EditorHost(OrderEditWindow owner) {
    }

    public final void handleEvent(Event evt) {
        TableItem item = (TableItem) evt.item;
        String text = item.getText(evt.index);
        Point size = evt.gc.textExtent(text);
        // A proposed height of 18 with text 32 pixels tall gives 32, while text 12 tall keeps 18.
        evt.height = Math.max(evt.height, size.y);
    }
}
