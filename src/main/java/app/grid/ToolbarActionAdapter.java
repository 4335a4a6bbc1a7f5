/*
 * Reacts to a toolbar click on the owner window by comparing the tool item's text with a fixed set
 * of labels and running the matching branch; text that matches no label does nothing. Most
 * branches update the owner's shared state in the same order: set selection to the current row's
 * values, query fieldRows for that selection, refresh the tables, then query resultRows and fill
 * the report table. Navigation branches move the main table's top index and selection first, while
 * insert, void and delete branches reload rows only after the database call reports success.
 */
package app.grid;

import java.util.Vector;

import app.common.HealthCardDialog;
import app.common.DatabaseManager;
import app.common.ExcelExporter2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Handles all toolbar button actions in {@link DataEntryWindow}.
 *
 * <p>Supported actions: 整理 (refresh), 上頁 (page up), 下頁 (page down),
 * 前端 (first), 末端 (last), 新增 (new), 作廢 (void), 刪除 (delete),
 * 轉檔 (export to Excel), 離開 (close).</p>
 */
final class ToolbarActionAdapter extends SelectionAdapter {

    private DataEntryWindow owner;
    /**
     * Its text is read on every click to choose the action, so renaming the button changes which
     * branch runs.
     */
    private final ToolItem toolItem;
    /**
     * Used only by the Excel export branch.
     */
    private final String title;

    /**
     * @param owner    the parent {@link DataEntryWindow}
     * @param toolItem the toolbar item whose text identifies the action
     * @param title    the title passed to the Excel export
     */
    ToolbarActionAdapter(DataEntryWindow owner, ToolItem toolItem, String title) {
        this.owner = owner;
        this.toolItem = toolItem;
        this.title = title;
    }

    /** {@inheritDoc} */
    public final void widgetSelected(SelectionEvent selectionevent) {
        if (toolItem.getText().equals("整理")) {
            // Reloads rows with the stored where clause, then takes selection from the reloaded
            // rows at the previously selected index, so the detail views follow the same position
            // rather than the same record.
            owner.rows = FormDb.loadWithProgress(owner.conn, owner.docType, owner.fieldDefs, owner.selectedKey);
            owner.selection = FormDb.rowValuesAt(owner.fieldDefs, owner.rows, owner.selectedIndex);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshMainTable();
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        } else if (toolItem.getText().equals("上頁")) {
            int j = owner.mainTable.getTopIndex();
            // Moves back by one page less one row, so the old top row stays visible; with top 30
            // and pageSize 20 the new index is 11, and anything at or below zero is clamped to 0.
            owner.selectedIndex = j - owner.pageSize + 1;
            if (owner.selectedIndex <= 0) {
                owner.selectedIndex = 0;
            }
            owner.mainTable.setTopIndex(owner.selectedIndex);
            owner.mainTable.select(owner.selectedIndex);
            owner.mainTable.setSelection(owner.selectedIndex);
            // Selection is read from the table row just selected, and the field and report views
            // are then queried for it.
            owner.selection = FormDb.tableRowValues(owner.fieldDefs, owner.mainTable, owner.selectedIndex);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        } else if (toolItem.getText().equals("下頁")) {
            int j = owner.mainTable.getTopIndex();
            // Moves forward by one page less one row; with top 10 and pageSize 20 the index is 29,
            // and with only 25 items it is clamped to 24.
            owner.selectedIndex = j + owner.pageSize - 1;
            if (owner.selectedIndex >= owner.mainTable.getItemCount()) {
                owner.selectedIndex = owner.mainTable.getItemCount() - 1;
            }
            owner.mainTable.setTopIndex(owner.selectedIndex);
            owner.mainTable.select(owner.selectedIndex);
            owner.mainTable.setSelection(owner.selectedIndex);
            owner.selection = FormDb.tableRowValues(owner.fieldDefs, owner.mainTable, owner.selectedIndex);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        } else if (toolItem.getText().equals("前端")) {
            owner.selectedIndex = 0;
            owner.mainTable.setTopIndex(owner.selectedIndex);
            owner.mainTable.select(owner.selectedIndex);
            owner.mainTable.setSelection(owner.selectedIndex);
            owner.selection = FormDb.tableRowValues(owner.fieldDefs, owner.mainTable, owner.selectedIndex);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        } else if (toolItem.getText().equals("末端")) {
            // With an empty table the index falls back to 0 instead of -1; otherwise it is the
            // last item.
            if (owner.mainTable.getItemCount() - 1 < 0) {
                owner.selectedIndex = 0;
            } else {
                owner.selectedIndex = owner.mainTable.getItemCount() - 1;
            }
            owner.mainTable.setTopIndex(owner.selectedIndex);
            owner.mainTable.select(owner.selectedIndex);
            owner.mainTable.setSelection(owner.selectedIndex);
            owner.selection = FormDb.tableRowValues(owner.fieldDefs, owner.mainTable, owner.selectedIndex);
            owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
            owner.refreshFieldTable();
            owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
            ReportTable.fillTable(owner.resultRows);
        } else if (toolItem.getText().equals("新增")) {
            Vector vector;
            // An empty vector from the insert means no record was added, and then nothing is
            // reloaded or refreshed.
            if ((vector = FormDb.insertRecord(owner.mainShell, owner.conn, owner.docType, owner.fieldDefs)).size() > 0) {
                owner.rows = FormDb.loadWithProgress(owner.conn, owner.docType, owner.fieldDefs, owner.selectedKey);
                // The inserted record's values become the selection, so the detail and report
                // views show the new row.
                owner.selection = vector;
                owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
                owner.refreshMainTable();
                owner.refreshFieldTable();
                owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
                ReportTable.fillTable(owner.resultRows);
                (new Thread(new EditorHolder(owner, 1, 2))).start();
                owner.setEditMode(false);
            }
        } else if (toolItem.getText().equals("作廢")) {
            (new Thread(new HealthCardDialog(owner.mainShell))).start();
            // The void step goes ahead only when the configured health card id is not empty at the
            // time of this check.
            if (DatabaseManager.config.getHealthCardId().length() == 0) {
                return;
            }
            if (FormDb.voidCheckedRows(owner.mainShell, owner.conn, owner.docType, owner.fieldDefs, owner.mainTable)) {
                owner.rows = FormDb.loadWithProgress(owner.conn, owner.docType, owner.fieldDefs, owner.selectedKey);
                // Selection is kept as it was, so the field and report views are queried for the
                // previously selected row after the reload.
                owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
                owner.refreshMainTable();
                owner.refreshFieldTable();
                owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
                ReportTable.fillTable(owner.resultRows);
            }
        } else if (toolItem.getText().equals("刪除")) {
            // The short-circuit means deleteCheckedRows is never called on an empty table.
            if (owner.mainTable.getItemCount() > 0 && FormDb.deleteCheckedRows(owner.mainShell, owner.conn, owner.docType, owner.fieldDefs, owner.mainTable)) {
                owner.rows = FormDb.loadWithProgress(owner.conn, owner.docType, owner.fieldDefs, owner.selectedKey);
                // Read before refreshMainTable, so the values come from the table as it stood
                // before the reload, at the stored index.
                owner.selection = FormDb.tableRowValues(owner.fieldDefs, owner.mainTable, owner.selectedIndex);
                owner.fieldRows = FormDb.queryFilteredValues(owner.conn, owner.docType, owner.fieldDefs, owner.selection);
                owner.refreshMainTable();
                owner.refreshFieldTable();
                owner.resultRows = ReportTable.queryRows(owner.conn, owner.docType, owner.selection, owner.detailGroup);
                ReportTable.fillTable(owner.resultRows);
            }
        } else if (toolItem.getText().equals("轉檔")) {
            MessageBox messagebox;
            (messagebox = new MessageBox(owner.mainShell, SWT.ICON_QUESTION | SWT.YES | SWT.NO)).setText("");
            messagebox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            int j;
            // 64 is the value of SWT.YES, so the export runs only when the user answers yes;
            // answering no leaves everything unchanged.
            if ((j = messagebox.open()) == 64) {
                ExcelExporter2.exportTable(owner.mainShell, owner.conn, owner.docType, owner.fieldDefs, owner.mainTable, title);
            }
        } else if (toolItem.getText().equals("離開")) {
            // Closing the main shell ends the window; no state is saved here.
            owner.mainShell.close();
        }
    }
}
