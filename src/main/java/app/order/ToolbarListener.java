/*
 * Handles toolbar clicks on the order window, choosing the action by the clicked item's text
 * label. The navigation items set frame.selectedRow, move the main table to it and read that row
 * into currentRow. They then query the header fields into fieldRows and the detail summary into
 * summaryRows, both keyed on currentRow, so currentRow must be set first. The other items refresh
 * the list, add, void or delete a record, export to Excel or close the window. All state is shared
 * through the frame's fields.
 */
package app.order;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarListener extends SelectionAdapter {

    private OrderEditWindow frame;
    private final ToolItem toolItem;
    /**
     * Used only as the title passed to the Excel export.
     */
    private final String title;

    ToolbarListener(final OrderEditWindow frame, final ToolItem item, final String title) {
        this.frame = frame;
        this.toolItem = item;
        this.title = title;
    }

    public final void widgetSelected(final SelectionEvent selectionEvent) {
        if (toolItem.getText().equals("整理")) {
            // Requeries the list in sortKey order, then takes currentRow from mainRows at the same
            // selected index, which keeps the position rather than the record.
            frame.mainRows = RecordDao.queryWithProgress(frame.conn, frame.queryName, frame.columnDefs, frame.sortKey);
            frame.currentRow = RecordDao.rowValuesAt(frame.columnDefs, frame.mainRows, frame.selectedRow);
            frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
            frame.fillMainTable();
            frame.fillFieldTable();
            frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
            frame.fillSummaryTable();
        } else if (toolItem.getText().equals("上頁")) { // Go previous page of main table
            int topIndex = frame.mainTable.getTopIndex();
            // Steps back from the top visible row: top 20 with gapSmall 10 gives 11. Results at or
            // below 0 clamp to the first record.
            frame.selectedRow = topIndex-frame.gapSmall+1;
            if (frame.selectedRow<=0) { // First record
                frame.selectedRow = 0;
            }
            frame.mainTable.setTopIndex(frame.selectedRow);
            frame.mainTable.select(frame.selectedRow);
            frame.mainTable.setSelection(frame.selectedRow);
            // Reads the row from the displayed table, unlike the refresh and delete branches,
            // which read it from mainRows.
            frame.currentRow = RecordDao.readTableRow(frame.columnDefs, frame.mainTable, frame.selectedRow);
            frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
            frame.fillFieldTable();
            frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
            frame.fillSummaryTable();
        } else if (toolItem.getText().equals("下頁")) { // Go next page of main table
            int topIndex = frame.mainTable.getTopIndex();
            // Steps forward from the top visible row: top 20 with gapSmall 10 gives 29. Anything
            // past the end clamps to the last index.
            frame.selectedRow = topIndex+frame.gapSmall-1;
            if (frame.selectedRow>=frame.mainTable.getItemCount()) { // Last record
                frame.selectedRow = frame.mainTable.getItemCount()-1;
            }
            frame.mainTable.setTopIndex(frame.selectedRow);
            frame.mainTable.select(frame.selectedRow);
            frame.mainTable.setSelection(frame.selectedRow);
            frame.currentRow = RecordDao.readTableRow(frame.columnDefs, frame.mainTable, frame.selectedRow);
            frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
            frame.fillFieldTable();
            frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
            frame.fillSummaryTable();
        } else if (toolItem.getText().equals("前端")) {
            frame.selectedRow = 0;
            frame.mainTable.setTopIndex(frame.selectedRow);
            frame.mainTable.select(frame.selectedRow);
            frame.mainTable.setSelection(frame.selectedRow);
            frame.currentRow = RecordDao.readTableRow(frame.columnDefs, frame.mainTable, frame.selectedRow);
            frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
            frame.fillFieldTable();
            frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
            frame.fillSummaryTable();
        } else if (toolItem.getText().equals("末端")) {
            // An empty table keeps index 0 rather than -1.
            if (frame.mainTable.getItemCount()-1<0) {
                frame.selectedRow = 0; // No records
            } else {
                frame.selectedRow = frame.mainTable.getItemCount()-1;
            }
            frame.mainTable.setTopIndex(frame.selectedRow);
            frame.mainTable.select(frame.selectedRow);
            frame.mainTable.setSelection(frame.selectedRow);
            frame.currentRow = RecordDao.readTableRow(frame.columnDefs, frame.mainTable, frame.selectedRow);
            frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
            frame.fillFieldTable();
            frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
            frame.fillSummaryTable();
        } else if (toolItem.getText().equals("新增")) {
            // The health card dialog runs on its own thread, and an empty health card id in
            // DatabaseManager.config ends the branch before a record is added.
            final Thread loginer = new Thread(new HealthCardDialog(frame.shell));
            loginer.start();
            if (DatabaseManager.config.getHealthCardId().length() == 0) return;
            final Vector result = RecordDao.addRecord(frame.shell, frame.conn, frame.queryName, frame.columnDefs);
            // A non-empty result holds the new row's values; it becomes currentRow after the list
            // is requeried, then the status and loader threads start with fixed arguments and edit
            // mode is left.
            if (result.size()>0) {
                frame.mainRows = RecordDao.queryWithProgress(frame.conn, frame.queryName, frame.columnDefs, frame.sortKey);
                frame.currentRow = result;
                frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
                frame.fillMainTable();
                frame.fillFieldTable();
                frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
                frame.fillSummaryTable();
                final Thread status = new Thread(new StatusUpdater(frame, 1, 2));
                status.start();
                final Thread loader = new Thread(new RecordLoader(frame, -1, -1));
                loader.start();
                frame.setEditMode(false);
            }
        } else if (toolItem.getText().equals("作廢")) {
            if (frame.mainTable.getItemCount()>0) {
                // After a void, only the field table is reloaded; the main list and summary are
                // left as shown.
                final boolean voided = RecordDao.voidSelectedRows(frame.shell, frame.conn, frame.queryName, frame.columnDefs, frame.mainTable);
                if (voided) {
                    frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
                    frame.fillFieldTable();
                }
            }
        } else if (toolItem.getText().equals("刪除")) {
            if (frame.mainTable.getItemCount()>0) {
                // Counts summary rows with text in column 1; any such detail blocks deletion. For
                // example, 3 detail rows show the count 3 and nothing is deleted.
                int count = 0;
                for (int i = 0; i<frame.summaryTable.getItemCount(); i++) {
                    final String detailKey = frame.summaryTable.getItems()[i].getText(1);
                    if (detailKey.length()>0) ++count;
                }
                final int recnum = count;
                if (recnum>0) {
                    final MessageBox box = new MessageBox(frame.shell, SWT.ICON_ERROR | SWT.OK); // Display warning message
                    box.setText("提示訊息");
                    box.setMessage("明細資料有"+recnum+"筆\n\n不可刪除\n\n");
                    box.open();
                    return;
                }
                // The row to delete is taken from the table's selection. Afterwards selectedRow
                // steps back one and clamps at 0: 5 becomes 4, and 0 stays 0.
                final int selectedRow = frame.mainTable.getSelectionIndex();
                final boolean deleted = RecordDao.deleteRow(frame.shell, frame.conn, frame.queryName, frame.columnDefs, frame.mainTable, frame.detailQueryName, selectedRow);
                if (deleted) {
                    frame.mainRows = RecordDao.queryWithProgress(frame.conn, frame.queryName, frame.columnDefs, frame.sortKey);
                    frame.selectedRow = Math.max(frame.selectedRow-1, 0);
                    frame.currentRow = RecordDao.rowValuesAt(frame.columnDefs, frame.mainRows, frame.selectedRow);
                    frame.fieldRows = RecordDao.queryByCriteria(frame.conn, frame.queryName, frame.columnDefs, frame.currentRow);
                    frame.fillMainTable();
                    frame.fillFieldTable();
                    frame.summaryRows = RecordDao.querySequencedRows(frame.conn, frame.detailQueryName, frame.detailDefs, frame.columnDefs, frame.currentRow);
                    frame.fillSummaryTable();
                }
            }
        } else if (toolItem.getText().equals("轉檔")) {
            // The export runs only when the question box returns YES.
            final MessageBox box2 = new MessageBox(frame.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box2.setText("");
            box2.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            final int answer = box2.open();
            if (answer==SWT.YES) {
                ExcelExporter3.exportTable(frame.shell, frame.conn, frame.queryName, frame.detailQueryName, frame.columnDefs, frame.detailDefs, frame.mainTable, this.title);
            }
        } else if (toolItem.getText().equals("離開")) {
            frame.shell.close();
        }
    }
}
