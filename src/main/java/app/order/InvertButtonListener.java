/*
 * Toggles every row's checkbox in one pass, so checked rows become unchecked and the reverse; an
 * empty table is left as is.
 */
package app.order;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 「反向選」按鈕監聽器：反轉訂單表格 (mainTable) 每一列的勾選狀態。
 */
final class InvertButtonListener extends SelectionAdapter {
    private OrderEditWindow owner;

    InvertButtonListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent evt) {
        for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
            boolean checked = owner.mainTable.getItems()[i].getChecked();
            owner.mainTable.getItems()[i].setChecked(!checked);
        }
    }
}
