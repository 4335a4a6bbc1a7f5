/*
 * Starts a SearchDialog on a new thread. When DatabaseManager.queryState reports the search
 * confirmed, it fetches the first master record matching the chosen criteria.
 */
package app.grid2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class QueryAdapter extends SelectionAdapter {
	private OrderEntryWindow owner;

	QueryAdapter(OrderEntryWindow window) {
		owner = window;
	}

	@Override
	public final void widgetSelected(SelectionEvent event) {
		new Thread(new SearchDialog(owner.window, owner.formName, owner.masterTypes)).start();

		if (!DatabaseManager.queryState.isConfirmed()) {
			return;
		}

		// The confirmed criteria replace masterTypes before the query runs.
		owner.masterTypes = DatabaseManager.queryState.getSelected();
		Vector matches = RecordSql.fetchFirstMatch(owner.conn, owner.formName, owner.masterColumns, owner.masterTypes);
		// With a match, the match becomes the selected keys and the master, detail and lower
		// tables are refilled in that order. With none, an error box says no matching data was
		// found.
		if (matches.size() > 0) {
			owner.selectedKeys = matches;
			owner.fillMasterTable();
			owner.detailRows = RecordSql.fetchByKeys(owner.conn, owner.formName, owner.masterColumns,
					owner.selectedKeys);
			owner.fillDetailTable();
			owner.lowerRows = RecordSql.fetchSequenced(owner.conn, owner.lowerFormName, owner.lowerColumns,
					owner.masterColumns, owner.selectedKeys);
			owner.fillLowerTable();
			return;
		}

		MessageBox messageBox = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
		messageBox.setText("提示訊息");
		messageBox.setMessage("查無符合資料!!\n");
		messageBox.open();
	}
}
