/*
 * The thread's run defers everything to the display thread via syncExec. There, finish moves the
 * bar through 10, 70 and 100 while it updates the owner's editing flag, editors, groups and focus
 * row. Disposing the bar and closing the shell always come last.
 */
package app.ui.dataform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

// ends the edit on the display thread: saving writes the edited row (TableDataHelper.updateRecord) and shows it,
// otherwise the row gets its original texts back; then the editors go and the window leaves the edit mode
final class ProgressTask extends Thread {
    private DataFormWindow owner;
    private final Display display;
    private final ProgressBar bar;
    private final Shell shell;
    private final boolean saving;

    ProgressTask(DataFormWindow owner, Display display, ProgressBar bar, Shell shell, boolean saving) {
        this.owner = owner;
        this.display = display;
        this.bar = bar;
        this.shell = shell;
        this.saving = saving;
    }

    @Override
    public final void run() {
        this.display.syncExec(new Runnable() {
            public void run() {
                finish();
            }
        });
    }

    private void finish() {
        // If the bar is already disposed, only the shell is closed and the owner's edit state
        // stays as it was.
        if (this.bar.isDisposed()) {
            this.shell.close();
            return;
        }
        this.bar.setSelection(10);
        this.owner.editing = false;
        boolean saved = false;
        if (this.saving) {
            // Only on success are the editors' texts copied into the focus row column by column;
            // columns without an editor are skipped.
            saved = TableDataHelper.updateRecord(this.owner.conn, this.owner.dataType, this.owner.queryResult, this.owner.lastKeys, this.owner.textFields);
            if (saved) {
                for (int i = 0; i < this.owner.table.getColumnCount(); i++) {
                    if (this.owner.textFields[i] != null)
                        this.owner.table.getItems()[this.owner.focusRow].setText(i, this.owner.textFields[i].getText());
                }
            }
        } else {
            // Restores the focus row from pendingEdits, entry i to column i, so three saved
            // strings reset columns 0 to 2.
            for (int i = 0; i < this.owner.pendingEdits.size(); i++)
                this.owner.table.getItems()[this.owner.focusRow].setText(i, (String) this.owner.pendingEdits.get(i));
        }
        this.bar.setSelection(70);
        // comboFields must be at least as long as textFields, since both are indexed up to
        // textFields.length.
        for (int i = 0; i < this.owner.textFields.length; i++) {
            if (this.owner.textFields[i] != null)
                this.owner.textFields[i].dispose();
            if (this.owner.comboFields[i] != null)
                this.owner.comboFields[i].dispose();
        }
        for (int i = 0; i < this.owner.groups.length; i++) {
            if (this.owner.groups[i] != null)
                this.owner.groups[i].setEnabled(true);
        }
        this.owner.setEditMode(true);
        this.owner.fitColumns(this.owner.table);
        // The error box appears only after the editors are gone and the table is back in view
        // mode.
        if (this.saving && !saved) {
            MessageBox box = new MessageBox(this.owner.shell, SWT.ICON_ERROR | SWT.OK);
            box.setText("");
            box.setMessage("存檔失敗\n\n可能唯一鍵值重複\n\n或\n\n數值欄位長度或小位數錯誤\n");
            box.open();
        }
        this.bar.setSelection(100);
        this.bar.dispose();
        this.shell.close();
    }
}
