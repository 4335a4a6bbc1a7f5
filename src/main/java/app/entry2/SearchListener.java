package app.entry2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/** 搜尋: asks for search values (SearchDialog) and moves to the first master record that matches. */
final class SearchListener extends SelectionAdapter {

    private RecordEditor form;

    SearchListener(RecordEditor form) {
        this.form = form;
    }

    public final void widgetSelected(SelectionEvent e) {
        new Thread(new SearchDialog(form.shell, form.tableName, form.keyIndexes)).start();
        // Only a confirmed dialog does anything. The chosen keyIndexes are passed to the next
        // dialog.
        if (DatabaseManager.queryState.isConfirmed()) {
            form.keyIndexes = DatabaseManager.queryState.getSelected();
            Vector found = RecordDao.queryFilteredValues(form.conn, form.tableName, form.columnDefs, form.keyIndexes);
            // On a match, the found values become the selection, and the master table is refilled
            // before edit and detail rows are reloaded for it. No match leaves every table
            // unchanged.
            if (found.size() > 0) {
                form.selectionData = found;
                form.fillMasterTable();
                form.editRows = RecordDao.findRecordValues(form.conn, form.tableName, form.columnDefs, form.selectionData);
                form.fillEditTable();
                form.detailRows = RecordDao.queryKeyedRows(form.conn, form.detailTableName, form.detailColumnDefs,
                        form.columnDefs, form.selectionData);
                form.fillDetailTable();
            } else {
                MessageBox messageBox = new MessageBox(form.shell, SWT.ICON_INFORMATION | SWT.OK);
                messageBox.setText("提示訊息");
                messageBox.setMessage("查無符合資料!!\n");
                messageBox.open();
            }
        }
    }
}
