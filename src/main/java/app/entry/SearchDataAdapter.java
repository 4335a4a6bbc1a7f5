/*
 * Search button handler that starts a SearchDialog thread. If the shared query state then reports
 * a confirmed choice, it stores the chosen group columns, fetches the first matching row key and
 * reloads the top and detail tables from it.
 */
package app.entry;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchDataAdapter extends SelectionAdapter {
	private ProductEntryWindow owner;

	SearchDataAdapter(ProductEntryWindow owner) {
		super();
		this.owner = owner;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new SearchDialog(owner.shell, owner.formKey, owner.groupColumns)).start();
		if (DatabaseManager.queryState.isConfirmed()) {
			owner.groupColumns = DatabaseManager.queryState.getSelected();
			Vector vector;
			// When nothing matches, matchedRows and both tables keep their old contents and an
			// error message box is shown instead.
			if ((vector = RecordManager.fetchFirstRowMatching(owner.conn, owner.formKey, owner.columnDefs, owner.groupColumns))
					.size() > 0) {
				owner.matchedRows = vector;
				owner.reloadTopTable();
				owner.detailRows = RecordManager.fetchRecordValues(owner.conn, owner.formKey, owner.columnDefs,
						owner.matchedRows);
				owner.reloadDetailTable();
			} else {
				MessageBox box;
				(box = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK)).setText("提示訊息");
				box.setMessage("查無符合資料!!\n");
				box.open();
			}
		}
	}
}
