/*
 * Maps a menu form code, or failing that a menu title, to one action and runs it. Each action
 * either opens a data-entry or query window on a database connection, or collects filter values
 * through a condition dialog and writes a PDF report to a path the user picks. The branches are
 * tested in order and the first match wins. Windows and report tasks are Runnable objects started
 * on fresh threads, so the caller is never held up while they run. Several actions hand settings
 * to the windows through static state on DatabaseManager (configHolder, queryState, config) before
 * starting them.
 */
package app.common;

import app.editor.QueryWindow;
import app.editor.ExchangeReport;
import app.editor.DbUtil;
import app.form.ReportWindow;
import app.menu.ConditionInputDialog;
import app.picker.MessageDialogs;
import app.report.ui.ReportProgressDialog;
import app.entry2.RecordEditor;
import app.db.form.RecordEditorWindow;
import app.table.EntryWindow;
import app.orders.OrderForm;
import app.order.OrderEditWindow;
import app.entry.ProductEntryWindow;
import app.grid2.OrderEntryWindow;
import app.ui.dataform.DataFormWindow;
import app.forms.DataEntryWindow;
import app.dbtable.TableEditWindow;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

// Opens the editing window or the report dialog that belongs to a menu code or menu title
public final class ReportDispatcher {
  /**
   * Supplies the suffix of the product table opened by the D01 branch. It is static and set only
   * here, so every call builds the same table name.
   */
  private static String year = "2017";

  /**
   * Walks a single if/else-if chain and takes at most one action; if nothing matches, the call
   * does nothing. Codes are matched as a suffix of form, except in the last two branches, which
   * match a prefix. Many branches also accept an exact title, and A05 accepts any title that
   * contains its text. Because the order decides the result, a form ending in X07 with the title
   * tested by A02 opens the A02 window, since that test is reached first. Form must not be null.
   * Title must not be null once a branch's code test fails and its title test runs.
   */
  public static void printReport(Shell shell, String form, String title) {
    // This branch and A11 have no title alternative, so only the form code reaches them.
    if (form.endsWith("A01")) {
      // A01, A12 and A13 use the Xdata connection. Most other branches use the POS connection, and
      // the N branches use the salary connection.
      Connection c = DatabaseManager.getXdataConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "s_station", true, false, 1.0, 0.9);
      // Starting the window on its own thread lets printReport go on right away. The reload calls
      // below therefore run while the window is still being built or shown.
      new Thread(task).start();
      // The station list and the footer notes are reloaded from the database here, so the cached
      // copies on DatabaseManager reflect the station table.
      DatabaseManager.config.loadStations();
      DatabaseManager.stationConfig.loadFooterNotes(DatabaseManager.getInvConnection());
    } else if (form.endsWith("A02") || title.equals("產品類別")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_cate", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A03") || title.equals("產業別")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_industry", false, false, 0.6, 0.8);
      new Thread(task).start();
    } else if (form.endsWith("A04") || title.equals("倉庫別")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_stk", false, false, 0.5, 0.6);
      new Thread(task).start();
    } else if (form.endsWith("A05") || title.contains("國際貿易條件")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_trade", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A06") || title.equals("表單編號")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_form", false, false, 0.8, 1.0);
      new Thread(task).start();
    } else if (form.endsWith("A07") || title.equals("度量衡表")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_unit", false, false, 0.8, 1.0);
      new Thread(task).start();
    } else if (form.endsWith("A08") || title.equals("出廠檢附設定-出貨")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_factory", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A09") || title.equals("出廠檢附設定-品管")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_factory_qc", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A10") || title.equals("銀行編號")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_bank", false, false, 0.6, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A11")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_other", true, false, 1.0, 0.9);
      new Thread(task).start();
      // Settings are reloaded into DatabaseManager.config right after the window thread starts.
      DatabaseManager.config.loadSettings();
    } else if (form.endsWith("A12") || title.equals("設備連接埠")) {
      Connection c = DatabaseManager.getXdataConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_device", false, false, 0.7, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A13") || title.equals("片語設定")) {
      Connection c = DatabaseManager.getXdataConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_phrase", false, false, 0.7, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A14") || title.equals("幣別")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_currency", false, false, 0.6, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("A15") || title.equals("每月匯率")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new QueryWindow(shell, form + " " + title, c, "d_exchange_month", 0.8, 0.9, 0.4, true);
      new Thread(task).start();
    } else if (form.endsWith("A16") || title.equals("每旬匯率")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new QueryWindow(shell, form + " " + title, c, "d_exchange_paragraph", 0.8, 0.9, 0.4, true);
      new Thread(task).start();
    } else if (form.endsWith("B01") || title.equals("客戶編號")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.grid.DataEntryWindow(shell, form + " " + title, c, "d_cust", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("B02") || title.equals("客戶財務")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_cust_acc", false, false, 0.7, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("B03") || title.equals("客戶出貨")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.grid.DataEntryWindow(shell, form + " " + title, c, "d_cust_out", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("B04") || title.equals("客戶運輸")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.grid.DataEntryWindow(shell, form + " " + title, c, "d_cust_transport", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("B05") || title.equals("客戶品管")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_cust_qc", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("B06") || title.equals("客戶通訊地址")) {
      // The address type goes into the shared configHolder before the editor is built. It is set
      // back to empty once the thread is started, so later branches see an empty address type.
      DatabaseManager.configHolder.setAddressType("通訊");
      Connection c = DatabaseManager.getPosConnection();
      // B06, B07 and B08 open the same master table and the same detail table with identical
      // arguments. They differ only in the address type placed in configHolder beforehand.
      Runnable task = new RecordEditor(shell, form + " " + title, c,
          "d_cust_addr", "d_cust_addr_detl",
          false, false, 1.0, 0.9,
          0.46, true, 0);
      new Thread(task).start();
      DatabaseManager.configHolder.setAddressType("");
    } else if (form.endsWith("B07") || title.equals("客戶發票地址")) {
      // This branch is the same as the one above with a different address type value.
      DatabaseManager.configHolder.setAddressType("發票");
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new RecordEditor(shell, form + " " + title, c,
          "d_cust_addr", "d_cust_addr_detl",
          false, false, 1.0, 0.9,
          0.46, true, 0);
      new Thread(task).start();
      DatabaseManager.configHolder.setAddressType("");
    } else if (form.endsWith("B08") || title.equals("客戶送貨地址")) {
      // This branch is the same again, with a third address type value.
      DatabaseManager.configHolder.setAddressType("送貨");
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new RecordEditor(shell, form + " " + title, c,
          "d_cust_addr", "d_cust_addr_detl",
          false, false, 1.0, 0.9,
          0.46, true, 0);
      new Thread(task).start();
      DatabaseManager.configHolder.setAddressType("");
    } else if (form.endsWith("C01") || title.equals("廠商編號")) {
      // The station id is set to this fixed code before the supplier window opens. Unlike the
      // address type, it is not reset afterward, so the value stays in configHolder for later
      // actions.
      DatabaseManager.configHolder.setStationId("SLI01");
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.grid.DataEntryWindow(shell, form + " " + title, c, "d_supply", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("C02") || title.equals("廠商財務")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_supply_acc", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("C03") || title.equals("廠商通訊地址")) {
      // C03 and C04 follow the B06 pattern on the supplier address tables, with the address type
      // set first and cleared after the thread starts.
      DatabaseManager.configHolder.setAddressType("通訊");
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new RecordEditor(shell, form + " " + title, c,
          "d_supply_addr", "d_supply_addr_detl",
          false, false, 1.0, 0.9,
          0.46, true, 0);
      new Thread(task).start();
      DatabaseManager.configHolder.setAddressType("");
    } else if (form.endsWith("C04") || title.equals("廠商發票地址")) {
      DatabaseManager.configHolder.setAddressType("發票");
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new RecordEditor(shell, form + " " + title, c,
          "d_supply_addr", "d_supply_addr_detl",
          false, false, 1.0, 0.9,
          0.46, true, 0);
      new Thread(task).start();
      DatabaseManager.configHolder.setAddressType("");
    } else if (form.endsWith("D01") || title.equals("產品編號")) {
      Connection c = DatabaseManager.getPosConnection();
      // The product table name is the prefix "d_prd_" joined with the static year field.
      String tableName = "d_prd_" + year;
      Runnable task = new ProductEntryWindow(shell, form + " " + title, c, tableName, false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("D02") || title.equals("產品包裝材料")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new DataEntryWindow(shell, form + " " + title, c, "d_prd_package", false, false, 1.0, 0.9);
      new Thread(task).start();
    } else if (form.endsWith("D03") || title.equals("客戶產品編號")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new EntryWindow(shell, form + " " + title, c, "d_prd_cust", false, false, 1.0, 0.9, 0.55, 0);
      new Thread(task).start();
    } else if (form.endsWith("D04") || title.equals("客戶產品|品管")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.editor2.RecordEditor(shell, form + " " + title, c, "d_prd_cust_qc", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("D05") || title.equals("客戶產品|包裝")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new RecordEditorWindow(shell, form + " " + title, c, "d_prd_cust_package", false, false, 1.0, 0.9, 0.5, 0);
      new Thread(task).start();
    } else if (form.endsWith("E01") || title.equals("BOM(結構)")) {
      Connection c = DatabaseManager.getPosConnection();
      // E01 and E02 open a master table and a detail table together through the bom RecordEditor.
      // They differ only in the table pair.
      Runnable task = new app.bom.RecordEditor(shell, form + " " + title, c, "d_bom", "d_bom_detl", false, false, 1.0, 0.9, 0.46, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("E02") || title.equals("BOM(包裝)")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.bom.RecordEditor(shell, form + " " + title, c, "d_bom_pack", "d_bom_pack_detl", false, false, 1.0, 0.9, 0.46, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("E03")) {
      // Clearing the rows first means answers left from an earlier dialog are not read as input
      // for this report.
      DatabaseManager.queryState.clearRows();
      // Each element is a String array describing one dialog row. The answers are read back by
      // position in the same order the rows are added.
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始母件編號", "15", "upper", "bom_id"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束母件編號", "15", "upper", "bom_id"};
      dataSet.addElement(data2);
      // The dialog runs on its own thread. The title shown is the form code and the menu title
      // joined by a space.
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      // The inputs are used only when queryState reports that rows are ready at this point;
      // otherwise the branch ends without a report.
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginId = "";
        String endId = "";
        // If the answer count is not exactly two, both ids stay empty. Two empty strings compare
        // equal, so the range test below still passes.
        if (dataVector.size() == 2) {
          beginId = (String) dataVector.get(0);
          endId = (String) dataVector.get(1);
        }
        // The comparison is lexicographic, not numeric. For example, "B100" versus "A999" passes
        // because 'B' sorts after 'A', while "9" versus "10" fails because '9' sorts after '1'.
        if (endId.compareTo(beginId) >= 0) {
          // The suggested file is the configured report directory followed by the form code and
          // ".pdf". The directory string is used as returned, with no separator added.
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          // An empty path from the chooser is treated as cancel, and nothing else happens.
          if (fileName.length() > 0) {
            String[] items = new String[] {beginId, endId};
            // The family string "bom" and the index select which report is produced. The items
            // array carries the begin and end ids in dialog order.
            Runnable task = new ReportProgressDialog(shell, fileName, "bom", 1, items);
            new Thread(task).start();
            // The output is checked through its absolute path. If a file is there at this point it
            // is opened; otherwise the error box below reports that the report could not be
            // produced because no data was found.
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("E04")) {
      // This is the same flow as E03, using a different id column and report index 2.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始子件編號", "15", "upper", "matr_id"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束子件編號", "15", "upper", "matr_id"};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginId = "";
        String endId = "";
        if (dataVector.size() == 2) {
          beginId = (String) dataVector.get(0);
          endId = (String) dataVector.get(1);
        }
        if (endId.compareTo(beginId) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {beginId, endId};
            Runnable task = new ReportProgressDialog(shell, fileName, "bom", 2, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("E05")) {
      // This is the same flow as E03, using the pack id column, a shorter field width and report
      // index 3.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始台包裝代碼", "11", "upper", "pack_id"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束台包裝代碼", "11", "upper", "pack_id"};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginId = "";
        String endId = "";
        if (dataVector.size() == 2) {
          beginId = (String) dataVector.get(0);
          endId = (String) dataVector.get(1);
        }
        if (endId.compareTo(beginId) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {beginId, endId};
            Runnable task = new ReportProgressDialog(shell, fileName, "bom", 3, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("E06")) {
      // This is the same flow as E03 with report index 4. Here the third element of each row is
      // empty instead of "upper".
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始子件編號", "15", "", "pack_matr_id"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束子件編號", "15", "", "pack_matr_id"};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginId = "";
        String endId = "";
        if (dataVector.size() == 2) {
          beginId = (String) dataVector.get(0);
          endId = (String) dataVector.get(1);
        }
        if (endId.compareTo(beginId) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {beginId, endId};
            Runnable task = new ReportProgressDialog(shell, fileName, "bom", 4, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("E07")) {
      // E07 opens a query window for one month instead of writing a PDF. Period stays empty unless
      // a valid month comes back.
      String period = "";
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      // The fifth element pre-fills the row. It is the current year as a string followed directly
      // by whatever getCurrentMonth returns.
      String[] data = new String[] {"估算月份", "6", "0123456789", "month",
          String.valueOf(DbUtil.currentYear()) + DbUtil.getCurrentMonth()};
      dataSet.addElement(data);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String month = "";
        // A month is taken only when exactly one answer comes back.
        if (dataVector.size() == 1) {
          month = (String) dataVector.get(0);
        }
        // A month that fails isValidYearMonth leaves period empty, and the length test that
        // follows then returns.
        if (DbUtil.isValidYearMonth(month)) period = month;
      }
      // This returns when the dialog gave no rows, the answer count was wrong, or the month was
      // rejected; in each case period is still empty.
      if (period.length() != 6) return;
      // The period is placed in configHolder before the query window is built, and it is cleared
      // again once the thread is started.
      DatabaseManager.configHolder.setPeriod(period);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new QueryWindow(shell, form + " " + title, c, "d_safe", 0.9, 0.9, 0.4, true);
      new Thread(task).start();
      DatabaseManager.configHolder.setPeriod("");
    } else if (form.endsWith("E08")) {
      // E08 and E09 take a date range, an id range and an optional order date. They then call
      // ExchangeReport directly instead of starting a ReportProgressDialog thread.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始需求日期", "10", "0123456789/", "date"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束需求日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"起始子件編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"結束子件編號", "15", "", "prd_id"};
      dataSet.addElement(data4);
      // This row has an empty column name and an empty fifth element, so the order date starts
      // blank and may be left blank.
      String[] data5 = new String[] {"訂單日期(西元年/月/日)", "10", "0123456789/", "", ""};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginDate = "";
        String endDate = "";
        String beginId = "";
        String endId = "";
        String expire = "";
        // Without exactly five answers all values stay empty, and the length test on the dates
        // then blocks the report.
        if (dataVector.size() == 5) {
          beginDate = (String) dataVector.get(0);
          endDate = (String) dataVector.get(1);
          beginId = (String) dataVector.get(2);
          endId = (String) dataVector.get(3);
          expire = (String) dataVector.get(4);
        }
        // Both dates must be exactly ten characters long. Their order is then compared as text,
        // which works only while both share the same zero-padded layout.
        if (beginDate.length() == 10 && endDate.length() == 10) {
          // The order date is accepted when it is empty, or when it is ten characters long and
          // passes isValidDate. The two range dates here are checked only for length and order,
          // not with isValidDate.
          if (endDate.compareTo(beginDate) >= 0 && (expire.length() == 0 || (expire.length() == 10 && DbUtil.isValidDate(expire)))) {
            String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
            if (fileName.length() > 0) {
              // The report runs in this thread, so the existence check on the next lines happens
              // after this call returns.
              ExchangeReport.runChunkReportDialog(fileName, beginDate, endDate, beginId, endId, expire);
              File file = new File(fileName);
              if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
              else {
                MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                warning.setText("提示訊息");
                warning.setMessage("無法產生報表\n\n查無資料");
                warning.open();
              }
            }
          }
        }
      }
    } else if (form.endsWith("E09")) {
      // This is the same input set and checks as E08. The only difference is that the report goes
      // through runPackReportDialog.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始需求日期", "10", "0123456789/", "date"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束需求日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"起始子件編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"結束子件編號", "15", "", "prd_id"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"訂單日期(西元年/月/日)", "10", "0123456789/", "", ""};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginDate = "";
        String endDate = "";
        String beginId = "";
        String endId = "";
        String expire = "";
        if (dataVector.size() == 5) {
          beginDate = (String) dataVector.get(0);
          endDate = (String) dataVector.get(1);
          beginId = (String) dataVector.get(2);
          endId = (String) dataVector.get(3);
          expire = (String) dataVector.get(4);
        }
        if (beginDate.length() == 10 && endDate.length() == 10) {
          if (endDate.compareTo(beginDate) >= 0 &&  (expire.length() == 0 || (expire.length() == 10 && DbUtil.isValidDate(expire)))) {
            String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
            if (fileName.length() > 0) {
              ExchangeReport.runPackReportDialog(fileName, beginDate, endDate, beginId, endId, expire);
              File file = new File(fileName);
              if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
              else {
                MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                warning.setText("提示訊息");
                warning.setMessage("無法產生報表\n\n查無資料");
                warning.open();
              }
            }
          }
        }
      }
    } else if (form.endsWith("F01") || title.equals("客戶訂單")) {
      // The order editor opens a master table and a detail table, with true passed as the second
      // boolean, unlike the reference tables above.
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new OrderEditWindow(shell, form + " " + title, c, "d_order", "d_order_detl",
          false, true, 1.0, 0.9, 0.56, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("F02")) {
      // F02, F03 and F04 each ask for a start and end notice number. They first prepare data from
      // that range and then open an editor on the result.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始通知單號", "5", "01234567890", ""};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束通知單號", "5", "01234567890", ""};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String orderNo1 = "";
        String orderNo2 = "";
        if (dataVector.size() == 2) {
          orderNo1 = (String) dataVector.get(0);
          orderNo2 = (String) dataVector.get(1);
        }
        // Only the first number's length is tested. The second number is passed on as entered, so
        // an empty end value can still reach the copy.
        if (orderNo1.length() == 5) {
          // The copy is made before the window is built, so the d_order_eng window opens on the
          // rows this call has just written.
          DbUtil.copyEngOrders(orderNo1, orderNo2);
          Connection c = DatabaseManager.getPosConnection();
          Runnable task = new OrderForm(shell, form + " " + title, c, "d_order_eng", false, false, 1.0, 0.9);
          new Thread(task).start();
        }
      }
    } else if (form.endsWith("F03")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始通知單號", "5", "01234567890", ""};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束通知單號", "5", "01234567890", ""};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String orderNo1 = "";
        String orderNo2 = "";
        if (dataVector.size() == 2) {
          orderNo1 = (String) dataVector.get(0);
          orderNo2 = (String) dataVector.get(1);
        }
        if (orderNo1.length() == 5) {
          // createQcTable returns the name of the table it made, and an empty string when it could
          // not make one; the empty case goes to the warning below.
          String tableName = DbUtil.createQcTable(orderNo1, orderNo2);
          if (tableName.length() > 0) {
            Connection c = DatabaseManager.getPosConnection();
            Runnable task = new TableEditWindow(shell, form + " " + title, c, tableName, false, false, 1.0, 0.9);
            new Thread(task).start();
            // The table is dropped on the same connection right after the window thread starts.
            // Any exception from the drop is caught and ignored.
            try {
              Statement st = c.createStatement();
              st.execute("drop table " + tableName);
            } catch (Exception ex) {
            }
          } else {
            // The warning shows the notice number range that failed, so the user can see which
            // input produced no table.
            MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
            warning.setText("提示訊息");
            warning.setMessage("無法產生資料表\n\n 通知單號 " + orderNo1 + " - " + orderNo2);
            warning.open();
          }
        }
      }
    } else if (form.endsWith("F04")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"起始通知單號", "5", "01234567890", ""};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束通知單號", "5", "01234567890", ""};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String orderNo1 = "";
        String orderNo2 = "";
        if (dataVector.size() == 2) {
          orderNo1 = (String) dataVector.get(0);
          orderNo2 = (String) dataVector.get(1);
        }
        if (orderNo1.length() == 5) {
          // The outgoing-order rows are copied for the range first, then d_order_out is opened in
          // a DataFormWindow.
          DbUtil.copyOutgoingOrders(orderNo1, orderNo2);
          Connection c = DatabaseManager.getPosConnection();
          Runnable task = new DataFormWindow(shell, form + " " + title, c, "d_order_out", false, false, 1.0, 0.9);
          new Thread(task).start();
        }
      }
    } else if (form.endsWith("F05")) {
      // F05 through F09 pre-fill the company code with the current station id from config, and
      // pass it as the first item to the "order" report family.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始訂單日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束訂單日期", "10", "0123456789/", "date"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginDate = "";
        String endDate = "";
        String beginId = "";
        String endId = "";
        if (dataVector.size() == 5) {
          facter = (String) dataVector.get(0);
          beginDate = (String) dataVector.get(1);
          endDate = (String) dataVector.get(2);
          beginId = (String) dataVector.get(3);
          endId = (String) dataVector.get(4);
        }
        // Both dates must be ten characters long and in non-decreasing text order. There is no
        // isValidDate call in this branch.
        if (beginDate.length() == 10 && endDate.length() == 10) {
          if (endDate.compareTo(beginDate) >= 0) {
            String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
            if (fileName.length() > 0) {
              // The items follow the dialog order: company code, date range, then customer range.
              String[] items = new String[] {facter, beginDate, endDate, beginId, endId};
              Runnable task = new ReportProgressDialog(shell, fileName, "order", 1, items);
              new Thread(task).start();
              File file = new File(fileName);
              if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
              else {
                MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                warning.setText("提示訊息");
                warning.setMessage("無法產生報表\n\n查無資料");
                warning.open();
              }
            }
          }
        }
      }
    } else if (form.endsWith("F06")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始客戶產品編號", "25", "upper", "prd_cust_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束客戶產品編號", "25", "upper", "prd_cust_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data5);
      // This status row defaults to "1" and its accepted characters are limited to 0, 1 and 2.
      String[] data6 = new String[] {"訂單狀況[0]全部[1]未完[2]完成", "1", "012", "", "1"};
      dataSet.addElement(data6);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId1 = "";
        String endId1 = "";
        String beginId2 = "";
        String endId2 = "";
        String cond = "";
        if (dataVector.size() == 6) {
          facter = (String) dataVector.get(0);
          beginId1 = (String) dataVector.get(1);
          endId1 = (String) dataVector.get(2);
          beginId2 = (String) dataVector.get(3);
          endId2 = (String) dataVector.get(4);
          cond = (String) dataVector.get(5);
        }
        // This test uses String.contains, so an empty status passes, as do "1" and "12", while "3"
        // fails. The id ranges are not compared in this branch.
        if ("012".contains(cond)) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId1, endId1, beginId2, endId2, cond};
            Runnable task = new ReportProgressDialog(shell, fileName, "order", 2, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("F07")) {
      // F07 checks only the status value. The customer range and the due-date range are passed to
      // the report without length or order tests.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束客戶編號", "10", "upper", "cust_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data5);
      String[] data6 = new String[] {"訂單狀況[0]全部[1]未完[2]完成", "1", "012", "", "1"};
      dataSet.addElement(data6);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        String cond = "";
        if (dataVector.size() == 6) {
          facter = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          beginDate = (String) dataVector.get(3);
          endDate = (String) dataVector.get(4);
          cond = (String) dataVector.get(5);
        }
        if ("012".contains(cond)) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId, endId, beginDate, endDate, cond};
            Runnable task = new ReportProgressDialog(shell, fileName, "order", 3, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("F08")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"訂單狀況[0]全部[1]未完[2]完成", "1", "012", "", "1"};
      dataSet.addElement(data4);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginDate = "";
        String endDate = "";
        String cond = "";
        if (dataVector.size() == 4) {
          facter = (String) dataVector.get(0);
          beginDate = (String) dataVector.get(1);
          endDate = (String) dataVector.get(2);
          cond = (String) dataVector.get(3);
        }
        // F08 needs a status accepted by "012".contains and two ten-character dates in order
        // before it asks for a path.
        if ("012".contains(cond) && beginDate.length() == 10 && endDate.length() == 10) {
          if (endDate.compareTo(beginDate) >= 0) {
            String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
            if (fileName.length() > 0) {
              String[] items = new String[] {facter, beginDate, endDate, cond};
              Runnable task = new ReportProgressDialog(shell, fileName, "order", 4, items);
              new Thread(task).start();
              File file = new File(fileName);
              if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
              else {
                MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
                warning.setText("提示訊息");
                warning.setMessage("無法產生報表\n\n查無資料");
                warning.open();
              }
            }
          }
        }
      }
    } else if (form.endsWith("F09")) {
      // F09 works on months, not dates, and selects report index 6 of the "order" family.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始預交月份", "6", "0123456789", "month"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束預交月份", "6", "0123456789", "month"};
      dataSet.addElement(data3);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginDate = "";
        String endDate = "";
        if (dataVector.size() == 3) {
          facter = (String) dataVector.get(0);
          beginDate = (String) dataVector.get(1);
          endDate = (String) dataVector.get(2);
        }
        // Both months must be six characters long and the end must not sort before the start. For
        // example, a start of "202401" with an end of "202312" fails at the comparison.
        if (beginDate.length() == 6 && endDate.length() == 6 && endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginDate, endDate};
            Runnable task = new ReportProgressDialog(shell, fileName, "order", 6, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("G01") || title.equals("銷貨單")) {
      // G01, G02, I02 and J01 each open a master table and a detail table with true as the second
      // boolean. The classes differ: G01 and I02 use two different RecordEditor packages, G02 uses
      // app.form.db's OrderEditWindow and J01 uses OrderEntryWindow.
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.editor4.RecordEditor(shell, form + " " + title, c, "d_prd_out", "d_prd_out_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("G02") || title.equals("銷退單")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.form.db.OrderEditWindow(shell, form + " " + title, c, "d_prd_oub", "d_prd_oub_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("G03")) {
      // G03 asks for a company code and a range of sales years for the "prd_out" report.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始銷售年度", "4", "0123456789", "year"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束銷售年度", "4", "0123456789", "year"};
      dataSet.addElement(data3);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginDate = "";
        String endDate = "";
        if (dataVector.size() == 3) {
          facter = (String) dataVector.get(0);
          beginDate = (String) dataVector.get(1);
          endDate = (String) dataVector.get(2);
        }
        // Each year must be four characters long and pass isDigits. A text comparison of two
        // equal-length digit strings orders them numerically, for example "1999" before "2000".
        if (beginDate.length() == 4 && DbUtil.isDigits(beginDate) && endDate.length() == 4 && DbUtil.isDigits(endDate) &&
            endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginDate, endDate};
            Runnable task = new ReportProgressDialog(shell, fileName, "prd_out", 1, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("H01") || title.equals("採購單")) {
      // Before the purchase window opens, the user picks one of two station codes from a list. The
      // chosen code is what goes into configHolder.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"SLI01", "台灣"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"SLI02", "菲律賓"};
      itemVector.addElement(item2);
      String station = MessageDialogs.selectItem(shell, itemVector);
      // An empty selection is treated as cancel and ends the call before any window or connection
      // is touched.
      if (station.length() == 0) return;
      // The station id stays in configHolder after this branch. C01 also sets it, so whichever of
      // the two ran last decides the stored value.
      DatabaseManager.configHolder.setStationId(station);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.table2.DataEntryWindow(shell, form + " " + title, c, "d_purch", "d_purch_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("H02")) {
      // H02 and H03 feed the "purch" report family. The last row defaults to "1" and accepts only
      // the characters 1 and 2.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始產品編號", "15", "", "prd_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束產品編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始預進日期", "10", "0123456789/", "date"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束預進日期", "10", "0123456789/", "date"};
      dataSet.addElement(data5);
      String[] data6 = new String[] {"1.不計 2.未完成", "1", "12", "", "1"};
      dataSet.addElement(data6);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        String condition = "";
        if (dataVector.size() == 6) {
          facter = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          beginDate = (String) dataVector.get(3);
          endDate = (String) dataVector.get(4);
          condition = (String) dataVector.get(5);
        }
        // As with "012", "12".contains accepts an empty condition, while "3" is rejected. The
        // dates must pass isValidDate and be ten characters long in order.
        if ("12".contains(condition) && DbUtil.isValidDate(beginDate) && DbUtil.isValidDate(endDate) &&
            beginDate.length() == 10 && endDate.length() == 10 && endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId, endId, beginDate, endDate, condition};
            Runnable task = new ReportProgressDialog(shell, fileName, "purch", 1, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("H03")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      // H03 differs from H02 only in filtering by supplier id instead of product id, and in using
      // report index 2.
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始廠商編號", "9", "upper", "supply_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束廠商編號", "9", "upper", "supply_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始預進日期", "10", "0123456789/", "date"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束預進日期", "10", "0123456789/", "date"};
      dataSet.addElement(data5);
      String[] data6 = new String[] {"1.不計 2.未完成", "1", "12", "", "1"};
      dataSet.addElement(data6);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        String condition = "";
        if (dataVector.size() == 6) {
          facter = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          beginDate = (String) dataVector.get(3);
          endDate = (String) dataVector.get(4);
          condition = (String) dataVector.get(5);
        }
        if ("12".contains(condition) && DbUtil.isValidDate(beginDate) && DbUtil.isValidDate(endDate) &&
            beginDate.length() == 10 && endDate.length() == 10 && endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId, endId, beginDate, endDate, condition};
            Runnable task = new ReportProgressDialog(shell, fileName, "purch", 2, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("I01") || title.equals("進貨單")) {
      // A warehouse code is picked first and stored in configHolder as the stock id. Cancelling
      // ends the call, as in H01.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"A", "台灣倉庫"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"B", "菲律賓倉庫"};
      itemVector.addElement(item2);
      String[] item3 = new String[] {"C", "外包商倉庫"};
      itemVector.addElement(item3);
      String stock = MessageDialogs.selectItem(shell, itemVector);
      if (stock.length() == 0) return;
      DatabaseManager.configHolder.setStockId(stock);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.dataentry.DataEntryWindow(shell, form + " " + title, c, "d_prd_in", "d_prd_in_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("I02") || title.equals("進貨退回單") || title.equals("進退單")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new app.editor3.RecordEditor(shell, form + " " + title, c, "d_prd_inb", "d_prd_inb_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("I03")) {
      // I03 and I04 feed the "prd_in" report family. They differ only in the id column the range
      // filters on and in the report index.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始產品編號", "15", "", "prd_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束產品編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始進貨日期", "10", "0123456789/", "date"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束進貨日期", "10", "0123456789/", "date"};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        if (dataVector.size() == 5) {
          facter = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          beginDate = (String) dataVector.get(3);
          endDate = (String) dataVector.get(4);
        }
        // Both dates go through isValidDate as well as the length and order tests. The id range
        // and the company code are not checked.
        if (DbUtil.isValidDate(beginDate) && DbUtil.isValidDate(endDate) && beginDate.length() == 10 && endDate.length() == 10 &&
            endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId, endId, beginDate, endDate};
            Runnable task = new ReportProgressDialog(shell, fileName, "prd_in", 1, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("I04")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String stationNo = DatabaseManager.config.getCurrentStationId();
      String[] data1 = new String[] {"公司代碼", "5", "upper", "station_id", stationNo};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"起始廠商編號", "9", "upper", "supply_id"};
      dataSet.addElement(data2);
      String[] data3 = new String[] {"結束廠商編號", "9", "upper", "supply_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"起始進貨日期", "10", "0123456789/", "date"};
      dataSet.addElement(data4);
      String[] data5 = new String[] {"結束進貨日期", "10", "0123456789/", "date"};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String facter = "";
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        if (dataVector.size() == 5) {
          facter = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          beginDate = (String) dataVector.get(3);
          endDate = (String) dataVector.get(4);
        }
        if (DbUtil.isValidDate(beginDate) && DbUtil.isValidDate(endDate) && beginDate.length() == 10 && endDate.length() == 10 &&
            endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {facter, beginId, endId, beginDate, endDate};
            Runnable task = new ReportProgressDialog(shell, fileName, "prd_in", 2, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("J01") || title.equals("樣品生產單")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new OrderEntryWindow(shell, form + " " + title, c, "d_sample", "d_sample_detl",
          false, true, 1.0, 0.9, 0.5, true, 0);
      new Thread(task).start();
    } else if (form.endsWith("K01")) {
      // K01 through K06 open ui.DataEntryWindow on pairs of master and detail tables. K02 and K03
      // pass true as the first of the three booleans, and the rest pass false.
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc", "d_mc_detl",
          1.0, 0.95, 0.5, false, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K02")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc1", "d_mc1_detl",
          1.0, 0.95, 0.5, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K03")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc2", "d_mc2_detl",
          1.0, 0.95, 0.5, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K04")) {
      Connection c = DatabaseManager.getPosConnection();
      // K04, K05 and K06 each pair a different master table with the same detail table.
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc", "d_mc_detlp",
          1.0, 0.95, 0.5, false, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K05")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc1", "d_mc_detlp",
          1.0, 0.95, 0.5, false, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K06")) {
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ui.DataEntryWindow(shell, form + " " + title, c, "d_mc2", "d_mc_detlp",
          1.0, 0.95, 0.5, false, true, true);
      new Thread(task).start();
    } else if (form.endsWith("K07")) {
      // K07 asks only for a due-date range. The two dates go to report index 1 of the "mc" family.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"客戶訂單起始預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"客戶訂單結束預交日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginDate = "";
        String endDate = "";
        if (dataVector.size() == 2) {
          beginDate = (String) dataVector.get(0);
          endDate = (String) dataVector.get(1);
        }
        // Both dates must be ten characters long, valid for isValidDate, and in non-decreasing
        // text order.
        if (beginDate.length() == 10 && endDate.length() == 10 &&
          DbUtil.isValidDate(beginDate) && DbUtil.isValidDate(endDate) && endDate.compareTo(beginDate) >= 0) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {beginDate, endDate};
            Runnable task = new ReportProgressDialog(shell, fileName, "mc", 1, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("L01")) {
      // L01 through L04 share one shape: pick a warehouse, store its code as the stock id, then
      // open a ReportWindow on a master table and a detail table. Cancelling the pick ends the
      // call.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"A", "台灣倉庫"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"B", "菲律賓倉庫"};
      itemVector.addElement(item2);
      String[] item3 = new String[] {"C", "外包商倉庫"};
      itemVector.addElement(item3);
      String stock = MessageDialogs.selectItem(shell, itemVector);
      if (stock.length() == 0) return;
      DatabaseManager.configHolder.setStockId(stock);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ReportWindow(shell, form + " " + title, c, "d_matr_out", "d_matr_out_detl",
          1.0, 0.9, 0.35, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("L02")) {
      // This is the same as L01 on the return tables.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"A", "台灣倉庫"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"B", "菲律賓倉庫"};
      itemVector.addElement(item2);
      String[] item3 = new String[] {"C", "外包商倉庫"};
      itemVector.addElement(item3);
      String stock = MessageDialogs.selectItem(shell, itemVector);
      if (stock.length() == 0) return;
      DatabaseManager.configHolder.setStockId(stock);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ReportWindow(shell, form + " " + title, c, "d_matr_outb", "d_matr_outb_detl",
          1.0, 0.9, 0.35, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("L03")) {
      // This is the same as L01 on another table pair.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"A", "台灣倉庫"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"B", "菲律賓倉庫"};
      itemVector.addElement(item2);
      String[] item3 = new String[] {"C", "外包商倉庫"};
      itemVector.addElement(item3);
      String stock = MessageDialogs.selectItem(shell, itemVector);
      if (stock.length() == 0) return;
      DatabaseManager.configHolder.setStockId(stock);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ReportWindow(shell, form + " " + title, c, "d_mpd_in", "d_mpd_in_detl",
          1.0, 0.9, 0.35, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("L04")) {
      // This is the same as L01 on the last table pair.
      Vector itemVector = new Vector();
      String[] item1 = new String[] {"A", "台灣倉庫"};
      itemVector.addElement(item1);
      String[] item2 = new String[] {"B", "菲律賓倉庫"};
      itemVector.addElement(item2);
      String[] item3 = new String[] {"C", "外包商倉庫"};
      itemVector.addElement(item3);
      String stock = MessageDialogs.selectItem(shell, itemVector);
      if (stock.length() == 0) return;
      DatabaseManager.configHolder.setStockId(stock);
      Connection c = DatabaseManager.getPosConnection();
      Runnable task = new ReportWindow(shell, form + " " + title, c, "d_mpd_io", "d_mpd_io_detl",
          1.0, 0.9, 0.35, true, true, true);
      new Thread(task).start();
    } else if (form.endsWith("M01")) {
      // The product range rows come first here, then the dates, then the warehouse. The answers
      // are read back in that order.
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data3 = new String[] {"起始產品編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"結束產品編號", "15", "", "prd_id"};
      dataSet.addElement(data4);
      String[] data1 = new String[] {"起始日期", "10", "0123456789/", "date"};
      dataSet.addElement(data1);
      String[] data2 = new String[] {"結束日期", "10", "0123456789/", "date"};
      dataSet.addElement(data2);
      String[] data5 = new String[] {"倉庫別", "1", "upper", ""};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String beginId = "";
        String endId = "";
        String beginDate = "";
        String endDate = "";
        String stockType = "";
        if (dataVector.size() == 5) {
          beginId = (String) dataVector.get(0);
          endId = (String) dataVector.get(1);
          beginDate = (String) dataVector.get(2);
          endDate = (String) dataVector.get(3);
          stockType = (String) dataVector.get(4);
        }
        // A start product id is required, but the end id is not checked. The warehouse may be
        // empty or any substring of "ABC" such as "B"; an input like "D" is rejected.
        if (beginId.length() > 0 && beginDate.length() == 10 && endDate.length() == 10 && DbUtil.isValidDate(beginDate) &&
            DbUtil.isValidDate(endDate) && endDate.compareTo(beginDate) >= 0 && (stockType.length() == 0 || "ABC".contains(stockType))) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {beginId, endId, beginDate, endDate, stockType};
            Runnable task = new ReportProgressDialog(shell, fileName, "stock", 1, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("M02")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      // The month row is pre-filled the same way as in E07, from the current year and month
      // helpers.
      String[] data1 = new String[] {"西年月份", "6", "0123456789", "month",
          String.valueOf(DbUtil.currentYear()) + DbUtil.getCurrentMonth()};
      dataSet.addElement(data1);
      String[] data3 = new String[] {"起始產品編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"結束產品編號", "15", "", "prd_id"};
      dataSet.addElement(data4);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String month = "";
        String beginId = "";
        String endId = "";
        if (dataVector.size() == 3) {
          month = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
        }
        // Only the month is validated. The product ids are passed on as entered, even if they are
        // empty.
        if (DbUtil.isValidYearMonth(month)) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {month, beginId, endId};
            Runnable task = new ReportProgressDialog(shell, fileName, "stock", 2, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.endsWith("M03")) {
      DatabaseManager.queryState.clearRows();
      Vector dataSet = new Vector();
      String[] data1 = new String[] {"西年月份", "6", "0123456789", "month",
          String.valueOf(DbUtil.currentYear()) + DbUtil.getCurrentMonth()};
      dataSet.addElement(data1);
      String[] data3 = new String[] {"起始產品編號", "15", "", "prd_id"};
      dataSet.addElement(data3);
      String[] data4 = new String[] {"結束產品編號", "15", "", "prd_id"};
      dataSet.addElement(data4);
      // The warehouse row starts as "B".
      String[] data5 = new String[] {"倉庫別", "1", "upper", "B"};
      dataSet.addElement(data5);
      new Thread(new ConditionInputDialog(shell, "", dataSet, form + " " + title)).start();
      if (DatabaseManager.queryState.isRowsReady()) {
        Vector dataVector = DatabaseManager.queryState.getRows();
        String month = "";
        String beginId = "";
        String endId = "";
        String stock = "";
        if (dataVector.size() == 4) {
          month = (String) dataVector.get(0);
          beginId = (String) dataVector.get(1);
          endId = (String) dataVector.get(2);
          stock = (String) dataVector.get(3);
        }
        // "AB".contains lets an empty value, "A", "B" or "AB" through, and rejects "C".
        if (DbUtil.isValidYearMonth(month) && "AB".contains(stock)) {
          String fileName = ReportWriter.chooseSavePath(shell, DatabaseManager.config.getReportDir() + form + ".pdf");
          if (fileName.length() > 0) {
            String[] items = new String[] {month, beginId, endId, stock};
            Runnable task = new ReportProgressDialog(shell, fileName, "stock", 3, items);
            new Thread(task).start();
            File file = new File(fileName);
            if (file.getAbsoluteFile().exists()) ReportWriter.openFile(fileName);
            else {
              MessageBox warning = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
              warning.setText("提示訊息");
              warning.setMessage("無法產生報表\n\n查無資料");
              warning.open();
            }
          }
        }
      }
    } else if (form.startsWith("N01") || title.equals("在職員工")) {
      // The last two branches match the code as a prefix with startsWith, unlike every earlier
      // branch. They open employee tables on the salary connection.
      Connection c = DatabaseManager.getSalaryConnection();
      Runnable task = new app.entry3.DataEntryWindow(shell, form + " " + title, c, "m_employee_l",
          false, false, 1.0, 0.9, 0.3, 0);
      new Thread(task).start();
    } else if (form.startsWith("N02") || title.equals("離職員工")) {
      // This is the same as N01 with the other employee table.
      Connection c = DatabaseManager.getSalaryConnection();
      Runnable task = new app.entry3.DataEntryWindow(shell, form + " " + title, c, "m_employee_q",
          false, false, 1.0, 0.9, 0.3, 0);
      new Thread(task).start();
    }
  }
}
