/*
 * Handles a report menu selection for the record editor. One fixed action asks for a
 * five-character order notice number and opens the PDF in the report directory. Every other action
 * prints the named report for the customer in the edit table.
 */
package app.editor4;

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

final class ReportSelectionListener
  extends SelectionAdapter
{
  private RecordEditor owner;
  private final String action;
  
  ReportSelectionListener(RecordEditor a, String action)
  {
    owner = a;
    this.action = action;
  }
  
  public final void widgetSelected(SelectionEvent sEvnt)
  {
    if (action.equals("訂貨通知單"))
    {


      // The default number comes from column 8 of the first detail row, or is empty when the table
      // has no rows.
      String orderNo = owner.detailTable.getItems().length > 0 ? owner.detailTable.getItems()[0].getText(8) : "";
      
      // Clears earlier answers, so only this dialog's input is read below.
      DatabaseManager.queryState.clearRows();
      
      Vector p = new Vector();
      
      String[] item = new String[5];
      
      item[0] = "訂貨通知單號";
      item[1] = "5";
      item[2] = "0123456789";
      item[3] = "";
      item[4] = orderNo;
      
      p.addElement(item);
      
      new Thread(new ConditionInputDialog(owner.shell, "", p, "")).start();
      
      if (DatabaseManager.queryState.isRowsReady())
      {
        Vector parms = DatabaseManager.queryState.getRows();
        
        orderNo = "";
        
        // Anything other than exactly one returned value leaves the order number empty, which the
        // length check then rejects.
        if (parms.size() == 1)
        {
          orderNo = (String)parms.get(0);
        }
      }
      
      // Only a five-character number goes on; for example, "1234" returns silently with no
      // message.
      if (orderNo.length() != 5) {
        return;
      }
      

      String fileName = DatabaseManager.config.getReportDir() + "order.pdf";
      
      File f = new File(fileName);
      
      if (f.getAbsoluteFile().exists())
      {


        ReportWriter.openFile(fileName);

      }
      else
      {

        MessageBox mb = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
        
        mb.setText("提示訊息");
        mb.setMessage("無法產生報表\n\n查無資料");
        mb.open();
      }
    } else {
      String customerID = RecordQuery.getCellByName(owner.columnDefs, "cust_id", owner.editTable, 2);
      

      // The customer id is set before printing and reset to empty afterwards, so later reports run
      // without it.
      DatabaseManager.configHolder.setCustomerId(customerID);
      
      ReportDispatcher.printReport(owner.shell, "", action);
      
      DatabaseManager.configHolder.setCustomerId("");
    }
  }
}
