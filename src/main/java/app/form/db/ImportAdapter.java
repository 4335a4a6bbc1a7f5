/*
 * On selection, starts DataLoadTask on a new thread. If the shared query state then reports items
 * ready, it rebuilds the range condition and reloads the main, detail and summary tables.
 */
package app.form.db;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ImportAdapter extends SelectionAdapter {

	private OrderEditWindow owner;

	ImportAdapter(final OrderEditWindow o) {
		super();
		owner = o;
	}

	public final void widgetSelected(SelectionEvent event) {
		new Thread(new DataLoadTask(owner.shell,
				owner.reportType, owner.visibleColumns)).start();
		// The reload runs only if queryState reports items ready when this check is made, right
		// after the thread starts. Otherwise the tables are left unchanged.
		if (DatabaseManager.queryState.isItemsReady() == true) {
			owner.visibleColumns = DatabaseManager.queryState.getItems();
			owner.whereClause = FormDbUtil
					.buildRangeCondition(owner.reportType,
							owner.visibleColumns);
			owner.mainRows = FormDbUtil
					.queryWithProgress(owner.conn,
							owner.reportType, owner.columnDefs,
							owner.whereClause);
			// The highlight keys come from row 0 of the new main rows, so the first row becomes
			// the record shown in the detail and summary tables.
			owner.highlightKeys = FormDbUtil
					.buildPlaceholderRow(owner.columnDefs,
							owner.mainRows, 0);
			owner.detailRows = FormDbUtil.loadFormValues(owner.conn,
					owner.reportType, owner.columnDefs,
					owner.highlightKeys);
			owner.fillMainTable();
			owner.fillDetailTable();
			owner.summaryRows = FormDbUtil
					.loadSequencedRows(owner.conn,
							owner.summaryType,
							owner.summaryColumnDefs,
							owner.columnDefs,
							owner.highlightKeys);
			owner.fillSummaryTable();
		}
	}

}
