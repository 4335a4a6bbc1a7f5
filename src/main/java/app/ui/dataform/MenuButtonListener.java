package app.ui.dataform;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 「顯示範圍」: the range window (DataLoadTask), then the rows in that range
final class MenuButtonListener extends SelectionAdapter {
    private DataFormWindow owner;

    MenuButtonListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        // The range comes back through DatabaseManager.queryState. Nothing reloads unless items
        // are ready.
        new Thread(new DataLoadTask(this.owner.shell, this.owner.dataType, this.owner.rowData)).start();
        if (!DatabaseManager.queryState.isItemsReady())
            return;
        this.owner.rowData = DatabaseManager.queryState.getItems();
        // Stored in sortKey, which 整理, 新增 and 刪除 reuse when they reload.
        this.owner.sortKey = TableDataHelper.buildWhereClause(this.owner.dataType, this.owner.rowData);
        this.owner.lastKeys = new Vector();
        this.owner.rows = TableDataHelper.loadWithProgress(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.sortKey);
        this.owner.refreshRows();
    }
}
