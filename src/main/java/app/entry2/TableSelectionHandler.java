/*
 * Loads the record behind the selected master row. Its key values are read from the table first
 * and then used to fetch the record's fields for the edit table and the keyed detail rows; each
 * table is filled after its data is set.
 */
package app.entry2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/** SWT.Selection on the master table: shows the selected record in the edit table and its lines in the detail table. */
final class TableSelectionHandler implements Listener {

    private RecordEditor window;

    TableSelectionHandler(final RecordEditor recordEditor) {
        this.window = recordEditor;
    }

    public final void handleEvent(final Event event) {
        // While the form is editing, and on a check-box click or an empty selection, the shown
        // record is left alone.
        if (window.editing || event.detail == SWT.CHECK || window.masterTable.getSelectionCount() == 0) {
            return;
        }
        window.selectedRow = window.masterTable.getSelectionIndex();
        window.selectionData = RecordDao.readTableRow(window.columnDefs, window.masterTable, window.selectedRow);
        window.editRows = RecordDao.findRecordValues(window.conn, window.tableName, window.columnDefs, window.selectionData);
        window.fillEditTable();
        window.detailRows = RecordDao.queryKeyedRows(window.conn, window.detailTableName, window.detailColumnDefs,
                window.columnDefs, window.selectionData);
        window.fillDetailTable();
    }
}
