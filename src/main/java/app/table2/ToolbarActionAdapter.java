/*
 * Dispatches toolbar clicks by the tool item's label text. Most branches follow one refresh path:
 * reload owner.rows with runWithProgress when the record set changed, then pick owner.currentRow.
 * Next, load its fields into owner.fieldRows with loadRecord and its detail lines into
 * owner.detailRows with loadSequencedRows, then refill the tables. currentRow must be set before
 * both loads, because each takes it as input. Other branches add a record, void or delete rows,
 * export to Excel after confirmation, or close the window; a label that matches no branch does
 * nothing.
 */
package app.table2;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionAdapter extends SelectionAdapter {
    private DataEntryWindow owner;

    private final ToolItem toolItem;

    /**
     * Title passed to the Excel export.
     */
    private final String title;

    ToolbarActionAdapter(final DataEntryWindow owner2, final ToolItem toolItem2, final String title2) {
        owner = owner2;
        toolItem = toolItem2;
        title = title2;
    }

    public final void widgetSelected(final SelectionEvent e) {
        // The 整理 (reorganize) button rereads every record, then takes the current row from the new
        // row list rather than from the table, because the main table is refilled only afterwards.
        if (toolItem.getText().equals("整理")) {
            owner.rows = RecordStore.runWithProgress(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.keyFields);
            // rowValues reads the entry at selectedRow from the freshly loaded rows, so the
            // selection index carries over the reload.
            owner.currentRow = RecordStore.rowValues(
                    owner.columnInfo,
                    owner.rows,
                    owner.selectedRow);
            owner.fieldRows = RecordStore.loadRecord(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.currentRow);
            // The main and field tables are filled before the detail rows are loaded; the detail
            // table is filled last.
            owner.fillMainTable();
            owner.fillFieldTable();
            owner.detailRows = RecordStore
                    .loadSequencedRows(owner.conn,
                            owner.detailFormId,
                            owner.detailColumnInfo,
                            owner.columnInfo,
                            owner.currentRow);
            owner.fillDetailTable();
            return;
        } else if (toolItem.getText().equals("上頁")) {
            // 上頁 (previous page) moves back one page: with minRowCount 10 and top index 25,
            // selectedRow becomes 25 - 10 + 1 = 16, and a result at or below 0 becomes 0.
            final int topIndex = owner.mainTable.getTopIndex();
            owner.selectedRow = topIndex - owner.minRowCount + 1;
            if (owner.selectedRow <= 0) {
                owner.selectedRow = 0;
            }
            // Scrolling, selecting and setting the selection all use the same index, so the top
            // visible row and the highlighted row agree.
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            // Here currentRow is read from the table itself, which already holds the rows, so
            // fillMainTable is not called.
            owner.currentRow = RecordStore.tableRowValues(
                    owner.columnInfo,
                    owner.mainTable,
                    owner.selectedRow);
            owner.fieldRows = RecordStore.loadRecord(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.currentRow);
            owner.fillFieldTable();
            owner.detailRows = RecordStore
                    .loadSequencedRows(owner.conn,
                            owner.detailFormId,
                            owner.detailColumnInfo,
                            owner.columnInfo,
                            owner.currentRow);
            owner.fillDetailTable();
            return;
        } else if (toolItem.getText().equals("下頁")) {
            final int topIndex = owner.mainTable.getTopIndex();
            // 下頁 (next page) moves forward: top index 25 with minRowCount 10 gives 34, which is
            // clamped to the last row, so with 30 items it becomes 29.
            owner.selectedRow = topIndex + owner.minRowCount - 1;
            if (owner.selectedRow >= owner.mainTable.getItemCount()) {
                owner.selectedRow = owner.mainTable.getItemCount() - 1;
            }
            // The same index drives scrolling and selection, as in the previous-page branch.
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.currentRow = RecordStore.tableRowValues(
                    owner.columnInfo,
                    owner.mainTable,
                    owner.selectedRow);
            owner.fieldRows = RecordStore.loadRecord(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.currentRow);
            owner.fillFieldTable();
            owner.detailRows = RecordStore
                    .loadSequencedRows(owner.conn,
                            owner.detailFormId,
                            owner.detailColumnInfo,
                            owner.columnInfo,
                            owner.currentRow);
            owner.fillDetailTable();
            return;
        } else if (toolItem.getText().equals("前端")) {
            // 前端 (first) jumps to row 0 and reloads that record's fields and detail lines.
            owner.selectedRow = 0;
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.currentRow = RecordStore.tableRowValues(
                    owner.columnInfo,
                    owner.mainTable,
                    owner.selectedRow);
            owner.fieldRows = RecordStore.loadRecord(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.currentRow);
            owner.fillFieldTable();
            owner.detailRows = RecordStore
                    .loadSequencedRows(owner.conn,
                            owner.detailFormId,
                            owner.detailColumnInfo,
                            owner.columnInfo,
                            owner.currentRow);
            owner.fillDetailTable();
            return;
        } else if (toolItem.getText().equals("末端")) {
            // 末端 (last) jumps to the last row: an empty table gives -1, which is raised to 0, and
            // 30 items give 29.
            if (owner.mainTable.getItemCount() - 1 < 0) {
                owner.selectedRow = 0;
            } else {
                owner.selectedRow = owner.mainTable.getItemCount() - 1;
            }
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.currentRow = RecordStore.tableRowValues(
                    owner.columnInfo,
                    owner.mainTable,
                    owner.selectedRow);
            owner.fieldRows = RecordStore.loadRecord(
                    owner.conn,
                    owner.formId, owner.columnInfo,
                    owner.currentRow);
            owner.fillFieldTable();
            owner.detailRows = RecordStore
                    .loadSequencedRows(owner.conn,
                            owner.detailFormId,
                            owner.detailColumnInfo,
                            owner.columnInfo,
                            owner.currentRow);
            owner.fillDetailTable();
            return;
        } else if (toolItem.getText().equals("新增")) {
            // 新增 (add) first starts HealthCardDialog on its own thread, then reads the configured
            // health card id right afterwards; an empty id stops the add.
            final Thread thread = new Thread(new HealthCardDialog(
                    owner.shell));
            thread.start();
            if (DatabaseManager.config.getHealthCardId().length() == 0) {
                return;
            }
            // addPurchase returns the new record's values; an empty Vector means nothing was
            // added, and the method then ends without any refresh.
            final Vector newRow = RecordStore.addPurchase(
                    owner.shell,
                    owner.conn,
                    owner.formId,
                    owner.columnInfo);
            if (newRow.size() > 0) {
                owner.rows = RecordStore.runWithProgress(
                        owner.conn,
                        owner.formId, owner.columnInfo,
                        owner.keyFields);
                // The new record becomes the current row directly, instead of being looked up in
                // the table.
                owner.currentRow = newRow;
                owner.fieldRows = RecordStore.loadRecord(
                        owner.conn,
                        owner.formId, owner.columnInfo,
                        owner.currentRow);
                owner.fillMainTable();
                owner.fillFieldTable();
                owner.detailRows = RecordStore
                        .loadSequencedRows(owner.conn,
                                owner.detailFormId,
                                owner.detailColumnInfo,
                                owner.columnInfo,
                                owner.currentRow);
                owner.fillDetailTable();
                // After the reload, a TableBuilder with 1, 2 and a LoadTask with -1, -1 run on
                // their own threads and setEditMode(false) is called, following the same order the
                // cell click listeners use.
                final Thread thread2 = new Thread(new
                    TableBuilder(owner, 1, 2));
                thread2.start();

                final Thread thread3 = new Thread(new LoadTask(
                        owner, -1, -1));
                thread3.start();

                owner.setEditMode(false);
                return;
            }
        } else if (toolItem.getText().equals("作廢")) {
            // 作廢 (void) needs a non-empty main table and a true result from voidCheckedRows. Then
            // only the field table is reloaded for the unchanged current row, while the main and
            // detail tables keep their contents.
            if ((owner.mainTable.getItemCount() > 0)
                    && (RecordStore.voidCheckedRows(
                            owner.shell,
                            owner.conn,
                            owner.formId,
                            owner.columnInfo,
                            owner.mainTable))) {
                owner.fieldRows = RecordStore.loadRecord(
                        owner.conn,
                        owner.formId, owner.columnInfo,
                        owner.currentRow);
                owner.fillFieldTable();
                return;
            }
        } else if (toolItem.getText().equals("刪除")) {
            // 刪除 (delete) works only on a non-empty main table, and first counts the detail lines
            // that still hold data.
            if (owner.mainTable.getItemCount() > 0) {
                int count = 0;
                for (int i = 0; i < owner.detailTable
                        .getItemCount(); i++) {
                    final String qty = owner.detailTable
                            .getItems()[i].getText(1);
                    final String aKind = owner.detailTable
                            .getItems()[i].getText(2);
                    final String price = owner.detailTable
                            .getItems()[i].getText(3);
                    final String amount = owner.detailTable
                            .getItems()[i].getText(5);

                    // A line counts when quantity, kind and price (columns 1 to 3) are all filled,
                    // or otherwise when the price or the amount in column 5 is filled; a line with
                    // only an amount of 100 counts, while a line with only a kind does not.
                    if ((qty.length() > 0) && (aKind.length() > 0)
                            && (price.length() > 0)) {
                        count++;
                    } else {
                        if ((price.length() > 0)
                                || (amount.length() > 0)) {
                            count++;
                        }
                    }
                }
                // Any counted line blocks the delete, and the box reports how many detail records
                // remain.
                if (count > 0) {
                    final MessageBox messageBox = new MessageBox(
                            owner.shell, SWT.ICON_ERROR | SWT.OK);
                    messageBox.setText("提示訊息");
                    messageBox.setMessage("明細資料有" + count
                            + "筆\n\n不可刪除\n\n");
                    messageBox.open();
                    return;
                }
                // deleteRow receives the main table's selected index, together with the detail
                // form id.
                final int index = owner.mainTable
                        .getSelectionIndex();
                if (RecordStore.deleteRow(owner.shell,
                        owner.conn, owner.formId,
                        owner.columnInfo, owner.mainTable,
                        owner.detailFormId, index)) {
                    owner.rows = RecordStore
                            .runWithProgress(owner.conn,
                                    owner.formId,
                                    owner.columnInfo,
                                    owner.keyFields);
                    // After the delete, the selection moves up one and is clamped at 0, so
                    // deleting at selection 0 keeps 0.
                    owner.selectedRow--;
                    if (owner.selectedRow < 0) owner.selectedRow = 0;
                    // The main table is refilled before tableRowValues reads from it, so
                    // currentRow comes from the new list.
                    owner.fillMainTable();
                    owner.currentRow = RecordStore.tableRowValues(
                            owner.columnInfo,
                            owner.mainTable,
                            owner.selectedRow);
                    owner.fieldRows = RecordStore.loadRecord(
                            owner.conn,
                            owner.formId, owner.columnInfo,
                            owner.currentRow);
                    owner.fillFieldTable();
                    owner.detailRows = RecordStore
                            .loadSequencedRows(owner.conn,
                                    owner.detailFormId,
                                    owner.detailColumnInfo,
                                    owner.columnInfo,
                                    owner.currentRow);
                    owner.fillDetailTable();
                    return;
                }
            }
            // A refused or failed delete ends here without any refresh.
            return;
        } else if (toolItem.getText().equals("轉檔")) {
            // 轉檔 (convert) asks whether to convert the database file to an Excel .xls file; only a
            // Yes answer exports, passing both forms' ids and column info, the main table and the
            // title.
            final MessageBox messageBox = new MessageBox(
                    owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            messageBox.setText("");
            messageBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            final int response = messageBox.open();
            if (response == SWT.YES) {
                ExcelExporter3.exportTable(owner.shell, owner.conn, owner.formId, owner.detailFormId, owner.columnInfo, owner.detailColumnInfo, owner.mainTable, title);
            }
        } else if (toolItem.getText().equals("離開")) {
            // 離開 (exit) closes the window's shell.
            owner.shell.close();
        }
    }
}
