package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 勾選方塊點擊監聽器。
 *
 * <p>處理事件細節為勾選方塊（{@code SWT.CHECK}）的事件。</p>
 *
 * <p>主要流程：</p>
 * <ol>
 *   <li>已在編輯模式時直接返回</li>
 *   <li>僅在勾選方塊事件時觸發</li>
 *   <li>檢查訂單是否已作廢，作廢狀態不允許操作</li>
 *   <li>呼叫 {@link RecordDao#validateRequiredFields} 驗證必填欄位，且訂單表格須有資料</li>
 *   <li>啟動 {@link RecordLoader} 和 {@link StatusUpdater} 執行緒</li>
 *   <li>呼叫 {@link OrderEditWindow#setEditMode(boolean)} 關閉編輯模式</li>
 * </ol>
 */
final class CellClickListener implements Listener {
    /** 關聯的訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構監聽器。
     *
     * @param owner 關聯的訂單編輯視窗
     */
    CellClickListener(OrderEditWindow owner) {
        // Every event reads owner.editing first, so owner must not be null. The handler acts only
        // on SWT.CHECK details. Both worker threads are started before setEditMode(false) is
        // called, and the order in which they finish is not fixed.
        this.owner = owner;
    }

    /**
     * 處理事件。
     *
     * <p>僅在勾選方塊事件（detail = SWT.CHECK）時執行。</p>
     */
    public final void handleEvent(Event evt) {
        //
        // 已進入編輯模式
        //
        if ( owner.editing)
            return;
        //
        // 勾選方塊事件
        //
        if (evt.detail == SWT.CHECK) {
            //
            // 已作廢訂單禁止編輯
            //
            if (!owner.checkNotVoided()) 
                return;
            //
            // 檢查必填欄位且訂單表格有資料
            //
            if (RecordDao.validateRequiredFields(owner.shell , owner.queryName , owner.columnDefs , owner.fieldTable) && owner.mainTable.getItemCount() > 0) {
                //
                // 讀取記錄
                //
                new Thread(new RecordLoader(owner , -1 , -1)).start();
                //
                // 執行狀態更新
                //
                new Thread(new StatusUpdater(owner , -1 , -1)).start();
                //
                // 關閉編輯模式
                //
                owner.setEditMode( false);
            }
        }
    }
}
