/*
 * While the owner is in edit mode, inserts one detail row at the first checked summary-table row
 * and then unchecks all rows. When nothing is checked, the user gets an error box instead.
 */
package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * 細項明細插入行監聽器。
 *
 * <p>在編輯模式下，使用者勾選細項明細表格中的行號後，
 * 點選插入選項時觸發此邏輯，在勾選的行號插入一行。</p>
 *
 * @see OrderEditWindow#insertRow
 */
final class InsertRowListener extends SelectionAdapter {
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構插入行監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    InsertRowListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * 選項選取事件處理器。
     *
     * <p>在編輯模式下，掃描所有勾選行，找到第一個勾選的行號，
     * 呼叫 {@link OrderEditWindow#insertRow} 進行插入操作。
     * 若未勾選任何行則顯示錯誤提示。成功後取消所有勾選狀態。</p>
     */
    public final void widgetSelected(SelectionEvent evt) {
        if ( owner.editing) {
            //
            // 尋找勾選的行
            //
            int row = -1;
            int index = 0;
            while (index < owner.summaryTable.getItemCount()) {
                if (owner.summaryTable.getItems()[index].getChecked()) {
                    row = index;
                    break;
                } 
                index++;
            }
            //
            // 檢查目前是否已勾選行號
            //
            if ( row < 0) {
                // With no checked row, nothing is inserted and the checks stay unchanged.
                MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                dlg.setText( "");
                dlg.setMessage( "沒有勾選要插入行號!!");
                dlg.open();
                return;
            }
            // The insert works on the same row index in detailTexts. Unlike deleting, no amount
            // recalculation follows.
            OrderEditWindow.insertRow( owner.detailTexts , row);
            //
            // 取消所有勾選狀態
            //
            index = 0;
            while (index < owner.summaryTable.getItemCount()) {
                owner.summaryTable.getItems()[index].setChecked( false);
                index++;
            }
        }
    }
}
