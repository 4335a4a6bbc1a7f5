/*
 * Handles the window's toolbar buttons by matching the clicked item's text. Navigation buttons set
 * selectedRow, scroll and select it in the top table, read that row's key values into matchedRows,
 * then fetch and redraw the detail rows. Buttons that change data (reload, add, void, delete)
 * first reload topRows with the window's key clause and then redraw both tables. Export asks for
 * confirmation, and exit closes the shell. The adapter keeps no state of its own; every result
 * goes into the owner window's shared fields.
 */
package app.entry;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class NavigationSelectionAdapter
  extends SelectionAdapter
{
  private ProductEntryWindow owner;
  private final ToolItem item;
  /**
   * Title handed to the Excel export.
   */
  private final String title;

  NavigationSelectionAdapter(ProductEntryWindow owner, ToolItem item, String title)
  {
    this.owner = owner;
    this.item = item;
    this.title = title;
  }
  
  public final void widgetSelected(SelectionEvent selectionEvent)
  {
    Vector inserted;
    if (this.item.getText().equals("整理"))
    {
      // The key values are taken from the freshly loaded topRows at selectedRow before either
      // table is redrawn.
      this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
      
      this.owner.matchedRows = RecordManager.rowValuesAt(this.owner.columnDefs, this.owner.topRows, this.owner.selectedRow);
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadTopTable();
      this.owner.reloadDetailTable();
    }
    else if (this.item.getText().equals("上頁"))
    {
      // Moves back one page less a row: with top index 30 and pageSize 20, the selection becomes
      // row 11. Any result of 0 or less is clamped to row 0.
      this.owner.selectedRow = (this.owner.topTable.getTopIndex() - this.owner.pageSize + 1);
      if (this.owner.selectedRow <= 0) {
        this.owner.selectedRow = 0;
      }
      this.owner.topTable.setTopIndex(this.owner.selectedRow);
      this.owner.topTable.select(this.owner.selectedRow);
      this.owner.topTable.setSelection(this.owner.selectedRow);
      this.owner.matchedRows = RecordManager.tableRowValues(this.owner.columnDefs, this.owner.topTable, this.owner.selectedRow);
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadDetailTable();
    }
    else if (this.item.getText().equals("下頁"))
    {
      // Moves forward one page less a row: with top index 0, pageSize 20 and 15 items, 19 is
      // clamped to the last row, 14.
      this.owner.selectedRow = (this.owner.topTable.getTopIndex() + this.owner.pageSize - 1);
      if (this.owner.selectedRow >= this.owner.topTable.getItemCount()) {
        this.owner.selectedRow = (this.owner.topTable.getItemCount() - 1);
      }
      this.owner.topTable.setTopIndex(this.owner.selectedRow);
      this.owner.topTable.select(this.owner.selectedRow);
      this.owner.topTable.setSelection(this.owner.selectedRow);
      this.owner.matchedRows = RecordManager.tableRowValues(this.owner.columnDefs, this.owner.topTable, this.owner.selectedRow);
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadDetailTable();
    }
    else if (this.item.getText().equals("前端"))
    {
      this.owner.selectedRow = 0;
      this.owner.topTable.setTopIndex(this.owner.selectedRow);
      this.owner.topTable.select(this.owner.selectedRow);
      this.owner.topTable.setSelection(this.owner.selectedRow);
      this.owner.matchedRows = RecordManager.tableRowValues(this.owner.columnDefs, this.owner.topTable, this.owner.selectedRow);
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadDetailTable();
    }
    else if (this.item.getText().equals("末端"))
    {
      // An empty table gives row 0 instead of -1.
      if (this.owner.topTable.getItemCount() - 1 < 0) {
        this.owner.selectedRow = 0;
      } else {
        this.owner.selectedRow = (this.owner.topTable.getItemCount() - 1);
      }
      this.owner.topTable.setTopIndex(this.owner.selectedRow);
      this.owner.topTable.select(this.owner.selectedRow);
      this.owner.topTable.setSelection(this.owner.selectedRow);
      this.owner.matchedRows = RecordManager.tableRowValues(this.owner.columnDefs, this.owner.topTable, this.owner.selectedRow);
      
      this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
      this.owner.reloadDetailTable();
    }
    else if (this.item.getText().equals("新增"))
    {
      // Only a non-empty result from insertRecord counts as a new record; it becomes matchedRows
      // directly instead of being read back from the table.
      if ((inserted = RecordManager.insertRecord(this.owner.shell, this.owner.conn, this.owner.formKey, this.owner.columnDefs)).size() > 0)
      {
        this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
        
        this.owner.matchedRows = inserted;
        this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
        this.owner.reloadTopTable();
        this.owner.reloadDetailTable();
        
        // After both tables are redrawn, editing starts at row 1, column 2 of the detail table,
        // and the window leaves edit mode through setEditMode(false).
        new Thread(new CellInitializer(this.owner, 1, 2)).start();
        
        this.owner.setEditMode(false);
      }
    }
    else if (this.item.getText().equals("作廢"))
    {
      // The health-card dialog runs on its own thread, and the action stops unless a non-empty
      // health card id is recorded when it is checked right after.
      new Thread(new HealthCardDialog(this.owner.shell)).start();
      if (DatabaseManager.config.getHealthCardId().length() == 0) {
        return;
      }
      if (RecordManager.voidCheckedRows(this.owner.shell, this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.topTable))
      {
        this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
        
        // matchedRows is left as it was, so the detail table is read again for the same record.
        this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
        this.owner.reloadTopTable();
        this.owner.reloadDetailTable();
      }
    }
    else if (this.item.getText().equals("刪除"))
    {
      // Deletion is attempted only when the top table has rows, and reloading happens only when
      // deleteCheckedRows reports success.
      if ((this.owner.topTable.getItemCount() > 0) && (RecordManager.deleteCheckedRows(this.owner.shell, this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.topTable)))
      {
        this.owner.topRows = RecordManager.loadWithProgress(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.keyClause);
        
        this.owner.matchedRows = RecordManager.tableRowValues(this.owner.columnDefs, this.owner.topTable, this.owner.selectedRow);
        this.owner.detailRows = RecordManager.fetchRecordValues(this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.matchedRows);
        this.owner.reloadTopTable();
        this.owner.reloadDetailTable();
      }
    }
    else if (this.item.getText().equals("轉檔"))
    {
      MessageBox messageBox;
      (messageBox = new MessageBox(this.owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
      messageBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式 " + " ?");
      int i;
      // 64 is SWT.YES, so only the Yes button starts the export.
      if ((i = messageBox.open()) == 64) {
        ExcelExporter2.exportTable(this.owner.shell, this.owner.conn, this.owner.formKey, this.owner.columnDefs, this.owner.topTable, this.title);
      }
    }
    else if (this.item.getText().equals("離開"))
    {
      this.owner.shell.close();
    }
  }
}
