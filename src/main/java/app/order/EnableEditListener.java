package app.order;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 編輯狀態下以參數 true 呼叫 showProgress 的監聽器。
 *
 * @see OrderEditWindow#showProgress(boolean)
 */
final class EnableEditListener extends SelectionAdapter {
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    EnableEditListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * 選項選取事件處理器。若目前處於編輯狀態，呼叫 {@link OrderEditWindow#showProgress(boolean)}（參數 true）。
     */
    public final void widgetSelected(SelectionEvent evt) {
        // Calls showProgress(true) only in edit mode and otherwise ignores the selection. This
        // mirrors DisableEditListener.
        if (owner.editing) // 目前處於編輯狀態
            owner.showProgress( true);
    }
}
