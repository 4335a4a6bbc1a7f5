/*
 * Starts the search dialog on a new thread. If the shared query state is confirmed, it stores the
 * chosen columns, queries matching rows and reloads the main, field and detail tables from them.
 * An empty result leaves the tables as they were and shows an error box.
 */
package app.table2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Handles the query button click.
 */
final class QueryButtonAdapter extends SelectionAdapter {
	private DataEntryWindow form;

	QueryButtonAdapter(DataEntryWindow form) {
		this.form = form;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		Thread t2 = new Thread(new SearchDialog(form.shell, form.formId, form.editableColumns));
		t2.start();

		if (DatabaseManager.queryState.isConfirmed()) {
			form.editableColumns = DatabaseManager.queryState.getSelected();

			Vector rows = RecordStore.queryByFilter(form.conn, form.formId, form.columnInfo, form.editableColumns);
			if (rows.size() > 0) {
				// The whole result vector becomes currentRow and is passed as the key for the
				// field and detail loads.
				form.currentRow = rows;

				form.fillMainTable();

				form.fieldRows = RecordStore.loadRecord(form.conn, form.formId, form.columnInfo, form.currentRow);
				form.fillFieldTable();

				form.detailRows = RecordStore.loadSequencedRows(form.conn, form.detailFormId, form.detailColumnInfo, form.columnInfo, form.currentRow);
				form.fillDetailTable();
			}
			else {
				MessageBox mm = new MessageBox(form.shell, SWT.ICON_ERROR|SWT.OK);
				mm.setText("提示訊息");
				mm.setMessage("查無符合資料!!\n");
				mm.open();
			}

		}
	}

}
