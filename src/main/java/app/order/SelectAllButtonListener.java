/*
 * Checks the box of each row in the owning window's mainTable, so one button press marks every
 * order; an empty table does nothing.
 */
package app.order;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 「全選」按鈕監聽器：勾選全部訂單表格 (mainTable) 的每一列。
 */
final class SelectAllButtonListener extends SelectionAdapter {
    private OrderEditWindow owner;

    SelectAllButtonListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent evt) {
        for (int i = 0; i < owner.mainTable.getItemCount(); i++) {
            owner.mainTable.getItems()[i].setChecked(true);
        }
    }
}
