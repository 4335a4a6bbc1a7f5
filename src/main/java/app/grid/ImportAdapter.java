package app.grid;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts a {@link DataLoadTask} with the current key fields in a background thread.
 * If the service reports a confirmation, this adapter takes the new key fields,
 * rebuilds the where clause and reloads the main table and all associated sub-tables.
 */
final class ImportAdapter extends SelectionAdapter {

    private DataEntryWindow owner;

    ImportAdapter(DataEntryWindow owner) {
        this.owner = owner;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {

        (new Thread(new DataLoadTask(owner.mainShell,
                owner.docType, owner.keyFields)))
                .start();
        // Acts only when the shared query state holds new key fields; they are kept so the next
        // DataLoadTask starts from them.
        if (DatabaseManager.queryState.isItemsReady()) {
            owner.keyFields = DatabaseManager.queryState
                    .getItems();
            // Order matters: the where clause drives the row load, row 0 of the loaded rows
            // becomes the selection, and the field and report queries both filter on that
            // selection.
            owner.selectedKey = FormDb.buildWhereClause(owner.docType,
                    owner.keyFields);
            owner.rows = FormDb.loadWithProgress(owner.conn,
                    owner.docType, owner.fieldDefs,
                    owner.selectedKey);
            owner.selection = FormDb.rowValuesAt(owner.fieldDefs,
                    owner.rows, 0);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn,
                    owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshMainTable();
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn,
                    owner.docType, owner.selection,
                    owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        }
    }
}
