/*
 * Writes the new direction into owner.dir and sorts owner.rows with SqlUtil.sortRows. It then
 * records the direction on the table, resets focusRow to 0 and calls refreshRows to redraw from
 * the top.
 */
package app.ui.dataform;

import app.common.SqlUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;

// column header click: sort the rows by that column (the current sort column toggles the direction), then refill the table
final class ClockTask implements Listener {
    private DataFormWindow owner;
    private final int columnIndex;

    ClockTask(DataFormWindow owner, int columnIndex) {
        this.owner = owner;
        this.columnIndex = columnIndex;
    }

    public final void handleEvent(Event event) {
        TableColumn sortColumn = this.owner.table.getSortColumn();
        TableColumn clicked = (TableColumn) event.widget;
        this.owner.dir = this.owner.table.getSortDirection();
        if (sortColumn == clicked) {
            // Flips the direction, so UP becomes DOWN; any other value, including no direction,
            // becomes UP.
            this.owner.dir = this.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
        } else {
            this.owner.table.setSortColumn(clicked);
            // A newly clicked column always starts ascending.
            this.owner.dir = SWT.UP;
        }
        this.owner.rows = SqlUtil.sortRows(this.owner.rows, this.columnIndex, this.owner.dir, null);
        this.owner.table.setSortDirection(this.owner.dir);
        this.owner.focusRow = 0;
        this.owner.refreshRows();
    }
}
