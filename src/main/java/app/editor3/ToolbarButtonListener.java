/*
 * Carries out a toolbar button by matching its label text, acting on the dialog's main, detail and
 * summary tables. Navigation and refresh buttons set dialog.selectedRow and derive the selected
 * record keys. They then reload the detail rows and summary rows for those keys and refill each
 * table; the keys must be set first, because both fetches use them. Add, void and delete go
 * through RecordUtil and refresh tables only when the operation reports success. Export asks for
 * confirmation, and exit closes the shell.
 */
package app.editor3;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarButtonListener extends SelectionAdapter {
    private RecordEditor dialog;
    private final ToolItem toolItem;
    private final String title;

    ToolbarButtonListener(RecordEditor dialog, ToolItem toolItem, String title) {
        this.dialog = dialog;
        this.toolItem = toolItem;
        this.title = title;
    }

    @Override
    public final void widgetSelected(SelectionEvent event) {
        // "整理", "上頁", "下頁", "前端", "末端", "新增", "作廢", "刪除", "轉檔", "離開"
        if (toolItem.getText().equals("整理")) {
            // 整理 reloads every main row, then takes the keys from the reloaded data at the current
            // selectedRow rather than from the table. It refills the main table before the detail
            // and summary tables.
            dialog.mainRows = RecordUtil.loadWithProgress(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.keyColumns);
            dialog.selectedKeys = RecordUtil.getRowValues(dialog.columnDefs, dialog.mainRows, dialog.selectedRow);
            dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillMainTable();
            dialog.fillDetailTable();
            dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillSummaryTable();
        } else if (toolItem.getText().equals("上頁")) {
            int index = dialog.mainTable.getTopIndex();
            // Previous page moves up by pageSize - 1 and clamps at 0. For example, top 30 with
            // pageSize 20 gives row 11, and top 5 gives 0.
            dialog.selectedRow = index - dialog.pageSize + 1;
            if (dialog.selectedRow <= 0) {
                dialog.selectedRow = 0;
            }
            // Scrolling, selecting and setting the selection keep the table view in step with
            // selectedRow before its keys are read from the table item.
            dialog.mainTable.setTopIndex(dialog.selectedRow);
            dialog.mainTable.select(dialog.selectedRow);
            dialog.mainTable.setSelection(dialog.selectedRow);
            dialog.selectedKeys = RecordUtil.getTableRowValues(dialog.columnDefs, dialog.mainTable, dialog.selectedRow);
            dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillDetailTable();
            dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillSummaryTable();
        } else if (toolItem.getText().equals("下頁")) {
            int index = dialog.mainTable.getTopIndex();
            // Next page moves down by pageSize - 1, capped at the last item. For example, top 0
            // with pageSize 20 and 50 items gives row 19; with 10 items it gives 9.
            dialog.selectedRow = index + dialog.pageSize - 1;
            if (dialog.selectedRow >= dialog.mainTable.getItemCount()) {
                dialog.selectedRow = dialog.mainTable.getItemCount() - 1;
            }
            dialog.mainTable.setTopIndex(dialog.selectedRow);
            dialog.mainTable.select(dialog.selectedRow);
            dialog.mainTable.setSelection(dialog.selectedRow);
            dialog.selectedKeys = RecordUtil.getTableRowValues(dialog.columnDefs, dialog.mainTable, dialog.selectedRow);
            dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillDetailTable();
            dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillSummaryTable();
        } else if (toolItem.getText().equals("前端")) {
            dialog.selectedRow = 0;
            dialog.mainTable.setTopIndex(dialog.selectedRow);
            dialog.mainTable.select(dialog.selectedRow);
            dialog.mainTable.setSelection(dialog.selectedRow);
            dialog.selectedKeys = RecordUtil.getTableRowValues(dialog.columnDefs, dialog.mainTable, dialog.selectedRow);
            dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillDetailTable();
            dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillSummaryTable();
        } else if (toolItem.getText().equals("末端")) {
            // An empty table falls back to row 0 instead of -1.
            if (dialog.mainTable.getItemCount() - 1 < 0) {
                dialog.selectedRow = 0;
            } else {
                dialog.selectedRow = dialog.mainTable.getItemCount() - 1;
            }
            dialog.mainTable.setTopIndex(dialog.selectedRow);
            dialog.mainTable.select(dialog.selectedRow);
            dialog.mainTable.setSelection(dialog.selectedRow);
            dialog.selectedKeys = RecordUtil.getTableRowValues(dialog.columnDefs, dialog.mainTable, dialog.selectedRow);
            dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillDetailTable();
            dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
            dialog.fillSummaryTable();
        } else if (toolItem.getText().equals("新增")) {
            // The add path starts the health card dialog thread, then aborts when the config holds
            // no health card id.
            new Thread(new HealthCardDialog(dialog.shell)).start();
            if (DatabaseManager.config.getHealthCardId().length() == 0) {
                return;
            }

            Vector<String> addValues = RecordUtil.addRecord(dialog.shell, dialog.conn, dialog.recordType, dialog.columnDefs);
            // A non-empty result holds the new record's key values, which become selectedKeys so
            // the detail and summary tables show the added record. An empty result changes
            // nothing.
            if (addValues.size() > 0) {
                dialog.mainRows = RecordUtil.loadWithProgress(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.keyColumns);
                dialog.selectedKeys = addValues;
                dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
                dialog.fillMainTable();
                dialog.fillDetailTable();
                dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
                dialog.fillSummaryTable();
                // After refilling, grid building and item refresh start on new threads, and
                // editing mode is turned off.
                new Thread(new GridBuilderThread(dialog, 1, 2)).start();
                new Thread(new ItemRefreshTask(dialog, -1, -1)).start();
                dialog.setEditing(false);
            }
        } else if (toolItem.getText().equals("作廢")) {
            if (dialog.mainTable.getItemCount() > 0) {
                // On a successful void, only the detail table is refetched with the current keys;
                // the main and summary tables are not reloaded.
                if (RecordUtil.voidRecords(dialog.shell, dialog.conn, dialog.recordType, dialog.columnDefs, dialog.mainTable)) {
                    dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
                    dialog.fillDetailTable();
                }
            }
        } else if (toolItem.getText().equals("刪除")) {
            if (dialog.mainTable.getItemCount() > 0) {
                // check summary table first, must be empty
                boolean aboutToQuit = false;
                int dataCount = 0;
                // Delete is refused while any summary row holds data, and a row counts when column
                // 3 or column 5 has text. For example, one row with column 3 set and another with
                // only column 5 set give a count of 2 in the message.
                for (int i = 0; i < dialog.summaryTable.getItemCount(); i++) {
                    String cell1 = dialog.summaryTable.getItems()[i].getText(1);
                    String cell2 = dialog.summaryTable.getItems()[i].getText(2);
                    String cell3 = dialog.summaryTable.getItems()[i].getText(3);
                    String cell5 = dialog.summaryTable.getItems()[i].getText(5);
                    // cells 3 and 5 must be empty
                    if ((cell1.length() > 0 && cell2.length() > 0 && cell3.length() > 0) || (cell3.length() > 0) || (cell5.length() > 0)) {
                        aboutToQuit = true;
                        dataCount++;
                    }
                }
                if (aboutToQuit) {
                    MessageBox messageBox = new MessageBox(dialog.shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("明細資料有" + dataCount + "筆\n\n不可刪除\n\n");
                    messageBox.open();
                    return;
                }

                // delete records
                int selectedIndex = dialog.mainTable.getSelectionIndex();
                if (RecordUtil.deleteRecords(dialog.shell, dialog.conn, dialog.recordType, dialog.columnDefs, dialog.mainTable, dialog.detailType, selectedIndex)) {
                    dialog.mainRows = RecordUtil.loadWithProgress(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.keyColumns);
                    // After a successful delete, selectedRow steps back one with a floor of 0, so
                    // 0 becomes -1 and then 0, while 5 becomes 4. The main table is refilled
                    // before keys are read from it at that row.
                    dialog.selectedRow--;
                    if (dialog.selectedRow < 0) dialog.selectedRow = 0;
                    dialog.fillMainTable();
                    dialog.selectedKeys = RecordUtil.getTableRowValues(dialog.columnDefs, dialog.mainTable, dialog.selectedRow);
                    dialog.detailRows = RecordUtil.fetchRowValues(dialog.conn, dialog.recordType, dialog.columnDefs, dialog.selectedKeys);
                    dialog.fillDetailTable();
                    dialog.summaryRows = RecordUtil.queryRecordsByKeys(dialog.conn, dialog.detailType, dialog.headerRows, dialog.columnDefs, dialog.selectedKeys);
                    dialog.fillSummaryTable();
                }
            }
        } else if (toolItem.getText().equals("轉檔")) {
            //launch yes no confirmation dialog first
            MessageBox yesno = new MessageBox(dialog.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            yesno.setText("");
            yesno.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            int nYesNo = yesno.open();
            // Export runs only on an explicit Yes, and the dialog title is passed along to the
            // exporter.
            if (nYesNo == SWT.YES) {
                ExcelExporter3.exportTable(dialog.shell, dialog.conn, dialog.recordType, dialog.detailType, dialog.columnDefs, dialog.headerRows, dialog.mainTable, title);
            }
        } else if (toolItem.getText().equals("離開")) {
            dialog.shell.close();
        }
    }
}
