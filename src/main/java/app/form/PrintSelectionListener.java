/*
 * Runs one toolbar action chosen by its label. The two slip-printing actions take the value of the
 * record's first field and let the user confirm or replace it in a condition dialog. They then
 * choose a PDF save path, generate the report through StockReport, and open the file if it exists,
 * otherwise showing an error box. The import action loads an Excel file into the table and reloads
 * the data and both views. Any other label goes to ReportDispatcher.printReport.
 */
package app.form;

import java.io.File;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelTransfer;
import app.common.ReportDispatcher;
import app.common.ReportWriter;
import app.menu.ConditionInputDialog;
import app.picker.MessageDialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

final class PrintSelectionListener extends SelectionAdapter {
    private final String action;
    private ReportWindow form;

    PrintSelectionListener(ReportWindow form, String action) {
        this.form = form;
        this.action = action;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        if (this.action.equals("列印入庫單")) {
            if (this.form.mainTable.getItemCount() == 0) {
                MessageDialogs.showInfo(
                        this.form.mainShell,
                        this.action + " 沒有入庫單",
                        true);
            } else {
                int index = 0;
                // Entry 2 of the first resultRows row is the first field's current value, used as
                // the dialog's default.
                String strFca = ((String[]) this.form.resultRows.get(index))[2];
                // The shared query rows are cleared before the dialog starts, so the readiness
                // check below sees only what arrives after this point.
                DatabaseManager.queryState.clearRows();
                Vector conditions = new Vector();
                String[] condition = new String[]{"入庫單號", "16", "", "", strFca};
                conditions.addElement(condition);
                ConditionInputDialog conditionDialog =
                        new ConditionInputDialog(this.form.mainShell, "", conditions, this.action);
                new Thread(conditionDialog).start();
                // If no rows are ready, the action ends without printing.
                if (DatabaseManager.queryState.isRowsReady()) {
                    Vector queryResults = DatabaseManager.queryState.getRows();
                    // Only a single returned value replaces the default; zero or several rows keep
                    // the record's own value.
                    if (queryResults.size() == 1) {
                        strFca = (String) queryResults.get(0);
                    }

                    // An empty value stops here, before any save path is requested.
                    if (strFca.length() != 0) {
                        // Suggests L03.pdf in the configured report directory; an empty chosen
                        // path ends the action.
                        String pdfName = DatabaseManager.config.getReportDir() + "L03.pdf";
                        String outputPath =
                                ReportWriter.chooseSavePath(this.form.mainShell, pdfName);
                        if (outputPath.length() > 0) {
                            StockReport.showStockInProgress(outputPath, strFca);
                            // The file's existence is the only success test; when generation wrote
                            // nothing, the error box explains that no data was found.
                            File pdfFile = new File(outputPath).getAbsoluteFile();
                            if (pdfFile.exists()) {
                                ReportWriter.openFile(outputPath);
                            } else {
                                MessageBox mb = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                                mb.setText("提示訊息");
                                mb.setMessage("無法產生報表\n\n查無資料");
                                mb.open();
                            }
                        }
                    }
                }
            }
        } else if (this.action.equals("列印調撥單")) {
            // Same flow as the stock-in slip, using the transfer-slip label, L04.pdf and
            // showStockOutProgress.
            if (this.form.mainTable.getItemCount() == 0) {
                MessageDialogs.showInfo(
                        this.form.mainShell,
                        this.action + " 沒有調撥單",
                        true);
            } else {
                int index = 0;
                String strFca = ((String[]) this.form.resultRows.get(index))[2];
                DatabaseManager.queryState.clearRows();
                Vector conditions = new Vector();
                String[] condition = new String[]{"調撥單號", "16", "", "", strFca};
                conditions.addElement(condition);
                ConditionInputDialog conditionDialog =
                        new ConditionInputDialog(this.form.mainShell, "", conditions, this.action);
                new Thread(conditionDialog).start();
                if (DatabaseManager.queryState.isRowsReady()) {
                    Vector queryResults = DatabaseManager.queryState.getRows();
                    if (queryResults.size() == 1) {
                        strFca = (String) queryResults.get(0);
                    }

                    if (strFca.length() != 0) {
                        String pdfName = DatabaseManager.config.getReportDir() + "L04.pdf";
                        String outputPath =
                                ReportWriter.chooseSavePath(this.form.mainShell, pdfName);
                        if (outputPath.length() > 0) {
                            StockReport.showStockOutProgress(outputPath, strFca);
                            File pdfFile = new File(outputPath).getAbsoluteFile();
                            if (pdfFile.exists()) {
                                ReportWriter.openFile(outputPath);
                            } else {
                                MessageBox mb = new MessageBox(this.form.mainShell, SWT.ICON_ERROR | SWT.OK);
                                mb.setText("提示訊息");
                                mb.setMessage("無法產生報表\n\n查無資料");
                                mb.open();
                            }
                        }
                    }
                }
            }
        } else if (this.action.equals("匯入檔")) {
            ExcelTransfer.importExcel(
                    this.form.mainShell, this.form.conn, this.form.tableName, this.form.columnDefs);
            // The rows and the current record values are reloaded with the form's where clause and
            // key values before the views are redrawn, so both tables show the imported data.
            this.form.rows = DbQueries.loadWithProgress(
                    this.form.conn, this.form.tableName, this.form.columnDefs, this.form.whereClause);
            this.form.resultRows = DbQueries.fetchRecordValues(
                    this.form.conn, this.form.tableName, this.form.columnDefs, this.form.keyValues);
            this.form.reloadMainTable();
            this.form.refreshValueFields();
        } else {
            ReportDispatcher.printReport(this.form.mainShell, "", this.action);
        }
    }
}
