/*
 * Runs one menu action against a DataEntryWindow, picked by comparing the action string given at
 * construction. The two quick-change actions pass the first selected key to CodeReassigner; when
 * they get a new key back, they reload the rows with the window's saved where clause and restore
 * the shell bounds. The two recalculation actions confirm with the user and then call SqlUtil for
 * the highlighted row. Every other action prints a report; for two monthly forms it first copies
 * row values into the shared DatabaseManager.configHolder and reloads the rows afterwards.
 */
package app.forms;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class ActionSelectionListener extends SelectionAdapter { 
    private DataEntryWindow panel;
    private final String action;
    /**
     * Shell bounds captured when the listener is built; the quick-change branches reapply them
     * after pack(), so the window returns to these bounds instead of keeping its packed size.
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;

    ActionSelectionListener(final DataEntryWindow panel,
            				 final String action,
            				 int x,
            				 int y,
            				 int width,
            				 int height) {
    	this.panel = panel;
    	this.action = action;
    	this.x = x;
    	this.y = y;
    	this.width = width;
    	this.height = height;
    }

    public final void widgetSelected(SelectionEvent event)
    {
         String cateKey;
         String groupKey;
         String charge;
         MessageBox msg;
         String oldKey;
         Vector result1;
         String message;
         
         // Both quick changes need at least one selected key. With an empty selection none of the
         // action tests below match, so the action falls through to the final else branch.
         if (this.action.equals("快速更改類別") && this.panel.selectedKeys.size() > 0) {
                // Only the first key is passed on, even when several are selected. CodeReassigner
                // returns an empty vector when the change is refused, cancelled or fails, and a
                // vector holding just the new key on success.
                oldKey = (String)this.panel.selectedKeys.get(0);
                result1 = CodeReassigner.changeCategory(this.panel.shell, this.panel.conn, this.panel.formName, this.panel.fieldDefs, oldKey);
                if (result1.size() > 0) {
                       // The returned vector, holding the new key, replaces the selection. The
                       // rows are then reread with the unchanged where clause, because the
                       // database now holds the new key.
                       this.panel.selectedKeys = result1;
                       this.panel.rows = RecordStore.loadWithProgress(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.whereClause);
                       this.panel.loadRows();
                       this.panel.shell.pack();
                       this.panel.shell.setBounds(this.x, this.y, this.width, this.height);
                }
         } else if (this.action.equals("快速更改群組") && this.panel.selectedKeys.size() > 0) {
                // Same flow as the category branch, through CodeReassigner.changeGroup.
                oldKey = (String)this.panel.selectedKeys.get(0);
                result1 = CodeReassigner.changeGroup(this.panel.shell, this.panel.conn, this.panel.formName, this.panel.fieldDefs, oldKey);
                if (result1.size() > 0) {
                       this.panel.selectedKeys = result1;
                       this.panel.rows = RecordStore.loadWithProgress(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.whereClause);
                       this.panel.loadRows();
                       this.panel.shell.pack();
                       this.panel.shell.setBounds(this.x, this.y, this.width, this.height);
                }
         } else if (this.action.equals("重算應收總帳")) {
                // Columns 0 and 1 of the highlighted row, labelled in the prompt as company code
                // and billing month, identify what to recalculate. selectedRow must index an
                // existing table item, or the array access throws ArrayIndexOutOfBoundsException.
                cateKey = this.panel.table.getItems()[this.panel.selectedRow].getText(0);
                groupKey = this.panel.table.getItems()[this.panel.selectedRow].getText(1);
                msg = new MessageBox(this.panel.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                msg.setText("");
                message = "公司代碼 : " + cateKey + "\n\n" + "帳款月份 : " + groupKey + "\n\n" + "是否重新計算應收總帳金額嗎 ?";
                msg.setMessage(message);
                int rc = msg.open();
                // 64 is SWT.YES; any other answer skips the call and the second message.
                if (rc == 64) {
                       // The third argument is an empty string. The follow-up box only says the
                       // host has been told to run the calculation; it does not report a result.
                       SqlUtil.recordAcceptCharge(cateKey, groupKey, "");
                       msg = new MessageBox(this.panel.shell, SWT.ICON_INFORMATION | SWT.OK);
                       msg.setText("");
                       message = "公司代碼 : " + cateKey + "\n\n" + "帳款月份 : " + groupKey + "\n\n" + "已令主機運算中!!";
                       msg.setMessage(message);
                       msg.open();
                }
         } else if (this.action.equals("重算應付總帳")) {
                // Same steps as the receivable branch, except that the confirmed call is
                // SqlUtil.recordPaymentCharge.
                cateKey = this.panel.table.getItems()[this.panel.selectedRow].getText(0);
                groupKey = this.panel.table.getItems()[this.panel.selectedRow].getText(1);
                msg = new MessageBox(this.panel.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
                msg.setText("");
                message = "公司代碼 : " + cateKey + "\n\n" + "帳款月份 : " + groupKey + "\n\n" + "是否重新計算應付總帳金額嗎 ?";
                msg.setMessage(message);
                int rc = msg.open();
                if (rc == 64) {
                       SqlUtil.recordPaymentCharge(cateKey, groupKey, "");
                       msg = new MessageBox(this.panel.shell, SWT.ICON_INFORMATION | SWT.OK);
                       msg.setText("");
                       message = "公司代碼 : " + cateKey + "\n\n" + "帳款月份 : " + groupKey + "\n\n" + "已令主機運算中!!";
                       msg.setMessage(message);
                       msg.open();
                }
         } else {
                if (this.panel.formName.equals("d_accept_month")) {
                       // For the d_accept_month form, column 0 goes into the station id and column
                       // 2 into the customer id of the shared config before the report named by
                       // the action is printed.
                       oldKey = this.panel.table.getItems()[this.panel.selectedRow].getText(0);
                       DatabaseManager.configHolder.setStationId(oldKey);
                       charge = this.panel.table.getItems()[this.panel.selectedRow].getText(2);
                       DatabaseManager.configHolder.setCustomerId(charge);
                       ReportDispatcher.printReport(this.panel.shell, "", this.action);
                       // Only the customer id is cleared after printing; the station id keeps the
                       // row's value.
                       DatabaseManager.configHolder.setCustomerId("");
                       // The rows are reread and redrawn after the report, using the window's
                       // current where clause.
                       this.panel.rows = RecordStore.loadWithProgress(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.whereClause);
                       this.panel.loadRows();
                } else if (this.panel.formName.equals("d_payment_month")) {
                       oldKey = this.panel.table.getItems()[this.panel.selectedRow].getText(0);
                       DatabaseManager.configHolder.setStationId(oldKey);
                       charge = this.panel.table.getItems()[this.panel.selectedRow].getText(2);
                       // Same steps as the d_accept_month branch, with the supplier id in place of
                       // the customer id.
                       DatabaseManager.configHolder.setSupplierId(charge);
                       
                       ReportDispatcher.printReport(this.panel.shell, "", this.action);
                       
                       DatabaseManager.configHolder.setSupplierId("");
                       this.panel.rows = RecordStore.loadWithProgress(this.panel.conn, this.panel.formName, this.panel.fieldDefs, this.panel.whereClause);
                       this.panel.loadRows();
                } else {
                       // Any other form prints the report named by the action, with no config
                       // values set here and no reload.
                       ReportDispatcher.printReport(this.panel.shell, "", this.action);
                }
         }
    }
}
