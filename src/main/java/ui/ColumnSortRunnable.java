/*
 * Sorts the main table's rows on the display thread when a column header is clicked, then closes
 * the progress shell so the waiting dialog loop in ProgressDialogListener ends.
 */
package ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;

import app.common.SqlUtil;

/**
     * 在顯示執行緒中執行實際排序（切換升冪/降冪或變更排序欄位）並更新進度條。
     */
    final class ColumnSortRunnable implements Runnable {
        private ProgressThread parent;
		private final ProgressBar bar;
        private final Shell shell;
        private final Event event;
        private final int index;
		ColumnSortRunnable(ProgressThread parent, ProgressBar bar, Shell shell, Event event, int index) {
			this.parent = parent;
			this.bar = bar;
			this.shell = shell;
			this.event = event;
			this.index = index;
		}
		@Override
		public final void run() {
            // If the bar was already disposed, closing the shell still ends the dialog loop.
            if (bar.isDisposed()) {
               shell.close();
               return;
            }
            bar.setSelection(0);
            TableColumn currentColumn = parent.parent.owner.mainTable.getSortColumn();
            TableColumn newColumn = ((TableColumn)event.widget);
            parent.parent.owner.dir = parent.parent.owner.mainTable.getSortDirection();
            // Clicking the current sort column flips the direction (UP becomes DOWN and back
            // again); a new column becomes the sort column and always starts ascending.
            if (currentColumn == newColumn) {
               parent.parent.owner.dir = parent.parent.owner.dir == SWT.UP ? SWT.DOWN : SWT.UP;
            }
            else {
               parent.parent.owner.mainTable.setSortColumn(newColumn);
               parent.parent.owner.dir = SWT.UP;
            }

            // index is the clicked column's position; it is passed to sortRows along with the bar
            // so that sortRows can report progress.
            parent.parent.owner.mainRows = SqlUtil.sortRows(parent.parent.owner.mainRows, index, parent.parent.owner.dir, bar);

            parent.parent.owner.mainTable.setSortDirection(parent.parent.owner.dir);
            bar.setSelection(100);
            bar.dispose();
            shell.close();

        }
    }
