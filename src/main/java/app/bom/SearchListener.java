package app.bom;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/** 搜尋: asks for the search fields (SearchDialog) and shows the first matching record. */
final class SearchListener extends SelectionAdapter {
	private RecordEditor owner;

	SearchListener(RecordEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void widgetSelected(final SelectionEvent event) {
		new Thread(new SearchDialog(owner.window, owner.formName, owner.summaryIndexes)).start();
		// Nothing changes unless the search was confirmed.
		if (DatabaseManager.queryState.isConfirmed()) {
			owner.summaryIndexes = DatabaseManager.queryState.getSelected();
			final Vector found = SalesRecordStore.queryFirstMatch(owner.conn, owner.formName, owner.columnDefs, owner.summaryIndexes);
			// With no match, the current record and tables stay as they were and a message is
			// shown.
			if (found.size() > 0) {
				// keyIndexes must be set before the reloads and queries below, which all read it.
				owner.keyIndexes = found;
				owner.reloadRowTable();
				owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
				owner.reloadEditTable();
				owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs, owner.keyIndexes);
				owner.reloadSummaryTable();
			} else {
				final MessageBox box = new MessageBox(owner.window, SWT.OK | SWT.ICON_ERROR);
				box.setText("提示訊息");
				box.setMessage("查無符合資料!!\n");
				box.open();
			}
		}
	}
}
