/*
 * Ends a row edit on the UI thread, since run posts finish with syncExec and waits. If a row is
 * loaded with editors, finish may save it, writes the saved or old texts into the table item and
 * row cache, and disposes the editors. Unless the bar was disposed, it then clears the edit flags,
 * refits the columns, reports a failed save and closes the shell.
 */
package app.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * Ends the editing of a row (started by DataEntryWindow.showProgress): saves it (saving) or puts the
 * old texts back, removes the cell editors and returns the window to browse mode.
 */
final class ProgressTask extends Thread {
    private DataEntryWindow panel;
    private final Display display;
    private final ProgressBar progressBar;
    private final Shell shell;
    private final boolean saving;

    ProgressTask(DataEntryWindow panel, Display display, ProgressBar progressBar, Shell shell, boolean saving) {
        this.panel = panel;
        this.display = display;
        this.progressBar = progressBar;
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
        if (this.progressBar.isDisposed()) {
            this.shell.close();
            return;
        }
        DataEntryWindow p = this.panel;
        boolean saved = false;
        // selectedRow must be below the item count, since SWT's getItem rejects an index out of
        // range.
        if (p.loaded && p.textFields != null && p.selectedRow < p.table.getItemCount()) {
            if (this.saving) {
                saved = RecordStore.updateRecord(p.conn, p.formName, p.fieldDefs, p.selectedKeys, p.textFields);
            }
            String[] texts = new String[p.table.getColumnCount()];
            for (int i = 0; i < texts.length; i++) {
                // After a save, each edited column takes its editor's text; otherwise it takes the
                // old text in history, or the cell's current text past history's end. For example,
                // with 3 history entries, unsaved column 4 keeps the item's own text.
                if (saved && p.textFields[i] != null)
                    texts[i] = p.textFields[i].getText();
                else
                    texts[i] = i < p.history.size() ? (String) p.history.get(i) : p.table.getItem(p.selectedRow).getText(i);
                p.table.getItem(p.selectedRow).setText(i, texts[i]);
            }
            if (p.selectedRow < p.rows.size())
                p.rows.set(p.selectedRow, texts);
            // Keys are re-read from the updated row so later lookups use the saved values.
            if (saved)
                p.selectedKeys = RecordStore.getRowValues(p.fieldDefs, p.table, p.selectedRow);

            for (int i = 0; i < p.textFields.length; i++) {
                if (p.textFields[i] != null)
                    p.textFields[i].dispose();
                if (p.comboFields != null && p.comboFields[i] != null)
                    p.comboFields[i].dispose();
            }
        }
        p.dirty = false;
        p.loaded = false;
        p.setEditMode(true);
        p.fitColumns(p.table);
        this.progressBar.setSelection(100);
        // saved stays false whenever the edit guard above was not met, so with saving set the
        // error box also shows in that case.
        if (this.saving && !saved) {
            MessageBox messageBox = new MessageBox(p.shell, SWT.ICON_ERROR | SWT.OK);
            messageBox.setText("");
            messageBox.setMessage("存檔失敗\n\n可能唯一鍵值重複\n\n或\n\n數值欄位長度或小位數錯誤\n");
            messageBox.open();
        }
        this.progressBar.dispose();
        this.shell.close();
    }
}
