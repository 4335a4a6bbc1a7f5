/*
 * Loads detail and summary data for the clicked main-table row: it rebuilds owner.selectedRow from
 * the row's visible column values, fetches the matching record and detail rows, and refreshes both
 * views.
 */
package ui;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
     * 主表格選取列事件處理：依所選列載入明細與彙總資料。
     */
    final class SelectionHandler implements Listener {
        private DataEntryWindow owner;

		SelectionHandler(DataEntryWindow owner) {
	        this.owner = owner;
		}

		@Override
        public final void handleEvent(Event event) {
            // Toggling a row's check box is not a selection change, so it loads nothing.
            if (event.detail == SWT.CHECK)
               return;
            TableItem[] items = owner.mainTable.getSelection();
            if (items.length <= 0)
               return;
            Vector columns = RecordStore.visibleColumns(owner.columnDefs);
            owner.selectedRow = new Vector<String>();
            for (int j = 0; j < columns.size(); j++)
               owner.selectedRow.add(items[0].getText(Integer.valueOf(((String[])columns.get(j))[4]).intValue()));
            owner.currentRow = owner.mainTable.getSelectionIndex();
            owner.detailRows = RecordStore.fetchRecord(owner.conn, owner.formCode, owner.columnDefs, owner.selectedRow);
            owner.refreshDetailTexts();
            owner.summaryRows = RecordStore.loadDetailRows(owner.conn, owner.reportType, owner.summaryColumnDefs, owner.columnDefs, owner.selectedRow);
            owner.refreshSummary();
        }
    }
