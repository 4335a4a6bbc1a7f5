/*
 * Handles a button press on the order entry window in one of two ways, chosen by the action name.
 * The first named action takes a customer id from the detail table and lets a condition dialog
 * replace it. It then builds a PDF in the configured work directory, and either opens it or shows
 * an error box. Any other action name puts the id read through RecordSql into the shared config
 * holder while ReportDispatcher.printReport runs.
 */
package app.grid2;

import java.io.File;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.common.ReportWriter;
import app.menu.ConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ButtonSelectionListener extends SelectionAdapter {
	private OrderEntryWindow owner;
    private final String actionName;
    ButtonSelectionListener(OrderEntryWindow owner, String actionName) {
    	this.owner = owner;
        this.actionName = actionName;
    }
    public final void widgetSelected(SelectionEvent event) {
        if (actionName.equals("樣品製造通知單")) {
            // The default id comes from row 10, column 2 of detailTable, so the table needs at
            // least 11 rows.
            String custId = owner.detailTable.getItems()[10].getText(2);
            DatabaseManager.queryState.clearRows();
            Vector colVector = new Vector();
            colVector.addElement(new String[] { "樣品製造通知單", "12",
                    "0123456789", "", custId });
            new Thread(new ConditionInputDialog(owner.window, "",
                    colVector, "")).start();
            // When rows are ready, custId is emptied first, so only exactly one returned row keeps
            // a value. Zero or two rows leave it empty, and the length check below returns.
            if (DatabaseManager.queryState.isRowsReady()) {
                Vector vec = DatabaseManager.queryState.getRows();
                custId = "";
                if (vec.size() == 1) {
                    custId = (String) vec.get(0);
                }
            }
            if (custId.length() == 0) {
                return;
            }
            String fileName = DatabaseManager.config.getWorkDir() + "sample.pdf";
            SampleQueries.buildSampleReport(fileName, custId);
            // The existence of the file is the only success signal taken from buildSampleReport.
            if (new File(fileName).getAbsoluteFile().exists()) {
                ReportWriter.openFile(fileName);
            } else {
                MessageBox msgBox = new MessageBox(owner.window, SWT.ICON_ERROR | SWT.OK);
                msgBox.setText("提示訊息");
                msgBox.setMessage("無法產生報表\n\n查無資料");
                msgBox.open();
            }
        } else {
            String keyValue = RecordSql.getTableValue(owner.masterColumns,
                    "cust_id", owner.detailTable, 2);
            DatabaseManager.configHolder.setCustomerId(keyValue);
            ReportDispatcher.printReport(owner.window, "", actionName);
            // Clearing the id after printing stops a later report from reusing this customer.
            DatabaseManager.configHolder.setCustomerId("");
        }
    }
}
