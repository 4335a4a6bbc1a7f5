/*
 * Print-menu handler for DataEntryWindow, chosen by the command string. The order and requisition
 * commands take a document number from fieldTable and offer it in a ConditionInputDialog. They
 * then read the confirmed number from DatabaseManager.queryState, regenerate a PDF in the report
 * directory with PurchaseOrderPrinter and open it. Any other command goes to
 * ReportDispatcher.printReport, with the record's customer id placed in
 * DatabaseManager.configHolder for the duration of the call.
 */
package app.table2;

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
import org.eclipse.swt.widgets.Shell;

final class PrintSelectionListener extends SelectionAdapter
{
  private DataEntryWindow owner;
  private final String command;
  private final Shell container;

  PrintSelectionListener(DataEntryWindow owner, String command, Shell container)
  {
    this.owner = owner; this.command = command; this.container = container;
  }

  public final void widgetSelected(SelectionEvent e)
  {
    String condition;
    if (this.command.equals("列印訂貨單"))
    {
      // The default order number is column 2 of the first field row.
      String id = this.owner.fieldTable.getItems()[0].getText(2);
      String[] r = new String[5];
      Vector key = new Vector();

      // Cleared before the dialog starts, so rows left over from an earlier query are not taken as
      // this answer.
      DatabaseManager.queryState.clearRows();

      // One condition row of five strings, with the current number as its last element, is the
      // input to ConditionInputDialog.
      r[0] = "採購單號";
      r[1] = "12";
      r[2] = "upper";
      r[3] = "";
      r[4] = id;
      key.addElement(r);

      ConditionInputDialog cd = new ConditionInputDialog(this.owner.shell, "", key, "");
      Thread dialogThread = new Thread(cd);

      dialogThread.start();

      // If the query state holds rows, they replace the default number. Exactly one row becomes
      // the id, and any other count leaves it empty so the method returns.
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector v = DatabaseManager.queryState.getRows();
        id = "";

        if (v.size() == 1) {
          id = (String)v.get(0);
        }
      }
      if (id.length() == 0) {
        return;
      }
      String fn = DatabaseManager.config.getReportDir() + "purch.pdf";
      File f = new File(fn).getAbsoluteFile();

      // An existing report that cannot be deleted stops the print. The message names the file,
      // says it is open and asks for it to be closed first.
      if ((f.exists()) && 
        (!new File(fn).delete())) {
        MessageBox msg = new MessageBox(this.container, SWT.ICON_ERROR | SWT.OK);
        msg.setText("提示訊息");
        f = new File(fn);
        fn = f.getName() + " 開啟中";
        fn = fn + "\n\n無法產生報表";
        fn = fn + "\n\n請先關閉檔案";
        msg.setMessage(fn);
        msg.open();
        return;
      }
      // Whether the PDF exists after the build is the success test. When it is missing, the user
      // is told that no data was found.
      PurchaseOrderPrinter.buildPurchaseOrder(fn, id);
      f = new File(fn).getAbsoluteFile();

      if (f.exists()) { ReportWriter.openFile(fn); }
      else
      {
        MessageBox msg = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);

        msg.setText("提示訊息");
        fn = "無法產生報表";
        fn = fn + "\n\n查無資料";
        msg.setMessage(fn);
        msg.open();
      }

      return;
    }if (this.command.equals("列印請購單"))
    {
      // The requisition branch differs only in its source row (item 12), condition options, file
      // name and builder.
      String id = this.owner.fieldTable.getItems()[12].getText(2);
      String[] r = new String[5];
      Vector key = new Vector();

      DatabaseManager.queryState.clearRows();

      r[0] = "請購單號";
      r[1] = "12";
      r[2] = "";
      r[3] = "";
      r[4] = id;
      key.addElement(r);

      ConditionInputDialog cd = new ConditionInputDialog(this.owner.shell, "", key, "");
      Thread dialogThread = new Thread(cd);

      dialogThread.start();

      if (DatabaseManager.queryState.isRowsReady()) {
        Vector v = DatabaseManager.queryState.getRows();
        id = "";

        if (v.size() == 1) {
          id = (String)v.get(0);
        }
      }
      if (id.length() == 0) {
        return;
      }
      String fn = DatabaseManager.config.getReportDir() + "purch_T-009.pdf";
      File f = new File(fn).getAbsoluteFile();

      if ((f.exists()) && 
        (!new File(fn).delete())) {
        MessageBox msg = new MessageBox(this.container, SWT.ICON_ERROR | SWT.OK);
        msg.setText("提示訊息");
        f = new File(fn);
        fn = f.getName() + " 開啟中";
        fn = fn + "\n\n無法產生報表";
        fn = fn + "\n\n請先關閉檔案";
        msg.setMessage(fn);
        msg.open();
        return;
      }
      PurchaseOrderPrinter.buildRequisitionForm(fn, id);
      f = new File(fn).getAbsoluteFile();

      if (f.exists()) { ReportWriter.openFile(fn); }
      else
      {
        MessageBox msg = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);

        msg.setText("提示訊息");
        fn = "無法產生報表";
        fn = fn + "\n\n查無資料";
        msg.setMessage(fn);
        msg.open();
      }
    } else {
      // Other commands print for the customer id found in column 2 of the row whose column info is
      // cust_id. The id is reset to "" afterwards so the value does not outlive this print.
      condition = RecordStore.cellTextByColumn(this.owner.columnInfo, "cust_id", this.owner.fieldTable, 2);

      DatabaseManager.configHolder.setCustomerId(condition);
      ReportDispatcher.printReport(this.owner.shell, "", this.command);
      DatabaseManager.configHolder.setCustomerId("");
    }
  }
}
