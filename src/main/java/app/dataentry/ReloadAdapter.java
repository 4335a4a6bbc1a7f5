/*
 * Refreshes data after the filter dialog. When the shared query state has items ready, it saves
 * them as filter columns, builds the range filter, runs the main query and makes the first result
 * row the current record. The edit and detail tables are then reloaded for that record.
 */
package app.dataentry;

import app.common.DatabaseManager;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/** 重新載入 */
final class ReloadAdapter extends SelectionAdapter {

	ReloadAdapter(DataEntryWindow owner) {
		this.owner = owner;
	}

	private DataEntryWindow owner;

	public final void widgetSelected(SelectionEvent e) {
		new Thread(new app.menu.DataLoadTask(
				owner.shell,
				owner.formId,
				owner.filterColumns)).start();
		if (DatabaseManager.queryState.isItemsReady()) {
			owner.filterColumns = (DatabaseManager.queryState.getItems());
			owner.orderBy = RecordStore.buildRangeFilter(owner.formId, owner.filterColumns);
			owner.mainRows = RecordStore.runWithProgress(owner.conn, owner.formId, owner.fieldDefs, owner.orderBy);
			// Row 0 of the new result becomes the current key, and it must be set before the edit
			// and detail rows are loaded from it.
			owner.keyValues = RecordStore.rowValuesAt(owner.fieldDefs, owner.mainRows, 0);
			owner.editRows = RecordStore.loadRecordValues(owner.conn, owner.formId, owner.fieldDefs, owner.keyValues);
			owner.loadMainTable();
			owner.loadEditTable();
			owner.detailRows = RecordStore.loadSequencedRows(owner.conn, owner.detailFormId, owner.detailDefs, owner.fieldDefs, owner.keyValues);
			owner.loadDetailTable();
		}
	}
}
