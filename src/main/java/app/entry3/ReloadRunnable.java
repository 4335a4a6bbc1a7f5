/*
 * Finishes a detail edit on the UI thread. It can save the edited values and copy them into the
 * selected list row, then disposes every editor widget, calls setEditMode(true), recomputes both
 * tables' page sizes and reports a failed save. Progress-bar steps mark each phase, and the bar
 * and its shell are closed at the end.
 */
package app.entry3;

import app.table.GridRules;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

final class ReloadRunnable implements Runnable {
    private ReloadThread worker;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean reload;

    ReloadRunnable(ReloadThread worker, ProgressBar bar, Shell p4, boolean param) {
        this.worker = worker;
        this.progressBar = bar;
        this.shell = p4;
        this.reload = param;
    }

    public final void run() {
        DataEntryWindow entry;
        // When the bar is already disposed, nothing is saved or torn down; only the shell is
        // closed.
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.progressBar.setSelection(0);
        entry = this.worker.worker;
        boolean reload = this.reload;
        ProgressBar bar = this.progressBar;
        bar.setSelection(10);
        // Clearing changed lets TableClickListener, which ignores clicks while the flag is set,
        // handle clicks again.
        entry.changed = false;
        boolean success = false;
        if (reload) {
            bar.setSelection(30);
            success = DataAccess.saveRecord(entry.conn, entry.tableName, entry.columnDefs, entry.selectedRows, entry.textFields);
            bar.setSelection(50);
            if (success) {
                // Copy the saved values back into the listed columns of the selected record row.
                int[] listedFields = GridRules.getColumnSpans(entry.tableName);
                // start is the next list column to write. For example, with listed fields {0, 3}
                // and a non-empty index 13 in field 3's definition, field 0 goes to column 0 and
                // field 3 to columns 1 and 2.
                int start = 0;
                for (int i = 0; i < entry.detailTable.getItemCount(); i++) {
                    String updatedField1 = entry.textFields[i][2].getText();
                    String updatedField2 = entry.textFields[i][3].getText();
                    for (int j = 0; j < listedFields.length; j++) {
                        if (i != listedFields[j]) {
                            continue;
                        }
                        entry.recordTable.getItem(entry.selectedRow).setText(start, updatedField1);
                        start++;
                        // A non-empty index 13 in the field definition gives the field a second
                        // list column, filled from editor column 3.
                        if (entry.columnDefs.get(i)[13].length() > 0) {
                            entry.recordTable.getItem(entry.selectedRow).setText(start, updatedField2);
                            start++;
                        }
                        break;
                    }
                }
            }
        }
        bar.setSelection(60);
        // comboFields is indexed with textFields' shape, so both arrays must have matching
        // dimensions.
        for (int i = 0; i < entry.textFields.length; i++) {
            for (int j = 0; j < entry.textFields[i].length; j++) {
                if (entry.textFields[i][j] != null)
                    entry.textFields[i][j].dispose();
                if (entry.comboFields[i][j] != null)
                    entry.comboFields[i][j].dispose();
            }
        }
        bar.setSelection(80);
        entry.setEditMode(true);
        entry.updatePageSize(entry.detailTable);
        entry.updatePageSize(entry.recordTable);
        bar.setSelection(100);
        // The failure message appears only after cleanup and names a duplicate unique key or a
        // wrong numeric length or decimal count as possible causes.
        if (reload && !success) {
            MessageBox localMessageBox = new MessageBox(entry.window, SWT.ICON_ERROR | SWT.OK);
            localMessageBox.setText("");
            localMessageBox.setMessage("存檔失敗\n\n可能唯一鍵值重複!!\n\n或\n\n數值欄位長度或小位數錯誤\n");
            localMessageBox.open();
        }
        this.progressBar.setSelection(100);
        this.progressBar.dispose();
        this.shell.close();
    }
}
