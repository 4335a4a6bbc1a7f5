package app.entry2;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 範圍: asks for the range of the master records (DataLoadTask) and reloads the three tables. */
final class RangeSelectListener extends SelectionAdapter {

    private RecordEditor form;

    RangeSelectListener(RecordEditor form) {
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        new Thread(new DataLoadTask(form.shell, form.tableName, form.fieldValues)).start();
        // Nothing is reloaded unless the range dialog reports items ready. The chosen items are
        // kept in fieldValues for the next dialog.
        if (DatabaseManager.queryState.isItemsReady()) {
            form.fieldValues = DatabaseManager.queryState.getItems();
            form.sortKey = RecordDao.buildRangeCondition(form.tableName, form.fieldValues);
            form.masterRows = RecordDao.runLoadWithProgress(form.conn, form.tableName, form.columnDefs, form.sortKey);
            // Row 0 becomes current and its values key the edit and detail queries. All data is
            // loaded before any table is refilled.
            form.selectedRow = 0;
            form.selectionData = RecordDao.getRowValues(form.columnDefs, form.masterRows, form.selectedRow);
            form.editRows = RecordDao.findRecordValues(form.conn, form.tableName, form.columnDefs, form.selectionData);
            form.detailRows = RecordDao.queryKeyedRows(form.conn, form.detailTableName, form.detailColumnDefs,
                    form.columnDefs, form.selectionData);
            form.fillMasterTable();
            form.fillEditTable();
            form.fillDetailTable();
        }
    }
}
