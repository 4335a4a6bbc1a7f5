package app.order;

import java.util.Vector;

import app.common.DatabaseManager;
import app.menu.SearchDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

/**
 * 「搜尋」按鈕監聽器。
 *
 * <p>開啟搜尋視窗 ({@link SearchDialog})，以輸入的條件找出第一筆符合的訂單，
 * 選取該訂單並重新顯示訂單欄位內容與訂單細項；查無資料時顯示提示訊息。</p>
 */
final class SearchButtonListener extends SelectionAdapter {
    private OrderEditWindow owner;

    SearchButtonListener(OrderEditWindow owner) {
        super();
        this.owner = owner;
    }

    public final void widgetSelected(SelectionEvent evt) {
        new Thread(new SearchDialog(owner.shell, owner.queryName, owner.rowIndexes)).start();
        if (!DatabaseManager.queryState.isConfirmed())
            return;
        // The chosen indexes are kept on the window and passed to the next search dialog.
        owner.rowIndexes = DatabaseManager.queryState.getSelected();
        Vector found = RecordDao.queryDetailRow(owner.conn, owner.queryName, owner.columnDefs, owner.rowIndexes);
        // With no match the current row and all tables stay as they were; only the message box
        // opens.
        if (found.size() > 0) {
            owner.currentRow = found;
            owner.fillMainTable();
            // Field and detail queries use the found row, so currentRow is assigned before them.
            owner.fieldRows = RecordDao.queryByCriteria(owner.conn, owner.queryName, owner.columnDefs, owner.currentRow);
            owner.fillFieldTable();
            owner.summaryRows = RecordDao.querySequencedRows(owner.conn, owner.detailQueryName, owner.detailDefs, owner.columnDefs, owner.currentRow);
            owner.fillSummaryTable();
        } else {
            MessageBox box = new MessageBox(owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("提示訊息");
            box.setMessage("查無符合資料!!\n");
            box.open();
        }
    }
}
