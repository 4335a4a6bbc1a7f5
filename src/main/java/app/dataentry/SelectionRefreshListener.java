/*
 * Responds to a row selection in the main table by rebuilding keyValues from that row's visible
 * columns and recording the selection index. It then reloads the edit and detail tables for that
 * record. Check-box clicks are ignored, so ticking a row does not change the record shown.
 */
package app.dataentry;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

/** 檢視選擇的那一列欄位(重整主檔) */
final class SelectionRefreshListener implements Listener {

	SelectionRefreshListener(DataEntryWindow owner) {
		this.owner = owner;
	}

	private DataEntryWindow owner;

	public final void handleEvent(Event event) {
		if (event.detail == SWT.CHECK) {
			return;
		}
		final TableItem[] selection = owner.mainTable.getSelection();
		if (selection.length > 0) {
			Vector<String[]> visible = RecordStore.visibleColumns(owner.fieldDefs);
			owner.keyValues = new Vector<Object>();
			for (int j = 0; j < visible.size(); j++) {
				// Position 4 of each visible definition names the main-table column to read, and
				// only the first selected row is used.
				owner.keyValues.add(selection[0].getText(Integer.valueOf(visible.get(j)[4])));
			}
			owner.selectedRow = owner.mainTable.getSelectionIndex();
			owner.editRows = RecordStore.loadRecordValues(owner.conn, owner.formId, owner.fieldDefs, owner.keyValues);
			owner.loadEditTable();
			owner.detailRows = RecordStore.loadSequencedRows(owner.conn, owner.detailFormId, owner.detailDefs, owner.fieldDefs, owner.keyValues);
			owner.loadDetailTable();
		}
	}
}
