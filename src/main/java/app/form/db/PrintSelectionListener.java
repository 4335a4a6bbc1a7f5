/*
 * Runs a print action chosen by the label passed in. For the 銷退單列印 action, it asks for a slip
 * number through a ConditionInputDialog, builds a PDF with InvoiceService and opens it. Any other
 * label is printed through ReportDispatcher, with the customer id from the detail table set only
 * for the duration of that call.
 */
package app.form.db;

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

final class PrintSelectionListener extends SelectionAdapter {
   private OrderEditWindow owner;
   private final String action;

   PrintSelectionListener(OrderEditWindow owner, String action) {
      this.owner = owner;
      this.action = action;
   }

   public final void widgetSelected(SelectionEvent event) {
      String text;
      if (this.action.equals("銷退單列印")) {
         // The prompt is prefilled from column 2 of the first detail row, or left empty when the
         // detail table has no rows.
         text = this.owner.detailTable.getItems().length > 0 ? this.owner.detailTable.getItems()[0].getText(2) : "";
         DatabaseManager.queryState.clearRows();
         Vector conditions = new Vector();
         conditions.addElement(new String[]{"銷退單號", "16", "", "", text});
         ConditionInputDialog dialog = new ConditionInputDialog(this.owner.shell, "", conditions, "");
         (new Thread(dialog)).start();
         if (DatabaseManager.queryState.isRowsReady()) {
            Vector values = DatabaseManager.queryState.getRows();
            text = "";
            // Only a single returned value is used; zero or several values leave the text empty,
            // which the length check below rejects.
            if (values.size() == 1) {
               text = (String)values.get(0);
            }
         }

         // Values shorter than 5 characters, including an empty one, end the action without
         // building a report.
         if (text.length() < 5) {
            return;
         }

         String pdfPath = new StringBuilder(String.valueOf(DatabaseManager.config.getReportDir())).append("prd_oub.pdf").toString();
         InvoiceService.generateDeliveryNote(pdfPath, text);
         File pdfFile = new File(pdfPath);
         if (pdfFile.getAbsoluteFile().exists()) {
            ReportWriter.openFile(pdfPath);
         } else {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("提示訊息");
            box.setMessage("無法產生報表\n\n查無資料");
            box.open();
         }
      } else {
         text = FormDbUtil.readCellByName(this.owner.columnDefs, "cust_id", this.owner.detailTable, 2);
         DatabaseManager.configHolder.setCustomerId(text);
         ReportDispatcher.printReport(this.owner.shell, "", this.action);
         DatabaseManager.configHolder.setCustomerId("");
      }

   }
}
