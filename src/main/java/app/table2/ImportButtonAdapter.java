/*
 * Starts the data load dialog on a new thread. If the shared query state then reports items ready,
 * it stores them as the form's defaults and reloads the main, field and detail tables from the
 * database.
 */
package app.table2;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Runs the data load dialog and reloads the tables with its values.
 */
final class ImportButtonAdapter extends SelectionAdapter {
	private DataEntryWindow form;

	ImportButtonAdapter(DataEntryWindow form) {
		this.form = form;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		Thread t1 = new Thread(new DataLoadTask(form.shell, form.formId, form.defaultValues));
		t1.start();

		// The check runs as soon as start() returns, without joining the thread.
		if (DatabaseManager.queryState.isItemsReady()) {
			form.defaultValues = DatabaseManager.queryState.getItems();

			form.keyFields = RecordStore.buildFilterClause(form.formId, form.defaultValues);
			form.rows = RecordStore.runWithProgress(form.conn, form.formId, form.columnInfo, form.keyFields);
			// Only the first result row picks the record shown in the field and detail tables.
			form.currentRow = RecordStore.rowValues(form.columnInfo, form.rows, 0);

			form.fieldRows = RecordStore.loadRecord(form.conn, form.formId, form.columnInfo, form.currentRow);
			form.fillMainTable();
			form.fillFieldTable();

			form.detailRows = RecordStore.loadSequencedRows(form.conn, form.detailFormId, form.detailColumnInfo, form.columnInfo, form.currentRow);
			form.fillDetailTable();
		}
	}

}
