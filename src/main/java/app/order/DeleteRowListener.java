/*
 * While the owner is in edit mode, clears the detail text row of every checked summary-table row,
 * recalculates the order amounts and then unchecks all rows. Summary row i is taken to match
 * detailTexts row i. Outside edit mode a selection does nothing.
 */
package app.order;

import app.entry.RecordManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * 細項明細刪除行監聽器。
 *
 * <p>在編輯模式下，使用者勾選細項明細表格中的行號後，
 * 點選刪除行選項時觸發此邏輯。清除所有已勾選行的資料後，
 * 重新計算訂單金額，並取消勾選。</p>
 *
 * <p>與 {@link InsertRowListener} 相反，本監聽器執行清除行資料
 * 的操作，而非建立新行。</p>
 *
 * @see OrderEditWindow#clearRow
 * @see RecordManager#recalculateAmounts
 */
final class DeleteRowListener extends SelectionAdapter {
    /** 父訂單編輯視窗 */
    private OrderEditWindow owner;

    /**
     * 建構刪除行監聽器。
     *
     * @param owner 父訂單編輯視窗
     */
    DeleteRowListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    /**
     * 選項選取事件處理器。
     *
     * <p>在編輯模式下，掃描所有勾選行，對每個勾選行呼叫
     * {@link OrderEditWindow#clearRow} 清除資料。若未勾選任何行
     * 則顯示錯誤提示。刪除後重新計算金額，並取消所有勾選。</p>
     */
    public final void widgetSelected(SelectionEvent evt) {
        if ( owner.editing) {
            boolean found = false; // 是否有勾選的行
            // Rows are cleared in place, not removed, so rows that come later keep their index.
            for (int index = 0; index < owner.summaryTable.getItemCount(); index++) { // 清除所有選取的行
                if (owner.summaryTable.getItems()[index].getChecked()) {
                    OrderEditWindow.clearRow( owner.detailTexts , index);
                    found = true;
                }
            }
            // When no row is checked, the user gets an error box and no amounts are recalculated.
            if ( !found) {
                MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                dlg.setText( "");
                dlg.setMessage( "沒有勾選要刪除行號!!");
                dlg.open();
                return;
            }
            //
            // 計算合計金額
            //
            RecordManager.recalculateAmounts(owner.queryName , owner.detailQueryName , owner.columnDefs , owner.detailDefs , owner.fieldTexts , owner.detailTexts);
            // Unchecking last means the next delete or insert starts with no rows selected.
            for (int index = 0; index < owner.summaryTable.getItemCount(); index++) // 取消所有勾選狀態
                owner.summaryTable.getItems()[index].setChecked( false);
        }
    }
}
