/*
 * Reloads the form when the bound control is selected. It starts a DataLoadTask thread for the
 * table and its current query columns. If DatabaseManager.queryState reports its items ready, it
 * takes them as the new query columns and rebuilds the where clause. It then reloads the rows with
 * progress, fetches the record for the first row's key, and refreshes the main table and value
 * fields.
 */
package app.form;

import app.common.DatabaseManager;
import app.menu.DataLoadTask;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

// 重新讀入明細監聽器
final class ReloadAdapter extends SelectionAdapter {
    // 窗體
    private ReportWindow form;
    
    // 構造函數
    ReloadAdapter(ReportWindow form){
        super();
        this.form = form;
    }
	
    public final void widgetSelected(SelectionEvent event0){
        // 執行重新讀資料的線程
        (new Thread(new DataLoadTask(form.mainShell, form.tableName, form.queryColumns))).start(); 

        // 重新選定條件
        if (DatabaseManager.queryState.isItemsReady()){
            form.queryColumns = DatabaseManager.queryState.getItems();

            // 重新查詢
            form.whereClause = DbQueries.buildWhereClause(form.tableName, form.queryColumns); // 設查詢條件from.where子句
            form.rows = DbQueries.loadWithProgress(form.conn, form.tableName, form.columnDefs, form.whereClause);
            // Row 0's values become the key, so the first row's record is shown after a reload.
            form.keyValues = DbQueries.rowValuesAt(form.columnDefs, form.rows, 0);
            form.resultRows = DbQueries.fetchRecordValues(form.conn, form.tableName, form.columnDefs,
                    form.keyValues);

            // 更新
            form.reloadMainTable();
            form.refreshValueFields();
        }
    }

}
