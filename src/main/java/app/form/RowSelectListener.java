/*
 * Loads the record and details for the row picked in the main table. It builds key values from the
 * visible columns of the first selected item and stores the selection index. It then fetches the
 * record values and detail rows again and refreshes the value fields and the detail table.
 */
package app.form;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableItem;

// 主表當前列選定監聽器
final class RowSelectListener implements Listener {
    // 窗體
    private ReportWindow form;
    
    // 構造函數
    RowSelectListener(ReportWindow form){
        super();
        this.form = form;
    }

    // 事件處理
    public final void handleEvent(Event event0){
        // A click on a row's check box only toggles the check and does not load that row.
        if (event0.detail == SWT.CHECK) // 是核取方塊
            return;
        
        // 當前列已選定
        TableItem[] items1 = form.mainTable.getSelection();
        // Nothing happens when no row is selected.
        if (items1.length <= 0)
            return;

        // 準備當前列主鍵資料
        Vector<String[]> columnDefs = DbQueries.visibleColumns(form.columnDefs);
        form.keyValues = new Vector<String>();
        // Column 4 of each visible column definition is parsed as the table column to read the key
        // value from.
        for (int i=0; i < columnDefs.size(); i++)
            form.keyValues.add(items1[0].getText(Integer.valueOf(columnDefs.get(i)[4]).intValue()));

        // 查詢key值對應的結果列
        form.selectedRow = form.mainTable.getSelectionIndex(); // 設已選定列號
        form.resultRows = DbQueries.fetchRecordValues(form.conn, form.tableName, form.columnDefs, form
                .keyValues);

        // 因已選定最新一列, 更新欄位
        form.refreshValueFields();

        // 更新明細
        form.summaryRows = DbQueries.fetchSequencedRows(form.conn, form.masterTableName, form.masterRows,
                form.columnDefs, form.keyValues);
        form.reloadDetailTable();
    }

}
