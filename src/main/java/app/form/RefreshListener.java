/*
 * Throws away on-screen detail edits and reloads the current record. It disposes every detail cell
 * widget and refreshes the header fields, then re-fetches the record values and detail rows for
 * the current keys. Finally it rebuilds the detail table and leaves edit mode.
 */
package app.form;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RefreshListener extends SelectionAdapter {
    private ReportWindow form;

    RefreshListener(ReportWindow form) {
        this.form = form;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        for (int i = 0; i < this.form.detailFields.length; i++) {
            for (int j = 0; j < this.form.detailFields[i].length; j++) {
                // Empty slots are skipped; only the widgets are disposed, and the array itself is
                // not replaced here.
                if (this.form.detailFields[i][j] != null) {
                    this.form.detailFields[i][j].dispose();
                }
            }
        }

        this.form.refreshValueFields();
        this.form.resultRows =
                DbQueries.fetchRecordValues(
                        this.form.conn,
                        this.form.tableName,
                        this.form.columnDefs,
                        this.form.keyValues);
        // The detail rows come from the master table and masterRows for the same keys, and
        // TableRowRefresher reads them when filling the detail table.
        this.form.summaryRows =
                DbQueries.fetchSequencedRows(
                        this.form.conn,
                        this.form.masterTableName,
                        this.form.masterRows,
                        this.form.columnDefs,
                        this.form.keyValues);
        this.form.reloadDetailTable();
        this.form.setEditMode(false);
    }
}
