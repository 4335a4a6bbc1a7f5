/*
 * Runs a search from the query button by starting the search dialog on a new thread. If the shared
 * query state then reports a confirmed search, it stores the chosen key indexes, fetches the
 * matching row and reloads the main, edit and detail tables from it. An empty result shows an
 * error box instead.
 */
package app.dataentry;

import java.util.Vector;

import app.common.DatabaseManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/** 查詢 */
final class QueryAdapter extends SelectionAdapter {

	QueryAdapter(DataEntryWindow owner) {
		this.owner = owner;
	}

	private DataEntryWindow owner;

	public final void widgetSelected(SelectionEvent e) {
		new Thread(new app.menu.SearchDialog(
				owner.shell,
				owner.formId,
				owner.keyIndexes)).start();
		if (DatabaseManager.queryState.isConfirmed()) {
			owner.keyIndexes = (DatabaseManager.queryState.getSelected());
			Vector<Object> recordRow;
			// keyValues must be set before loadRecordValues and loadSequencedRows run, because
			// both use it as the record key.
			if ((recordRow = RecordStore.queryOrderedRow(owner.conn, owner.formId, owner.fieldDefs, owner.keyIndexes)).size() > 0) {
				owner.keyValues = (recordRow);
				owner.loadMainTable();
				owner.editRows = RecordStore.loadRecordValues(owner.conn, owner.formId, owner.fieldDefs, owner.keyValues);
				owner.loadEditTable();
				owner.detailRows = RecordStore.loadSequencedRows(owner.conn, owner.detailFormId, owner.detailDefs, owner.fieldDefs, owner.keyValues);
				owner.loadDetailTable();
			} else {
				MessageBox box = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
				box.setText("提示訊息");
				box.setMessage("查無符合資料!!\n");
				box.open();
			}
		}
	}
}
