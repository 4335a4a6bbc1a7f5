/*
 * Opens the search dialog. When the query is confirmed, it stores the chosen column types and
 * builds the list of matching keys. It then either shows those rows or reports that nothing
 * matched.
 */
package app.orders;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchAdapter extends SelectionAdapter {
	private OrderForm owner;
	SearchAdapter(OrderForm owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(
			new SearchDialog(
					owner.shell,
					owner.formName,
					owner.columnTypes
			)).start();

		// The dialog runs on its own thread, so this reads the confirmation flag just after start;
		// if the query is not confirmed, the handler stops.
		if (!DatabaseManager.queryState.isConfirmed()) {
			return;
		}

		owner.columnTypes = DatabaseManager.queryState
			.getSelected();

		Vector vector = TableDataHelper
			.buildIndexListFilter(owner.conn, owner.formName,
				owner.records, owner.columnTypes);
		
		// An empty key list leaves selectedKeys and the table unchanged and shows a not-found
		// message instead.
		if (vector.size() > 0) {
			owner.selectedKeys = vector;

			owner.refresh();
		} else {
			MessageBox messagebox = new MessageBox(owner.shell,
					SWT.ICON_ERROR | SWT.OK);
			messagebox.setText("提示訊息");
			messagebox.setMessage("查無符合資料!!\n");
			messagebox.open();
		}
	}
}
