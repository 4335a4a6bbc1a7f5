/*
 * Runs one product action, fixed when the adapter is built, against the owner window's current
 * product. Most actions read a field such as prd_id from the detail table by field name and hand
 * it to a database helper, a dialog thread, a file opener or the report dispatcher. Where data may
 * have changed, the action reloads topRows using the window's key clause and detailRows for
 * matchedRows, then redraws both tables. The safety-stock action gets its month through the shared
 * DatabaseManager.queryState, which it clears before opening the input dialog and reads
 * afterwards.
 */
package app.entry;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.FileOpener;
import app.common.ReportDispatcher;
import app.editor.DbUtil;
import app.menu.ConditionInputDialog;
import app.picker.MessageDialogs;
import app.report.ui.StockCountDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class ActionSelectionAdapter
  extends SelectionAdapter
{
  private ProductEntryWindow owner;
  private final String action;

  ActionSelectionAdapter(ProductEntryWindow owner, String action)
  {
    this.owner = owner;
    this.action = action;
  }
  
  public final void widgetSelected(SelectionEvent selectionEvent)
  {
    Vector values;
    if (this.action.equals("載入安全存量"))
    {
      String month = "";
      
      // Clearing first means a result left over from an earlier dialog cannot be taken as this
      // month.
      DatabaseManager.queryState.clearRows();
      values = new Vector();
      // Describes the single input field; its last entry joins DbUtil.currentYear() and
      // DbUtil.currentMonth().
      values.addElement(new String[] {
        "安全存量估算月份", 
        "6", 
        "0123456789", 
        "month", 
        String.valueOf(DbUtil.currentYear()) + DbUtil.currentMonth() });
      
      new Thread(new ConditionInputDialog(this.owner.shell, "", values, "安全存量")).start();
      // A month is taken only when rows are ready, exactly one value came back and
      // DbUtil.isValidYearMonth accepts it. In every other case month stays "" and the length
      // check below ends the action.
      if (DatabaseManager.queryState.isRowsReady())
      {
        Vector input = DatabaseManager.queryState.getRows();
        String entered = "";
        if (input.size() == 1) {
          entered = (String)input.get(0);
        }
        if (DbUtil.isValidYearMonth(entered)) {
          month = entered;
        }
      }
      // expects a year and month as yyyyMM
      if (month.length() != 6) {
        return;
      }
      // The same result chooses both the message text and the flag passed to showInfo.
      boolean bool = ProductDbHelper.refreshSafetyStock(month);
      
      MessageDialogs.showInfo(this.owner.shell, 
        "載入" + month + "安全存量 :" + (bool ? "完成" : "失敗"), 
        bool);
      if (bool)
      {
        // On success both tables are read again from the database, the detail table still for the
        // same matchedRows.
        this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
        this.owner.reloadTopTable();
        
        this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
        this.owner.reloadDetailTable();
      }
      return;
    }
    if (this.action.equals("複製產品編號"))
    {
      String productId = RecordManager.cellValueByName(this.owner.columnDefs, "prd_id", this.owner.detailTable, 2);
      
      // A non-empty result becomes matchedRows, so the detail table is then read for the rows it
      // returns. An empty result leaves the window unchanged.
      values = ProductDbHelper.copyProductRows(this.owner.shell, this.owner.conn, this.owner.formKey, this.owner.columnDefs, "prd_id", productId);
      if (values.size() > 0)
      {
        this.owner.matchedRows = values;
        this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
        this.owner.reloadTopTable();
        
        this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
        this.owner.reloadDetailTable();
      }
      return;
    }
    String value;
    if (this.action.equals("期初庫存"))
    {
      value = RecordManager.cellValueByName(this.owner.columnDefs, "prd_id", this.owner.detailTable, 2);
      String productName = RecordManager.cellValueByName(this.owner.columnDefs, "prd_cname", this.owner.detailTable, 2);
      // The dialog runs on its own thread, and the detail rows are read again right after it is
      // started.
      new Thread(new StockCountDialog(this.owner.shell, DatabaseManager.config.getTableSuffix(), value, productName)).start();
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadDetailTable();
      return;
    }
    if (this.action.equals("顯示內部圖"))
    {
      value = RecordManager.cellValueByName(this.owner.columnDefs, "draw_name_in", this.owner.detailTable, 2);
      // An empty drawing name opens nothing; the same rule holds for the other two drawing
      // actions.
      if (value.length() > 0) {
        new Thread(new FileOpener(this.owner.shell, value)).start();
      }
    }
    else if (this.action.equals("顯示外部圖"))
    {
      value = RecordManager.cellValueByName(this.owner.columnDefs, "draw_name_out", this.owner.detailTable, 2);
      if (value.length() > 0) {
        new Thread(new FileOpener(this.owner.shell, value)).start();
      }
    }
    else if (this.action.equals("顯示工程圖"))
    {
      value = RecordManager.cellValueByName(this.owner.columnDefs, "draw_name_eng", this.owner.detailTable, 2);
      if (value.length() > 0) {
        new Thread(new FileOpener(this.owner.shell, value)).start();
      }
    }
    else
    {
      // any other action is a report for the current product
      String productId = RecordManager.cellValueByName(this.owner.columnDefs, "prd_id", this.owner.detailTable, 2);
      // The product id is placed in the shared configHolder only for the printReport call and is
      // reset to "" afterwards, so later reports do not see it.
      DatabaseManager.configHolder.setProductId(productId);
      ReportDispatcher.printReport(this.owner.shell, "", this.action);
      DatabaseManager.configHolder.setProductId("");
    }
  }
}
