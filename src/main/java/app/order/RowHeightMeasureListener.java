package app.order;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * 表格列高測量監聽器。
 *
 * <p>在表格繪製前（{@link org.eclipse.swt.SWT#MeasureItem} 事件）動態計算列高，
 * 確保僅在需要時（如某些欄位內容較高）才增加列的高度。</p>
 *
 * @see org.eclipse.swt.SWT#MeasureItem
 */
final class RowHeightMeasureListener implements Listener {
    /**
     * 建構列高測量監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    RowHeightMeasureListener(OrderEditWindow owner) {
    }

    /**
     * 處理列高測量事件。
     *
     * <p>計算指定儲存格內容所需的高度，並將 Event.height 設為該值與
     * 當前設定的最大值之較大者，達到動態調整列高的效果。</p>
     */
    public final void handleEvent(Event evt) {
        TableItem item = (TableItem) evt.item; // 表格項目
        String text = item.getText( evt.index); // 儲存格文字
        Point size = evt.gc.textExtent( text); // 文字所需大小
        // The row height never drops below the value SWT passed in. It grows only when this cell's
        // text extent is taller.
        evt.height = Math.max( evt.height , size.y); // 設定為較大的高度
    }
}
