/*
 * On selection, starts SearchDialog on a new thread. If the shared query state then reports a
 * confirmed search, it loads the rows matching the chosen columns. A non-empty result becomes the
 * highlight keys and refreshes the main, detail and summary tables. An empty result shows an error
 * box and leaves the tables unchanged.
 */
package app.form.db;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class SearchAdapter extends SelectionAdapter {

	private OrderEditWindow owner;

	SearchAdapter(final OrderEditWindow o) {
		super();
		owner = o;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new SearchDialog(owner.shell,
				owner.reportType, owner.dataColumns)).start();
		if (DatabaseManager.queryState.isConfirmed()) {
			// The chosen columns are stored back in dataColumns, which the next search passes to
			// SearchDialog.
			owner.dataColumns = DatabaseManager.queryState.getSelected();
			Vector s = FormDbUtil.loadRowByFilter(owner.conn,
					owner.reportType, owner.columnDefs,
					owner.dataColumns);
			if (s.size() > 0) {
				owner.highlightKeys = s;
				owner.fillMainTable();
				owner.detailRows = FormDbUtil.loadFormValues(owner.conn,
						owner.reportType, owner.columnDefs,
						owner.highlightKeys);
				owner.fillDetailTable();
				owner.summaryRows = FormDbUtil
						.loadSequencedRows(owner.conn,
								owner.summaryType,
								owner.summaryColumnDefs,
								owner.columnDefs,
								owner.highlightKeys);
				owner.fillSummaryTable();
			} else {
				MessageBox msg = new MessageBox(owner.shell,
						SWT.ICON_ERROR | SWT.OK);
				msg.setText("提示訊息");
				msg.setMessage("查無符合資料!!" + "\n");
				msg.open();
			}
		}
	}

}
