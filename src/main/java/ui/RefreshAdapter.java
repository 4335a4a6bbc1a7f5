/*
 * Reloads the main table when its refresh button is pressed. It starts a DataLoadTask, and if the
 * shared query state has items ready, it uses them as the new filters to reload the rows, picks
 * the first row, and redraws both the main table and the detail fields.
 */
package ui;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
     * 主表格重新整理：執行查詢工作，若已確認則依新的查詢條件重新載入主表格與明細。
     */
    final class RefreshAdapter extends SelectionAdapter {
        private DataEntryWindow owner;

		RefreshAdapter(DataEntryWindow owner) {
	        super();
	        this.owner = owner;
		}

		@Override
        public final void widgetSelected(SelectionEvent event) {
            new Thread(new DataLoadTask(owner.mainShell, owner.formCode, owner.queryFilters)).start();
            // Checked right after the thread starts; when the items are not ready, nothing is
            // reloaded.
            if (!DatabaseManager.queryState.isItemsReady())
                return;
            owner.queryFilters = DatabaseManager.queryState.getItems();
            owner.keyValue = RecordStore.buildDateFilter(owner.formCode, owner.queryFilters);
            owner.mainRows = RecordStore.loadWithProgress(owner.conn, owner.formCode, owner.columnDefs, owner.keyValue);
            owner.selectedRow = RecordStore.rowValues(owner.columnDefs, owner.mainRows, 0);
            owner.detailRows = RecordStore.fetchRecord(owner.conn, owner.formCode, owner.columnDefs, owner.selectedRow);
            owner.fillMainTable();
            owner.refreshDetailTexts();
        }
    }
