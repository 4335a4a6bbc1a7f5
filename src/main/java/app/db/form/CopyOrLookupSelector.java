/*
 * Handles a menu selection whose label is passed in as action. For "編號複製", it reads cust_id and
 * prd_cust_id from the field table and asks DbQueries to copy records. When values come back, it
 * reloads the main table and the field table around them. Any other action is passed to
 * printReport, with prd_id placed in the shared config holder during the call and cleared
 * afterwards.
 */
package app.db.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.form.DbQueries;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class CopyOrLookupSelector extends SelectionAdapter {

    private RecordEditorWindow owner;
    private final String action;

    CopyOrLookupSelector(RecordEditorWindow owner, String action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg0) {
        if (action
                .equals("編號複製")) {
            // Values are found by field name in columnInfo and read from column 2 of fieldTable.
            String custId = RecordDb.tableValueByField(
                    owner.columnInfo,
                    "cust_id",
                    owner.fieldTable,
                    2);
            String prdCustId = RecordDb.tableValueByField(
                    owner.columnInfo,
                    "prd_cust_id",
                    owner.fieldTable,
                    2);
            RecordDb.tableValueByField(
                    owner.columnInfo,
                    "prd_id",
                    owner.fieldTable,
                    2);

            Vector<String> temp;
            // An empty result leaves the window unchanged.
            if ((temp = DbQueries
                    .copyRecordsToTarget(
                            owner.shell,
                            owner.conn,
                            owner.configKey,
                            owner.columnInfo,
                            "cust_id",
                            "prd_cust_id",
                            "prd_id",
                            custId,
                            prdCustId)).size() > 0) {
                // The returned values become the key of the record the field table will show.
                owner.matchFields = temp;
                // The order matters: rows must be reloaded before fillMainTable, and fieldRows
                // before fillFieldTable, since each fill reads those fields.
                owner.rows = RecordDb.runWithProgressDialog(
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.orderBy);
                owner.fillMainTable();

                owner.fieldRows = RecordDb.loadRecordValues(
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.matchFields);
                owner.fillFieldTable();
            }

        } else {
            String prdId = RecordDb.tableValueByField(
                    owner.columnInfo,
                    "prd_id",
                    owner.fieldTable,
                    2);
            // The product id reaches the report through the shared configHolder, not as an
            // argument. It is reset to an empty string right after printing, so it does not stay
            // set.
            DatabaseManager.configHolder.setProductId(prdId);
            ReportDispatcher.printReport(owner.shell, "", action);
            DatabaseManager.configHolder.setProductId("");
        }
    }
}
