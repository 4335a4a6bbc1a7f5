package app.ui.dataform;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

// 「搜尋」: the search window (SearchDialog), then the first matching row is selected
final class GoogleSearchListener extends SelectionAdapter {
    private DataFormWindow owner;

    GoogleSearchListener(DataFormWindow owner) {
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent event) {
        // The search result comes back through DatabaseManager.queryState. Nothing changes unless
        // the search was confirmed.
        new Thread(new SearchDialog(this.owner.shell, this.owner.dataType, this.owner.columnIndexes)).start();
        if (!DatabaseManager.queryState.isConfirmed())
            return;
        // Kept so the next search opens with these columns.
        this.owner.columnIndexes = DatabaseManager.queryState.getSelected();
        Vector keys = TableDataHelper.queryFilteredValues(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.columnIndexes);
        // With no match, the shown rows stay as they are.
        if (keys.size() > 0) {
            this.owner.lastKeys = keys;
            this.owner.refreshRows();
        } else {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("提示訊息");
            box.setMessage("查無符合資料!!\n");
            box.open();
        }
    }
}
