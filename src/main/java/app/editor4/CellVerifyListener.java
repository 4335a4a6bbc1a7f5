package app.editor4;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

// 搜尋: looks a record up by its key columns and shows it
final class CellVerifyListener extends SelectionAdapter {
	private RecordEditor owner;

	CellVerifyListener(RecordEditor owner) { this.owner = owner; }

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new SearchDialog(owner.shell, owner.formName, owner.selectedColumns)).start();
		// Only a confirmed search changes anything. The chosen columns are kept and passed to the
		// dialog the next time it opens.
		if (DatabaseManager.queryState.isConfirmed()) {
			owner.selectedColumns = DatabaseManager.queryState.getSelected();
			Vector found = RecordQuery.fetchFirstRow(owner.conn, owner.formName, owner.columnDefs, owner.selectedColumns);
			// An empty result leaves the current record and all three tables as they were, and
			// only shows the message.
			if (found.size() > 0) {
				owner.selectedKeys = found;
				owner.refreshMainTable();
				owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
				owner.refreshEditTable();
				owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
				owner.refreshDetailTable();
			} else {
				MessageBox box = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
				box.setText("提示訊息");
				box.setMessage("查無符合資料!!\n");
				box.open();
			}
		}
	}
}
