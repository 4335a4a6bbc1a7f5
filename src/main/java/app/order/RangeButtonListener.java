package app.order;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 「範圍」按鈕監聽器。
 *
 * <p>開啟範圍設定視窗 ({@link DataLoadTask})，依設定的範圍重組篩選條件，
 * 重新讀取並顯示訂單記錄、訂單欄位內容與訂單細項。</p>
 */
final class RangeButtonListener extends SelectionAdapter {
    private OrderEditWindow owner;

    RangeButtonListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent evt) {
        // The dialog task runs on its own thread; this handler then reads
        // DatabaseManager.queryState and reloads nothing unless items are ready.
        new Thread(new DataLoadTask(owner.shell, owner.queryName, owner.keyFields)).start();
        if (!DatabaseManager.queryState.isItemsReady())
            return;
        owner.keyFields = DatabaseManager.queryState.getItems();
        owner.sortKey = RecordDao.buildFilterClause(owner.queryName, owner.keyFields);
        owner.mainRows = RecordDao.queryWithProgress(owner.conn, owner.queryName, owner.columnDefs, owner.sortKey);
        // The last fetched row becomes current; with no rows the index stays 0.
        owner.selectedRow = owner.mainRows.size() > 0 ? owner.mainRows.size() - 1 : 0;
        owner.currentRow = RecordDao.rowValuesAt(owner.columnDefs, owner.mainRows, owner.selectedRow);
        owner.fillMainTable();
        // Field and detail queries are keyed on currentRow, so it must be set before them.
        owner.fieldRows = RecordDao.queryByCriteria(owner.conn, owner.queryName, owner.columnDefs, owner.currentRow);
        owner.fillFieldTable();
        owner.summaryRows = RecordDao.querySequencedRows(owner.conn, owner.detailQueryName, owner.detailDefs, owner.columnDefs, owner.currentRow);
        owner.fillSummaryTable();
    }
}
