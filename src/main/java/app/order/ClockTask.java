/*
 * Runs the sort synchronously on the UI thread without a progress bar, passing null to sortRows.
 * The direction is kept both in owner.dir and on the table's header indicator.
 */
package app.order;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 訂單表格欄位排序監聽器。
 *
 * <p>點選訂單表格 (mainTable) 的欄位標題時，依該欄排序暫存的訂單記錄
 * (mainRows)：點選目前的排序欄位時切換順向／逆向，點選其他欄位時改以該欄順向排序，
 * 排序後重新顯示訂單表格。</p>
 */
final class ClockTask implements Listener {
    /** 關聯的訂單編輯視窗 */
    private OrderEditWindow owner;
    /** 排序的欄位索引 */
    private final int columnIndex;

    /**
     * 建構排序監聽器。
     *
     * @param owner       關聯的訂單編輯視窗
     * @param columnIndex 排序的欄位索引
     */
    ClockTask(OrderEditWindow owner, int columnIndex) {
        this.owner = owner;
        this.columnIndex = columnIndex;
    }

    public final void handleEvent(Event evt) {
        TableColumn sortColumn = owner.mainTable.getSortColumn(); // 原排序欄位
        TableColumn clicked = (TableColumn) evt.widget; // 點選的欄位
        // Starts from the table's current direction, so the toggle below flips whatever the header
        // shows.
        owner.dir = owner.mainTable.getSortDirection();
        if (sortColumn == clicked) {
            owner.dir = owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            owner.mainTable.setSortColumn(clicked);
            owner.dir = SWT.UP;
        }
        owner.mainRows = SqlUtil.sortRows(owner.mainRows, columnIndex, owner.dir, null);
        owner.mainTable.setSortDirection(owner.dir);
        // The selection resets to the first row, since row indexes no longer point at the same
        // records after sorting.
        owner.selectedRow = 0;
        owner.fillMainTable();
    }
}
