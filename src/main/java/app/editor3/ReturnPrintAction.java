/*
 * Runs a report when its button is selected, taking one of two paths by the action string. The
 * 進退單列印 action asks for a purchase return number, prints that return to a PDF in the report
 * directory and opens the file. Any other action sets the detail row's supply_id in the shared
 * config holder while ReportDispatcher.printReport runs, then empties it.
 */
package app.editor3;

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
import org.eclipse.swt.widgets.TableItem;

final class ReturnPrintAction extends SelectionAdapter {
    private RecordEditor dialog;
    private final String action;

    ReturnPrintAction(RecordEditor dialog, String action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (action.equals("進退單列印")) {
            TableItem[] tableItems = dialog.detailTable.getItems();
            // The default number comes from column 2 of the first detail row. It is kept when the
            // query state reports no rows ready.
            String purchaseNo = tableItems[0].getText(2);

            String promptText = "進退單號";
            int tableColumnWidths = 16;
            String orderNo = "";
            String lotNo = "";
            DatabaseManager.queryState.clearRows();

            Vector<String[]> debugResults = new Vector<String[]>();
            // The single prompt row carries the label, a field width of 16, empty order and lot
            // numbers, and the default number.
            debugResults.add(new String[] {promptText, String.valueOf(tableColumnWidths), orderNo, lotNo, purchaseNo});
            new Thread(new ConditionInputDialog(dialog.shell, "", debugResults, "")).start();

            boolean hasLogin = DatabaseManager.queryState.isRowsReady();

            if (hasLogin) {
                Vector<String> inputString = DatabaseManager.queryState.getRows();
                // Exactly one returned row replaces the number; any other count blanks it, which
                // then skips printing.
                if (inputString.size() == 1) {
                    purchaseNo = inputString.get(0);
                } else {
                    purchaseNo = "";
                }
            }

            // Numbers shorter than 5 characters return silently. For example, "12345" prints,
            // while "1234" or "" does not.
            if (purchaseNo.length() >= 5) {
                // The report directory string is joined directly to the file name, with no
                // separator added between them.
                String fileReportName = DatabaseManager.config.getReportDir() + "prd_oub.pdf";
                ReturnSlipReport.printPurchaseReturn(fileReportName, purchaseNo);
                File file = (new File(fileReportName)).getAbsoluteFile();
                if (file.exists()) {
                    ReportWriter.openFile(fileReportName);
                } else {
                    MessageBox messageBox;
                    messageBox = new MessageBox(dialog.shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("無法產生報表\n\n查無資料");
                    messageBox.open();
                    return;
                }
            } else {
                return;
            }
            return;
        }

        String supplyId = RecordUtil.getCellTextByName(dialog.columnDefs, "supply_id", dialog.detailTable, 2);
        DatabaseManager.configHolder.setSupplierId(supplyId);
        ReportDispatcher.printReport(dialog.shell, "", action);
        DatabaseManager.configHolder.setSupplierId("");

        return;
    }
}
