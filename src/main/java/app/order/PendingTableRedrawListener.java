package app.order;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;

/**
 * 訂單表格填入監聽器。
 *
 * <p>從暫存的記錄資料（mainRows）
 * 將內容填入訂單表格 (mainTable) 對應的 TableItem。</p>
 *
 * <p>與 {@link TableRedrawListener} 功能相同，
 * 但針對訂單表格進行填入，填入間隔為
 * {@code owner.gapSmall}。</p>
 *
 * @see TableRedrawListener 處理訂單欄位表格的填入
 */
final class PendingTableRedrawListener implements Listener {
    /** 關聯的訂單編輯視窗，用以取得表格、索引與資料 */
    private OrderEditWindow owner;

    /**
     * 建構訂單表格填入監聽器。
     *
     * @param owner 關聯的訂單編輯視窗
     */
    PendingTableRedrawListener(OrderEditWindow owner) {
        this.owner = owner;
    }

    /**
     * 處理事件。
     *
     * <p>計算本次填入的區間 [startIndex, endIndex)，
     * 有資料時從起始索引開始逐一填入 TableItem 文字內容。</p>
     *
     * @param evt 表格事件
     */
    public final void handleEvent(Event evt) {
        final Widget item = evt.item;
        final int startIndex = evt.index;
        // The batch covers gapSmall rows from evt.index, capped at the item count, e.g. index 10,
        // gapSmall 5 and 12 items fill rows 10 and 11.
        final int endIndex = Math.min(startIndex + owner.gapSmall, owner.mainTable.getItemCount());
        if (owner.mainRows.size() > 0) {
            int index = startIndex;
            while (index < endIndex) {
                final TableItem tableItem = owner.mainTable.getItem( index);
                // mainRows must hold an entry for every item index in the batch, index for index.
                // An empty mainRows leaves the items blank.
                final String cells[] = (String[]) owner.mainRows.get( index);
                tableItem.setText( cells);

                index++;
            }
        }
    }
}
