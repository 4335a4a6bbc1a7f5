/*
 * Dispatches toolbar clicks by comparing the clicked item's text with fixed labels, one branch per
 * label. Most branches move the master selection, read that row into selectionData, and then
 * reload edit values and detail rows keyed by it. This order matters because both queries take
 * selectionData. Other branches add, void or delete master records through RecordDao, export the
 * master and detail tables to a spreadsheet after a confirmation, or close the form's shell. An
 * unmatched label does nothing.
 */
package app.entry2;

import java.util.Vector;

import app.common.ExcelExporter3;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionListener extends SelectionAdapter {

  private RecordEditor form;

  /**
   * Its text is read on every click, so relabelling the item changes which branch runs.
   */
  private final ToolItem toolItem;

  /**
   * Used only by the spreadsheet export.
   */
  private final String title;

  ToolbarActionListener(RecordEditor form, ToolItem toolItem,
                        String title) {
    this.form = form;
    this.toolItem = toolItem;
    this.title = title;
  }

  public final void widgetSelected(SelectionEvent e) {
    // Reload branch: reloads all master rows in sortKey order. It takes selectionData from the
    // in-memory rows at selectedRow rather than from the table widget, then refills the master,
    // edit and detail tables.
    if (toolItem.getText()
                .equals("\u6574\u7406")) {
      form.masterRows =
                     RecordDao.runLoadWithProgress(
                                       form.conn,
                                       form.tableName,
                                       form.columnDefs,
                                       form.sortKey);
      form.selectionData =
                     RecordDao.getRowValues(
                               form.columnDefs,
                               form.masterRows,
                               form.selectedRow);
      form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
      // The master table can be filled after the selection is read, because that read here uses
      // masterRows, not the widget.
      form.fillMasterTable();
      form.fillEditTable();
      form.detailRows = RecordDao.queryKeyedRows(
                                form.conn,
                                form.detailTableName,
                                form.detailColumnDefs,
                                form.columnDefs,
                                form.selectionData);
      form.fillDetailTable();
    } else if (toolItem.getText()
                       .equals("\u4e0a\u9801")) {
      // Page back: selectedRow becomes the top index minus pageSize plus 1, floored at 0. Example:
      // top 25 and pageSize 10 give 16; top 5 gives -4, floored to 0.
      int i1 = form.masterTable.getTopIndex();
      form.selectedRow = i1 - form.pageSize + 1;
      if (form.selectedRow <= 0) {
        form.selectedRow = 0;
      }
      // The same index drives scrolling, selection and the row read into selectionData.
      form.masterTable.setTopIndex(form.selectedRow);
      form.masterTable.select(form.selectedRow);
      form.masterTable.setSelection(form.selectedRow);
      form.selectionData =
                     RecordDao.readTableRow(
                               form.columnDefs,
                               form.masterTable,
                               form.selectedRow);
      form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
      form.fillEditTable();
      form.detailRows = RecordDao.queryKeyedRows(
                                form.conn,
                                form.detailTableName,
                                form.detailColumnDefs,
                                form.columnDefs,
                                form.selectionData);
      form.fillDetailTable();
    } else if (toolItem.getText()
                       .equals("\u4e0b\u9801")) {
      // Page forward: the top index plus pageSize minus 1, capped at the last item. Example: top
      // 25, pageSize 10 and 30 items give 34, capped to 29. On an empty table the cap yields -1.
      int i1 = form.masterTable.getTopIndex();
      form.selectedRow = i1 + form.pageSize - 1;
      if (form.selectedRow >=
                     form.masterTable.getItemCount()) {
        form.selectedRow =
               form.masterTable.getItemCount() - 1;
      }
      form.masterTable.setTopIndex(form.selectedRow);
      form.masterTable.select(form.selectedRow);
      form.masterTable.setSelection(form.selectedRow);
      form.selectionData =
                     RecordDao.readTableRow(
                               form.columnDefs,
                               form.masterTable,
                               form.selectedRow);
      form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
      form.fillEditTable();
      form.detailRows = RecordDao.queryKeyedRows(
                                form.conn,
                                form.detailTableName,
                                form.detailColumnDefs,
                                form.columnDefs,
                                form.selectionData);
      form.fillDetailTable();
    } else if (toolItem.getText()
                       .equals("\u524d\u7aef")) {
      // First-record branch: always row 0, whatever the table holds.
      form.selectedRow = 0;
      form.masterTable.setTopIndex(form.selectedRow);
      form.masterTable.select(form.selectedRow);
      form.masterTable.setSelection(form.selectedRow);
      form.selectionData =
                     RecordDao.readTableRow(
                               form.columnDefs,
                               form.masterTable,
                               form.selectedRow);
      form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
      form.fillEditTable();
      form.detailRows = RecordDao.queryKeyedRows(
                                form.conn,
                                form.detailTableName,
                                form.detailColumnDefs,
                                form.columnDefs,
                                form.selectionData);
      form.fillDetailTable();
    } else if (toolItem.getText()
                       .equals("\u672b\u7aef")) {
      // Last-record branch: the last item index, or 0 when the table is empty.
      if (form.masterTable.getItemCount() - 1 < 0) {
        form.selectedRow = 0;
      } else {
        form.selectedRow =
               form.masterTable.getItemCount() - 1;
      }
      form.masterTable.setTopIndex(form.selectedRow);
      form.masterTable.select(form.selectedRow);
      form.masterTable.setSelection(form.selectedRow);
      form.selectionData =
                     RecordDao.readTableRow(
                               form.columnDefs,
                               form.masterTable,
                               form.selectedRow);
      form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
      form.fillEditTable();
      form.detailRows = RecordDao.queryKeyedRows(
                                form.conn,
                                form.detailTableName,
                                form.detailColumnDefs,
                                form.columnDefs,
                                form.selectionData);
      form.fillDetailTable();
    } else if (toolItem.getText()
                       .equals("\u65b0\u589e")) {
      // Add branch: insertRecord gets the shell and connection and returns a vector. The branch
      // continues only when that vector is non-empty.
      Vector<String> outactionRow =
                     RecordDao.insertRecord(
                               form.shell,
                               form.conn,
                               form.tableName,
                               form.columnDefs);
      if (outactionRow.size() > 0) {
        form.masterRows =
                       RecordDao.runLoadWithProgress(
                                         form.conn,
                                         form.tableName,
                                         form.columnDefs,
                                         form.sortKey);
        // The returned vector becomes selectionData directly, so the new record loads without
        // reading a table row; selectedRow is left unchanged.
        form.selectionData = outactionRow;
        form.editRows = RecordDao.findRecordValues(
                               form.conn,
                               form.tableName,
                               form.columnDefs,
                               form.selectionData);
        form.fillMasterTable();
        form.fillEditTable();
        form.detailRows = RecordDao.queryKeyedRows(
                               form.conn,
                               form.detailTableName,
                               form.detailColumnDefs,
                               form.columnDefs,
                               form.selectionData);
        form.fillDetailTable();
        // After the tables are refilled, a refresh task with 1, 2 and a fetch task with -1, -1
        // start on new threads, and setEditMode(false) follows.
        Thread aThread = new Thread(new RefreshTask(form, 1, 2));
        aThread.start();
        Thread thread1 = new Thread(new FetchDataTask(form, -1,
                               -1));
        thread1.start();
        form.setEditMode(false);
      }
    } else if (toolItem.getText()
                       .equals("\u4f5c\u5ee2")) {
      // Void branch: runs only when master rows exist. On success it reloads just the edit values
      // for the current selectionData, leaving the master and detail tables as they are.
      if (form.masterTable.getItemCount() > 0) {
        if (RecordDao.voidCheckedRecords(
                                form.shell,
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.masterTable)) {
          form.editRows = RecordDao.findRecordValues(
                                form.conn,
                                form.tableName,
                                form.columnDefs,
                                form.selectionData);
          form.fillEditTable();
        }
      }
    } else if (toolItem.getText()
                       .equals("\u522a\u9664")) {
      if (form.masterTable.getItemCount() > 0) {
        // Delete branch: on success it reloads the master rows in sortKey order and steps
        // selectedRow back by one, floored at 0. It refills the master table before reading the
        // row, because readTableRow takes its values from the widget. Example: selectedRow 3
        // becomes 2, and 0 stays 0.
        if (RecordDao.deleteCheckedRecords(
                          form.shell, form.conn,
                          form.tableName,
                          form.columnDefs,
                          form.masterTable,
                          form.detailTableName)) {
          form.masterRows =
                         RecordDao.runLoadWithProgress(
                                           form.conn,
                                           form.tableName,
                                           form.columnDefs,
                                           form.sortKey);
          form.selectedRow--;
          if (form.selectedRow < 0) form.selectedRow = 0;
          form.fillMasterTable();
          form.selectionData =
                         RecordDao.readTableRow(
                                   form.columnDefs,
                                   form.masterTable,
                                   form.selectedRow);
          form.editRows = RecordDao.findRecordValues(
                                    form.conn,
                                    form.tableName,
                                    form.columnDefs,
                                    form.selectionData);
          form.fillEditTable();
          form.detailRows = RecordDao.queryKeyedRows(
                                    form.conn,
                               form.detailTableName,
                               form.detailColumnDefs,
                               form.columnDefs,
                               form.selectionData);
          form.fillDetailTable();
        }
      }
    } else if (toolItem.getText()
                       .equals("\u8f49\u6a94")) {
      // Export branch: only a YES answer exports, passing the master table and this listener's
      // title. Any other answer falls through the switch and does nothing.
      MessageBox messageBox =
               new MessageBox(form.shell,
                              SWT.ICON_QUESTION | SWT.YES | SWT.NO);
      messageBox.setText("");
      messageBox.setMessage("\u662f\u5426\u8981\u5c07\u8cc7\u6599\u5eab\u6a94\u6848\u8f49\u6210excel(.xls)\u683c\u5f0f  ?");
      int buttonID = messageBox.open();
      switch (buttonID) {
        case SWT.YES:
          ExcelExporter3.exportTable(form.shell,
                           form.conn, form.tableName,
                           form.detailTableName,
                           form.columnDefs,
                           form.detailColumnDefs,
                           form.masterTable,
                           title);
          return;
      }
    } else if (toolItem.getText()
                       .equals("\u96e2\u958b")) {
      // Close branch: closes the form's own shell.
      form.shell.close();
    }
  }
}
