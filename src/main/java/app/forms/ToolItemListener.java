/*
 * Handles clicks on the data-entry tool bar by comparing the clicked item's caption with fixed
 * literals, so the caption text must match one exactly or the click does nothing. The navigation
 * captions move the selection in panel.table and refresh panel.selectedKeys from the row shown. 新增
 * and 刪除 go through RecordStore and then re-query the rows with reload(). 轉檔 asks for confirmation
 * before exporting the table, and 離開 closes the shell. All state lives on the shared
 * DataEntryWindow, whose rows, selectedRow and selectedKeys this listener writes.
 */
package app.forms;

import java.sql.Connection;
import java.util.Vector;

import app.common.ExcelExporter2;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

/** The tool bar: 整理, 上頁, 下頁, 前端, 末端, 新增, 刪除, 轉檔, 離開. */
final class ToolItemListener extends SelectionAdapter {
    private DataEntryWindow panel;
    private final ToolItem toolItem;
    /**
     * x and y, with width and height, are the bounds the shell is set back to after 整理 has called
     * pack().
     */
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Connection conn;
    private final String formName;
    private final String title;

    ToolItemListener(DataEntryWindow panel, ToolItem toolItem, int x, int y, int width, int height,
                     Connection conn, String formName, String title) {
        this.panel = panel;
        this.toolItem = toolItem;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.conn = conn;
        this.formName = formName;
        this.title = title;
    }

    /**
     * Replaces panel.rows with a fresh query of formName filtered by panel.whereClause, then lets
     * the panel rebuild its table from those rows.
     */
    private void reload() {
        this.panel.rows = RecordStore.loadWithProgress(this.conn, this.formName, this.panel.fieldDefs, this.panel.whereClause);
        this.panel.loadRows();
    }

    /**
     * Scrolls row to the top, selects it, records it as panel.selectedRow and reads that row's
     * values into panel.selectedKeys; callers clamp row into 0..last first.
     */
    private void showRow(int row) {
        this.panel.selectedRow = row;
        this.panel.table.setTopIndex(row);
        this.panel.table.setSelection(row);
        this.panel.selectedKeys = RecordStore.getRowValues(this.panel.fieldDefs, this.panel.table, row);
    }

    public final void widgetSelected(SelectionEvent event) {
        String action = this.toolItem.getText();
        // Index of the final row, clamped so an empty table gives 0 rather than -1.
        int last = Math.max(0, this.panel.table.getItemCount() - 1);
        if (action.equals("整理")) {
            reload();
            // pack() resizes the shell to its contents, and setBounds then restores the configured
            // position and size.
            this.panel.shell.pack();
            this.panel.shell.setBounds(this.x, this.y, this.width, this.height);
        } else if (action.equals("上頁")) {
            // Pages back by pageSize - 1 rows so one row stays visible across pages; with top 30
            // and pageSize 20 it goes to row 11, clamped at 0.
            showRow(Math.max(0, this.panel.table.getTopIndex() - this.panel.pageSize + 1));
        } else if (action.equals("下頁")) {
            // Pages forward the same way, clamped to the last row; with top 0 and pageSize 20 it
            // goes to row 19.
            showRow(Math.min(last, this.panel.table.getTopIndex() + this.panel.pageSize - 1));
        } else if (action.equals("前端")) {
            showRow(0);
        } else if (action.equals("末端")) {
            showRow(last);
        } else if (action.equals("新增")) {
            Vector keys = RecordStore.insertRecord(this.panel.shell, this.conn, this.formName, this.panel.fieldDefs);
            // Only a non-empty key vector becomes the new selection and triggers a reload.
            if (keys.size() > 0) {
                this.panel.selectedKeys = keys;
                reload();
            }
        } else if (action.equals("刪除")) {
            // deleteCheckedRows is not called on an empty table; a true result reloads and then
            // rereads selectedKeys at the unchanged selectedRow index of the new table.
            if (this.panel.table.getItemCount() > 0
                    && RecordStore.deleteCheckedRows(this.panel.shell, this.conn, this.formName, this.panel.fieldDefs, this.panel.table)) {
                reload();
                this.panel.selectedKeys = RecordStore.getRowValues(this.panel.fieldDefs, this.panel.table, this.panel.selectedRow);
            }
        } else if (action.equals("轉檔")) {
            MessageBox messageBox = new MessageBox(this.panel.shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
            messageBox.setText("");
            messageBox.setMessage("是否要將資料庫檔案轉成excel(.xls)格式 ?");
            // The export runs only when the user answers YES.
            if (messageBox.open() == SWT.YES)
                ExcelExporter2.exportTable(this.panel.shell, this.conn, this.formName, this.panel.fieldDefs, this.panel.table, this.title);
        } else if (action.equals("離開")) {
            this.panel.shell.close();
        }
    }
}
