package app.order;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * 訂單表格選取監聽器。
 *
 * <p>選取訂單表格 (mainTable) 的一列時（勾選方塊除外），讀取該列的唯一鍵值，
 * 重新顯示訂單欄位內容與訂單細項。</p>
 */
final class TableSelectionListener implements Listener {
    /** 關聯的訂單編輯視窗 */
    private OrderEditWindow owner;

    TableSelectionListener(OrderEditWindow owner) {
        this.owner = owner;
    }

    public final void handleEvent(Event evt) {
        // Toggling a check box also fires selection with detail CHECK; ignoring it keeps a check
        // from reloading the tables.
        if (evt.detail == SWT.CHECK)
            return;
        if (owner.mainTable.getSelectionCount() > 0) {
            owner.selectedRow = owner.mainTable.getSelectionIndex();
            owner.currentRow = RecordDao.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
            // currentRow is read from the table first because the field and detail queries are
            // keyed on it.
            owner.fieldRows = RecordDao.queryByCriteria(owner.conn, owner.queryName, owner.columnDefs, owner.currentRow);
            owner.fillFieldTable();
            owner.summaryRows = RecordDao.querySequencedRows(owner.conn, owner.detailQueryName, owner.detailDefs, owner.columnDefs, owner.currentRow);
            owner.fillSummaryTable();
        }
    }
}
