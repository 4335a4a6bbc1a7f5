/*
 * Menu selection handler for the record editor, with two behaviours chosen by its key. For the
 * copy key it copies the current record, found from the prd_id cell in column 2 of the edit table.
 * On success it reloads the row, edit and summary tables from the database. Any other key prints
 * the report named by that key for the customer in the edit table's cust_id cell.
 */
package app.bom;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CopySelectionListener extends SelectionAdapter {
	private RecordEditor owner;
	private final String key;
	
	CopySelectionListener(RecordEditor owner, String key) {
		this.owner = owner;
		this.key = key;
	}
	
	@Override
    public final void widgetSelected(SelectionEvent event) {
    	if (key.equals("複製BOM表")) {
    		final String currentKey = SalesRecordStore.cellTextByName(owner.columnDefs, "prd_id", owner.editTable, 2);
    		Vector keys;
			// An empty result means nothing was copied, and all three tables are left as they
			// were.
			if ((keys = SalesRecordStore.copyRecord(owner.window, owner.conn, owner.formName, owner.detailFormName, owner.columnDefs, owner.detailColumnDefs, "prd_id", currentKey)).size() > 0) {
				// keyIndexes must be replaced first, because the edit and summary queries below
				// both read it.
				owner.keyIndexes = keys;
				owner.rows = SalesRecordStore.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.keyExpression);
				owner.reloadRowTable();
				owner.editRows = SalesRecordStore.queryFieldValues(owner.conn, owner.formName, owner.columnDefs, owner.keyIndexes);
				owner.reloadEditTable();
				owner.summaryRows = SalesRecordStore.queryDetailRows(owner.conn, owner.detailFormName, owner.detailColumnDefs, owner.columnDefs, owner.keyIndexes);
				owner.reloadSummaryTable();
			}
    	}
    	else {
    		final String customerId = SalesRecordStore.cellTextByName(owner.columnDefs, "cust_id", owner.editTable, 2);
    		// The customer id is set only around the report call and is reset to empty afterwards.
    		DatabaseManager.configHolder.setCustomerId(customerId);
    		ReportDispatcher.printReport(owner.window, "", key);
    		DatabaseManager.configHolder.setCustomerId("");
    	}
    }
}
