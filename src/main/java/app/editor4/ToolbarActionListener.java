/*
 * Runs the toolbar command named by the clicked item's text, and each matching branch returns, so
 * one click runs one command. Most commands share one refresh chain. It sets selectedRow or
 * selectedKeys, fetches editRows for those keys and refreshes the edit table. It then fetches
 * detailRows for the same keys and refreshes the detail table. The order matters, because each
 * fetch depends on the keys set just before it.
 */
package app.editor4;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter3;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionListener extends SelectionAdapter {
    private RecordEditor owner;
    private final ToolItem toolItem;
    private final String title;

    ToolbarActionListener(RecordEditor owner, ToolItem item, String title) {
        this.owner = owner;
        this.toolItem = item;
        this.title = title;
    }

    public final void widgetSelected(SelectionEvent event) {
        // Reloads all rows under rangeWhere. It then re-derives the keys of the row at selectedRow
        // from the new rows and rebuilds all three tables.
        if (toolItem.getText().equals("整理")) {
            owner.rows = RecordQuery.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.rangeWhere);
            owner.selectedKeys = RecordQuery.rowValuesFor(owner.columnDefs, owner.rows, owner.selectedRow);
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshMainTable();
            owner.refreshEditTable();
            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            return;
        }

        if (toolItem.getText().equals("上頁")) {
            owner.selectedRow = owner.mainTable.getTopIndex();
            // Moves back by one page less one row: top index 30 with page size 20 gives row 11,
            // and top index 5 gives -14, clamped to 0.
            owner.selectedRow = owner.selectedRow - owner.mainPageSize + 1;
            if (owner.selectedRow <= 0) owner.selectedRow = 0;
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshEditTable();
            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            return;
        }

        if (toolItem.getText().equals("下頁")) {
            owner.selectedRow = owner.mainTable.getTopIndex();
            // Moves forward by one page less one row: top 30 with page 20 gives row 49, clamped to
            // the last row when that passes the item count.
            owner.selectedRow = owner.selectedRow + owner.mainPageSize - 1;
            if (owner.selectedRow >= owner.mainTable.getItemCount())
                owner.selectedRow = owner.mainTable.getItemCount() - 1;
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshEditTable();
            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            return;
        }

        // Jumps to row 0, reads its keys from the table widget and reloads the edit and detail
        // views.
        if (toolItem.getText().equals("前端")) {
            owner.selectedRow = 0;
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshEditTable();
            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            return;
        }

        if (toolItem.getText().equals("末端")) {
            // An empty main table leaves selectedRow at 0 rather than -1.
            if (owner.mainTable.getItemCount() - 1 < 0)
                owner.selectedRow = 0;
            else
                owner.selectedRow = owner.mainTable.getItemCount() - 1;
            owner.mainTable.setTopIndex(owner.selectedRow);
            owner.mainTable.select(owner.selectedRow);
            owner.mainTable.setSelection(owner.selectedRow);
            owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
            owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
            owner.refreshEditTable();
            owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
            owner.refreshDetailTable();
            return;
        }

        if (toolItem.getText().equals("新增")) {
            // HealthCardDialog runs on its own thread. Insertion goes ahead only if the configured
            // health-card id is non-empty.
            new Thread(new HealthCardDialog(owner.shell)).start();
            if (DatabaseManager.config.getHealthCardId().length() == 0) return;
            Vector vector = RecordQuery.insertNewRecord(owner.shell, owner.conn, owner.formName, owner.columnDefs);
            // A non-empty result is taken as the new record's keys. All rows are reloaded and the
            // new record is shown, then RowLoader starts at 1, 2, SyncTask at -1, -1, and
            // setEditMode(false) is called.
            if (vector.size() > 0) {
                owner.rows = RecordQuery.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.rangeWhere);
                owner.selectedKeys = vector;
                owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
                owner.refreshMainTable();
                owner.refreshEditTable();
                owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
                owner.refreshDetailTable();
                new Thread(new RowLoader(owner, 1, 2)).start();
                new Thread(new SyncTask(owner, -1, -1)).start();
                owner.setEditMode(false);
                return;
            }
            return;
        }

        // Acts only when the main table has rows. After a successful void, only the edit table is
        // re-fetched for the current keys.
        if (toolItem.getText().equals("作廢") && owner.mainTable.getItemCount() > 0) {
            boolean bool = RecordQuery.voidCheckedRows(owner.shell, owner.conn, owner.formName, owner.columnDefs, owner.mainTable);
            if (bool) {
                owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
                owner.refreshEditTable();
                return;
            }
            return;
        }

        if (toolItem.getText().equals("刪除") && owner.mainTable.getItemCount() > 0) {
            int count = 0;
            for (int i = 0; i < owner.detailTable.getItemCount(); i++) {
                String str1 = owner.detailTable.getItems()[i].getText(1);
                String str2 = owner.detailTable.getItems()[i].getText(2);
                String str3 = owner.detailTable.getItems()[i].getText(3);
                String str4 = owner.detailTable.getItems()[i].getText(5);
                // A detail row counts when its column 3 or column 5 text is non-empty. Any counted
                // row blocks the delete and shows the count.
                if (((str1.length() > 0 && str2.length() > 0 && str3.length() > 0) || str3.length() > 0) || str4.length() > 0) {
                    count++;
                }
            }
            if (count > 0) {
                MessageBox msgBox = new MessageBox(owner.shell, SWT.OK | SWT.ICON_ERROR);
                msgBox.setText("提示訊息");
                msgBox.setMessage("明細資料有" + count + "筆\n\n不可刪除\n\n");
                msgBox.open();
                return;
            }
            int selectionIndex = owner.mainTable.getSelectionIndex();
            // The row to delete is the main table's current selection index, not selectedRow.
            boolean bool2 = RecordQuery.deleteSelectedRow(owner.shell, owner.conn, owner.formName, owner.columnDefs, owner.mainTable, owner.tableName, selectionIndex);
            if (bool2) {
                owner.rows = RecordQuery.loadWithProgress(owner.conn, owner.formName, owner.columnDefs, owner.rangeWhere);
                // After a delete, the cursor steps back one row and is clamped at 0. The main
                // table is refreshed before readTableRow reads the keys from it.
                owner.selectedRow--;
                if (owner.selectedRow < 0) owner.selectedRow = 0;
                owner.refreshMainTable();
                owner.selectedKeys = RecordQuery.readTableRow(owner.columnDefs, owner.mainTable, owner.selectedRow);
                owner.editRows = RecordQuery.fetchRecord(owner.conn, owner.formName, owner.columnDefs, owner.selectedKeys);
                owner.refreshEditTable();
                owner.detailRows = RecordQuery.fetchSequencedRows(owner.conn, owner.tableName, owner.detailColumnDefs, owner.columnDefs, owner.selectedKeys);
                owner.refreshDetailTable();
            }
            return;
        }

        if (toolItem.getText().equals("轉檔")) {
            MessageBox msg = new MessageBox(owner.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            msg.setText("");
            msg.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            int btn = msg.open();
            // Exports only when the user answers YES, passing the title given at construction.
            if (btn == SWT.YES) {
                ExcelExporter3.exportTable(owner.shell, owner.conn, owner.formName, owner.tableName, owner.columnDefs, owner.detailColumnDefs, owner.mainTable, title);
            }
            return;
        }

        // Closes the owner's shell.
        if (toolItem.getText().equals("離開")) {
            owner.shell.close();
        }
    }
}
