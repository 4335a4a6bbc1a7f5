/*
 * Runs one menu command, chosen by exact string comparison, against the owner window's order data.
 * The input-driven branches first clear DatabaseManager.queryState, build a list of condition
 * arrays, start a ConditionInputDialog thread, and then read the entered values back from
 * queryState. The two quick searches turn those values into a new sortKey and reload the main,
 * field and summary tables in a fixed order, because each later query is keyed by the currentRow
 * taken from the reloaded main rows. The two report branches write a PDF into the configured
 * report directory and open it only if the file exists afterwards. Any command that matches no
 * branch is passed to ReportDispatcher.
 */
package app.order;

import java.io.File;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ReportDispatcher;
import app.common.ReportWriter;
import app.editor.DbUtil;
import app.menu.ConditionInputDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * 選單指令監聽器。
 *
 * <p>依選單指令名稱執行對應的動作，包含：</p>
 * <ul>
 *   <li>訂單製令快搜：依製令區間搜尋訂單</li>
 *   <li>預交日期快搜：依預交日期與未交量區間搜尋訂單</li>
 *   <li>訂貨通知單：依輸入的通知單號產生訂貨通知報表</li>
 *   <li>檢查製令重複：檢查製令是否重複</li>
 *   <li>訂單複製：複製目前的訂單</li>
 *   <li>預定出貨準備表：產生出貨準備報表</li>
 *   <li>其他指令：呼叫 ReportDispatcher 產生報表</li>
 * </ul>
 */
final class CommandSelectListener extends SelectionAdapter {
    /** 關聯的訂單編輯視窗 */
    private OrderEditWindow owner;

    /** 選單指令名稱 */
    private final String command;

    /**
     * 建構命令選擇監聽器。
     *
     * @param owner   關聯的訂單編輯視窗
     * @param command 選單指令名稱
     */
    CommandSelectListener(OrderEditWindow owner, String command) {
        super();
        this.owner = owner;
        this.command = command;
    }

    /**
     * 選單命令選取時的處理。
     *
     * <p>依據指令名稱執行對應的查詢或報表產生動作。</p>
     */
    public final void widgetSelected(SelectionEvent evt) {
        // Only an exact match selects a branch; an unrecognised name reaches the final else and is
        // treated as a report name.
        if (command.equals( "訂單製令快搜")) {
            // Clearing first stops values left by an earlier dialog from being read as this
            // dialog's input.
            DatabaseManager.queryState.clearRows();
            Vector conds = new Vector();
            //
            // 查詢條件為訂單製令區間
            //
            conds.addElement(new String[] {"起始訂單製令" , "12" , "" , ""});
            conds.addElement(new String[] {"結束訂單製令" , "12" , "" , ""});
            //
            // 開啟條件輸入視窗
            //
            new Thread( new ConditionInputDialog(owner.shell , "" , conds , command)).start();
            //
            // 檢查是否有輸入製令區間
            //
            Vector quickVals;
            // Both values must come back (size 2). An empty start value ends the command quietly,
            // while an empty end value is passed on as it is.
            if (DatabaseManager.queryState.isRowsReady() && (quickVals = DatabaseManager.queryState.getRows()).size() == 2) {
                String start = (String) quickVals.get(0);
                String end = (String) quickVals.get(1);
                if ( start.length() > 0) {
                    //
                    // 依照製令區間 取得 訂單編號 區間字串，用以 in 查訂單
                    //
                    String quickStr = OrderReports.orderIDsByMade(start , end);
                    if ( quickStr.length() > 0) {
                        //
                        // 重新讀取訂單記錄
                        //
                        owner.sortKey = quickStr;
                        // The order matters: main rows first, then row 0 as currentRow, then the
                        // field rows and the summary rows, which are both queried by that
                        // currentRow.
                        owner.mainRows = RecordDao.queryWithProgress(owner.connection , owner.queryName , owner.columnDefs , owner.sortKey);
                        //
                        // 重新顯示訂單記錄
                        //
                        owner.fillMainTable();
                        //
                        // 讀取第一筆記錄內容
                        //
                        owner.selectedRow = 0;
                        // selectedRow is reset to 0, so the first order of the new result becomes
                        // current.
                        owner.currentRow = RecordDao.rowValuesAt(owner.columnDefs , owner.mainRows , owner.selectedRow);
                        //
                        // 重新顯示訂單欄位內容
                        //
                        owner.fieldRows = RecordDao.queryByCriteria(owner.connection , owner.queryName , owner.columnDefs , owner.currentRow);
                        owner.fillFieldTable();
                        //
                        // 重新讀取訂單細項記錄
                        //
                        owner.summaryRows = RecordDao.querySequencedRows(owner.connection , owner.detailQueryName , owner.detailDefs , owner.columnDefs , owner.currentRow);
                        //
                        // 重新顯示訂單細項
                        //
                        owner.fillSummaryTable();
                    } else {
                        // With no match, sortKey and all three tables keep their previous contents
                        // and only the error box appears.
                        MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                        dlg.setText( "");
                        dlg.setMessage( "訂單製令 : " + start + " - " + end + "\n\n" + "查無資料!!\n\n");
                        dlg.open();
                    }
                }
            }
        } else if (command.equals( "預交日期快搜")) {
            // This branch follows the same steps as the made-order search, with two date
            // conditions and two quantity conditions.
            DatabaseManager.queryState.clearRows();
            Vector conds = new Vector();
            //
            // 查詢條件為預交日期區間
            //
            conds.addElement(new String[] {"起始預交日期" , "10" , "0123456789/" , "date"});
            conds.addElement(new String[] {"結束預交日期" , "10" , "0123456789/" , "date"});
            //
            // 增加未交量條件
            //
            conds.addElement(new String[] {"起始未交量" , "10" , "0123456789" , ""});
            conds.addElement(new String[] {"結束未交量" , "10" , "0123456789" , ""});
            //
            // 開啟條件輸入視窗
            //
            new Thread( new ConditionInputDialog(owner.shell , "" , conds , command)).start();
            //
            // 檢查是否有輸入查詢條件
            //
            Vector quickVals;
            // All four values must come back. Both dates must then be exactly 10 characters long
            // or the command returns silently, while the quantity bounds may be empty.
            if (DatabaseManager.queryState.isRowsReady() && (quickVals = DatabaseManager.queryState.getRows()).size() == 4) {
                //
                // 讀取預交日期與未交量條件
                //
                String dateStart = (String) quickVals.get(0);
                String dateEnd = (String) quickVals.get(1);
                String qtyStart = (String) quickVals.get(2);
                String qtyEnd = (String) quickVals.get(3);
                // 
                // 日期未輸入
                //
                if ( dateStart.length() != 10 || dateEnd.length() != 10) 
                    return;
                //
                // 依照預交日期與未交量區間 取得 訂單編號 區間字串，用以 in 查訂單
                //
                String quickStr = OrderReports.orderIDsByDate(dateStart , dateEnd , qtyStart , qtyEnd);
                if ( quickStr.length() > 0) {
                    //
                    // 重新讀取訂單記錄
                    //
                    owner.sortKey = quickStr;
                    owner.mainRows = RecordDao.queryWithProgress(owner.connection , owner.queryName , owner.columnDefs , owner.sortKey);
                    //
                    // 重新顯示訂單記錄
                    //
                    owner.fillMainTable();
                    //
                    // 讀取第一筆記錄內容
                    //
                    owner.selectedRow = 0;
                    owner.currentRow = RecordDao.rowValuesAt(owner.columnDefs , owner.mainRows , owner.selectedRow);
                    //
                    // 重新顯示訂單欄位內容
                    //
                    owner.fieldRows = RecordDao.queryByCriteria(owner.connection , owner.queryName , owner.columnDefs , owner.currentRow);
                    owner.fillFieldTable();
                    //
                    // 重新讀取訂單細項記錄
                    //
                    owner.summaryRows = RecordDao.querySequencedRows(owner.connection , owner.detailQueryName , owner.detailDefs , owner.columnDefs , owner.currentRow);
                    //
                    // 重新顯示訂單細項
                    //
                    owner.fillSummaryTable();
                } else {
                        // The message repeats all four inputs, so the user can see which range
                        // found nothing.
                        MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                        dlg.setText( "");
                        dlg.setMessage( "預交日期 : " + dateStart + " - " + dateEnd + 
                                        "\n\n" + "未交量 : " + qtyStart + " - " + qtyEnd +
                                        "\n\n" + "查無資料!!\n\n");
                        dlg.open();
                }
            }
        } else if (command.equals( "訂貨通知單")) {
            //
            // 以明細第一列第 8 欄作為通知單號預設值
            //
            String quickStr = owner.summaryTable.getItems().length > 0 ? owner.summaryTable.getItems()[0].getText(7) : "";
            DatabaseManager.queryState.clearRows();
            Vector conds = new Vector();
            //
            // 查詢條件為訂貨通知單號
            //
            conds.addElement(new String[] {"訂貨通知單號" , "5" , "0123456789" , "" , quickStr});
            //
            // 開啟條件輸入視窗
            //
            new Thread( new ConditionInputDialog(owner.shell , "" , conds , "")).start();
            //
            // 讀取輸入的通知單號
            //
            if (DatabaseManager.queryState.isRowsReady()) {
                // A ready result replaces the default only when it has exactly one value; any
                // other count gives an empty string, which fails the 5-character check. If no
                // result is ready, the default is kept.
                Vector quickVals = DatabaseManager.queryState.getRows();
                if ( quickVals.size() == 1) {
                    quickStr = (String) quickVals.get(0);
                } else {
                    quickStr = "";
                }
            }
            //
            // 通知單號須為 5 碼
            //
            if ( quickStr.length() != 5) 
                return;
            //
            // 依照通知單號產生訂貨通知報表
            //
            String reportPath = DatabaseManager.config.getReportDir() + "order.pdf";
            OrderReports.buildNoticeReport(reportPath , quickStr);
            // Whether the file exists afterwards is the only test that decides between opening the
            // report and showing the error.
            if (new File(reportPath).getAbsoluteFile().exists())
                ReportWriter.openFile(reportPath);
            else {
                MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                dlg.setText( "提示訊息");
                dlg.setMessage( "無法產生報表\n\n" + "查無資料");
                dlg.open();
                return;
            }
        } else if (command.equals( "檢查製令重複")) {
            // The duplicate check is handed over entirely, with only the shell passed in.
            OrderReports.checkDuplicateMade(owner.shell);
        } else if (command.equals( "訂單複製")) {
            // The order key is read from column 2 of the first field-table row, so the field table
            // needs at least one row here or getItems()[0] throws.
            String quickStr = owner.fieldTable.getItems()[0].getText(2);
            // A non-empty result is the copied order's row values; an empty Vector means nothing
            // was copied and the tables stay as they were.
            Vector newRow = OrderReports.copyOrder(owner.shell , owner.connection , owner.queryName , owner.detailQueryName , owner.columnDefs , owner.detailDefs , "order_id" , quickStr);
            //
            // 檢查是否複製成功
            //
            if ( newRow.size() > 0) {
                //
                // 以複製後的訂單作為目前訂單
                //
                owner.currentRow = newRow;
                //
                // 讀取訂單記錄
                //
                owner.mainRows = RecordDao.queryWithProgress(owner.connection , owner.queryName , owner.columnDefs , owner.sortKey);
                //
                // 重新顯示訂單記錄
                //
                owner.fillMainTable();
                //
                // 重新顯示訂單欄位內容
                //
                owner.fieldRows = RecordDao.queryByCriteria(owner.connection , owner.queryName , owner.columnDefs , owner.currentRow);
                owner.fillFieldTable();
                //
                // 重新讀取訂單細項記錄
                //
                owner.summaryRows = RecordDao.querySequencedRows(owner.connection , owner.detailQueryName , owner.detailDefs , owner.columnDefs , owner.currentRow);
                //
                // 重新顯示訂單細項
                //
                owner.fillSummaryTable();
            }
        } else if (command.equals( "預定出貨準備表")) {
            DatabaseManager.queryState.clearRows();
            Vector conds = new Vector();
            // The current station id fills the fifth slot of the company condition, used as its
            // starting value the same way the notice number is above.
            String stationId = DatabaseManager.config.getCurrentStationId();
            //
            // 公司代碼
            //
            conds.addElement(new String[] {"公司代碼" , "5" , "upper" , "station_id" , stationId});
            //
            // 查詢條件為預交日期區間
            //
            conds.addElement(new String[] {"起始預交日期" , "10" , "0123456789/" , "date"});
            conds.addElement(new String[] {"結束預交日期" , "10" , "0123456789/" , "date"});
            //
            // 開啟條件輸入視窗
            //
            new Thread( new ConditionInputDialog(owner.shell , "" , conds , command)).start();
            //
            // 檢查是否有輸入查詢條件
            //
            Vector quickVals;
            // If no result is ready, nothing happens. With a wrong value count, all three values
            // become empty and fail the length checks below.
            if (DatabaseManager.queryState.isRowsReady()) {
                String companyId;
                String dateStart;
                String dateEnd;
                if ((quickVals = DatabaseManager.queryState.getRows()).size() == 3) {
                    companyId = (String) quickVals.get(0);
                    dateStart = (String) quickVals.get(1);
                    dateEnd = (String) quickVals.get(2); 
                } else {
                    companyId = ""; dateStart = ""; dateEnd = "";
                }
                // 
                // 日期未輸入或錯誤
                //
                if ( !DbUtil.isValidDate(dateStart) ||
                     !DbUtil.isValidDate(dateEnd)   ||
                     dateStart.length() != 10 || dateEnd.length() != 10 || dateEnd.compareTo(dateStart) < 0) 
                    return;
                //
                // 依照公司代碼與預交日期區間產生預定出貨準備表
                //
                String reportPath = DatabaseManager.config.getReportDir() + "order_ready.pdf";
                OrderReports.showProgressWindow(reportPath , companyId , dateStart , dateEnd);
                // As with the notice report, the existence of order_ready.pdf alone decides
                // whether it is opened or the error is shown.
                if (new File(reportPath).getAbsoluteFile().exists())
                    ReportWriter.openFile(reportPath);
                else {
                    MessageBox dlg = new MessageBox( owner.shell , SWT.OK | SWT.ICON_ERROR);
                    dlg.setText( "提示訊息");
                    dlg.setMessage( "無法產生報表\n\n" + "查無資料");
                    dlg.open();
                    return;
                }
            }
        } else {
            //
            // 暫存目前客戶代碼供報表產生器使用
            //
            String custId = RecordDao.readCellByColumn(owner.columnDefs , "cust_id" , owner.fieldTable , 2);
            // The id is set only for the printReport call and reset to an empty string right after
            // it, so later reports do not pick up this customer.
            DatabaseManager.configHolder.setCustomerId( custId);
            //
            // 呼叫報表產生器產生報表
            //
            ReportDispatcher.printReport(owner.shell , "" , command);
            DatabaseManager.configHolder.setCustomerId( "");
        }
    }
}
