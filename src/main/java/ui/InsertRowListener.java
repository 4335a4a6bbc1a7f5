package ui;

import app.picker.MessageDialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Inserts a row in the entry grid at the first checked summary-table
 * position: the grid content is shifted down via
 * DataEntryWindow.shiftRowsDown and all checkmarks are cleared. If no
 * row is checked, an info message is shown and focus returns to the
 * grid.
 */
final class InsertRowListener extends SelectionAdapter {
    private DataEntryWindow form;

    InsertRowListener(DataEntryWindow form) {
        super();
        this.form = form;
    }

    /**
     * Only the first checked row is used as the insert position. Later checked rows are ignored
     * but still unchecked at the end.
     */
    public final void widgetSelected(SelectionEvent e) {
        int intSelect = -1;
        for (int i = 0; i < this.form.summaryTable.getItemCount(); i++) {
            if (this.form.summaryTable.getItems()[i].getChecked()) {
                intSelect = i;
                break;
            }
        }
        // With nothing checked, focus moves to grid cell [0][1], so that cell must exist here.
        if (intSelect < 0) {
            MessageDialogs.showInfo(this.form.mainShell, "\u6c92\u6709\u52fe\u9078\u8981\u63d2\u5165\u884c\u865f!!", true);
            this.form.gridTexts[0][1].setFocus();
            return;
        }
        DataEntryWindow.shiftRowsDown(this.form.gridTexts, intSelect);
        for (int i = 0; i < this.form.summaryTable.getItemCount(); i++) {
            this.form.summaryTable.getItems()[i].setChecked(false);
        }
    }
}
