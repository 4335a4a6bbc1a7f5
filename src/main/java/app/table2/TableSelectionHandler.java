/*
 * Loads the record for the first selected row of the main table into the field and detail tables.
 * Clicks on a check box are ignored, so checking rows does not reload anything.
 */
package app.table2;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/**
 * Selection handler for the main table; check box clicks are ignored.
 */
final class TableSelectionHandler implements Listener {
	private DataEntryWindow form;

	TableSelectionHandler(DataEntryWindow form) {
		this.form = form;
	}

	@Override
	public final void handleEvent(Event event) {
		if (event.detail == SWT.CHECK)  return;

		TableItem[] selection = form.mainTable.getSelection();
		if (selection.length > 0) {
			Vector kvs = RecordStore.keyColumns(form.columnInfo);

			form.currentRow = new Vector();
			for (int i=0; i<kvs.size(); i++) {
				// Entry 4 of each key column holds the index of the table column that carries its
				// value. With "0", for example, the key comes from the selected item's first
				// column.
				String name = ((String[])kvs.get(i))[4];
				form.currentRow.add(selection[0].getText(Integer.valueOf(name).intValue()));
			}
			form.selectedRow = form.mainTable.getSelectionIndex();

			form.fieldRows = RecordStore.loadRecord(form.conn, form.formId, form.columnInfo, form.currentRow);
			form.fillFieldTable();

			form.detailRows = RecordStore.loadSequencedRows(form.conn, form.detailFormId, form.detailColumnInfo, form.columnInfo, form.currentRow);
			form.fillDetailTable();
		}

	}

}
