/*
 * Answers each MeasureItem event by setting the row height to 20.
 */
package app.order;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格列高固定監聽器。
 *
 * <p>在表格繪製前（{@link org.eclipse.swt.SWT#MeasureItem} 事件）設定列高，
 * 最終列高固定為 20。</p>
 *
 * @see org.eclipse.swt.SWT#MeasureItem
 */
final class RowHeightFixListener implements Listener {
    /**
     * 建構列高固定監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    RowHeightFixListener(OrderEditWindow owner) {
    }

    /**
     * 處理列高測量事件。
     *
     * <p>先計算儲存格內容所需的高度，最後將列高固定設為 20。</p>
     */
    public final void handleEvent(Event evt) {
        // evt.item is the row being measured and evt.index is the column whose text is measured.
        final TableItem item = (TableItem) evt.item;
        final String text = item.getText( evt.index);
        final Point size = evt.gc.textExtent( text);
        evt.height = Math.max( evt.height , size.y);
        // This assignment replaces the larger value worked out just above, so every row is
        // reported as 20 high whatever its text.
        evt.height = 20;
    }
}
