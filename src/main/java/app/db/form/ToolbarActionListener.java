/*
 * Dispatches toolbar clicks by the ToolItem's current label, compared as an exact string, so a
 * label with no branch does nothing. Most branches pick a row, take matchFields from it, reload
 * fieldRows through RecordDb.loadRecordValues and refill the field table. Branches that change
 * data first reload rows with runWithProgressDialog and refill the main table. The owner's rows,
 * matchFields, fieldRows and selectedRow are the shared state, and each must be set before the
 * fill call that reads it.
 */
package app.db.form;

import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

final class ToolbarActionListener extends SelectionAdapter {
    private RecordEditorWindow owner;
    private final ToolItem item;
    private final String title;

    ToolbarActionListener(RecordEditorWindow owner, ToolItem item, String title) {
        this.owner = owner;
        this.item = item;
        this.title = title;
    }

    @Override
    public final void widgetSelected(SelectionEvent arg0) {
        // Reloads every row from the database but keeps selectedRow as the index, so after a
        // reload the index may point at a different record.
        if (item.getText().equals("整理")) {
            owner.rows = RecordDb.runWithProgressDialog(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.orderBy);
            // The key comes from the in-memory rows because the table widget has not been refilled
            // yet.
            owner.matchFields = RecordDb.rowValuesAt(
                    owner.columnInfo,
                    owner.rows,
                    owner.selectedRow);
            owner.fieldRows = RecordDb.loadRecordValues(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.matchFields);
            owner.fillMainTable();
            owner.fillFieldTable();

        } else if (item.getText().equals("上頁")) {
            // Moves back pageSize - 1 rows from the top row, so pages overlap by one row. With top
            // 30 and pageSize 20 the index becomes 11, and any result at or below 0 becomes 0.
            owner.selectedRow = owner.recordTable.getTopIndex();
            owner.selectedRow -= owner.pageSize - 1;
            if (owner.selectedRow <= 0) {
                owner.selectedRow = 0;
            }
            owner.recordTable.setTopIndex(owner.selectedRow);
            owner.recordTable.select(owner.selectedRow);
            owner.recordTable.setSelection(owner.selectedRow);
            // The key is read from the table row now selected, and then that record's field values
            // are loaded.
            owner.matchFields = RecordDb.tableRowValues(
                    owner.columnInfo,
                    owner.recordTable,
                    owner.selectedRow);
            owner.fieldRows = RecordDb.loadRecordValues(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.matchFields);
            owner.fillFieldTable();

        } else if (item.getText().equals("下頁")) {
            // Mirrors the move back: top 30 with pageSize 20 gives 49, capped at itemCount - 1
            // when it runs past the last row.
            owner.selectedRow = owner.recordTable.getTopIndex();
            owner.selectedRow += owner.pageSize - 1;
            if (owner.selectedRow >= owner.recordTable.getItemCount()) {
                owner.selectedRow = owner.recordTable.getItemCount() - 1;
            }
            owner.recordTable.setTopIndex(owner.selectedRow);
            owner.recordTable.select(owner.selectedRow);
            owner.recordTable.setSelection(owner.selectedRow);
            owner.matchFields = RecordDb.tableRowValues(
                    owner.columnInfo,
                    owner.recordTable,
                    owner.selectedRow);
            owner.fieldRows = RecordDb.loadRecordValues(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.matchFields);
            owner.fillFieldTable();

        } else if (item.getText().equals("前端")) {
            // Index 0 is used whether or not the table has items.
            owner.selectedRow = 0;
            owner.recordTable.setTopIndex(owner.selectedRow);
            owner.recordTable.select(owner.selectedRow);
            owner.recordTable.setSelection(owner.selectedRow);
            owner.matchFields = RecordDb.tableRowValues(
                    owner.columnInfo,
                    owner.recordTable,
                    owner.selectedRow);
            owner.fieldRows = RecordDb.loadRecordValues(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.matchFields);
            owner.fillFieldTable();

        } else if (item.getText().equals("末端")) {
            // For an empty table, the index falls back to 0 instead of -1.
            if (owner.recordTable.getItemCount() - 1 < 0) {
                owner.selectedRow = 0;
            } else {
                owner.selectedRow = owner.recordTable.getItemCount() - 1;
            }
            owner.recordTable.setTopIndex(owner.selectedRow);
            owner.recordTable.select(owner.selectedRow);
            owner.recordTable.setSelection(owner.selectedRow);
            owner.matchFields = RecordDb.tableRowValues(
                    owner.columnInfo,
                    owner.recordTable,
                    owner.selectedRow);
            owner.fieldRows = RecordDb.loadRecordValues(
                    owner.conn,
                    owner.configKey,
                    owner.columnInfo,
                    owner.matchFields);
            owner.fillFieldTable();

        } else if (item.getText().equals("新增")) {
            Vector<String> addedFields;
            // An empty vector means no record was added, and nothing is refreshed.
            if ((addedFields = RecordDb.insertNewRecord(owner.shell,
                    owner.conn, owner.configKey, owner.columnInfo)).size() > 0) {
                owner.rows = RecordDb.runWithProgressDialog(
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.orderBy);
                // The new record's own key values, not a table row, pick the record to show.
                owner.matchFields = addedFields;
                owner.fieldRows = RecordDb.loadRecordValues(
                        owner.conn, owner.configKey, owner.columnInfo, owner.matchFields);
                owner.fillMainTable();
                owner.fillFieldTable();

                // Opens an editor at row 1, column 2 on a separate thread after both tables are
                // refilled. setEditMode(false) then runs without waiting for it.
                Thread t = new Thread(new TableEditorLoader(owner, 1, 2));
                t.start();
                owner.setEditMode(false);
            }

        } else if (item.getText().equals("作廢")) {
            // The health-card dialog runs on its own thread, and the config's health-card id is
            // then checked. An empty id ends the branch before any row is voided.
            Thread lt = new Thread(new HealthCardDialog(owner.shell));
            lt.start();
            if (DatabaseManager.config.getHealthCardId().length() == 0) {
                return;
            }
            boolean voided;
            if ((voided = RecordDb.voidCheckedRows(
                    owner.shell, owner.conn, owner.configKey, owner.columnInfo,
                    owner.recordTable))) {
                owner.rows = RecordDb.runWithProgressDialog(
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.orderBy);
                // matchFields is left unchanged, so the field table reloads the record that was
                // current before voiding.
                owner.fieldRows = RecordDb.loadRecordValues(
                        owner.conn, owner.configKey, owner.columnInfo, owner.matchFields);
                owner.fillMainTable();
                owner.fillFieldTable();
            }

        } else if (item.getText().equals("刪除")) {
            // Deletion runs only when the record table has items, and the refresh runs only when
            // deleteCheckedRows returns true.
            if (owner.recordTable.getItemCount() > 0) {
                boolean deleted;
                if ((deleted = RecordDb.deleteCheckedRows(
                        owner.shell,
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.recordTable))) {
                    owner.rows = RecordDb.runWithProgressDialog(
                            owner.conn,
                            owner.configKey,
                            owner.columnInfo,
                            owner.orderBy);
                    // The key is read from the table widget at selectedRow before fillMainTable
                    // refills it.
                    owner.matchFields = RecordDb.tableRowValues(
                            owner.columnInfo,
                            owner.recordTable,
                            owner.selectedRow);
                    owner.fieldRows = RecordDb.loadRecordValues(
                            owner.conn,
                            owner.configKey,
                            owner.columnInfo,
                            owner.matchFields);
                    owner.fillMainTable();
                    owner.fillFieldTable();
                }
            }

        } else if (item.getText().equals("轉檔")) {
            // Asks for confirmation first. Only a Yes answer exports, using the title given at
            // construction.
            MessageBox m = new MessageBox(
                    owner.shell,
                    SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            m.setText("");
            m.setMessage("是否要將資料庫檔案轉成excel(.xls)格式"
                    + "  ?");
            if (m.open() == SWT.YES) {
                ExcelExporter2.exportTable(
                        owner.shell,
                        owner.conn,
                        owner.configKey,
                        owner.columnInfo,
                        owner.recordTable,
                        title);
            }
        } else if (item.getText().equals("離開")) {
            // Closing the owner shell ends the window.
            owner.shell.close();
        }
    }
}
