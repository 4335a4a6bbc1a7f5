package app.ui.dataform;

import java.sql.Connection;
import java.util.Vector;

import app.common.DatabaseManager;
import app.common.ExcelExporter2;
import app.common.HealthCardDialog;
import app.editor.DbUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolItem;

// the tool bar: 整理 (reload), 上頁/下頁/前端/末端 (move in the table), 新增 (insert), 刪除 (delete the checked rows),
// 轉檔 (to an Excel file), 離開 (write 備註-出貨/銷貨單 back to d_order_detl, close)
final class ToolItemListener extends SelectionAdapter {
    private DataFormWindow owner;
    private final ToolItem item;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Connection connection;
    private final String dataType;
    private final String title;

    ToolItemListener(DataFormWindow owner, ToolItem item, int x, int y, int width, int height, Connection connection,
            String dataType, String title) {
        this.owner = owner;
        this.item = item;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.connection = connection;
        this.dataType = dataType;
        this.title = title;
    }

    /**
     * Dispatches on the item's label, so each label must match its text exactly.
     */
    public final void widgetSelected(SelectionEvent event) {
        String text = this.item.getText();
        if (text.equals("整理")) {
            this.owner.rows = TableDataHelper.loadWithProgress(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.sortKey);
            this.owner.refreshRows();
            // After packing, the window returns to the bounds given to this listener.
            this.owner.shell.pack();
            this.owner.shell.setBounds(this.x, this.y, this.width, this.height);
        } else if (text.equals("上頁")) {
            // Moves back by visibleRows - 1, keeping one row of overlap and stopping at 0: top 30
            // with 10 visible gives 21.
            this.owner.focusRow = Math.max(0, this.owner.table.getTopIndex() - this.owner.visibleRows + 1);
            this.owner.table.setTopIndex(this.owner.focusRow);
            this.owner.table.setSelection(this.owner.focusRow);
        } else if (text.equals("下頁")) {
            // Top 30 with 10 visible gives 39, capped at the last row. An empty table gives -1.
            this.owner.focusRow = this.owner.table.getTopIndex() + this.owner.visibleRows - 1;
            if (this.owner.focusRow >= this.owner.table.getItemCount())
                this.owner.focusRow = this.owner.table.getItemCount() - 1;
            this.owner.table.setTopIndex(this.owner.focusRow);
            this.owner.table.setSelection(this.owner.focusRow);
        } else if (text.equals("前端")) {
            this.owner.focusRow = 0;
            this.owner.table.setTopIndex(this.owner.focusRow);
            this.owner.table.setSelection(this.owner.focusRow);
        } else if (text.equals("末端")) {
            // Math.max keeps row 0 when the table is empty.
            this.owner.focusRow = Math.max(0, this.owner.table.getItemCount() - 1);
            this.owner.table.setTopIndex(this.owner.focusRow);
            this.owner.table.setSelection(this.owner.focusRow);
        } else if (text.equals("新增")) {
            // An empty health card id after the dialog cancels the insert.
            new Thread(new HealthCardDialog(this.owner.shell)).start();
            if (DatabaseManager.config.getHealthCardId().length() == 0)
                return;
            Vector keys = TableDataHelper.insertRecord(this.owner.shell, this.owner.conn, this.owner.dataType, this.owner.queryResult);
            // Reloads only when the insert returned keys; those keys become lastKeys.
            if (keys.size() > 0) {
                this.owner.lastKeys = keys;
                this.owner.rows = TableDataHelper.loadWithProgress(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.sortKey);
                this.owner.refreshRows();
            }
        } else if (text.equals("刪除")) {
            // Deletes through this listener's connection and dataType, but reloads through the
            // owner's.
            if (this.owner.table.getItemCount() > 0
                    && TableDataHelper.deleteCheckedRows(this.owner.shell, this.connection, this.dataType, this.owner.queryResult, this.owner.table)) {
                this.owner.rows = TableDataHelper.loadWithProgress(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.sortKey);
                this.owner.refreshRows();
                this.owner.lastKeys = TableDataHelper.readRowValues(this.owner.queryResult, this.owner.table, -1);
            }
        } else if (text.equals("轉檔")) {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_QUESTION | SWT.YES | SWT.NO);
            box.setText("");
            box.setMessage("是否要將資料庫檔案轉成excel(.xls)格式  ?");
            if (box.open() == SWT.YES) {
                ExcelExporter2.exportTable(this.owner.shell, this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.table, this.title);
            }
        } else if (text.equals("離開")) {
            // The marks are written back from the table before the shell closes.
            DbUtil.updateOutgoingMarks(this.owner.shell, this.owner.table);
            this.owner.shell.close();
        }
    }
}
